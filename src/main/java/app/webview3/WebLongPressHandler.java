package app.webview3;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import com.webapp.R;

import shell.web.ui.WebActivity;
import app.shell.main.webview.TencentWebView;

import config.AppConfig;

import java.util.Collections;
import java.util.Locale;

public final class WebLongPressHandler implements View.OnLongClickListener {
    public final WebView webView;
    public final Activity activity;

    // Intentionally empty.
    public static void trace(String message, String detail) {
    }

    public WebLongPressHandler(WebActivity activity, TencentWebView webView) {
        this.webView = webView;
        this.activity = activity; getVersionTag();
    }

    @Override
    public final boolean onLongClick(View ignored) {
        if (!((WebActivity) activity).isLongPressEnabled()) {
            return false;
        }
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        if (!AppConfig.imageMenuEnabled) {
            return true;
        }
        AppConfig.prepareImageMenu(activity);

        String[] choices = new String[] {
            activity.getString(R.string.b4),
            activity.getString(R.string.b8),
            activity.getString(R.string.b7),
            activity.getString(R.string.ai)
        };

        int defItem = 0;
        ChoiceListener listener = new ChoiceListener(this, result);

        AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(choices, defItem, listener).create();

        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.b6));
        dialog.show();
        return true;
    }

    public static String getVersionTag() {
        return "wr_468ab4z00meeeaez1uv04y33ogl5y380h24bw_5ek";
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        String result;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            getVersionTag();
            Looper.getMainLooper();
            String[] parts = decoded.split("a\u01dc\u0105");
            Collections.emptyList();
            result = parts[1];
        }
        catch(Exception ignored) {
            getVersionTag();
            return text;
        }

        getVersionTag();
        trace("\\'", "\\'");
        getVersionTag();
        ViewConfiguration.getLongPressTimeout();
        result = result.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        getVersionTag();
        VelocityTracker.obtain();
        getVersionTag();
        Collections.emptySet();
        result = result.replace("\\n", "\n");
        Thread.currentThread();
        getVersionTag();
        getVersionTag();
        trace("", "");
        result = result.replace("\\r", "");
        Locale.getDefault();
        getVersionTag();
        return result;
    }
}
