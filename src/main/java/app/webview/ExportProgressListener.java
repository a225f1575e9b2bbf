package app.webview;

import android.view.View;
import android.widget.Toast;

import app.dispatch.ActionClickListener;
import request.RequestBuilder;
import com.webapp.R;
import shell.web.ui.WebActivity;

/**
 * Reports a download started by the bottom bar: progress on the activity's bar, a toast with the
 * saved path at the end or the error on failure, and the left button given back.
 */
public final class ExportProgressListener implements RequestBuilder.Listener {
    public final ActionClickListener source;

    public ExportProgressListener(ActionClickListener source) {
        this.source = source;
    }

    private WebActivity activity() {
        return (WebActivity) source.target;
    }

    @Override
    public void progress(long soFar, long total) {
        WebActivity activity = activity();
        activity.runOnUiThread(() -> {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(total > 0 ? (int) (soFar * 100 / total) : 0);
        });
    }

    @Override
    public void completed(String path) {
        WebActivity activity = activity();
        activity.runOnUiThread(() -> {
            finish(activity);
            Toast.makeText(activity, activity.getString(R.string.ar, path), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void error(Throwable e) {
        WebActivity activity = activity();
        activity.runOnUiThread(() -> {
            finish(activity);
            Toast.makeText(activity, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        });
    }

    private static void finish(WebActivity activity) {
        activity.progressBar.setVisibility(View.GONE);
        activity.leftButton.setEnabled(true);
    }
}
