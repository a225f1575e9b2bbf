package app.shell.main.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import app.webview3.UiUtils;

import app.shell.main.web.BrowserWebView;
import shell.web.ui.WebActivity;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TencentWebView extends BrowserWebView {

    public View.OnTouchListener touchListener;
    public float lastTouchX;

    public TencentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tagKey2();
    }

    public static String tagKey2() {
        // 随机字符串
        return "cz2_n44f2wxvtmayv2fez";
    }

    public static String decodeString(String encodedString) {
        // 取分隔符后的部分，解码失败时返回原字符串
        try {
            byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);

            Locale locale = Locale.getDefault();

            String decodedString = new String(decodedBytes);

            tagKey2();
            noOp2("\u00fc" + "\ue7c8" + "\u0115", "\u00fc" + "\ue7c8" + "\u0115");

            String[] parts = decodedString.split("\u00fc" + "\ue7c8" + "\u0115");

            Executors.defaultThreadFactory();

            encodedString = parts[1];
        } catch (Exception exception) {
            tagKey2();
            return encodedString;
        }

        tagKey2();

        Parcel.obtain();

        tagKey2();
        noOp2("'", "'");

        encodedString = encodedString.replace("\\'", "'");

        Looper looper = Looper.getMainLooper();
        tagKey2();
        noOp2("\\n", "\\n");

        tagKey2();
        noOp2("\n", "\n");

        encodedString = encodedString.replace("\\n", "\n");
        tagKey2();
        TimeUnit.values();

        tagKey2();
        noOp2("", "");

        encodedString = encodedString.replace("\\r", "");
        tagKey2();

        return encodedString;
    }

    public static void noOp2(String s, String o) {
        // 无操作
    }


    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        tagKey2();
    }
    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        tagKey2();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

        if (range == 0) {
            return false;
        }

        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        requestDisallowInterceptTouchEvent(true);

        if(null != touchListener) {
            touchListener.onTouch(this, ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ev.getRawY();
                lastTouchX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 按下位置靠近左边缘时允许父视图拦截
                if (lastTouchX < 1.0f * UiUtils.screenWidth / 5) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setWebViewPage(WebActivity activity) {
        tagKey2();
    }
    public void setParent(int i) {
        tagKey2();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
        tagKey2();
    }
}
