/*
 * Lets script code pick an image from the gallery or the camera, or crop one, and saves the result
 * as a file under savePath. It reports back through the stored module context. jsmethod_select
 * shows a bottom panel with cancel, camera and gallery buttons, and each choice starts an activity
 * for a result. onActivityResult then routes the returned Intent by request code to startPhoto (a
 * gallery Uri or camera extras) or to getImageToView (a crop result). jsmethod_crop starts the
 * crop intent on a given path. Only the latest call's context is kept, so a newer call takes over
 * any pending result.
 */
package com.lorlezo.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.af.R;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class imageSelect extends UZModule {

    /**
     * These request codes let onActivityResult tell gallery, camera and crop results apart.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * The panel is inflated once and reused by later select calls.
     */
    private View mShowView;

    /**
     * Each select sets this to an "IS" plus timestamp name; gallery and camera results are saved
     * under it.
     */
    private String IMAGE_FILE_NAME = "";
    private String TMP_IMAGE_FILE_NAME = "";

    /**
     * File names are appended directly to this value, so it has to end with a separator.
     */
    private String savePath = "/sdcard/";

    /**
     * Every callback goes to the context stored here by the most recent select or crop call.
     */
    private UZModuleContext moduleContext;

    public imageSelect(UZWebView webView) {
        super(webView);
    }


    @UzJavascriptMethod
    public void jsmethod_select(final UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        selectShow(IMAGE_REQUEST_CODE);
    }

    @UzJavascriptMethod
    public void jsmethod_crop(final UZModuleContext moduleContext) {
        this.moduleContext = moduleContext;
        String imgPath = moduleContext.optString("imgPath");
        // An empty imgPath falls back to the file name chosen by the last select on this instance.
        if (imgPath.equals("")) {
            imgPath = savePath + IMAGE_FILE_NAME;
        }
        startPhotoZoom(Uri.fromFile(new File(imgPath)));
    }


    private void selectShow(int y) {
        IMAGE_FILE_NAME = "IS" + getTempName() + ".png";
        float density = mContext.getResources().getDisplayMetrics().density;
        int dW = mContext.getResources().getDisplayMetrics().widthPixels;
        int dH = mContext.getResources().getDisplayMetrics().heightPixels;
        // Half the screen height is divided by density. For example, dH 1920 at density 3 gives h
        // 320, so the panel's top margin is 380.
        int h = (int) ((dH / 2) / density);
        int mTop = 60 + h;

        Log.i("", "tag sss=sss|=" + mTop + "==dH=" + dH);

        // Views, listeners and the animation are created only on the first select; later calls
        // reinsert the same view.
        if (mShowView == null) {
            mShowView = LayoutInflater.from(mContext).inflate(R.layout.mo_filebrowser_file_browse_item, null);
            final TextView tv_cancel = mShowView.findViewById(R.id.mo_image_crop_exit_btn);
            final TextView tv_photograph = mShowView.findViewById(R.id.mo_image_crop_bar_height);
            final TextView tv_from_local = mShowView.findViewById(R.id.mo_navgation_bar_right);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeView();
                }
            });
            // 从本地相册选择
            tv_from_local.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each button closes the panel before the picker or camera opens.
                    removeView();
                    Intent intentFromGallery = new Intent();
                    intentFromGallery.setType("image/*"); // 设置文件类型
                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                }
            });
            // 拍照
            tv_photograph.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    removeView();
                    Intent intentFromCapture = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intentFromCapture,
                            CAMERA_REQUEST_CODE);
                }
            });

            int animType = Animation.RELATIVE_TO_PARENT;
            // The panel slides up from one full parent height below its place to its final
            // position over 300 ms.
            Animation anim = new TranslateAnimation(animType, 0, animType, 0, animType, 1, animType, 0);
            anim.setDuration(300);
            mShowView.setAnimation(anim);

        }

        // The panel spans the full screen width and the parent's height, pushed down by mTop.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(dW,
                RelativeLayout.LayoutParams.FILL_PARENT);
        rlp.topMargin = mTop;
        // A panel still open from an earlier select is taken off first, as a view has one parent.
        removeView();
        insertViewToCurWindow(mShowView, rlp);

    }

    private void removeView() {
        if (mShowView != null) {
            removeViewFromCurWindow(mShowView);
        }
    }

    /**
     * 从箭在从本地相册选取
     */
    private void selectShow() {
        // Picks the file name for the coming result in the same way as selectShow(int).
        IMAGE_FILE_NAME = "IS" + getTempName() + ".png";
        LayoutInflater mflater = LayoutInflater.from(mContext);
        View mView = null;
        try {
            mView = mflater.inflate(
                    R.layout.mo_filebrowser_file_browse_item, null);
        } catch (Exception e) {

        }
        final TextView tv_cancel = mView
                .findViewById(R.id.mo_image_crop_exit_btn);
        final TextView tv_photograph = mView
                .findViewById(R.id.mo_image_crop_bar_height);
        final TextView tv_from_local = mView
                .findViewById(R.id.mo_navgation_bar_right);

        Display d = mContext.getWindowManager().getDefaultDisplay();

        int width = d.getWidth();
        int height = d.getHeight();

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        // 从本地相册选择
        tv_from_local.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
            }
        });
        // 拍照
        tv_photograph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intentFromCapture,
                        CAMERA_REQUEST_CODE);
            }
        });
    }

    public String getTempName() {
        // After the colons are stripped, the name is 14 digits: year, month, day, hour, minute,
        // second. Two calls in the same second give the same name, so the later file overwrites
        // the earlier one.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        str = str.replace(":", "");
        return str;
    }

    /**
     * 检查SD卡是否存在
     */

    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; a card mounted read-only is reported as absent.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, shots and crops send no callback.
        if (resultCode != Activity.RESULT_CANCELED) {
            // A gallery result carries a Uri. A camera result carries a small Bitmap in its "data"
            // extra. A crop result also carries a Bitmap in its extras, because startPhotoZoom
            // asks for return-data.
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    startPhoto(data.getData());
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // Deletes a leftover temporary file before the cropped image is saved.
                        File file = new File(mContext.getString(R.id.quit), TMP_IMAGE_FILE_NAME);
                        if (file.exists()) file.delete();
                        getImageToView(data);
                    } else {
                        // Code 2 marks a crop failure throughout; code 3, in startPhoto, marks a
                        // failure to get the image.
                        callback(false, "", 2, "\u56fe\u7247\u526a\u88c1\u5931\u8d25");
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    startPhoto(data);
                    break;
            }
        }
        // Every result, cancelled or not, is also passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // The crop is square (1:1), scaled to 100 by 100, and comes back inline as a Bitmap extra
        // under RESULT_REQUEST_CODE, where getImageToView reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param data
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        // A cropped file gets a "min_" prefix and a fresh timestamp, so it never shares a name
        // with the "IS" file from select.
        String mapSavePath = savePath + "min_" + getTempName() + ".png";
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (saveBitmap(photo, mapSavePath)) {
                callback(true, mapSavePath, 0, "");
            } else {
                callback(false, "", 2, "\u56fe\u7247\u526a\u88c1\u5931\u8d25");
            }
        } else {
            callback(false, "", 2, "\u56fe\u7247\u526a\u88c1\u5931\u8d25");
        }
    }

    private void startPhoto(Intent data) {
        // Camera path: saves the Bitmap from the "data" extra under the name chosen at select
        // time.
        Bundle extras = data.getExtras();
        String mapSavePath = savePath + IMAGE_FILE_NAME;
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (saveBitmap(photo, mapSavePath)) {
                callback(true, mapSavePath, 0, "");
            } else {
                callback(false, "", 3, "\u56fe\u7247\u83b7\u53d6\u5931\u8d25");
            }
        } else {
            callback(false, "", 3, "\u56fe\u7247\u83b7\u53d6\u5931\u8d25");
        }
    }

    private void startPhoto(Uri uri) {
        // Gallery path: decodes the picked Uri into a Bitmap and saves it under the name chosen at
        // select time.
        String mapSavePath = savePath + IMAGE_FILE_NAME;
        Bitmap photo = null;
        if (!uri.toString().equals("")) {
            if (uri.getPath().contains("file:///")) {
                photo = BitmapFactory.decodeFile(uri.getPath());
            } else {
                ContentResolver resolver = mContext.getContentResolver();
                try {
                    // If this throws, photo stays null and the failure callback runs.
                    photo = MediaStore.Images.Media.getBitmap(resolver, uri);
                } catch (IOException e) {

                }
            }
            boolean saved = saveBitmap(photo, mapSavePath);
            // The temporary file is removed whether or not the save worked.
            delFile(mContext.getString(R.id.quit) + TMP_IMAGE_FILE_NAME);
            if (saved) {
                callback(true, mapSavePath, 0, "");
            } else {
                callback(false, "", 3, "\u56fe\u7247\u83b7\u53d6\u5931\u8d25");
            }
        } else {
            callback(false, "", 3, "\u56fe\u7247\u83b7\u53d6\u5931\u8d25");
        }
    }


    /**
     * 回调信息
     *
     * @param status
     * @param image
     */
    private void callback(Boolean status, String image, int code, String msg) {
        // Success and failure both go through the same error() call. Status true with code 0 and
        // an empty message marks success. If no call has stored a context yet, the exception is
        // caught and nothing is sent.
        JSONObject result = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            result.put("status", status);
            result.put("image", image);
            err.put("code", code);
            err.put("msg", msg);
            moduleContext.error(result, err, false);
        } catch (Exception e) {
        }
    }

    /**
     * 传进文件地址删除文件
     *
     * @param filePath
     */
    public static void delFile(String filePath) {
        File file = new File(filePath);
        // A missing file is simply skipped.
        if (file.exists()) {
            file.delete();
        }
    }

    public static void toastMsg(String msg, Context context) {
        Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The toast is shown briefly, centred on the screen.
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Always writes JPEG at quality 100, whatever extension the path has. Returns false when no
     * file could be written, e.g. for a null bitmap or a folder that can't be written to.
     */
    public static boolean saveBitmap(Bitmap bitmap, String savePath) {
        // try-with-resources closes the stream on every path, including when compress throws on a
        // null bitmap.
        try (BufferedOutputStream outStream = new BufferedOutputStream(
                new FileOutputStream(savePath))) {
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            return written;
        } catch (Exception e) {
            return false;
        }
    }


}
