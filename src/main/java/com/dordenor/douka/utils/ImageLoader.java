/*
 * Keeps one shared loader whose worker threads take decode jobs from a blocking deque, from the
 * tail for LIFO and from the head for FIFO. loadImage tags the view with the path, then either
 * shows a cached bitmap or queues a job. The job decodes from the network or the file system,
 * caches the result and posts it to the main thread. There show applies it only if the view's tag
 * still equals that path.
 */
package com.dordenor.douka.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.dordenor.doushang.utils.L;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads pictures (http/https URLs or file paths) into ImageViews on a few worker threads, newest
 * request first (LIFO) or in order (FIFO), with a memory cache. The view's tag is set to the path,
 * so a recycled view shows only the picture asked for last.
 */
public class ImageLoader {
	public enum Type {
		FIFO, LIFO
	}

	public static int mThreadCount = 3;
	private static ImageLoader mInstance;

	private final Type mType;
	private final LinkedBlockingDeque<Runnable> mTasks = new LinkedBlockingDeque<Runnable>();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	/**
	 * The cache limit is an eighth of the maximum heap in bytes, matching sizeOf, which counts
	 * bitmap bytes; a 256 MB heap gives a 32 MB cache.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		for (int i = 0; i < threadCount; i++) {
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each worker blocks in take until a job arrives and exits only when
					// interrupted.
					while (true) {
						try {
							(mType == Type.LIFO ? mTasks.takeLast() : mTasks.takeFirst()).run();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "ImageLoader-" + i);
			worker.setDaemon(true);
			worker.start();
		}
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		// Thread count and order come from the first call only; later arguments are ignored.
		if (mInstance == null) mInstance = new ImageLoader(threadCount, type);
		return mInstance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		if (path == null || path.isEmpty() || imageView == null) return;
		// The tag is set before the cache check, so a job still pending for an older path can no
		// longer change this view.
		imageView.setTag(path);
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			show(path, imageView, cached);
			return;
		}
		mTasks.add(new Runnable() {
			@Override
			public void run() {
				// A failed decode returns null, and the view then keeps whatever it showed before.
				Bitmap bitmap = decode(path);
				if (bitmap != null) {
					mCache.put(path, bitmap);
					show(path, imageView, bitmap);
				}
			}
		});
	}

	private void show(final String path, final ImageView imageView, final Bitmap bitmap) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (path.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
			}
		});
	}

	private static Bitmap decode(String path) {
		if (!path.startsWith("http://") && !path.startsWith("https://")) return BitmapFactory.decodeFile(path);
		try (InputStream in = new URL(path).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			L.l("=====image load failed:" + path + " " + e);
			return null;
		}
	}
}
