// Stand-in for the music player library's Song (com.mc.ink.mcmusicplayer, not served).
package com.mc.ink.mcmusicplayer.domain;

import org.litepal.crud.DataSupport;

public class Song extends DataSupport {
	private String title;
	private String artist;
	private String data;
	private long duration;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
