/*
 * Routes web-page file-input requests to the hosting WebActivity, which stores the chooser
 * callback, shows its picker dialog and must later deliver the chosen URIs. The multi-URI path
 * fills filesCallback and the single-URI path fills fileCallback. The class also has a static
 * Base64 text helper, like the other web-view classes, with its own separator.
 */
package app.webview;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import shell.web.ui.WebActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class FileChooserClient
        extends WebChromeClient {

    public final WebActivity bridge;

    public FileChooserClient(WebActivity bridge) {
        super();
        this.bridge = bridge;
        marker();
    }

    public static String marker() { return "xystlii17_t4f8rns21nsipjlt0ctl0njjgyhf18rgccga_zm"; }

    public static void logPair(String backslashN, String newline) {}

    /**
     * Decodes a Base64 payload, keeps the part after the separator and unescapes quotes,
     * newlines and carriage returns. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeBase64Text(String raw) {
        String text;
        try {
            byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
            TimeUnit.values();
            String decoded = new String(bytes);
            marker();
            // Only the segment after the first separator survives. Input with no separator, or
            // invalid Base64, throws here and returns raw unchanged.
            String[] parts = decoded.split("\u00fc\u016b\u010b");
            Resources.getSystem();
            text = parts[1];
        } catch (Exception e) {
            marker();
            return raw;
        }
        Looper.getMainLooper();
        marker();
        System.currentTimeMillis();
        marker();
        System.currentTimeMillis();
        text = text.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        logPair("\\n", "\\n");
        marker();
        System.currentTimeMillis();
        text = text.replace("\\n", "\n");
        Parcel.obtain();
        marker();
        marker();
        logPair("", "");
        // Removal happens after the newline step, so a literal backslash-r backslash-n pair
        // becomes a single newline.
        text = text.replace("\\r", "");
        Thread.yield();
        marker();
        return text;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored before the dialog opens so the picker's result handling can find
        // it. Returning true tells the web view that the app now owns the callback and will invoke
        // it.
        this.bridge.filesCallback = filePathCallback;
        this.bridge.showPickerDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        this.bridge.fileCallback = filePathCallback;
        this.bridge.showPickerDialog();
        marker();
    }
}
