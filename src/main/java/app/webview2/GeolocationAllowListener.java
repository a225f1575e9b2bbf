/*
 * A dialog listener that answers a pending X5 location prompt by allowing the stored origin.
 */
package app.webview2;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Grants the page's origin its location request. */
public final class GeolocationAllowListener implements DialogInterface.OnClickListener {
    public final ChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeolocationAllowListener(ChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The arguments are allow true and retain false, so the grant is not remembered and the
        // origin is asked again next time.
        callback.invoke(origin, true, false);
    }
}
