package com.dordenor.doushang.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** The file path behind a file: or content: Uri, or null when there is none. */
public class MyUriUtils {

	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		return null;
	}

	/** As getPathFromUri; the intent's data stands in for a null uri. */
	public static String getPathBellowKITKAT_FromUri(Context context, Uri uri, Intent intent) {
		return getPathFromUri(context, uri != null ? uri : intent == null ? null : intent.getData());
	}
}
