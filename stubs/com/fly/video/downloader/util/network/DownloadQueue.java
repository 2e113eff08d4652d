// Stand-in for the douyin downloader's queue (com.fly.video.downloader, not served): runs its
// downloads one after another on a worker thread and answers the listener on the main thread.
package com.fly.video.downloader.util.network;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadQueue {
    public interface QueueListener {
        void onQueueDownloaded(DownloadQueue queue, ArrayList<String> failedFiles);

        void onQueueProgress(DownloadQueue queue, long sizeLoaded, long totalSize);

        void onDownloaded(String id, Downloader sender);

        void onDownloadProgress(String id, Downloader sender, long totalSize, long sizeLoaded);

        void onDownloadCanceled(String id, Downloader sender);

        void onDownloadError(String id, Downloader sender, Exception e);
    }

    private final Map<String, Downloader> items = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private QueueListener listener;

    public void setQueueListener(QueueListener listener) {
        this.listener = listener;
    }

    public void add(String id, Downloader downloader) {
        items.put(id, downloader);
    }

    public void clear() {
        items.clear();
    }

    public void start() {
        final Map<String, Downloader> run = new LinkedHashMap<>(items);
        final QueueListener l = listener;
        new Thread(() -> {
            ArrayList<String> failed = new ArrayList<>();
            for (Map.Entry<String, Downloader> e : run.entrySet()) {
                String id = e.getKey();
                Downloader d = e.getValue();
                try {
                    d.download((loaded, total) -> main.post(() -> {
                        l.onDownloadProgress(id, d, total, loaded);
                        l.onQueueProgress(this, loaded, total);
                    }));
                    main.post(() -> l.onDownloaded(id, d));
                } catch (Exception ex) {
                    failed.add(id);
                    main.post(() -> l.onDownloadError(id, d, ex));
                }
            }
            main.post(() -> l.onQueueDownloaded(this, failed));
        }, "download-queue").start();
    }
}
