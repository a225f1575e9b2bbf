/*
 * Robolectric tests for the web screen's chrome clients in both engines: JavaScript alert and
 * confirm dialogs, location and media permission requests, fullscreen video, file choosers and the
 * error dialog. Each test builds a WebActivity with AppConfig.x5Engine set, then calls the x5
 * ChromeClient or the system WebViewChromeClient directly, in place of the engine. The page's
 * answers are collected through x5Result into answers, or through callbacks that record grants and
 * picked files. Dialog buttons are clicked by view id.
 */
package app.webview2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.webview.FileChooserClient;
import app.webview.MessageDialog;
import com.webapp.R;
import config.AppConfig;
import shell.web.ui.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class PageChromeTest {
    /**
     * Records each answer given to a JsResult in order, so a test can check which button reported
     * which answer.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * A JsResult for the x5 engine that does nothing but record cancel or confirm.
     */
    private final JsResult x5Result = new JsResult() {
        @Override
        public void cancel() {
            answers.add("cancel");
        }

        @Override
        public void confirm() {
            answers.add("confirm");
        }
    };

    @Before
    public void freshSettings() {
        AppConfig.preferences = null;
    }

    private static WebActivity start(boolean x5) {
        AppConfig.x5Engine = x5;
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    /**
     * The x5 view hands out its chrome client directly, while the system WebView's client is read
     * from Robolectric's shadow.
     */
    private static ChromeClient x5Chrome(WebActivity activity) {
        return (ChromeClient) activity.x5WebView.getWebChromeClient();
    }

    private static WebViewChromeClient systemChrome(WebActivity activity) {
        return (WebViewChromeClient) Shadows.shadowOf(activity.systemWebView).getWebChromeClient();
    }

    /**
     * Clicks a button inside the dialog's own layout, found by view id.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void alertShowsPageMessageAndOkConfirms() {
        WebActivity activity = start(true);
        // A true return means the client handles the alert itself. The HTML message is rendered as
        // text, so the tags disappear and Hello page remains.
        assertTrue(x5Chrome(activity).onJsAlert(activity.x5WebView, "https://a.example/", "Hello <b>page</b>", x5Result));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello page", ((TextView) dialog.findViewById(R.id.html_message)).getText().toString());
        // The confirm button is labelled with string ak. Clicking it confirms the result once and
        // closes the dialog.
        assertEquals(activity.getString(R.string.ak), ((TextView) dialog.findViewById(R.id.confirm_button)).getText().toString());
        click(dialog, R.id.confirm_button);
        assertEquals(List.of("confirm"), answers);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmButtonsGiveThePageEachAnswerInBothEngines() {
        WebActivity activity = start(true);
        // Two separate confirm dialogs check cancel and then confirm, and the answers are recorded
        // in that order.
        x5Chrome(activity).onJsConfirm(activity.x5WebView, "https://a.example/", "Sure?", x5Result);
        click(ShadowDialog.getLatestDialog(), R.id.cancel_button);
        x5Chrome(activity).onJsConfirm(activity.x5WebView, "https://a.example/", "Sure?", x5Result);
        click(ShadowDialog.getLatestDialog(), R.id.confirm_button);
        assertEquals(List.of("cancel", "confirm"), answers);

        WebActivity system = start(false);
        // The platform JsResult reports through its receiver, and getResult tells whether the
        // result was confirmed.
        android.webkit.JsResult systemResult = new android.webkit.JsResult(
                result -> answers.add(result.getResult() ? "system confirm" : "system cancel"));
        systemChrome(system).onJsConfirm(system.systemWebView, "https://a.example/", "Sure?", systemResult);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The system engine's confirm dialog shows string av in its message view. Its answer is
        // the third entry in the list.
        assertEquals(system.getString(R.string.av), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        click(dialog, R.id.confirm_button);
        assertEquals("system confirm", answers.get(2));
    }

    @Test
    public void plainMessageDialogShowsAndButtonWithoutListenerOnlyCloses() {
        WebActivity activity = start(true);
        // A MessageDialog with a message but no listener: its confirm button still closes it.
        MessageDialog dialog = new MessageDialog(activity);
        dialog.message = "Plain only";
        dialog.show();
        assertEquals("Plain only", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        click(dialog, R.id.confirm_button);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void locationPromptConfirmGrantsOriginAndOtherButtonOnlyCloses() {
        WebActivity activity = start(true);
        activity.x5WebView.loadUrl("https://maps.example/where");
        List<String> grants = new ArrayList<>();
        x5Chrome(activity).onGeolocationPermissionsShowPrompt("https://maps.example",
                (origin, allow, retain) -> grants.add(origin + " " + allow));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The count is taken once the dialog is open, so only answers caused by the clicks are
        // measured.
        int engineAnswers = grants.size();
        // Cancel closes the dialog without adding a grant.
        click(dialog, R.id.cancel_button);
        assertFalse(dialog.isShowing());
        assertEquals(engineAnswers, grants.size());

        x5Chrome(activity).onGeolocationPermissionsShowPrompt("https://maps.example",
                (origin, allow, retain) -> grants.add(origin + " " + allow));
        engineAnswers = grants.size();
        // Confirm adds exactly one grant, for the prompted origin, with allow set to true.
        click(ShadowDialog.getLatestDialog(), R.id.confirm_button);
        assertEquals(engineAnswers + 1, grants.size());
        assertEquals("https://maps.example true", grants.get(engineAnswers));
    }

    @Test
    public void pagePermissionRequestIsGrantedInBothEngines() {
        // Both engines receive the same video and audio capture request, and each must grant
        // exactly the requested resources.
        String[] wanted = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        WebActivity activity = start(true);
        x5Chrome(activity).onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://cam.example");
            }

            public String[] getResources() {
                return wanted;
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
            }
        });
        WebActivity system = start(false);
        systemChrome(system).onPermissionRequest(new android.webkit.PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://cam.example");
            }

            public String[] getResources() {
                return wanted;
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
            }
        });
        // The main looper is idled before counting, so grants posted to it are delivered.
        ShadowLooper.idleMainLooper();
        // The two entries are the x5 grant first and then the system grant, each equal to wanted.
        assertEquals(2, granted.size());
        assertArrayEquals(wanted, granted.get(0));
        assertArrayEquals(wanted, granted.get(1));
    }

    @Test
    public void fullscreenVideoHidesPageShowsPopupAndRestores() {
        WebActivity activity = start(true);
        View video = new FrameLayout(activity);
        boolean[] hidden = {false};
        // The callback only records that the screen told the engine to leave the custom view.
        IX5WebChromeClient.CustomViewCallback callback = () -> hidden[0] = true;
        // Showing the custom view hides the x5 view, attaches the video to the decor view, sets
        // FLAG_FULLSCREEN and opens the popup menu.
        x5Chrome(activity).onShowCustomView(video, callback);
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(activity.popupMenu.isShowing());
        // Advancing the main looper by PopupTimer.DELAY_MS lets the timer close the popup.
        ShadowLooper.idleMainLooper(PopupTimer.DELAY_MS, TimeUnit.MILLISECONDS);
        assertFalse(activity.popupMenu.isShowing());

        // Hiding reverses each step: the callback fires, the video is detached, the page becomes
        // visible again and the flag is cleared.
        x5Chrome(activity).onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void pickedFileOrNothingReachesWaitingCallbackInEitherEngine() {
        WebActivity activity = start(true);
        List<Object> received = new ArrayList<>();
        // Records the first picked URI, or none when the value is null.
        ValueCallback<Uri[]> files = value -> received.add(value == null ? "none" : value[0]);
        // The chooser starts an ACTION_GET_CONTENT picker for result. Delivering the result passes
        // the picked URI to the callback and clears filesCallback.
        x5Chrome(activity).onShowFileChooser(activity.x5WebView, files, null);
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picked = Uri.parse("content://files/1");
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(List.of(picked), received);
        assertNull(activity.filesCallback);

        ValueCallback<Uri> single = value -> received.add(value == null ? "none" : value);
        // The single-file path keeps its callback in fileCallback. A cancelled result with no data
        // gives it null, which is recorded as none.
        new FileChooserClient(activity).openFileChooser(single, "image/*", "");
        assertSame(single, activity.fileCallback);
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("none", received.get(1));

        WebActivity system = start(false);
        // The system engine's picked URI must arrive as the third entry, and legacyFileCallback
        // must be cleared afterwards.
        android.webkit.ValueCallback<Uri[]> systemFiles = value -> received.add(value[0]);
        systemChrome(system).onShowFileChooser(system.systemWebView, systemFiles, null);
        Intent systemPicker = Shadows.shadowOf(system).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(system).receiveResult(systemPicker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received.get(2));
        assertNull(system.legacyFileCallback);
    }

    @Test
    public void errorDialogShowsMessage() {
        WebActivity activity = start(true);
        // showErrorDialog uses a standard AlertDialog, whose positive button closes it once the
        // looper has run.
        MessageDialog.showErrorDialog(activity, "broken");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("broken", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
