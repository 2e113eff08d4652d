// Stand-in for the backend's agent, promotion and red packet endpoints (MyConstance: agent_factory/*,
// coin_factory/pay_agent_order, promote_factory/*, redpacket_factory/*). Data: agents.json (seeded with
// the agent "agent001", tag A1001), agent_apps.json (seeded with the main app), agent_money_orders.json,
// agent_draw_orders.json, promote.json, redpackets.json (seeded), redpacket_orders.json.
// A withdrawal is recorded as waiting for review and never paid.
package local.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

final class AgentRoutes {
    static final int AGENT = 10, AGENT_EXPIRED = 7;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AgentRoutes() {}

    static void install() {
        BackendServer.route("/agent_factory/get_agent_info", AgentRoutes::agentInfo);
        BackendServer.route("/agent_factory/is_exit_agent_app", AgentRoutes::appInfo);
        BackendServer.route("/agent_factory/generate_agent_app", AgentRoutes::generateApp);
        BackendServer.route("/agent_factory/agent_app_view", AgentRoutes::appView);
        BackendServer.route("/agent_factory/get_agent_users_list", AgentRoutes::agentUsers);
        BackendServer.route("/agent_factory/generate_agent_coin_order", c -> agentRows(c, "agent_money_orders.json"));
        BackendServer.route("/agent_factory/get_agent_draw_coin_order", c -> agentRows(c, "agent_draw_orders.json"));
        BackendServer.route("/coin_factory/pay_agent_order", AgentRoutes::payAgent);
        BackendServer.route("/promote_factory/get_promote_content", AgentRoutes::promoteCode);
        BackendServer.route("/promote_factory/get_promote_user", AgentRoutes::promoteUser);
        BackendServer.route("/promote_factory/post_invited_code", AgentRoutes::postInvitedCode);
        BackendServer.route("/promote_factory/get_user_promote_list", AgentRoutes::promoteList);
        BackendServer.route("/redpacket_factory/get_pre_redpacket_order", AgentRoutes::preRedpacket);
        BackendServer.route("/redpacket_factory/open_pre_redpacket", AgentRoutes::openRedpacket);
    }

    private static String code(int code, Object data) throws Exception {
        return new JSONObject().put("return_code", code).put("data", data).toString();
    }

    /** The user whose user_name and web_token were sent, or null. */
    private static JSONObject user(BackendServer.Call c) throws Exception {
        JSONObject u = AccountRoutes.find(AccountRoutes.users(), String.valueOf(c.param("user_name")));
        String token = c.param("web_token");
        return u != null && token != null && token.equals(u.optString("web_token", null)) ? u : null;
    }

