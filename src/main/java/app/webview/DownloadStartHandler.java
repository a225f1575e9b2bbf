/*
 * Receives web-view download requests and hands each URL, with the code 9, to an ActionRunner on
 * the shared TaskExecutor, so the callback returns at once. A static helper turns a Base64 payload
 * into text by taking the part after a separator and unescaping it.
 */
package app.webview;

import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import app.dispatch.ActionRunner;
import common.TaskExecutor;
import shell.web.ui.WebActivity;

import java.util.Locale;

public final class DownloadStartHandler implements DownloadListener {

    public final WebActivity owner;

    public DownloadStartHandler(WebActivity owner) {
        this.owner = owner;
        marker();
    }

    public static String marker() { return "yg24wn6vrcfhsxn1rnvbiljv7x7rqlwrh9tjtzoeyisg"; }

    /**
     * Decodes a Base64 payload, keeps the part after the separator and unescapes quotes,
     * newlines and carriage returns. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeBase64Text(String raw) {
        String text;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            Locale.getDefault();
            String decoded = new String(bytes);
            marker();
            // split takes a regex and only parts[1] is kept, so for A, separator, B, separator, C
            // the result is B. Without a separator the array has one element, parts[1] throws, and
            // the catch returns raw.
            String[] parts = decoded.split("\u00faf\u010b");
            Runtime.getRuntime();
            text = parts[1];
        } catch (Exception e) {
            marker();
            return raw;
        }
        ViewConfiguration.getPressedStateDuration();
        marker();
        Runtime.getRuntime();
        marker();
        Locale.getDefault();
        // Escaped quotes go first, then a literal backslash-n becomes a newline, and a literal
        // backslash-r is deleted rather than turned into a carriage return.
        text = text.replace("\\'", "'");
        marker();
        logPair("\\n", "\\n");
        marker();
        logPair("\n", "\n");
        text = text.replace("\\n", "\n");
        marker();
        logPair("\\r", "\\r");
        marker();
        logPair("", "");
        text = text.replace("\\r", "");
        Thread.currentThread();
        marker();
        return text;
    }

    public static void logPair(String backslashN, String newline) {}

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is forwarded; the user agent, disposition, MIME type and length are
        // dropped.
        TaskExecutor.getInstance().execute(new ActionRunner(this, 9, url));
        marker();
    }
}
