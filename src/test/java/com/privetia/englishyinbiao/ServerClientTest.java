/*
 * Checks the client's network layer, LoadDataManager, and the stub server behind it. The tests
 * cover login, registration, spending points, password change, plain file download and a server
 * that is not listening. setUp copies the saved server address into Constant.URL_IP before getting
 * the shared manager. A code of 1 marks success in each result bean, and any other code comes with
 * a non-empty message.
 */
package com.privetia.englishyinbiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.privetia.englishyinbiao.bean.ChangePointBean;
import com.privetia.englishyinbiao.bean.JsonResultBean;
import com.privetia.englishyinbiao.bean.UserBean;
import com.privetia.englishyinbiao.common.CommonUtil;
import com.privetia.englishyinbiao.common.Constant;
import com.privetia.englishyinbiao.common.PrefUtil;
import com.privetia.englishyinbiao.net.LoadDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private Context ctx;
    private LoadDataManager manager;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        ctx = TestApp.context();
        // Requests are built from the static Constant.URL_IP, so it must be set before any call.
        // unreachableServerGivesNull overwrites it.
        Constant.URL_IP = PrefUtil.get_URL_IP_USE(ctx);
        manager = LoadDataManager.getInstance(ctx);
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * Passwords are always sent in the hashed form made by CommonUtil.getMD5Pwd, never as plain
     * text.
     */
    private static String md5(String plain) {
        return CommonUtil.getMD5Pwd(plain);
    }

    @Test
    public void appStartLogsInTheSavedUserKnownToTheServer() throws Exception {
        TestApp.addUser("tom", "123456", 7);
        CommonUtil.initDirAndPath(ctx, false);
        CommonUtil.saveUserInfoToFile("tom", md5("123456"));
        TestApp.startHome();
        TestApp.waitFor(() -> "tom".equals(PrefUtil.getUsername(ctx)));
        assertEquals(7, PrefUtil.getPoints(ctx));
        assertEquals(md5("123456"), PrefUtil.getPassword(ctx));
    }

    @Test
    public void registerRefusesATakenName() {
        // The first registration succeeds with 0 points. A second registration with the same name
        // fails with a message, and the first password still logs in.
        UserBean bean = manager.getRegisterBean("lily", md5("111111"));
        assertEquals(1, bean.getCode());
        assertEquals("lily", bean.getUsername());
        assertEquals(0, bean.getPoints());
        bean = manager.getRegisterBean("lily", md5("222222"));
        assertNotEquals(1, bean.getCode());
        assertFalse(bean.getMsg().isEmpty());
        assertEquals(1, manager.getLoginBean("lily", md5("111111")).getCode());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        TestApp.addUser("tom", "123456", 3);
        UserBean bean = manager.getLoginBean("tom", md5("654321"));
        assertNotEquals(1, bean.getCode());
        assertFalse(bean.getMsg().isEmpty());
    }

    @Test
    public void spendingBelowZeroIsRefused() throws Exception {
        TestApp.loginAs("tom", "123456", 3);
        ChangePointBean bean = manager.getSpendPointBean(2);
        assertEquals(1, bean.getCode());
        assertEquals(1, bean.getCountPoints());
        bean = manager.getSpendPointBean(2);
        assertNotEquals(1, bean.getCode());
        assertFalse(bean.getMsg().isEmpty());
        assertEquals(1, manager.getQueryPointBean().getCountPoints());
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndReplacesIt() throws Exception {
        TestApp.loginAs("tom", "123456", 3);
        CommonUtil.initDirAndPath(ctx, false);
        JsonResultBean bean = manager.getModifyBean(md5("000000"), md5("abcdef"));
        assertNotEquals(1, bean.getCode());
        assertEquals(md5("123456"), PrefUtil.getPassword(ctx));

        assertEquals(1, manager.getModifyBean(md5("123456"), md5("abcdef")).getCode());
        assertEquals(md5("abcdef"), PrefUtil.getPassword(ctx));
        assertArrayEquals(new String[]{"tom", md5("abcdef")}, CommonUtil.loadUserInfoFromFile());
        assertEquals(1, manager.getLoginBean("tom", md5("abcdef")).getCode());
        assertNotEquals(1, manager.getLoginBean("tom", md5("123456")).getCode());
    }

    /**
     * Returns the body length for status 200, and otherwise the negated status, so a 404 gives
     * -404. The connection is closed in either case.
     */
    private int get(String urlPath) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL_IP + urlPath).openConnection();
        try {
            if (c.getResponseCode() != 200) {
                return -c.getResponseCode();
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes().length;
            }
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void unitFileIsFetchedByItsUrlPath() throws Exception {
        TestApp.serveFile("/mei/101.mp4", 2048);
        TestApp.addUser("tom", "123456", 3);
        assertEquals(2048, get("/mei/" + "101" + Constant.FILE_HOUZUI));
        assertEquals(-404, get("/mei/102.mp4"));
        assertEquals(-404, get("/%2e%2e/users.txt"));
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            Constant.URL_IP = "http://127.0.0.1:" + s.getLocalPort();
        }
        assertNull(manager.getLoginBean("tom", md5("123456")));
        assertNull(manager.getQueryPointBean());
    }
}
