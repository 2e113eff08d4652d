/*
 * Drives the app's payment and wallet screens under Robolectric against the local BackendServer,
 * whose JSON files each test reads or rewrites, first to set up data and then to check what the
 * app sent. Each test makes a fresh user through logIn, which calls LoginUserManager's web API
 * directly, so the screens started afterwards by the AppDriver see a logged-in user. setUp must
 * first have started the backend and stored the not-first-use preference. The helpers rows and row
 * filter and build JSON rows, and openVipScreen walks from the splash to BuyVipActivity. Checks
 * cover shown texts, toasts, order rows, and the state of LoginUserManager and SYWUser.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.dordenor.doushang.activity.BuyCoinActivity;
import com.dordenor.doushang.activity.BuyVipActivity;
import com.dordenor.doushang.activity.DrawDetailActivity;
import com.dordenor.doushang.activity.MoneyDetailActivity;
import com.dordenor.doushang.activity.SplashActivity;
import com.dordenor.doushang.activity.UserCoinActivity;
import com.dordenor.doushang.activity.VipProtocolActivity;
import com.dordenor.doushang.wxapi.WXPayEntryActivity;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;
import com.syvolin.utils.SecurityUtil;
import com.tencent.mm.sdk.modelpay.PayResp;

import local.backend.BackendServer;

import net.sourceforge.simcpux.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** VIP plans and their payment, the coin wallet and its histories: on the backend and WeChat stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PaymentTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver and
     * its own started activities.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Static, so it keeps counting across all tests in the run; it is appended to each user name,
     * so two names with the same nanoTime remainder still differ.
     */
    private static int users;

    @Before
    public void setUp() {
        // Comes first because every test reaches the server, through logIn or through the screens.
        TestSupport.startBackend();
        // Stored before any activity starts, so the launch reads the not-first-use value.
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
    }

    /** Registers and logs in a new user (AccountsTest covers the screens), returns its name. */
    private static String logIn() throws Exception {
        // Example: a nanoTime ending in 1234567 on the third call gives "payer34567_3". The modulo
        // keeps the name short, and the counter keeps it unique.
        String name = "payer" + System.nanoTime() % 100000 + "_" + ++users;
        // Derived from the fixed "secret1" and the MD5 digest of the name, so the register and
        // login calls send the same value for this user.
        String pw = SecurityUtil.encrypt("secret1", MD5.getMessageDigest(name.getBytes()));
        // The register result is not checked; if registration did not take, the login assert below
        // fails the test.
        LoginUserManager.registerWebApi(MyConstance.SYSTEMUSER_REGISTER_URL, name, pw, "");
        assertTrue(LoginUserManager.loginWebApi(MyConstance.SYSTEMUSER_LOGIN_URL, name, pw));
        return name;
    }

    /** The server's rows of the file whose field has the value. */
    private static JSONArray rows(String file, String field, String value) throws Exception {
        // Loads the whole file and keeps the matching objects in their file order. Rows without
        // the field never match a non-empty value.
        JSONArray all = BackendServer.load(file), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.getJSONObject(i).optString(field))) out.put(all.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject row(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Takes alternating keys and values: row("a", 1, "b", 2) gives {"a":1,"b":2}. An odd count
        // throws ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** From the start, logged in: the main screen's VIP entry. */
    private Activity openVipScreen() throws Exception {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Gives the splash 2000 ms to lead on to the main screen before its "我的" tab is clicked.
        driver.run(2000);
        driver.click("我的");
        assertTrue(driver.click("购买会员"));
        // run returns the activity in front once the time has passed, and the VIP screen must be
        // that activity.
        Activity vip = driver.run(1500);
        assertTrue(vip instanceof BuyVipActivity);
        return vip;
    }

    @Test
    public void vipPlansAreListedAndACancelledPaymentCancelsTheOrder() throws Exception {
        String name = logIn();
        Activity vip = openVipScreen();
        GridView plans = vip.findViewById(R.id.vip_goods_gridview);
        // Three plans are shown, even though the server lists one more, as the check two lines
        // down proves.
        assertEquals(3, plans.getAdapter().getCount());
        assertTrue(driver.texts().containsAll(List.of("1个月", "￥18", "1年", "￥98", "永久", "￥198")));
        assertFalse(driver.texts().contains("7天")); // the server's second plan is left out
        // Opens the agreement screen and returns through its back view, checking both transitions.
        assertTrue(driver.click("会员服务协议"));
        assertTrue(driver.run(500) instanceof VipProtocolActivity);
        driver.view("back_vip_protocol").performClick();
        assertTrue(driver.run(300) instanceof BuyVipActivity);

        // Without the tick, paying only shows a toast, and the server gets no order.
        assertEquals("先阅读勾选同意VIP协议！", driver.toastAfter("立即开通"));
        assertEquals(0, rows("orders.json", "user_name", name).length());

        // After this click, "立即开通" gets past the agreement toast. ShadowToast.reset clears earlier
        // toasts, so showedToast below can only see ones raised by this payment.
        driver.view("selected_vip_button").performClick();
        ShadowToast.reset();
        assertTrue(driver.click("立即开通"));
        // 3000 ms covers the order request and the cancelled answer to the pay request.
        driver.run(3000);
        assertTrue(ShadowToast.showedToast("订单被取消。"));
        JSONArray orders = rows("orders.json", "user_name", name);
        assertEquals(1, orders.length());
        // Good 4 is the default choice when three plans are shown.
        // withFewerPlansTheDefaultChoiceIsTheLastOne shows the choice moving to good 3 once good 4
        // is removed.
        assertEquals(4, orders.getJSONObject(0).getInt("good_id"));
        assertEquals("cancelled", orders.getJSONObject(0).getString("status"));
        // A cancelled order leaves the user without VIP and back on the purchase screen.
        assertFalse(LoginUserManager.isVIP());
        assertTrue(driver.front() instanceof BuyVipActivity);
    }

    @Test
    public void paidWeChatAnswerRefreshesTheVipGroupAndTimes() throws Exception {
        String name = logIn();
        Activity vip = openVipScreen();
        driver.view("selected_vip_button").performClick();
        assertTrue(driver.click("立即开通"));
        // A paid WeChat, set here: the pay request is answered with errCode 0 instead of the stand-in's cancel.
        Intent payRequest = null;
        // Polls at most 50 times. Each round sleeps 50 ms of real time so background threads can
        // answer, then runs 50 ms of main-looper time. If no activity was started, payRequest
        // stays null and the next assert throws NullPointerException.
        for (int i = 0; i < 50 && payRequest == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            payRequest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(WXPayEntryActivity.class.getName(), payRequest.getComponent().getClassName());
        // the server records the payment: the user's VIP time in its data
        long end = System.currentTimeMillis() / 1000 + 365 * 86400L;
        // Writes group_id 9 and that end time into this user's row of users.json, so the refresh
        // after payment reads those values.
        JSONArray all = BackendServer.load("users.json");
        for (int i = 0; i < all.length(); i++) {
            if (name.equals(all.getJSONObject(i).optString("username"))) all.getJSONObject(i).put("group_id", 9).put("end_time", end);
        }
        BackendServer.save("users.json", all);
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // Delivers the errCode 0 answer straight to a new WXPayEntryActivity's onResp, the method
        // through which the WeChat SDK reports a payment result.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).create().get().onResp(paid);

        driver.run(3000);
        assertTrue(ShadowToast.showedToast("恭喜!支付成功!我们正在帮您更新数据..."));
        // After success, the purchase screen closes itself.
        assertTrue(vip.isFinishing() || vip.isDestroyed());
        assertTrue(LoginUserManager.isVIP());
        // The seconds are multiplied by 1000 for Date. The check holds only if SYWUser gives the
        // end time in the same yyyy/M/d pattern and default time zone.
        assertEquals(new SimpleDateFormat("yyyy/M/d").format(new Date(end * 1000)), SYWUser.Instance().getEndTime());
        // The order row stays "unpaid" because only users.json was changed, so the VIP state comes
        // from the user data and not from the order's status.
        assertEquals("unpaid", rows("orders.json", "user_name", name).getJSONObject(0).getString("status"));
    }

    @Test
    public void walletShowsTheBalanceHelpPacksAndBothHistories() throws Exception {
        String name = logIn();
        // Replaces the whole coins.json with one wallet row for this user: 300 coins and 12.50
        // money.
        BackendServer.save("coins.json", new JSONArray().put(row("user_name", name, "total_score", 300, "total_money", "12.50", "update_time", 1700000000)));
        // Two income rows for this user and one for another name. The income list below must show
        // only this user's two rows.
        BackendServer.save("money_orders.json", new JSONArray()
                .put(row("user_name", name, "name", "好友开通会员", "money", "5.00", "update_time", 1700000000))
                .put(row("user_name", name, "name", "好友购买金币", "money", "7.50", "update_time", 1700100000))
                .put(row("user_name", "someone_else", "name", "x", "money", "1.00", "update_time", 1700000000)));
        BackendServer.save("draw_orders.json", new JSONArray().put(row("user_name", name, "name", "提现到微信", "money", "3.00",
                "partner_trade_no", "T1", "create_time", 1700200000, "update_time", 1700200000)));
        driver.start(new Intent(RuntimeEnvironment.getApplication(), UserCoinActivity.class));
        driver.run(1500);
        // The update time is shown as yyyy-MM-dd. The 1700000000 seconds stored are 1700000000000
        // ms for Date.
        assertTrue(driver.texts().containsAll(List.of("300", "12.50", new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000000000L)))));
        assertTrue(driver.click("如何赚钱"));
        assertTrue(driver.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.how_make_money)));

        assertTrue(driver.click("购买金币"));
        assertTrue(driver.run(1500) instanceof BuyCoinActivity);
        assertTrue(driver.texts().containsAll(List.of("100金币", "600金币", "1200金币")));
        assertTrue(driver.click("返回"));
        driver.run(300);

        assertTrue(driver.click("收益明细"));
        Activity money = driver.run(1500);
        assertTrue(money instanceof MoneyDetailActivity);
        // Two rows, so the row for "someone_else" is left out.
        assertEquals(2, ((ListView) money.findViewById(R.id.vipUserListView)).getAdapter().getCount());
        assertTrue(driver.texts().contains("好友购买金币"));
        assertTrue(driver.click("返回"));
        driver.run(300);
        assertTrue(driver.click("提现记录"));
        Activity draws = driver.run(1500);
        assertTrue(draws instanceof DrawDetailActivity);
        // One withdrawal row, matching the single entry in draw_orders.json.
        assertEquals(1, ((ListView) draws.findViewById(R.id.vipUserListView)).getAdapter().getCount());
    }

    @Test
    public void withdrawalChecksAmountRealNameAndWeChatUser() throws Exception {
        logIn();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), UserCoinActivity.class));
        driver.run(1500);
        assertTrue(driver.click("提现"));
        driver.run(1500);
        // The checks run in order: amount, then real name, then WeChat login. Each filled field
        // moves the toast on to the next check. A user from logIn is not a WeChat login, so the
        // last check still fails.
        assertEquals("金额必须输入!", driver.toastAfter("确认提现"));
        driver.type("money", "5");
        assertEquals("真名必须输入!", driver.toastAfter("确认提现"));
        driver.type("real_name", "张三");
        assertEquals("微信用户登录才能提款!", driver.toastAfter("确认提现"));
    }

    @Test
    public void loggedOutUserIsSentToLogInAndTheHistoriesStayEmpty() throws Exception {
        // No user is logged in by this test before it opens the purchase screen.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), BuyVipActivity.class));
        driver.run(1500);
        driver.view("selected_vip_button").performClick();
        assertEquals("先登录再购买。", driver.toastAfter("立即开通"));
        // Only peeks at the started-activities queue: buying while logged out starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Both history screens, opened without a login, leave their list without an adapter and
        // their progress bar hidden.
        for (Class<?> history : List.of(MoneyDetailActivity.class, DrawDetailActivity.class)) {
            Activity list = driver.start(new Intent(RuntimeEnvironment.getApplication(), history));
            driver.run(500);
            assertNull(((ListView) list.findViewById(R.id.vipUserListView)).getAdapter());
            assertEquals(android.view.View.GONE, list.findViewById(R.id.loading_stick_detail_progress).getVisibility());
        }
    }

    @Test
    public void withFewerPlansTheDefaultChoiceIsTheLastOne() throws Exception {
        // The backend fills goods.json on this request, so the file can be loaded and trimmed
        // below.
        MyHttpHelper.sendGet(MyConstance.GET_CLASS_DETAIL_GOODS, "class_id=1"); // the stand-in seeds its goods
        // Keeps every good except id 4 and writes the shorter list back. finally restores the full
        // list, so later tests see all goods even if an assert fails.
        JSONArray goods = BackendServer.load("goods.json"), fewer = new JSONArray();
        for (int i = 0; i < goods.length(); i++) {
            if (goods.getJSONObject(i).getInt("id") != 4) fewer.put(goods.getJSONObject(i));
        }
        BackendServer.save("goods.json", fewer);
        try {
            String name = logIn();
            GridView plans = openVipScreen().findViewById(R.id.vip_goods_gridview);
            // Two plans now, one fewer than the three shown with the full list.
            assertEquals(2, plans.getAdapter().getCount());
            driver.view("selected_vip_button").performClick();
            assertTrue(driver.click("立即开通"));
            driver.run(3000);
            // With good 4 gone, the default choice becomes good 3, the last of the remaining
            // plans.
            assertEquals(3, rows("orders.json", "user_name", name).getJSONObject(0).getInt("good_id"));
            // the server has this good paid by Alipay, which answers unpaid
            assertTrue(ShadowToast.showedToast("支付失败，取消订单."));
        } finally {
            BackendServer.save("goods.json", goods);
        }
    }
}
