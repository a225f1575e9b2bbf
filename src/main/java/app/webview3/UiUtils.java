package app.webview3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.dispatch.ActionClickListener;
import app.dispatch.ActionRunner;
import app.webview.NavClickListener;

import app.shell.main.TextDecoder;
import shell.web.ui.WebActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

public abstract class UiUtils {

    public static final String[] labelsSecondary;
    public static final String[] labelsPrimary;
    public static HashMap values;
    public static int screenWidth;

    static {
        getVersionTag();
        SystemClock.elapsedRealtime();
        String[] labels = new String[5];
        String dataTail = TextDecoder.decode(decodeText(""));
        getVersionTag();
        trace("w7lhxIHFq+6fiMSTeDV4anhJOWpac1NETG5CdVoyTm14SU5qWXNTUMWr7p+IxJPDucO8xIM=",
                "w7lhxIHFq+6fiMSTeDV4anhJOWpac1NETG5CdVoyTm14SU5qWXNTUMWr7p+IxJPDucO8xIM=");
        String data = TextDecoder.decode(decodeText("w7lhxIHFq+6fiMSTeDV4anhJOWpac1NETG5CdVoyTm14SU5qWXNTUMWr7p+IxJPDucO8xIM="));
        getVersionTag();
        trace("w7phxIPFq+6fiMSTWmNlVXhKRmpac1NETG1KdGNHTm14SU5pN3ArSXhKRT3Fq+6fiMSTZmPEhQ==",
                "w7phxIPFq+6fiMSTWmNlVXhKRmpac1NETG1KdGNHTm14SU5pN3ArSXhKRT3Fq+6fiMSTZmPEhQ==");
        String dataSecondary = TextDecoder.decode(decodeText("w7phxIPFq+6fiMSTWmNlVXhKRmpac1NETG1KdGNHTm14SU5pN3ArSXhKRT3Fq+6fiMSTZmPEhQ=="));
        labels[0] = dataSecondary;
        getVersionTag();
        trace("x5bun4jEhcWr7p+IxJN4NXJGcThTVFkyYkVneTVuYVdaalpzU0R4YXRreEpNPcWr7p+IxJPDvMO8xIc=",
                "x5bun4jEhcWr7p+IxJN4NXJGcThTVFkyYkVneTVuYVdaalpzU0R4YXRreEpNPcWr7p+IxJPDvMO8xIc=");
        dataSecondary = TextDecoder.decode(decodeText("x5bun4jEhcWr7p+IxJN4NXJGcThTVFkyYkVneTVuYVdaalpzU0R4YXRreEpNPcWr7p+IxJPDvMO8xIc="));
        labels[1] = dataSecondary;
        getVersionTag();
        trace("YmbEh8Wr7p+IxJN4NWJGcThTVlkyYkVneTVxY0dWblkyYkVnMlR1bjRqRWdRPT3Fq+6fiMSTw7zDucSJ",
                "YmbEh8Wr7p+IxJN4NWJGcThTVlkyYkVneTVxY0dWblkyYkVnMlR1bjRqRWdRPT3Fq+6fiMSTw7zDucSJ");
        dataSecondary = TextDecoder.decode(decodeText("YmbEh8Wr7p+IxJN4NWJGcThTVlkyYkVneTVxY0dWblkyYkVnMlR1bjRqRWdRPT3Fq+6fiMSTw7zDucSJ"));
        labels[2] = dataSecondary;
        labels[3] = dataTail;
        labels[4] = data;
        labelsPrimary = labels;
        getVersionTag();
        trace("Y2XEicWr7p+IxJN3N3JEdWNTRFkyYkVneTV0Y0ROalpzU0Rac2VVeElNPcWr7p+IxJNmx5zEiw==",
                "Y2XEicWr7p+IxJN3N3JEdWNTRFkyYkVneTV0Y0ROalpzU0Rac2VVeElNPcWr7p+IxJNmx5zEiw==");
        String[] labelsPrimary = new String[18];
        dataSecondary = TextDecoder.decode(decodeText("Y2XEicWr7p+IxJN3N3JEdWNTRFkyYkVneTV0Y0ROalpzU0Rac2VVeElNPcWr7p+IxJNmx5zEiw=="));
        labelsPrimary[0] = dataSecondary;
        getVersionTag();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[1] = dataSecondary;
        getVersionTag();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[2] = dataSecondary;
        getVersionTag();
        VelocityTracker.obtain();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[3] = dataSecondary;
        getVersionTag();
        Executors.defaultThreadFactory();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[4] = dataSecondary;
        getVersionTag();
        trace("x5jHmsSTxavun4jEk3g1ekR1c1NOWTJiRWd5NXROR0pqWnNTRFpjZWF4STA9xavun4jEk2XFq8SV",
                "x5jHmsSTxavun4jEk3g1ekR1c1NOWTJiRWd5NXROR0pqWnNTRFpjZWF4STA9xavun4jEk2XFq8SV");
        dataSecondary = TextDecoder.decode(decodeText("x5jHmsSTxavun4jEk3g1ekR1c1NOWTJiRWd5NXROR0pqWnNTRFpjZWF4STA9xavun4jEk2XFq8SV"));
        labelsPrimary[5] = dataSecondary;
        getVersionTag();
        trace("w7lkxIHFq+6fiMSTeDVySG1NU1BZMmJFZ3k1dE5IQmpac1NEWmNlYXhJOD3Fq+6fiMST7p+IZsSD",
                "w7lkxIHFq+6fiMSTeDVySG1NU1BZMmJFZ3k1dE5IQmpac1NEWmNlYXhJOD3Fq+6fiMST7p+IZsSD");
        dataSecondary = TextDecoder.decode(decodeText("w7lkxIHFq+6fiMSTeDVySG1NU1BZMmJFZ3k1dE5IQmpac1NEWmNlYXhJOD3Fq+6fiMST7p+IZsSD"));
        labelsPrimary[6] = dataSecondary;
        getVersionTag();
        Looper.getMainLooper();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[7] = dataSecondary;
        getVersionTag();
        trace("YceWxIXFq+6fiMSTeDVUSGxNU1RZMmJFZ3k1dE5IWmpac1NEWnNlVXhKTT3Fq+6fiMSTZWXEhw==",
                "YceWxIXFq+6fiMSTeDVUSGxNU1RZMmJFZ3k1dE5IWmpac1NEWnNlVXhKTT3Fq+6fiMSTZWXEhw==");
        dataSecondary = TextDecoder.decode(decodeText("YceWxIXFq+6fiMSTeDVUSGxNU1RZMmJFZ3k1dE5IWmpac1NEWnNlVXhKTT3Fq+6fiMSTZWXEhw=="));
        labelsPrimary[8] = dataSecondary;
        getVersionTag();
        trace("w7xixIfFq+6fiMSTdzdySGxNU1ZZMmJFZ3k1dGIzWmpac1NEWThlYXhJRT3Fq+6fiMSTw7zDusSJ",
                "w7xixIfFq+6fiMSTdzdySGxNU1ZZMmJFZ3k1dGIzWmpac1NEWThlYXhJRT3Fq+6fiMSTw7zDusSJ");
        dataSecondary = TextDecoder.decode(decodeText("w7xixIfFq+6fiMSTdzdySGxNU1ZZMmJFZ3k1dGIzWmpac1NEWThlYXhJRT3Fq+6fiMSTw7zDusSJ"));
        labelsPrimary[9] = dataSecondary;
        getVersionTag();
        Thread.currentThread();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[10] = dataSecondary;
        getVersionTag();
        trace("x5TDucSLxavun4jEk1k4ZVd4SVZqWnNTRExtMXdNMk5teElObFljU0bFq+6fiMSTx5zDucSN",
                "x5TDucSLxavun4jEk1k4ZVd4SVZqWnNTRExtMXdNMk5teElObFljU0bFq+6fiMSTx5zDucSN");
        dataSecondary = TextDecoder.decode(decodeText("x5TDucSLxavun4jEk1k4ZVd4SVZqWnNTRExtMXdNMk5teElObFljU0bFq+6fiMSTx5zDucSN"));
        labelsPrimary[11] = dataSecondary;
        getVersionTag();
        trace("Y8ecxI3Fq+6fiMSTWk1lV3hJZGpac1NETG0xd1kyTm14SVB1bjRobHhJYz3Fq+6fiMSTx5THmMSP",
                "Y8ecxI3Fq+6fiMSTWk1lV3hJZGpac1NETG0xd1kyTm14SVB1bjRobHhJYz3Fq+6fiMSTx5THmMSP");
        dataSecondary = TextDecoder.decode(decodeText("Y8ecxI3Fq+6fiMSTWk1lV3hJZGpac1NETG0xd1kyTm14SVB1bjRobHhJYz3Fq+6fiMSTx5THmMSP"));
        labelsPrimary[12] = dataSecondary;
        getVersionTag();
        trace("ZcWrxI/Fq+6fiMSTN3ArSVlzU0pZMmJFZ3k1dGNHVmpac1NEWmNlYXhJaz3Fq+6fiMSTw7xmxJE=",
                "ZcWrxI/Fq+6fiMSTN3ArSVlzU0pZMmJFZ3k1dGNHVmpac1NEWmNlYXhJaz3Fq+6fiMSTw7xmxJE=");
        dataSecondary = TextDecoder.decode(decodeText("ZcWrxI/Fq+6fiMSTN3ArSVlzU0pZMmJFZ3k1dGNHVmpac1NEWmNlYXhJaz3Fq+6fiMSTw7xmxJE="));
        labelsPrimary[13] = dataSecondary;
        getVersionTag();
        trace("ZWPEkcWr7p+IxJN4YXRoeEl0alpzU0RMbTF3WldkalpzU0R3N3pIbU1TTMWr7p+IxJNlx5bEkw==",
                "ZWPEkcWr7p+IxJN4YXRoeEl0alpzU0RMbTF3WldkalpzU0R3N3pIbU1TTMWr7p+IxJNlx5bEkw==");
        dataSecondary = TextDecoder.decode(decodeText("ZWPEkcWr7p+IxJN4YXRoeEl0alpzU0RMbTF3WldkalpzU0R3N3pIbU1TTMWr7p+IxJNlx5bEkw=="));
        labelsPrimary[14] = dataSecondary;
        getVersionTag();
        System.currentTimeMillis();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[15] = dataSecondary;
        getVersionTag();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[16] = dataSecondary;
        getVersionTag();
        Resources.getSystem();
        dataSecondary = TextDecoder.decode(decodeText(""));
        labelsPrimary[17] = dataSecondary;
        labelsSecondary = labelsPrimary;
        getVersionTag();
    }

