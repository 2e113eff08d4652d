/*
 * Client-side access to the app server: it builds form POST bodies for the douka and video
 * endpoints, sends them through HttpHelper.sendPost and turns JSON replies into Douka and Video
 * lists. A reply is expected to be an object whose return_code of 1 marks success and whose data
 * array holds one object per record. Any other code, a failed request (which yields an empty
 * string) or a parse error makes the list parsers return null. The class keeps no instance state;
 * the endpoint strings are static fields assembled from ROOT_URL and a version segment. It also
 * resolves a local directory whose location depends on the Android version.
 */
package com.dordenor.douka.manager;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import com.dordenor.douka.http.HttpHelper;
import com.dordenor.douka.model.Douka;
import com.dordenor.douka.model.Video;
import com.dordenor.doushang.utils.L;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoushangFactoryManager {

    public static final String ROOT_URL = "https://www.app-server.example";
    public static final String VERSION = "v16";
    public static String RootPathName = "抖商水印";
    public static String ImageTempPathName = RootPathName + "/Image";

    /**
     * The three douka endpoints share ROOT_URL and VERSION, so changing VERSION moves all three
     * together.
     */
    public static String GET_DOUKA_ALL = ROOT_URL + "/index.php/" + VERSION + "/doushang_factory/get_douka_all";
    public static String ADD_DOUKA_INFO = ROOT_URL + "/index.php/" + VERSION + "/doushang_factory/add_douka_info";
    public static String CHECK_DOUKA_INFO = ROOT_URL + "/index.php/" + VERSION + "/doushang_factory/check_douka_info";

    /**
     * The video endpoints fix their own version segments instead of using VERSION, so changing
     * VERSION does not move them.
     */
    public static String  GET_VIDEO_SOURCE = ROOT_URL + "/index.php/" + "v14" + "/goods_video_factory/get_videos_from_class_id/";
    public static String  GET_VIDEO_PAGE_SOURCE = ROOT_URL + "/index.php/" + "v17" + "/goods_video_factory/get_videos_page_from_class_id/";

    /**
     * Returns an absolute directory path without creating it. From Android 10 (API 29, Q) on, the
     * path is a child named PathName of the app-specific external files directory, found through a
     * reflective call to the application class's static getInstance. On older versions it is name
     * under the external storage root.
     */
    public static String getNamePath(String name) {
        String PathNameUrl = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file;
            try {
                // A missing class or method, or getInstance returning null, throws and lands in
                // the catch below.
                Class<?> clazz = Class.forName("com.dordenor.doushang.application.MyApplication");
                Method appInstance = clazz.getDeclaredMethod("getInstance");
                Application application = (Application) appInstance.invoke(null);
                file = new File(application.getApplicationContext().getExternalFilesDir(null), "PathName");
            } catch (Exception e) {
                e.printStackTrace();
                // new File("") resolves to the process working directory when made absolute, so a
                // path string is still returned after a failure.
                file = new File("");
            }
            PathNameUrl = file.getAbsolutePath();
        } else {
            File sdcard = Environment.getExternalStorageDirectory();
            //sdcard file
            File dir = new File(sdcard, name);
            PathNameUrl = dir.getAbsolutePath();
        }
        return PathNameUrl;
    }

    /**
     * Returns the raw reply text, or an empty string if the request failed; username and web_token
     * are inserted as given, without formEncode.
     */
    public static String checkDoukaInfo(String username, String web_token) {
        String param = "username=" + username + "&web_token=" + web_token;
        String result = HttpHelper.sendPost(CHECK_DOUKA_INFO, param);
        return result;
    }

    /**
     * i is the page number; all three values are ints, so they need no encoding.
     */
    public static String getVideosPageFromSource(int i,int list_rows,int platform) {
        String param = "page=" + i + "&list_rows="+list_rows+"&platform="+platform;
        String result = HttpHelper.sendPost(GET_VIDEO_PAGE_SOURCE, param);
        return result;
    }

    public static String getVideosFromSource(int platform) {
        String param = "platform="+platform;
        String result = HttpHelper.sendPost(GET_VIDEO_SOURCE, param);
        return result;
    }

    /**
     * Free-text fields go through formEncode so characters such as & or = cannot split the body;
     * username, web_token, update and id are concatenated unchanged. Returns the raw reply, or an
     * empty string if the request failed.
     */
    public static String addDoukaInfo(String username, String web_token, String call_name,
                                      String city, String zone, String skill,
                                      String phone, String weixin_number,
                                      String source, String want_get, String update, String id) {

        String param = "username=" + username + "&web_token=" + web_token + "&call_name=" + formEncode(call_name);
        param += "&city=" + formEncode(city) + "&zone=" + formEncode(zone) + "&skill=" + formEncode(skill);
        param += "&phone=" + formEncode(phone) + "&weixin_number=" + formEncode(weixin_number) + "&source=" + formEncode(source);
        param += "&want_get=" + formEncode(want_get) + "&update=" + update + "&id=" + id;

        String result = HttpHelper.sendPost(ADD_DOUKA_INFO, param);
        return result;
    }

    /**
     * String.valueOf turns null into the text "null", so a null field is sent as that word rather
     * than omitted. For example, "a&b c" becomes "a%26b+c". Every Java platform must support
     * UTF-8, so the catch branch is not expected to run.
     */
    private static String formEncode(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * A failed request yields an empty string, which fails JSON parsing and so makes this return
     * null, the same as a return_code other than 1.
     */
    public static ArrayList<Douka> getDoukaAll(String username, String web_token) {
        String param = "username=" + username + "&web_token=" + web_token;
        String result = HttpHelper.sendPost(GET_DOUKA_ALL, param);
        L.l("==douka==result:" + result);
        return parseDoukaList(result);
    }

    /**
     * Returns null on a return_code other than 1, or if any of the nine required keys is missing
     * from any item, because one getString failure aborts the whole loop. An empty data array
     * gives an empty list.
     */
    public static ArrayList<Video> parserVideoList(String sources) {
        ArrayList<Video> list = new ArrayList<Video>();
        try {
            JSONObject json_pom = new JSONObject(sources);
            if (json_pom.getInt("return_code") == 1) {
                JSONArray jsonArray = json_pom.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Video tm = new Video();
                    // Each element is fetched as its JSON text and parsed again into its own
                    // object.
                    JSONObject single_pom = new JSONObject(jsonArray.getString(i));
                    String id = single_pom.getString("id");
                    String title = single_pom.getString("title");
                    String author = single_pom.getString("author");
                    String class_path = single_pom.getString("class_path");
                    String class_id = single_pom.getString("class_id");
                    String original_url = single_pom.getString("original_url");
                    String cover_url = single_pom.getString("cover_url");
                    String description = single_pom.getString("description");
                    String video_url = single_pom.getString("video_url");

                    tm.setID(id);
                    tm.setTitle(title);
                    tm.setAuthor(author);
                    tm.setClassPath(class_path);
                    tm.setClassId(class_id);
                    tm.setDescription(description);
                    tm.setOriginalUrl(original_url);
                    tm.setCoverUrl(cover_url);
                    tm.setVideoUrl(video_url);

                    list.add(tm);
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
        return list;
    }

    /**
     * A malformed item does not abort this list: parserDouka returns null for it and it is
     * skipped, so three items with one missing a key yield a list of two. Null still comes back
     * for a return_code other than 1 or an unparseable reply.
     */
    public static ArrayList<Douka> parseDoukaList(String sources) {
        ArrayList<Douka> list = new ArrayList<Douka>();
        try {
            JSONObject json_pom = new JSONObject(sources);
            if (json_pom.getInt("return_code") == 1) {
                L.l("=========111=parser===");
                JSONArray jsonArray = json_pom.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    L.l("========222=parser===");
                    Douka tm = parserDouka(jsonArray.getString(i));
                    if (tm != null) {
                        L.l("==========parser===" + i);
                        list.add(tm);
                    }
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
        return list;
    }

    /**
     * Builds one Douka from a JSON object string. Eleven keys are required and any missing one
     * returns null; nickname and headimgurl are optional and default to an empty string. Every
     * read happens before the object is created, so a partly filled Douka is never returned.
     */
    public static Douka parserDouka(String value) {
        String call_name;
        String city;
        String zone;
        String skill;
        String source;
        String want_get;
        String phone;
        String weixin_number;
        String username;
        String reject_message;
        String status;
        String nickname;
        String headimgurl;
        Douka tm = null;
        try {
            JSONObject single_pom = new JSONObject(value);
            call_name = single_pom.getString("call_name");
            city = single_pom.getString("city");
            zone = single_pom.getString("zone");
            source = single_pom.getString("source");
            skill = single_pom.getString("skill");
            want_get = single_pom.getString("want_get");
            phone = single_pom.getString("phone");
            weixin_number = single_pom.getString("weixin_number");
            username = single_pom.getString("username");
            reject_message = single_pom.getString("reject_message");
            status = single_pom.getString("status");
            nickname = "";
            if (single_pom.has("nickname")) {
                nickname = single_pom.getString("nickname");
            }
            headimgurl = "";
            if (single_pom.has("headimgurl")) {
                headimgurl = single_pom.getString("headimgurl");
            }
            tm = new Douka();
            tm.setCallName(call_name);
            tm.setCity(city);
            tm.setSource(source);
            tm.setSkill(skill);
            tm.setWantGet(want_get);
            tm.setPhone(phone);
            tm.setZone(zone);
            tm.setWeixinNumber(weixin_number);
            tm.setUserName(username);
            tm.setRejectMessage(reject_message);
            tm.setStatus(status);
            tm.setNickName(nickname);
            tm.setHeadImgUrl(headimgurl);
        } catch (Exception e) {
            L.l("===e:" + e);
            // tm is still null here, because construction follows every read that can throw.
            return tm;
        }

        return tm;
    }
}
