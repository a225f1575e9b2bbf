package camera;

import android.hardware.Camera;
import android.os.Handler;

/** The autofocus callback: tells the data handler, with message count, that focusing ended. */
public final class PreviewBuffer implements Camera.AutoFocusCallback {
    public Handler data;
    public int count;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (data != null) {
            // The success flag travels boxed as obj.
            data.obtainMessage(count, success).sendToTarget();
            // Cleared after one message, so each autofocus request is reported at most once.
            data = null;
        }
    }
}
