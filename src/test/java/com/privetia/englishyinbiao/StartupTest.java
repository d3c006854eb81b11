/*
 * Covers what happens as the home screen starts: the default British grids, the privacy dialog,
 * the data folder and its move from an old root, switching versions, resuming a saved login,
 * update offers, the back-key prompt and replay of a tap held up for storage permission. Each test
 * begins from TestApp.reset(). Most start home through TestApp.startHome, while the refusal test
 * builds the activity itself so it can answer the privacy dialog. Dialog checks always read the
 * most recently created dialog through ShadowDialog.getLatestDialog.
 */
package com.privetia.englishyinbiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.privetia.englishyinbiao.book.YinbiaoDetailActivity;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Context ctx = TestApp.context();
    /**
     * Permission array passed back in each onRequestPermissionsResult call of the storage test.
     */
    private final String[] sd = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * Reads the text of a view in the latest dialog. It fails if that dialog lacks the view.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void freshInstallShowsBritishGridsAndFourItemMenu() {
        HomeGroupActivity a = TestApp.startHome();
        int[] grids = {R.id.main_grid_view_yuanyin_chang, R.id.main_grid_view_yuanyin_duan, R.id.main_grid_view_yuanyin_shuang,
                R.id.main_grid_view_fuyin_qing, R.id.main_grid_view_fuyin_zhuo, R.id.main_grid_view_top_menu};
        int[] counts = {5, 7, 8, 11, 17, 4};
        for (int i = 0; i < grids.length; i++) {
            assertEquals(counts[i], ((GridView) a.findViewById(grids[i])).getAdapter().getCount());
        }
        assertNotNull(a.mGroupMainView);
        assertEquals(View.GONE, a.findViewById(R.id.base_start_layout).getVisibility());
    }

    @Test
    public void privacyAgreedIsRemembered() {
        TestApp.startHome();
        assertFalse(PrefUtil.get_IS_SHOW_YINSI_SHENGMING(ctx));
        Dialog agreed = ShadowDialog.getLatestDialog();
        assertFalse(agreed.isShowing());
        TestApp.startHome();
        assertSame(agreed, ShadowDialog.getLatestDialog());
    }

    @Test
    public void subtitleFlagAndSubtitleSettingKeepTheirOwnValues() {
        PrefUtil.save_IS_SHOW_SRT_GOOGLE_PLAY(ctx, false);
        PrefUtil.save_SRT_SHOW(ctx, 2);
        assertFalse(PrefUtil.get_IS_SHOW_SRT_GOOGLE_PLAY(ctx));
        assertEquals(2, PrefUtil.get_SRT_SHOW(ctx));
    }

    @Test
    public void privacyRefusedClosesAndAsksAgain() {
        HomeGroupActivity a = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
        assertEquals("隐私声明", dialogText(R.id.commondialog_title));
        TestApp.clickDialog(R.id.commondialog_cancel);
        assertTrue(a.isFinishing());
        Dialog refused = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(HomeGroupActivity.class).setup();
        assertNotSame(refused, ShadowDialog.getLatestDialog());
        assertEquals("隐私声明", dialogText(R.id.commondialog_title));
    }

    @Test
    public void dataFolderSetUpAndSaved() {
        TestApp.startHome();
        String root = CommonUtil.getPackageStorePath(ctx);
        assertEquals(root, PrefUtil.get_ROOT_PATH(ctx));
        assertTrue(new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK).getPath().startsWith(root));
        assertTrue(new File(root, "duibi").isDirectory());
        assertTrue(ctx.getDatabasePath("downloaded.db").exists());
    }

    /**
     * Creates an old root on external storage holding mei/101.mp4 with three bytes. It saves that
     * root, with a trailing slash, as the stored root path.
     */
    private File oldRoot() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "yinbiao");
        new File(old, "mei").mkdirs();
        Files.write(new File(old, "mei/101.mp4").toPath(), "abc".getBytes());
        PrefUtil.save_ROOT_PATH(ctx, old.getPath() + "/");
        return old;
    }

    @Test
    public void oldRootIsCopiedAndNewRootSaved() throws Exception {
        oldRoot();
        TestApp.startHome();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String root = CommonUtil.getPackageStorePath(ctx);
        assertEquals(root, PrefUtil.get_ROOT_PATH(ctx));
        assertEquals(root, Constant.WORDS_DIR_PATH);
        assertEquals("abc", new String(Files.readAllBytes(new File(root, "mei/101.mp4").toPath())));
    }

    @Test
    public void failedCopyKeepsOldRoot() throws Exception {
        String old = oldRoot().getPath() + "/";
        new File(CommonUtil.getPackageStorePath(ctx)).mkdirs();
        new File(CommonUtil.getPackageStorePath(ctx), "mei").createNewFile();
        TestApp.startHome();
        assertEquals(old, PrefUtil.get_ROOT_PATH(ctx));
        assertEquals(old + "mei/", Constant.STORAGE_PATH_ROOT_PREFIX_MEI);
    }

    @Test
    public void switchSwapsBritishAndAmericanAndIsKept() {
        final HomeGroupActivity a = TestApp.startHome();
        ViewGroup container = a.findViewById(R.id.lay_contant);
        assertSame(a.mGroupMainView.getView(), container.getChildAt(0));
        a.findViewById(R.id.main_grid_view_qiehuan).performClick();
        TestApp.waitFor(() -> a.mGroupMainViewMei != null);
        assertNull(a.mGroupMainView);
        assertSame(a.mGroupMainViewMei.getView(), container.getChildAt(0));
        assertEquals(a.getString(R.string.change_version_tip), dialogText(R.id.commondialog_tipmsg));
        TestApp.clickDialog(R.id.commondialog_ok);
        a.findViewById(R.id.main_grid_view_qiehuan).performClick();
        TestApp.waitFor(() -> a.mGroupMainView != null);
        assertEquals("已切换为【英式】音标", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.main_grid_view_qiehuan).performClick();
        TestApp.waitFor(() -> a.mGroupMainViewMei != null);
        assertNotNull(TestApp.startHome().mGroupMainViewMei);
    }

    @Test
    public void savedLoginSyncsPointsAfterRetryingFailedSpend() throws Exception {
        TestApp.loginAs("amy", "pw", 10);
        PrefUtil.savePOINT_SPEND_FAILED(ctx, 3);
        TestApp.startHome();
        TestApp.waitFor(() -> PrefUtil.getPoints(ctx) == 7);
        assertEquals(0, PrefUtil.getPOINT_SPEND_FAILED(ctx));
    }

    @Test
    public void userFileLogsInAgain() throws Exception {
        TestApp.addUser("bob", "pw", 4);
        Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(ctx);
        new File(Constant.WORDS_DIR_PATH).mkdirs();
        CommonUtil.saveUserInfoToFile("bob", CommonUtil.getMD5Pwd("pw"));
        final HomeGroupActivity a = TestApp.startHome();
        final TextView name = a.findViewById(R.id.main_grid_view_user_name_tv);
        TestApp.waitFor(() -> "bob".equals(name.getText().toString()));
        assertEquals(4, PrefUtil.getPoints(ctx));
        assertEquals(CommonUtil.getMD5Pwd("pw"), PrefUtil.getPassword(ctx));
    }

    @Test
    public void newerVersionIsMarkedAndOffered() throws Exception {
        Files.write(new File(TestApp.dataDir, "version.properties").toPath(),
                "versionCode=17\nversionName=1.7\nurl=http://127.0.0.1/a.apk\ncontent=new\n".getBytes());
        HomeGroupActivity a = TestApp.startHome();
        TestApp.waitFor(() -> HomeGroupActivity.isHaveNewVersion);
        a.findViewById(R.id.main_grid_view_user_layout).performClick();
        final Activity more = TestApp.startNext(a);
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_checkupdate_newtip).getVisibility());
        more.findViewById(R.id.more_checkupdate).performClick();
        // The update dialog appears after a background check, so the test waits until the latest
        // dialog has a title view.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_title) != null);
        assertEquals("发现新版本 1.7", dialogText(R.id.commondialog_title));
        TestApp.clickDialog(R.id.commondialog_ok);
        Intent view = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/a.apk", view.getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeGroupActivity a = TestApp.startHome();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals("确定要退出吗？", dialogText(R.id.commondialog_tipmsg));
        TestApp.clickDialog(R.id.commondialog_ok);
        assertTrue(a.isFinishing());
    }

    @Test
    public void storageGrantReplaysStoppedTapOnce() throws Exception {
        HomeGroupActivity a = TestApp.startHome();
        // The file is placed before the tap so that the replayed tap goes straight to
        // YinbiaoDetailActivity.
        try (RandomAccessFile f = new RandomAccessFile(Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK + "01.mp4", "rw")) {
            f.setLength(1402826);
        }
        GridView grid = a.findViewById(R.id.main_grid_view_yuanyin_chang);
        grid.getAdapter().getView(0, null, grid).performClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        assertEquals(sd[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Clears earlier starts so that only activities started by the permission results are
        // seen.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(10, sd, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(a).getNextStartedActivity());
        TestApp.grantStorage();
        a.onRequestPermissionsResult(10, sd, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(YinbiaoDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onRequestPermissionsResult(10, sd, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
