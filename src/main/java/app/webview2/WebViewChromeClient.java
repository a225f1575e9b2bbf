/*
 * Chrome client for the WebView that WebViewConfigurer sets up, sharing state with it through
 * holder's fields: context, webView, customView, customViewCallback, loadingView, progressBar,
 * progress and host. Fullscreen video adds the page's custom view to the window's decor view and
 * hides the WebView, and onHideCustomView undoes those steps. Script alerts and confirms become
 * MessageDialogs that answer the JsResult through JsResultListener codes. Load progress hides the
 * bar and reveals the WebView, titles go to the host activity, and permission requests and file
 * choosers are forwarded to the activity.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.webview.MessageDialog;

import com.webapp.R;

import shell.web.ui.BaseApplication;
import shell.web.ui.WebActivity;

import app.dispatch.ActionRunner;
import app.webview3.Event;
import org.greenrobot.eventbus.EventBus;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Collections;

public final class WebViewChromeClient extends WebChromeClient {
	public static final int DEFAULT_VALUE;
	public final WebViewConfigurer holder;

	static {
		DEFAULT_VALUE = 0;
	}

	public WebViewChromeClient(WebViewConfigurer holder) {
		this.holder = holder;
		new ArrayList<>();
		token();
	}

	// Decodes the Base64 text, takes the part after the separator and unescapes it.
	public static String unwrap(String encoded) {
		String value;
		try {
			String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
			token();
			Resources.getSystem();
			// Decoded text without this separator throws at parts[1], and the input is returned
			// unchanged.
			String[] parts = decoded.split("a\u01d8\u010d");
			Collections.emptySet();
			value = parts[1];
		} catch (Exception e) {
			token();
			return encoded;
		}
		System.currentTimeMillis();
		token();
		System.currentTimeMillis();
		token();
		consume("'", "'");
		String unescaped = value.replace("\\'", "'");
		Collections.emptySet();
		token();
		Resources.getSystem();
		token();
		Resources.getSystem();
		String withNewlines = unescaped.replace("\\n", "\n");
		SystemClock.uptimeMillis();
		token();
		consume("\\r", "\\r");
		token();
		consume("", "");
		String result = withNewlines.replace("\\r", "");
		Thread.yield();
		token();
		return result;
	}

	public static void consume(String first, String second) {}

	public static String token() {
		return "zcf_5vczuxji3xu4xqqwj9yfkf6p993txgljzc_v";
	}

	/**
	* 视频播放相关的方法
	**/
	@Override
	public final View getVideoLoadingProgressView() {
		WebViewConfigurer holder = this.holder;
		// Inflated on first use and cached in holder.loadingView, so later calls return the same
		// view.
		if (holder.loadingView == null) {
			holder.loadingView = LayoutInflater.from(holder.context).inflate(R.layout.ag, null);
		}
		token();
		return holder.loadingView;
	}

	@Override
	public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public final void onHideCustomView() {
		// With custom views disabled nothing is undone, because onShowCustomView then never
		// attached a view.
		if (!AppConfig.customViewDisabled) {
			WebViewConfigurer holder = this.holder;
			if (holder.customView == null) {
				token();
				return;
			}

			Context context = holder.context;
			Activity activity = (Activity) context;
			String orientationValue = AppConfig.orientation;
			token();
			consume("x5jDucSPYceYxI1mYWxzZWHHmMSNx5ZmxI8=", "x5jDucSPYceYxI1mYWxzZWHHmMSNx5ZmxI8=");
			// Portrait unless AppConfig.orientation equals the decoded constant, in which case
			// landscape.
			activity.setRequestedOrientation(!orientationValue.equals(unwrap("x5jDucSPYceYxI1mYWxzZWHHmMSNx5ZmxI8=")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			holder.customView.setVisibility(View.GONE);
			((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(holder.customView);
			holder.customView = null;
			holder.customViewCallback.onCustomViewHidden();
			holder.webView.setVisibility(View.VISIBLE);
			if (context instanceof WebActivity) {
				((WebActivity) context).setFullscreen(AppConfig.fullscreen);
			}
		}

		token();
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		WebViewConfigurer holder = this.holder;
		Context context;
		try {
			context = holder.context;
		} catch (Exception e) {
			// Returning true without a dialog leaves the JsResult unanswered.
			return true;
		}
		try {
			MessageDialog dialog = new MessageDialog(context);
			dialog.message = context.getString(R.string.au);
			dialog.htmlMessage = message;
			String confirmText = context.getString(R.string.ak);
			// The listener with code 1 is stored as cancelListener and the one with code 0 as
			// confirmListener; JsResultListener decides what each code does with the result.
			JsResultListener confirmListener = new JsResultListener(result, 1);
			dialog.confirmText = confirmText;
			dialog.cancelListener = confirmListener;
			String cancelText = context.getString(R.string.ai);
			JsResultListener cancelListener = new JsResultListener(result, 0);
			dialog.cancelText = cancelText;
			dialog.confirmListener = cancelListener;
			dialog.show();
		} catch (Exception e) {
			// Without a dialog the page is answered at once, so its script does not stay blocked.
			result.cancel();
		}
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		WebViewConfigurer holder = this.holder;
		// Unlike onJsAlert there is no try here, so a failure to build or show the dialog
		// propagates to the caller.
		MessageDialog dialog = new MessageDialog(holder.context);
		Context context = holder.context;
		dialog.message = context.getString(R.string.av);
		dialog.htmlMessage = message;
		String confirmText = context.getString(R.string.ak);
		JsResultListener confirmListener = new JsResultListener(result, 3);
		dialog.confirmText = confirmText;
		dialog.cancelListener = confirmListener;
		String cancelText = context.getString(R.string.ai);
		JsResultListener cancelListener = new JsResultListener(result, 2);
		dialog.cancelText = cancelText;
		dialog.confirmListener = cancelListener;
		dialog.show();
		return true;
	}

	@Override
	public final void onPermissionRequest(PermissionRequest request) {
		((Activity) holder.context).runOnUiThread(new ActionRunner(this, 10, request));
		token();
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		WebViewConfigurer holder = this.holder;
		int progress = holder.progress;
		// Example: with holder.progress at 97 and newProgress 50, the bar animates from 97 to 100
		// and is hidden, but the WebView stays as it is until newProgress reaches 60.
		if (progress >= 95 && newProgress >= 40) {
			holder.animateProgress(progress, 100, 100);
		}

		if (newProgress >= 40 && holder.progressBar.getVisibility() == View.VISIBLE) {
			holder.progressBar.setVisibility(View.GONE);
		}

		if (newProgress >= 60 && holder.webView.getVisibility() != View.VISIBLE) {
			holder.webView.setVisibility(View.VISIBLE);
		}

		super.onProgressChanged(view, newProgress);
		token();
	}

	@Override
	public final void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		token();
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		WebViewConfigurer holder = this.holder;
		WebActivity host = holder.host;
		if (host != null) {
			// The page title is shown through showUrl when a host activity is set.
			host.showUrl(title);
		}

		token();
	}

	@Override
	public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
		token();
	}

	@Override
	public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// The event, both flags and fullscreen are set before checking customViewDisabled, so they
		// apply even when the view is refused.
		Event event = new Event(332341);
		EventBus.getDefault().post(event);
		BaseApplication.enabled = true;
		BaseApplication.paused = true;
		WebViewConfigurer holder = this.holder;
		Context ctx = holder.context;
		if (ctx instanceof WebActivity) {
			((WebActivity) ctx).setFullscreen(true);
		}

		boolean disabled = AppConfig.customViewDisabled;
		Context hostContext = holder.context;
		if (disabled) {
			callback.onCustomViewHidden();
		} else {
			// The WebView is hidden before the check below, so a second custom view that is
			// refused still leaves the WebView hidden.
			holder.webView.setVisibility(View.GONE);
			if (holder.customView != null) {
				callback.onCustomViewHidden();
				super.onShowCustomView(view, callback);
				token();
				return;
			}

			// A View can have only one parent; addView would throw if it were still attached
			// elsewhere.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.customView = view;
			((ViewGroup) ((Activity) hostContext).getWindow().getDecorView()).addView(holder.customView, params);
			// Kept so onHideCustomView can report the view hidden.
			holder.customViewCallback = callback;
		}

		if (AppConfig.showPopup) {
			// Needs a WebActivity context; the popup is anchored under view R.id.dm and handed to
			// PopupTimer.
			WebActivity activity = (WebActivity) hostContext;
			PopupWindow popup = activity.popupMenu;
			popup.showAsDropDown(activity.findViewById(R.id.dm));
			new PopupTimer(popup).start();
		}

		super.onShowCustomView(view, callback);
		token();
	}

	@Override
	public final boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, WebChromeClient.FileChooserParams params) {
		WebActivity activity = (WebActivity) holder.context;
		// Returning true means the page waits until the activity answers this stored callback from
		// its picker dialog.
		activity.legacyFileCallback = filePathCallback;
		activity.showPickerDialog();
		return true;
	}
}
