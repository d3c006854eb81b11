/*
 * Robolectric tests for the account area reached from the home grid's user entry: login,
 * registration, logout and account cancellation, points and recharge, password change, version
 * check, the info pages and sharing. Each test starts with TestApp.reset() and ends with
 * TestApp.stop(). Helpers open a screen by clicking a view and taking the next started activity.
 * They wait with TestApp.waitFor until background replies appear as toasts or finished activities.
 */
package com.privetia.englishyinbiao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.more.*;
import com.privetia.englishyinbiao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    HomeGroupActivity home;
    MoreInfoActivity more;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * Opens home, then its user entry, leaving more set to the started more-info screen; most
     * tests need this first.
     */
    private void openMore() {
        home = TestApp.startHome();
        home.findViewById(R.id.main_grid_view_user_layout).performClick();
        more = TestApp.startNext(home);
    }

    /**
     * Clicks a view on the more screen and returns the activity that click started, typed as the
     * caller assigns it.
     */
    private <T extends Activity> T open(int id) {
        more.findViewById(id).performClick();
        return TestApp.startNext(more);
    }

    /**
     * Waits until the latest toast equals s, since replies arrive from worker threads.
     */
    private static void toast(String s) {
        TestApp.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A u of 0 skips the username field, so the same helper also fills the old and new password
     * form.
     */
    private static void submit(Activity a, int u, String user, int p, String pwd, int ok) {
        if (u != 0) ((TextView) a.findViewById(u)).setText(user);
        ((TextView) a.findViewById(p)).setText(pwd);
        a.findViewById(ok).performClick();
    }

    private static void login(Activity a, String user, String pwd) {
        submit(a, R.id.login_edit_username, user, R.id.login_edit_password, pwd, R.id.login_tv_commit);
    }

    /**
     * Calls onResume directly so the screen can show state changed by the activity that just
     * finished.
     */
    private static void resume(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    private static String md5(String p) {
        return CommonUtil.getMD5Pwd(p);
    }

    /**
     * Logs in, waits for the login screen to finish, then resumes more.
     */
    private void loginFromMore(String user, String pwd) {
        LoginActivity a = open(R.id.more_tv_login);
        login(a, user, pwd);
        TestApp.waitFor(a::isFinishing);
        resume(more);
    }

    /**
     * Checks validation in order: an empty username, then an empty password, then a wrong password
     * rejected by the server, none of which saves a username. A correct login then shows the name
     * and 7 points on the more and home screens. It also writes the name and MD5 hash to the
     * user-info file.
     */
    @Test
    public void login() throws Exception {
        TestApp.addUser("tom", "pw1", 7);
        openMore();
        LoginActivity a = open(R.id.more_tv_login);
        login(a, "", "pw1");
        toast("请输入用户名");
        login(a, "tom", "");
        toast("请输入密码");
        login(a, "tom", "bad");
        toast("用户名或密码错误");
        assertNull(PrefUtil.getUsername(a));
        login(a, "tom", "pw1");
        TestApp.waitFor(a::isFinishing);
        resume(more);
        assertEquals("tom", text(more, R.id.more_tv_username));
        assertEquals("7", text(more, R.id.more_point_value_tv));
        resume(home);
        assertEquals("tom", text(home, R.id.main_grid_view_user_name_tv));
        assertArrayEquals(new String[]{"tom", md5("pw1")}, CommonUtil.loadUserInfoFromFile());
        // From login, the register link must open RegisterActivity.
        LoginActivity b = open(R.id.more_tv_login);
        b.findViewById(R.id.login_tv_register).performClick();
        assertTrue(TestApp.startNext(b) instanceof RegisterActivity);
    }

    /**
     * An existing name is refused with the server's message. A new name registers and logs in,
     * storing the MD5 hash in preferences and the user-info file.
     */
    @Test
    public void register() throws Exception {
        TestApp.addUser("tom", "pw1", 0);
        openMore();
        RegisterActivity r = open(R.id.more_tv_register);
        login(r, "tom", "x");
        toast("用户名已存在");
        login(r, "amy", "pw2");
        TestApp.waitFor(r::isFinishing);
        resume(more);
        assertEquals("amy", text(more, R.id.more_tv_username));
        assertEquals(md5("pw2"), PrefUtil.getPassword(more));
        assertArrayEquals(new String[]{"amy", md5("pw2")}, CommonUtil.loadUserInfoFromFile());
    }

    /**
     * In the exit dialog, cancel keeps the session and OK clears it. Account cancellation needs
     * two confirmations: after the first the user is still signed in. After the second, the name
     * is cleared and added to the cancelled list, and a later login is refused locally.
     */
    @Test
    public void logoutAndDestroy() throws Exception {
        TestApp.loginAs("tom", "pw1", 3);
        openMore();
        more.findViewById(R.id.more_btn_exit).performClick();
        TestApp.clickDialog(R.id.commondialog_cancel);
        assertEquals("tom", PrefUtil.getUsername(more));
        more.findViewById(R.id.more_btn_exit).performClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        assertNull(PrefUtil.getUsername(more));
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_not_login_layout).getVisibility());

        loginFromMore("tom", "pw1");
        more.findViewById(R.id.more_destory_zhanghao_tv).performClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        assertEquals("tom", PrefUtil.getUsername(more));
        TestApp.clickDialog(R.id.commondialog_ok);
        toast("已注销！");
        assertNull(PrefUtil.getUsername(more));
        assertTrue(CommonUtil.loadDestoryFromFile().contains("tom"));
        LoginActivity a = open(R.id.more_tv_login);
        login(a, "tom", "pw1");
        toast("该帐号已注销，无法使用");
        // Lets pending work settle before checking that the refused login saved nothing.
        TestApp.idle();
        assertNull(PrefUtil.getUsername(a));
    }

    /**
     * The server balance is set to 9 while preferences say 3, so the screen must show the
     * refreshed 9. A recharge order only toasts its message and leaves points at 9. A fresh
     * PayResp counts as success and refreshes to 109 with the tip, and -2 shows failure. After
     * TestApp.stop(), the next order gets the timeout toast.
     */
    @Test
    public void points() throws Exception {
        TestApp.loginAs("tom", "pw1", 3);
        openMore();
        TestApp.addUser("tom", "pw1", 9);
        PrefUtil.savePoints(more, 3);
        WXPayEntryActivity w = open(R.id.more_my_points_layout);
        TestApp.waitFor(() -> text(w, R.id.pay_tv_points).equals("9"));
        w.findViewById(R.id.pay_tv_recharge).performClick();
        toast("未支付");
        assertEquals(9, PrefUtil.getPoints(w));
        TestApp.addUser("tom", "pw1", 109);
        PayResp resp = new PayResp();
        w.onResp(resp);
        toast("支付成功，积分已更新");
        assertEquals("109", text(w, R.id.pay_tv_points));
        resp.errCode = -2;
        w.onResp(resp);
        toast("支付失败");
        TestApp.stop();
        w.findViewById(R.id.pay_tv_recharge).performClick();
        toast("连接超时，请检查网络");
    }

    /**
     * An empty old password is caught locally and a wrong one by the server. After a successful
     * change, the old password no longer logs in and the new one does.
     */
    @Test
    public void changePassword() throws Exception {
        TestApp.loginAs("tom", "pw1", 0);
        openMore();
        ModifyPwdActivity m = open(R.id.more_modifypwd_layout);
        int o = R.id.modify_edit_pwd_old, n = R.id.modify_edit_password_new, c = R.id.modify_tv_commit;
        submit(m, o, "", n, "pw2", c);
        toast("请输入旧密码");
        submit(m, o, "bad", n, "pw2", c);
        toast("旧密码错误");
        submit(m, o, "pw1", n, "pw2", c);
        TestApp.waitFor(m::isFinishing);
        more.findViewById(R.id.more_btn_exit).performClick();
        TestApp.clickDialog(R.id.commondialog_ok);
        LoginActivity a = open(R.id.more_tv_login);
        login(a, "tom", "pw1");
        toast("用户名或密码错误");
        login(a, "tom", "pw2");
        TestApp.waitFor(a::isFinishing);
        assertEquals("tom", PrefUtil.getUsername(a));
    }

    /**
     * Writes version.properties in TestApp.dataDir with the given code and clicks check update.
     * The tests treat 17 as newer and 16 as current, matching the 1.6 (16) shown on the about
     * page.
     */
    private void version(int code) throws Exception {
        Files.write(new File(TestApp.dataDir, "version.properties").toPath(),
                ("versionCode=" + code + "\nversionName=9\nurl=http://127.0.0.1/new.apk\n").getBytes());
        more.findViewById(R.id.more_checkupdate).performClick();
    }

    @Test
    public void checkUpdate() throws Exception {
        openMore();
        version(17);
        // Waits for the update dialog, recognised by the text on its OK button; OK must then
        // launch the URL from the file.
        TestApp.waitFor(() -> {
            View ok = ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok);
            return ok instanceof TextView && "立即更新".equals(((TextView) ok).getText().toString());
        });
        TestApp.clickDialog(R.id.commondialog_ok);
        assertEquals("http://127.0.0.1/new.apk", shadowOf(more).getNextStartedActivity().getDataString());
        version(16);
        toast("已是最新版本");
    }

    /**
     * The ketangbang entry starts hidden, the feedback entry opens the FAQ page and about shows
     * the version. After more is reopened, clicking the hidden entry still opens a dialog that OK
     * closes.
     */
    @Test
    public void questionsAboutAndNotice() throws Exception {
        openMore();
        assertEquals(View.GONE, more.findViewById(R.id.more_ketangbang).getVisibility());
        assertEquals("常见问题", text(open(R.id.more_feedback), R.id.topbar_title_tv));
        assertEquals("版本 1.6（16）", text(open(R.id.more_aboutus), R.id.about_tv_version));
        openMore();
        more.findViewById(R.id.more_ketangbang).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        TestApp.clickDialog(R.id.commondialog_ok);
        assertFalse(d.isShowing());
    }

    /**
     * Only checks that both share buttons can be clicked without finishing the more screen.
     */
    @Test
    public void shareToWeixin() throws Exception {
        openMore();
        more.findViewById(R.id.more_share_weixin).performClick();
        more.findViewById(R.id.more_share_friend).performClick();
        TestApp.idle();
        assertFalse(more.isFinishing());
    }
}
