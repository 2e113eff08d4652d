/*
 * Holds one ranking row and fetches its head image. getHeadImgBitmap derives the small image URL
 * with getSmallImgUrl, caches the download in the given folder under the username, and decodes the
 * image from that file.
 */
package com.syvolin.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvolin.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the VIP ranking: end time in seconds, names and head image URL.
 */
public class VipUser {
	private int end_time;
	private String username, nickname, headimgurl;

	public VipUser(int end_time, String username, String nickname, String headimgurl) {
		this.end_time = end_time;
		this.username = username;
		this.nickname = nickname;
		this.headimgurl = headimgurl;
	}

	public String getUsername() { return username; }
	public String getNickname() { return nickname; }
	public String getHeadimgurl() { return headimgurl; }

	public String getEndTime() {
		// A negative end time returns null, and any other value is turned from seconds into
		// milliseconds and formatted as year/month/day.
		if (end_time < 0) return null;
		return new SimpleDateFormat("yyyy/M/d").format(new Date(end_time * 1000L));
	}

	// 微信头像地址最后一段换成132即小图；空地址原样返回
	public String getSmallImgUrl() {
		// Only the last path segment is replaced, so ".../abc/0" becomes ".../abc/132", and a URL
		// without a slash is returned unchanged.
		if (headimgurl == null || headimgurl.length() == 0 || headimgurl.lastIndexOf("/") < 0) return headimgurl;
		return headimgurl.substring(0, headimgurl.lastIndexOf("/")) + "/132";
	}

	// 头像缓存为 dir/username.png，没有缓存时下载小图
	public Bitmap getHeadImgBitmap(String dir) {
		File img = new File(dir, username + ".png");
		// A download happens only when the cached file is missing or empty, and an existing file
		// is decoded as it is and never refreshed.
		if (!(img.exists() && img.length() > 0)) {
			if (getSmallImgUrl() == null || getSmallImgUrl().length() == 0) return null;
			img.getParentFile().mkdirs();
			try (InputStream in = new URL(getSmallImgUrl()).openStream(); OutputStream out = new FileOutputStream(img)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			} catch (Exception e) {
				L.l("======e:" + e.toString());
				// Removes the partly written file so that the next call downloads again instead of
				// decoding a truncated image.
				img.delete();
				return null;
			}
		}
		// Returns null when the cached bytes cannot be decoded as an image.
		return BitmapFactory.decodeFile(img.getAbsolutePath());
	}
}
