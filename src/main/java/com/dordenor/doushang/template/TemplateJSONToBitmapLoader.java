/*
 * loadImage first tries an in-memory LRU cache keyed by the template file path. On a miss it
 * queues a job and submits one pool runnable that pops a single job, from the front for FIFO or
 * the back for LIFO, so with LIFO the newest request is served first while the pool is busy. A job
 * decodes the preview, caches it and posts to the main thread for the tag check.
 */
package com.dordenor.doushang.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import com.dordenor.doushang.template.database.TemplateModel;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the preview pictures stored in saved templates' JSON ("preview", base64) on worker
 * threads, taking queued jobs first-in or last-in first, and shows each in its ImageView when the
 * view's tag still names that template.
 */
public class TemplateJSONToBitmapLoader {
	public static int mThreadCount = 2;

	public enum Type {
		FIFO, LIFO
	}

	private static TemplateJSONToBitmapLoader instance;
	private final ExecutorService pool;
	private final Type type;
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * The budget is one eighth of the VM's maximum heap in bytes, matching sizeOf's byte counts; a
	 * 256 MB heap gives 32 MB of previews.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private TemplateJSONToBitmapLoader(int threadCount, Type type) {
		this.pool = Executors.newFixedThreadPool(threadCount);
		this.type = type;
	}

	/**
	 * Only the first call's thread count and order take effect; later arguments are ignored once
	 * the instance exists.
	 */
	public static synchronized TemplateJSONToBitmapLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new TemplateJSONToBitmapLoader(threadCount, type);
		}
		return instance;
	}

	public void loadImage(Context context, final TemplateModel model, final ImageView imageView) {
		final String key = model.getTemplatePath();
		Bitmap cached = key == null ? null : cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		synchronized (tasks) {
			tasks.add(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = readPreview(key);
					// A missing file, bad JSON or undecodable image gives null, and the view keeps
					// whatever it already shows.
					if (bitmap == null) return;
					cache.put(key, bitmap);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (model.getTemplateName() != null && model.getTemplateName().equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (tasks) {
					task = type == Type.LIFO ? tasks.pollLast() : tasks.pollFirst();
				}
				if (task != null) task.run();
			}
		});
	}

	private static Bitmap readPreview(String path) {
		if (path == null || !new File(path).exists()) return null;
		try {
			FileInputStream in = new FileInputStream(path);
			byte[] data = new byte[(int) new File(path).length()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
			in.close();
			byte[] png = Base64.decode(new JSONObject(new String(data, "UTF-8")).getString("preview"), Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(png, 0, png.length);
		} catch (Exception e) {
			return null;
		}
	}
}
