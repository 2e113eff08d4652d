// Stand-in for the backend's goods, orders, coin, sticker and template endpoints (MyConstance:
// get_class_goods, post_pre_order, cancel_pay_order, coin_factory/*, get_all_stick_class, sticks and
// static templates) and for the hosts of the sticker/template pictures and template files the code
// names. Data: goods.json, classes.json, sticks.json, templates.json (seeded on first use),
// orders.json, coins.json, money_orders.json, draw_orders.json. Orders stay unpaid.
package local.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class GoodsRoutes {
    static final String IMG_HOST = "www.stamp-images.example";
    /** Template file hosts and path prefixes, as NavigatorTemplateFragment, TemplateContentView, TemplateDetailActivity name them. */
    static final String[][] FILE_HOSTS = {{"www.apphost.example", "/files/"}, {"www.app-store.example", "/templates/"},
            {"www.template-host.example", "/app/"}};

    private GoodsRoutes() {}

    static void install() {
        BackendServer.route("/goods_factory/get_class_goods", GoodsRoutes::classGoods);
        BackendServer.route("/orders_factory/post_pre_order", GoodsRoutes::preOrder);
        BackendServer.route("/orders_factory/cancel_pay_order", GoodsRoutes::cancelOrder);
        BackendServer.route("/coin_factory/get_user_coin", GoodsRoutes::userCoin);
        BackendServer.route("/coin_factory/get_coin_draw_pre_adjust", GoodsRoutes::drawPreAdjust);
        BackendServer.route("/coin_factory/pay_customer_order", GoodsRoutes::payCustomer);
        BackendServer.route("/coin_factory/get_user_make_money_orders", c -> userRows(c, "money_orders.json"));
        BackendServer.route("/coin_factory/get_user_draw_money_orders", c -> userRows(c, "draw_orders.json"));
        BackendServer.route("/goods_class_factory/get_all_stick_class", c -> rows(catalog("classes.json"), "type", c.param("type"), -1).toString());
        BackendServer.route("/goods_stick_factory/get_common_all_stick_before", c -> before(catalog("sticks.json")).toString());
        BackendServer.route("/goods_stick_factory/get_stick_from_class_id", c -> rows(catalog("sticks.json"), "class_id", c.param("class_id"), -1).toString());
        BackendServer.route("/goods_static_template_factory/get_common_all_static_template_before", c -> before(catalog("templates.json")).toString());
        BackendServer.route("/goods_static_template_factory/get_static_template_from_class_id", c -> rows(catalog("templates.json"), "class_id", c.param("class_id"), -1).toString());
        try {
            JSONArray sticks = catalog("sticks.json");
            for (int i = 0; i < sticks.length(); i++) {
                final JSONObject s = sticks.getJSONObject(i);
                BackendServer.route("/app/" + s.getString("img_url"), c -> image(c, s.getInt("id"), 200));
                BackendServer.route("/app/" + s.getString("thumbnail_url"), c -> image(c, s.getInt("id"), 96));
            }
            JSONArray templates = catalog("templates.json");
            for (int i = 0; i < templates.length(); i++) {
                final JSONObject t = templates.getJSONObject(i);
                BackendServer.route("/app/" + t.getString("preview_url"), c -> image(c, 1000 + t.getInt("id"), 240));
                for (final String[] host : FILE_HOSTS) {
                    BackendServer.route(host[1] + t.getString("real_url"), c -> host[0].equals(c.host)
                            ? c.raw(templateFile(t).getBytes(StandardCharsets.UTF_8), "application/octet-stream") : null);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- goods and orders ----

    private static String classGoods(BackendServer.Call c) throws Exception {
        return rows(catalog("goods.json"), "class_id", c.param("class_id"), -1).toString();
    }

    /** The user named by user_name whose web_token was sent, or null. */
    private static JSONObject user(BackendServer.Call c) throws Exception {
        JSONObject u = AccountRoutes.find(AccountRoutes.users(), String.valueOf(c.param("user_name")));
        String token = c.param("web_token");
        return u != null && token != null && token.equals(u.optString("web_token", null)) ? u : null;
    }

    /** Creates an unpaid order for a good of the catalogue at the catalogue's price. */
    private static String preOrder(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return AccountRoutes.msg(-2, "登录已失效，请重新登录");
        JSONObject good = null;
        JSONArray goods = catalog("goods.json");
        for (int i = 0; i < goods.length(); i++) {
            if (String.valueOf(goods.getJSONObject(i).getInt("id")).equals(c.param("good_id"))) good = goods.getJSONObject(i);
        }
        if (good == null) return AccountRoutes.msg(-1, "商品不存在");
        if (!String.valueOf(good.getInt("price")).equals(c.param("price"))) return AccountRoutes.msg(-3, "商品价格已变动");
        int payTag = good.optInt("pay_tag", 1);
        JSONArray orders = BackendServer.load("orders.json");
        int id = 1;
        for (int i = 0; i < orders.length(); i++) id = Math.max(id, orders.getJSONObject(i).getInt("order_id") + 1);
        long now = AccountRoutes.now();
        orders.put(new JSONObject().put("order_id", id).put("good_id", good.getInt("id")).put("name", good.getString("name"))
                .put("price", good.getInt("price")).put("user_name", u.getString("username"))
                .put("user_openid", String.valueOf(c.param("user_openid"))).put("pay_method", String.valueOf(c.param("pay_method")))
                .put("pay_tag", payTag).put("agent_tag", String.valueOf(c.param("agent_tag"))).put("mt_id", String.valueOf(c.param("mt_id")))
                .put("status", "unpaid").put("create_time", now));
        BackendServer.save("orders.json", orders);
        JSONObject answer = new JSONObject().put("status", 1).put("order_id", String.valueOf(id)).put("pay_tag", String.valueOf(payTag));
        if (payTag == 2) {
            // The Alipay order string here carries only app_id, biz_content and timestamp, with no
            // sign or sign_type. That is unlike the order string Alipay's app payment expects,
            // which the merchant signs with its private key.
            answer.put("data", "app_id=local&biz_content=" + new JSONObject().put("out_trade_no", id)
                    .put("total_amount", good.getInt("price")).put("subject", good.getString("name")) + "&timestamp=" + now);
        } else {
            // The prepay id is built locally from the order id. In WeChat Pay, a real app payment
            // gets its prepayid as the answer to the unified order request.
            JSONObject pay = new JSONObject().put("appid", "wx_local").put("partnerid", "local").put("prepayid", "wx_prepay_" + id)
                    .put("noncestr", md5(id + ":" + now).substring(0, 16)).put("timestamp", String.valueOf(now)).put("package", "Sign=WXPay");
            // The sign is the uppercase MD5 of the sorted fields alone. WeChat Pay's MD5 signing
            // appends the merchant's API key as &key= before hashing, so WeChat would not compute
            // the same sign for these fields.
            pay.put("sign", md5("appid=wx_local&noncestr=" + pay.getString("noncestr") + "&package=Sign=WXPay&partnerid=local&prepayid="
                    + pay.getString("prepayid") + "&timestamp=" + now).toUpperCase());
            answer.put("data", pay);
        }
        return answer.toString();
    }

    /** "success" when the order is the token's user's and still unpaid; it becomes cancelled. */
    private static String cancelOrder(BackendServer.Call c) throws Exception {
        String token = c.param("web_token");
        JSONArray orders = BackendServer.load("orders.json");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (String.valueOf(o.getInt("order_id")).equals(c.param("order_id"))) {
                JSONObject u = AccountRoutes.find(AccountRoutes.users(), o.getString("user_name"));
                if (u == null || token == null || !token.equals(u.optString("web_token", null)) || !"unpaid".equals(o.getString("status"))) {
                    return "fail";
                }
                o.put("status", "cancelled").put("cancel_time", AccountRoutes.now());
                BackendServer.save("orders.json", orders);
                return "success";
            }
        }
        return "fail";
    }

    // ---- coins ----

    private static String code(int code, Object data) throws Exception {
        return new JSONObject().put("return_code", code).put("data", data).toString();
    }

    private static JSONObject coins(String userName) {
        JSONArray all = BackendServer.load("coins.json");
        for (int i = 0; i < all.length(); i++) {
            if (userName.equals(all.optJSONObject(i).optString("user_name"))) return all.optJSONObject(i);
        }
        return null;
    }

    private static String userCoin(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONObject coin = coins(u.getString("username"));
        return new JSONObject().put("return_code", 1).put("total_score", String.valueOf(coin == null ? 0 : coin.optInt("total_score")))
                .put("total_money", coin == null ? "0.00" : coin.optString("total_money", "0.00"))
                .put("update_time", String.valueOf(coin == null ? u.optLong("reg_time", AccountRoutes.now()) : coin.optLong("update_time"))).toString();
    }

    private static String drawPreAdjust(BackendServer.Call c) throws Exception {
        return user(c) == null ? code(-2, "登录已失效，请重新登录") : code(1, "可以提现");
    }

    /** Checks the withdrawal against the balance; the payment itself (WeChat's) is not available here. */
    private static String payCustomer(BackendServer.Call c) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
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
        JSONObject coin = coins(u.getString("username"));
        double balance = coin == null ? 0 : Double.parseDouble(coin.optString("total_money", "0"));
        if (money < 1) return code(-1, "提现金额至少1元");
        if (money > balance) return code(-1, "余额不足，当前可提现" + String.format("%.2f", balance) + "元");
        return code(-1, "微信企业付款未开通，提现失败");
    }

    private static String userRows(BackendServer.Call c, String file) throws Exception {
        JSONObject u = user(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        return code(1, rows(BackendServer.load(file), "user_name", u.getString("username"), -1).toString());
    }

    // ---- catalogue ----

    /** The rows whose field equals value (all rows for a null value), at most max (-1: all). */
    private static JSONArray rows(JSONArray all, String field, String value, int max) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length() && (max < 0 || out.length() < max); i++) {
            JSONObject o = all.getJSONObject(i);
            if (value == null || value.equals(String.valueOf(o.opt(field)))) out.put(o);
        }
        return out;
    }

    /** The first six items of every class. */
    private static JSONArray before(JSONArray all) throws Exception {
        JSONArray out = new JSONArray();
        java.util.Map<Integer, Integer> count = new java.util.HashMap<>();
        for (int i = 0; i < all.length(); i++) {
            int cls = all.getJSONObject(i).getInt("class_id");
            if (count.merge(cls, 1, Integer::sum) <= 6) out.put(all.getJSONObject(i));
        }
        return out;
    }

    static synchronized JSONArray catalog(String file) throws Exception {
        if (!new File(BackendServer.dataDir(), file).exists()) seed();
        return BackendServer.load(file);
    }

    private static JSONObject cls(int id, int parent, String name, String type, int number) throws Exception {
        return new JSONObject().put("id", id).put("parent_id", parent).put("name", name).put("type", type).put("number", number);
    }

    private static void seed() throws Exception {
        JSONArray goods = new JSONArray();
        // the last column: the channel the server has each good paid by (1 WeChat, 2 Alipay)
        Object[][] g = {{1, 1, "一个月VIP", 18, 9, 30, 1}, {2, 1, "七天体验VIP", 6, 9, 7, 1}, {3, 1, "一年VIP", 98, 9, 365, 2},
                {4, 1, "永久VIP", 198, 9, 36500, 1}, {11, 59, "代理一年", 298, 9, 365, 1}, {12, 59, "代理永久", 598, 9, 36500, 1}};
        for (Object[] r : g) {
            goods.put(new JSONObject().put("id", r[0]).put("class_id", r[1]).put("detail_id", r[0]).put("name", r[2]).put("price", r[3])
                    .put("group_id", r[4]).put("days", r[5]).put("pay_tag", r[6]));
        }
        Object[][] coin = {{21, "100金币", 1, 100}, {22, "600金币", 6, 600}, {23, "1200金币", 12, 1200}};
        for (Object[] r : coin) {
            goods.put(new JSONObject().put("id", r[0]).put("class_id", 6).put("detail_id", r[0]).put("name", r[1]).put("price", r[2]).put("score", r[3]));
        }
        JSONArray classes = new JSONArray()
                .put(cls(15, 0, "推荐", "stick", 0)).put(cls(16, 15, "节日", "stick", 0)).put(cls(17, 15, "文字", "stick", 4))
                .put(cls(18, 15, "表情", "stick", 4)).put(cls(21, 16, "春节", "stick", 8)).put(cls(22, 16, "情人节", "stick", 4))
                .put(cls(50, 0, "可爱", "stick", 6)).put(cls(51, 0, "VIP专享", "stick", 4))
                .put(cls(52, 0, "节日", "template", 0)).put(cls(53, 52, "春节", "template", 3)).put(cls(54, 52, "生日", "template", 2))
                .put(cls(55, 0, "商务", "template", 3)).put(cls(56, 0, "VIP模板", "template", 2));
        JSONArray sticks = new JSONArray();
        int id = 1;
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            for (int k = 0; "stick".equals(c.getString("type")) && k < c.getInt("number"); k++, id++) {
                sticks.put(new JSONObject().put("id", id).put("class_id", c.getInt("id")).put("name", c.getString("name") + (k + 1))
                        .put("img_url", "stick/" + id + ".png").put("thumbnail_url", "stick/thumb_" + id + ".png"));
            }
        }
        JSONArray templates = new JSONArray();
        id = 1;
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            for (int k = 0; "template".equals(c.getString("type")) && k < c.getInt("number"); k++, id++) {
                JSONObject t = new JSONObject().put("id", id).put("class_id", c.getInt("id")).put("name", c.getString("name") + "模板" + (k + 1))
                        .put("preview_url", "template/preview_" + id + ".png").put("real_url", "t_" + id + ".json");
                templates.put(t.put("size", templateFile(t).getBytes(StandardCharsets.UTF_8).length));
            }
        }
        BackendServer.save("goods.json", goods);
        BackendServer.save("classes.json", classes);
        BackendServer.save("sticks.json", sticks);
        BackendServer.save("templates.json", templates);
    }

    // ---- files ----

    private static JSONObject prop(String name, String type, Object value) throws Exception {
        return new JSONObject().put("name", name).put("type", type).put("value", String.valueOf(value));
    }

    /** A template as the editor writes it: a container with one text (its name) and one picture. */
    static String templateFile(JSONObject t) throws Exception {
        int id = t.getInt("id");
        JSONArray root = new JSONArray().put(prop("layout_width", "dimen", 720)).put(prop("layout_height", "dimen", 480))
                .put(prop("layout_marginLeft", "dimen", 0)).put(prop("layout_marginTop", "dimen", 0));
        JSONArray text = new JSONArray().put(prop("id", "", "textClick0")).put(prop("text", "string", t.getString("name")))
                .put(prop("textsize", "float", 48.0)).put(prop("textcolor", "color", "ff" + String.format("%06x", color(id))))
                .put(prop("layout_width", "dimen", "wrap_content")).put(prop("layout_height", "dimen", "wrap_content"))
                .put(prop("layout_marginLeft", "dimen", 40)).put(prop("layout_marginTop", "dimen", 60))
                .put(prop("rotation", "float", 0.0)).put(prop("scaleX", "float", 1.0)).put(prop("scaleY", "float", 1.0));
        JSONArray img = new JSONArray().put(prop("id", "", "imgClick1"))
                .put(prop("src", "base64", Base64.getEncoder().encodeToString(png(1000 + id, 120))))
                .put(prop("layout_width", "dimen", 120)).put(prop("layout_height", "dimen", 120))
                .put(prop("layout_marginLeft", "dimen", 520)).put(prop("layout_marginTop", "dimen", 260))
                .put(prop("rotation", "float", 15.0)).put(prop("scaleX", "float", 1.0)).put(prop("scaleY", "float", 1.0));
        return new JSONObject().put("widget", "com.dordenor.doushang.template.view.CustomImgContainer").put("properties", root)
                .put("views", new JSONArray()
                        .put(new JSONObject().put("widget", "com.dordenor.doushang.template.view.TemplateTextView").put("properties", text))
                        .put(new JSONObject().put("widget", "android.widget.ImageView").put("properties", img)))
                .put("preview", Base64.getEncoder().encodeToString(png(1000 + id, 240)))
                .put("phone_width", 720).put("phone_height", 1280).toString();
    }

    private static String image(BackendServer.Call c, int seed, int size) throws Exception {
        return IMG_HOST.equals(c.host) ? c.raw(png(seed, size), "image/png") : null;
    }

    private static int color(int seed) {
        int[] colors = {0xfe7c09, 0xe53935, 0x43a047, 0x1e88e5, 0x8e24aa, 0xfdd835, 0x00acc1, 0x6d4c41};
        return colors[seed % colors.length];
    }

    /** A size x size PNG: a disc in the seed's colour, with a white ring, on a transparent ground. */
    static byte[] png(int seed, int size) throws Exception {
        int rgb = color(seed);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        float r = size / 2f;
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                double d = Math.hypot(x + 0.5 - r, y + 0.5 - r) / r;
                int a = d < 0.95 ? 255 : 0;
                int px = d > 0.55 && d < 0.65 ? 0xffffff : rgb;
                raw.write(px >> 16 & 255);
                raw.write(px >> 8 & 255);
                raw.write(px & 255);
                raw.write(a);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(hdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 6, 0, 0, 0});
        chunk(out, "IHDR", hdr.toByteArray());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
            dz.write(raw.toByteArray());
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
