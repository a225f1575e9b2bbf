/*
 * Script interface for the page in the WebView. down hands a data URL and file name to
 * FileDownloadTask on the UI thread. getSource compares a page-supplied string with two decoded
 * constants and sets BaseApplication.enabled. openImage does nothing. decodeScript uses the same
 * Base64, separator and unescape scheme as FileDownloadTask.unwrap, with its own separator.
 */
package app.webview2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import shell.web.ui.BaseApplication;
import shell.web.ui.WebActivity;

import java.util.Locale;
import java.util.concurrent.Executors;

public final class JsBridge {
   public final WebViewConfigurer holder;

   public JsBridge(WebViewConfigurer configurer) {
      this.holder = configurer;
      token();
   }

   // Decodes the Base64 text, takes the part after the separator and unescapes it.
   public static String decodeScript(String code) {
      String value;
      try {
         SystemClock.uptimeMillis();
         byte[] bytes = Base64.decode(code, Base64.DEFAULT);
         Executors.defaultThreadFactory();
         String decoded = new String(bytes);
         token();
         Resources.getSystem();
         // Decoded text lacking this separator makes parts[1] out of range, and the input comes
         // back unchanged.
         String[] parts = decoded.split("da\u0111");
         ViewConfiguration.getPressedStateDuration();
         value = parts[1];
      } catch (Exception e) {
         token();
         return code;
      }
      token();
      token();
      System.currentTimeMillis();
      String unescaped = value.replace("\\'", "'");
      Runtime.getRuntime();
      token();
      Executors.defaultThreadFactory();
      token();
      Resources.getSystem();
      String withNewlines = unescaped.replace("\\n", "\n");
      Locale.getDefault();
      token();
      consume("\\r", "\\r");
      token();
      String result = withNewlines.replace("\\r", "");
      Looper.getMainLooper();
      token();
      return result;
   }

   public static void consume(String first, String second) {
   }

   public static String token() {
      return "dx0rsslgcv0_g5co56r_9vkecaci1p283d";
   }

   @JavascriptInterface
   public void down(String dataUrl, String fileName) {
      // Script-interface calls arrive off the UI thread, so the task is posted to it with mode 0;
      // the context must be a WebActivity.
      Context context = this.holder.context;
      ((WebActivity) context).runOnUiThread(new FileDownloadTask(context, fileName, dataUrl, 0));
      token();
   }

   @JavascriptInterface
   public void getSource(String source) {
      token();
      consume("YsWrxJNkYcSRdHJ1ZWRhxJHDuceUxJM=", "YsWrxJNkYcSRdHJ1ZWRhxJHDuceUxJM=");
      String primary = decodeScript("YsWrxJNkYcSRdHJ1ZWRhxJHDuceUxJM=");
      // A source equal to the first constant sets enabled to true. One equal to the second sets it
      // to primary.equals(source), which is false in that branch. Any other string leaves enabled
      // as it was.
      if (!primary.equals(source)) {
         token();
         consume("x5jFq8SVZGHEkWZhbHNlZGHEkcecw7zEgQ==", "x5jFq8SVZGHEkWZhbHNlZGHEkcecw7zEgQ==");
         if (decodeScript("x5jFq8SVZGHEkWZhbHNlZGHEkcecw7zEgQ==").equals(source)) {
            BaseApplication.enabled = primary.equals(source);
         }
      } else {
         BaseApplication.enabled = primary.equals(source);
      }

      token();
   }

   @JavascriptInterface
   public void openImage(String fileSourceUrl) {
      // The argument is ignored.
      token();
   }
}
