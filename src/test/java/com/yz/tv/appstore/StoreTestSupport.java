package com.yz.tv.appstore;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.yz.tv.appstore.activity.HomeActivity;
import com.yz.tv.stubs.StoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the store server replacement, the device's free space, and waiting for
 * answers that come back on the main thread.
 */
public final class StoreTestSupport {

    /** Starts the store server replacement and points the app at it. */
    public static StoreServer startServer() throws Exception {
        StoreServer server = StoreServer.start(0);
        System.setProperty("appstore.api", server.getApiUrl());
        return server;
    }

    /** The url of a file that the server serves, such as "/apk/com.example.chess.apk". */
    public static String serverUrl(String path) {
        return System.getProperty("appstore.api").replace("/as.htm", path);
    }

    /** Gives the data partition 2 GB free of 4 GB, as a device has. */
    public static void giveFreeSpace() {
        for (String path : new String[] { "/data", "data/" }) {
            ShadowStatFs.registerStats(path, 1000000, 500000, 500000);
        }
    }

    /**
     * Starts HomeActivity as the launcher does: the only activity of a new task, the main intent.
     */
    public static ActivityController<HomeActivity> launch() {
        leaveTouchMode();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(HomeActivity.class, main).setup();
    }

    /** A TV has a remote, not a touch screen: views take the focus as the D-pad gives it. */
    public static void leaveTouchMode() {
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
    }

    /** The activity that the app started last, built and shown as the system would. */
    public static Activity openStarted() throws InterruptedException {
        waitFor("an activity to start", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
