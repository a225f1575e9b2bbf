package shell.web.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import config.AppConfig;

/**
 * Starts the app in its host: builds the manifest's launcher activity, ends the splash through its
 * own listener and prints the engine that shows and the URL it loaded. Run by the README's start
 * command; -Dengine=system picks the system WebView over the settings file.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // With no property set, the engine from the settings stays. Any value other than "system"
        // picks X5.
        if (System.getProperty("engine") != null) {
            AppConfig.x5Engine = !"system".equals(System.getProperty("engine"));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match is used. get(0) throws if the manifest declares no launcher
        // activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the launcher is not a WebActivity.
        Class<? extends WebActivity> type = Class.forName(launcher.activityInfo.name).asSubclass(WebActivity.class);
        WebActivity activity = Robolectric.buildActivity(type).setup().get();
        // A tap ends the splash only while holdSplash is off; otherwise only the skip button does.
        activity.splashContainer.performClick();
        boolean x5 = activity.currentView == activity.x5WebView;
        WebView shown = x5 ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
        System.out.println("engine: " + (x5 ? "X5 (TencentWebView)" : "system (SystemWebView)"));
        System.out.println("loaded: " + Shadows.shadowOf(shown).getLastLoadedUrl());
    }
}
