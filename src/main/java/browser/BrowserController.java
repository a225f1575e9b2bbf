/*
 * Sets up a Tencent X5 web view for a web activity and animates its page-load progress bar. The
 * constructor registers a JavaScript bridge, restores the text zoom saved in shared preferences,
 * and sets script, storage, cache and user-agent options. Where an X5 extension exists, it also
 * applies extension settings, then styles the progress bar and installs the page and chrome
 * clients. The static AppConfig.preferences and StatusBarHelper.textZoom are shared with other
 * classes, and this constructor may write to both. Several names are stored encoded and are turned
 * into plain text at runtime by decodeBase64Text followed by TextDecoder.decodeText.
 */
package browser;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import shell.web.ui.BaseApplication;
import app.shell.main.TextDecoder;
import shell.web.ui.WebActivity;
import app.shell.main.webview.TencentWebView;
import app.webview.BrowserClient;
import app.webview2.AnimatorEndHandler;
import app.webview2.AnimatorUpdateHandler;
import app.webview2.ChromeClient;
import app.webview2.X5JsBridge;
import config.AppConfig;
import ui.StatusBarHelper;

import java.util.ArrayList;
import java.util.Collections;

public final class BrowserController {
    public final WebActivity bridgeHost;
    public final TencentWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;
    public int loadState = 0;
    public View customView;
    public View fullscreenView;

    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Holds the one current progress animation; animateProgress replaces it on each call.
     */
    public ValueAnimator progressAnimator;

