package app.webview;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.webview2.WebViewConfigurer;

import app.shell.main.TextDecoder;
import shell.web.ui.WebActivity;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * WebViewClient shared by the web activity (kind 0) and the web view panel (kind 1).
 */
public final class PageClient extends WebViewClient {

    public final int kind;
    public final Object target;

    /**
     * @param kind   client kind (0 = web activity client, 1 = panel client)
     * @param target the owner, a {@link WebActivity} for kind 0 and a {@link WebViewConfigurer} otherwise
     */
    public PageClient(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        marker();
    }

    public static void checkpoint(String first, String second) {
    }

    public static String marker() {
        return "kgqaklucyvm";
    }

    /**
     * Decodes a Base64-wrapped string and returns the segment after the first
     * {@code \u01d4f\u010f} separator, with escaped {@code \'} / {@code \n} / {@code \r}
     * sequences resolved. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String wrapped) {
        String content;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] bytes = Base64.decode(wrapped, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            marker();
            checkpoint("\u01d4f\u010f", "\u01d4f\u010f");
            content = decoded.split("\u01d4f\u010f")[1];
        } catch (Exception e) {
            marker();
            return wrapped;
        }
        Collections.emptyList();
        marker();
        marker();
        String unescaped = content.replace("\\'", "'");
        System.currentTimeMillis();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        checkpoint("\n", "\n");
        unescaped = unescaped.replace("\\n", "\n");
        Resources.getSystem();
        marker();
        Runtime.getRuntime();
        marker();
        checkpoint("", "");
        unescaped = unescaped.replace("\\r", "");
        VelocityTracker.obtain();
        marker();
        return unescaped;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (kind) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                marker();
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                marker();
                return;
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (kind) {
            case 1:
                super.onLoadResource(view, url);
                marker();
                return;
            default:
                super.onLoadResource(view, url);
                marker();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (kind) {
            case 1:
                handler.cancel();
                marker();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                marker();
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (kind) {
            case 1:
                marker();
                return null;
            default:
                WebResourceResponse resp = super.shouldInterceptRequest(view, url);
                marker();
                return resp;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (kind) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (kind) {
            case 0: {
                if (!WebActivity.isWebUrl((WebActivity) target, url.toLowerCase())) {
                    WebActivity.openIntentUrl((WebActivity) target, url);
                    return true;
                }
                String patterns = config.AppConfig.internalUrlPatterns;
                marker();
                SystemClock.elapsedRealtime();
                if (!patterns.equals("")) {
                    marker();
                    checkpoint(",", ",");
                    String[] arr = patterns.split(",");
                    boolean result = false;
                    for (String ext : arr) {
                        if (url.toLowerCase().contains(ext.toLowerCase())) {
                            result = true;
                            break;
                        }
                    }
                    // URLs matching none of the configured entries leave the WebView.
                    if (!result) {
                        WebActivity.openExternalBrowser(((WebActivity) target).activity, url);
                        return true;
                    }
                }
                return false;
            }
            default:
                handled:
                {
                    Uri uri;
                    boolean matchesDirect;
                    try {
                        marker();
                        Thread.currentThread();
                        if (url.startsWith(TextDecoder.decodeText(decodeText("")))) {
                            break handled;
                        }
                        marker();
                        System.nanoTime();
                        if (url.startsWith(TextDecoder.decodeText(decodeText("")))) {
                            break handled;
                        }
                        marker();
                        if (url.startsWith("ftp")) {
                            break handled;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break handled;
                        }
                        marker();
                        checkpoint("ZMeUxInHlGbEj3c3ekhsTVNQWTJiRWczUmxiRHBqWnNTRFljTzV4SkU9x5RmxI/HlGLEiQ==", "ZMeUxInHlGbEj3c3ekhsTVNQWTJiRWczUmxiRHBqWnNTRFljTzV4SkU9x5RmxI/HlGLEiQ==");
                        matchesDirect = url.startsWith(TextDecoder.decodeText(decodeText("ZMeUxInHlGbEj3c3ekhsTVNQWTJiRWczUmxiRHBqWnNTRFljTzV4SkU9x5RmxI/HlGLEiQ==")));
                    } catch (Exception e) {
                        break handled;
                    }
                    marker();
                    checkpoint("YsecxIvHlGbEjzdwK0laTVNSWTJiRWczZDBiRzluYVc1dGNYRTZMeTlqWnNTRHg1YnVuNGpFa3c9PceUZsSPx5THlsSL", "YsecxIvHlGbEjzdwK0laTVNSWTJiRWczZDBiRzluYVc1dGNYRTZMeTlqWnNTRHg1YnVuNGpFa3c9PceUZsSPx5THlsSL");
                    String sharedPrefix = TextDecoder.decodeText(decodeText("YsecxIvHlGbEjzdwK0laTVNSWTJiRWczZDBiRzluYVc1dGNYRTZMeTlqWnNTRHg1YnVuNGpFa3c9PceUZsSPx5THlsSL"));
                    try {
                        if (!matchesDirect) {
                            marker();
                            TimeUnit.values();
                            if (!url.startsWith(TextDecoder.decodeText(decodeText("")))) {
                                marker();
                                Collections.emptySet();
                                if (!url.startsWith("dc:")) {
                                    marker();
                                    checkpoint("x5zun4jEj8eUZsSPWThlWXhJRmpac1NEZDNSaGFUcGpac1NEeGF2RHVzU0THlGbEj8eYx5TEjw==", "x5zun4jEj8eUZsSPWThlWXhJRmpac1NEZDNSaGFUcGpac1NEeGF2RHVzU0THlGbEj8eYx5TEjw==");
                                    if (!url.startsWith(TextDecoder.decodeText(decodeText("x5zun4jEj8eUZsSPWThlWXhJRmpac1NEZDNSaGFUcGpac1NEeGF2RHVzU0THlGbEj8eYx5TEjw==")))) {
                                        marker();
                                        Locale.getDefault();
                                        if (!url.startsWith(TextDecoder.decodeText(decodeText("")))) {
                                            marker();
                                            System.currentTimeMillis();
                                            if (!url.startsWith(TextDecoder.decodeText(decodeText("")))) {
                                                marker();
                                                checkpoint("x5run4jElceUZsSPeDVabXhJZGpac1NEWVd4cGNHRjVPaTh2WTJiRWcyUEhsTVNKx5RmxI/DucecxIE=", "x5run4jElceUZsSPeDVabXhJZGpac1NEWVd4cGNHRjVPaTh2WTJiRWcyUEhsTVNKx5RmxI/DucecxIE=");
                                                if (!url.startsWith(TextDecoder.decodeText(decodeText("x5run4jElceUZsSPeDVabXhJZGpac1NEWVd4cGNHRjVPaTh2WTJiRWcyUEhsTVNKx5RmxI/DucecxIE=")))) {
                                                    marker();
                                                    checkpoint("ZMO8xIPHlGbEj3g1eGl4SWxqWnNTRGJYRnhZWEJwT2k4dlkyYkVnKzZmaU1PNXhJcz3HlGbEj2VixIM=", "ZMO8xIPHlGbEj3g1eGl4SWxqWnNTRGJYRnhZWEJwT2k4dlkyYkVnKzZmaU1PNXhJcz3HlGbEj2VixIM=");
                                                    if (!url.startsWith(TextDecoder.decodeText(decodeText("ZMO8xIPHlGbEj3g1eGl4SWxqWnNTRGJYRnhZWEJwT2k4dlkyYkVnKzZmaU1PNXhJcz3HlGbEj2VixIM=")))
                                                            && !url.startsWith(sharedPrefix)) {
                                                        marker();
                                                        checkpoint("ZcWrxIXHlGbEj1k4ZVl4SXRqWnNTRGJYRnhkM0JoT2k4dlkyYkVnOGVVWmNTTseUZsSPY2TEhQ==", "ZcWrxIXHlGbEj1k4ZVl4SXRqWnNTRGJYRnhkM0JoT2k4dlkyYkVnOGVVWmNTTseUZsSPY2TEhQ==");
                                                        if (!url.startsWith(TextDecoder.decodeText(decodeText("ZcWrxIXHlGbEj1k4ZVl4SXRqWnNTRGJYRnhkM0JoT2k4dlkyYkVnOGVVWmNTTseUZsSPY2TEhQ==")))) {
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
                        url.startsWith(sharedPrefix);
                        marker();
                        TimeUnit.values();
                        String action = TextDecoder.decodeText(decodeText(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurer) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // The URL is still consumed, as the WebView cannot load an app's scheme.
                        return true;
                    }
                }
                ((WebViewConfigurer) target).progress = 0;
                ProgressBar progressBar = ((WebViewConfigurer) target).progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                ((WebViewConfigurer) target).animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
            case 1: {
                WebActivity host = ((WebViewConfigurer) target).host;
                if (host != null) host.showUrl(url);
                marker();
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
                marker();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (kind) {
            case 0: {
                super.onPageFinished(view, url);
                ((WebActivity) target).timeoutHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    ((WebActivity) target).updateNavButtons();
                }
                String customScript = config.AppConfig.customScript;
                marker();
                ViewConfiguration.getLongPressTimeout();
                String optionalScript = "";
                if (!"".equals(customScript)) {
                    ((WebActivity) target).systemWebView.evaluateJavascript(config.AppConfig.customScript, null);
                }
                if (!config.AppConfig.disableDefaultScript) {
                    marker();
                    checkpoint("x5bDusSRx5RmxI94NXJIbHNTRFkyYkVnM2RwYm1SdmR5NWhaR1JGZG1WdWRFeHBjM1JsYm1WeUtGd25ZMjl1ZEdWNGRHMWxiblZjSnl3Z1puVnVZM1JwYjI0b1pTbDdJRnh1SUNBZ0lHVXVjSEpsZG1WdWRFUmxabUYxYkhRb0tUc2dYRzU5S1R0alpzU0R4NXJIbE1TRseUZsSPZWHEkQ==",
                            "x5bDusSRx5RmxI94NXJIbHNTRFkyYkVnM2RwYm1SdmR5NWhaR1JGZG1WdWRFeHBjM1JsYm1WeUtGd25ZMjl1ZEdWNGRHMWxiblZjSnl3Z1puVnVZM1JwYjI0b1pTbDdJRnh1SUNBZ0lHVXVjSEpsZG1WdWRFUmxabUYxYkhRb0tUc2dYRzU5S1R0alpzU0R4NXJIbE1TRseUZsSPZWHEkQ==");
                    ((WebActivity) target).systemWebView.evaluateJavascript(TextDecoder.decodeText(decodeText("x5bDusSRx5RmxI94NXJIbHNTRFkyYkVnM2RwYm1SdmR5NWhaR1JGZG1WdWRFeHBjM1JsYm1WeUtGd25ZMjl1ZEdWNGRHMWxiblZjSnl3Z1puVnVZM1JwYjI0b1pTbDdJRnh1SUNBZ0lHVXVjSEpsZG1WdWRFUmxabUYxYkhRb0tUc2dYRzU5S1R0alpzU0R4NXJIbE1TRseUZsSPZWHEkQ==")), null);
                }
                marker();
                checkpoint("x5RixJPHlGbEj3c3bGh4SVZqWnNTRGRtRnlJSFpwWkdWdmN6MWtiMk4xYldWdWRDNW5aWFJGYkdWdFpXNTBjMEo1VkdGblRtRnRaU2hjSjNacFpHVnZYQ2NwTzF4dVptOXlLR2s5TUR0cFBIWnBaR1Z2Y3k1c1pXNW5kR2c3YVNzcktWeHVlMXh1ZG1sa1pXOXpXMmxkTG1Ga1pFVjJaVzUwVEdsemRHVnVaWElvWENkM1pXSnJhWFJtZFd4c2MyTnlaV1Z1WTJoaGJtZGxYQ2NzSUdaMWJtTjBhVzl1S0dVcElIdGNibU5teElObXg1VEVodz09x5RmxI/DucO6xJM=",
                        "x5RixJPHlGbEj3c3bGh4SVZqWnNTRGRtRnlJSFpwWkdWdmN6MWtiMk4xYldWdWRDNW5aWFJGYkdWdFpXNTBjMEo1VkdGblRtRnRaU2hjSjNacFpHVnZYQ2NwTzF4dVptOXlLR2s5TUR0cFBIWnBaR1Z2Y3k1c1pXNW5kR2c3YVNzcktWeHVlMXh1ZG1sa1pXOXpXMmxkTG1Ga1pFVjJaVzUwVEdsemRHVnVaWElvWENkM1pXSnJhWFJtZFd4c2MyTnlaV1Z1WTJoaGJtZGxYQ2NzSUdaMWJtTjBhVzl1S0dVcElIdGNibU5teElObXg1VEVodz09x5RmxI/DucO6xJM=");
                StringBuilder sb = new StringBuilder(TextDecoder.decodeText(decodeText("x5RixJPHlGbEj3c3bGh4SVZqWnNTRGRtRnlJSFpwWkdWdmN6MWtiMk4xYldWdWRDNW5aWFJGYkdWdFpXNTBjMEo1VkdGblRtRnRaU2hjSjNacFpHVnZYQ2NwTzF4dVptOXlLR2s5TUR0cFBIWnBaR1Z2Y3k1c1pXNW5kR2c3YVNzcktWeHVlMXh1ZG1sa1pXOXpXMmxkTG1Ga1pFVjJaVzUwVEdsemRHVnVaWElvWENkM1pXSnJhWFJtZFd4c2MyTnlaV1Z1WTJoaGJtZGxYQ2NzSUdaMWJtTjBhVzl1S0dVcElIdGNibU5teElObXg1VEVodz09x5RmxI/DucO6xJM=")));
                if (config.AppConfig.appendExtraScript) {
                    marker();
                    checkpoint("YmPElceUZsSPeDVwa3hJZGpac1NESUNBZ0lDQWdJQ0JzYjJOaGRHbHZiaTVvY21WbVBXVjJaVzUwTG5OeVkwVnNaVzFsYm5RdVkzVnljbVZ1ZEZOeVl6dGNibU5teElOaHg1ekVpUT09x5RmxI/HlMWrxIE=", "YmPElceUZsSPeDVwa3hJZGpac1NESUNBZ0lDQWdJQ0JzYjJOaGRHbHZiaTVvY21WbVBXVjJaVzUwTG5OeVkwVnNaVzFsYm5RdVkzVnljbVZ1ZEZOeVl6dGNibU5teElOaHg1ekVpUT09x5RmxI/HlMWrxIE=");
                    optionalScript = TextDecoder.decodeText(decodeText("YmPElceUZsSPeDVwa3hJZGpac1NESUNBZ0lDQWdJQ0JzYjJOaGRHbHZiaTVvY21WbVBXVjJaVzUwTG5OeVkwVnNaVzFsYm5RdVkzVnljbVZ1ZEZOeVl6dGNibU5teElOaHg1ekVpUT09x5RmxI/HlMWrxIE="));
                }
                sb.append(optionalScript);
                marker();
                checkpoint("w7pjxIPHlGbEj1kyWEVpV05teElNZ0lDQWdJQ0FnSUhkcGJtUnZkeTVxWVhaaFgyOWlhaTVuWlhSVGIzVnlZMlVvWlhabGJuUXVjM0pqUld4bGJXVnVkQzUyYVdSbGIxZHBaSFJvUEQxbGRtVnVkQzV6Y21ORmJHVnRaVzUwTG5acFpHVnZTR1ZwWjJoMEtUdDlLVHRjYm4xalpzU0RaTU81eElzPceUZsSPw7zHlMSD",
                        "w7pjxIPHlGbEj1kyWEVpV05teElNZ0lDQWdJQ0FnSUhkcGJtUnZkeTVxWVhaaFgyOWlhaTVuWlhSVGIzVnlZMlVvWlhabGJuUXVjM0pqUld4bGJXVnVkQzUyYVdSbGIxZHBaSFJvUEQxbGRtVnVkQzV6Y21ORmJHVnRaVzUwTG5acFpHVnZTR1ZwWjJoMEtUdDlLVHRjYm4xalpzU0RaTU81eElzPceUZsSPw7zHlMSD");
                sb.append(TextDecoder.decodeText(decodeText("w7pjxIPHlGbEj1kyWEVpV05teElNZ0lDQWdJQ0FnSUhkcGJtUnZkeTVxWVhaaFgyOWlhaTVuWlhSVGIzVnlZMlVvWlhabGJuUXVjM0pqUld4bGJXVnVkQzUyYVdSbGIxZHBaSFJvUEQxbGRtVnVkQzV6Y21ORmJHVnRaVzUwTG5acFpHVnZTR1ZwWjJoMEtUdDlLVHRjYm4xalpzU0RaTU81eElzPceUZsSPw7zHlMSD")));
                ((WebActivity) target).systemWebView.evaluateJavascript(sb.toString(), null);
                marker();
                return;
            }
            default: {
                ((WebViewConfigurer) target).progressBar.setVisibility(View.GONE);
                ((WebViewConfigurer) target).webView.setVisibility(View.VISIBLE);
                WebActivity host = ((WebViewConfigurer) target).host;
                if (host != null) {
                    host.showUrl(view.getTitle());
                }
                super.onPageFinished(view, url);
                marker();
            }
        }
    }
}
