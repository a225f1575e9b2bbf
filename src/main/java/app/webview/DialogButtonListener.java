package app.webview;

import android.content.DialogInterface;
import android.view.View;

/**
 * A MessageDialog button: it dismisses the dialog and runs the listener for its side. The callers
 * store the confirming listener in cancelListener, so button 1 runs cancelListener and button 0
 * runs confirmListener.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final MessageDialog dialog;
    public final int button;

    public DialogButtonListener(MessageDialog dialog, int button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        DialogInterface.OnClickListener listener = button == 1 ? dialog.cancelListener : dialog.confirmListener;
        if (listener != null) {
            listener.onClick(dialog, button == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
