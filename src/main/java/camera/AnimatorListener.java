package camera;

import android.hardware.Camera;
import android.os.Handler;

/** The preview-frame callback: hands one frame and its size to the owner handler. */
public final class AnimatorListener implements Camera.PreviewCallback {
    public Handler owner;
    public int index;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = owner;
        if (handler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Width and height travel as arg1 and arg2, and the frame bytes as obj.
            handler.obtainMessage(index, size.width, size.height, data).sendToTarget();
            // Cleared after one message, so each request delivers at most one frame.
            owner = null;
        }
    }
}
