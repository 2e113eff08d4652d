/*
 * Logs a message at error level, tagged with the calling file and line, while flag is true.
 */
package net.sourceforge.simcpux;

import android.util.Log;

public class L {
	public static boolean flag = true;

	public static void l(String msg) {
		if (flag) {
			// Index 1 is the caller of l, since index 0 is l itself.
			StackTraceElement trace = new Throwable().getStackTrace()[1];
			Log.e("--simcpux--", String.format("[%s][%s][%s]", trace.getFileName(), trace.getLineNumber(), msg));
		}
	}
}
