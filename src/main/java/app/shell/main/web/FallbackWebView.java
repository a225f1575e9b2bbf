package app.shell.main.web;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.shell.main.webview.SystemWebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FallbackWebView extends SystemWebView {

    public FallbackWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tagKey();
    }

    public static String decodeString(String encodedString) {
        // 取分隔符后的部分，解码失败时返回原字符串
        try {
            ViewConfiguration.getPressedStateDuration();

            byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);

            Looper looper = Looper.getMainLooper();

            String decodedString = new String(decodedBytes);

            tagKey();

            Locale locale = Locale.getDefault();

            String[] parts = decodedString.split("\u00fa" + "\u01dc" +"\u0113");

            Parcel parcel = Parcel.obtain();

            encodedString = parts[1];
        } catch (Exception exception) {
            tagKey();
            return encodedString;
        }

        Looper.getMainLooper();

        tagKey();
        tagKey();

        TimeUnit.values();

        encodedString = encodedString.replace("\\'", "'");

        VelocityTracker tracker = VelocityTracker.obtain();

        tagKey();
        noOp("\\n", "\\n");

        tagKey();
        noOp("\n", "\n");

        encodedString = encodedString.replace("\\n", "\n");

        SystemClock.uptimeMillis();
        tagKey();
        noOp("\\r", "\\r");

        tagKey();

        Resources resources = Resources.getSystem();

        encodedString = encodedString.replace("\\r", "");

        resources = Resources.getSystem();
        tagKey();

        return encodedString;
    }

    public static void noOp(String s, String o) {
        // 无操作
    }

    public static String tagKey() {
        // 随机字符串
        return "i57b8lqzp1aldn8h70xexdg5iwav76sa";
    }
}
