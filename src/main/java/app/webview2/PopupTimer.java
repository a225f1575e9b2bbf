/*
 * Schedules itself on the main looper and closes the popup when it fires.
 */
package app.webview2;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Dismisses the fullscreen-video popup a few seconds after it shows. */
public final class PopupTimer implements Runnable {
    public static final long DELAY_MS = 3000;
    public final PopupWindow popup;

    public PopupTimer(PopupWindow popup) {
        this.popup = popup;
    }

    public void start() {
        // Posting to the main looper makes run touch the popup on the UI thread, whatever thread
        // calls start.
        new Handler(Looper.getMainLooper()).postDelayed(this, DELAY_MS);
    }

    @Override
    public void run() {
        // The popup may already be closed by then, and this check turns the late run into a no-op.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
