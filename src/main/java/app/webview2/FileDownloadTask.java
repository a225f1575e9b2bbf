/*
 * Saves a data URL handed over by a web page as a file on device storage and reports the outcome
 * with toasts. The constructor only stores the context, requested name, data URL and mode, and run
 * does the work. run decodes its text constants through unwrap and TextDecoder.decode, then
 * rejects a name whose canonical path leaves the target folder. It then asks for storage
 * permission, makes up a name from the MIME type when none was given, strips the header up to the
 * comma, writes the payload and renames a file that ends in a placeholder suffix to its detected
 * type. Both switch branches run identical steps.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.MimeTypeMap;

import com.webapp.R;

import shell.web.ui.WebActivity;
import app.shell.main.TextDecoder;

import app.permission.PermissionHelper;
import app.util.ToastUtils;
import app.files.FileUtils;
import common.Constants;
import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * One save request as a Runnable; every field is final and set once in the constructor, so a task
 * serves a single file.
 */
public final class FileDownloadTask implements Runnable {
    /**
     * Selects the switch branch in run; 0 and every other value lead to the same steps.
     */
    public final int mode;

    public final Context context;
    public final String fileName;
    /**
     * Text between the first ':' and the first ';' is read as the MIME type, and everything after
     * the first ',' is the payload passed to AppConfig.saveDataUrl.
     */
    public final String dataUrl;

    public FileDownloadTask(Context act, String name, String url, int mode) {
        this.mode = mode;
        this.context = act;
        this.fileName = name;
        this.dataUrl = url;
        token();
    }

    // Decodes the Base64 text, takes the part after the separator and unescapes it.
    public static String unwrap(String encoded) {
        String value;
        try {
            SystemClock.uptimeMillis();
            // Any failure here falls to the catch and returns the input unchanged: bad Base64, or
            // a decoded text without the separator, which makes parts[1] out of range.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded = new String(bytes);
            token();
            Thread.yield();
            // Only the text between the first and second separator is kept; anything after a
            // second separator is dropped.
            String[] parts = decoded.split("\u00fc\u01d4\u0111");
            VelocityTracker.obtain();
            value = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }
        token();
        System.nanoTime();
        token();
        VelocityTracker.obtain();
        // The unescaping runs in this order: \' becomes a quote, \n becomes a newline, and \r is
        // removed outright. For example, the text a\nb\r comes out as "a", a newline, then "b".
        String unescaped = value.replace("\\'", "'");
        Thread.yield();
        token();
        System.nanoTime();
        token();
        Runtime.getRuntime();
        String withNewlines = unescaped.replace("\\n", "\n");
        Runtime.getRuntime();
        token();
        token();
        Calendar.getInstance();
        String result = withNewlines.replace("\\r", "");
        Locale.getDefault();
        token();
        return result;
    }

    /**
     * Ignores both arguments, so every call to it has no effect.
     */
    public static void consume(String first, String second) {}

