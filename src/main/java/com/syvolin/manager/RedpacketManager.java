/*
 * Posts the user name and web token, plus the packet ids when opening, to the backend and returns
 * the reply text unparsed; a failed request yields an empty string.
 */
package com.syvolin.manager;

import com.syvolin.https.MyHttpHelper;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;

/**
 * Red packet requests; the raw JSON replies go to RedpacketActivity and RedpacketDetailActivity.
 */
public class RedpacketManager {

	// 今天的红包（生成待打开的红包订单）
	public static String getPreRedpacketOrder(String userName, String webToken) {
		String params = "user_name=" + userName + "&web_token=" + webToken;
		String result = MyHttpHelper.sendPost(MyConstance.GET_PRE_REDPACKET_ORDER, params);
		L.l("====pre redpacket:" + result);
		return result;
	}

	public static String openPreRedpacket(String userName, String webToken, int redpacketId, int redpacketClassId) {
		String params = "user_name=" + userName + "&web_token=" + webToken + "&redpacket_id=" + redpacketId
				+ "&redpacket_class_id=" + redpacketClassId;
		return MyHttpHelper.sendPost(MyConstance.OPEN_PRE_REDPACKET, params);
	}
}
