/*
 * Keeps the activity and the long-pressed image's URL from either engine's hit test, then acts on
 * the item chosen in the image menu.
 */
package app.webview3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import shell.web.ui.WebActivity;

/**
 * The image menu of both engines: item 0 saves the image through the download bar, 1 shares its
 * URL, 2 opens it in the browser, 3 closes the menu.
 */
public final class ChoiceListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String imageUrl;

    public ChoiceListener(LinkLongPressHandler handler, android.webkit.WebView.HitTestResult result) {
        this.activity = handler.activity;
        // For an image hit, getExtra holds the image URL. It is read when the listener is built,
        // not when the user clicks.
        this.imageUrl = result.getExtra();
    }

    public ChoiceListener(WebLongPressHandler handler, com.tencent.smtt.sdk.WebView.HitTestResult result) {
        this.activity = handler.activity;
        this.imageUrl = result.getExtra();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the dialog is gone before the overlay or another activity opens.
        dialog.dismiss();
        switch (which) {
            case 0:
                UiUtils.showOverlay(activity, imageUrl);
                break;
            case 1:
                // A plain-text send intent carries the URL, and the chooser with no title lets the
                // user pick the target app.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, imageUrl);
                activity.startActivity(Intent.createChooser(share, null));
                break;
            case 2:
                WebActivity.openExternalBrowser(activity, imageUrl);
                break;
            // Item 3 and any other index have nothing left to do, because the dialog is already
            // dismissed above.
            default:
                break;
        }
    }
}
