// Stand-in for the other apps' hosts: douka (https://www.app-server.example: doushang_factory/*,
// goods_video_factory/* and the video covers; the videos are the clips DouyinRoutes serves), daidaihuo
// (https://www.api-host.example: daidaihuo_factory/*, success is status 0, and its pictures) and the
// articles of document_factory.
// Streamers, goods, videos and articles are a fixed catalogue made here; douka applications are kept
// in doukas.json (seeded with two accepted ones). An application with a phone that is not 11 digits
// is rejected with the reason, any other waits for review.
package local.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

final class OtherAppRoutes {
    static final String DOUKA_HOST = "https://www.app-server.example", DAIHUO_HOST = "https://www.api-host.example";
    private static final String[] PERSON_CATEGORIES = {"美妆", "美食", "服饰", "母婴", "数码", "家居"};
    private static final String[] GOOD_CATEGORIES = {"热销", "护肤", "零食", "女装", "手机配件", "厨房"};
    private static final String[] NICKS = {"小美", "阿强", "甜甜", "大刘", "果果", "晓雨"};
    private static final String[] CITIES = {"广州", "杭州", "上海", "成都", "深圳", "北京"};
    private static final int PER_CATEGORY = 3, VIDEOS = 13, DOCUMENTS = 12;

    private OtherAppRoutes() {}

