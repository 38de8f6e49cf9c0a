/*
 * A java.util.logging Handler that writes each loggable record to logcat. When a record carries a
 * throwable, the handler also reports it to Crashlytics, tagged with the user name and server URL
 * from the app preferences. reset installs a handler as the root logger's only handler, so records
 * from every logger pass through it. close and flush do nothing because nothing is buffered.
 */
package nl.ixmeno.inceptionmms.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import nl.ixmeno.inceptionmms.InceptionApplication;
import nl.ixmeno.inceptionmms.InceptionPreferences;
import nl.ixmeno.inceptionmms.models.PreferencesEnum;

/**
 * java.util.logging handler that forwards records to logcat and exceptions to Crashlytics
 */
public class CrashLogger extends Handler {

    /**
     * Replaces all handlers of the root logger with the given handler
     */
    public static void reset(Handler newHandler) {
        // Removing the existing handlers first stops records from also going to whatever handlers
        // the root logger already had.
        Logger root = LogManager.getLogManager().getLogger("");
        for (Handler h : root.getHandlers()) {
            root.removeHandler(h);
        }
        root.addHandler(newHandler);
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        // isLoggable applies this handler's own level and filter before any output is written.
        if (super.isLoggable(record)) {
            String name = record.getLoggerName();
            // Only the last 30 characters of a long logger name are kept as the tag; a
            // 40-character name keeps characters 10 to 39.
            if (name != null && name.length() > 30) {
                name = name.substring(name.length() - 30);
            }

            try {
                int level = record.getLevel().intValue();
                int log_level;
                // The java.util.logging thresholds map as SEVERE 1000 to ERROR, WARNING 900 to
                // WARN and INFO 800 to INFO, while CONFIG 700 and anything lower map to DEBUG.
                if (level >= 1000) {
                    log_level = Log.ERROR;
                } else if (level >= 900) {
                    log_level = Log.WARN;
                } else if (level >= 800) {
                    log_level = Log.INFO;
                } else {
                    log_level = Log.DEBUG;
                }

                if (record.getThrown() != null) {
                    Log.println(log_level, name, Log.getStackTraceString(record.getThrown()));


                    InceptionPreferences prefs = InceptionApplication.getAppSettings();
                    String serverUrl = prefs.getPreference(PreferencesEnum.SERVER_BASE_URL, "Serverless");
                    String username = prefs.getPreference(PreferencesEnum.USERNAME, "(anonymous)");
                    // The identifier combines both preferences, such as "(anonymous) @ Serverless"
                    // when neither is set.
                    Crashlytics.setUserIdentifier(username+" @ "+serverUrl);
                    Crashlytics.setUserName(username);
                    if (record.getMessage() != null) {
                        Crashlytics.setString("message", record.getMessage());
                    }

                    Crashlytics.logException(record.getThrown());

                } else {
                    Log.println(log_level, name, record.getMessage());
                }
            } catch (RuntimeException e) {
                Log.e("CrashLogger", "Error logging message", e);
            }
        }
    }
}
