/*
 * Checks the agent features end to end through AppDriver: tests log users in with
 * TestSupport.logIn, open screens, and compare list row counts, shown texts and toasts with the
 * backend's data. Data is arranged by loading a backend JSON file with BackendServer.load,
 * changing rows and saving it back, which the screens read on their next request. Several tests
 * switch users within one run, such as a code owner and a friend, or two users grabbing the same
 * red packet.
 */
package com.dordenor.doushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dordenor.doushang.activity.AgentActivity;
import com.dordenor.doushang.activity.AgentAppActivity;
import com.dordenor.doushang.activity.AgentAppUIActivity;
import com.dordenor.doushang.activity.AgentUserActivity;
import com.dordenor.doushang.activity.DrawDetailAgentActivity;
import com.dordenor.doushang.activity.LoginUserActivity;
import com.dordenor.doushang.activity.MoneyDetailAgentActivity;
import com.dordenor.doushang.activity.PromoteCodeActivity;
import com.dordenor.doushang.activity.PromoteCodesActivity;
import com.dordenor.doushang.activity.PromoteUsersActivity;
import com.dordenor.doushang.activity.RedpacketActivity;
import com.dordenor.doushang.activity.RedpacketDetailActivity;
import com.dordenor.doushang.utils.SharedPreferencesUtils;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.utils.MyPreferenceUtil;

