/*
 * Identifies an image file's format from its first bytes and returns a short extension, or "" when
 * no signature matches. The instance only holds a context, and type is static.
 */
package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    public final Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    // The file's type from its first bytes; "" when none is known.
    public static String type(File file) throws IOException {
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            // readNBytes stops at end of file, so n can be below 12; an empty file gives n 0 and
            // ends at "".
            n = in.readNBytes(head, 0, head.length);
        }
        // ISO-8859-1 maps each byte to the char with the same value, so the literal prefixes
        // compare byte for byte.
        String ascii = new String(head, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (ascii.startsWith("\u0089PNG")) return "png";
        if (ascii.startsWith("\u00ff\u00d8\u00ff")) return "jpg";
        if (ascii.startsWith("GIF8")) return "gif";
        if (ascii.startsWith("BM")) return "bmp";
        if (ascii.startsWith("RIFF") && ascii.startsWith("WEBP", 8)) return "webp";
        return "";
    }
}
