// Stand-in for the douyin downloader's video model (com.fly.video.downloader, not served).
package com.fly.video.downloader.util.model;

public class Video {
    private final String id, url;

    public Video(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
