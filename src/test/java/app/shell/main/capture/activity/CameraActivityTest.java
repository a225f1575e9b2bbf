/*
 * Robolectric tests for the barcode capture screen. Each test builds the activity, opens its
 * preview through the surface callback, and feeds it a QR code for CODE, either drawn into an NV21
 * frame or saved as a PNG picture. The result is then read back from the activity's result intent.
 * The camera and its holder live in static CameraHolder fields, so releaseCamera clears them after
 * every test. Decoding runs on a separate thread, so await polls while idling the main looper
 * until the expected state appears.
 */
package app.shell.main.capture.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Message;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.dispatch.ActionRunner;
import camera.CameraHolder;
import com.webapp.R;
import preview.PreviewLooperThread;
import preview.PreviewThread;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private static final String CODE = "https://scan.example/42";

    /**
     * Only create is called, so each test starts with a created but not yet resumed activity, and
     * the pause test can move the lifecycle on from there.
     */
    private final ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).create();
    private final CameraActivity activity = controller.get();

    /**
     * CameraHolder keeps the camera and instance in static fields that outlive a single test, so
     * both are reset here; otherwise the next test would start with this test's camera and holder.
     */
    @After
    public void releaseCamera() {
        if (CameraHolder.camera != null) {
            CameraHolder.camera.release();
            CameraHolder.camera = null;
        }
        CameraHolder.instance = null;
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds in all. Each round idles the
     * main looper so messages from the decode thread get delivered, and the final assert fails the
     * test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static BitMatrix qr(int size) throws Exception {
        return new QRCodeWriter().encode(CODE, BarcodeFormat.QR_CODE, size, size);
    }

    /**
     * RESULT_OK is asserted before the extra is read, so a screen that never set a result fails on
     * the assert rather than on a null intent.
     */
    private String resultText() {
        Intent data = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        return data.getStringExtra("result");
    }

    // Starts the preview the way the surface callback does, with its handler and decode thread.
    private PreviewThread preview() throws Exception {
        // The assert confirms that surfaceCreated set up previewThread; later tests reach the
        // handler and its looper thread through it.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.dx)).getHolder());
        assertNotNull(activity.previewThread);
        return activity.previewThread;
    }

    // An NV21 frame of the preview size: the luminance plane holds the picture, white around it.
    private static byte[] frame(BitMatrix code) {
        // The size comes from the camera's preview parameters so the byte count matches a real
        // preview frame: width times height luminance bytes plus half as many chroma bytes. For
        // example, a 640 by 480 preview gives 460800 bytes.
        Camera.Size size = CameraHolder.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 0xff makes every luminance byte white, so only the dark modules written
        // below form the code.
        Arrays.fill(frame, (byte) 0xff);
        // A null matrix skips the loop and leaves a blank frame, which the no-code test relies on.
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules become 0 at a 10 pixel offset from the top left, row-major with
                    // stride size.width. The preview has to be at least 10 pixels larger than the
                    // code in each direction for these writes to stay inside the luminance plane.
                    frame[(y + 10) * size.width + x + 10] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * Clicking e7 is expected to start an image picker for result with request code 100, the same
     * code the picture test hands to onActivityResult. Clicking dt finishes the screen.
     */
    @Test
    public void buttonsGoBackAndPickAPicture() {
        activity.findViewById(R.id.e7).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        assertEquals(100, pick.requestCode);
        activity.findViewById(R.id.dt).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The first click turns flash on and shows drawable ay. The second turns it off, sets the
     * camera's flash mode to off and shows b3.
     */
    @Test
    public void flashButtonTogglesModeAndBackground() {
        activity.findViewById(R.id.du).performClick();
        assertTrue(activity.flashOn);
        assertEquals(R.drawable.ay, Shadows.shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.du).performClick();
        assertFalse(activity.flashOn);
        assertEquals("off", CameraHolder.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.b3, Shadows.shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void pickedPictureWithCodeIsDecodedAndHandedBack() throws Exception {
        BitMatrix code = qr(200);
        // Index i maps to column i % 200 and row i / 200, so index 401 is column 1 of row 2. Set
        // modules become opaque black and the rest opaque white.
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff;
        }
        File picture = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture's path is looked up under column names the app keeps encoded, so the
        // screen's own lookup finds none: the progress shows and closes with no result.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(activity.progressDialog.isShowing());
        await(() -> !activity.progressDialog.isShowing());
        // Not finishing shows that no result was handed back.
        assertFalse(activity.isFinishing());

        // Setting selectedPath directly and running ActionRunner with code 12 reaches the decode
        // step that the lookup could not. The idle lets any work posted to the main looper run
        // before the result is read.
        activity.selectedPath = picture.getPath();
        new ActionRunner(activity, 12, null).run();
        ShadowLooper.idleMainLooper();
        assertEquals(CODE, resultText());
        assertTrue(activity.isFinishing());
        picture.delete();
    }

    @Test
    public void previewFrameWithCodeReachesHandlerAsSuccess() throws Exception {
        PreviewThread handler = preview();
        // The handler is in PREVIEW once the surface exists. A decoded frame must move it to
        // SUCCESS and finish the screen with the text.
        assertEquals(PreviewThread.PREVIEW, handler.state);
        Shadows.shadowOf(CameraHolder.camera).invokePreviewCallback(frame(qr(200)));
        await(activity::isFinishing);
        assertEquals(PreviewThread.SUCCESS, handler.state);
        assertEquals(CODE, resultText());
    }

    @Test
    public void frameWithoutCodeFailsAndNextFrameIsAsked() throws Exception {
        PreviewThread handler = preview();
        // Before any frame arrives, the preview listener's owner is the decode looper's handler.
        // Delivering a frame clears the owner, so the null check right after shows the frame was
        // taken.
        assertSame(handler.looper.handler, CameraHolder.instance.listener.owner);
        Shadows.shadowOf(CameraHolder.camera).invokePreviewCallback(frame(null));
        assertNull(CameraHolder.instance.listener.owner);
        // A failed decode makes the screen ask for another frame. This sets the owner again with
        // index DECODE, while the state stays PREVIEW and the activity stays open.
        await(() -> CameraHolder.instance.listener.owner != null);
        assertEquals(PreviewThread.PREVIEW, handler.state);
        assertEquals(PreviewLooperThread.DECODE, CameraHolder.instance.listener.index);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseStopsPreviewJoinsDecodeThreadAndIgnoresLateResults() throws Exception {
        PreviewThread handler = preview();
        Camera camera = CameraHolder.camera;
        // Pausing must move the handler to DONE, join the decode thread, stop previewing, clear
        // previewThread and release the camera.
        controller.pause();
        assertEquals(PreviewThread.DONE, handler.state);
        assertFalse(handler.looper.isAlive());
        assertFalse(CameraHolder.instance.previewing);
        assertNull(activity.previewThread);
        assertTrue(Shadows.shadowOf(camera).isReleased());

        // Messages d6, carrying CODE, and d5 sent after the pause must leave the state DONE, must
        // not finish the screen and must not hand the listener a new owner.
        Message.obtain(handler, R.id.d6, CODE).sendToTarget();
        Message.obtain(handler, R.id.d5).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(PreviewThread.DONE, handler.state);
        assertFalse(activity.isFinishing());
        assertNull(CameraHolder.instance.listener.owner);
    }
}
