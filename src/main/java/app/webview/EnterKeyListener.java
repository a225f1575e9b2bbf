package app.webview;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import shell.web.ui.WebActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * URL-bar enter-key to load the typed URL.
 */
public final class EnterKeyListener implements View.OnKeyListener {

    public final WebActivity browser;

    /**
     * @param browser the activity whose URL field is loaded on enter
     */
    public EnterKeyListener(WebActivity browser) {
        this.browser = browser;
        tag();
    }

    /**
     * Decodes a Base64-wrapped string and returns the segment after the first
     * {@code \u016be\u0109} separator, with escaped {@code \'} / {@code \n} / {@code \r}
     * sequences resolved. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeString(String wrapped) {
        String content;
        try {
            byte[] bytes = Base64.decode(wrapped, Base64.DEFAULT);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            tag();
            SystemClock.elapsedRealtime();
            content = decoded.split("\u016be\u0109")[1];
        } catch (Exception e) {
            tag();
            return wrapped;
        }
        Thread.yield();
        tag();
        checkpoint("\\'", "\\'");
        tag();
        checkpoint("'", "'");
        String unescaped = content.replace("\\'", "'");
        SystemClock.uptimeMillis();
        tag();
        checkpoint("\\n", "\\n");
        tag();
        checkpoint("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        System.nanoTime();
        tag();
        Calendar.getInstance();
        tag();
        TimeUnit.values();
        unescaped = unescaped.replace("\\r", "");
        System.currentTimeMillis();
        tag();
        return unescaped;
    }

    public static String tag() {
        return "obc_33krf1jdowri8v";
    }

    public static void checkpoint(String first, String second) {
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            browser.loadUrl(browser.urlInput.getText().toString());
        }
        return false;
    }
}
