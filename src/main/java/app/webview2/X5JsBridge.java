/*
 * Exposes three methods to page JavaScript for a BrowserController. down starts a file download,
 * getSource sets the BaseApplication.enabled flag from a string the page passes in, and openImage
 * does nothing beyond tag. Methods marked @JavascriptInterface are called on a background thread
 * of the web view, so down hands its task to runOnUiThread.
 */
package app.webview2;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import shell.web.ui.BaseApplication;
import browser.BrowserController;
import shell.web.ui.WebActivity;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class X5JsBridge {

    public final BrowserController controller;

    public X5JsBridge(BrowserController controller) {
        this.controller = controller;
        tag();
    }

    // Decodes Base64 text, keeps the part after the marker and unescapes quotes and line breaks.
    public static String decodeText(String s) {
        String stringDecode;
        try {
            TimeUnit.values();
            byte[] decode = Base64.decode(s, Base64.DEFAULT);
            String decoded = new String(decode);
            tag();
            Runtime.getRuntime();
            String[] parts = decoded.split("ec\u010f");
            Runtime.getRuntime();
            stringDecode = parts[1];
        } catch (Exception ignored) {
            tag();
            return s;
        }

        TimeUnit.values();
        tag();
        Looper.getMainLooper();
        tag();
        traceCall("'", "'");
        String stringResult2 = stringDecode.replace("\\'", "'");
        tag();
        SystemClock.elapsedRealtime();
        tag();
        Locale.getDefault();
        String stringResult3 = stringResult2.replace("\\n", "\n");
        Collections.emptySet();
        tag();
        traceCall("\\r", "\\r");
        tag();
        traceCall("", "");
        String stringResult4 = stringResult3.replace("\\r", "");
        tag();
        return stringResult4;
    }

    public static void traceCall(String first, String second) {
    }

    // Returns a fixed marker string.
    public static String tag() {
        return "fzh3avme7p9cliaibrtw913eqyff23ob0w8g8h68xsm";
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        // The page-supplied name is cut down by fileNameOnly before FileDownloadTask sees it, and
        // the context must be a WebActivity for the cast to work.
        Context context = this.controller.context;
        ((WebActivity) context).runOnUiThread(new FileDownloadTask(context, fileNameOnly(fileName), url, 1));
        tag();
    }

    // Keeps only the last path segment of a file name given by the page.
    private static String fileNameOnly(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Backslashes become slashes first so both count as separators; e.g. dir\sub/report.pdf
        // becomes report.pdf.
        String name = new File(fileName.replace('\\', '/')).getName();
        // A name of . or .. would point at a directory, so an empty name is returned instead; null
        // input stays null.
        if (".".equals(name) || "..".equals(name)) {
            return "";
        }
        return name;
    }

    @JavascriptInterface
    public void getSource(String source) {
        tag();
        Collections.emptySet();
        // A source equal to the first decoded value sets enabled to true. One equal to the second
        // sets it to false, since expected.equals(source) is false on that branch, and any other
        // value, null included, leaves the flag unchanged.
        String expected = decodeText("x5TDvMSPZWPEj3RydWVlY8SPw7zHmMSR");
        if (!expected.equals(source)) {
            tag();
            ViewConfiguration.getPressedStateDuration();
            if (decodeText("ZceUxJFlY8SPZmFsc2VlY8SP7p+IYsST").equals(source)) {
                BaseApplication.enabled = expected.equals(source);
            }
        } else {
            BaseApplication.enabled = expected.equals(source);
        }

        tag();
    }

    @JavascriptInterface
    public void openImage(String img) {
        tag();
    }
}
