// Stand-in for the douyin downloader's share page analyzer (com.fly.video.downloader, not served):
// takes the link out of the shared text, fetches the page and reads the video address from it.
package com.fly.video.downloader.util.content.analyzer.app;

import com.fly.video.downloader.util.model.Video;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DouyinV2 {
    public static final int METHOD3 = 3;
    private static final Pattern LINK = Pattern.compile("https?://[\\w.-]+(:\\d+)?[^\\s\"'<>\\u4e00-\\u9fa5]*");
    private static final Pattern ADDR = Pattern.compile("(?:playAddr[\"']?\\s*:\\s*|<video[^>]*\\ssrc=)[\"']([^\"']+)[\"']");
    private static final Pattern ID = Pattern.compile("(?:/video/|video_id=|itemId[\"']?\\s*:\\s*[\"'])(\\w+)");

    /** The no-watermark address (playwm -> play) of the video the shared text links to. */
    public static Video analyze(String shareText) throws IOException {
        Matcher m = LINK.matcher(shareText == null ? "" : shareText);
        if (!m.find()) throw new IOException("no link in: " + shareText);
        HttpURLConnection c = (HttpURLConnection) new URL(m.group()).openConnection();
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) Mobile");
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode() + " " + m.group());
        String page;
        try (InputStream in = c.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\\u002F", "/").replace("&amp;", "&");
        }
        Matcher a = ADDR.matcher(page);
        String url = a.find() ? a.group(1).replace("/playwm/", "/play/") : null;
        Matcher i = ID.matcher(c.getURL() + " " + page);
        return new Video(i.find() ? i.group(1) : Integer.toHexString(m.group().hashCode()), url);
    }
}
