package nl.ixmeno.inceptionmms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import nl.ixmeno.inceptionmms.models.PreferencesEnum;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.server.StandInServer;

/**
 * Helpers shared by the tests: the stand-in server, a signed-in session and waiting for the app's
 * background work.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** AsyncTasks handed over by the app and not yet finished; see {@link #countTasks()}. */
    private static AtomicInteger pendingTasks = new AtomicInteger();

    /**
     * Counts each AsyncTask from the moment the app hands it over until it has run, so that
     * waitForTasks can't pass before a task started. The tasks still run on AsyncTask's executor.
     */
    private static void countTasks() {
        AtomicInteger pending = new AtomicInteger();
        pendingTasks = pending;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
    }

    /**
     * Starts the stand-in server and counts the app's AsyncTasks for waitForTasks; the user has
     * granted the storage permission the app asks for.
     */
    static StandInServer startServer() throws Exception {
        countTasks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInServer server = new StandInServer(new File("stubs/data"), 0);
        server.start();
        return server;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static InceptionPreferences preferences() {
        return new InceptionPreferences(context());
    }

    /** Signs in through DataManager, as LoginActivity does, and keeps the server URL and user. */
    static void signIn(StandInServer server, String username, String password) {
        DataManager manager = new DataManager(context(), server.getBaseUrl());
        manager.login(username, password, "xhdpi");
        if (manager.finishedWithError()) {
            throw new AssertionError("login failed: " + manager.getLastError());
        }
        preferences().savePreference(PreferencesEnum.USERNAME, username);
        preferences().savePreference(PreferencesEnum.SERVER_BASE_URL, server.getBaseUrl());
    }

    /** Starts the activity an intent resolves to, as the system would, and waits for its loading. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        ResolveInfo target = context().getPackageManager().resolveActivity(intent, 0);
        if (target == null) {
            throw new AssertionError("no activity for " + intent);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(target.activityInfo.name);
            T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            waitForTasks();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the given one started, opened. */
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started from " + from);
        }
        return launch(intent);
    }

    /** Runs the main looper until the AsyncTasks are done and nothing is due on it. */
    static void waitForTasks() {
        waitUntil(() -> pendingTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition has held three times in a row. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        int held = 0;
        while (held < 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            held = condition.getAsBoolean() ? held + 1 : 0;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
