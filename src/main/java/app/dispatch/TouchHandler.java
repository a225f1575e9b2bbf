package app.dispatch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the web views: the touched view takes focus, so page inputs get the keyboard.
 * The touch itself is left to the view.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final int mode;
    public final View view;

    public TouchHandler(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
