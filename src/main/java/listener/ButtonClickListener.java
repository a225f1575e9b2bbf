/*
 * One listener class serves all the scanner buttons. Each instance is fixed to one button by its
 * mode and acts on the shared CameraActivity.
 */
package listener;

import android.content.Intent;
import android.view.View;

import app.shell.main.capture.activity.CameraActivity;

/** The scanner's buttons: 0 goes back, 1 switches the flash, 2 picks a picture (request 100). */
public final class ButtonClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final int mode;

    public ButtonClickListener(CameraActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                // The flag flips before toggleFlash runs, so toggleFlash sees the new desired
                // state.
                activity.flashOn = !activity.flashOn;
                activity.toggleFlash();
                break;
            // Mode 2 and any other value open the image picker. The picked image returns through
            // onActivityResult with code 100.
            default:
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 100);
                break;
        }
    }
}
