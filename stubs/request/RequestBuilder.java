package request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the download library, whose served build keeps the members the app sets private:
 * one download request with those members. start() downloads the URL over HttpURLConnection on a
 * thread of its own into the path (a directory when pathAsDirectory, the file named from the URL
 * unless fileName is set) and reports progress, completion and errors to the listener.
 */
public final class RequestBuilder {

    public interface Listener {
        void progress(long soFar, long total);

        void completed(String path);

        void error(Throwable e);
    }

    public static final class SpeedMonitor {
        public int minIntervalUpdateSpeed;
    }

    public static final class Handler {
        public final SpeedMonitor speedMonitor = new SpeedMonitor();
    }

    public final String url;
    public final Handler handler = new Handler();
    public String path;
    public boolean pathAsDirectory;
    public String fileName;
    public int callbackProgressTimes;
    public Listener listener;
    public boolean inQueueTask;

    public RequestBuilder(String url) {
        this.url = url;
    }

    public void start() {
        new Thread(this::download).start();
    }

    // The file the download is written to.
    private File target() {
        if (!pathAsDirectory) {
            return new File(path);
        }
        String name = fileName;
        if (name == null) {
            String urlPath = url.replaceAll("[?#].*$", "");
            name = URLDecoder.decode(urlPath.substring(urlPath.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
            if (name.isEmpty() || name.contains(":")) {
                name = "download";
            }
        }
        return new File(path, name);
    }

    private void download() {
        try {
            File file = target();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                long total = connection.getContentLengthLong();
                long step = callbackProgressTimes > 0 && total > 0 ? Math.max(1, total / callbackProgressTimes) : Long.MAX_VALUE;
                long soFar = 0;
                long reported = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        soFar += n;
                        if (soFar - reported >= step) {
                            reported = soFar;
                            listener.progress(soFar, total);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            listener.completed(file.getPath());
        } catch (IOException | RuntimeException e) {
            listener.error(e);
        }
    }
}
