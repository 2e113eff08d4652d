// Stands in for com.ffmpegcmd.FFmpegCmd (a native ffmpeg build, not served): runs Debian's
// /usr/bin/ffmpeg as a process with the same arguments.
package com.ffmpegcmd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FFmpegCmd {
	private static final String FFMPEG = "/usr/bin/ffmpeg";
	private static final Set<Process> sRunning = ConcurrentHashMap.newKeySet();
	private static volatile int sCurrTime;

	/** Runs one ffmpeg command line (argv, "ffmpeg" first); 100 when ffmpeg succeeded, 1 when it failed or was stopped. */
	public static int run(String[] cmd) {
		List<String> args = new ArrayList<String>(Arrays.asList(cmd));
		if (!args.isEmpty() && args.get(0).equals("ffmpeg")) {
			args.remove(0);
		}
		args.addAll(0, Arrays.asList(FFMPEG, "-hide_banner", "-nostdin", "-nostats", "-progress", "pipe:1"));
		sCurrTime = 0;
		Process process;
		try {
			process = new ProcessBuilder(args).start();
		} catch (IOException e) {
			System.err.println("FFmpegCmd: cannot start " + FFMPEG + ": " + e);
			return 1;
		}
		sRunning.add(process);
		StringBuilder errors = new StringBuilder();
		Thread errReader = new Thread(() -> tail(process.getErrorStream(), errors));
		errReader.start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = out.readLine()) != null) {
				if (line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) {
					try {
						sCurrTime = (int) (Long.parseLong(line.substring(line.indexOf('=') + 1).trim()) / 1000);
					} catch (NumberFormatException ignored) {
					}
				}
			}
			int exit = process.waitFor();
			errReader.join();
			if (exit != 0) {
				System.err.println("FFmpegCmd: ffmpeg exit " + exit + ": " + errors);
			}
			return exit == 0 ? 100 : 1;
		} catch (IOException | InterruptedException e) {
			process.destroy();
			return 1;
		} finally {
			sRunning.remove(process);
		}
	}

	private static void tail(InputStream in, StringBuilder sb) {
		try (BufferedReader err = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = err.readLine()) != null) {
				synchronized (sb) {
					sb.append(line).append('\n');
					if (sb.length() > 4000) {
						sb.delete(0, sb.length() - 4000);
					}
				}
			}
		} catch (IOException ignored) {
		}
	}

	/** Time in ms of the output written so far by the running command. */
	public static int nativeGetCurrTime() {
		return sCurrTime;
	}

	/** Ends the running commands; their run() returns a failure. */
	public static void nativeStopSave() {
		for (Process process : sRunning) {
			process.destroy();
		}
	}
}
