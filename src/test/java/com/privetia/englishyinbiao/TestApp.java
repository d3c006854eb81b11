/*
 * Holds the steps the tests share. reset clears the static state the app keeps in
 * HomeGroupActivity, Constant and PrefUtil, makes a temp data directory and starts a StubServer on
 * it, then saves that server's URL in the app's preferences, so it must run before the other
 * helpers. Tests then seed users and served files in dataDir and start the home activity, and stop
 * shuts the server. waitFor polls by advancing the paused main looper while real time passes for
 * other threads.
 */
package com.privetia.englishyinbiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared test steps: a fresh install, the stub server on 127.0.0.1, and the app started as the host starts it. */
public final class TestApp {
    /**
     * Replaced on each reset and set to null by stop.
     */
    public static StubServer server;
    /**
     * A new temp directory on each reset; the server reads users.txt and files/ from it on each
     * request.
     */
    public static File dataDir;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        // Statics outlive a test in the same JVM while each test gets a new application, so the
        // cached preferences and paths are cleared here.
        PrefUtil.preferences = null;
        HomeGroupActivity.countFromFile = 0;
        HomeGroupActivity.destoryList = new ArrayList<String>();
        HomeGroupActivity.isHaveNewVersion = false;
        HomeGroupActivity.exceptionStr = null;
        Constant.URL_IP = null;
        Constant.WORDS_DIR_PATH = null;
        Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK = null;
        Constant.STORAGE_PATH_ROOT_PREFIX_MEI = null;
        Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI = null;
        Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING = null;
        Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI = null;
        dataDir = Files.createTempDirectory("stubdata").toFile();
        // Port 0 lets the system pick a free port, which getPort reads back for the URL.
        server = StubServer.start(0, dataDir);
        PrefUtil.save_URL_IP_USE(context(), "http://127.0.0.1:" + server.getPort());
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static void addUser(String name, String plainPwd, int points) throws Exception {
        try (FileWriter w = new FileWriter(new File(dataDir, "users.txt"), true)) {
            // Uses the same three tab-separated columns the server parses; the server compares the
            // stored MD5 text with the password field exactly as sent.
            w.write(name + "\t" + CommonUtil.getMD5Pwd(plainPwd) + "\t" + points + "\n");
        }
    }

    /** A user known to the server and logged in on this device. */
    public static void loginAs(String name, String plainPwd, int points) throws Exception {
        addUser(name, plainPwd, points);
        PrefUtil.saveUsername(context(), name);
        // The MD5 form is stored, matching the password column that the server checks.
        PrefUtil.savePassword(context(), CommonUtil.getMD5Pwd(plainPwd));
        PrefUtil.savePoints(context(), points);
    }

    public static File serveFile(String urlPath, int size) throws Exception {
        // Placed under files/, where the server maps GET paths, so /mei/101.mp4 becomes
        // files/mei/101.mp4. The content is zero bytes; only the size counts.
        File f = new File(new File(dataDir, "files"), urlPath);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the launcher activity; on a new install agrees to the privacy statement; waits for the home view. */
    public static HomeGroupActivity startHome() {
        // Read before the activity is built, so it reflects the install state rather than what
        // startup does to it.
        boolean ask = PrefUtil.get_IS_SHOW_YINSI_SHENGMING(context());
        final HomeGroupActivity a = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
        if (ask) {
            clickDialog(R.id.commondialog_ok);
        }
        waitFor(() -> a.mGroupMainView != null || a.mGroupMainViewMei != null);
        return a;
    }

    public static void idle() {
        // Moves the paused main looper's clock forward 100 ms and runs every task that falls due,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. Each round also moves looper time forward 100
        // ms and sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after success runs work posted while the condition became true.
        idle();
    }

    public static void clickDialog(int buttonId) {
        // Takes the dialog shown most recently, so it must be called right after the step that
        // opened that dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(buttonId).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken once.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // Unchecked cast: the caller's T must match the started class, or using the result
            // fails with a ClassCastException.
            Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
