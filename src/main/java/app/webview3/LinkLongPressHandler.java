package app.webview3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.webapp.R;

import shell.web.ui.WebActivity;
import app.shell.main.webview.SystemWebView;

import config.AppConfig;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class LinkLongPressHandler implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    // Intentionally empty.
    public static void trace(String message, String detail) {
    }

    public LinkLongPressHandler(WebActivity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView; getVersionTag();
    }

    @Override
    public final boolean onLongClick(View ignored) {
        if (!((WebActivity) activity).isLongPressEnabled()) {
            return false;
        }

        WebView.HitTestResult result = webView.getHitTestResult();

        if (result.getType() != WebView.HitTestResult.IMAGE_TYPE)
            if (result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                return false;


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

        int defChoice = 0;
        ChoiceListener listener = new ChoiceListener(this, result);
        AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(choices, defChoice, listener).create();

        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.b6));
        dialog.show();
        return true;
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        String result;
        try {
            Resources.getSystem();
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            String decodedText = new String(decoded); getVersionTag();
            System.nanoTime();
            String[] parts = decodedText.split("\u01d8d\u0107");
            Parcel.obtain();
            result = parts[1];
        }
        catch(Exception e) {
            getVersionTag();
            return text;
        }

        SystemClock.uptimeMillis(); getVersionTag();
        trace("\\'","\\'");
        getVersionTag();
        Collections.emptyList();
        result = result.replace("\\'","'");
        getVersionTag();
        TimeUnit.values();
        getVersionTag();
        SystemClock.elapsedRealtime();
        result = result.replace("\\n","\n");
        Collections.emptyList();
        getVersionTag();
        ViewConfiguration.getPressedStateDuration(); getVersionTag();
        result = result.replace("\\r","");
        Thread.currentThread(); getVersionTag();
        return result;
    }

    public static String getVersionTag() {
        return "dxo04_1ad20pr9ai_xdy7x6507r0u6";
    }

}
