/*
 * Handles the X5 web view's chrome callbacks for a BrowserController and turns page requests into
 * app UI. JavaScript alerts, confirms and geolocation prompts become MessageDialogs, and
 * fullscreen video swaps a custom view into the activity's decor view and back. File choosers and
 * permission requests are handed to the hosting activity. The controller holds all shared state:
 * its context (cast to Activity or WebActivity), webView, progressBar, loadState, fullscreenView,
 * customView and customViewCallback are read and written here. onShowCustomView stores the view
 * and callback that onHideCustomView later removes and answers, so the two calls pair up.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.webview.MessageDialog;
import app.dispatch.ActionRunner;
import app.webview3.Event;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.webapp.R;

import shell.web.ui.BaseApplication;
import app.shell.main.TextDecoder;
import browser.BrowserController;
import shell.web.ui.WebActivity;

import config.AppConfig;
import org.greenrobot.eventbus.EventBus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class ChromeClient extends WebChromeClient {

    /**
     * Holds the state the callbacks share; nothing is cached in this class, so each callback reads
     * the controller's current context and views at the moment it runs.
     */
    public final BrowserController controller;

    public ChromeClient(BrowserController controller) {
        this.controller = controller;
        new ArrayList();
        tag();
    }

    // Decodes Base64 text, keeps the part after the marker and unescapes quotes and line breaks.
    public static String decodeText(String s) {
        String stringDecode;
        try {
            System.currentTimeMillis();
            // Base64.DEFAULT tolerates line breaks in the input; malformed Base64 throws
            // IllegalArgumentException, which lands in the catch and returns s unchanged.
            byte[] decode = Base64.decode(s, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            // new String uses the platform default charset, which is UTF-8 on Android.
            String decoded = new String(decode);
            tag();
            traceCall("\ue7c8\u00fa\u0103", "\ue7c8\u00fa\u0103");
            String[] parts = decoded.split("\ue7c8\u00fa\u0103");
            Collections.emptyList();
            // parts[1] is only the text between the first and second occurrence of the separator;
            // if the separator is absent, split yields one element, the index throws and the raw
            // input is returned instead.
            stringDecode = parts[1];
        } catch (Exception ignored) {
            tag();
            return s;
        }

        Thread.yield();
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        // The escapes are undone in this order: backslash-quote becomes a quote, a literal
        // backslash-n becomes a newline, and a literal backslash-r is dropped. For example the
        // segment it\'s\r\nok ends as it's, a newline, then ok.
        String stringResult2 = stringDecode.replace("\\'", "'");
        TimeUnit.values();
        tag();
        Thread.yield();
        tag();
        Collections.emptyList();
        String stringResult3 = stringResult2.replace("\\n", "\n");
        tag();
        traceCall("\\r", "\\r");
        tag();
        Parcel.obtain();
        String stringResult4 = stringResult3.replace("\\r", "");
        Calendar.getInstance();
        tag();
        return stringResult4;
    }

    public static void traceCall(String first, String second) {
    }

    // Returns a fixed marker string.
    public static String tag() {
        return "ms71sk9f0t88cn7zrnv0vmzs7h61l75yxpz";
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // Inflated only on the first call and kept on the controller, so every later call returns
        // that same view instance.
        if (this.controller.fullscreenView == null) {
            this.controller.fullscreenView = LayoutInflater.from(this.controller.context).inflate(R.layout.ag, null);
        }
        tag();
        return this.controller.fullscreenView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        tag();
        traceCall("YmbEhe6fiMO6xIN4YXZIbE1TUFkyYkVnK2U5a2Vlcm1TQmpac1NEdzdwaXhKRT3un4jDusSDx5xmxIU=", "YmbEhe6fiMO6xIN4YXZIbE1TUFkyYkVnK2U5a2Vlcm1TQmpac1NEdzdwaXhKRT3un4jDusSDx5xmxIU=");
        String confirmTitle = TextDecoder.decode(decodeText("YmbEhe6fiMO6xIN4YXZIbE1TUFkyYkVnK2U5a2Vlcm1TQmpac1NEdzdwaXhKRT3un4jDusSDx5xmxIU="));

        try {
            MessageDialog dialog = new MessageDialog(this.controller.context);
            dialog.message = this.controller.context.getString(R.string.au);
            StringBuilder builder = new StringBuilder(confirmTitle).append(new URL(this.controller.webView.getUrl()).getHost());
            tag();
            traceCall("ZsO5xIfun4jDusSDWWNlYXhKRmpac1NESU9pdnQrYXhndWFDcU9lYWhPUzlqZWU5cnVTL29lYUJyMk5teElOaXg1ckVrdz097p+Iw7rEg+6fiMecxIc=", "ZsO5xIfun4jDusSDWWNlYXhKRmpac1NESU9pdnQrYXhndWFDcU9lYWhPUzlqZWU5cnVTL29lYUJyMk5teElOaXg1ckVrdz097p+Iw7rEg+6fiMecxIc=");
            dialog.htmlMessage = builder.append(TextDecoder.decode(decodeText("ZsO5xIfun4jDusSDWWNlYXhKRmpac1NESU9pdnQrYXhndWFDcU9lYWhPUzlqZWU5cnVTL29lYUJyMk5teElOaXg1ckVrdz097p+Iw7rEg+6fiMecxIc="))).toString();
            tag();
            traceCall("w7nHmsSJ7p+Iw7rEg1pjZVl4Sk5qWnNTRDVaQ001b1NQWTJiRWcyWEhuTVNW7p+Iw7rEg8WrZsSJ", "w7nHmsSJ7p+Iw7rEg1pjZVl4Sk5qWnNTRDVaQ001b1NQWTJiRWcyWEhuTVNW7p+Iw7rEg8WrZsSJ");
            String confirmText = TextDecoder.decode(decodeText("w7nHmsSJ7p+Iw7rEg1pjZVl4Sk5qWnNTRDVaQ001b1NQWTJiRWcyWEhuTVNW7p+Iw7rEg8WrZsSJ"));
            // The listener keeps the callback and origin so the request can be answered when the
            // user taps, long after this method has returned.
            GeolocationAllowListener allowListener = new GeolocationAllowListener(this, callback, origin);
            dialog.confirmText = confirmText;
            dialog.cancelListener = allowListener;
            tag();
            Thread.currentThread();
            String cancelText = TextDecoder.decode(decodeText("w7lixIvun4jDusSDWThlVXhJRmpac1NENW91UzU3dWRZMmJFZzhPNVljU0Tun4jDusSDx5zHlMSL"));
            // The other button gets a ChromeClientAction built with code 0 and this client.
            ChromeClientAction action = new ChromeClientAction(0, this);
            dialog.cancelText = cancelText;
            dialog.confirmListener = action;
            dialog.show();
        } catch (Exception ignored) {
            // The prompt is skipped when the dialog cannot be built.
        }
        // The SDK default runs whether the dialog was shown or skipped.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        tag();
    }

    @Override
    public final void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never stores one, so there is nothing
        // to undo here.
        if (!AppConfig.customViewDisabled) {
            // No view is shown, for example a second hide callback after the view was already
            // removed.
            if (this.controller.customView == null) {
                tag();
                return;
            }
            Context context = this.controller.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.orientation;
            tag();
            traceCall("x5LmkB8fv6lJwsQKCnGyi8Ahl5wNaaSOw7lVepDD", "x5LmkB8fv6lJwsQKCnGyi8Ahl5wNaaSOw7lVepDD");
            // Landscape is requested only when the configured orientation equals the decoded
            // value; any other value sets portrait.
            activity.setRequestedOrientation(!orientation.equals(decodeText("x5LmkB8fv6lJwsQKCnGyi8Ahl5wNaaSOw7lVepDD")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The view is hidden and detached from the decor view, the field is cleared so
            // onShowCustomView accepts a new one, then the stored callback is answered and the
            // page view shown again.
            this.controller.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(this.controller.customView);
            this.controller.customView = null;
            this.controller.customViewCallback.onCustomViewHidden();
            this.controller.webView.setVisibility(View.VISIBLE);
            // Fullscreen returns to the configured setting rather than to false, because
            // onShowCustomView forced it on.
            if (context instanceof WebActivity) {
                ((WebActivity) context).setFullscreen(AppConfig.fullscreen);
            }
        }
        tag();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String alert, JsResult result) {
        // Returning true tells the web view the alert is handled here, so the page's script waits
        // until a listener answers result; the two JsResultListeners share that result and get
        // codes 1 and 0.
        try {
            Context activity = this.controller.context;
            MessageDialog dialog = new MessageDialog(this.controller.context);
            dialog.message = activity.getString(R.string.au);
            dialog.htmlMessage = alert;
            String confirmText = activity.getString(R.string.ak);
            JsResultListener firstListener = new JsResultListener(result, 1);
            dialog.confirmText = confirmText;
            dialog.cancelListener = firstListener;
            String cancelText = activity.getString(R.string.ai);
            JsResultListener secondListener = new JsResultListener(result, 0);
            dialog.cancelText = cancelText;
            dialog.confirmListener = secondListener;
            dialog.show();
        } catch (Exception ignored) {
            // Without a dialog the page is answered at once, so its script does not stay blocked.
            result.cancel();
        }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String confirm, JsResult result) {
        // Same dialog as the alert but with the confirm title string and listener codes 3 and 2;
        // returning true again makes the page wait for one of them to answer result.
        MessageDialog dialog = new MessageDialog(this.controller.context);
        Context activity = this.controller.context;
        dialog.message = activity.getString(R.string.av);
        dialog.htmlMessage = confirm;
        String confirmText = activity.getString(R.string.ak);
        JsResultListener firstListener = new JsResultListener(result, 3);
        dialog.confirmText = confirmText;
        dialog.cancelListener = firstListener;
        String cancelText = activity.getString(R.string.ai);
        JsResultListener secondListener = new JsResultListener(result, 2);
        dialog.cancelText = cancelText;
        dialog.confirmListener = secondListener;
        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.controller.context).runOnUiThread(new ActionRunner(this, 11, request));
        tag();
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // loadState is the controller's own progress value. Once it reaches 95 and the page
        // reports at least 40, the bar animates to 100 over 100 ms, e.g. loadState 96 with
        // progress 55 animates 96 to 100; each qualifying callback restarts that animation.
        int current = this.controller.loadState;
        if (current >= 95 && progress >= 40) {
            this.controller.animateProgress(current, 100, 100);
        }
        // The bar is hidden from 40 and the page view revealed from 60, so a view made GONE
        // earlier, as onShowCustomView does, becomes visible on the next progress event at or
        // above 60.
        if (progress >= 40 && this.controller.progressBar.getVisibility() == View.VISIBLE) {
            this.controller.progressBar.setVisibility(View.GONE);
        }

        if (progress >= 60 && this.controller.webView.getVisibility() != View.VISIBLE) {
            this.controller.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, progress);
        tag();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        tag();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        // The title goes to showUrl on the bridge host when one is set; without a host it is
        // ignored.
        super.onReceivedTitle(view, title);
        WebActivity bridgeHost = this.controller.bridgeHost;
        if (bridgeHost != null) {
            bridgeHost.showUrl(title);
        }

        tag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Listeners on the default EventBus get event code 332341 before any view changes, and two
        // BaseApplication flags are set to true.
        Event event = new Event(332341);
        EventBus.getDefault().post(event);
        BaseApplication.enabled = true;
        BaseApplication.paused = true;

        if (this.controller.context instanceof WebActivity) {
            ((WebActivity) this.controller.context).setFullscreen(true);
        }

        LinearLayout.LayoutParams layoutParams;
        // With custom views disabled, the SDK is told at once that the view is hidden, even though
        // the activity was just made fullscreen.
        if (AppConfig.customViewDisabled) {
            callback.onCustomViewHidden();
        } else {
            this.controller.webView.setVisibility(View.GONE);
            // A view is already shown: the new one is refused through its own callback and the
            // method returns early, so the popup below is not shown in this case.
            if (this.controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tag();
                return;
            }

            // A View can have only one parent; adding it to the decor view while still attached
            // elsewhere would throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The view and its callback are stored for onHideCustomView, which removes this view
            // and answers this callback.
            this.controller.customView = view;
            ((ViewGroup) ((Activity) this.controller.context).getWindow().getDecorView()).addView(this.controller.customView, layoutParams);
            this.controller.customViewCallback = callback;
        }

        // The activity's popup is anchored below the R.id.dm view and a PopupTimer is started with
        // it.
        if (AppConfig.showPopup) {
            PopupWindow popupMenu = ((WebActivity) this.controller.context).popupMenu;
            popupMenu.showAsDropDown(((WebActivity) this.controller.context).findViewById(R.id.dm));
            new PopupTimer(popupMenu).start();
        }

        super.onShowCustomView(view, callback);
        tag();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        ((WebActivity) this.controller.context).filesCallback = callback;
        ((WebActivity) this.controller.context).showPickerDialog();
        // The callback is kept on the activity for the picker result, and returning true tells the
        // web view the chooser is handled; openFileChooser below stores into fileCallback instead
        // of filesCallback.
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback callback, String acceptType, String capture) {
        ((WebActivity) this.controller.context).fileCallback = callback;
        ((WebActivity) this.controller.context).showPickerDialog();
        tag();
    }
}
