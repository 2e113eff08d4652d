/*
 * Copies a regular file byte for byte to a destination path and creates missing parent directories
 * first. It returns false when the source is not a file, a directory cannot be made, or any I/O
 * step throws.
 */
package com.welvevia.kuaiqu.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperateUtil {

	// 复制文件，目标目录不存在时先创建
	public static boolean copyFile(String srcPath, String dstPath) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			return false;
		}
		File dst = new File(dstPath);
		// getParentFile is null for a bare name such as "out.jpg", which is then opened relative
		// to the process working directory.
		if (dst.getParentFile() != null && !dst.getParentFile().exists() && !dst.getParentFile().mkdirs()) {
			return false;
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[8192];
			int n;
			// The loop ends when read returns -1 at end of stream; with a non-empty buffer, read
			// never returns 0.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
