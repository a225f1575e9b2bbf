package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import app.shell.main.capture.activity.CameraActivity;
import app.webview.DownloadStartHandler;
import app.webview3.UiUtils;

/**
 * One Runnable for several modes: 9 shows the download bar for a URL (run off the UI thread, it
 * posts back to it), 10 and 11 grant a page's permission request (system and X5 engine), 12 decodes
 * the QR code in the picture CameraActivity picked, 13 shows a message as a long toast.
 */
public final class ActionRunner implements Runnable {
    public final Object target;
    public final int mode;
    public final Object value;

    public ActionRunner(Object target, int mode, Object value) {
        this.target = target;
        this.mode = mode;
        this.value = value;
    }

    public ActionRunner(Context context, String message, int mode) {
        this(context, mode, message);
    }

    @Override
    public void run() {
        switch (mode) {
            case 9: {
                Activity activity = ((DownloadStartHandler) target).owner;
                activity.runOnUiThread(() -> UiUtils.showOverlay(activity, (String) value));
                break;
            }
            case 10: {
                android.webkit.PermissionRequest request = (android.webkit.PermissionRequest) value;
                request.grant(request.getResources());
                break;
            }
            case 11: {
                com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) value;
                request.grant(request.getResources());
                break;
            }
            case 12: {
                CameraActivity activity = (CameraActivity) target;
                String text = decodePicture(activity.selectedPath);
                activity.runOnUiThread(() -> {
                    activity.progressDialog.dismiss();
                    if (text != null) {
                        activity.handleDecode(text);
                    }
                });
                break;
            }
            default:
                Toast.makeText((Context) target, (String) value, Toast.LENGTH_LONG).show();
                break;
        }
    }

    // The text of the code in the picture at path, or null when there is none.
    static String decodePicture(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(image).getText();
        } catch (com.google.zxing.NotFoundException e) {
            return null;
        }
    }
}
