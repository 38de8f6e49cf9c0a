package nl.ixmeno.inceptionmms;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import nl.ixmeno.inceptionmms.utils.CrashLogger;

/**
 * Application class for storing global data.
 *
 */
public final class InceptionApplication extends Application {

    /**
     * Assigned only in onCreate. getAppSettings returns null before the application has been
     * created.
     */
    private static InceptionPreferences applicationSettings;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Fabric reporting
        Fabric.with(this, new Crashlytics());

        // Initialize Local Crashlogger Instance
        CrashLogger.reset(new CrashLogger());

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        Log.i(getClass().getName(), "Inception application started, onCreate.");
        applicationSettings = new InceptionPreferences(getBaseContext());
    }

    public static InceptionPreferences getAppSettings() {
        return applicationSettings;
    }

    /**
     * The external storage directory for this application (Android/data/&lt;package&gt;/ on the
     * external storage). The directory is created when it does not exist yet.
     *
     * @return File directory for this application.
     */
    public File getApplicationExternalFilesDir() {
        // Built from the external storage root as <root>/Android/data/<package>/. The result of
        // mkdirs is not checked, so the returned directory may still be missing.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/" + this.getPackageName() + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
