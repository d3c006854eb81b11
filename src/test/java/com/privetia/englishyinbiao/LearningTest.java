/*
 * Drives the learning entries on the home menu: the basics text, letter speech, unit videos, the
 * British and American differences page and the textbook notice. Each test starts from a reset app
 * with storage granted. openMenu stores the phonetic version, starts home, clicks a menu index and
 * returns the activity that was started. tap builds a list cell, sends it as an item click and
 * lets pending work run. Video tests fake downloaded files with put() at the size listed in the
 * intent. Tests that loop over versions start home again on each pass.
 */
package com.privetia.englishyinbiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.privetia.englishyinbiao.book.UnitVideoActivity;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.exam.ExamExplainUnitActivity;
import com.privetia.englishyinbiao.mei_ying.MeiYingDuibiActivity;
import com.privetia.englishyinbiao.more.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class LearningTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by openMenu or directly by a test. menu() reads from it, so it must be assigned first.
     */
    private HomeGroupActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        TestApp.grantStorage();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    private GridView menu() {
        return home.findViewById(R.id.main_grid_view_top_menu);
    }

    /**
     * The version is saved before home starts, so the menu and the started screen follow it.
     */
    private Activity openMenu(int version, int position) {
        PrefUtil.save_YINBIAO_VERSION(ctx, version);
        home = TestApp.startHome();
        menu().getAdapter().getView(position, null, menu()).performClick();
        return TestApp.startNext(home);
    }

    /**
     * performItemClick receives the position as both the position and the id. The main looper is
     * then idled so that text, colour and media changes are applied before the caller reads them
     * from the returned cell.
     */
    private static View tap(Activity a, int listId, int position) {
        AdapterView<?> list = a.findViewById(listId);
        View v = list.getAdapter().getView(position, null, list);
        list.performItemClick(v, position, position);
        TestApp.idle();
        return v;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Creates parent folders and a file of exactly size bytes. Callers use the size from the
     * intent, or one byte less to make the file count as incomplete.
     */
    private static File put(String path, int size) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    @Test
    public void basicsListShowsUnitTextOnBothVersions() {
        // Expected opening text of unit 1 for version 0 and version 1, indexed by the loop
        // variable.
        String[] starts = {"音素分为元音和辅音", "长元音5个：/i/ /ɝ/"};
        for (int v = 0; v < 2; v++) {
            Activity a = openMenu(v, 0);
            // On a fresh start the menu has 4 items for version 0 and 5 for version 1.
            assertEquals(4 + v, menu().getAdapter().getCount());
            assertTrue(a instanceof ExamExplainUnitActivity);
            assertEquals("基础知识", text(a, R.id.topbar_title_tv));
            assertEquals(5, ((AdapterView<?>) a.findViewById(R.id.exam_unit_lv)).getAdapter().getCount());
            tap(a, R.id.exam_unit_lv, 1);
            assertTrue(text(a, R.id.exam_unit_txt_tv).startsWith(starts[v]));
        }
    }

    @Test
    public void lettersSpeakOnTap() {
        GroupZimuActivity a = (GroupZimuActivity) openMenu(0, 1);
        assertEquals("字母发音", text(a, R.id.topbar_title_tv));
        GridView grid = a.findViewById(R.id.zimu_gridview);
        assertEquals(26, grid.getAdapter().getCount());
        assertEquals("Z z  /zed/", ((TextView) tap(a, R.id.zimu_gridview, 25)).getText().toString());
        assertEquals("Z", shadowOf(a.tts).getLastSpokenText());
        tap(a, R.id.zimu_gridview, 0);
        assertEquals("A", shadowOf(a.tts).getLastSpokenText());
    }

    @Test
    public void downloadedVideoPlaysWithSubtitlesOnBothVersions() throws Exception {
        // Expected video list length and first subtitle line, indexed by version: 44 units and 54
        // units.
        int[] counts = {44, 54};
        String[] cues = {"大家好，这一课我们学习长元音 /iː/。", "欢迎学习美式音标课程。"};
        for (int v = 0; v < 2; v++) {
            UnitVideoActivity a = (UnitVideoActivity) openMenu(v, 3);
            assertEquals("视频学习", text(a, R.id.topbar_title_tv));
            assertEquals(counts[v], ((AdapterView<?>) a.findViewById(R.id.unit_video_lv)).getAdapter().getCount());
            // The storage folder and per-unit sizes come from the intent. Unit i is stored as unit
            // followed by i and the file suffix inside that folder.
            String dir = a.getIntent().getStringExtra(Constant.EXTRA_STORE_PATH_DIR) + "/";
            int[] sizes = a.getIntent().getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY);
            File f = put(dir + "unit0" + Constant.FILE_HOUZUI, sizes[0]);
            tap(a, R.id.unit_video_lv, 0);
            VideoView vv = a.findViewById(R.id.unit_video_vv);
            assertEquals(f.getPath(), shadowOf(vv).getVideoPath());
            assertEquals(cues[v], text(a, R.id.unit_video_srt_tv));
        }
    }

    @Test
    public void videoOfWrongSizeIsGreyAndAsksForLogin() throws Exception {
        UnitVideoActivity a = (UnitVideoActivity) openMenu(0, 3);
        String dir = a.getIntent().getStringExtra(Constant.EXTRA_STORE_PATH_DIR) + "/";
        int[] sizes = a.getIntent().getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY);
        put(dir + "unit1" + Constant.FILE_HOUZUI, sizes[1] - 1);
        TextView cell = (TextView) tap(a, R.id.unit_video_lv, 1);
        assertEquals(ctx.getColor(R.color.about_grey), cell.getCurrentTextColor());
        assertNull(shadowOf((VideoView) a.findViewById(R.id.unit_video_vv)).getVideoPath());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingVideoDownloadsForOnePointThenPlays() throws Exception {
        TestApp.loginAs("learn", "pw", 3);
        UnitVideoActivity a = (UnitVideoActivity) openMenu(0, 3);
        String dir = a.getIntent().getStringExtra(Constant.EXTRA_STORE_PATH_DIR) + "/";
        int size = a.getIntent().getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY)[6];
        TestApp.serveFile("/video_ying/term0/unit6.mp4", size);
        File f = new File(dir + "unit6" + Constant.FILE_HOUZUI);
        tap(a, R.id.unit_video_lv, 6);
        // Waits for both the full file length and the lowered local point count before tapping
        // again.
        TestApp.waitFor(() -> f.length() == size && PrefUtil.getPoints(ctx) == 2);
        TextView cell = (TextView) tap(a, R.id.unit_video_lv, 6);
        assertEquals(ctx.getColor(R.color.black_text_color), cell.getCurrentTextColor());
        assertEquals(f.getPath(), shadowOf((VideoView) a.findViewById(R.id.unit_video_vv)).getVideoPath());
        assertEquals("", text(a, R.id.unit_video_srt_tv));
    }

    @Test
    public void meiYingLinkOpensDifferences() {
        for (int v = 0; v < 2; v++) {
            PrefUtil.save_YINBIAO_VERSION(ctx, v);
            home = TestApp.startHome();
            home.findViewById(R.id.main_mei_ying_tv).performClick();
            Activity a = TestApp.startNext(home);
            assertTrue(a instanceof MeiYingDuibiActivity);
            assertTrue(text(a, R.id.mei_ying_duibi_tv).contains("car 美 /kɑr/、英 /kɑː/"));
        }
    }

    /**
     * Checks that the latest dialog is showing with the expected title, then confirms that OK
     * dismisses it.
     */
    private static void assertNotice() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("教材英语", ((TextView) d.findViewById(R.id.commondialog_title)).getText().toString());
        TestApp.clickDialog(R.id.commondialog_ok);
        assertFalse(d.isShowing());
    }

    @Test
    public void textbookNoticeFromSecondStart() {
        PrefUtil.save_CREATE_INTO_TWICE(ctx, 1);
        home = TestApp.startHome();
        assertTrue(PrefUtil.get_CREATE_INTO_TWICE(ctx) > 1);
        assertEquals(5, menu().getAdapter().getCount());
        View item = menu().getAdapter().getView(4, null, menu());
        assertEquals("教材英语", ((TextView) item.findViewById(R.id.item_group_main_menu_tv)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_group_main_menu_newpoint).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_bottom_soft_tv).getVisibility());
        item.performClick();
        assertFalse(PrefUtil.get_IS_CLICK_MORE_SOFT(ctx));
        assertNotice();

        home.findViewById(R.id.main_grid_view_qiehuan).performClick();
        TestApp.waitFor(() -> home.mGroupMainViewMei != null);
        assertEquals(4, menu().getAdapter().getCount());
        View link = home.findViewById(R.id.main_bottom_soft_tv);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertNotice();
    }
}
