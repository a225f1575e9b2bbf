/*
 * Static settings that load fills from a properties asset, plus helpers that write a Base64
 * payload to a file and ask for storage permission.
 */
package config;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;

import app.permission.PermissionHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The app's settings, read from assets/app.properties; an absent key keeps its default. */
public final class AppConfig {
    public static SharedPreferences preferences;
    /**
     * These defaults hold until load runs, and they stay when the asset cannot be opened.
     */
    public static String startUrl = "about:blank";
    public static boolean x5Engine = true;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static String statusBarColor = "";
    public static String customScript = "";
    public static boolean disableDefaultScript = false;
    public static boolean appendExtraScript = false;
    public static String internalUrlPatterns = "";
    public static boolean customViewDisabled = false;
    public static String orientation = "";
    public static boolean fullscreen = false;
    public static boolean showPopup = false;
    public static boolean holdSplash = false;
    public static boolean imageMenuEnabled = true;

    public static void load(Context context) {
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("app.properties")) {
            p.load(in);
        } catch (IOException e) {
            // A missing or unreadable asset returns before any field changes.
            return;
        }
        startUrl = p.getProperty("startUrl", startUrl);
        // Only the exact value "system" selects the system WebView, and any other value selects
        // X5. When the key is absent, the fallback mirrors the current flag, so the flag stays
        // unchanged.
        x5Engine = !"system".equals(p.getProperty("engine", x5Engine ? "x5" : "system"));
        userAgent = p.getProperty("userAgent", userAgent);
        cacheEnabled = flag(p, "cacheEnabled", cacheEnabled);
        statusBarColor = p.getProperty("statusBarColor", statusBarColor);
        customScript = p.getProperty("customScript", customScript);
        disableDefaultScript = flag(p, "disableDefaultScript", disableDefaultScript);
        appendExtraScript = flag(p, "appendExtraScript", appendExtraScript);
        internalUrlPatterns = p.getProperty("internalUrlPatterns", internalUrlPatterns);
        customViewDisabled = flag(p, "customViewDisabled", customViewDisabled);
        orientation = p.getProperty("orientation", orientation);
        fullscreen = flag(p, "fullscreen", fullscreen);
        showPopup = flag(p, "showPopup", showPopup);
        holdSplash = flag(p, "holdSplash", holdSplash);
        imageMenuEnabled = flag(p, "imageMenuEnabled", imageMenuEnabled);
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case. A present value such as "yes" or
     * "1" gives false, not the fallback.
     */
    private static boolean flag(Properties p, String key, boolean fallback) {
        return Boolean.parseBoolean(p.getProperty(key, String.valueOf(fallback)));
    }

    // Writes the Base64 payload of a data: URL to the file at path.
    public static void saveDataUrl(String base64, String path) throws IOException {
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not caught here.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // FileOutputStream truncates an existing file, and try-with-resources closes the stream
        // even when write fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    // The image menu can save pictures, so it asks for storage permission first.
    public static void prepareImageMenu(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The request goes out only when the permission is not granted. Its answer arrives later
        // under code 1, and this method does not wait for it.
        if (PermissionHelper.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermissions(activity, new String[]{permission});
        }
    }
}
