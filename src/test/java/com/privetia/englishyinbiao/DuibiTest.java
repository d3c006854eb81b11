/*
 * Exercises the pair-comparison screen reached from the home menu's third item, once for each
 * phonetic version, against the stub server and files in the test storage root. Each test opens
 * the screen through open(), which keeps the pair names and expected file sizes carried in the
 * activity's intent. Helpers then map an index to its unit and recording files, fake files of an
 * exact size, and read cell colours and the server's points. setUp captures every MediaPlayer that
 * Robolectric creates, so playing() can check what is sounding. Downloads are observed by polling
 * with TestApp.waitFor until file lengths and server points reach their expected values.
 */
package com.privetia.englishyinbiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.duibi.UnitDuibiActivity;
import com.privetia.englishyinbiao.duibi.YinbiaoDuibiDetailActivity;
import com.privetia.englishyinbiao.more.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * The parameterized runner builds one instance per row of versions() and runs every test for each
 * row.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DuibiTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "version {0}")
    public static Collection<Object[]> versions() {
        // Each row holds the version, the expected pair count, the server folder for its files,
        // and the two symbols expected on the first cell. Version 0 has 25 pairs under /duibi/,
        // and version 1 has 21 under /duibi_mei/.
        return Arrays.asList(new Object[][]{{0, 25, "/duibi/", "iː", "ɪ"}, {1, 21, "/duibi_mei/", "i", "ɪ"}});
    }

    private final int version, count;
    private final String urlPath, left, right;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds the last MediaPlayer created anywhere in the app, set by the listener from setUp. It
     * stays null until something creates a player.
     */
    private MediaPlayer player;
    /**
     * names and sizes are filled by open(), so unit(), record() and any use of sizes must come
     * after it.
     */
    private String[] names;
    private int[] sizes;

    public DuibiTest(int version, int count, String urlPath, String left, String right) {
        this.version = version;
        this.count = count;
        this.urlPath = urlPath;
        this.left = left;
        this.right = right;
    }

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.grantStorage();
        // The version is stored before any test calls open(), so the home screen started there
        // reads this row's version.
        PrefUtil.save_YINBIAO_VERSION(ctx, version);
        // Later players replace earlier ones, so playing() always checks the most recent player.
        ShadowMediaPlayer.setCreateListener((p, s) -> player = p);
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * Checks the label of menu cell 2, then clicks it and takes the activity the home screen
     * started. Because getView is given a null convertView, the checked view and the clicked view
     * are separate fresh cells.
     */
    private UnitDuibiActivity open() {
        HomeGroupActivity home = TestApp.startHome();
        GridView menu = home.findViewById(R.id.main_grid_view_top_menu);
        assertEquals("音标对比", ((TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.item_group_main_menu_tv)).getText().toString());
        menu.getAdapter().getView(2, null, menu).performClick();
        UnitDuibiActivity a = (UnitDuibiActivity) TestApp.startNext(home);
        names = a.getIntent().getStringArrayExtra(Constant.EXTRA_DUIBI_LIST_DATA);
        sizes = a.getIntent().getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY);
        // The intent must list exactly as many pairs as this row expects.
        assertEquals(count, names.length);
        return a;
    }

    /**
     * Builds a fresh cell for index i, so the colours read from it reflect the adapter's current
     * state rather than a cached view.
     */
    private View cell(Activity a, int i) {
        GridView g = a.findViewById(R.id.unit_duibi_gridview);
        assertEquals(count, g.getAdapter().getCount());
        return g.getAdapter().getView(i, null, g);
    }

    private int color(Activity a, int i) {
        return ((TextView) cell(a, i).findViewById(R.id.item_unit_textview_left)).getCurrentTextColor();
    }

    /**
     * For a pair name n, the unit file is the comparison root prefix plus n plus the file suffix.
     * The recording sits in a folder named n as record plus the same suffix.
     */
    private File unit(int i) {
        return new File(Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + names[i] + Constant.FILE_HOUZUI);
    }

    private File record(int i) {
        return new File(Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + names[i] + "/record" + Constant.FILE_HOUZUI);
    }

    /**
     * setLength creates a file of exactly the given size with no real content. Only the length
     * matters here, since the screen and the tests compare it with sizes.
     */
    private static void put(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
    }

    /**
     * Reads users.txt in the stub server's data folder and returns the third tab-separated field
     * of the line for user duibi. For example, a line whose third field is 4 gives 4. Returns -1
     * when no such line exists.
     */
    private int serverPoints() throws Exception {
        for (String l : Files.readAllLines(new File(TestApp.dataDir, "users.txt").toPath())) {
            if (l.startsWith("duibi\t")) return Integer.parseInt(l.split("\t")[2].trim());
        }
        return -1;
    }

    /**
     * True only when the captured player's data source is exactly this path and the player is
     * playing.
     */
    private boolean playing(String path) {
        return player != null && shadowOf(player).getDataSource().equals(DataSource.toDataSource(path)) && player.isPlaying();
    }

    @Test
    public void gridShowsEveryPairGreyUntilDownloaded() throws Exception {
        UnitDuibiActivity a = open();
        int grey = ctx.getColor(R.color.about_grey);
        for (int i = 0; i < count; i++) assertEquals(grey, color(a, i));
        View c = cell(a, 0);
        assertEquals(left, ((TextView) c.findViewById(R.id.item_unit_textview_left)).getText().toString());
        assertEquals(right, ((TextView) c.findViewById(R.id.item_unit_textview_right)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.unit_download_all).getVisibility());

        put(unit(1), sizes[1]);
        // Calling onResume by hand makes the screen look at the files again, since nothing else
        // refreshes it after put().
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertEquals(ctx.getColor(R.color.black_text_color), color(a, 1));
        assertEquals(grey, color(a, 0));
    }

    @Test
    public void tapMissingPairLoggedInDownloadsForOnePoint() throws Exception {
        TestApp.loginAs("duibi", "pw", 5);
        UnitDuibiActivity a = open();
        TestApp.serveFile(urlPath + names[0] + Constant.FILE_HOUZUI, sizes[0]);
        cell(a, 0).performClick();
        TestApp.waitFor(() -> unit(0).length() == sizes[0]);
        // Reading users.txt can fail while the server is rewriting it, so an exception counts as
        // not done yet.
        TestApp.waitFor(() -> { try { return serverPoints() == 4; } catch (Exception e) { return false; } });
        assertEquals(ctx.getColor(R.color.black_text_color), color(a, 0));
    }

    @Test
    public void tapMissingPairLoggedOutOpensLogin() {
        UnitDuibiActivity a = open();
        cell(a, 0).performClick();
        // Runs work posted to the main looper so that the activity start is recorded before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(unit(0).exists());
    }

    @Test
    public void tapDownloadedPairPlaysAndRecords() throws Exception {
        // Registering 1500 ms of media info for both paths lets ShadowMediaPlayer treat the unit
        // file and the recording as playable sources.
        UnitDuibiActivity a = open();
        put(unit(0), sizes[0]);
        String audio = unit(0).getPath(), rec = record(0).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec), new ShadowMediaPlayer.MediaInfo(1500, 0));
        cell(a, 0).performClick();
        YinbiaoDuibiDetailActivity d = (YinbiaoDuibiDetailActivity) TestApp.startNext(a);
        assertEquals(left, ((TextView) d.findViewById(R.id.duibi_detail_left_tv)).getText().toString());
        assertEquals(right, ((TextView) d.findViewById(R.id.duibi_detail_right_tv)).getText().toString());
        assertTrue(playing(audio));

        // The record button is used only after RECORD_AUDIO is granted to the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        d.findViewById(R.id.duibi_detail_record_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recording_stop_btn).performClick();
        // Advancing the main looper by 2 seconds lets the stopped recording's playback begin
        // before it is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(playing(rec));
        d.findViewById(R.id.duibi_detail_replay_btn).performClick();
        assertTrue(playing(audio));

        // After a recording has been made, returning to the grid shows that pair in the normal
        // blue colour instead of black.
        d.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertEquals(ctx.getColor(R.color.normal_blue_color), color(a, 0));
    }

    @Test
    public void longPressDownloadsAgain() throws Exception {
        TestApp.loginAs("duibi", "pw", 5);
        UnitDuibiActivity a = open();
        TestApp.serveFile(urlPath + names[0] + Constant.FILE_HOUZUI, sizes[0]);
        put(unit(0), sizes[0]);
        put(record(0), 10);
        cell(a, 0).performLongClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        TestApp.waitFor(() -> { try { return serverPoints() == 4; } catch (Exception e) { return false; } });
        TestApp.waitFor(() -> unit(0).length() == sizes[0]);
        assertFalse(record(0).exists());
    }

    @Test
    public void downloadAllFetchesEveryPair() throws Exception {
        // Starting with exactly as many points as there are pairs, downloading all of them leaves
        // the server count at 0.
        TestApp.loginAs("duibi", "pw", count);
        UnitDuibiActivity a = open();
        for (int i = 0; i < count; i++) TestApp.serveFile(urlPath + names[i] + Constant.FILE_HOUZUI, sizes[i]);
        View all = a.findViewById(R.id.unit_download_all);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        // The button disappearing is taken as the signal that the whole batch has finished.
        TestApp.waitFor(() -> all.getVisibility() == View.GONE);
        for (int i = 0; i < count; i++) assertEquals(sizes[i], unit(i).length());
        assertEquals(0, serverPoints());
    }

    @Test
    public void deleteAsksTwiceThenGridTurnsGrey() throws Exception {
        UnitDuibiActivity a = open();
        for (int i = 0; i < count; i++) put(unit(i), sizes[i]);
        put(record(0), 10);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertEquals(ctx.getColor(R.color.black_text_color), color(a, 0));
        a.findViewById(R.id.topbar_right_iv).performClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        assertTrue(unit(0).exists());
        TestApp.clickDialog(R.id.commondialog_ok);
        // Waits for the last unit to disappear, then checks all of them, because the deletion
        // finishes after the click returns.
        TestApp.waitFor(() -> !unit(count - 1).exists());
        for (int i = 0; i < count; i++) assertFalse(unit(i).exists());
        assertFalse(record(0).exists());
        assertEquals(ctx.getColor(R.color.about_grey), color(a, count - 1));
    }
}
