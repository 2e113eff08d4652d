package com.syvolin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved users and small flags. Storing null removes the key, so its getter returns null again.
 */
public class MyPreferenceUtil {
	private static final String NAME = "syvolin_user";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		if (value == null) sp(context).edit().remove(key).commit();
		else sp(context).edit().putString(key, value).commit();
	}

	public static void setWeixinUserLocal(Context context, String json) {
		put(context, "weixin_user", json);
	}

	public static String getWeixinUserLocal(Context context) {
		return sp(context).getString("weixin_user", null);
	}

	public static void setSYWUserLocal(Context context, String json) {
		put(context, "syw_user", json);
	}

	public static String getSYWUserLocal(Context context) {
		return sp(context).getString("syw_user", null);
	}

	public static void setFirstUse(Context context, String value) {
		put(context, "first_use", value);
	}

	public static String getFirstUse(Context context) {
		return sp(context).getString("first_use", null);
	}

	public static void setUserInvitedCodeLocal(Context context, String username, String code) {
		put(context, "invited_code_" + username, code);
	}

	public static String getUserInvitedCode(Context context, String username) {
		return sp(context).getString("invited_code_" + username, null);
	}

	public static void setUserCommentCodeLocal(Context context, String username, String code) {
		put(context, "comment_code_" + username, code);
	}

	public static String getUserCommentCode(Context context, String username) {
		return sp(context).getString("comment_code_" + username, null);
	}

	public static void setUserLongClickCode(Context context, int code) {
		sp(context).edit().putInt("long_click_code", code).commit();
	}

	public static int getUserLongClickCode(Context context) {
		return sp(context).getInt("long_click_code", 0);
	}
}
