/*
 * Builds the main screen from its layout and sets up one of two web engines according to
 * AppConfig.x5Engine, hiding the other. currentView records the engine that is shown, and loading,
 * history and long-press checks branch on it. Helper clients and listeners get this activity and
 * use its public bars, buttons, popup and pending file callbacks. A file pick started by
 * showPickerDialog returns through onActivityResult, which hands it to each file callback that is
 * set.
 */
package shell.web.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;

import app.dispatch.FocusChangeHandler;
import app.shell.main.webview.SystemWebView;
import app.shell.main.webview.TencentWebView;
import app.webview.BrowserClient;
import app.webview.DownloadStartHandler;
import app.webview.EnterKeyListener;
import app.webview.HideOnClickListener;
import app.webview.PageClient;
import app.webview2.WebViewConfigurer;
import app.webview3.LinkLongPressHandler;
import app.webview3.UiUtils;
import app.webview3.WebLongPressHandler;
import browser.BrowserController;
import com.webapp.R;
import config.AppConfig;
import ui.StatusBarHelper;

/**
 * The launcher screen: a title bar with the URL field, a progress bar, the configured web engine
 * (X5 or the system WebView), a splash and a bottom bar for downloads and history.
 */
public class WebActivity extends Activity {
    /**
     * The request code for the file picker; onActivityResult ignores every other code.
     */
    public static final int PICK_FILE = 200;

    public Activity activity;
    public TextView titleView;
    public EditText urlInput;
    public ProgressBar progressBar;
    public TencentWebView x5WebView;
    public SystemWebView systemWebView;
    public ViewGroup currentView;
    public View splashContainer;
    public View bottomBar;
    public View leftButton;
    public View middleButton;
    public View rightButton;
    public PopupWindow popupMenu;
    /**
     * These pending file-chooser callbacks are set from outside. Each one receives a single result
     * and is then cleared.
     */
    public ValueCallback<Uri[]> filesCallback;
    public ValueCallback<Uri> fileCallback;
    public android.webkit.ValueCallback<Uri[]> legacyFileCallback;

    // What 0: a progress bar still showing after a page finished is hidden.
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper(), msg -> {
        // Only what 0 acts. Other codes are consumed with no effect, because the callback returns
        // true.
        if (msg.what == 0 && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_web);
        titleView = findViewById(R.id.title);
        urlInput = findViewById(R.id.url_input);
        progressBar = findViewById(R.id.progress);
        x5WebView = findViewById(R.id.x5_view);
        systemWebView = findViewById(R.id.system_view);
        splashContainer = findViewById(R.id.splash);
        bottomBar = findViewById(R.id.bottom_bar);
        leftButton = findViewById(R.id.left_button);
        middleButton = findViewById(R.id.middle_button);
        rightButton = findViewById(R.id.right_button);
        // The popup content is inflated without a parent, and the window wraps its size around it.
        popupMenu = new PopupWindow(getLayoutInflater().inflate(R.layout.popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UiUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        setFullscreen(AppConfig.fullscreen);
        // An empty setting leaves the status bar as it is. A non-empty one must be a color that
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        if (!"".equals(AppConfig.statusBarColor)) {
            StatusBarHelper.applyColor(this, Color.parseColor(AppConfig.statusBarColor));
        }

        // One download handler serves either engine. The system view takes the object itself, and
        // X5 takes its onDownloadStart as a method reference.
        DownloadStartHandler downloads = new DownloadStartHandler(this);
        // Only the chosen engine gets a client, a download listener and a long-press listener; the
        // other one is only hidden.
        if (AppConfig.x5Engine) {
            currentView = x5WebView;
            systemWebView.setVisibility(View.GONE);
            x5WebView.setDrawingCacheEnabled(true);
            // The new controller is given the view, progress bar and activity, and no reference to
            // it is kept here.
            new BrowserController(this, x5WebView, progressBar, this);
            x5WebView.setWebViewClient(new BrowserClient(0, this));
            x5WebView.setDownloadListener(downloads::onDownloadStart);
            x5WebView.setOnLongClickListener(new WebLongPressHandler(this, x5WebView));
        } else {
            currentView = systemWebView;
            x5WebView.setVisibility(View.GONE);
            new WebViewConfigurer(this, systemWebView, progressBar, this);
            systemWebView.setWebViewClient(new PageClient(0, this));
            systemWebView.setDownloadListener(downloads);
            systemWebView.setOnLongClickListener(new LinkLongPressHandler(this, systemWebView));
        }
        urlInput.setOnKeyListener(new EnterKeyListener(this));
        urlInput.setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        splashContainer.setOnClickListener(new HideOnClickListener(this, false, 0));
        findViewById(R.id.skip).setOnClickListener(new HideOnClickListener(this, true, 1));
    }

    /**
     * Loads the configured start URL, which is about:blank unless app.properties sets one.
     */
    public void buildUrlAndLoad() {
        loadUrl(AppConfig.startUrl);
    }

    public void loadUrl(String url) {
        if (currentView == x5WebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    public void showUrl(String title) {
        titleView.setText(title);
    }

    public void updateNavButtons() {
        boolean x5 = currentView == x5WebView;
        // The middle button follows back and the right button follows forward, matching
        // NavClickListener modes 1 and 2.
        middleButton.setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        rightButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    // Long presses are handled while the page shows, not under a fullscreen video.
    public boolean isLongPressEnabled() {
        return currentView.getVisibility() == View.VISIBLE;
    }

    // Before Android 10 saving to shared storage needs the storage permission.
    public boolean checkStoragePermission() {
        // Android 10 and later return true without a check. On earlier versions, 0 is
        // PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0;
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            // FLAG_FULLSCREEN hides the status bar, and clearing the flag shows it again, so this
            // method works in both directions.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showPickerDialog() {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, and any
        // MIME type is accepted.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(intent, PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE) {
            return;
        }
        // A cancelled or empty pick gives a null uri and null uris, and these are still delivered
        // so the engine is not left waiting.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // Example: one picked file becomes an array of one for the multi-file callbacks, while the
        // single-file callback gets the bare uri.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        // Every callback that is set gets the result and is then nulled, so a later pick cannot
        // deliver to it twice.
        if (filesCallback != null) {
            filesCallback.onReceiveValue(uris);
            filesCallback = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        }
        if (legacyFileCallback != null) {
            legacyFileCallback.onReceiveValue(uris);
            legacyFileCallback = null;
        }
    }

    public static boolean isWebUrl(WebActivity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    // intent: URIs are parsed, other links viewed; when nothing handles the link the page stays.
    public static void openIntentUrl(WebActivity activity, String url) {
        try {
            // An intent: link is parsed with URI_INTENT_SCHEME into the intent it encodes. Any
            // other scheme, such as tel: or mailto:, becomes ACTION_VIEW.
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A parse error from parseUri lands in the same catch as a missing handler.
            activity.startActivity(intent);
        } catch (Exception e) {
            // No app for the link: stay on the page.
        }
    }

    public static void openExternalBrowser(Activity activity, String url) {
        // This call is not wrapped, so a URL that no app can view throws ActivityNotFoundException
        // to the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