    private static JSONObject row(JSONArray rows, String field, String value) {
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(value).equalsIgnoreCase(rows.optJSONObject(i).optString(field))) return rows.optJSONObject(i);
        }
        return null;
    }

    private static JSONArray seeded(String file) throws Exception {
        if (!new File(BackendServer.dataDir(), file).exists()) seed();
        return BackendServer.load(file);
    }

    private static void seed() throws Exception {
        long now = AccountRoutes.now(), day = 86400;
        if (!new File(BackendServer.dataDir(), "agents.json").exists()) {
            BackendServer.save("agents.json", new JSONArray().put(new JSONObject().put("user_name", "agent001")
                    .put("agent_tag", "A1001").put("from_time", now - 30 * day).put("end_time", now + 335 * day).put("agent_money", "128.50")));
            BackendServer.save("agent_money_orders.json", new JSONArray()
                    .put(new JSONObject().put("user_name", "agent001").put("name", "推广用户购买VIP提成").put("money", "59.40").put("update_time", now - 20 * day))
                    .put(new JSONObject().put("user_name", "agent001").put("name", "推广用户购买VIP提成").put("money", "69.10").put("update_time", now - 3 * day)));
            BackendServer.save("agent_draw_orders.json", new JSONArray());
        }
        if (!new File(BackendServer.dataDir(), "agent_apps.json").exists()) {
            BackendServer.save("agent_apps.json", new JSONArray().put(app("syw_360_release.apk", "360")));
        }
        if (!new File(BackendServer.dataDir(), "redpackets.json").exists()) {
            BackendServer.save("redpackets.json", new JSONArray().put(new JSONObject().put("class_id", 1).put("name", "每日红包")
                    .put("div_name", "水印王").put("total_price", "100.00").put("total_piece", 50)));
        }
    }

    private static JSONObject app(String apkName, String tag) throws Exception {
        return new JSONObject().put("apk_name", apkName).put("UMENG_APPKEY", "").put("UMENG_CHANNEL", tag).put("AGENT_TAG", tag)
                .put("label", "水印王").put("sys_name", "com.dordenor.doushang").put("version", "2.4.3").put("version_code", "45")
                .put("sdk_version", "19").put("file_size", 13107200);
    }

    // ---- agents ----

    private static JSONObject agentOf(JSONObject u) throws Exception {
        return row(seeded("agents.json"), "user_name", u.getString("username"));
    }

    private static int agentGroup(JSONObject a) {
        return a.optLong("end_time") > AccountRoutes.now() ? AGENT : AGENT_EXPIRED;
    }

    private static String agentInfo(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONObject a = agentOf(u);
        if (a == null) return code(0, "您不是代理");
        return code(1, new JSONObject().put("agent_group_id", agentGroup(a)).put("agent_tag", a.getString("agent_tag"))
                .put("from_time", a.getLong("from_time")).put("end_time", a.getLong("end_time")).put("agent_money", a.getString("agent_money")));
    }

    private static String appInfo(BackendServer.Call c) throws Exception {
        JSONObject app = row(seeded("agent_apps.json"), "apk_name", c.param("apk_name"));
        return app == null ? code(0, "应用还没有生成") : code(1, app);
    }

    private static String generateApp(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONObject a = agentOf(u);
        if (a == null || agentGroup(a) != AGENT || !a.getString("agent_tag").equals(c.param("agent_tag"))) return code(-1, "不是有效的代理");
        JSONArray apps = seeded("agent_apps.json");
        String apk = "syw_" + u.getString("username") + "_release.apk";
        if (row(apps, "apk_name", apk) == null) apps.put(app(apk, a.getString("agent_tag")));
        BackendServer.save("agent_apps.json", apps);
        return code(1, "应用已生成");
    }

    /** The promote page of an app: its name, version and download link. */
    private static String appView(BackendServer.Call c) throws Exception {
        JSONObject app = row(seeded("agent_apps.json"), "apk_name", c.param("apk_name"));
        String body = app == null ? "<p>推广应用还没有生成</p>"
                : "<h2>" + app.getString("label") + "</h2><p>版本 " + app.getString("version") + "，最棒的水印短视频、多图、动图软件</p>"
                + "<p><a href=\"/sywapp/application/apks/" + app.getString("apk_name") + "\">下载安装</a></p>";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>水印王</title></head><body>" + body + "</body></html>";
        return c.raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static JSONObject userRow(JSONObject u) throws Exception {
        return new JSONObject().put("username", u.getString("username")).put("nickname", u.optString("nickname"))
                .put("headimgurl", u.optString("headimgurl")).put("group_id", AccountRoutes.group(u) == AccountRoutes.VIP ? 9 : 7)
                .put("from_time", u.optLong("from_time")).put("end_time", u.optLong("end_time"));
    }

    private static String agentUsers(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONObject a = agentOf(u);
        if (a == null || !a.getString("agent_tag").equals(c.param("agent_tag"))) return code(-1, "不是有效的代理");
        JSONArray users = AccountRoutes.users(), out = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject o = users.getJSONObject(i);
            if (a.getString("agent_tag").equals(o.optString("agent_tag"))) {
                out.put(userRow(o).put("update_time", o.optLong("login_time", o.optLong("reg_time"))));
            }
        }
        return code(1, out);
    }

    private static String agentRows(BackendServer.Call c, String file) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        if (agentOf(u) == null) return code(0, "您不是代理");
        JSONArray all = seeded(file), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (u.getString("username").equals(all.getJSONObject(i).optString("user_name"))) out.put(all.getJSONObject(i));
        }
        return code(1, out);
    }

    /** A withdrawal of the agent's money to WeChat: recorded as waiting for review. */
    private static String payAgent(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONObject a = agentOf(u);
        if (a == null || agentGroup(a) != AGENT || !a.getString("agent_tag").equals(c.param("agent_tag"))) return code(-1, "您不是有效代理，不能提款!");
        String openid = c.param("user_openid");
        if (openid == null || openid.isEmpty() || "null".equals(openid)) return code(-1, "微信用户登录才能提款!");
        String realName = c.param("real_name");
        if (realName == null || realName.trim().isEmpty()) return code(-1, "真名必须输入!");
        double money;
        try {
            money = Double.parseDouble(String.valueOf(c.param("money")));
        } catch (NumberFormatException e) {
            return code(-1, "金额格式不对");
        }
        if (money < 1) return code(-1, "提款金额不能少于1元");
        if (money > Double.parseDouble(a.getString("agent_money"))) return code(-1, "余额不足");
        JSONArray draws = seeded("agent_draw_orders.json");
        long now = AccountRoutes.now();
        draws.put(new JSONObject().put("user_name", u.getString("username")).put("name", "代理提现到微信")
                .put("money", String.format("%.2f", money)).put("partner_trade_no", "AD" + now + (100 + RANDOM.nextInt(900)))
                .put("update_time", now).put("create_time", now).put("status", 2).put("return_message", "等待审核"));
        BackendServer.save("agent_draw_orders.json", draws);
        return code(1, "提现申请已提交，等待审核");
    }

    // ---- promotion ----

    /** The user's promote row (codes, who invited them), made on first use. */
    private static JSONObject promoteRow(JSONArray rows, String username) throws Exception {
        JSONObject p = row(rows, "user_name", username);
        if (p == null) {
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
                code = sb.toString();
            } while (row(rows, "invited_code", code) != null);
            p = new JSONObject().put("user_name", username).put("invited_code", code)
                    .put("comment_code", String.valueOf(1000 + RANDOM.nextInt(9000))).put("invited_by", "");
            rows.put(p);
            BackendServer.save("promote.json", rows);
        }
        return p;
    }

    private static String promoteCode(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONObject p = promoteRow(BackendServer.load("promote.json"), u.getString("username"));
        return code(1, new JSONObject().put("invited_code", p.getString("invited_code")).put("comment_code", p.getString("comment_code")));
    }

    private static String promoteUser(BackendServer.Call c) throws Exception {
        if (user(c) == null) return code(-2, "登录已失效，请重新登录");
        JSONObject p = row(BackendServer.load("promote.json"), "invited_code", c.param("invited_code"));
        JSONObject owner = p == null ? null : AccountRoutes.find(AccountRoutes.users(), p.getString("user_name"));
        if (owner == null) return code(0, "邀请码不存在");
        return code(1, new JSONObject().put("username", owner.getString("username")).put("nickname", owner.optString("nickname")));
    }

    private static String postInvitedCode(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONArray rows = BackendServer.load("promote.json");
        JSONObject owner = row(rows, "invited_code", c.param("invited_code"));
        if (owner == null) return code(0, "邀请码不存在，请输入正确的邀请码.");
        JSONObject me = promoteRow(rows, u.getString("username"));
        if (owner == me) return code(-1, "不能填写自己的邀请码");
        if (!me.optString("invited_by").isEmpty()) return code(-1, "您已经填写过邀请码了");
        me.put("invited_by", owner.getString("user_name")).put("invited_time", AccountRoutes.now());
        BackendServer.save("promote.json", rows);
        return code(1, "邀请码提交成功，感谢您的支持!");
    }

    /** Users I invited (to_username empty), or the users invited by one of mine. */
    private static String promoteList(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONArray rows = BackendServer.load("promote.json"), users = AccountRoutes.users(), out = new JSONArray();
        String to = c.param("to_username");
        String of = to == null || to.isEmpty() ? u.getString("username") : to;
        if (!of.equals(u.getString("username"))) {
            JSONObject second = row(rows, "user_name", of);
            if (second == null || !u.getString("username").equals(second.optString("invited_by"))) return code(-1, "不是您推广的用户");
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.getJSONObject(i);
            JSONObject o = of.equals(p.optString("invited_by")) ? AccountRoutes.find(users, p.getString("user_name")) : null;
            if (o != null) out.put(userRow(o));
        }
        return code(1, out);
    }

    // ---- red packets ----

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** Today's packet of the user: made unopened on the first ask of the day. */
    private static String preRedpacket(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONObject packet = seeded("redpackets.json").getJSONObject(0);
        JSONArray orders = BackendServer.load("redpacket_orders.json");
        JSONObject mine = null;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("user_name").equals(u.getString("username")) && o.getString("day").equals(today())) mine = o;
        }
        if (mine == null) {
            mine = new JSONObject().put("id", orders.length() + 1).put("class_id", packet.getInt("class_id"))
                    .put("user_name", u.getString("username")).put("day", today()).put("price", "0.00").put("open_time", 0);
            orders.put(mine);
            BackendServer.save("redpacket_orders.json", orders);
        }
        return code(1, new JSONObject().put("id", mine.getInt("id")).put("class_id", mine.getInt("class_id"))
                .put("name", packet.getString("name")).put("div_name", packet.getString("div_name")));
    }

    /** Opens the packet once (a share of what is left today) and lists today's grabs of its class. */
    private static String openRedpacket(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONArray orders = BackendServer.load("redpacket_orders.json");
        JSONObject mine = row(orders, "id", c.param("redpacket_id"));
        if (mine == null || !mine.getString("user_name").equals(u.getString("username"))
                || !String.valueOf(mine.getInt("class_id")).equals(c.param("redpacket_class_id"))) return code(-1, "红包不存在");
        JSONObject packet = row(seeded("redpackets.json"), "class_id", String.valueOf(mine.getInt("class_id")));
        int total = packet.getInt("total_piece");
        double totalPrice = Double.parseDouble(packet.getString("total_price")), got = 0;
        JSONArray grabs = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getLong("open_time") > 0 && o.getString("day").equals(mine.getString("day")) && o.getInt("class_id") == mine.getInt("class_id")) {
                got += Double.parseDouble(o.getString("price"));
                grabs.put(o);
            }
        }
        if (mine.getLong("open_time") == 0) {
            if (grabs.length() >= total) return code(0, "今天的红包已经抢完了");
            double left = totalPrice - got, price = grabs.length() == total - 1 ? left
                    : Math.max(0.01, Math.floor(RANDOM.nextDouble() * 2 * left / (total - grabs.length()) * 100) / 100);
            mine.put("price", String.format("%.2f", price)).put("open_time", AccountRoutes.now());
            BackendServer.save("redpacket_orders.json", orders);
            got += price;
            grabs.put(mine);
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < grabs.length(); i++) {
            JSONObject o = grabs.getJSONObject(i);
            data.put(new JSONObject().put("redpacket_name", packet.getString("name")).put("username", o.getString("user_name"))
                    .put("price", o.getString("price")).put("open_time", o.getLong("open_time")));
        }
        JSONObject result = new JSONObject().put("name", packet.getString("name")).put("div_name", packet.getString("div_name"))
                .put("total_price", packet.getString("total_price")).put("get_price", String.format("%.2f", got))
                .put("total_piece", total).put("get_piece", grabs.length()).put("user_get_price", mine.getString("price"));
        return new JSONObject().put("return_code", 1).put("result_data", result).put("data", data).toString();
    }
}
