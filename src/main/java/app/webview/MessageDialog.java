/*
 * Custom dialog with a plain message, optional HTML text, and cancel and confirm buttons. Its
 * width comes from a dimension resource and its height wraps the content. Callers fill the public
 * text and listener fields after construction and before show, because onCreate reads them on
 * first show to build the view. show skips a finishing or destroyed Activity, dismiss swallows
 * failures, and setup errors surface through a separate error alert.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.webapp.R;

public final class MessageDialog extends Dialog {

    public final Context context;
    public int width = 0;
    public int height = 300;
    public CharSequence message = null;
    public String htmlMessage = null;
    public String confirmText = null;
    public String cancelText = null;
    public DialogInterface.OnClickListener cancelListener = null;
    public DialogInterface.OnClickListener confirmListener = null;

    public MessageDialog(Context context) {

        // Non-cancelable variant: neither Back nor an outside touch closes it, so it ends only
        // through its buttons or an explicit dismiss.
        super(context, R.style.message_dialog);

        this.context = context;

        try {

            context.getResources();
            Window dialogWindow = this.getWindow();

            // Width comes from a dimension resource; the height wraps the content.
            int width = this.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);

            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.width = width;
            lp.height = this.height;

            dialogWindow.setAttributes(lp);

            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);

        } catch (Exception e) {

            // If setup fails before the assignments, width stays 0 and height 300, and onCreate
            // later lays out the content with those values.
            showErrorDialog(context, e.getLocalizedMessage());
        }
    }

    public MessageDialog(Context context, int theme) {

        // Cancelable variant: Back and touches outside the dialog close it.
        super(context, R.style.message_dialog);

        this.context = context;

        try {

            context.getResources();
            Window dialogWindow = this.getWindow();

            int width = this.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);

            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.width = width;
            lp.height = this.height;

            dialogWindow.setAttributes(lp);

            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);

        } catch (Exception e) {

            showErrorDialog(context, e.getLocalizedMessage());
        }
    }

    public static void showErrorDialog(Context context, String message) {
        if (context == null) {
            return;
        }
        Dialog dialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.error_title)).setMessage(message)
                .setIcon(R.drawable.error_icon).setPositiveButton(context.getString(R.string.ok), new ErrorDismissListener()).create();
        // TYPE_SYSTEM_ALERT lets the alert appear without an activity window token. This window
        // type requires the system-alert-window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public final void dismiss() {
        try {
            // Any exception, for example from dismissing after the host window is gone, is
            // swallowed, so callers need no guard.
            super.dismiss();
        } catch (Exception e) {}
    }

    @Override
    public final void onCreate(Bundle bundle) {
        View view = View.inflate(this.context, R.layout.message_dialog, null);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        TextView messageView = (TextView) view.findViewById(R.id.message);
        TextView confirmButton = (TextView) view.findViewById(R.id.confirm_button);
        ((TextView) view.findViewById(R.id.html_message)).setText(Html.fromHtml(htmlMessage == null ? "" : htmlMessage));
        messageView.setText(message);
        // Index 0 marks the cancel button and 1 the confirm button for the shared listener class.
        cancelButton.setOnClickListener(new DialogButtonListener(this, 0));
        confirmButton.setOnClickListener(new DialogButtonListener(this, 1));
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        addContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public final void show() {
        // The context must be an Activity, or this cast throws ClassCastException. A finishing or
        // destroyed activity makes show return silently, since its window can no longer host a
        // dialog.
        Activity activity = (Activity) this.context;
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }
}
