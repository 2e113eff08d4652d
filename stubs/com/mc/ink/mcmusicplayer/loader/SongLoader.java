// Stand-in for the music player library's SongLoader (com.mc.ink.mcmusicplayer, not served):
// the device's songs from MediaStore.
package com.mc.ink.mcmusicplayer.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mc.ink.mcmusicplayer.domain.Song;

import java.util.ArrayList;
import java.util.List;

public class SongLoader {

	public List<Song> getSongList(Context context) {
		List<Song> songs = new ArrayList<Song>();
		String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION };
		try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Audio.Media.TITLE)) {
			while (c != null && c.moveToNext()) {
				Song song = new Song();
				song.setTitle(c.getString(0));
				song.setArtist(c.getString(1));
				song.setData(c.getString(2));
				song.setDuration(c.getLong(3));
				songs.add(song);
			}
		}
		return songs;
	}
}
