/*
 * A dialog button listener that only dismisses the dialog and ignores which button was pressed.
 */
package app.webview;

import android.content.DialogInterface;

public final class ErrorDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
