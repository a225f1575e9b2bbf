package preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import camera.CameraHolder;
import com.webapp.R;
import common.CameraCallback;

/**
 * The scanner's handler on the UI thread: starts the decode thread, asks for preview frames and
 * takes the decode results. State 1 previews, 2 has a result, 3 is done (set when the screen
 * pauses) and takes no more messages.
 */
public final class PreviewThread extends Handler {
    public static final int PREVIEW = 1;
    public static final int SUCCESS = 2;
    public static final int DONE = 3;

    public final CameraCallback callback;
    public final PreviewLooperThread looper;
    public int state;

    /**
     * The first frame is requested at once, so CameraHolder.instance must already exist with the
     * preview running.
     */
    public PreviewThread(CameraCallback callback, Object formats, String charset) {
        super(Looper.getMainLooper());
        this.callback = callback;
        this.looper = new PreviewLooperThread(this);
        looper.start();
        nextFrame();
    }

    private void nextFrame() {
        state = PREVIEW;
        try {
            // Waits for the decode thread's handler; otherwise the frame request would carry null.
            looper.latch.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the frame request below still goes out.
            Thread.currentThread().interrupt();
        }
        CameraHolder.instance.requestPreviewFrame(looper.handler, PreviewLooperThread.DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        // Once DONE, late results and failures are dropped: no result is handed back and no new
        // frame is asked for.
        if (state == DONE) {
            return;
        }
        if (message.what == R.id.d6) {
            state = SUCCESS;
            callback.handleDecode((String) message.obj);
        } else if (message.what == R.id.d5) {
            // A failed frame asks for another, so scanning continues until a success or DONE.
            nextFrame();
        }
    }
}
