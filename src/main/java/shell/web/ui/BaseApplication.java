package shell.web.ui;

import android.app.Application;
import android.content.Context;

import config.AppConfig;

/**
 * The manifest's application: keeps the app context and the fullscreen-video flags, and loads the
 * settings at start.
 */
public class BaseApplication extends Application {
    public static Context instance;
    public static boolean enabled;
    public static boolean paused;

    @Override
    public void onCreate() {
        super.onCreate();
        // A static reference to the application context.
        instance = this;
        // Settings load here, before any activity's onCreate reads AppConfig.
        AppConfig.load(this);
    }
}
