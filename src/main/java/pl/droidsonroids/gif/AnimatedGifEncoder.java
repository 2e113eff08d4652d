package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Writes Bitmaps as the frames of an animated GIF, in plain Java over their pixels: each frame
 * gets its own table of its 255 most used colours (by 5 bits a channel; the rest take the nearest)
 * and is LZW coded. Pixels that are transparent, or of the colour given to setTransparent, become
 * transparent in the GIF (index 255).
 */
public class AnimatedGifEncoder {
	private static final int CLEAR = 256, END = 257, CLEAR_INDEX = 255;
	private OutputStream mOut;
	private int mDelay;
	private int mRepeat = -1;
	private Integer mTransparent;
	private boolean mFirstFrame = true;

	public void start(OutputStream os) {
		mOut = os;
		mFirstFrame = true;
	}

	/** Delay between frames in ms. */
	public void setDelay(int ms) {
		mDelay = ms;
	}

	/** Number of loops; 0 loops forever, -1 (the default) plays once. */
	public void setRepeat(int iter) {
		mRepeat = iter;
	}

	public void setTransparent(int color) {
		mTransparent = color;
	}

	public void addFrame(Bitmap bitmap) {
		if (mOut == null || bitmap == null) {
			return;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] palette = new int[256];
		byte[] indexes = quantize(pixels, palette);
		try {
			if (mFirstFrame) {
				mOut.write("GIF89a".getBytes("US-ASCII"));
				writeShort(w);
				writeShort(h);
				mOut.write(new byte[] { 0, 0, 0 }); // no global colour table
				if (mRepeat >= 0) {
					mOut.write(new byte[] { 0x21, (byte) 0xff, 11 });
					mOut.write("NETSCAPE2.0".getBytes("US-ASCII"));
					mOut.write(new byte[] { 3, 1 });
					writeShort(mRepeat);
					mOut.write(0);
				}
				mFirstFrame = false;
			}
			// graphic control: restore to background after the frame, index 255 is transparent
			mOut.write(new byte[] { 0x21, (byte) 0xf9, 4, 2 << 2 | 1 });
			writeShort(mDelay / 10);
			mOut.write(new byte[] { (byte) CLEAR_INDEX, 0, 0x2c });
			writeShort(0);
			writeShort(0);
			writeShort(w);
			writeShort(h);
			mOut.write(0x87); // a local table of 256 colours
			for (int c : palette) {
				mOut.write(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
			}
			mOut.write(8);
			writeLzw(indexes);
		} catch (IOException e) {
			e.printStackTrace();
			mOut = null;
			throw new IllegalStateException("Could not write GIF frame", e);
		}
	}

	/** Fills palette with the frame's most used colours and returns each pixel's index in it. */
	private byte[] quantize(int[] pixels, int[] palette) {
		int[] counts = new int[1 << 15], colors = new int[1 << 15], nearest = new int[1 << 15];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			boolean clear = (p >>> 24) < 128 || (mTransparent != null && (p & 0xFFFFFF) == (mTransparent & 0xFFFFFF));
			pixels[i] = clear ? -1 : (p >> 9 & 0x7c00) | (p >> 6 & 0x3e0) | (p >> 3 & 0x1f);
			if (!clear) {
				counts[pixels[i]]++;
				colors[pixels[i]] = p & 0xFFFFFF;
			}
		}
		long[] used = new long[1 << 15];
		int n = 0;
		for (int b = 0; b < counts.length; b++) {
			if (counts[b] > 0) {
				used[n++] = (long) counts[b] << 15 | b;
			}
		}
		Arrays.sort(used, 0, n);
		int size = Math.min(n, CLEAR_INDEX);
		for (int k = 0; k < size; k++) {
			palette[k] = colors[(int) (used[n - 1 - k] & 0x7fff)];
		}
		Arrays.fill(nearest, -1);
		byte[] indexes = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int b = pixels[i];
			if (b < 0) {
				indexes[i] = (byte) CLEAR_INDEX;
				continue;
			}
			if (nearest[b] < 0) {
				int c = colors[b], best = 0, bestDistance = Integer.MAX_VALUE;
				for (int k = 0; k < size; k++) {
					int dr = (c >> 16 & 0xff) - (palette[k] >> 16 & 0xff), dg = (c >> 8 & 0xff) - (palette[k] >> 8 & 0xff),
							db = (c & 0xff) - (palette[k] & 0xff), d = dr * dr + dg * dg + db * db;
					if (d < bestDistance) {
						best = k;
						bestDistance = d;
					}
				}
				nearest[b] = best;
			}
			indexes[i] = (byte) nearest[b];
		}
		return indexes;
	}

	/** LZW codes the indexes (8-bit roots, codes of 9 to 12 bits) in data blocks of up to 255 bytes. */
	private void writeLzw(byte[] indexes) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
		int next = END + 1, prefix = indexes[0] & 0xff;
		long[] bits = { 0, 0 }; // pending bits, their count
		emit(data, bits, CLEAR, next);
		for (int i = 1; i < indexes.length; i++) {
			int k = indexes[i] & 0xff;
			Integer code = table.get(prefix << 8 | k);
			if (code != null) {
				prefix = code;
				continue;
			}
			emit(data, bits, prefix, next);
			if (next < 4096) {
				table.put(prefix << 8 | k, next++);
			} else {
				emit(data, bits, CLEAR, next);
				table.clear();
				next = END + 1;
			}
			prefix = k;
		}
		emit(data, bits, prefix, next);
		// a reader adds an entry on the last code too, which may widen the end code
		emit(data, bits, END, next + 1);
		if (bits[1] > 0) {
			data.write((int) bits[0]);
		}
		byte[] bytes = data.toByteArray();
		for (int off = 0; off < bytes.length; off += 255) {
			int len = Math.min(255, bytes.length - off);
			mOut.write(len);
			mOut.write(bytes, off, len);
		}
		mOut.write(0);
	}

	/** Writes the code, low bits first, as wide as a reader that has next - 1 entries reads it. */
	private static void emit(ByteArrayOutputStream data, long[] bits, int code, int next) {
		int width = 9;
		while (width < 12 && (1 << width) < next) {
			width++;
		}
		bits[0] |= (long) code << bits[1];
		bits[1] += width;
		while (bits[1] >= 8) {
			data.write((int) (bits[0] & 0xff));
			bits[0] >>>= 8;
			bits[1] -= 8;
		}
	}

	private void writeShort(int value) throws IOException {
		mOut.write(value & 0xff);
		mOut.write(value >> 8 & 0xff);
	}

	public void finish() {
		if (mOut == null) {
			return;
		}
		try {
			mOut.write(0x3b);
			mOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mOut = null;
		}
	}
}
