package camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/** The scanner's camera: opens it, runs the preview and hands single preview frames out. */
public final class CameraHolder {
    public static CameraHolder instance;
    /**
     * Static, so every holder shares one opened camera until something releases it and sets this
     * to null.
     */
    public static Camera camera;

    public final Application application;
    public final AnimatorListener listener = new AnimatorListener();
    public final PreviewBuffer buffer = new PreviewBuffer();
    public boolean previewing;
    public boolean callbackSet;

    public CameraHolder(Application application) {
        this.application = application;
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        // Opened only once, and later calls reuse the open camera.
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
        // The flag stops startPreview from being called again while the preview runs.
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    // The next preview frame goes to handler as a message with code what.
    public void requestPreviewFrame(Handler handler, int what) {
        // Without an open camera that is previewing, no callback is set and the handler never gets
        // a frame.
        if (camera != null && previewing) {
            listener.owner = handler;
            listener.index = what;
            camera.setOneShotPreviewCallback(listener);
        }
    }
}
