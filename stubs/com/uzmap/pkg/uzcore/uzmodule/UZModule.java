// Stand-in for the hybrid app engine's module base class (the engine is served by no registry):
// only the members the modules call.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * The engine constructs a module with the page's UZWebView, calls its jsmethod_X / jsget_X for the
 * page's script and hands the Activity's results to onActivityResult.
 */
public class UZModule {

    protected final Activity mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = webView.getActivity();
    }

    public Context getContext() {
        return mContext;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mContext.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        mWebView.getWindow().addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.getWindow().removeView(view);
    }
}
