/*
 * copy walks the asset tree recursively from app_info and writes each file to the same relative
 * path under the external files folder, so the files end up below an app_info folder there.
 */
package com.dordenor.doushang.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's bundled assets tree (app_info) into the app's external files folder, where
 * MyConfig looks for them. Files already there are kept.
 */
public class MyAssetUtil {
	private static final String ASSET_DIR = "app_info";
	private final Context context;

	public MyAssetUtil(Context context) {
		this.context = context;
	}

	public void copy() throws IOException {
		File target = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable.
		if (target == null) {
			throw new IOException("no external files dir");
		}
		for (String name : context.getAssets().list(ASSET_DIR)) {
			copy(context.getAssets(), ASSET_DIR + "/" + name, target);
		}
	}

	private void copy(AssetManager assets, String path, File target) throws IOException {
		String[] names = assets.list(path);
		File out = new File(target, path);
		// AssetManager.list gives an empty array for a file, so any path with no children is
		// copied as a file.
		if (names != null && names.length > 0) {
			for (String name : names) {
				copy(assets, path + "/" + name, target);
			}
			return;
		}
		if (out.exists()) {
			return;
		}
		// Parent folders are created first so the output stream can open a nested path.
		out.getParentFile().mkdirs();
		try (InputStream in = assets.open(path); OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
		}
	}
}
