/*
 * Opens the file with a MediaExtractor and maps the first video track's MIME type to a decoder
 * name. That name is kept only if a hardware-accelerated MediaCodec decoder lists the same type.
 */
package com.dordenor.doushang.utils;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

/** Picks ffmpeg's MediaCodec decoder for a video when the device has a hardware decoder for it. */
public class HardDecodeUtils {
	/** e.g. "h264_mediacodec" for an H.264 video with a hardware decoder; null otherwise. */
	public static String getHardDecoderName(Context context, String videoPath) {
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(videoPath);
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
				if (mime == null || !mime.startsWith("video/")) {
					continue;
				}
				String name = mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC) ? "h264_mediacodec"
						: mime.equals(MediaFormat.MIMETYPE_VIDEO_HEVC) ? "hevc_mediacodec"
						: mime.equals(MediaFormat.MIMETYPE_VIDEO_MPEG4) ? "mpeg4_mediacodec" : null;
				// The first video track decides alone: an unmapped type returns null without
				// looking at later tracks.
				if (name == null) {
					return null;
				}
				for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
					// Encoders and software codecs are skipped, and type names are compared
					// case-insensitively.
					if (info.isEncoder() || !info.isHardwareAccelerated()) {
						continue;
					}
					for (String type : info.getSupportedTypes()) {
						if (type.equalsIgnoreCase(mime)) {
							return name;
						}
					}
				}
				return null;
			}
		} catch (Exception e) {
			L.l("no hard decoder for " + videoPath + ": " + e);
		} finally {
			// The extractor is released on every path, including the early returns.
			extractor.release();
		}
		return null;
	}
}
