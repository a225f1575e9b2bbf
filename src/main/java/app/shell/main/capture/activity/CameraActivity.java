package app.shell.main.capture.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dispatch.ActionRunner;

import base.LifecycleOwnerHelper;
import base.BaseActivity;

import common.CameraCallback;
import common.TaskExecutor;

import camera.CameraHolder;
import camera.AnimatorListener;
import camera.ChoiceListener;
import camera.PreviewBuffer;

import preview.PreviewThread;
import preview.PreviewLooperThread;

import listener.ButtonClickListener;

import com.webapp.R;

import app.shell.main.capture.view.PreviewSurface;
import app.shell.main.TextDecoder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, CameraCallback {

    public boolean resumed;
    public RelativeLayout backButton;
    public RelativeLayout flashButton;
    public TextView pickPictureText;
    public ProgressDialog progressDialog;
    public String selectedPath;
    public PreviewThread previewThread;
    public PreviewSurface previewView;
    public boolean surfaceReady;
    public final LifecycleOwnerHelper lifecycleHelper = new LifecycleOwnerHelper(this);
    public boolean flashOn = false;

    public CameraActivity() {
        super();
        tagKey();
    }

    public static void noOp(String string, String string2) {
        // 无操作
    }

    public static String tagKey() {
        // 随机字符串
        return "oy9oha2ctev8zf9irvppuglsihvns4bxpjee9wk_3_99x8mcu";
    }

    public static String decodeString(String str) {
        // 取分隔符后的部分，解码失败时返回原字符串
        String rawString;
        try {
            byte[] rawData = Base64.decode(str, Base64.DEFAULT);
            Collections.emptyList();
            rawString = new String(rawData);
            tagKey();
            TimeUnit.values();
            String[] parts = rawString.split("\ue7c8"+"e"+"\u010d");
            Locale.getDefault();
            rawString = parts[1];
        } catch (Exception e) {
            tagKey();
            return str;
        }

        Runtime.getRuntime();
        tagKey();
        noOp("\\'", "\\'");
        tagKey();
        noOp("'", "'");
        rawString = rawString.replace("\\'", "'");
        Locale.getDefault();
        tagKey();
        noOp("\\n", "\\n");
        tagKey();
        Collections.emptySet();
        rawString = rawString.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        tagKey();
        noOp("\\r", "\\r");
        tagKey();
        ViewConfiguration.getPressedStateDuration();
        rawString = rawString.replace("\\r", "");
        System.currentTimeMillis();
        tagKey();

        return rawString;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        Application application = this.getApplication();
        if (CameraHolder.instance == null) {
            CameraHolder.instance = new CameraHolder(application);
        }

        this.previewView = (PreviewSurface)this.findViewById(R.id.e_);
        this.backButton = (RelativeLayout)this.findViewById(R.id.dt);
        this.flashButton = (RelativeLayout)this.findViewById(R.id.du);
        this.pickPictureText = (TextView)this.findViewById(R.id.e7);
        this.backButton.setOnClickListener(new ButtonClickListener(this, 0));
        this.flashButton.setOnClickListener(new ButtonClickListener(this, 1));
        this.pickPictureText.setOnClickListener(new ButtonClickListener(this, 2));
        this.surfaceReady = false;
        tagKey();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView)this.findViewById(R.id.dx)).getHolder();
        if (this.surfaceReady) {
            boolean previewStarted = false;
            try {
                CameraHolder.instance.startPreview(holder);
                previewStarted = true;
            } catch (IOException | RuntimeException e) {
            }

            if (previewStarted && this.previewThread == null) {
                this.previewThread = new PreviewThread(this, null, null);
            }
        } else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        tagKey();
        noOp("Ze6fiMSB7p+IZcSNdzduRHZNU0xZMmJFZzJGMVpHbHZZMmJFZzJMSG5NU0zun4hlxI1m7p+IxIM=", "Ze6fiMSB7p+IZcSNdzduRHZNU0xZMmJFZzJGMVpHbHZZMmJFZzJMSG5NU0zun4hlxI1m7p+IxIM=");
        AudioManager audioManager = (AudioManager)this.getSystemService(TextDecoder.decode(decodeString("Ze6fiMSB7p+IZcSNdzduRHZNU0xZMmJFZzJGMVpHbHZZMmJFZzJMSG5NU0zun4hlxI1m7p+IxIM=")));
        audioManager.getRingerMode();

        this.resumed = true;
        tagKey();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.flashOn) {
            this.flashOn = !this.flashOn;
            this.toggleFlash();
        }

        PreviewThread thread = this.previewThread;
        if (thread != null) {
            thread.state = 3;
            CameraHolder instance = CameraHolder.instance;
            Camera camera = CameraHolder.camera;
            if (camera != null) {
                if (instance.previewing) {
                    if (!instance.callbackSet) {
                        camera.setPreviewCallback(null);
                    }

                    CameraHolder.camera.stopPreview();
                    AnimatorListener listener = instance.listener;
                    listener.owner = null;
                    listener.index = 0;
                    PreviewBuffer buffer = instance.buffer;
                    buffer.data = null;
                    buffer.count = 0;
                    instance.previewing = false;
                }
            }

            PreviewLooperThread looper = thread.looper;

            try {
                looper.latch.await();
            } catch (InterruptedException ignored) {
            }

            Message.obtain(looper.handler, R.id.dp).sendToTarget();

            try {
                looper.join();
            } catch (InterruptedException ignored) {
            }

            thread.removeMessages(R.id.d6);
            thread.removeMessages(R.id.d5);
            this.previewThread = null;
        }

        if (CameraHolder.camera != null) {
            Object target = ChoiceListener.target;
            if (target != null) {
                // 通过反射传入 false
                Object[] args = new Object[]{Boolean.FALSE};
                Method method = ChoiceListener.method;
                Thread.currentThread();
                ChoiceListener.invoke(method, target, args);
            }
            CameraHolder.camera.release();
            CameraHolder.camera = null;
        }
        tagKey();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        tagKey();
    }
    
    public final void toggleFlash() {
        if (CameraHolder.camera == null) {
            CameraHolder.camera = Camera.open();
        }

        Camera camera = CameraHolder.camera;
        if (this.flashOn) {
            this.flashButton.setBackground(this.getResources().getDrawable(R.drawable.ay));
            Camera.Parameters parameters = camera.getParameters();
            tagKey();
            System.nanoTime();
            String flashMode = TextDecoder.decode(decodeString(""));
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            tagKey();
        } else {
            this.flashButton.setBackground(this.getResources().getDrawable(R.drawable.b3));
            Camera.Parameters parameters = camera.getParameters();
            tagKey();
            String flashMode = "off";
            noOp("off", "off");
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            tagKey();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 100) {
            Uri uri = data.getData();
            String selectedPath = null;

            try {
                String docId = DocumentsContract.getDocumentId(uri);
                tagKey();
                System.currentTimeMillis();
                String[] split = docId.split(":");
                if (split != null) {
                    String id = split.length > 1 ? split[1] : split[0];
                    String[] projection = new String[1];
                    tagKey();
                    ViewConfiguration.getPressedStateDuration();
                    projection[0] = TextDecoder.decode(decodeString(""));
                    tagKey();
                    Locale.getDefault();
                    String selection = TextDecoder.decode(decodeString(""));
                    String[] selectionArgs = {id};
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    String path = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    selectedPath = path;
                }
            } catch (Exception ignored) {
            }

            this.selectedPath = selectedPath;
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
            }

            tagKey();
            noOp("w7llxJPun4hlxI1Zc084eElsalpzU0Q1cTJqNVp5bzVvbXI1bytQTGk0dVkyYkVnMlR1bjRqRWlRPT3un4hlxI3HnGPElQ==", "w7llxJPun4hlxI1Zc084eElsalpzU0Q1cTJqNVp5bzVvbXI1bytQTGk0dVkyYkVnMlR1bjRqRWlRPT3un4hlxI3HnGPElQ==");
            String progressMessage = TextDecoder.decode(decodeString("w7llxJPun4hlxI1Zc084eElsalpzU0Q1cTJqNVp5bzVvbXI1bytQTGk0dVkyYkVnMlR1bjRqRWlRPT3un4hlxI3HnGPElQ=="));
            this.progressDialog.setMessage(progressMessage);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            TaskExecutor.getInstance().execute(new ActionRunner(this, 12, null));
        }

        super.onActivityResult(requestCode, resultCode, data);
        tagKey();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (!this.surfaceReady) {
            this.surfaceReady = true;

            try {
                CameraHolder.instance.startPreview(holder);
            } catch (IOException | RuntimeException e) {
                tagKey();
                return;
            }

            if (this.previewThread == null) {
                this.previewThread = new PreviewThread(this, null, null);
            }
        }
        tagKey();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        tagKey();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceReady = false;
        tagKey();
    }
}
