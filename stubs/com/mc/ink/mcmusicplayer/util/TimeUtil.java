// Stand-in for the music player library's TimeUtil (com.mc.ink.mcmusicplayer, not served).
package com.mc.ink.mcmusicplayer.util;

import java.util.Locale;

public class TimeUtil {
	// milliseconds -> "mm:ss"
	public static String timeParse(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