    // Intentionally empty.
    public static void trace(String methodName, String thread) {
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        try {
            Thread.yield();

            byte[] data = Base64.decode(text, Base64.DEFAULT);
            Thread.yield();
            String decoded = new String(data);

            getVersionTag();
            Locale.getDefault();

            text = decoded.split("\u016b\ue7c8\u0113")[1];
        } catch (Exception ex) {

            getVersionTag();
            return text;
        }
        SystemClock.elapsedRealtime();
        getVersionTag();
        trace("\\'", "\\'");

        getVersionTag();
        trace("'", "'");
        text = text.replace("\\'", "'");
        getVersionTag();
        ViewConfiguration.getPressedStateDuration();
        getVersionTag();
        trace("\n", "\n");

        text = text.replace("\\n", "\n");
        Locale.getDefault();
        getVersionTag();
        Executors.defaultThreadFactory();
        getVersionTag();
        text = text.replace("\\r", "");
        getVersionTag();
        return text;
    }


    public static void putParsed(String key, String value) {

        if (values == null) {
            values = new HashMap();
        }

        if (!values.containsKey(key)) {


            if (value != null) {
                getVersionTag();
                trace("=", "=");

                if (value.contains("=")) {
                    String[] split = value.split("=");
                    if (split != null && split.length >= 2) {
                        getVersionTag();
                        getVersionTag();
                        trace("", "");
                        value = split[1].replace("\"", "");
                        getVersionTag();
                        Collections.emptySet();
                        value = value.replace("]", "");
                        values.put(key, value);
                    }
                } else {
                    values.put(key, value);
                }
            } else {

                values.put(key, value);
            }

        } else {
            getVersionTag();
            return;
        }
        getVersionTag();
    }


    public static void showMessage(Context context, String message) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new ActionRunner(context, message, 13));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        getVersionTag();
    }


    public static void showOverlay(Context context, String link) {

        WebActivity activity = (WebActivity) context;
        activity.bottomBar.setVisibility(View.VISIBLE);
        activity.leftButton.setOnClickListener(new ActionClickListener(activity, link, 2));
        activity.leftButton.performClick();
        activity.middleButton.setOnClickListener(new NavClickListener(activity, 1));
        activity.rightButton.setOnClickListener(new NavClickListener(activity, 2));
        getVersionTag();
    }

    public static String getVersionTag() {
        return "xzp76z9fc9yrlzjz4xghkde105j_ddxu";
    }


}
