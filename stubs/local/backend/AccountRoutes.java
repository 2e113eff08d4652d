// Stand-in for the backend's account endpoints (MyConstance: register, login, check_token, update_info,
// logout, get_before_100_vip) and WeChat's sns API (a WeChat that grants nothing). Users: users.json.
package local.backend;

import com.syvolin.utils.SecurityUtil;

import net.sourceforge.simcpux.MD5;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class AccountRoutes {
    static final int VIP = 9, MEMBER = 1;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {}

    static void install() {
        BackendServer.route("/system_user_register/add", AccountRoutes::register);
        BackendServer.route("/system_user_login/login", AccountRoutes::login);
        BackendServer.route("/system_user_login/check_token", AccountRoutes::checkToken);
        BackendServer.route("/system_user_login/update_info", AccountRoutes::updateInfo);
        BackendServer.route("/system_user_login/logout", AccountRoutes::logout);
        BackendServer.route("/system_user_login/get_before_100_vip", AccountRoutes::vips);
        BackendServer.route("/v11/http", c -> msg(-1, "微信授权无效"));
        // These three routes give a fixed error whatever the request holds. WeChat's sns API
        // instead checks the sent token and, when it is valid, answers with success or the
        // requested data.
        BackendServer.route("/sns/auth", c -> "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
        BackendServer.route("/sns/userinfo", c -> "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}");
        BackendServer.route("/sns/oauth2/refresh_token", c -> "{\"errcode\":40030,\"errmsg\":\"invalid refresh_token\"}");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** All users; the first use writes the ranking's VIP users (WeChat users) and the seeded agency's owner, none with a password. */
    static JSONArray users() throws Exception {
        JSONArray users = BackendServer.load("users.json");
        if (users.length() == 0 && !new java.io.File(BackendServer.dataDir(), "users.json").exists()) {
            String[][] seed = {{"wx_k2m9q1", "抖商小王"}, {"wx_p7c3d5", "水印达人"}, {"wx_a4t8z6", "橙子"}};
            for (int i = 0; i < seed.length; i++) {
                users.put(new JSONObject().put("username", seed[i][0]).put("nickname", seed[i][1]).put("headimgurl", "")
                        .put("group_id", VIP).put("from_time", now() - 86400L * (10 + i)).put("end_time", now() + 86400L * (355 - i)));
            }
            users.put(new JSONObject().put("username", "agent001").put("nickname", "").put("headimgurl", "")
                    .put("group_id", MEMBER).put("from_time", now() - 86400L * 30).put("end_time", 0));
            BackendServer.save("users.json", users);
        }
        return users;
    }

    static JSONObject find(JSONArray users, String username) {
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("username").equals(username)) return users.optJSONObject(i);
        }
        return null;
    }

    /** The user whose username (or user_name) and web_token were sent, or null. */
    static JSONObject loggedIn(BackendServer.Call c) throws Exception {
        JSONObject u = find(users(), c.param("username") != null ? c.param("username") : c.param("user_name"));
        String token = c.param("web_token");
        return u != null && token != null && token.equals(u.optString("web_token", null)) ? u : null;
    }

    static int group(JSONObject u) {
        return u.optInt("group_id") == VIP && u.optLong("end_time") > now() ? VIP : MEMBER;
    }

    static String msg(int status, String data) throws Exception {
        return new JSONObject().put("status", status).put("data", data).toString();
    }

    private static String info(JSONObject u, String data) throws Exception {
        String token = u.getString("web_token");
        String rules = new JSONObject().put("vip_video_watermark", group(u) == VIP ? 1 : 0).toString();
        return new JSONObject().put("status", 1).put("data", data).put("username", u.getString("username"))
                .put("web_token", token).put("group_id", group(u)).put("from_time", u.optLong("from_time"))
                .put("end_time", u.optLong("end_time")).put("rules", SecurityUtil.encrypt(rules, token))
                .put("mt_id", u.optString("mt_id")).put("agent_tag", u.optString("agent_tag")).toString();
    }

    private static String hash(String salt, String plain) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((salt + plain).getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The sent password is SecurityUtil.encrypt(plain, MD5 of the username). */
    private static String plainPassword(String username, String password) {
        return password == null ? null : SecurityUtil.decrypt(password, MD5.getMessageDigest(username.getBytes()));
    }

    private static String register(BackendServer.Call c) throws Exception {
        String name = c.param("username");
        String plain = name == null ? null : plainPassword(name, c.param("password"));
        if (name == null || name.trim().isEmpty() || plain == null || plain.isEmpty()) return msg(-1, "用户名和密码不能为空");
        JSONArray users = users();
        if (find(users, name) != null) return msg(-2, "用户名" + name + "已被注册");
        String salt = randomHex(8);
        users.put(new JSONObject().put("username", name).put("salt", salt).put("password", hash(salt, plain))
                .put("mt_id", c.param("mt_id")).put("agent_tag", c.param("agent_tag")).put("nickname", "")
                .put("headimgurl", "").put("group_id", MEMBER).put("from_time", now()).put("end_time", 0)
                .put("reg_time", now()));
        BackendServer.save("users.json", users);
        return msg(1, "注册成功，请登录");
    }

    private static String login(BackendServer.Call c) throws Exception {
        String name = c.param("username");
        JSONArray users = users();
        JSONObject u = name == null ? null : find(users, name);
        if (u == null) return msg(-1, "用户不存在");
        String plain = plainPassword(name, c.param("password"));
        if (!u.has("salt") || plain == null || !hash(u.getString("salt"), plain).equals(u.getString("password"))) {
            return msg(-2, "密码错误");
        }
        u.put("web_token", randomHex(16)).put("login_time", now());
        BackendServer.save("users.json", users);
        return info(u, "登录成功");
    }

    private static String checkToken(BackendServer.Call c) throws Exception {
        if (find(users(), c.param("username")) == null) return msg(-1, "用户不存在");
        return loggedIn(c) != null ? msg(1, "登录有效") : msg(-2, "登录已失效，请重新登录");
    }

    private static String updateInfo(BackendServer.Call c) throws Exception {
        JSONObject u = loggedIn(c);
        return u == null ? msg(-2, "登录已失效，请重新登录") : info(u, "用户信息已更新");
    }

    private static String logout(BackendServer.Call c) throws Exception {
        JSONArray users = users();
        JSONObject u = loggedIn(c) == null ? null : find(users, loggedIn(c).getString("username"));
        if (u == null) return msg(0, "未登录");
        u.remove("web_token");
        BackendServer.save("users.json", users);
        return msg(1, "已退出登录");
    }

    /** The latest 100 users whose VIP time runs, newest first. */
    private static String vips(BackendServer.Call c) throws Exception {
        JSONArray users = users();
        List<JSONObject> vips = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            if (group(users.getJSONObject(i)) == VIP) vips.add(users.getJSONObject(i));
        }
        vips.sort((a, b) -> Long.compare(b.optLong("from_time"), a.optLong("from_time")));
        JSONArray data = new JSONArray();
        for (JSONObject u : vips.subList(0, Math.min(100, vips.size()))) {
            data.put(new JSONObject().put("username", u.getString("username")).put("nickname", u.optString("nickname"))
                    .put("headimgurl", u.optString("headimgurl")).put("end_time", u.optLong("end_time")));
        }
        return new JSONObject().put("return_code", 1).put("data", data).toString();
    }
}
