// Stand-in for the short-video platform's share pages and video files (DouyinMainActivity's share
// links): https://v.douyin.com/e1AbCd/ and https://v.douyin.com/e2XyZw/, or
// https://www.iesdouyin.com/share/video/<id>/, answer a page with the video's play address; the video
// (/aweme/v1/play/?video_id=...) is a short clip made once by /usr/bin/ffmpeg in the data folder.
// The parse service (TestActivity's /parse.php, form field url) answers the video's address as <a href>.
// The share demo's video (http://f1.webshare.mob.com/dvideo/demovideos.mp4) is the first clip.
package local.backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public final class DouyinRoutes {
    /** Short link code, video id, play id. */
    static final String[][] VIDEOS = {{"e1AbCd", "6912345678901234567", "v0200f1a0000bu1"},
            {"e2XyZw", "6912345678901234568", "v0200f1a0000bu2"}, {"MWYwfa", "6912345678901234569", "v0200f1a0000bu3"}};

    private DouyinRoutes() {}

    static void install() {
        for (String[] v : VIDEOS) {
            BackendServer.Route page = c -> html(c, page(v));
            BackendServer.route("/" + v[0], page);
            BackendServer.route("/share/video/" + v[1], page);
        }
        BackendServer.route("/aweme/v1/play", c -> video(c, c.param("video_id")));
        BackendServer.route("/dvideo/demovideos.mp4", c -> video(c, VIDEOS[0][2]));
        BackendServer.route("/parse.php", DouyinRoutes::parse);
    }

    private static String parse(BackendServer.Call c) {
        String url = String.valueOf(c.param("url"));
        for (String[] v : VIDEOS) {
            if (url.contains("/" + v[0]) || url.contains("/video/" + v[1])) {
                return html(c, "<html><body><p>解析成功</p><a href=\"https://aweme.snssdk.com/aweme/v1/play/?video_id=" + v[2]
                        + "\">无水印视频</a></body></html>");
            }
        }
        return html(c, "<html><body><p>解析失败</p></body></html>");
    }

    private static String html(BackendServer.Call c, String page) {
        return c.raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String page(String[] v) {
        String play = "https:\\u002F\\u002Faweme.snssdk.com\\u002Faweme\\u002Fv1\\u002Fplaywm\\u002F?video_id=" + v[2] + "&amp;line=0";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>抖音短视频</title></head><body>"
                + "<div class=\"video-info\">视频 " + v[1] + "</div><script>var data = {itemId: \"" + v[1] + "\", "
                + "playAddr: \"" + play + "\", cover: \"\"};</script></body></html>";
    }

    private static String video(BackendServer.Call c, String id) throws Exception {
        for (String[] v : VIDEOS) {
            if (v[2].equals(id)) {
                File f = new File(BackendServer.dataDir(), "douyin_" + id + ".mp4");
                if (!f.exists()) make(f);
                return f.exists() ? c.raw(Files.readAllBytes(f.toPath()), "video/mp4") : null;
            }
        }
        return null;
    }

    private static void make(File f) throws Exception {
        File tmp = new File(f.getPath() + ".tmp.mp4");
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=15", "-frames:v", "30", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-movflags", "+faststart", tmp.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0) tmp.renameTo(f);
        else p.destroyForcibly();
    }
}
