/*
 * Each method builds a form string, posts it with MyHttpHelper and treats return_code 1 as
 * success. Failures come back as null, an empty list or a fallback message, so callers need no
 * exception handling; an empty reply from a failed request takes the JSONException path.
 */
package com.syvolin.manager;

import android.content.Context;

import com.syvolin.https.MyHttpHelper;
import com.syvolin.model.PromoteCode;
import com.syvolin.model.PromoteUser;
import com.syvolin.model.PromoteUserInfo;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that post form parameters for invite codes and promoted users and parse the JSON
 * replies.
 */
public class PromoteManager {

	// 我的邀请码和评论码
	public static PromoteCode getPromoteCode(String userName, String webToken) {
		String params = "user_name=" + userName + "&web_token=" + webToken;
		String result = MyHttpHelper.sendPost(MyConstance.GET_PROMOTE_CODE, params);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any other return_code falls through to null, the same as a parse error.
			if (jsonObject.getInt("return_code") == 1) {
				JSONObject data = jsonObject.getJSONObject("data");
				return new PromoteCode(data.getString("invited_code"), data.getString("comment_code"));
			}
		} catch (JSONException e) {
			L.l(e.toString());
		}
		return null;
	}

	// 邀请码对应的用户
	public static PromoteUserInfo getPromoteUserInfo(String userName, String webToken, String code) {
		String params = "user_name=" + userName + "&web_token=" + webToken + "&invited_code=" + code;
		String result = MyHttpHelper.sendPost(MyConstance.GET_PROMOTE_USER, params);
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("return_code") == 1) {
				JSONObject data = jsonObject.getJSONObject("data");
				return new PromoteUserInfo(data.getString("username"), data.getString("nickname"));
			}
		} catch (JSONException e) {
			L.l(e.toString());
		}
		return null;
	}

	// 提交邀请码，成功后不再显示填写邀请码
	public static String postDataToServer(Context context, String userName, String webToken, String code) {
		String params = "user_name=" + userName + "&web_token=" + webToken + "&invited_code=" + code;
		String result = MyHttpHelper.sendPost(MyConstance.UPDATE_CODE_TO_SERVER, params);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The server's data text is returned whatever the code, so the caller shows the
			// server's message in both cases; only a 1 stores the flag.
			if (jsonObject.getInt("return_code") == 1) {
				MyPreferenceUtil.setUserLongClickCode(context, 1);
			}
			return jsonObject.getString("data");
		} catch (JSONException e) {
			L.l(e.toString());
		}
		// Reached only when the reply is not JSON or lacks return_code or data.
		return "提交失败，请稍后再试!";
	}

	// toUsername 为空时是我推广的用户，否则是该用户推广的用户
	public static ArrayList<PromoteUser> getUserPromoteList(String userName, String webToken, String toUsername) {
		String params = "user_name=" + userName + "&web_token=" + webToken + "&to_username=" + toUsername;
		String result = MyHttpHelper.sendPost(MyConstance.GET_USER_PROMOTE_LIST, params);
		ArrayList<PromoteUser> list = new ArrayList<PromoteUser>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("return_code") == 1) {
				JSONArray data = jsonObject.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject o = data.getJSONObject(i);
					// from_time and end_time default to -1 when missing, while a missing username,
					// nickname, headimgurl or group_id throws and ends the loop.
					list.add(new PromoteUser(o.optInt("from_time", -1), o.optInt("end_time", -1), o.getString("username"),
							o.getString("nickname"), o.getString("headimgurl"), o.getInt("group_id")));
				}
			}
		} catch (JSONException e) {
			// Items parsed before a bad entry stay in the list, so a partial list can be returned.
			L.l(e.toString());
		}
		return list;
	}
}
