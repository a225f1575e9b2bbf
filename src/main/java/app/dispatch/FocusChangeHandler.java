/*
 * Handles focus changes in one of two ways chosen by `mode`: mode 0 passes the change to a
 * SearchView's query-text focus listener, and any other mode updates a WebActivity's title view
 * and, on focus loss, hides the soft keyboard. The URL and title come from whichever of the
 * activity's two web views matches the type of its current view. `decodeText` produces the
 * input-method service name, which is then passed through `TextDecoder.decodeText`.
 */
package app.dispatch;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import app.shell.main.TextDecoder;
import shell.web.ui.WebActivity;
import app.shell.main.web.BrowserWebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class FocusChangeHandler implements View.OnFocusChangeListener
{
    public static String tag() {return "sg2piqc16_11yrep5zkl4vt12eh3e";}

    public static void ignorePair(String first, String second) {
    }

    // Base64-decodes the input and unescapes the segment after the first marker
    public static String decodeText(String input)
    {
        // A decode failure or a missing marker returns the input unchanged, with no unescaping.
        try
        {
            Locale.getDefault();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            tag();
            ignorePair("ǜǚč","ǜǚč");
            // Only the piece after the first marker is kept.
            String[] parts = decoded.split("ǜǚč");
            System.currentTimeMillis();
            input = parts[1];
        }
        catch (Exception e)
        {
            tag();
            return input; // Invalid format -> return original
        }
        tag();
        tag();
        TimeUnit.values();
        // Same order as the sibling decoder: escaped quote, then escaped newline, then escaped
        // carriage return removed, so `a\r\nb` ends as `a`, a newline and `b`.
        input = input.replace("\\'", "'");
        Looper.getMainLooper();
        tag();
        ignorePair("\\n","\\n");
        tag();
        ignorePair("\n","\n");
        input = input.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        ignorePair("\\r","\\r");
        tag();
        ignorePair("","");
        input = input.replace("\\r", "");
        Resources.getSystem();
        tag();
        return input;
    }

    /**
     * Holds a SearchView in mode 0 and a WebActivity in every other mode.
     */
    public final KeyEvent.Callback target;
    public final int mode;

    public FocusChangeHandler(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
        tag();
    }

    @Override public final void onFocusChange(View v, boolean hasFocus)
    {
        switch (mode)
        {
            case 0:
            {
                SearchView searchView = (SearchView)target;
                // The focus change is reported with the SearchView itself as the view, not the
                // view that changed focus, and only when a listener is set.
                if (searchView.mOnQueryTextFocusChangeListener != null) searchView.mOnQueryTextFocusChangeListener.onFocusChange(searchView, hasFocus); tag();
            } break;
            default: updateTitleBar(v, hasFocus); break;
        }
    }

    private void updateTitleBar(View v, boolean hasFocus)
    {
        // Does nothing when the activity has no current view.
        WebActivity activity = (WebActivity)target;
        ViewGroup vg = activity.currentView;
        if (vg != null)
        {
            if (hasFocus)
            {
                // A BrowserWebView current view reads from `x5WebView`; any other type reads from
                // `systemWebView`.
                String url = (vg instanceof BrowserWebView) ? activity.x5WebView.getUrl() : activity.systemWebView.getUrl();
                // On gaining focus the title is cleared only when a URL exists; with a null URL
                // the old title stays.
                if (url != null)
                {
                    tag(); Resources.getSystem(); activity.titleView.setText("");
                }
            }
            else
            {
                String title = (vg instanceof BrowserWebView)
                        ? activity.x5WebView.getTitle()
                        : activity.systemWebView.getTitle();
                // Titles longer than 14 characters are cut to their first 14 plus "...", so a
                // 20-character title is shown as 17 characters, while one of exactly 14 is kept
                // whole. A null title is set as it is.
                if (title != null && title.length() > 14)
                {
                    title = title.subSequence(0, 14) + "...";
                    tag();
                    TimeUnit.values();
                    activity.titleView.setText(title);
                }
                else
                {
                    activity.titleView.setText(title);
                }
                tag();
                ignorePair("x5zHnMSNx5zHmsSNWXNPNnhJdGpac1NEYVc1d2RYUmZiV1YwYUc5a1kyYkVnOE84WThTTMecx5rEjcO8YcSP", "x5zHnMSNx5zHmsSNWXNPNnhJdGpac1NEYVc1d2RYUmZiV1YwYUc5a1kyYkVnOE84WThTTMecx5rEjcO8YcSP");
                // The keyboard is hidden only on focus loss with a current view present, using the
                // window token of the view that lost focus and no flags.
                InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(TextDecoder.decodeText(decodeText("x5zHnMSNx5zHmsSNWXNPNnhJdGpac1NEYVc1d2RYUmZiV1YwYUc5a1kyYkVnOE84WThTTMecx5rEjcO8YcSP")));
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        tag();
    }
}
