/*
 * Turns a picked Uri into a readable file path. A file-scheme or schemeless Uri gives its path
 * directly. A content Uri first tries the media store's DATA column and keeps it only if that file
 * exists; otherwise the stream is copied into the app cache and the copy's path is returned. Any
 * failed step yields null.
 */
package com.welvevia.kuaiqu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtil {

	/**
	 * A null intent, or one without data, yields null.
	 */
	public static String getAbsolutePathFromUri(Context context, Intent data) {
		return data == null ? null : getFilePathByUri(context, data.getData());
	}

	// file:// 直接取路径；content:// 先查媒体库的 _data 列，查不到时复制到缓存目录
	public static String getFilePathByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		try (Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			path = null;
		}
		// DATA may be null or name a path this app cannot see; the existence check sends both
		// cases to the copy below.
		if (path != null && new File(path).exists()) {
			return path;
		}
		// getName keeps only the final name part, so a segment containing slashes still lands
		// directly in the cache directory. The millisecond prefix keeps repeated copies of the
		// same name apart.
		String name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
		File out = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream os = new FileOutputStream(out)) {
			if (in == null) {
				return null;
			}
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
		} catch (Exception e) {
			return null;
		}
		return out.getAbsolutePath();
	}
}