    /**
     * Treats the parent of the canonical prefix+"_" as the base folder and accepts the name only
     * if canonical prefix+name lies below it. Example: prefix "/d/x/" gives base "/d/x"; the name
     * "../y" resolves to "/d/y", which does not start with "/d/x/", so the result is false.
     */
    private static boolean isInsideFolder(String prefix, String name) {
        try {
            File base = new File(prefix + "_").getCanonicalFile().getParentFile();
            File target = new File(prefix + name).getCanonicalFile();
            // A canonical path at the filesystem root has no parent, and the name is then
            // rejected.
            if (base == null) {
                return false;
            }
            String basePath = base.getPath();
            // The trailing separator keeps a sibling such as "/d/xy" from passing as a child of
            // "/d/x".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns a fixed string; every call site discards it.
     */
    public static String token() {
        return "p8bqriga8d_l9";
    }

    @Override
    public final void run() {
        token();
        consume("ZsO8xJHDvMeUxJF3N3pIbE1TUlkyYkVnekF4TWpNME5UWTNPRGx4ZDJWeWRIbDFhVzl3WVhOa1ptZG9hbXRzZW5oamRtSnViV05teElQRHVzZVd4SkU9w7zHlMSRxavDucST",
                "ZsO8xJHDvMeUxJF3N3pIbE1TUlkyYkVnekF4TWpNME5UWTNPRGx4ZDJWeWRIbDFhVzl3WVhOa1ptZG9hbXRzZW5oamRtSnViV05teElQRHVzZVd4SkU9w7zHlMSRxavDucST");
        // Random names take characters only from indexes 0 to 35 of this text, so it must hold at
        // least 36 characters or charAt throws and the run ends with the error toast.
        String alphabet = TextDecoder.decode(unwrap("ZsO8xJHDvMeUxJF3N3pIbE1TUlkyYkVnekF4TWpNME5UWTNPRGx4ZDJWeWRIbDFhVzl3WVhOa1ptZG9hbXRzZW5oamRtSnViV05teElQRHVzZVd4SkU9w7zHlMSRxavDucST"));
        token();
        Thread.currentThread();
        String namePrefix = TextDecoder.decode(unwrap(""));
        int mode = this.mode;
        token();
        System.currentTimeMillis();
        // Joined directly with fileName, both for the folder check and for the final path, so it
        // must end with a separator to form a child path.
        String pathPrefix = TextDecoder.decode(unwrap(""));
        token();
        Runtime.getRuntime();
        String outOfMemoryMessage = TextDecoder.decode(unwrap(""));
        token();
        consume("x5zHmsSFw7zHlMSRdzd6SGxzU0ZZMmJFZ3k5elpHTmhjbVF2VUdsamRIVnlaWE5qWnNTRHg1VHVuNGpFaFE9PcO8x5TEkcO5x5bEhw==",
                "x5zHmsSFw7zHlMSRdzd6SGxzU0ZZMmJFZ3k5elpHTmhjbVF2VUdsamRIVnlaWE5qWnNTRHg1VHVuNGpFaFE9PcO8x5TEkcO5x5bEhw==");
        // Created with mkdirs when missing, just before the write.
        String directoryPath = TextDecoder.decode(unwrap("x5zHmsSFw7zHlMSRdzd6SGxzU0ZZMmJFZ3k5elpHTmhjbVF2VUdsamRIVnlaWE5qWnNTRHg1VHVuNGpFaFE9PcO8x5TEkcO5x5bEhw=="));
        token();
        consume(":", ":");
        token();
        consume(";", ";");
        String dataUrl = this.dataUrl;
        token();
        VelocityTracker.obtain();
        token();
        Thread.currentThread();
        String invalidNameMessage = TextDecoder.decode(unwrap(""));
        token();
        consume("xatmxInDvMeUxJFac2VZeElsalpzU0RZVzVrY205cFpDNXdaWEp0YVhOemFXOXVMbEpGUVVSZlJWaFVSVkpPUVV4ZlUxUlBVa0ZIUldObXhJTmlZY1NKw7zHlMSRw7zHlsSL",
                "xatmxInDvMeUxJFac2VZeElsalpzU0RZVzVrY205cFpDNXdaWEp0YVhOemFXOXVMbEpGUVVSZlJWaFVSVkpPUVV4ZlUxUlBVa0ZIUldObXhJTmlZY1NKw7zHlMSRw7zHlsSL");
        // Requested together with checkedPermission; only checkedPermission is tested before the
        // request.
        String requestedPermission = TextDecoder.decode(unwrap("xatmxInDvMeUxJFac2VZeElsalpzU0RZVzVrY205cFpDNXdaWEp0YVhOemFXOXVMbEpGUVVSZlJWaFVSVkpPUVV4ZlUxUlBVa0ZIUldObXhJTmlZY1NKw7zHlMSRw7zHlsSL"));
        token();
        consume("", "");
        String fileName = this.fileName;
        token();
        consume("w7nHnMSLw7zHlMSReDV4aHhJdGpac1NENXBhSDVMdTI1TGlMNkwyOTVhU3g2TFNsWTJiRWcySmx4SXM9w7zHlMSRYceWxI0=",
                "w7nHnMSLw7zHlMSReDV4aHhJdGpac1NENXBhSDVMdTI1TGlMNkwyOTVhU3g2TFNsWTJiRWcySmx4SXM9w7zHlMSRYceWxI0=");
        String errorMessage = TextDecoder.decode(unwrap("w7nHnMSLw7zHlMSReDV4aHhJdGpac1NENXBhSDVMdTI1TGlMNkwyOTVhU3g2TFNsWTJiRWcySmx4SXM9w7zHlMSRYceWxI0="));
        Context context = this.context;
        token();
        Locale.getDefault();
        String checkedPermission = TextDecoder.decode(unwrap(""));
        token();
        consume(",", ",");
        token();
        Collections.emptyList();
        // A saved path ending in this suffix is renamed to the file's detected type.
        String placeholderSuffix = TextDecoder.decode(unwrap(""));
        // Runs before any permission step. An empty name skips the check and is replaced later. A
        // null name also passes here, but then throws at fileName.equals inside the try and ends
        // with the error toast.
        if (fileName != null && !fileName.equals("") && !isInsideFolder(pathPrefix, fileName)) {
            ToastUtils.show(context, invalidNameMessage);
            token();
            return;
        }
        // case 0 and default hold the same steps, so mode does not change the outcome.
        switch (mode) {
            case 0:
                try {
                    // When checkStoragePermission then reports false, run ends with no save and no
                    // toast. The casts need an Activity and a WebActivity; a ClassCastException is
                    // caught below and shown as the error toast.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionHelper.requestPermissions((Activity) context, new String[]{requestedPermission, checkedPermission});
                    }
                    if (((WebActivity) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            // Example: "data:image/png;base64,AAA" is cut at ';' to
                            // "data:image/png", then at index 5, after the ':' found in the full
                            // URL, to "image/png". Without a ';', substring gets -1 and throws,
                            // which is caught as the error toast.
                            String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            // An unknown MIME type gives no extension, so nothing is saved.
                            if (extension == null) {
                                ToastUtils.show(context, invalidNameMessage);
                                break;
                            }
                            StringBuilder nameBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // Four characters are drawn from the first 36 of alphabet. The
                                // name is namePrefix + those four characters + "." + extension,
                                // for example namePrefix + "k3z9.png". A generated name does not
                                // go through isInsideFolder.
                                randomPart.append(alphabet.charAt(random.nextInt(36)));
                            }
                            fileName = nameBuilder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                    .append(".").append(extension).toString();
                        }

                        // Any dot counts, so a name without one is refused.
                        if (fileName.contains(".")) {
                            if (dataUrl.contains(",")) {
                                try {
                                    // Keeps only the text after the first comma; a URL without a
                                    // comma is passed whole. Copying a large payload can run out
                                    // of memory, and catching that gives a toast instead of ending
                                    // the process.
                                    dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    ToastUtils.show(context, outOfMemoryMessage);
                                    break;
                                }
                            }
                            File directory = new File(directoryPath);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            String path = pathPrefix + fileName;
                            // Failures in the write surface as exceptions caught below and shown
                            // as errorMessage.
                            AppConfig.saveDataUrl(dataUrl, path);
                            if (path.endsWith(placeholderSuffix)) {
                                new FileUtils(context);
                                // replace swaps every occurrence of the suffix in the path, not
                                // only the final one. If renameTo fails, path keeps its old value
                                // and the toast and media scan use that path.
                                String renamed = path.replace(placeholderSuffix, "." + FileUtils.type(new File(path)));
                                if (new File(path).renameTo(new File(renamed))) {
                                    path = renamed;
                                }
                            }

                            ToastUtils.show(context, String.format(context.getString(R.string.ar), path));
                            Constants.scanFile(context, new File(path));
                        } else {
                            ToastUtils.show(context, invalidNameMessage);
                        }
                    }
                } catch (Exception e) {
                    // Only Exception subclasses are caught here; an Error other than the
                    // OutOfMemoryError handled above propagates.
                    ToastUtils.show(context, errorMessage);
                }
                break;
            default:
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionHelper.requestPermissions((Activity) context, new String[]{requestedPermission, checkedPermission});
                    }
                    if (((WebActivity) context).checkStoragePermission()) {
                        if (fileName.equals("")) {
                            String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extension == null) {
                                ToastUtils.show(context, invalidNameMessage);
                                break;
                            }
                            StringBuilder nameBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                randomPart.append(alphabet.charAt(random.nextInt(36)));
                            }
                            fileName = nameBuilder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                    .append(".").append(extension).toString();
                        }

                        if (fileName.contains(".")) {
                            if (dataUrl.contains(",")) {
                                try {
                                    dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    ToastUtils.show(context, outOfMemoryMessage);
                                    break;
                                }
                            }
                            File directory = new File(directoryPath);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            String path = pathPrefix + fileName;
                            AppConfig.saveDataUrl(dataUrl, path);
                            if (path.endsWith(placeholderSuffix)) {
                                new FileUtils(context);
                                String renamed = path.replace(placeholderSuffix, "." + FileUtils.type(new File(path)));
                                if (new File(path).renameTo(new File(renamed))) {
                                    path = renamed;
                                }
                            }

                            ToastUtils.show(context, String.format(context.getString(R.string.ar), path));
                            Constants.scanFile(context, new File(path));
                        } else {
                            ToastUtils.show(context, invalidNameMessage);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.show(context, errorMessage);
                }
                break;
        }
        token();
    }
}
