/*
 * Robolectric tests for the web screen's downloads, navigation bar, JavaScript bridge saves and
 * image long-press menu. They run against the system WebView or the x5 engine, chosen through
 * AppConfig.x5Engine. A local HttpServer on a free port serves /files/ paths: names ending in .bin
 * get a 30000 byte body and anything else gets a 404. Each download is awaited by polling the
 * bottom bar and the left button, and then the saved file under DOWNLOADS and the latest toast are
 * checked. Teardown compares the working directory with a listing taken before the test and
 * deletes only the new entries.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.dispatch.ActionClickListener;
import app.shell.main.TextDecoder;
import app.webview2.FileDownloadTask;
import app.webview2.JsBridge;
import app.webview2.WebViewChromeClient;
import com.webapp.R;
import config.AppConfig;
import shell.web.ui.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    // The bar's download directory: its name is one of the strings the app keeps encoded.
    private static final File DOWNLOADS = new File(TextDecoder.decodeText(ActionClickListener.decodeText(
            "x5bHmMSDw7zun4jEgXg1Umh4STFqWnNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsYzJObXhJTmp3N3pFanc9PcO87p+IxIHHmsO5xIM=")));
    /**
     * The PNG file signature followed by the length and type of an IHDR chunk header, used as the
     * payload of the data URL tests.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    /**
     * Byte i holds i cast to byte, so the pattern repeats every 256 bytes; for example, byte 300
     * holds 44.
     */
    private final byte[] body = new byte[30000];
    /**
     * This listing is taken when the instance is constructed, before serve runs, so stop can tell
     * which working directory entries the test created.
     */
    private final java.util.List<String> before = java.util.Arrays.asList(new File(".").list());
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Resets the static preferences so that no test inherits settings from another.
        AppConfig.preferences = null;
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith(".bin");
            // A length of -1 tells HttpServer that no body follows, which is what the 404 case
            // needs; a found file sends its exact length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        // The encoded folder names land in the working directory: remove what the test made.
        for (File made : new File(".").listFiles()) {
            if (!before.contains(made.getName())) {
                delete(made);
            }
        }
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty. listFiles
     * returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The engine flag is static, so it is set before the activity is built so that setup creates
     * the chosen engine.
     */
    private static WebActivity start(boolean x5) {
        AppConfig.x5Engine = x5;
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pageDownloadShowsBarSavesFileAndReports() throws Exception {
        WebActivity activity = start(false);
        // The URL carries a query string, yet the file is expected as report.bin, so the query
        // must not become part of the saved name.
        Shadows.shadowOf(activity.systemWebView).getDownloadListener()
                .onDownloadStart(base + "report.bin?session=1", "agent", "", "application/octet-stream", body.length);
        await(() -> activity.bottomBar.getVisibility() == View.VISIBLE);
        File saved = new File(DOWNLOADS, "report.bin");
        // The left button becoming enabled again marks the end of the download, so the file is
        // read only after this wait.
        await(activity.leftButton::isEnabled);
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        // On completion the progress is 100 and the bar is hidden. The toast is string ar
        // formatted with the saved path.
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(activity.getString(R.string.ar, saved.getPath()), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.rightButton.isEnabled());
    }

    @Test
    public void failedDownloadReportsErrorAndGivesButtonBack() throws Exception {
        WebActivity activity = start(true);
        // Here a DownloadStartHandler is built directly on an x5 activity. The 404 must show as an
        // HTTP 404 toast, give the button back, and leave no file behind.
        new DownloadStartHandler(activity).onDownloadStart(base + "missing.txt", "agent", "", "text/plain", 0);
        await(() -> activity.bottomBar.getVisibility() == View.VISIBLE);
        await(activity.leftButton::isEnabled);
        assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(DOWNLOADS, "missing.txt").exists());
    }

    @Test
    public void barButtonsMoveThroughHistory() {
        WebActivity activity = start(false);
        ShadowWebView web = Shadows.shadowOf((WebView) activity.systemWebView);
        activity.loadUrl("https://one.example/");
        activity.loadUrl("https://two.example/");
        // canGoBack comes from Robolectric's shadow, so it is forced to true before
        // updateNavButtons reads it to enable the middle button.
        web.setCanGoBack(true);
        activity.updateNavButtons();
        assertTrue(activity.middleButton.isEnabled());
        // A NavClickListener with index 1 is expected to call goBack exactly once.
        new NavClickListener(activity, 1).onClick(activity.middleButton);
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void bridgeSavesDataUrlAndRefusesNameOutsideFolder() throws Exception {
        WebActivity activity = start(false);
        // The bridge is built from the holder kept by the system engine's chrome client.
        JsBridge bridge = new JsBridge(((WebViewChromeClient) Shadows.shadowOf(activity.systemWebView).getWebChromeClient()).holder);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);

        // A name containing ../ must be refused: one toast appears and nothing is written to the
        // parent directory.
        bridge.down(dataUrl, "../outside.png");
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(new File("../outside.png").exists());

        bridge.down(dataUrl, "picture.png");
        // Formatting ar with an empty path gives the toast prefix. The rest of the toast is the
        // saved file's path, which is read back and compared with the PNG bytes.
        String prefix = activity.getString(R.string.ar, "");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith(prefix));
        assertArrayEquals(PNG, Files.readAllBytes(new File(toast.substring(prefix.length())).toPath()));
    }

    @Test
    public void bridgeLeavesNoFileForMalformedDataUrl() {
        WebActivity activity = start(false);
        JsBridge bridge = new JsBridge(((WebViewChromeClient) Shadows.shadowOf(activity.systemWebView).getWebChromeClient()).holder);
        // Invalid base64 must produce the error toast and no file. The expected toast text is
        // built with the app's own unwrap and decode helpers.
        bridge.down("data:image/png;base64,@@not*base64@@", "broken.png");
        assertEquals(TextDecoder.decode(FileDownloadTask.unwrap(
                "w7nHnMSLw7zHlMSReDV4aHhJdGpac1NENXBhSDVMdTI1TGlMNkwyOTVhU3g2TFNsWTJiRWcySmx4SXM9w7zHlMSRYceWxI0=")),
                ShadowToast.getTextOfLatestToast());
        assertFalse(new File("broken.png").exists());
    }

    /**
     * Sets the hit test result the engine will report, then fires the long-click listener of the
     * pressed view. It returns the newly shown alert dialog, or null if the shown dialog count did
     * not grow.
     */
    private static AlertDialog longPress(WebActivity activity, View pressed, WebView engine, int type, String url) {
        Shadows.shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        int before = ShadowAlertDialog.getShownDialogs().size();
        Shadows.shadowOf(pressed).getOnLongClickListener().onLongClick(pressed);
        return ShadowAlertDialog.getShownDialogs().size() > before ? ShadowAlertDialog.getLatestAlertDialog() : null;
    }

    @Test
    public void imageLongPressMenuSharesOpensAndSaves() throws Exception {
        WebActivity activity = start(false);
        String image = base + "image.bin";
        AlertDialog menu = longPress(activity, activity.systemWebView, activity.systemWebView, WebView.HitTestResult.IMAGE_TYPE, image);
        // An image long press gives a four-item menu titled with string b6.
        assertEquals(4, Shadows.shadowOf(menu).getItems().length);
        assertEquals(activity.getString(R.string.b6), Shadows.shadowOf(menu).getTitle().toString());

        // Item 1 shares the image: the started activity is a chooser whose wrapped ACTION_SEND
        // intent carries the image URL as text.
        Shadows.shadowOf(menu).clickOnItem(1);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(image, share.getStringExtra(Intent.EXTRA_TEXT));

        // An image inside a link also opens the menu. Its item 2 starts an activity whose data is
        // the image URL.
        menu = longPress(activity, activity.systemWebView, activity.systemWebView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image);
        Shadows.shadowOf(menu).clickOnItem(2);
        assertEquals(image, Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

        // Item 0 saves through the download path, so the bar is visible right after the click, and
        // image.bin exists once the button is enabled again.
        menu = longPress(activity, activity.systemWebView, activity.systemWebView, WebView.HitTestResult.IMAGE_TYPE, image);
        Shadows.shadowOf(menu).clickOnItem(0);
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        await(activity.leftButton::isEnabled);
        assertTrue(new File(DOWNLOADS, "image.bin").exists());
    }

    @Test
    public void longPressElsewhereOrWithMenuOffShowsNoMenu() {
        WebActivity activity = start(false);
        // An unknown hit type shows no menu, and with imageMenuEnabled off even an image shows
        // none.
        assertNull(longPress(activity, activity.systemWebView, activity.systemWebView, WebView.HitTestResult.UNKNOWN_TYPE, null));
        AppConfig.imageMenuEnabled = false;
        assertNull(longPress(activity, activity.systemWebView, activity.systemWebView, WebView.HitTestResult.IMAGE_TYPE, "https://i.example/a.png"));
    }

    @Test
    public void x5ImageLongPressShowsMenu() {
        WebActivity activity = start(true);
        // With the x5 engine, the long press and the hit test both go through the engine's inner
        // view.
        WebView inner = (WebView) activity.x5WebView.getView();
        AlertDialog menu = longPress(activity, inner, inner, WebView.HitTestResult.IMAGE_TYPE, "https://i.example/a.png");
        assertEquals(4, Shadows.shadowOf(menu).getItems().length);
    }
}
