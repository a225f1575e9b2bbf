/*
 * Thin wrappers over the platform permission check and request. Requests are sent with code 1,
 * which result handling has to match.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

public final class PermissionHelper {
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
