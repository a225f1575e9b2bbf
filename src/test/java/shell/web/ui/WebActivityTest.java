package shell.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void splashTapLoadsStartPageInX5View() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertTrue(activity.currentView == activity.x5WebView);
        activity.splashContainer.performClick();
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        WebView inner = (WebView) activity.x5WebView.getView();
        assertEquals(AppConfig.startUrl, Shadows.shadowOf(inner).getLastLoadedUrl());
    }
}