import local.backend.BackendServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Agent dashboard and its lists, withdrawal checks, promotion codes and red packets: on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AgentsTest {
    /**
     * A fresh driver per test, since JUnit builds a new instance for each test method.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        MyPreferenceUtil.setFirstUse(RuntimeEnvironment.getApplication(), "false");
    }

    private int rows(Activity a) {
        // Every list these tests count (money, withdrawals, agent users, promoted users, red
        // packet grabs) is a ListView with this one id.
        return ((ListView) a.findViewById(R.id.vipUserListView)).getAdapter().getCount();
    }

    /** A row of the stand-in's data file with the given user_name / username field set to value. */
    private static void setField(String file, String key, String name, String field, Object value) throws Exception {
        // Rewrites the whole file: every row whose key equals name gets the field, not only the
        // first, and the file is saved even when no row matched.
        JSONArray rows = BackendServer.load(file);
        for (int i = 0; i < rows.length(); i++) {
            if (name.equals(rows.getJSONObject(i).optString(key))) rows.getJSONObject(i).put(field, value);
        }
        BackendServer.save(file, rows);
    }

    /** The seeded agency's owner has no password: the test frees its name and registers it anew. */
    private void logInAsTheAgent() throws Exception {
        TestSupport.logIn(driver, "key_a0"); // the stand-in seeds its users at the first registration
        // Renaming the seeded row frees the name, so the next login registers agent001 afresh,
        // while records naming agent001 in other files, such as agent_draw_orders.json, still
        // belong to it.
        setField("users.json", "username", "agent001", "username", "agent001_seeded");
        TestSupport.logIn(driver, "agent001");
    }

    @Test
    public void theSeededAgentsNameCannotBeRegistered() throws Exception {
        // Nothing was registered earlier in this test, so this registration seeds the users and
        // agent001 is already taken when its name is checked.
        driver.open(LoginUserActivity.class);
        driver.view("selected_image_button").performClick();
        driver.type("username", "agent001");
        driver.type("password", "secret1");
        assertEquals("用户名agent001已被注册", driver.toastAfter("注册新用户"));
    }

    @Test
    public void agentDashboardShowsTheServersNumbersAndEachSubList() throws Exception {
        TestSupport.logIn(driver, "fan_a1");
        // Giving fan_a1 the agency's tag A1001 makes it the agent's user: the dashboard then shows
        // the tag and the user list has exactly this one row.
        setField("users.json", "username", "fan_a1", "agent_tag", "A1001");
        logInAsTheAgent();
        Activity agent = driver.open(AgentActivity.class);
        assertTrue(driver.texts().contains("128.50"));
        assertTrue(driver.texts().contains("A1001"));
        assertTrue(driver.texts().contains("已是合伙人代理，点我续费"));
        JSONArray draws = BackendServer.load("agent_draw_orders.json");
        // Status 2 with a waiting-for-review message makes a pending withdrawal; it is saved
        // before the withdrawal list opens, so that list shows exactly 1 row.
        draws.put(new JSONObject().put("user_name", "agent001").put("name", "代理提现到微信").put("money", "10.00")
                .put("partner_trade_no", "AD1").put("update_time", 1700000000).put("create_time", 1700000000)
                .put("status", 2).put("return_message", "等待审核"));
        BackendServer.save("agent_draw_orders.json", draws);

        agent.findViewById(R.id.agent_user_money_detail).performClick();
        Activity money = driver.run(1500);
        assertTrue(money instanceof MoneyDetailAgentActivity);
        assertEquals(2, rows(money));
        money.finish();
        // Finishing the screen and running 300 ms lets the driver pop it and resume the dashboard
        // before its next button is clicked.
        driver.run(300);
        agent.findViewById(R.id.agent_user_draw_detail).performClick();
        Activity draw = driver.run(1500);
        assertTrue(draw instanceof DrawDetailAgentActivity);
        assertEquals(1, rows(draw));
        assertTrue("a waiting withdrawal shows no result", !draw.findViewById(R.id.agent_update_time).isShown());
        draw.finish();
        driver.run(300);
        agent.findViewById(R.id.agent_user_users).performClick();
        Activity users = driver.run(1500);
        assertTrue(users instanceof AgentUserActivity);
        assertEquals(1, rows(users));
        assertTrue(driver.texts().toString(), driver.texts().contains("fan_a1"));
    }

    @Test
    public void withdrawalChecksItsFormAndPlainUsersAreNoAgents() throws Exception {
        logInAsTheAgent();
        driver.open(AgentActivity.class);
        driver.view("draw_agent_money").performClick();
        // 1500 ms lets the withdrawal dialog appear; confirm is then clicked with one more field
        // filled each time, so each toast names the next missing item.
        driver.run(1500);
        assertEquals("提款金额必须输入!", driver.toastAfterClick("dialog_confirm"));
        ((EditText) driver.view("money")).setText("10");
        assertEquals("微信绑定的真名必须输入!", driver.toastAfterClick("dialog_confirm"));
        ((EditText) driver.view("real_name")).setText("张三");
        // With money and real name filled, the last check asks for a WeChat login, which this
        // session lacks.
        assertEquals("需要微信用户登录才能提款!", driver.toastAfterClick("dialog_confirm"));

        TestSupport.logIn(driver, "plain_a2");
        // Reset right before opening, so the latest toast is the one the dashboard shows on load
        // for a user who is no agent.
        ShadowToast.reset();
        driver.open(AgentActivity.class);
        assertEquals("您不是代理，无法获取信息!请先购买代理.", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.texts().contains("成为合伙人代理"));
        assertEquals("您不是代理，请先购买代理!", driver.toastAfterClick("agent_user_users"));
    }

    @Test
    public void friendsCodeShowsItsOwnerIsConfirmedAndListsMeAsTheirUser() throws Exception {
        TestSupport.logIn(driver, "owner_a3");
        Activity codes = driver.open(PromoteCodesActivity.class);
        String code = ((EditText) codes.findViewById(R.id.invited_code)).getText().toString();
        // The owner's invitation code has 6 characters and the comment code 4, both filled in when
        // the screen loads.
        assertEquals(6, code.length());
        assertEquals(4, ((EditText) codes.findViewById(R.id.comment_code)).getText().length());
        // Each help link shows a text that starts with its own heading; only that heading is
        // checked.
        assertTrue(driver.click("如何邀请好友？"));
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.startsWith("如何邀请好友：")));
        assertTrue(driver.click("如何使用评论码？"));
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.startsWith("如何使用评论码：")));

        TestSupport.logIn(driver, "friend_a3");
        driver.open(PromoteCodeActivity.class);
        assertEquals("邀请码非空，请输入正确的邀请码.", driver.toastAfterClick("sure_promote"));
        driver.type("input_code", code);
        driver.view("sure_promote").performClick();
        driver.run(1500);
        // The looked-up code shows its owner's system name, then a WeChat name line that is empty
        // for owner_a3.
        assertTrue(driver.texts().toString(), driver.texts().contains("系统用户名:owner_a3 \n微信用户名:"));
        assertTrue(driver.click("确认填写"));
        driver.run(1500);
        assertEquals("邀请码提交成功，感谢您的支持!", ShadowToast.getTextOfLatestToast());

        TestSupport.logIn(driver, "owner_a3");
        Activity mine = driver.open(PromoteUsersActivity.class);
        // Back as the owner, the promoted users list has the friend as its only row.
        assertEquals(1, rows(mine));
        assertTrue(driver.texts().contains("friend_a3"));
    }

    @Test
    public void todaysRedPacketOpensAndItsDetailListsTheGrabs() throws Exception {
        // Both users open today's red packet in turn; after the second grab the front screen is
        // the detail list, which holds both grabs.
        for (String name : new String[] {"grab_a4", "grab_b4"}) {
            TestSupport.logIn(driver, name);
            driver.open(RedpacketActivity.class);
            driver.view("open_today_redpacket").performClick();
            driver.run(1500);
            assertNotNull(driver.dialog());
            driver.dialog().findViewById(R.id.iv_open).performClick();
            driver.run(1500);
        }
        Activity detail = driver.front();
        assertTrue(detail instanceof RedpacketDetailActivity);
        assertEquals(2, rows(detail));
        assertTrue(driver.texts().contains("grab_a4"));
        assertTrue(driver.texts().contains("grab_b4"));
    }

    @Test
    public void redPacketThatArrivesAfterTheScreenWasLeftShowsNoDialog() throws Exception {
        TestSupport.logIn(driver, "grab_a5");
        Activity screen = driver.open(RedpacketActivity.class);
        driver.view("open_today_redpacket").performClick();
        // The screen finishes before the looper runs, so the red packet's answer arrives for a
        // screen that is gone and no dialog may be shown.
        screen.finish();
        driver.run(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agentAppIsGeneratedAndItsPromotePageFollowsLinks() throws Exception {
        logInAsTheAgent();
        driver.open(AgentActivity.class).findViewById(R.id.agent_user_app).performClick();
        // Reset after the click but before running, so the toast read below is the one the app
        // screen shows as it loads.
        ShadowToast.reset();
        assertTrue(driver.run(1500) instanceof AgentAppActivity);
        assertEquals("您的代理App不存在，请重新生成！", ShadowToast.getTextOfLatestToast());
        // The app's size is shown before generating; generating then shows the agency's unique
        // code A1001.
        assertTrue(driver.texts().contains("12.5M"));
        driver.view("generate_app").performClick();
        driver.run(2000);
        assertTrue(driver.texts().toString(), driver.texts().contains("唯一代码:A1001"));

        driver.view("agent_app_ui").performClick();
        Activity ui = driver.run(1500);
        assertTrue(ui instanceof AgentAppUIActivity);
        WebView web = ui.findViewById(R.id.document_content);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("syw_agent001_release.apk"));
        final Uri link = Uri.parse("https://www.watermark-server.example/sywapp/application/apks/syw_agent001_release.apk");
        // A main-frame GET with a gesture and no redirect goes to the page's WebViewClient; the
        // check below passes when the client loads the link in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        assertEquals(link.toString(), shadowOf(web).getLastLoadedUrl());
    }
}
