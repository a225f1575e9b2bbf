package app.webview2;

import android.content.DialogInterface;

/** Mode 0: the location dialog's other button, which only closes the dialog. */
public final class ChromeClientAction implements DialogInterface.OnClickListener {
    public final int mode;
    public final ChromeClient client;

    public ChromeClientAction(int mode, ChromeClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
