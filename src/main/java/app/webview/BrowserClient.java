/*
 * Adapts the X5 web view callbacks to one of two hosts, chosen by an integer mode. Mode 0 drives a
 * WebActivity. Mode 1 drives a BrowserController, whose bridgeHost, when set, is shown the current
 * URL or page title. In mode 0, a finished page may color the status bar from a sampled pixel,
 * schedules a timeout message, refreshes the navigation buttons and runs configured and built-in
 * scripts. Link handling in mode 0 keeps matching web URLs in the view and sends the rest to an
 * external browser or intent handler. For non-zero modes, link handling loads a few prefixes in
 * the view with an animated progress bar, starts an activity for other recognized prefixes and
 * consumes the rest. Embedded scripts and prefixes are turned into text by decodeBase64Script and
 * then TextDecoder.decodeText.
 */
package app.webview;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.shell.main.TextDecoder;
import shell.web.ui.WebActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import config.AppConfig;
import ui.StatusBarHelper;
import browser.BrowserController;

public final class BrowserClient extends WebViewClient {
    /**
     * Host object, cast in each callback according to mode; it is final, so the host cannot change
     * after construction.
     */
    public final Object target;
    /**
     * Mode 1 has its own case in most callbacks, where 0 and any other value share the default
     * case. In onPageFinished and the string shouldOverrideUrlLoading, every non-zero value takes
     * the controller branch instead.
     */
    public final int mode;

    /**
     * The mode decides how the host object is cast: 0 expects a WebActivity, any other value a
     * BrowserController. A host of the wrong type fails with ClassCastException on the first
     * callback that casts it.
     */
    public BrowserClient(int kind, Object host) {
        super();
        mode = kind;
        target = host;
        getDummyToken();
    }

    public static void ignoreArgs(String left, String right) {
    }

