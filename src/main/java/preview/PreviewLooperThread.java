/*
 * Runs its own Looper and publishes its handler only after the latch opens. PreviewThread waits on
 * that latch before it asks for frames. Each frame is decoded on this thread, away from the UI
 * thread.
 */
package preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.webapp.R;

import java.util.concurrent.CountDownLatch;

/**
 * The scanner's decode thread: decodes preview frames (DECODE, with the frame's width and height)
 * with zxing and tells the preview handler d6 with the text or d5; dp ends it.
 */
public final class PreviewLooperThread extends Thread {
    public static final int DECODE = 0;

    public final PreviewThread owner;
    public final CountDownLatch latch = new CountDownLatch(1);
    public Handler handler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public PreviewLooperThread(PreviewThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this::handle);
        // Counting down after handler is assigned makes the non-null field visible to any thread
        // that awaited the latch.
        latch.countDown();
        Looper.loop();
    }

    private boolean handle(Message message) {
        if (message.what == R.id.dp) {
            Looper.myLooper().quit();
        } else if (message.what == DECODE) {
            String text = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (text != null) {
                Message.obtain(owner, R.id.d6, text).sendToTarget();
            } else {
                Message.obtain(owner, R.id.d5).sendToTarget();
            }
        }
        // Returning true for every message consumes it, including codes that match neither branch.
        return true;
    }

    private String decode(byte[] frame, int width, int height) {
        try {
            // The whole frame is scanned: the crop starts at 0,0 and spans the full width and
            // height, unmirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | RuntimeException e) {
            return null;
        } finally {
            // reset runs in finally, so state from one frame never carries into the next decode.
            reader.reset();
        }
    }
}
