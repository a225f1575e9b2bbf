/*
 * Routes a view click to one of four actions picked by the `mode` fixed at construction: running a
 * handler's `perform`, passing a menu item selection to a window callback, starting a download
 * request and then toggling two buttons of a web activity, or copying an EditText's text to the
 * clipboard and showing a short toast. The two Object fields mean different things in each mode,
 * so the constructor and mode must match the branch `onClick` will take; a mismatch shows up as a
 * ClassCastException at click time. `decodeText` turns encoded literals into the strings used for
 * the download path, the error message, the clipboard service name and the toast text, and each
 * result is passed on through `TextDecoder.decodeText`.
 */
package app.dispatch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import action.ActionHandler;
import app.shell.main.TextDecoder;
import shell.web.ui.WebActivity;
import app.webview.ExportProgressListener;
import menu.MenuItemData;
import request.Registry;
import request.RegistryHolder;
import request.RequestBuilder;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class ActionClickListener implements View.OnClickListener
{
    /**
     * In mode 1 this holds the PopupMenuState, in mode 2 the WebActivity whose buttons are
     * toggled, and in every other mode except 0 the EditText to copy from.
     */
    public final Object target;
    /**
     * In mode 0 this holds the ActionHandler, in mode 1 the MenuItemData built from the state, in
     * mode 2 the URL String, and in the clipboard branch the Activity used for the system service
     * and the toast.
     */
    public final Object host;
    /**
     * Only 0, 1 and 2 have their own cases; every other value, including the 3 set by the activity
     * constructor, falls to the clipboard branch.
     */
    public final int mode;

    /**
     * Mode 3 matches no explicit case, so clicks run the default branch, with `host` as the
     * Activity and `target` as the EditText.
     */
    public ActionClickListener(Activity activity, EditText text)
    {
        this.mode = 3;
        this.host = activity;
        this.target = text;
        tag();
    }

    /**
     * The callback goes into `target` and the value into `host`, so mode 2 needs a WebActivity
     * callback and a URL String value, and mode 0 needs an ActionHandler as the value.
     */
    public ActionClickListener(KeyEvent.Callback callback, Object value, int mode)
    {
        this.mode = mode;
        this.target = callback;
        this.host = value;
        tag();
    }

    /**
     * The MenuItemData is built once here from the view's context and the state's title, and the
     * same object is passed on every click.
     */
    public ActionClickListener(PopupMenuState state)
    {
        this.mode = 1;
        this.target = state;
        this.host = new MenuItemData(state.view.getContext(), state.title);
        tag();
    }

    public static String tag() {return "ze_8fws82nixlpg_j06io13luffg6tnajwdzwostelhxovn";}

    public static void ignorePair(String first, String second) {
    }

    // Base64-decodes the input and unescapes the segment after the first marker
    public static String decodeText(String input)
    {
        // Any exception here, from invalid Base64 or from decoded text that lacks the marker so
        // `parts[1]` is out of bounds, returns the input unchanged and skips all unescaping.
        try
        {
            TimeUnit.values();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Calendar.getInstance();
            String decoded = new String(bytes);
            tag();
            Runtime.getRuntime();
            // The marker has no regex metacharacters, so `split` matches it literally; only the
            // piece after the first occurrence is kept, and text after a second occurrence is
            // dropped.
            String[] parts = decoded.split("ü\ue7c8ā");
            ViewConfiguration.getLongPressTimeout();
            input = parts[1];
        }
        catch (Exception e)
        {
            tag();
            return input; // Invalid format -> return original
        }
        Calendar.getInstance();
        tag();
        ignorePair("\\'","\\'");
        tag();
        SystemClock.uptimeMillis();
        // The replacements run in order: escaped quote, then escaped newline, then escaped
        // carriage return removed. For example, `it\'s\r\nok` becomes `it's\r\nok`, then `it's\r`,
        // a newline and `ok`, and finally `it's`, a newline and `ok`.
        input = input.replace("\\'", "'");
        tag();
        Calendar.getInstance();
        tag();
        ViewConfiguration.getLongPressTimeout();
        input = input.replace("\\n", "\n");
        VelocityTracker.obtain();
        tag();
        ignorePair("\\r","\\r");
        tag();
        SystemClock.elapsedRealtime();
        input = input.replace("\\r", "");
        tag();
        return input;
    }

    @Override public final void onClick(View v)
    {
        // The clicked view is not used; the branch depends only on `mode`.
        switch (mode)
        {
            case 0:
            {
                ((ActionHandler)host).perform(); tag();
            } break;
            case 1:
            {
                PopupMenuState state = (PopupMenuState)target;
                // The selection is forwarded only when a window callback exists and the menu is
                // prepared; otherwise the click does nothing. It is reported under the
                // options-panel feature id.
                if (state.windowCallback != null && state.menuPrepared) state.windowCallback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (MenuItemData)host);
                tag();
            } break;
            case 2:
            {
                Object lock = Registry.lock;
                Registry registry = RegistryHolder.instance;
                String url = (String)host;
                RequestBuilder request = new RequestBuilder(url);
                tag();
                ignorePair("x5bHmMSDw7zun4jEgXg1Umh4STFqWnNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzJObXhJTmp3N3pFanc9PcO87p+IxIHHmsO5xIM=","x5bHmMSDw7zun4jEgXg1Umh4STFqWnNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzJObXhJTmp3N3pFanc9PcO87p+IxIHHmsO5xIM=");
                // The download path is decoded at click time and treated as a directory, with no
                // explicit file name.
                request.path = TextDecoder.decodeText(decodeText("x5bHmMSDw7zun4jEgXg1Umh4STFqWnNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzJObXhJTmp3N3pFanc9PcO87p+IxIHHmsO5xIM="));
                request.pathAsDirectory = true;
                request.fileName = null;
                // The progress callback count and the minimum speed-update interval are fixed here
                // at 300 and 400.
                request.callbackProgressTimes = 300;
                request.handler.speedMonitor.minIntervalUpdateSpeed = 400;
                // The progress listener receives this click listener, whose `target` holds the
                // WebActivity.
                request.listener = new ExportProgressListener(this);

                // A request that already belongs to a queue task is rejected before `start`; the
                // IllegalStateException leaves `onClick` and the buttons stay as they are.
                if (request.inQueueTask)
                {
                    tag();
                    ignorePair("YmTEhcO87p+IxIE3cCtJdzduRWoyTm14SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3VZMmJFZzJUSG1NU1LDvO6fiMSBw7zFq8SF","YmTEhcO87p+IxIE3cCtJdzduRWoyTm14SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3VZMmJFZzJUSG1NU1LDvO6fiMSBw7zFq8SF");
                    String message = TextDecoder.decodeText(decodeText("YmTEhcO87p+IxIE3cCtJdzduRWoyTm14SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3VZMmJFZzJUSG1NU1LDvO6fiMSBw7zFq8SF"));
                    throw new IllegalStateException(message);
                }
                // The buttons change only after `start` returns, so an exception from `start` also
                // leaves them untouched.
                request.start();

                WebActivity activity = (WebActivity)target;
                // The left button is disabled and the right one enabled for the started request.
                activity.leftButton.setEnabled(false);
                activity.rightButton.setEnabled(true);
                tag();
            } break;
            default:
            {
                // Reached for every mode other than 0, 1 and 2.
                Activity activity = (Activity)host;
                tag();
                System.nanoTime();
                String serviceName = TextDecoder.decodeText(decodeText("7p+Ix5bEh8O87p+IxIE3cCtJWnNTUlkyYkVnMk5zYVhCaWIyRnlaR05teElObFpzU1TDvO6fiMSBx5jHlsSH"));
                // The service name is decoded at runtime; if `getSystemService` returned null for
                // it, the `setPrimaryClip` call below would throw a NullPointerException.
                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(serviceName);
                EditText text = ((EditText)target);
                // The EditText's current contents are read at click time and used as both the clip
                // label and the clip text.
                clipboard.setPrimaryClip(ClipData.newPlainText(text.getText(), text.getText()));
                tag();
                ignorePair("x5bun4jEicO87p+IxIF4NVREdWNTVFkyYkVnK2FjdXVXWnFPZWdnZVczc3VlN2orYUx0K2kwbmVXSXNPV0pxdVdJaCthZHYyTm14SU5qdzduRWxRPT3DvO6fiMSBxatmxIk=","x5bun4jEicO87p+IxIF4NVREdWNTVFkyYkVnK2FjdXVXWnFPZWdnZVczc3VlN2orYUx0K2kwbmVXSXNPV0pxdVdJaCthZHYyTm14SU5qdzduRWxRPT3DvO6fiMSBxatmxIk=");
                // The toast is shown only after the clip has been set, so an exception while
                // copying suppresses it.
                Toast.makeText(activity, TextDecoder.decodeText(decodeText("x5bun4jEicO87p+IxIF4NVREdWNTVFkyYkVnK2FjdXVXWnFPZWdnZVczc3VlN2orYUx0K2kwbmVXSXNPV0pxdVdJaCthZHYyTm14SU5qdzduRWxRPT3DvO6fiMSBxatmxIk=")), Toast.LENGTH_SHORT).show();
                tag();
            } break;
        }
    }
}