    public static String getDummyToken() {
        return "mvkm2khww2nluu39opnfusp9ejf3kbbangew9yhvtxkgiu94w";
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Both branches only defer to the base class, so mode does not change resource loading.
        switch (mode) {
            case 0:
            default:
                super.onLoadResource(view, url);
                getDummyToken();
                return;
            case 1:
                super.onLoadResource(view, url);
                getDummyToken();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Mode 1 passes the starting URL to the bridge host when one is attached. Other modes
        // leave the event to the base class and never cast target.
        switch (mode) {
            case 0:
            default:
                super.onPageStarted(view, url, favicon);
                getDummyToken();
                return;
            case 1:
                WebActivity host = ((BrowserController) target).bridgeHost;
                if (host != null) {
                    host.showUrl(url);
                }
                getDummyToken();
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                // This cast throws ClassCastException if the host given for mode 0 is not a
                // WebActivity.
                WebActivity activity = (WebActivity) target;
                super.onPageFinished(view, url);
                String configuredColor = AppConfig.statusBarColor;
                getDummyToken();
                TimeUnit.values();
                // The page is only sampled when no status bar color is configured. A configured
                // color is applied by WebActivity at start.
                if ("".equals(configuredColor)) {
                    // getDrawingCache can return null, and then the status bar keeps its color.
                    // Otherwise the pixel at x 100, y 3 is sampled, so the bitmap must be at least
                    // 101 wide and 4 tall or getPixel throws.
                    Bitmap cached = view.getDrawingCache();
                    if (cached != null) {
                        StatusBarHelper.applyColor(activity, cached.getPixel(100, 3));
                    }
                }
                // Posts an empty message with what 0 to the activity's timeoutHandler, due 5000 ms
                // after each finished page.
                activity.timeoutHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK holds the API level as a string. On Jelly Bean it parses to
                // 16, which passes this check.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }
                // A non-empty custom script from AppConfig is submitted first, before the default
                // and built-in scripts. Its callback is null, so no result comes back to Java.
                if (!"".equals(AppConfig.customScript)) {
                    activity.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                // Unless disabled in AppConfig, one more embedded script runs. Its text is decoded
                // in two steps: decodeBase64Script unwraps it, then TextDecoder.decodeText yields
                // the final script.
                if (!AppConfig.disableDefaultScript) {
                    getDummyToken();
                    ignoreArgs("ZmLEi8eUYcSLWW1YRWsyTm14SU4zYVc1a2IzY3VZV1JrUlhabGJuUk1hWE4wWlc1bGNpaGNKMk52Ym5SbGVIUnRaVzUxWENjc0lHWjFibU4wYVc5dUtHVXBleUJjYmlBZ0lDQmxMbkJ5WlhabGJuUkVaV1poZFd4MEtDazdJRnh1ZlNrN1kyYkVnMkhEdWNTVMeUYcSLZGTEjQ==", "ZmLEi8eUYcSLWW1YRWsyTm14SU4zYVc1a2IzY3VZV1JrUlhabGJuUk1hWE4wWlc1bGNpaGNKMk52Ym5SbGVIUnRaVzUxWENjc0lHWjFibU4wYVc5dUtHVXBleUJjYmlBZ0lDQmxMbkJ5WlhabGJuUkVaV1poZFd4MEtDazdJRnh1ZlNrN1kyYkVnMkhEdWNTVMeUYcSLZGTEjQ==");
                    String encodedInjector = "ZmLEi8eUYcSLWW1YRWsyTm14SU4zYVc1a2IzY3VZV1JrUlhabGJuUk1hWE4wWlc1bGNpaGNKMk52Ym5SbGVIUnRaVzUxWENjc0lHWjFibU4wYVc5dUtHVXBleUJjYmlBZ0lDQmxMbkJ5WlhabGJuUkVaV1poZFd4MEtDazdJRnh1ZlNrN1kyYkVnMkhEdWNTVMeUYcSLZGTEjQ==";
                    activity.x5WebView.evaluateJavascript(TextDecoder.decodeText(decodeBase64Script(encodedInjector)), null);
                }
                getDummyToken();
                ViewConfiguration.getLongPressTimeout();
                // On every finished page in mode 0, a script is built from three decoded parts in
                // order: this base, an optional suffix and a closing part.
                String baseScript = TextDecoder.decodeText(decodeBase64Script("YseaxI3HlGHEi1ltVEVsV05teElOMllYSWdkbWxrWlc5elBXUnZZM1Z0Wlc1MExtZGxkRVZzWlcxbGJuUnpRbmxVWVdkT1lXMWxLRnduZG1sa1pXOWNKeWs3WEc1bWIzSW9hVDB3TzJrOGRtbGtaVzl6TG14bGJtZDBhRHRwS3lzcFhHNTdYRzUyYVdSbGIzTmJhVjB1WVdSa1JYWmxiblJNYVhOMFpXNWxjaWhjSjNkbFltdHBkR1oxYkd4elkzSmxaVzVqYUdGdVoyVmNKeXdnWm5WdVkzUnBiMjRvWlNrZ2UxeHVZMmJFZzhlY1pjU0LHlGHEi8eaw7rEjw=="));
                String scriptSuffix = "";
                // scriptSuffix stays empty unless appendExtraScript is set, so appending it below
                // adds nothing when the option is off.
                if (AppConfig.appendExtraScript) {
                    getDummyToken();
                    System.nanoTime();
                    scriptSuffix = TextDecoder.decodeText(decodeBase64Script("YceWxI/HlGHEi3hhdkhtTVNEWTJiRWd5QWdJQ0FnSUNBZ2JHOWpZWFJwYjI0dWFISmxaajFsZG1WdWRDNXpjbU5GYkdWdFpXNTBMbU4xY25KbGJuUlRjbU03WEc1alpzU0RaV1RFZ3c9PceUYcSLw7nHlMSR"));
                }
                StringBuilder scriptBuilder = new StringBuilder(baseScript);
                scriptBuilder.append(scriptSuffix);
                getDummyToken();
                ignoreArgs("ZMeYxJHHlGHEi1ltYkVoV05teElNZ0lDQWdJQ0FnSUhkcGJtUnZkeTVxWVhaaFgyOWlhaTVuWlhSVGIzVnlZMlVvWlhabGJuUXVjM0pqUld4bGJXVnVkQzUyYVdSbGIxZHBaSFJvUEQxbGRtVnVkQzV6Y21ORmJHVnRaVzUwTG5acFpHVnZTR1ZwWjJoMEtUdDlLVHRjYm4xalpzU0R4NVREdXNTRseUYcSLx5hhxJM=", "ZMeYxJHHlGHEi1ltYkVoV05teElNZ0lDQWdJQ0FnSUhkcGJtUnZkeTVxWVhaaFgyOWlhaTVuWlhSVGIzVnlZMlVvWlhabGJuUXVjM0pqUld4bGJXVnVkQzUyYVdSbGIxZHBaSFJvUEQxbGRtVnVkQzV6Y21ORmJHVnRaVzUwTG5acFpHVnZTR1ZwWjJoMEtUdDlLVHRjYm4xalpzU0R4NVREdXNTRseUYcSLx5hhxJM=");
                // One evaluateJavascript call runs the whole concatenation, so base, suffix and
                // closing part reach the page as a single script.
                activity.x5WebView.evaluateJavascript(scriptBuilder.append(TextDecoder.decodeText(decodeBase64Script("ZMeYxJHHlGHEi1ltYkVoV05teElNZ0lDQWdJQ0FnSUhkcGJtUnZkeTVxWVhaaFgyOWlhaTVuWlhSVGIzVnlZMlVvWlhabGJuUXVjM0pqUld4bGJXVnVkQzUyYVdSbGIxZHBaSFJvUEQxbGRtVnVkQzV6Y21ORmJHVnRaVzUwTG5acFpHVnZTR1ZwWjJoMEtUdDlLVHRjYm4xalpzU0R4NVREdXNTRseUYcSLx5hhxJM=")))
                        .toString(), null);
                getDummyToken();
                return;
            // This branch covers mode 1 and every mode other than 0. It hides the progress bar and
            // shows the web view.
            default:
                BrowserController controller = (BrowserController) target;
                // Loading is done, so the progress bar shown when navigation began is hidden and
                // the web view is revealed.
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                // The bridge host receives the page title, not the URL, through showUrl. A null
                // title is passed on as is.
                WebActivity host = controller.bridgeHost;
                if (host != null) {
                    host.showUrl(view.getTitle());
                }
                super.onPageFinished(view, url);
                getDummyToken();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both branches defer to the base class, so errors are handled the same in every mode.
        switch (mode) {
            case 0:
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                getDummyToken();
                return;
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                getDummyToken();
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Mode 1 returns null, which tells the web view to fetch the resource itself. Other modes
        // return what the base class gives.
        switch (mode) {
            case 0:
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                getDummyToken();
                return response;
            case 1:
                getDummyToken();
                return null;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Mode 1 cancels the load on any SSL error, so a page with a certificate problem is not
        // shown. Other modes defer to the base class.
        switch (mode) {
            case 0:
            default:
                super.onReceivedSslError(view, handler, error);
                getDummyToken();
                return;
            case 1:
                handler.cancel();
                getDummyToken();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Mode 1 reduces the request to its URL string and routes it through the string overload,
        // so both overloads make the same decision. Other modes use the base class.
        switch (mode) {
            case 0:
            default:
                return super.shouldOverrideUrlLoading(view, request);
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0:
                WebActivity webActivity = (WebActivity) target;
                // Whether a URL is a web URL is judged on its lowercased form. Non-web URLs go to
                // openIntentUrl and are consumed by returning true.
                if (!WebActivity.isWebUrl(webActivity, url.toLowerCase())) {
                    WebActivity.openIntentUrl(webActivity, url);
                    return true;
                }
                String exceptionList = AppConfig.internalUrlPatterns;
                getDummyToken();
                SystemClock.elapsedRealtime();
                // An empty pattern list lets every web URL load in the view.
                if (exceptionList.equals("")) {
                    return false;
                }
                getDummyToken();
                ignoreArgs(",", ",");
                String[] parts = exceptionList.split(",");
                int length = parts.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        String item = parts[i];
                        if (url.toLowerCase().contains(item.toLowerCase())) {
                            return false;
                        }
                        i++;
                    } else {
                        // A web URL that matches no pattern opens in an external browser through
                        // the activity's activity field and is consumed.
                        WebActivity.openExternalBrowser(webActivity.activity, url);
                        return true;
                    }
                }
            default:
                // Leaving this block loads the URL in the page and shows the progress bar.
                loadInWebView:
                {
                    // from and allowed are only assigned inside this try. Every exit before both
                    // are set breaks out to load in the view, so the code after the try sees both
                    // assigned.
                    Uri from;
                    boolean allowed;
                    try {
                        getDummyToken();
                        ignoreArgs("x5plxJPHlGHEi3c3cGl4SWRqWnNTRGFIUjBjR05teElQSG1NZWN4SWM9x5RhxItiw7rElQ==", "x5plxJPHlGHEi3c3cGl4SWRqWnNTRGFIUjBjR05teElQSG1NZWN4SWM9x5RhxItiw7rElQ==");
                        // Each early break below keeps the URL in the web view: one of two decoded
                        // prefixes, any "ftp" prefix, or a URL with no scheme.
                        if (url.startsWith(TextDecoder.decodeText(decodeBase64Script("x5plxJPHlGHEi3c3cGl4SWRqWnNTRGFIUjBjR05teElQSG1NZWN4SWM9x5RhxItiw7rElQ==")))) {
                            break loadInWebView;
                        }
                        getDummyToken();
                        if (url.startsWith(TextDecoder.decodeText(decodeBase64Script("w7zDusSBx5RhxIt4NWhqeElsalpzU0RhSFIwY0hOalpzU0RaY082eElrPceUYcSLYe6fiMSD")))) {
                            break loadInWebView;
                        }
                        getDummyToken();
                        ignoreArgs("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        from = Uri.parse(url);
                        // Uri.parse of a relative URL such as "page.html" has a null scheme, which
                        // TextUtils.isEmpty treats as empty, so such a URL loads in the view.
                        if (TextUtils.isEmpty(from.getScheme())) {
                            break loadInWebView;
                        }
                        getDummyToken();
                        Resources.getSystem();
                        // allowed records whether the URL starts with one more decoded prefix. An
                        // exception from any decoding or check above falls back to loading in the
                        // view.
                        allowed = url.startsWith(TextDecoder.decodeText(decodeBase64Script("7p+Iw7rEg8eUYcSLdzduRHVzU0xZMmJFZzNSbGJEcGpac1NEeDV4aHhJcz3HlGHEi8O5ZMSF")));
                    } catch (Exception ignored) {
                        break loadInWebView;
                    }
                    getDummyToken();
                    ignoreArgs("x5hhxIXHlGHEi3hhdkR1Y1NOWTJiRWczZDBiRzluYVc1dGNYRTZMeTlqWnNTRFplNmZpTVNOx5RhxItlxavEhw==", "x5hhxIXHlGHEi3hhdkR1Y1NOWTJiRWczZDBiRzluYVc1dGNYRTZMeTlqWnNTRFplNmZpTVNOx5RhxItlxavEhw==");
                    String secondaryPrefix = TextDecoder.decodeText(decodeBase64Script("x5hhxIXHlGHEi3hhdkR1Y1NOWTJiRWczZDBiRzluYVc1dGNYRTZMeTlqWnNTRFplNmZpTVNOx5RhxItlxavEhw=="));
                    try {
                        // URLs matching none of these prefixes are consumed without being opened.
                        if (!allowed) {
                            getDummyToken();
                            Looper.getMainLooper();
                            if (!url.startsWith(TextDecoder.decodeText(decodeBase64Script("ZmTEh8eUYcSLWWNPOHhJOWpac1NEYzIxek9tTm14SU5sWXNTUMeUYcSLw7xlxIk=")))) {
                                getDummyToken();
                                if (!url.startsWith("dc:")) {
                                    getDummyToken();
                                    Thread.currentThread();
                                    if (!url.startsWith(TextDecoder.decodeText(decodeBase64Script("w7nDucSJx5RhxIt4YXZGcThTUlkyYkVnM2QwWVdrNlkyYkVnOGVZWXNTUseUYcSLYmXEiw==")))) {
                                        getDummyToken();
                                        Executors.defaultThreadFactory();
                                        if (!url.startsWith(TextDecoder.decodeText(decodeBase64Script("x5jHmMSLx5RhxItadTZmaU1TVFkyYkVnM2RsYVhocGJqb3ZMMk5teElOaXg1ekVrdz09x5RhxIthx5jEjQ==")))) {
                                            getDummyToken();
                                            ignoreArgs("x5rDvMSNx5RhxIt4NWJ1bjRqRWxXTm14SU5oYkdsd1lYbHpPaTh2WTJiRWc4ZVd3N25FZ1E9PceUYcSLx5THlMSP", "x5rDvMSNx5RhxIt4NWJ1bjRqRWxXTm14SU5oYkdsd1lYbHpPaTh2WTJiRWc4ZVd3N25FZ1E9PceUYcSLx5THlMSP");
                                            if (!url.startsWith(TextDecoder.decodeText(decodeBase64Script("x5rDvMSNx5RhxIt4NWJ1bjRqRWxXTm14SU5oYkdsd1lYbHpPaTh2WTJiRWc4ZVd3N25FZ1E9PceUYcSLx5THlMSP")))) {
                                                getDummyToken();
                                                Parcel.obtain();
                                                if (!url.startsWith(TextDecoder.decodeText(decodeBase64Script("x5zun4jEj8eUYcSLdzduSGxzU0RZMmJFZzJGc2FYQmhlVG92TDJObXhJUEhsc2VjeElNPceUYcSLZcO8xJE=")))) {
                                                    getDummyToken();
                                                    ignoreArgs("ZWHEkceUYcSLeDV6dW40akVoV05teElOdGNYRmhjR2s2THk5alpzU0R3N3pIbHNTRseUYcSLx5rFq8ST", "ZWHEkceUYcSLeDV6dW40akVoV05teElOdGNYRmhjR2s2THk5alpzU0R3N3pIbHNTRseUYcSLx5rFq8ST");
                                                    // The secondary prefix is tested together with this
                                                    // one, so a URL with either prefix passes on to the
                                                    // last check.
                                                    if (!url.startsWith(TextDecoder.decodeText(decodeBase64Script("ZWHEkceUYcSLeDV6dW40akVoV05teElOdGNYRmhjR2s2THk5alpzU0R3N3pIbHNTRseUYcSLx5rFq8ST")))
                                                            && !url.startsWith(secondaryPrefix)) {
                                                        getDummyToken();
                                                        if (!url.startsWith(TextDecoder.decodeText(decodeBase64Script("Y8eaxJPHlGHEi3g1Wmx4SWRqWnNTRGJYRnhkM0JoT2k4dlkyYkVnOGVVWThTSMeUYcSLZWHElQ==")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(secondaryPrefix);
                        getDummyToken();
                        Resources.getSystem();
                        // The intent action is a decoded string. An exception while decoding it or
                        // starting the activity ends in the catch below, which also consumes the
                        // URL.
                        String actionString = TextDecoder.decodeText(decodeBase64Script("w7zun4jEgceUYcSLeGF0bXhJbGpac1NEWVc1a2NtOXBaQzVwYm5SbGJuUXVZV04wYVc5dUxsWkpSVmRqWnNTRHg1Wmp4SWs9x5RhxItmYsSD"));
                        // The external app is started with the decoded action and the parsed URI.
                        // If the start fails, for example because no activity handles the intent,
                        // the URL is still consumed, as the page cannot load an app's scheme.
                        Intent vendorIntent = new Intent(actionString, from);
                        ((BrowserController) target).context.startActivity(vendorIntent);
                        return true;
                    } catch (Exception ignored) {
                        return true;
                    }
                }
                // Reached only through a break. loadState is reset to 0 and the bar restarts at 0
                // and animates with arguments 0, 95 and 400; the page-finished callback later
                // hides it. Returning false lets the web view load the URL.
                BrowserController controller = (BrowserController) target;
                controller.loadState = 0;
                controller.progressBar.setProgress(0);
                controller.progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
        }
    }

    // Decodes the Base64 payload, takes the part after the separator and unescapes quotes and
    // line breaks; returns the input unchanged when it cannot be decoded.
    public static String decodeBase64Script(String encoded) {
        String decoded;
        try {
            Parcel.obtain();
            // Base64.DEFAULT accepts line breaks in the input. Malformed input throws
            // IllegalArgumentException, which the catch turns into returning the encoded string
            // unchanged.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Parcel.obtain();
            // new String uses the platform default charset, which is UTF-8 on Android.
            String text = new String(bytes);
            getDummyToken();
            // Only the segment after the first separator is kept, and anything after a second one
            // is dropped. With no separator, index 1 throws and the input comes back unchanged.
            decoded = text.split("ǔa\u010B")[1];
        } catch (Exception e) {
            getDummyToken();
            return encoded;
        }
        VelocityTracker.obtain();
        getDummyToken();
        SystemClock.elapsedRealtime();
        getDummyToken();
        // Unescaping runs in order: escaped quotes first, then \n to a real newline, then \r
        // removed. The literal text it\'s\nok becomes it's, a newline, then ok.
        String cleaned = decoded.replace("\\'", "'");
        SystemClock.uptimeMillis();
        getDummyToken();
        ignoreArgs("\\n", "\\n");
        getDummyToken();
        ignoreArgs("\n", "\n");
        String withNewlines = cleaned.replace("\\n", "\n");
        Thread.currentThread();
        getDummyToken();
        ignoreArgs("\\r", "\\r");
        getDummyToken();
        ignoreArgs("", "");
        // Escaped carriage returns are deleted rather than converted, so an escaped \r\n pair ends
        // up as a single newline.
        String result = withNewlines.replace("\\r", "");
        SystemClock.elapsedRealtime();
        getDummyToken();
        return result;
    }
}
