package base;

import android.app.Activity;

/** Ties a helper's life to the activity that owns it. */
public final class LifecycleOwnerHelper {
    /**
     * Set once in the constructor and never replaced.
     */
    public final Activity activity;

    public LifecycleOwnerHelper(Activity activity) {
        this.activity = activity;
    }
}
