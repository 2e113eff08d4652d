// Stands in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose decoder is native:
// frames are decoded with the JDK's ImageIO, composited, and played as an animated Drawable.
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

public class GifDrawable extends Drawable implements Animatable, Runnable {
	private final List<Bitmap> mFrames = new ArrayList<Bitmap>();
	private final List<Integer> mDelays = new ArrayList<Integer>();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int mWidth, mHeight, mCurrent, mDuration;
	private boolean mRunning = true;

	public GifDrawable(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			decode(in);
		}
	}

	public GifDrawable(AssetFileDescriptor afd) throws IOException {
		try (InputStream in = afd.createInputStream()) {
			byte[] data = new byte[(int) afd.getLength()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			decode(new java.io.ByteArrayInputStream(data, 0, off));
		}
	}

	private void decode(InputStream in) throws IOException {
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try {
			reader.setInput(iis, false);
			IIOMetadata streamMeta = reader.getStreamMetadata();
			Node screen = streamMeta == null ? null : child(streamMeta.getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
			mWidth = intAttr(screen, "logicalScreenWidth", 0);
			mHeight = intAttr(screen, "logicalScreenHeight", 0);
			int[] canvas = null;
			int count = reader.getNumImages(true);
			for (int i = 0; i < count; i++) {
				BufferedImage image = reader.read(i);
				Node meta = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				Node desc = child(meta, "ImageDescriptor");
				Node control = child(meta, "GraphicControlExtension");
				int left = intAttr(desc, "imageLeftPosition", 0), top = intAttr(desc, "imageTopPosition", 0);
				if (canvas == null) {
					mWidth = Math.max(mWidth, left + image.getWidth());
					mHeight = Math.max(mHeight, top + image.getHeight());
					canvas = new int[mWidth * mHeight];
				}
				int[] before = canvas.clone();
				for (int y = 0; y < image.getHeight() && top + y < mHeight; y++) {
					for (int x = 0; x < image.getWidth() && left + x < mWidth; x++) {
						int argb = image.getRGB(x, y);
						if ((argb >>> 24) != 0) {
							canvas[(top + y) * mWidth + left + x] = argb;
						}
					}
				}
				// Every composited frame is kept as its own Bitmap of mWidth×mHeight×4 bytes, so a
				// 100-frame 400×300 GIF holds about 48 MB. The library's GifDrawable decodes frame
				// by frame into one buffer instead.
				mFrames.add(Bitmap.createBitmap(canvas, mWidth, mHeight, Bitmap.Config.ARGB_8888));
				int delay = intAttr(control, "delayTime", 10) * 10;
				mDelays.add(delay <= 0 ? 100 : delay);
				mDuration += mDelays.get(mDelays.size() - 1);
				String disposal = control == null ? "none" : control.getAttributes().getNamedItem("disposalMethod").getNodeValue();
				if ("restoreToBackgroundColor".equals(disposal)) {
					for (int y = top; y < Math.min(mHeight, top + image.getHeight()); y++) {
						Arrays.fill(canvas, y * mWidth + left, y * mWidth + Math.min(mWidth, left + image.getWidth()), 0);
					}
				} else if ("restoreToPrevious".equals(disposal)) {
					canvas = before;
				}
			}
		} finally {
			reader.dispose();
			iis.close();
		}
		if (mFrames.isEmpty()) {
			throw new IOException("no GIF frames");
		}
	}

	private static Node child(Node node, String name) {
		for (Node c = node == null ? null : node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (name.equals(c.getNodeName())) {
				return c;
			}
		}
		return null;
	}

	private static int intAttr(Node node, String name, int def) {
		Node attr = node == null ? null : node.getAttributes().getNamedItem(name);
		return attr == null ? def : Integer.parseInt(attr.getNodeValue());
	}

	public int getNumberOfFrames() {
		return mFrames.size();
	}

	/** Total duration of one loop in ms. */
	public int getDuration() {
		return mDuration;
	}

	/** A copy of the given frame, fully composited. */
	public Bitmap seekToFrameAndGet(int frameIndex) {
		mCurrent = Math.max(0, Math.min(frameIndex, mFrames.size() - 1));
		invalidateSelf();
		return mFrames.get(mCurrent).copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawBitmap(mFrames.get(mCurrent), null, bounds.isEmpty() ? new Rect(0, 0, mWidth, mHeight) : bounds, mPaint);
		if (mRunning && mFrames.size() > 1) {
			unscheduleSelf(this);
			scheduleSelf(this, SystemClock.uptimeMillis() + mDelays.get(mCurrent));
		}
	}

	@Override
	public void run() {
		// This wraps back to the first frame forever. The library's GifDrawable stops after the
		// loop count the file gives, which this stub never reads.
		mCurrent = (mCurrent + 1) % mFrames.size();
		invalidateSelf();
	}

	@Override
	public void start() {
		mRunning = true;
		invalidateSelf();
	}

	@Override
	public void stop() {
		mRunning = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