    static void install() {
        BackendServer.route("/doushang_factory/check_douka_info", OtherAppRoutes::checkDouka);
        BackendServer.route("/doushang_factory/add_douka_info", OtherAppRoutes::addDouka);
        BackendServer.route("/doushang_factory/get_douka_all", OtherAppRoutes::allDoukas);
        BackendServer.route("/goods_video_factory/get_videos_from_class_id", c -> videos(1, VIDEOS));
        BackendServer.route("/goods_video_factory/get_videos_page_from_class_id", c -> videos(num(c.param("page"), 1), num(c.param("list_rows"), 10)));
        for (int i = 1; i <= VIDEOS; i++) {
            final int id = i;
            BackendServer.route("/videos/cover_" + i + ".png", c -> c.raw(GoodsRoutes.png(id, 240), "image/png"));
        }
        BackendServer.route("/daidaihuo_factory/user_category", c -> categories(PERSON_CATEGORIES));
        BackendServer.route("/daidaihuo_factory/good_category", c -> categories(GOOD_CATEGORIES));
        BackendServer.route("/daidaihuo_factory/user_category_detail", c -> persons(c.param("category"), null, null, num(c.param("number"), 20)));
        BackendServer.route("/daidaihuo_factory/goods_promotions", c -> promotions(c.param("tag"), null, num(c.param("number"), 20)));
        BackendServer.route("/daidaihuo_factory/get_user_info", c -> personInfo(c.param("uid")));
        BackendServer.route("/daidaihuo_factory/get_user_goods", c -> userGoods(c.param("uid")));
        BackendServer.route("/daidaihuo_factory/get_user_videos", c -> ok(personVideos(index(c.param("uid"), "dy"))));
        BackendServer.route("/daidaihuo_factory/get_good_info", c -> goodInfo(c.param("gid")));
        BackendServer.route("/daidaihuo_factory/get_users_list", c -> persons(null, null, c.param("uid_array"), 100));
        BackendServer.route("/daidaihuo_factory/search_user_by_nick", c -> persons(null, c.param("nick"), null, 100));
        BackendServer.route("/daidaihuo_factory/search_good_by_title", c -> promotions(null, c.param("title"), 100));
        for (int i = 0; i < PERSON_CATEGORIES.length * PER_CATEGORY; i++) {
            final int id = i;
            BackendServer.route("/images/person_" + i + ".png", c -> c.raw(GoodsRoutes.png(id, 120), "image/png"));
            BackendServer.route("/images/good_" + i + ".png", c -> c.raw(GoodsRoutes.png(id + 3, 240), "image/png"));
        }
        BackendServer.route("/document_factory/get_document_category", OtherAppRoutes::documents);
        BackendServer.route("/document_factory/get_document_content", OtherAppRoutes::document);
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    // ---- douka ----

    private static String code(int code, Object data) throws Exception {
        return new JSONObject().put("return_code", code).put("data", data).toString();
    }

    private static JSONArray doukas() throws Exception {
        if (!new File(BackendServer.dataDir(), "doukas.json").exists()) {
            JSONArray seed = new JSONArray()
                    .put(douka("wx_k2m9q1", "王老师", "广州", "天河", "短视频带货、直播间运营", "13800001111", "wangls_ds", "抖音", "带货佣金"))
                    .put(douka("wx_p7c3d5", "小林", "杭州", "西湖", "剪辑、去水印、文案", "13900002222", "xiaolin_cut", "快手", "接剪辑单"));
            for (int i = 0; i < seed.length(); i++) seed.getJSONObject(i).put("status", "1");
            BackendServer.save("doukas.json", seed);
        }
        return BackendServer.load("doukas.json");
    }

    private static JSONObject douka(String username, String callName, String city, String zone, String skill, String phone,
                                    String weixin, String source, String wantGet) throws Exception {
        return new JSONObject().put("username", username).put("call_name", callName).put("city", city).put("zone", zone)
                .put("skill", skill).put("phone", phone).put("weixin_number", weixin).put("source", source)
                .put("want_get", wantGet).put("status", "0").put("reject_message", "");
    }

    private static JSONObject doukaOf(JSONArray all, String username) {
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("username").equals(username)) return all.optJSONObject(i);
        }
        return null;
    }

    /** The user's application: its fields at the top level with its status (0: none). */
    private static String checkDouka(BackendServer.Call c) throws Exception {
        JSONObject u = AccountRoutes.loggedIn(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        JSONObject d = doukaOf(doukas(), u.getString("username"));
        JSONObject out = d == null ? new JSONObject().put("status", 0) : new JSONObject(d.toString()).put("status", d.getInt("status"));
        return out.put("return_code", 1).toString();
    }

    private static String addDouka(BackendServer.Call c) throws Exception {
        JSONObject u = AccountRoutes.loggedIn(c);
        if (u == null) return code(-2, "登录已失效，请重新登录");
        String[] fields = {"call_name", "city", "zone", "skill", "phone", "weixin_number", "source", "want_get"};
        for (String f : fields) {
            if (c.param(f) == null || c.param(f).trim().isEmpty()) return code(0, "资料不完整");
        }
        JSONArray all = doukas();
        JSONObject d = doukaOf(all, u.getString("username"));
        if (d != null && "1".equals(d.optString("status"))) return code(0, "您已经是抖咖");
        if (d == null) all.put(d = new JSONObject().put("username", u.getString("username")));
        for (String f : fields) d.put(f, c.param(f).trim());
        boolean phoneOk = c.param("phone").trim().matches("1\\d{10}");
        d.put("status", phoneOk ? "2" : "3").put("reject_message", phoneOk ? "" : "手机号码不正确，请填写11位手机号码")
                .put("update_time", AccountRoutes.now());
        BackendServer.save("doukas.json", all);
        return code(1, "提交成功");
    }

    private static String allDoukas(BackendServer.Call c) throws Exception {
        if (AccountRoutes.loggedIn(c) == null) return code(-2, "登录已失效，请重新登录");
        JSONArray all = doukas(), users = AccountRoutes.users(), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (!"1".equals(d.optString("status"))) continue;
            JSONObject u = AccountRoutes.find(users, d.getString("username"));
            out.put(new JSONObject(d.toString()).put("nickname", u == null ? "" : u.optString("nickname"))
                    .put("headimgurl", u == null ? "" : u.optString("headimgurl")));
        }
        return code(1, out);
    }

    private static String videos(int page, int rows) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = (Math.max(page, 1) - 1) * rows + 1; i <= Math.min(VIDEOS, Math.max(page, 1) * rows); i++) {
            out.put(new JSONObject().put("id", String.valueOf(i)).put("title", "爆款带货视频 " + i).put("author", NICKS[i % NICKS.length])
                    .put("class_path", "douyin").put("class_id", "1").put("original_url", "https://v.douyin.com/e1AbCd/")
                    .put("cover_url", DOUKA_HOST + "/videos/cover_" + i + ".png").put("video_url", "https://aweme.snssdk.com/aweme/v1/play/?video_id=v0200f1a0000bu" + (1 + i % 2))
                    .put("description", "素材 " + i + "：" + PERSON_CATEGORIES[i % PERSON_CATEGORIES.length] + "类带货短视频"));
        }
        return code(1, out);
    }

    // ---- daidaihuo ----

    private static String ok(Object data) throws Exception {
        return new JSONObject().put("status", 0).put("data", data).toString();
    }

    private static String fail(String msg) throws Exception {
        return new JSONObject().put("status", 1).put("msg", msg).toString();
    }

    private static String categories(String[] names) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.length; i++) out.put(new JSONObject().put("cid", i + 1).put("category", names[i]));
        return ok(out);
    }

    private static int index(String id, String prefix) {
        int n = id != null && id.startsWith(prefix) ? num(id.substring(prefix.length()), -1) : -1;
        return n >= 0 && n < PERSON_CATEGORIES.length * PER_CATEGORY ? n : -1;
    }

    private static JSONObject person(int i) throws Exception {
        return new JSONObject().put("uid", "dy" + i).put("nickName", NICKS[i % NICKS.length] + PERSON_CATEGORIES[i / PER_CATEGORY] + "号")
                .put("imgUrl", DAIHUO_HOST + "/images/person_" + i + ".png").put("fans", String.valueOf(12000 + 3517 * i))
                .put("note", "分享好物，" + PERSON_CATEGORIES[i / PER_CATEGORY] + "达人").put("videosNum", String.valueOf(20 + i))
                .put("appreciateNum", String.valueOf(8000 + 23451 * i)).put("birthday", "1995-0" + (1 + i % 9) + "-12")
                .put("sex", i % 2 == 0 ? "女" : "男").put("city", CITIES[i % CITIES.length]).put("goods", String.valueOf(2))
                .put("cpi", String.format("%.4f", 1.5 + i * 0.1234));
    }

    private static boolean sells(int person, int good) {
        int n = PERSON_CATEGORIES.length * PER_CATEGORY;
        return person == good || person == (good + 1) % n;
    }

    /** Streamers of a category, or whose nickname holds nick, or whose uid is in the JSON array uids. */
    private static String persons(String category, String nick, String uids, int max) throws Exception {
        JSONArray ids = null;
        if (uids != null) {
            try {
                ids = new JSONArray(uids);
            } catch (Exception e) {
                return fail("uid_array不对");
            }
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < PERSON_CATEGORIES.length * PER_CATEGORY && out.length() < max; i++) {
            JSONObject p = person(i);
            boolean match = category != null ? PERSON_CATEGORIES[i / PER_CATEGORY].equals(category)
                    : nick != null ? !nick.isEmpty() && p.getString("nickName").contains(nick)
                    : ids.toString().contains(JSONObject.quote(p.getString("uid")));
            if (match) out.put(p);
        }
        return ok(out);
    }

    private static JSONObject good(int i) throws Exception {
        JSONArray sellers = new JSONArray();
        for (int p = 0; p < PERSON_CATEGORIES.length * PER_CATEGORY; p++) if (sells(p, i)) sellers.put("dy" + p);
        return new JSONObject().put("id", "g" + i).put("img", DAIHUO_HOST + "/images/good_" + i + ".png")
                .put("originalPrice", String.format("%.2f", 59.9 + i * 10)).put("personList", sellers)
                .put("salesNum", String.valueOf(1200 + 731 * i)).put("sellingPrice", String.format("%.2f", 39.9 + i * 8))
                .put("shop", "好物小店" + (i + 1)).put("shopDetailUrl", "https://item.taobao.com/item.htm?id=6000" + i)
                .put("tag", GOOD_CATEGORIES[i / PER_CATEGORY]).put("title", GOOD_CATEGORIES[i / PER_CATEGORY] + "爆款好物 " + (i + 1))
                .put("update", "2026-12-0" + (1 + i % 9)).put("vid", "v" + i).put("visitorNum", String.valueOf(3000 + 97 * i));
    }

    private static JSONObject promotion(JSONObject g) throws Exception {
        return new JSONObject().put("_id", g.getString("id")).put("imgUrl", g.getString("img")).put("originalPrice", g.getString("originalPrice"))
                .put("salesNum", g.getString("salesNum")).put("sellingPrice", g.getString("sellingPrice")).put("shopName", g.getString("shop"))
                .put("shopDetailUrl", g.getString("shopDetailUrl")).put("title", g.getString("title"));
    }

    /** Goods of a category (tag), or whose title holds title. */
    private static String promotions(String tag, String title, int max) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < GOOD_CATEGORIES.length * PER_CATEGORY && out.length() < max; i++) {
            JSONObject g = good(i);
            if (tag != null ? g.getString("tag").equals(tag) : title != null && !title.isEmpty() && g.getString("title").contains(title)) {
                out.put(promotion(g));
            }
        }
        return ok(out);
    }

    private static JSONArray personVideos(int p) throws Exception {
        JSONArray out = new JSONArray();
        for (int v = 0; p >= 0 && v < 3; v++) {
            out.put(new JSONObject().put("videoId", "v" + p + "_" + v).put("title", person(p).getString("nickName") + "的带货视频 " + (v + 1))
                    .put("imgUrl", DAIHUO_HOST + "/images/good_" + p + ".png").put("openDate", "2026-11-" + (10 + v))
                    .put("appreciateNum", String.valueOf(500 + 211 * v)).put("commentNum", String.valueOf(30 + 7 * v)));
        }
        return out;
    }

    private static String personInfo(String uid) throws Exception {
        int p = index(uid, "dy");
        if (p < 0) return fail("主播不存在");
        JSONArray goods = new JSONArray();
        for (int g = 0; g < GOOD_CATEGORIES.length * PER_CATEGORY; g++) {
            if (!sells(p, g)) continue;
            JSONObject full = good(g);
            goods.put(new JSONObject().put("_id", full.getString("id")).put("imgUrl", full.getString("img"))
                    .put("originalPrice", full.getString("originalPrice")).put("salesNum", full.getString("salesNum"))
                    .put("sellingPrice", full.getString("sellingPrice")).put("shop", full.getString("shop"))
                    .put("title", full.getString("title")).put("date", full.getString("update")));
        }
        JSONObject info = person(p).put("dyId", "dy" + (880000 + p)).put("constellation", "双子座")
                .put("tag", new JSONArray().put(PERSON_CATEGORIES[p / PER_CATEGORY]).put("带货")).put("goods", goods).put("videos", personVideos(p));
        return ok(info);
    }

    private static String userGoods(String uid) throws Exception {
        int p = index(uid, "dy");
        if (p < 0) return fail("主播不存在");
        JSONArray out = new JSONArray();
        for (int g = 0; g < GOOD_CATEGORIES.length * PER_CATEGORY; g++) if (sells(p, g)) out.put(good(g));
        return ok(out);
    }

    private static String goodInfo(String gid) throws Exception {
        int g = index(gid, "g");
        return g < 0 ? fail("商品不存在") : ok(good(g));
    }

    // ---- documents ----

    private static JSONObject article(int id) throws Exception {
        return new JSONObject().put("id", id).put("click", 100 + 37 * id).put("author", "水印王小编").put("title", "短视频去水印技巧 第" + id + "篇")
                .put("thumb", DOUKA_HOST + "/videos/cover_" + (1 + id % VIDEOS) + ".png").put("create_time", "2026-11-" + (10 + id))
                .put("update_time", "2026-12-01").put("description", "第" + id + "篇：一步一步教你做出干净的短视频。")
                .put("keyword", "去水印,短视频").put("category_name", "使用教程");
    }

    private static String documents(BackendServer.Call c) throws Exception {
        int page = Math.max(1, num(c.param("page"), 1)), rows = num(c.param("list_rows"), 10);
        if (rows <= 0) rows = 10;
        JSONArray out = new JSONArray();
        for (int id = (page - 1) * rows + 1; id <= Math.min(DOCUMENTS, page * rows); id++) out.put(article(id));
        return new JSONObject().put("return_code", 1).put("total", DOCUMENTS).put("per_page", rows).put("current_page", page)
                .put("data", out).toString();
    }

    private static String document(BackendServer.Call c) throws Exception {
        int id = num(c.param("id"), -1);
        if (id < 1 || id > DOCUMENTS) return new JSONObject().put("return_code", 0).put("data", "文章不存在").toString();
        JSONObject a = article(id);
        return a.put("return_code", 1).put("content", "<p>" + a.getString("description") + "</p><p>打开水印王，选择视频，框选水印区域，点击去除即可。</p>")
                .toString();
    }
}
