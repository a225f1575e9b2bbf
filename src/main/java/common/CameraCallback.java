package common;

import android.app.Activity;
import android.content.Intent;

/** What the scanner's preview handler talks to: the scanning activity. */
public interface CameraCallback {

    // A decoded text goes back to the caller and the screen finishes.
    default void handleDecode(String text) {
        // Only activities can use this default; other implementers fail here with
        // ClassCastException.
        Activity activity = (Activity) this;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", text));
        activity.finish();
    }
}
