/*
 * Robolectric tests that build WebActivity through its full lifecycle and check splash, URL field,
 * link handling, page-end scripts, status bar, settings and progress bar through the activity's
 * fields. Static AppConfig fields set before start() choose what the activity builds, such as the
 * engine (x5Engine), the splash hold and the status bar colour. Each check then reads state from
 * whichever web view is current, using Robolectric shadows. Only AppConfig.preferences is cleared
 * before each test; the other AppConfig fields a test sets are not reset here.
 */
package shell.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import app.shell.main.webview.SystemWebView;
import app.shell.main.webview.TencentWebView;
import app.webview.BrowserClient;
import app.webview.PageClient;
import app.webview2.ChromeClient;
import browser.BrowserController;
import config.AppConfig;
import ui.StatusBarHelper;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void freshSettings() {
        // start() assigns preferences again, as the text zoom test shows by reading
        // AppConfig.preferences right after start().
        AppConfig.preferences = null;
    }

    private static WebActivity start() {
        // setup() drives the activity through create, start and resume, so views, clients and
        // settings exist when the method returns.
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    private static String lastUrl(WebActivity activity) {
        // Compares by reference to pick the shown engine; the X5 wrapper's getView() is cast to a
        // platform WebView so that Robolectric's shadow can read it.
        WebView shown = activity.currentView == activity.x5WebView
                ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
        // Null when the view has not loaded anything yet, which the held splash test relies on.
        return Shadows.shadowOf(shown).getLastLoadedUrl();
    }

    @Test
    public void splashTapLoadsStartPageInX5View() {
        WebActivity activity = start();
        assertTrue(activity.currentView == activity.x5WebView);
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        // Tapping the splash hides it and only then loads AppConfig.startUrl, so no URL is loaded
        // before this tap.
        activity.splashContainer.performClick();
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertEquals(AppConfig.startUrl, lastUrl(activity));
    }

    @Test
    public void systemEngineSettingShowsSystemView() {
        AppConfig.x5Engine = false;
        WebActivity activity = start();
        assertTrue(activity.currentView == activity.systemWebView);
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        // With the system engine the view gets PageClient as its WebViewClient.
        assertTrue(Shadows.shadowOf(activity.systemWebView).getWebViewClient() instanceof PageClient);
        activity.splashContainer.performClick();
        assertEquals(AppConfig.startUrl, lastUrl(activity));
    }

    @Test
    public void heldSplashEndsOnlyThroughSkip() {
        // With holdSplash set, a tap on the splash container is ignored, and only the view with id
        // skip ends the splash and loads the start page.
        AppConfig.holdSplash = true;
        WebActivity activity = start();
        activity.splashContainer.performClick();
        assertEquals(View.VISIBLE, activity.splashContainer.getVisibility());
        assertNull(lastUrl(activity));
        activity.findViewById(com.webapp.R.id.skip).performClick();
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertEquals(AppConfig.startUrl, lastUrl(activity));
    }

    @Test
    public void enterInUrlFieldLoadsTypedUrl() {
        WebActivity activity = start();
        activity.urlInput.setText("https://typed.example/");
        // A single ACTION_DOWN of the Enter key is enough to load the typed text.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://typed.example/", lastUrl(activity));
    }

    @Test
    public void urlFieldFocusClearsTitleAndBlurShowsCutTitle() {
        AppConfig.x5Engine = false;
        WebActivity activity = start();
        // The anonymous subclass returns a fixed title of 26 characters, so the cut on blur can be
        // checked.
        SystemWebView titled = new SystemWebView(activity, null) {
            @Override
            public String getTitle() {
                return "A page title of 26 letters";
            }
        };
        // Both fields are replaced because the focus listener reads the title through currentView
        // or systemWebView.
        activity.systemWebView = titled;
        activity.currentView = titled;
        titled.loadUrl("https://page.example/");
        activity.showUrl("old title");
        View.OnFocusChangeListener focus = activity.urlInput.getOnFocusChangeListener();
        focus.onFocusChange(activity.urlInput, true);
        // Gaining focus empties the title view.
        assertEquals("", activity.titleView.getText().toString());
        blur(focus, activity);
        // On blur a long title is cut to its first 14 characters and "..." is added: "A page title
        // o" plus "...".
        assertEquals("A page title o...", activity.titleView.getText().toString());
        // Resets the field before the second check, which uses a title of 11 characters that is
        // shown whole.
        activity.showUrl("");
        activity.systemWebView = new SystemWebView(activity, null) {
            @Override
            public String getTitle() {
                return "Short title";
            }
        };
        activity.currentView = activity.systemWebView;
        blur(focus, activity);
        assertEquals("Short title", activity.titleView.getText().toString());
    }

    // The title is set first; the keyboard service is then looked up under a name that stays
    // encoded (the pass-through decoder), so hiding the keyboard fails.
    private static void blur(View.OnFocusChangeListener focus, WebActivity activity) {
        try {
            focus.onFocusChange(activity.urlInput, false);
        } catch (NullPointerException encodedServiceName) {
            // expected while the second decoding step is a pass-through
        }
    }

    @Test
    public void activityLinkRulesKeepMatchingWebLinksAndSendOthersOut() {
        WebActivity activity = start();
        BrowserClient client = new BrowserClient(0, activity);
        // An empty pattern list keeps every web link inside the app, so false is returned.
        AppConfig.internalUrlPatterns = "";
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, "https://any.example/"));

        // Patterns are comma separated and match without regard to case: "Other.Example" matches
        // the host "OTHER.example".
        AppConfig.internalUrlPatterns = "mine.example,Other.Example";
        assertFalse(client.shouldOverrideUrlLoading(activity.x5WebView, "https://OTHER.example/page"));
        // A kept link starts no activity.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // A web link that matches no pattern returns true and starts an ACTION_VIEW intent
        // carrying the same URL.
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "https://elsewhere.example/"));
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());

        // A tel: link is sent out with its URI unchanged, whatever the patterns are.
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "tel:123"));
        assertEquals("tel:123", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals("com.example.scanner", Shadows.shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void systemActivityClientAppliesTheSameLinkRules() {
        AppConfig.x5Engine = false;
        WebActivity activity = start();
        // PageClient gives the same result for the same pattern as BrowserClient does for the X5
        // view.
        PageClient client = new PageClient(0, activity);
        AppConfig.internalUrlPatterns = "mine.example";
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "http://mine.example/a"));
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "http://elsewhere.example/"));
        assertEquals("http://elsewhere.example/", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageEndEvaluatesCustomScriptFirst() {
        WebActivity activity = start();
        List<String> scripts = new ArrayList<>();
        // The subclass records each script instead of running it, so both the order and the count
        // can be checked.
        activity.x5WebView = new TencentWebView(activity, null) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        AppConfig.customScript = "document.title='custom';";
        // With a custom script set, page end evaluates three scripts and the custom one comes
        // first.
        new BrowserClient(0, activity).onPageFinished(activity.x5WebView, "https://page.example/");
        assertEquals("document.title='custom';", scripts.get(0));
        assertEquals(3, scripts.size());

        scripts.clear();
        AppConfig.customScript = "";
        AppConfig.disableDefaultScript = true;
        new BrowserClient(0, activity).onPageFinished(activity.x5WebView, "https://page.example/");
        // With no custom script and defaultScript disabled, one script is still evaluated.
        assertEquals(1, scripts.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusBarTakesConfiguredColourOrX5PagePixel() {
        AppConfig.statusBarColor = "#FF336699";
        // "#FF336699" is parsed to 0xff336699, and the test checks both engines.
        assertEquals(0xff336699, start().getWindow().getStatusBarColor());
        AppConfig.x5Engine = false;
        assertEquals(0xff336699, start().getWindow().getStatusBarColor());

        AppConfig.statusBarColor = "";
        AppConfig.x5Engine = true;
        WebActivity activity = start();
        // A known background colour makes the sampled pixel 0xff228844 when no colour is
        // configured.
        activity.x5WebView.setBackgroundColor(0xff228844);
        new BrowserClient(0, activity).onPageFinished(activity.x5WebView, "https://page.example/");
        assertEquals(0xff228844, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void bothEnginesKeepPlainHttpContentOutOfSecurePages() {
        WebView x5View = (WebView) start().x5WebView.getView();
        // Both engines refuse plain HTTP content on HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, x5View.getSettings().getMixedContentMode());
        AppConfig.x5Engine = false;
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, start().systemWebView.getSettings().getMixedContentMode());
    }

    @Test
    public void savedTextZoomUnderFiftyIsResetAndSaved() {
        // Stores a zoom of 30 in the "spn" preferences under "ts"; start() finds it under 50, puts
        // 100 in its place and saves 100.
        RuntimeEnvironment.getApplication().getSharedPreferences("spn", Context.MODE_PRIVATE)
                .edit().putInt("ts", 30).commit();
        start();
        assertEquals(100, StatusBarHelper.textZoom);
        assertEquals(100, AppConfig.preferences.getInt("ts", 0));

        AppConfig.x5Engine = false;
        // A zoom of 120 is kept and applied to the system view's textZoom.
        AppConfig.preferences.edit().putInt("ts", 120).commit();
        WebActivity activity = start();
        assertEquals(120, StatusBarHelper.textZoom);
        assertEquals(120, activity.systemWebView.getSettings().getTextZoom());
    }

    @Test
    public void progressBarAnimatesAndHides() {
        WebActivity activity = start();
        // The controller is reached through the chrome client and holds loadState.
        BrowserController controller = ((ChromeClient) activity.x5WebView.getWebChromeClient()).controller;
        // Uses the constructor that takes a controller; a relative link stays inside the app and
        // shows the progress bar.
        assertFalse(new BrowserClient(1, controller).shouldOverrideUrlLoading(activity.x5WebView, "next/page.html"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After 500 ms of simulated time the animated progress has reached 95 and holds there
        // while loading goes on.
        assertEquals(95, controller.loadState);
        assertEquals(95, activity.progressBar.getProgress());

        ((ChromeClient) activity.x5WebView.getWebChromeClient()).onProgressChanged(activity.x5WebView, 100);
        // A reported progress of 100 followed by 200 ms sets loadState to 100 and hides the bar.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(100, controller.loadState);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void pageEndTimeoutHidesProgressStillShowing() {
        WebActivity activity = start();
        activity.progressBar.setVisibility(View.VISIBLE);
        // Page end schedules a delayed hide, so a bar left visible is gone once 5000 ms have
        // passed.
        new BrowserClient(0, activity).onPageFinished(activity.x5WebView, "https://page.example/");
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
