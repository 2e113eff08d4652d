/*
 * Shows a Video passed in through the intent and plays its URL in a VideoView with a media
 * controller, and the back button finishes the screen. Without a playable URL it only shows a
 * toast and stays empty, and leaving the screen pauses playback.
 */
package com.dordenor.douka;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dordenor.douka.model.Video;

/**
 * Plays the source video handed over in the extra "video_url" (a Video), with its title.
 */
public class VideoPlayActivity extends Activity {
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		TextView title = (TextView) findViewById(R.id.video_title);
		((Button) findViewById(R.id.return_video)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Video video = (Video) getIntent().getSerializableExtra("video_url");
		// A missing extra, a null URL or an empty URL stops setup here, so no title or source is
		// set.
		if (video == null || video.getVideoUrl() == null || video.getVideoUrl().isEmpty()) {
			Toast.makeText(this, "没有可以播放的视频!", Toast.LENGTH_SHORT).show();
			return;
		}
		title.setText(video.getTitle());
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(Uri.parse(video.getVideoUrl()));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing in this class restarts playback, so after a pause the user resumes it from the
		// controller.
		mVideoView.pause();
	}
}
