/*
 * Keeps a shared, mutable text zoom value and sets an activity's status bar color.
 */
package ui;

import android.app.Activity;

public final class StatusBarHelper {
    public static int textZoom = 100;

    public static void applyColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
