/*
 * Both entry points build an ACTION_SEND intent and hand it to start, which grants read access to
 * the shared uri and opens a chooser titled with the file name or the text.
 */
package com.dordenor.doushang.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/** Shares a file or a picture through the system's share sheet (WeChat among its targets). */
public class WeChatShareUtil {

	public static void shareFile(Activity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		// getUriForFile needs this authority to match a FileProvider declared for the app, and the
		// file must sit in one of that provider's paths; otherwise it throws
		// IllegalArgumentException.
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.dordenor.doushang.fileprovider", file));
		start(activity, intent, file.getName());
	}

	public static void showShareDialog(Activity activity, String text, Bitmap bitmap, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		start(activity, intent, text);
	}

	private static void start(Activity activity, Intent intent, String title) {
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException | SecurityException e) {
			Toast.makeText(activity, "无法分享", Toast.LENGTH_SHORT).show();
		}
	}
}
