/*
 * Keeps the WeChat grant and profile in a lazily created singleton that is separate from
 * SYWUser's, with each field set through its own setter. getHeadImgBitmap caches the full head
 * image in a given folder under the openid. toString writes these fields together with the
 * inherited account fields into one JSON object. clear removes the locally stored WeChat user and
 * drops the instance, so the next Instance call builds an empty one.
 */
package com.syvolin.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvolin.utils.L;
import com.syvolin.utils.MyPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The WeChat user: its own lazy singleton beside SYWUser's, with the WeChat grant and profile.
 */
public class WeixinUser extends SYWUser {
	private static WeixinUser wuser;

	private String openid, access_token, refresh_token;
	private long expires_in;
	private String nickname, sex, language, city, province, country, headimgurl, unionid;

	private WeixinUser() {}

	/**
	 * Returns the same object until clear resets the field. A caller that still holds the old
	 * reference keeps its data.
	 */
	public static WeixinUser Instance() {
		if (wuser == null) wuser = new WeixinUser();
		return wuser;
	}

	public String getOpenid() { return openid; }
	public void setOpenId(String openid) { this.openid = openid; }
	public String getAccess_token() { return access_token; }
	public void setAccess_token(String access_token) { this.access_token = access_token; }
	public String getRefresh_token() { return refresh_token; }
	public void setRefresh_token(String refresh_token) { this.refresh_token = refresh_token; }
	public long getExpires_in() { return expires_in; }
	public void setExpires_in(long expires_in) { this.expires_in = expires_in; }
	public String getNickname() { return nickname; }
	public void setNickName(String nickname) { this.nickname = nickname; }
	public void setSex(String sex) { this.sex = sex; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getHeadimgurl() { return headimgurl; }
	public void setHeadimgurl(String headimgurl) { this.headimgurl = headimgurl; }
	public String getUnionid() { return unionid; }
	public void setUnionid(String unionid) { this.unionid = unionid; }

	// raw为true时返回微信的性别代码(1男2女0未知)，否则返回文字
	public String getSex(boolean raw) {
		// When raw is true the stored code is returned. Otherwise "1" gives 男, "2" gives 女, and
		// any other value, null included, gives 未知.
		if (raw) return sex;
		return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "未知";
	}

	// 头像缓存为 dir/openid.png，没有缓存时从headimgurl下载
	public Bitmap getHeadImgBitmap(String dir) {
		// Unlike VipUser, this downloads headimgurl as given rather than the 132 small variant,
		// and it names the cache file after openid.
		File img = new File(dir, openid + ".png");
		if (!(img.exists() && img.length() > 0)) {
			if (headimgurl == null || headimgurl.length() == 0) return null;
			img.getParentFile().mkdirs();
			try (InputStream in = new URL(headimgurl).openStream(); OutputStream out = new FileOutputStream(img)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			} catch (Exception e) {
				L.l("======e:" + e.toString());
				// Removes the partly written file so that the next call retries the download
				// instead of decoding a truncated image.
				img.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(img.getAbsolutePath());
	}

	@Override
	public void clear(Context context) {
		// Writes null as the local WeChat user and resets the singleton. It does not call
		// super.clear.
		MyPreferenceUtil.setWeixinUserLocal(context, null);
		wuser = null;
	}

	@Override
	public String toString() {
		// Puts the WeChat fields and the inherited account fields (username, web_token, group and
		// times, rules, mt_id, agent_tag) into one JSON object.
		JSONObject json = new JSONObject();
		try {
			// Null strings go through v, so every key is written. A plain null passed to put would
			// remove the key instead of storing JSON null.
			json.put("openid", v(openid)).put("access_token", v(access_token))
					.put("refresh_token", v(refresh_token)).put("expires_in", expires_in)
					.put("nickname", v(nickname)).put("sex", v(sex)).put("language", v(language))
					.put("city", v(city)).put("province", v(province)).put("county", v(country))
					.put("headimgurl", v(headimgurl)).put("unionid", v(unionid))
					.put("username", v(username)).put("web_token", v(web_token)).put("group_id", group_id)
					.put("from_time", from_time).put("end_time", end_time).put("rules", v(rules))
					.put("mt_id", v(mt_id)).put("agent_tag", v(agent_tag));
		} catch (JSONException e) {
			// If a put throws, the keys added before it are still returned.
			L.l(e.toString());
		}
		return json.toString();
	}

	/**
	 * Maps null to JSONObject.NULL so that put keeps the key.
	 */
	private static Object v(String s) {
		return s == null ? JSONObject.NULL : s;
	}
}
