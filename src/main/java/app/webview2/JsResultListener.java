/*
 * Wraps either engine's JsResult as two runnables, so one listener class answers page dialogs from
 * both engines.
 */
package app.webview2;

import android.content.DialogInterface;

/** A page dialog's button: modes 1 and 3 confirm the JsResult, 0 and 2 cancel it. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Runnable confirm;
    public final Runnable cancel;
    public final int mode;

    public JsResultListener(com.tencent.smtt.export.external.interfaces.JsResult result, int mode) {
        // The method references bind this result object now, and a later click calls confirm or
        // cancel on it.
        this.confirm = result::confirm;
        this.cancel = result::cancel;
        this.mode = mode;
    }

    public JsResultListener(android.webkit.JsResult result, int mode) {
        this.confirm = result::confirm;
        this.cancel = result::cancel;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Example: mode 2 takes the else branch and cancels. The button index which is not
        // consulted.
        if (mode == 1 || mode == 3) {
            confirm.run();
        } else {
            cancel.run();
        }
    }
}