    public BrowserController(WebActivity bridgeHost, TencentWebView webView, ProgressBar progressBar, WebActivity context) {
        new ArrayList<>();
        // Both clients get a reference to this controller before its fields are assigned, but they
        // are only attached to the web view at the end of the constructor.
        BrowserClient pageClient = new BrowserClient(1, this);
        ChromeClient chromeClient = new ChromeClient(this);
        this.bridgeHost = bridgeHost;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();
        X5JsBridge jsBridge = new X5JsBridge(this);
        getMarker();
        ignore("x5RkxI/HlMO6xI1ZbUhFazJObXhJTnFZWFpoWDI5aWFtTm14SU5teDVyRWxRPT3HlMO6xI3HlMeUxI8=",
                "x5RkxI/HlMO6xI1ZbUhFazJObXhJTnFZWFpoWDI5aWFtTm14SU5teDVyRWxRPT3HlMO6xI3HlMeUxI8=");
        // The name that pages use for the bridge object is decoded at runtime in two steps: first
        // decodeBase64Text, then TextDecoder.decodeText.
        this.webView.addJavascriptInterface(jsBridge, TextDecoder.decodeText(decodeBase64Text("x5RkxI/HlMO6xI1ZbUhFazJObXhJTnFZWFpoWDI5aWFtTm14SU5teDVyRWxRPT3HlMO6xI3HlMeUxI8=")));
        this.settings.setBlockNetworkImage(false);
        Context appContext = BaseApplication.instance;
        // BaseApplication.instance must already be set, or construction fails with
        // IllegalStateException before any settings are applied.
        if (appContext == null) { throw new IllegalStateException(); }
        // The current static zoom is the fallback used when no "ts" value has been saved.
        int defaultTextZoom = StatusBarHelper.textZoom;
        SharedPreferences sp = AppConfig.preferences;
        getMarker();
        long ts = ViewConfiguration.getLongPressTimeout();
        // The "spn" preferences are opened once and cached in the static AppConfig.preferences, so
        // later reads reuse the same object.
        if (sp == null) {
            AppConfig.preferences = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        sp = AppConfig.preferences;
        final SharedPreferences prefs = sp;
        getMarker();
        ignore("ts", "ts");
        // A saved zoom below 50 is treated as invalid: for example, a stored 30 becomes 100 and is
        // written back. A stored 50 or more is used as is.
        if ((StatusBarHelper.textZoom = prefs.getInt("ts", defaultTextZoom)) < 50) {
            StatusBarHelper.textZoom = 100;
            Context ctx = BaseApplication.instance;
            if (ctx == null) { throw new IllegalStateException(); }
            int zoomToSave = StatusBarHelper.textZoom;
            SharedPreferences sp2 = AppConfig.preferences;
            if (sp2 == null) {
                AppConfig.preferences = ctx.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously on the calling thread, so the corrected value is on disk
            // before the zoom is applied.
            AppConfig.preferences.edit().putInt("ts", zoomToSave).commit();
        }
        int zoom = StatusBarHelper.textZoom;
        this.settings.setTextZoom(zoom);
        WebSettings s = this.webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);
        s.setSupportMultipleWindows(false);
        s.setLoadWithOverviewMode(true);
        String ua = AppConfig.userAgent;
        getMarker();
        ignore("", "");
        // An empty configured agent keeps the web view's default user agent string.
        if(!"".equals(ua)){
            s.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;
        // The one cacheEnabled flag picks LOAD_DEFAULT or LOAD_NO_CACHE here and also switches the
        // app cache on or off below.
        if (AppConfig.cacheEnabled) {
            this.webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        s.setCacheMode(cacheMode);
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        s.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE leaves the app cache size without a practical limit.
        s.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = this.webView.getContext().getApplicationContext();
        getMarker();
        Thread.yield();
        // getDir creates the named directory under the app's private data if it does not exist
        // yet. The directory name is decoded at runtime.
        String appCachePath = applicationContext
                .getDir(TextDecoder.decodeText(decodeBase64Text("ZMeaxJHHlMO6xI1ac081eElGalpzU0RZMkZqYUdWalpzU0R4NVJpeElNPceUw7rEjceUY8SR")), Context.MODE_MULTI_PROCESS).getPath();
        s.setAppCachePath(appCachePath);
        Context dbContext = this.webView.getContext();
        getMarker();
        ignore("ZmPEk8eUw7rEjXg1akR1c1NEWTJiRWcyUmhkR0ZpWVhObFkyYkVnKzZmaU1lYXhJVT3HlMO6xI1m7p+IxJM=",
                "ZmPEk8eUw7rEjXg1akR1c1NEWTJiRWcyUmhkR0ZpWVhObFkyYkVnKzZmaU1lYXhJVT3HlMO6xI1m7p+IxJM=");
        String dbPath = dbContext.getDir(TextDecoder.decodeText(decodeBase64Text("ZmPEk8eUw7rEjXg1akR1c1NEWTJiRWcyUmhkR0ZpWVhObFkyYkVnKzZmaU1lYXhJVT3HlMO6xI1m7p+IxJM=")), Context.MODE_MULTI_PROCESS).getPath();
        s.setDatabasePath(dbPath);
        // HTTPS pages will not load HTTP subresources.
        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setLoadsImagesAutomatically(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        String report = "";
        Bundle b = null;
        // Extension options are set only when the X5 extension is available; otherwise this whole
        // block is skipped.
        if (this.webView.getX5WebViewExtension() != null) {
            b = new Bundle();
            report = "YcO8xJXHlMO6xI14NXJEdWNTRlkyYkVnM04wWVc1a1lYSmtSblZzYkZOamNtVmxibU5teElQdW40aGh4SWM9x5TDusSNx5xmxIE=";
            getMarker();
            ignore(report, report);
            // The bundle carries two boolean flags (true, then false) and an integer 1, each under
            // a key decoded at runtime. It is passed to invokeMiscMethod under a method name that
            // is also decoded.
            b.putBoolean(TextDecoder.decodeText(decodeBase64Text(report)), true);
            boolean autoCache = false;
            report = "x5ZlxIPHlMO6xI1ac1dyeElkalpzU0RjM1Z3Y0c5eWRFeHBkR1ZYYm1SalpzU0RZc2VheElrPceUw7rEjcO8ZMSD";
            getMarker();
            b.putBoolean(TextDecoder.decodeText(decodeBase64Text(report)), autoCache);
            getMarker();
            Looper.getMainLooper();
            b.putInt(TextDecoder.decodeText(decodeBase64Text("xavHmMSFx5TDusSNeDV6RHZNU0pZMmJFZzBSbFptRjFiSFJXYVdSbGIxTmpjbVZsYm1ObXhJUEhtTU82eElzPceUw7rEjceU7p+IxIU=")), 1);
            IX5WebViewExtension extension = this.webView.getX5WebViewExtension();
            getMarker();
            Collections.emptyList();
            report = "x5bHmMSHx5TDusSNeDVyRHVjU0xZMmJFZzNObGRGWnBaR1Z2VUdGeVlXMXpZMmJFZzJiSG1zU07HlMO6xI1jw7nEhw==";
            extension.invokeMiscMethod(TextDecoder.decodeText(decodeBase64Text(report)), b);
        }
        // The extension is fetched again, so the scrollbar setting is applied whenever an
        // extension exists.
        IX5WebViewExtension iX5WebViewExtension = this.webView.getX5WebViewExtension();
        if (iX5WebViewExtension != null) {
            iX5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar starts empty with a range of 0 to 100.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached only after all settings above are in place.
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        getMarker();
    }
    /**
     * Animates the bar's progress value from fromProgress to toProgress over duration
     * milliseconds, slowing down toward the end. For example, (20, 80, 300) runs integer values 20
     * to 80 over 300 ms, fed to an AnimatorUpdateHandler bound to this controller.
     */
    public final void animateProgress(int fromProgress, int toProgress, int duration) {
        ValueAnimator current = this.progressAnimator;
        // Only a running animator is stopped. Its update listeners are removed first so it stops
        // producing values, but its end listener stays attached, and ValueAnimator.cancel also
        // fires end callbacks.
        if (current != null && current.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(fromProgress, toProgress);
        progressAnimator.addUpdateListener(new AnimatorUpdateHandler(1, this));
        progressAnimator.addListener(new AnimatorEndHandler(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        getMarker();
    }
    public static String getMarker() { 
        return "ux_g5domoinxu7jagyqhvg3177wzb6brdh4ve6nbp"; 
    }
    // Decodes Base64 text, keeps the part after the first separator and unescapes
    // quotes and line breaks; returns the input unchanged if decoding fails.
    public static String decodeBase64Text(String encoded) {
        try {
            // Base64.DEFAULT accepts line breaks in the input. Malformed input throws
            // IllegalArgumentException, which the catch below handles.
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            long tick = System.currentTimeMillis() << 0;
            // Bytes are turned into text with the platform default charset.
            String decoded = new String(data);
            getMarker();
            ignore("\u01d4\u00fa\u010d", "\u01d4\u00fa\u010d");
            // Only parts[1] is kept, so text before the first separator and from any second
            // separator on is dropped. For example, "a<sep>b<sep>c" yields "b".
            String[] parts = decoded.split("\u01d4\u00fa\u010d");
            Looper.getMainLooper();
            // If the text has no separator, parts has one element, and this line throws an
            // exception that makes the method return the input.
            decoded = parts[1];
            getMarker();
            ignore("\\'", "\\'");
            String s = decoded;
            getMarker();
            Thread.yield();
            s = s.replace("\\'", "'");
            getMarker();
            ignore("\\n", "\\n");
            getMarker();
            ignore("\n", "\n");
            // A literal backslash followed by n becomes a real newline.
            s = s.replace("\\n", "\n");
            long carriageReturnT = SystemClock.elapsedRealtime();
            getMarker();
            ignore("\\r", "\\r");
            getMarker();
            // A literal backslash followed by r is removed, not turned into a carriage return.
            s = s.replace("\\r", "");
            Collections.emptySet();
            getMarker();
            return s;
        } catch (Exception ignore) {
            getMarker();
            return encoded;
        }
    } 

    // Accepts two values and does nothing with them.
    public static void ignore(String first, String second) {}
  
}
