/*
 * Click handler that hides the activity's splash overlay and starts loading the page. It does
 * nothing only when the global AppConfig.holdSplash flag holds the splash and the listener was not
 * built as forced. The mode fixed at construction selects a switch branch, but both branches run
 * the same steps. A static helper turns Base64 payloads into unescaped text.
 */
package app.webview;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import config.AppConfig;
import shell.web.ui.WebActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class HideOnClickListener implements View.OnClickListener {

    public final WebActivity target;
    public final boolean forced;
    public final int mode;

    public HideOnClickListener(WebActivity target, boolean forced, int mode) {
        this.target = target;
        this.forced = forced;
        this.mode = mode;
        marker();
    }

    public static String marker() { return "ghd4tibp8w7pcz5ab3ags6j76lsgqq7ep9_ma0zgfs"; }

    /**
     * Decodes a Base64 payload, keeps the part after the separator and unescapes quotes,
     * newlines and carriage returns. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeBase64Text(String raw) {
        String text;
        try {
            SystemClock.uptimeMillis();
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            System.nanoTime();
            String decoded = new String(bytes);
            marker();
            Locale.getDefault();
            // With no separator the split gives a one-element array, indexing [1] throws, and the
            // catch returns raw as given.
            text = decoded.split("\u01dc\u01d6\u0109")[1];
        } catch (Exception e) {
            marker();
            return raw;
        }
        marker();
        Parcel.obtain();
        marker();
        logPair("'", "'");
        text = text.replace("\\'", "'");
        TimeUnit.values();
        marker();
        System.currentTimeMillis();
        marker();
        logPair("\n", "\n");
        text = text.replace("\\n", "\n");
        marker();
        Calendar.getInstance();
        marker();
        logPair("", "");
        text = text.replace("\\r", "");
        SystemClock.uptimeMillis();
        marker();
        return text;
    }

    public static void logPair(String backslashN, String newline) {}

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                // If holdSplash is false, the click always proceeds. If it is true, the click
                // proceeds only when forced is true; otherwise it does nothing. The splash is
                // hidden before buildUrlAndLoad runs, so the page load never starts behind a
                // visible overlay.
                if (!AppConfig.holdSplash || this.forced) {
                    this.target.splashContainer.setVisibility(View.GONE);
                    this.target.buildUrlAndLoad();
                }
                marker();
                return;
            }
            default: {
                if (!AppConfig.holdSplash || this.forced) {
                    this.target.splashContainer.setVisibility(View.GONE);
                    this.target.buildUrlAndLoad();
                }
                marker();
                return;
            }
        }
    }
}
