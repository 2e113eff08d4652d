/*
 * Walks the account flows through the app's screens with AppDriver: registering and logging in
 * from the Me page, restoring a saved login at a new start, logging out, the VIP ranking and
 * WeChat login. Each test checks toasts and shown texts, and checks LoginUserManager and the saved
 * preferences for the state behind them.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenor.doushang.activity.FontManagerActivity;
import com.dordenor.doushang.activity.LoginUserActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.activity.SplashActivity;
import com.dordenor.doushang.activity.VipUserActivity;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.utils.MyPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Register, log in, restore at the next start, log out, the VIP ranking, WeChat login: on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountsTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Stored before any screen opens, so every test starts with first use set to "false".
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
    }

    /** Registers a new user on the login screen, opened from the Me page, and logs in with it. */
    private void registerAndLogIn(String name) throws Exception {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // 2000 ms lets the splash finish and hand over to the tab screen before its tabs are
        // clicked.
        driver.run(2000);
        driver.click("我的");
        driver.click("注册 / 登录");
        assertTrue(driver.run(300) instanceof LoginUserActivity);
        driver.type("username", name);
        driver.type("password", "secret1");
        // Login is refused until the agreement box is ticked; the following click on
        // selected_image_button ticks it.
        assertEquals("先阅读勾选同意下面的协议！", driver.toastAfter("登录"));
        driver.view("selected_image_button").performClick();
        String toast = driver.toastAfter("注册新用户");
        assertTrue(toast, toast.contains("成功"));
        // Registering the same name a second time is refused as already registered.
        toast = driver.toastAfter("注册新用户");
        assertTrue(toast, toast.contains("已被注册"));
        driver.type("password", "wrong");
        assertEquals("登录失败", driver.toastAfter("登录"));
        driver.type("password", "secret1");
        // Its toast is not checked here; each test checks the login state itself afterwards.
        driver.toastAfter("登录");
    }

    @Test
    public void registeredUserLogsInAndShowsOnTheMePage() throws Exception {
        registerAndLogIn("zhang");
        assertTrue(driver.front() instanceof MainTabActivity);
        assertTrue(driver.texts().contains("商号:zhang"));
        assertTrue(driver.texts().contains("普通用户"));
    }

    @Test
    public void savedLoginIsRestoredAtTheNextStartAndLogoutClearsIt() throws Exception {
        registerAndLogIn("li");
        // a restart: the app's memory is gone, its saved preferences stay
        String saved = MyPreferenceUtil.getSYWUserLocal(RuntimeEnvironment.getApplication());
        // The saved login is captured before clear and written back after it, so only the
        // in-memory user is lost, as at a restart.
        SYWUser.Instance().clear(RuntimeEnvironment.getApplication());
        MyPreferenceUtil.setSYWUserLocal(RuntimeEnvironment.getApplication(), saved);
        assertFalse(LoginUserManager.isLogin());
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        driver.run(2000);
        // The splash restores the login from the saved preferences alone.
        assertTrue(LoginUserManager.isLogin());
        assertEquals("li", LoginUserManager.getLogingUser().getUsername());
        driver.open(FontManagerActivity.class);
        assertEquals("退出登录成功!", driver.toastAfter("退出登录"));
        assertNull(MyPreferenceUtil.getSYWUserLocal(RuntimeEnvironment.getApplication()));
        // Finishing the front screen lets run pop it and resume MainTabActivity, whose Me page
        // then shows the logged-out state.
        driver.front().finish();
        assertTrue(driver.run(300) instanceof MainTabActivity);
        assertEquals("未登录", ((TextView) driver.view("home_user_name")).getText().toString());
        assertEquals("", ((TextView) driver.view("home_vip_time")).getText().toString());
    }

    @Test
    public void vipRankingListsTheServersVipUsers() throws Exception {
        Activity ranking = driver.open(VipUserActivity.class);
        driver.run(1500);
        // The ranking needs no login; 3 is the number of VIP users the server returns.
        assertEquals(3, ((ListView) ranking.findViewById(R.id.vipUserListView)).getAdapter().getCount());
    }

    @Test
    public void weChatLoginIsDeclined() throws Exception {
        driver.open(LoginUserActivity.class);
        driver.view("selected_image_button").performClick();
        assertEquals("微信授权被拒绝", driver.toastAfter("微信登录"));
        assertFalse(LoginUserManager.isLogin());
    }
}
