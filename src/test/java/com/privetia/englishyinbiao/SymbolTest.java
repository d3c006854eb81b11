/*
 * Drives the home screen's symbol grids end to end under Robolectric, against a StubServer that
 * holds users and served files. Each test resets state and starts the server in setUp, picks a
 * grid version through the saved preference and starts the home activity. It then creates files
 * under the storage prefix, clicks cells or buttons and confirms dialogs. Results that arrive
 * later are polled through TestApp.waitFor or a toast text rather than asserted right after a
 * click. A cell's state is read from its text colour, and playback is checked on the last
 * MediaPlayer the app created, captured through a shadow listener.
 */
package com.privetia.englishyinbiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetia.englishyinbiao.book.YinbiaoDetailActivity;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.common.RecordDialog;
import com.privetia.englishyinbiao.net.LoadDataManager;
import com.privetia.englishyinbiao.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The symbols of both home grids against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SymbolTest {
    /**
     * Rebuilt by start(), which the second test calls once per case.
     */
    private HomeGroupActivity home;
    /**
     * Shadow of the MediaPlayer created most recently, so asserts look at whichever player the app
     * made last.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Each new player replaces the previous value, so only the latest creation is kept.
        ShadowMediaPlayer.setCreateListener((p, s) -> player = s);
    }

    @After
    public void tearDown() {
        // Frees the server's port after each test; stop() does nothing if a test already stopped
        // it, as the last test does, because it sets the server to null.
        TestApp.stop();
    }

    /**
     * Saves the version before the home activity is built, so that start sees the value this test
     * chose.
     */
    private void start(int version) {
        PrefUtil.save_YINBIAO_VERSION(TestApp.context(), version);
        home = TestApp.startHome();
    }

    private String prefix() {
        // Picks the storage root by which grid view the home built. TestApp.reset nulls both
        // Constant prefixes, so this only gives a path after start().
        return home.mGroupMainView != null ? Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK : Constant.STORAGE_PATH_ROOT_PREFIX_MEI;
    }

    /**
     * getChildAt counts the grid's laid-out child views, so pos is a child index, which equals the
     * item position while the grid shows from its first item.
     */
    private View cell(int gridId, int pos) {
        return ((GridView) home.findViewById(gridId)).getChildAt(pos);
    }

    private int color(int gridId, int pos) {
        // The tests read a cell's state from this colour: about_grey before a download,
        // black_text_color after one and normal_blue_color after a recording.
        return ((TextView) cell(gridId, pos).findViewById(R.id.item_group_main_tv)).getCurrentTextColor();
    }

    private int res(int colorId) {
        // Resolves a colour resource to its ARGB int so it can be compared with
        // getCurrentTextColor.
        return home.getResources().getColor(colorId);
    }

    private File local(String name, long size) throws Exception {
        File f = new File(prefix() + name);
        f.getParentFile().mkdirs();
        // setLength makes a file of exactly this size, filled with zero bytes. Only the length
        // matters: in the first test a 06.mp4 of 1342975 bytes, one short of 1342976, is
        // downloaded again.
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    private void waitToast(String part) {
        // Null is checked first because no toast may have been shown yet. Tests call
        // ShadowToast.reset before a second wait so that an earlier toast with the same text
        // cannot satisfy it.
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
    }

    private int[] table(String field) throws Exception {
        // Reads a private size table by reflection from whichever grid view exists, so local files
        // can be made exactly as large as the app expects.
        Object view = home.mGroupMainView != null ? home.mGroupMainView : home.mGroupMainViewMei;
        Field f = view.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (int[]) f.get(view);
    }

    @Test
    public void tapGreySymbolAsksPermissionThenDownloadsFreeAndWrongSizeCountsAsMissing() throws Exception {
        start(0);
        // Only 01.mp4 and 06.mp4 are served, and each size is the length the downloaded file must
        // reach.
        TestApp.serveFile("/01.mp4", 1402826);
        TestApp.serveFile("/06.mp4", 1342976);
        assertEquals(res(R.color.about_grey), color(R.id.main_grid_view_yuanyin_chang, 0));
        cell(R.id.main_grid_view_yuanyin_chang, 0).performClick();
        // The first tap asks for confirmation and only then requests storage permission, which has
        // not been granted yet.
        TestApp.clickDialog(R.id.commondialog_ok);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the request but never answers it, so the permission is granted on
        // the shadow application and the result is delivered by hand, with code 10 and result 0
        // (PERMISSION_GRANTED).
        TestApp.grantStorage();
        home.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        waitToast("下载完成");
        assertEquals(1402826, new File(prefix() + "01.mp4").length());
        assertEquals(res(R.color.black_text_color), color(R.id.main_grid_view_yuanyin_chang, 0));
        // A local 06.mp4 one byte short (1342975 of 1342976) must be treated as missing and
        // replaced.
        File wrong = local("06.mp4", 1342975);
        ShadowToast.reset();
        // No dialog is clicked for this tap, yet the download is still expected to finish.
        cell(R.id.main_grid_view_yuanyin_duan, 0).performClick();
        waitToast("下载完成");
        assertEquals(1342976, wrong.length());
        // Both downloads count, 01.mp4 and the replaced 06.mp4, giving 2.
        assertEquals(2, CommonUtil.loadDonwloadCountFromFile());
    }

    @Test
    public void tapDownloadedSymbolOpensItsScreenPlaysRecordsAndTurnsBlue() throws Exception {
        // Each row holds the saved version, the unit file name, its complete size and the symbol
        // text the detail screen must show. Both rows use the first cell of the same grid.
        String[][] cases = {{"0", "01", "1402826", "iː"}, {"1", "101", "2393548", "i"}};
        for (String[] c : cases) {
            start(Integer.parseInt(c[0]));
            // Storage and recording permissions are granted up front so that no tap stops at a
            // permission request.
            TestApp.grantStorage();
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            String unit = local(c[1] + ".mp4", Long.parseLong(c[2])).getPath();
            String rec = prefix() + c[1] + "/record.amr";
            // ShadowMediaPlayer only plays a data source it has MediaInfo for; here 1500 ms long
            // with no preparation delay, both for the unit and for the recording the app plays
            // back.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(unit), new ShadowMediaPlayer.MediaInfo(1500, 0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec), new ShadowMediaPlayer.MediaInfo(1500, 0));
            cell(R.id.main_grid_view_yuanyin_chang, 0).performClick();
            // The click only records an intent; startNext builds the detail activity from it.
            YinbiaoDetailActivity d = TestApp.startNext(home);
            assertEquals(c[3], ((TextView) d.findViewById(R.id.topbar_title_tv)).getText().toString());
            assertEquals(c[3], ((TextView) d.findViewById(R.id.yinbiao_detail_yinbiao_tv)).getText().toString());
            assertTrue(((TextView) d.findViewById(R.id.yinbiao_detail_zu_tv)).getText().toString().contains("ee"));
            // Opening the screen must start playing the unit file on the latest created player.
            assertEquals(DataSource.toDataSource(unit), player.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            d.findViewById(R.id.yinbiao_detail_record_btn).performClick();
            TestApp.clickDialog(R.id.dialog_recording_stop_btn);
            // After the stop, the recording must end up playing; this is polled because it does
            // not happen within the click.
            TestApp.waitFor(() -> DataSource.toDataSource(rec).equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED);
            assertTrue(new File(rec).getParentFile().isDirectory());
            // The test never paused the home activity when it switched to the detail screen, so
            // onResume is called by hand before the colour check.
            home.onResume();
            TestApp.idle();
            assertEquals(res(R.color.normal_blue_color), color(R.id.main_grid_view_yuanyin_chang, 0));
        }
    }

    @Test
    public void popupRecordingHandsOverAShortAndALongTake() throws Exception {
        start(0);
        // An array so that the anonymous RecordDialog can count hand-overs from inside positiveDo.
        int[] handed = {0};
        // An immediate stop, then one after 1100 ms of real time; both takes must reach
        // positiveDo.
        for (long wait : new long[]{0, 1100}) {
            int before = handed[0];
            new RecordDialog(home, prefix() + "01/record.amr") {
                @Override
                public void positiveDo(Dialog dialog) {
                    handed[0]++;
                }
            }.showRecordingPop();
            // The popup is taken from the shadow application, because showRecordingPop does not
            // return it.
            PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
            Thread.sleep(wait);
            popup.getContentView().findViewById(R.id.dialog_recording_stop_btn).performClick();
            // Waits for this take's hand-over by comparing against the count taken before the take
            // started.
            TestApp.waitFor(() -> handed[0] > before);
        }
        assertEquals(2, handed[0]);
    }

    @Test
    public void longPressDeletesTheFileAndItsFolderThenDownloadsAgain() throws Exception {
        start(1);
        TestApp.grantStorage();
        // A complete 101.mp4 and a recording inside its folder exist before the long press, and
        // the server holds the same file under /mei/.
        File unit = local("101.mp4", 2393548);
        File rec = local("101/record.amr", 10);
        TestApp.serveFile("/mei/101.mp4", 2393548);
        cell(R.id.main_grid_view_yuanyin_chang, 0).performLongClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        waitToast("下载完成");
        // The recording is gone and the unit is back at full size from the server; only that one
        // download is counted.
        assertFalse(rec.exists());
        assertEquals(2393548, unit.length());
        assertEquals(1, CommonUtil.loadDonwloadCountFromFile());
    }

    @Test
    public void downloadAllFetchesTheMissingFilesForAPointEachAndKeepsAFailedSpend() throws Exception {
        TestApp.loginAs("u", "p", 5);
        // Local points start at 9 so that the wait below shows the server's 5 replacing them after
        // start.
        PrefUtil.savePoints(TestApp.context(), 9);
        start(0);
        TestApp.grantStorage();
        TestApp.waitFor(() -> PrefUtil.getPoints(home) == 5);
        // After the sync, the server's copy is cut to 1 point while the device still shows 5. The
        // file is rewritten whole, replacing the line that loginAs added.
        Files.write(new File(TestApp.dataDir, "users.txt").toPath(), ("u\t" + CommonUtil.getMD5Pwd("p") + "\t1\n").getBytes());
        int[] sizes = table("singleFileSizeArray_yuanyin");
        // Files 01 to 18 are made complete from the app's own size table, leaving 19 and 20
        // missing; sizes[i] belongs to file i+1.
        for (int i = 0; i < 18; i++) {
            local(String.format("%02d.mp4", i + 1), sizes[i]);
        }
        TestApp.serveFile("/19.mp4", sizes[18]);
        TestApp.serveFile("/20.mp4", sizes[19]);
        View all = home.findViewById(R.id.main_grid_view_yuanyin_downloadall);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        waitToast("下载完成");
        assertEquals(sizes[19], new File(prefix() + "20.mp4").length());
        // Two missing files at a point each take the local count from 5 to 3. On the server, 1
        // point covers only the first spend, which leaves 0. The second spend is refused and
        // reports countPoints 0, and one failed spend is kept.
        assertEquals(3, PrefUtil.getPoints(home));
        assertEquals(0, LoadDataManager.getInstance(home).getQueryPointBean().getCountPoints());
        assertEquals(1, PrefUtil.getPOINT_SPEND_FAILED(home));
        // Once every file is local, the download-all button is hidden.
        assertEquals(View.GONE, all.getVisibility());
    }

    @Test
    public void withoutEnoughPointsDownloadAllLeadsToThePointsScreen() throws Exception {
        // One point is too few for the missing files, so the confirmed download-all opens the
        // payment screen and the points stay at 1.
        TestApp.loginAs("u", "p", 1);
        start(0);
        TestApp.grantStorage();
        home.findViewById(R.id.main_grid_view_fuyin_downloadall).performClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PrefUtil.getPoints(home));
    }

    @Test
    public void aFileTheServerCannotGiveLeavesNothingAndSaysSo() throws Exception {
        start(1);
        TestApp.grantStorage();
        // The only file served is a 100-byte 101.mp4, far short of the 2393548 bytes of a complete
        // one.
        TestApp.serveFile("/mei/101.mp4", 100);
        // Three failures in turn: cell 0 gets the short file, cell 1 gets the server's 404 for an
        // unserved file and cell 2 finds the server stopped.
        for (int pos = 0; pos < 3; pos++) {
            if (pos == 2) {
                TestApp.stop();
            }
            ShadowToast.reset();
            cell(R.id.main_grid_view_yuanyin_chang, pos).performClick();
            waitToast("下载失败");
            assertEquals(res(R.color.about_grey), color(R.id.main_grid_view_yuanyin_chang, pos));
        }
        // No partial or wrong-size file may remain under the storage root after the three
        // failures.
        assertEquals(0, new File(prefix()).list().length);
    }
}
