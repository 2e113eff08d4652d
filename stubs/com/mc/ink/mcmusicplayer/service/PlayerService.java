// Stand-in for the music player library's PlayerService (com.mc.ink.mcmusicplayer, not served):
// plays the list's songs or a file with Android's MediaPlayer and reports to its listeners.
package com.mc.ink.mcmusicplayer.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mc.ink.mcmusicplayer.domain.Song;
import com.mc.ink.mcmusicplayer.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayerService extends Service {

	public interface OnPauseListener {
		void onPause();
	}

	public interface OnPlayListener {
		void onPlay(int position, int total, boolean rePlay);
	}

	public interface OnErrorListener {
		void onError();
	}

	public interface OnPlayModeChangeListener {
		void onChange(int pos);
	}

	public interface OnPlayPositionChangeListener {
		void onChange(int position, String formatNumber);
	}

	public class PlayBinder extends Binder {
		public Service getService() {
			return PlayerService.this;
		}
	}

	private final List<OnPauseListener> pauseListeners = new ArrayList<OnPauseListener>();
	private final List<OnPlayListener> playListeners = new ArrayList<OnPlayListener>();
	private final List<OnErrorListener> errorListeners = new ArrayList<OnErrorListener>();
	private final List<OnPlayModeChangeListener> modeListeners = new ArrayList<OnPlayModeChangeListener>();
	private final List<OnPlayPositionChangeListener> positionListeners = new ArrayList<OnPlayPositionChangeListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<Song> songs = new ArrayList<Song>();
	private MediaPlayer player;
	private int playMode;
	private int position = -1;
	private String localPath;

	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				int current = player.getCurrentPosition();
				for (OnPlayPositionChangeListener l : positionListeners) {
					l.onChange(current, TimeUtil.timeParse(current));
				}
			}
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		handler.removeCallbacks(positionTicker);
		handler.post(positionTicker);
		return new PlayBinder();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(positionTicker);
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
		for (OnPlayModeChangeListener l : modeListeners) {
			l.onChange(playMode);
		}
	}

	public void addOnPauseListener(OnPauseListener l) {
		pauseListeners.add(l);
	}

	public void addOnPlayListener(OnPlayListener l) {
		playListeners.add(l);
	}

	public void addOnErrorListener(OnErrorListener l) {
		errorListeners.add(l);
	}

	public void addOnPlayModeChangeListener(OnPlayModeChangeListener l) {
		modeListeners.add(l);
	}

	public void addOnPlayPositionChangeListener(OnPlayPositionChangeListener l) {
		positionListeners.add(l);
	}

	// 播放列表中第 position 首
	public void play(int position) {
		if (songs == null || position < 0 || position >= songs.size()) {
			error();
			return;
		}
		this.position = position;
		localPath = null;
		start(songs.get(position).getData(), position);
	}

	// 播放本地文件
	public void play(String path, boolean local) {
		position = -1;
		localPath = path;
		start(path, -1);
	}

	public void playOrPauseLocalPathMusic() {
		if (player == null && localPath != null) {
			start(localPath, -1);
		} else {
			changePlayStatus();
		}
	}

	public void changePlayStatus() {
		if (player == null) {
			if (songs != null && !songs.isEmpty()) {
				play(Math.max(position, 0));
			}
		} else if (player.isPlaying()) {
			player.pause();
			for (OnPauseListener l : pauseListeners) {
				l.onPause();
			}
		} else {
			player.start();
			for (OnPlayListener l : playListeners) {
				l.onPlay(position, player.getDuration(), true);
			}
		}
	}

	public void seekTo(int millis) {
		if (player != null) {
			player.seekTo(millis);
		}
	}

	private void start(String path, int index) {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
			player.release();
			player = null;
			error();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 列表循环：播放下一首
				if (PlayerService.this.position >= 0 && songs != null && !songs.isEmpty()) {
					play((PlayerService.this.position + 1) % songs.size());
				}
			}
		});
		player.start();
		for (OnPlayListener l : playListeners) {
			l.onPlay(index, player.getDuration(), false);
		}
	}

	private void error() {
		for (OnErrorListener l : errorListeners) {
			l.onError();
		}
	}
}
