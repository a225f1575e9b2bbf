package app.webview2;

import android.animation.ValueAnimator;

import browser.BrowserController;

/**
 * Progress animation step: the bar shows the animated value and its owner keeps it. Mode 1 serves a
 * BrowserController, any other mode a WebViewConfigurer.
 */
public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object owner;

    public AnimatorUpdateHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        if (mode == 1) {
            BrowserController controller = (BrowserController) owner;
            controller.loadState = value;
            controller.progressBar.setProgress(value);
        } else {
            WebViewConfigurer configurer = (WebViewConfigurer) owner;
            configurer.progress = value;
            configurer.progressBar.setProgress(value);
        }
    }
}
