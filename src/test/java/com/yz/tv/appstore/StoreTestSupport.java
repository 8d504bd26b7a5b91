/*
 * The helpers are static and share state only through the process. startServer puts the server's
 * url in the system property appstore.api, which serverUrl reads back, and the other helpers set
 * Robolectric's shadows of the package manager, connectivity, StatFs and activity manager. The
 * usual order is launch to build HomeActivity, then nextStarted to read what it started and open
 * to build that. waitFor, idleFor and press advance the main looper's clock, so that answers
 * posted from background threads are handled on the test thread.
 */
package com.yz.tv.appstore;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yz.tv.appstore.activity.HomeActivity;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.stubs.StoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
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
        // Set after the server is up, so the property always names a listening server; a later
        // startServer overwrites it with the new url.
        System.setProperty("appstore.api", server.getApiUrl());
        return server;
    }

    /** The url of a file that the server serves, such as "/apk/com.example.chess.apk". */
    public static String serverUrl(String path) {
        // Needs startServer first, since the property is otherwise null; every "/as.htm" in the
        // api url is replaced, for example ".../as.htm" becomes ".../apk/com.example.chess.apk".
        return System.getProperty("appstore.api").replace("/as.htm", path);
    }

    /**
     * Installs a launchable package in the device's package manager, as the system's installer
     * leaves it; no broadcast is sent.
     */
    public static void installApp(String packageName, int versionCode) {
        installApp(packageName, versionCode, true);
    }

    /** As installApp; a package that is not launchable has no launcher activity. */
    public static void installApp(String packageName, int versionCode, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // A version code of 3 gives the name "3.0".
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is the text after the last dot, so "com.example.tool1" gives "tool1"; a name
        // with no dot gives index -1 + 1 = 0, the whole name.
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // a device's app icons are bitmaps, where Robolectric's default one is adaptive
        pm.setApplicationIcon(packageName, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        if (!launchable) {
            return;
        }
        // A launcher query finds the package only through this activity and its MAIN/LAUNCHER
        // filter; a package that is not launchable gets neither.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Forgets the installed apps that earlier tests of this process left in the store's cache, as
     * a new process starts without them.
     */
    public static void forgetEarlierApps() {
        for (InstalledAppInfo app : InstalledAppCache.getInstance().getAllApps()) {
            // Removes entries one package at a time through the cache's static removeAppInfo.
            InstalledAppCache.removeAppInfo(app.getPkName());
        }
    }

    /**
     * A download server whose network drops: each request gets the headers of the whole apk and
     * its first bytes, then the connection stays silent for holdMillis and is reset.
     */
    public static ServerSocket droppingPeer(int port, byte[] apk, int sent, long holdMillis) throws Exception {
        ServerSocket peer = new ServerSocket();
        // Must be set before bind to take effect; it lets a fixed port be bound again soon after
        // an earlier socket on it closed.
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress("127.0.0.1", port));
        // The accept loop ends when the returned socket is closed, because accept then throws;
        // daemon threads never keep the JVM alive.
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = peer.accept();
                    // One thread per connection, so a connection held for holdMillis does not stop
                    // the next request from being accepted.
                    Thread answer = new Thread(() -> {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            // Reads up to the blank line that ends the headers; a stream that ends
                            // first gives null, whose exception is swallowed below.
                            while (!in.readLine().isEmpty()) {
                                // the request's headers
                            }
                            OutputStream out = socket.getOutputStream();
                            // The length announced is the whole apk while only sent bytes follow,
                            // so the client is left waiting for a body that never completes.
                            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes());
                            out.write(apk, 0, sent);
                            out.flush();
                            Thread.sleep(holdMillis);
                            // A zero linger makes close send a reset instead of a normal end of
                            // stream, so the client sees a broken connection.
                            socket.setSoLinger(true, 0);
                            socket.close();
                        } catch (Exception dropped) {
                            // the other side went first
                        }
                    });
                    answer.setDaemon(true);
                    answer.start();
                }
            } catch (Exception closed) {
                // the peer is gone
            }
        });
        thread.setDaemon(true);
        thread.start();
        return peer;
    }

    /**
     * A store that fails: it answers each request with a server error, keeping the request's body.
     */
    public static ServerSocket failingStore(List<String> requests) throws Exception {
        return answeringStore(requests, "HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n");
    }

    /** A store that gives each request the same HTTP answer, keeping the request's body. */
    public static ServerSocket answeringStore(List<String> requests, String answer) throws Exception {
        // Port 0 takes any free port, with a backlog of 50, on loopback only; callers find the
        // port through getLocalPort.
        ServerSocket peer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    // Serves one connection at a time and closes each after the single answer.
                    try (Socket socket = peer.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        int length = 0;
                        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                // "content-length:" is 15 characters, so the number starts at
                                // index 15; the header is matched in any case.
                                length = Integer.parseInt(line.substring(15).trim());
                            }
                        }
                        char[] body = new char[length];
                        // read may return fewer characters than asked, so the loop goes on until
                        // the whole announced length is in body.
                        for (int n = 0; n < length; n += in.read(body, n, length - n)) {
                            // the form body
                        }
                        // The form body is stored URL-decoded as UTF-8, so tests compare plain
                        // field values.
                        requests.add(URLDecoder.decode(new String(body), "UTF-8"));
                        socket.getOutputStream().write(answer.getBytes());
                    }
                }
            } catch (Exception closed) {
                // the peer is gone
            }
        });
        thread.setDaemon(true);
        thread.start();
        return peer;
    }

    /** Switches the device's network on (wifi) or off, with the connectivity broadcast. */
    public static void setNetwork(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, type wifi, subtype 0, available, and the coarse
        // state, both following connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Receivers registered for the connectivity action get this broadcast only when the looper
        // runs, which the 10 ms idle does.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(10);
    }

    /** Gives the data partition 2 GB free of 4 GB, as a device has. */
    public static void giveFreeSpace() {
        // Registered under both spellings, so a StatFs for either path finds the stats.
        for (String path : new String[] { "/data", "data/" }) {
            // Robolectric's StatFs shadow uses 4096-byte blocks: 1,000,000 blocks are about 4 GB,
            // and 500,000 free and available blocks are about 2 GB.
            ShadowStatFs.registerStats(path, 1000000, 500000, 500000);
        }
    }

    /**
     * Starts HomeActivity as the launcher does: the only activity of a new task, the main intent.
     */
    public static ActivityController<HomeActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts HomeActivity with the intent, as the only activity of a new task. */
    public static ActivityController<HomeActivity> launch(Intent intent) {
        // Done before the activity is built, so focus requested during onCreate holds.
        leaveTouchMode();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        Context context = RuntimeEnvironment.getApplication();
        // The activity manager then reports one running task that holds one activity.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /** A TV has a remote, not a touch screen: views take the focus as the D-pad gives it. */
    public static void leaveTouchMode() {
        ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
    }

    /** Starts the store server on the port again, once the sockets that used the port are gone. */
    public static StoreServer restartServer(int port) throws Exception {
        // Up to 51 attempts 100 ms apart, about 5 s, before the last BindException is rethrown;
        // any other failure is thrown at once.
        for (int i = 0; ; i++) {
            try {
                return StoreServer.start(port);
            } catch (BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Waits for the app to start an activity (or the installer) and gives its intent. */
    public static Intent nextStarted() throws InterruptedException {
        // peek leaves the intent in place; getNextStartedActivity then consumes it, so the next
        // call waits for a later start.
        waitFor("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity that the app started last, built and shown as the system would. */
    public static Activity openStarted() throws InterruptedException {
        return open(nextStarted()).get();
    }

    /** The activity of a started intent, built and shown as the system would. */
    public static ActivityController<? extends Activity> open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first text view under the group that shows the text, or null. */
    public static View withText(ViewGroup group, String text) {
        // Searches depth first in child order, so a matching text view beats anything later in the
        // tree; contentEquals compares characters, not CharSequence types.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            View found = child instanceof ViewGroup ? withText((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses a key of the remote (down and up) in the activity, as the system hands it over. */
    public static boolean press(Activity activity, int keyCode) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Handles whatever the key handlers posted before the caller checks the result.
        ShadowLooper.idleMainLooper();
        return handled;
    }

    /** Lets the main looper run for the given time, as the clock goes on. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock going on, until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms looper time and 10 ms real sleep make 10 s on the looper clock and
        // at least 10 s of real time, which gives background threads a chance to answer.
        for (int i = 0; i < 1000; i++) {
            idleFor(10);
            // Checked after the idle, so a condition that already holds still costs one 10 ms
            // step.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
