/*
 * Keeps the running Application in a static field, so getInstance returns null until onCreate has
 * run. It owns the one TalkSettings that every screen reads through getSettings. onCreate fills
 * versionCode from the package manager; if that lookup fails, the stack trace is printed and
 * versionCode stays 0.
 */
package kenneth.rtalk;

import android.app.Application;
import android.content.pm.PackageManager;

import model.TalkSettings;

/**
 * The application: holds the one settings object that the screens share.
 */
public class AppHolder extends Application {
    private static AppHolder instance;
    private final TalkSettings settings = new TalkSettings();

    public static AppHolder getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            settings.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public TalkSettings getSettings() {
        return settings;
    }
}
