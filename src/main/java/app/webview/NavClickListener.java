/*
 * Moves the shown engine one step through its history, then refreshes the bar's history buttons
 * from that engine.
 */
package app.webview;

import android.view.View;

import shell.web.ui.WebActivity;

/** The bottom bar's history buttons: mode 1 goes back, mode 2 forward, in the current view. */
public final class NavClickListener implements View.OnClickListener {
    public final WebActivity activity;
    public final int mode;

    public NavClickListener(WebActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // The shown engine is found by reference equality; any other current view counts as the
        // system one.
        boolean x5 = activity.currentView == activity.x5WebView;
        // Any mode other than 1 goes forward.
        if (mode == 1) {
            if (x5) activity.x5WebView.goBack(); else activity.systemWebView.goBack();
        } else {
            if (x5) activity.x5WebView.goForward(); else activity.systemWebView.goForward();
        }
        // Re-reads canGoBack and canGoForward to set the enabled state of the middle and right
        // buttons.
        activity.updateNavButtons();
    }
}
