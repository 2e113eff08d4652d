// Stand-in for the douyin downloader's analyze task (com.fly.video.downloader, not served):
// execute(shareText, method) analyzes in the background and answers the listener on the main thread.
package com.fly.video.downloader.util.content.analyzer;

import android.content.Context;
import android.os.AsyncTask;

import com.fly.video.downloader.util.content.analyzer.app.DouyinV2;
import com.fly.video.downloader.util.model.Video;

public class AnalyzerTask extends AsyncTask<String, Void, Video> {
    public interface AnalyzeListener {
        void onAnalyzed(Video video);

        void onAnalyzeCanceled();

        void onAnalyzeError(Exception e);
    }

    private final AnalyzeListener listener;
    private Exception error;

    public AnalyzerTask(Context context, AnalyzeListener listener) {
        this.listener = listener;
    }

    @Override
    protected Video doInBackground(String... args) {
        try {
            return DouyinV2.analyze(args[0]);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Video video) {
        if (video != null) listener.onAnalyzed(video);
        else listener.onAnalyzeError(error);
    }

    @Override
    protected void onCancelled() {
        listener.onAnalyzeCanceled();
    }
}
