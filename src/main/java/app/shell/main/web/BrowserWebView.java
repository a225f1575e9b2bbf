package app.shell.main.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.dispatch.TouchHandler;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BrowserWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.getView().setClickable(true);
        getView().setOnTouchListener(new TouchHandler(3, this));

        tagKey();
    }

    public static String tagKey() {
        // 随机字符串
        return "pu6hg2fknkpq6dnq8rq3df_kv8nxnejipf5m";
    }

    public static void noOp(String s, String o) {
        // 无操作
    }

    public static String decodeString(String encodedString) {
        // 取分隔符后的部分，解码失败时返回原字符串
        try {
            Collections.emptyList();

            byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);

            Calendar calendar = Calendar.getInstance();
            String decodedString = new String(decodedBytes);

            tagKey();
            noOp("\ue7c8" + "\u01dc" +"\u0113", "\ue7c8" + "\u01dc" +"\u0113");

            String[] parts = decodedString.split("\ue7c8" + "\u01dc" +"\u0113");
            SystemClock.elapsedRealtime();

            encodedString = parts[1];
        } catch (Exception exception) {
            tagKey();
            return encodedString;
        }

        tagKey();
        noOp("\\'", "\\'");
        tagKey();
        noOp("'", "'");

        encodedString = encodedString.replace("\\'", "'");

        Thread thread = Thread.currentThread();
        tagKey();
        TimeUnit.values();
        tagKey();
        Collections.emptyList();

        encodedString = encodedString.replace("\\n", "\n");
        Collections.emptySet();
        tagKey();
        Locale locale = Locale.getDefault();
        tagKey();
        noOp("", "");

        encodedString = encodedString.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        tagKey();

        return encodedString;
    }
}
