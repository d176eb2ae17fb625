/*
 * Exercises imageSelect's photo panel and crop flow under Robolectric. setUp gives each test a
 * fresh Activity, page window and module, and points the private savePath at a temporary folder by
 * reflection. choose() opens the panel through select, clicks one button and returns the activity
 * started for a result. The tests hand that result back to onActivityResult as the engine does.
 * assertAnswer then checks the single recorded answer: status, image path pattern, whether the
 * file has content, and the err code.
 */
package com.lorlezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.dorrobex.af.R;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class imageSelectTest {

    /**
     * Each answer is the pair {ret, err}; ret is cast to JSONObject, so every answer here must be
     * a JSON object.
     */
    private final List<JSONObject[]> answers = new ArrayList<>();
    private Activity activity;
    private RelativeLayout window;
    private imageSelect module;
    private String folder;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView page = new UZWebView(activity);
        window = page.getWindow();
        module = new imageSelect(page);
        // The module saves under /sdcard/; here it saves into a folder of the test's own.
        folder = Files.createTempDirectory("saved").toFile().getPath() + "/";
        Field savePath = imageSelect.class.getDeclaredField("savePath");
        // savePath is private, so setAccessible is needed before set.
        savePath.setAccessible(true);
        savePath.set(module, folder);
    }

    private UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), (ret, err) -> answers.add(new JSONObject[] {(JSONObject) ret, err}));
    }

    /** Opens the panel, clicks one of its buttons and answers what that started, as the engine hands it on. */
    private IntentForResult choose(int button) throws Exception {
        module.jsmethod_select(call("{}"));
        // The panel must be the window's only child.
        assertEquals(1, window.getChildCount());
        window.getChildAt(0).findViewById(button).performClick();
        // Any button, cancel included, must take the panel off the window.
        assertEquals(0, window.getChildCount());
        // Null when the button started nothing.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void assertAnswer(boolean status, String image, int code) throws Exception {
        // Each result must produce exactly one answer; removing it leaves the list empty for the
        // next check.
        assertEquals(1, answers.size());
        JSONObject[] answer = answers.remove(0);
        assertEquals(status, answer[0].getBoolean("status"));
        // image is matched as a regular expression, so "" requires an empty path on failure.
        assertTrue(answer[0].getString("image"), answer[0].getString("image").matches(image));
        // A successful answer must name a non-empty file; an empty path names no file, so its
        // length is 0.
        assertEquals(status, new File(answer[0].getString("image")).length() > 0);
        assertEquals(code, answer[1].getInt("code"));
    }

    @Test
    public void panelButtonsOpenTheAlbumOrTheCameraOrCancel() throws Exception {
        // A second select while the panel is open shows the one panel again.
        module.jsmethod_select(call("{}"));
        IntentForResult album = choose(R.id.mo_navgation_bar_right);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        // The album is started with request code 0 and the camera with 1; onActivityResult tells
        // them apart by these codes.
        assertEquals(0, album.requestCode);

        IntentForResult camera = choose(R.id.mo_image_crop_bar_height);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);

        // The exit button starts nothing, so choose returns null.
        assertNull(choose(R.id.mo_image_crop_exit_btn));
    }

    @Test
    public void albumAndCameraResultsCallThePageBack() throws Exception {
        File png = File.createTempFile("picked", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4×4 PNG, so the album result points at a file that decodes.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IntentForResult album = choose(R.id.mo_navgation_bar_right);
        module.onActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The album picture is saved as IS, 14 digits and .png in the test folder, with error code
        // 0.
        assertAnswer(true, folder + "IS\\d{14}\\.png", 0);

        IntentForResult camera = choose(R.id.mo_image_crop_bar_height);
        // A camera result with no extras must fail with code 3.
        module.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertAnswer(false, "", 3);
        // A result with extras but no picture in them is a failed fetch, not a saved image.
        module.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent().putExtra("orientation", 0));
        assertAnswer(false, "", 3);

        module.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled result must not call the page back at all.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void cropAsksForASquareAndSavesWhatTheCropAppReturns() throws Exception {
        // The file need not exist: this step only checks the crop intent.
        module.jsmethod_crop(call("{imgPath:'/tmp/photo.png'}"));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(new File("/tmp/photo.png")), crop.intent.getData());
        // A 1:1 aspect with a 100 × 100 output, returned as data in the result intent.
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(100, crop.intent.getIntExtra("outputX", 0));
        assertEquals(100, crop.intent.getIntExtra("outputY", 0));
        assertTrue(crop.intent.getBooleanExtra("return-data", false));

        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The cropped bitmap comes back in the "data" extra and is saved as min_, 14 digits and
        // .png.
        module.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertAnswer(true, folder + "min_\\d{14}\\.png", 0);
        // A crop result with no intent fails with code 2.
        module.onActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        assertAnswer(false, "", 2);
    }
}
