/*
 * When a progress animation ends, the owner's bar is hidden only if it reached 100; a partial load
 * stays visible.
 */
package app.webview2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ProgressBar;

import browser.BrowserController;

/** End of the progress animation: at 100 the bar hides. Modes as in AnimatorUpdateHandler. */
public final class AnimatorEndHandler extends AnimatorListenerAdapter {
    public final int mode;
    public final Object owner;

    public AnimatorEndHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Mode 1 casts the owner to BrowserController and any other mode to WebViewConfigurer, so
        // the owner must match the mode.
        ProgressBar bar = mode == 1 ? ((BrowserController) owner).progressBar : ((WebViewConfigurer) owner).progressBar;
        // A bar left below 100 stays shown for the next animation.
        if (bar.getProgress() == 100) {
            bar.setVisibility(ProgressBar.GONE);
        }
    }
}
