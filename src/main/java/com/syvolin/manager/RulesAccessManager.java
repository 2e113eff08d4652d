package com.syvolin.manager;

import org.json.JSONObject;

/**
 * Reads the user's decrypted rules, a JSON object of rights such as {"vip_video_watermark":1}.
 */
public class RulesAccessManager {

	// 是否有VIP视频去水印权限；规则为空或无法解析时没有
	public static boolean hasVipVideoWatermark(String rules) {
		if (rules == null) return false;
		try {
			return new JSONObject(rules).optInt("vip_video_watermark", 0) == 1;
		} catch (Exception e) {
			return false;
		}
	}
}
