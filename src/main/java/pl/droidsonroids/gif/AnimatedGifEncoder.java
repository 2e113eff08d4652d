package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes Bitmaps as the frames of an animated GIF (through the JDK's GIF writer). Pixels that are
 * transparent, or of the colour given to setTransparent, become transparent in the GIF.
 */
public class AnimatedGifEncoder {
	private ImageWriter mWriter;
	private ImageOutputStream mOut;
	private int mDelay;
	private int mRepeat = -1;
	private Integer mTransparent;
	private boolean mFirstFrame = true;

	public void start(OutputStream os) {
		try {
			mWriter = ImageIO.getImageWritersByFormatName("gif").next();
			mOut = ImageIO.createImageOutputStream(os);
			mWriter.setOutput(mOut);
			mWriter.prepareWriteSequence(null);
		} catch (IOException e) {
			e.printStackTrace();
			mWriter = null;
		}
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
		if (mWriter == null || bitmap == null) {
			return;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			boolean clear = (pixels[i] >>> 24) < 128
					|| (mTransparent != null && (pixels[i] & 0xFFFFFF) == (mTransparent & 0xFFFFFF));
			pixels[i] = clear ? 0 : pixels[i] | 0xFF000000;
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		try {
			ImageWriteParam param = mWriter.getDefaultWriteParam();
			IIOMetadata meta = mWriter.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
			control.setAttribute("disposalMethod", "restoreToBackgroundColor");
			control.setAttribute("delayTime", String.valueOf(mDelay / 10));
			if (mFirstFrame && mRepeat >= 0) {
				IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
				IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
				app.setAttribute("applicationID", "NETSCAPE");
				app.setAttribute("authenticationCode", "2.0");
				app.setUserObject(new byte[] { 1, (byte) (mRepeat & 0xff), (byte) ((mRepeat >> 8) & 0xff) });
				apps.appendChild(app);
				root.appendChild(apps);
			}
			meta.setFromTree(format, root);
			mWriter.writeToSequence(new IIOImage(image, null, meta), param);
			mFirstFrame = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void finish() {
		if (mWriter == null) {
			return;
		}
		try {
			mWriter.endWriteSequence();
			mOut.flush();
			mOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mWriter.dispose();
			mWriter = null;
		}
	}
}
