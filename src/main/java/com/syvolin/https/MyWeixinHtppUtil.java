/*
 * Calls three WeChat endpoints through MyHttpHelper.sendGet and copies successful replies into the
 * WeixinUser singleton. Network and JSON failures are caught, so each method returns false or, for
 * the token check, true.
 */
package com.syvolin.https;

import com.syvolin.model.WeixinUser;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;

import org.json.JSONObject;

/**
 * The WeChat web API (sns): profile, access token check and refresh, kept in WeixinUser.
 */
public class MyWeixinHtppUtil {
	public static final String APP_ID = "YOUR_WX_APP_ID";

	// 获取微信用户资料并填入WeixinUser，成功返回true
	public static boolean getUserInfo(String access_token, long expires_in, String openid) {
		try {
			JSONObject json = new JSONObject(MyHttpHelper.sendGet(MyConstance.GET_USER_INFO,
					"access_token=" + access_token + "&openid=" + openid));
			// A reply without errcode counts as success; an empty reply from a failed request
			// makes the JSONObject constructor throw, giving false.
			if (json.optInt("errcode", 0) != 0) return false;
			WeixinUser user = WeixinUser.Instance();
			// nickname is required and a missing one throws before anything is stored; the other
			// fields default to empty strings.
			user.setNickName(json.getString("nickname"));
			user.setSex(json.optString("sex"));
			user.setLanguage(json.optString("language"));
			user.setCity(json.optString("city"));
			user.setProvince(json.optString("province"));
			user.setCountry(json.optString("country"));
			user.setHeadimgurl(json.optString("headimgurl"));
			user.setUnionid(json.optString("unionid"));
			return true;
		} catch (Exception e) {
			L.l(e.toString());
			return false;
		}
	}

	// access_token失效时返回true
	public static boolean isAccessTokenIsInvalid(String access_token, String openid) {
		try {
			JSONObject json = new JSONObject(MyHttpHelper.sendGet(MyConstance.CHECK_ACCESSTOKEN_VALID,
					"access_token=" + access_token + "&openid=" + openid));
			// Unlike getUserInfo, a missing errcode here counts as invalid: only an explicit 0
			// means valid.
			return json.optInt("errcode", -1) != 0;
		} catch (Exception e) {
			return true;
		}
	}

	// 用refresh_token换新的access_token，成功返回true
	public static boolean isRefreshAccessToken(String openid, String refresh_token) {
		try {
			JSONObject json = new JSONObject(MyHttpHelper.sendGet(MyConstance.REFRESH_TOKEN,
					"appid=" + APP_ID + "&grant_type=refresh_token&refresh_token=" + refresh_token));
			if (!json.has("access_token")) return false;
			WeixinUser user = WeixinUser.Instance();
			user.setAccess_token(json.getString("access_token"));
			user.setRefresh_token(json.getString("refresh_token"));
			user.setExpires_in(json.getLong("expires_in"));
			// The new tokens are already stored before this check; false comes only when the reply
			// names a different openid, and a reply without openid is treated as matching.
			return openid == null || openid.equals(json.optString("openid", openid));
		} catch (Exception e) {
			return false;
		}
	}
}
