// Stand-in for the hybrid app engine's page (the engine is served by no registry): only what the modules use.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

/** The page: the Activity it runs in and its window, a RelativeLayout that is that Activity's content. */
public class UZWebView {

    private final Activity activity;
    private final RelativeLayout window;

    public UZWebView(Activity activity) {
        this.activity = activity;
        this.window = new RelativeLayout(activity);
        activity.setContentView(window);
    }

    public Activity getActivity() {
        return activity;
    }

    public RelativeLayout getWindow() {
        return window;
    }
}
