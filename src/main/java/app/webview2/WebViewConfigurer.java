/*
 * Sets up a platform SystemWebView for a WebActivity in one pass inside the constructor. A page
 * client, a chrome client and a JavaScript bridge each receive this instance, the text zoom is
 * restored from shared preferences, the WebSettings are fixed and the progress bar is styled. The
 * clients are attached as the final step, after every setting is in place. The public mutable
 * fields such as customView, customViewCallback and progress are not assigned here, while
 * animateProgress owns animator and replaces it on each call.
 */
package app.webview2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.webview.PageClient;

import shell.web.ui.BaseApplication;
import app.shell.main.TextDecoder;
import shell.web.ui.WebActivity;
import app.shell.main.webview.SystemWebView;

import ui.StatusBarHelper;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class WebViewConfigurer {

    public final WebActivity host;
    public final SystemWebView webView;
    public final ProgressBar progressBar;
    public final Context context;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;
    public WebSettings settings;
    public ValueAnimator animator;
    public int progress = 0;

    public WebViewConfigurer(WebActivity host, SystemWebView webView, ProgressBar progressBar, WebActivity context) {
        new ArrayList();
        // The clients are built here but attached to the web view only at the end of the
        // constructor.
        PageClient pageClient = new PageClient(1, this);
        WebViewChromeClient chromeClient = new WebViewChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();

        JsBridge bridge = new JsBridge(this);

        tag();
        traceCall("w7zFq8SJY8O8xIl4NVRIbU1TRFkyYkVnMnBoZG1GZmIySnFZMmJFZzhPOFpzU0Rjw7zEiceUYsSL", "w7zFq8SJY8O8xIl4NVRIbU1TRFkyYkVnMnBoZG1GZmIySnFZMmJFZzhPOFpzU0Rjw7zEiceUYsSL");
        // Page scripts reach the bridge under a name produced by decodeText and
        // TextDecoder.decode.
        webView.addJavascriptInterface(bridge, TextDecoder.decode(decodeText("w7zFq8SJY8O8xIl4NVRIbU1TRFkyYkVnMnBoZG1GZmIySnFZMmJFZzhPOFpzU0Rjw7zEiceUYsSL")));

        this.settings.setBlockNetworkImage(false);
        Context applicationContext = BaseApplication.instance;
        // The application instance is needed for the preferences; without it construction fails
        // with IllegalStateException.
        if (applicationContext == null) {
            throw new IllegalStateException();
        }
        int ts = StatusBarHelper.textZoom;
        SharedPreferences prefs = AppConfig.preferences;
        tag();
        TimeUnit.values();
        // AppConfig.preferences is opened lazily from the file spn and cached for later calls.
        if (prefs == null) {
            prefs = applicationContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            AppConfig.preferences = prefs;
        }

        prefs = AppConfig.preferences;
        tag();
        traceCall("ts", "ts");
        // The saved zoom under key ts falls back to the current StatusBarHelper.textZoom. A value
        // below 50 is reset to 100 and written back, e.g. a stored 30 becomes 100 while 120 is
        // kept as is.
        int savedTs = prefs.getInt("ts", ts);
        StatusBarHelper.textZoom = savedTs;
        if (savedTs < 50) {
            StatusBarHelper.textZoom = 100;
            applicationContext = BaseApplication.instance;
            if (applicationContext == null) {
                throw new IllegalStateException();
            }
            int value = StatusBarHelper.textZoom;
            prefs = AppConfig.preferences;
            if (prefs == null) {
                prefs = applicationContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
                AppConfig.preferences = prefs;
            }
            // commit writes synchronously, so the corrected value is stored before the settings
            // use it.
            prefs.edit().putInt("ts", value).commit();
        }

        this.settings.setTextZoom(StatusBarHelper.textZoom);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        String userAgent = AppConfig.userAgent;
        tag();
        Parcel.obtain();
        // An empty configured agent keeps the web view's default user agent.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }

        int cacheMode;
        // With caching enabled the normal cache rules apply; otherwise every load bypasses the
        // cache.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings.setCacheMode(cacheMode);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        Context contextApp = webView.getContext().getApplicationContext();
        tag();
        System.nanoTime();
        // getDir creates the named directory if it does not exist; this first path is not used,
        // while the second directory becomes the database path.
        contextApp.getDir(TextDecoder.decode(decodeText("ZceaxItjw7zEiVk4V3J4SVZqWnNTRFkyRmphR1ZqWnNTRFkySEVoUT09Y8O8xInHmmPEjQ==")), Context.MODE_MULTI_PROCESS).getPath();
        Context sdkContext = webView.getContext();
        tag();
        ViewConfiguration.getLongPressTimeout();
        settings.setDatabasePath(sdkContext.getDir(TextDecoder.decode(decodeText("x5zDusSNY8O8xIlZMkhFaDJObXhJTmtZWFJoWW1GelpXTm14SVBIbUdIRWh3PT1jw7zEicO8x5rEjw==")), Context.MODE_MULTI_PROCESS).getPath());
        // Mixed content is never allowed, so HTTP resources inside an HTTPS page are blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar uses the same 0 to 100 range that page progress callbacks report.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // Clients are attached last, so no page callback can arrive before the settings above are
        // applied.
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        tag();
    }

    // Returns a fixed marker string.
    public static String tag() {
        return "ng5266gjhdz3nxy";
    }

    // Decodes Base64 text, keeps the part after the marker and unescapes quotes and line breaks.
    public static String decodeText(String s) {
        String stringDecode;
        try {
            Collections.emptySet();
            // Malformed Base64, or a decoded string without the separator, throws and the catch
            // returns s as given; otherwise only the text between the first and second separator
            // is kept.
            byte[] decode = Base64.decode(s, Base64.DEFAULT);
            TimeUnit.values();
            String decoded = new String(decode);
            tag();
            traceCall("c\u00fc\u0109", "c\u00fc\u0109");
            stringDecode = decoded.split("c\u00fc\u0109")[1];
        } catch (Exception ignored) {
            tag();
            return s;
        }

        System.currentTimeMillis();
        tag();
        traceCall("\\'", "\\'");
        tag();
        traceCall("'", "'");
        // The replacements run in this order; e.g. a segment a\'b\r\nc yields a'b, a newline, then
        // c.
        String stringResult2 = stringDecode.replace("\\'", "'");
        Collections.emptySet();
        tag();
        TimeUnit.values();
        tag();
        traceCall("\n", "\n");
        String stringResult3 = stringResult2.replace("\\n", "\n");
        tag();
        Thread.yield();
        tag();
        TimeUnit.values();
        String stringResult4 = stringResult3.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        tag();
        return stringResult4;
    }

    public static void traceCall(String first, String second) {
    }

    /**
     * Animates integers from start to end over duration milliseconds on a decelerating curve; e.g.
     * (96, 100, 100) counts 96 up to 100 in 100 ms, quickly at first.
     */
    public final void animateProgress(int start, int end, int duration) {
        ValueAnimator current = this.animator;
        // A running animation is stopped first; removing its update listeners before cancel stops
        // further values, though cancel still calls its end listener.
        if (current != null && current.isRunning()) {
            this.animator.removeAllUpdateListeners();
            this.animator.cancel();
        }

        // A fresh animator is built on every call, and both the update and end handlers receive
        // this instance.
        this.animator = ValueAnimator.ofInt(start, end);
        this.animator.addUpdateListener(new AnimatorUpdateHandler(0, this));
        this.animator.addListener(new AnimatorEndHandler(0, this));
        this.animator.setDuration(duration);
        this.animator.setInterpolator(new DecelerateInterpolator());
        this.animator.start();
        tag();
    }
}
