package com.dordenor.doushang.data;

import android.content.Context;

import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Font file checks and copying for the font lists. */
public class MTTTFUtils {
	/** True when the font's file is on disk and not empty. */
	public static boolean checkTTFExistInLocal(GetFontTTFSingleInstance.FontInfo info) {
		if (info == null || info.dir == null || info.downloadFileName == null) {
			return false;
		}
		File file = new File(info.getFontAbsolutePath());
		return file.isFile() && file.length() > 0;
	}

	/** True when the font is the one stored as the watermark font. */
	public static boolean checkTTFisUsing(Context context, GetFontTTFSingleInstance.FontInfo info) {
		return info != null && info.dir != null
				&& info.getFontAbsolutePath().equalsIgnoreCase(MyConfig.getDefautlFontPath(context));
	}

	/** Copies a file, creating the target's folder; returns 0, or -1 on failure. */
	public static int copyFile(String fromPath, String toPath) {
		File to = new File(toPath);
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
