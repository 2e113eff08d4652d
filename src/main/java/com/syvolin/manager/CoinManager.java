/*
 * Wraps the coin and payout endpoints. Balance, earnings and withdrawal queries are posted and
 * parsed into models. The payment and prepay calls return the raw response text for the caller to
 * interpret. Only the two payment requests URL-encode their fields through enc; the others join
 * values into the form as they are. Parsers act only on return_code 1 and fall back to null for
 * Coin or to a possibly partial list for the detail lists. AgentManager reuses parserMoneyDetail.
 */
package com.syvolin.manager;

import com.syvolin.https.MyHttpHelper;
import com.syvolin.model.Coin;
import com.syvolin.model.DrawDetail;
import com.syvolin.model.MoneyDetail;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinManager {

	public static Coin getCoinInfo(String userName, String webToken) {
		String params = "user_name=" + userName + "&web_token=" + webToken;
		String result = MyHttpHelper.sendPost(MyConstance.GET_USER_COIN, params);
		return parserResult(result);
	}

	public static String payCustomerOder(String userName, String webToken, String mtId, String userOpenid,
			String prepayOrder, String totalFee, String prepayName) {
		// Every value goes through enc, so characters such as & or = cannot split the form, and a
		// null argument is sent as "null"; prepayOrder is sent as pay_method and prepayName as
		// real_name.
		String params = "user_name=" + enc(userName) + "&web_token=" + enc(webToken) + "&user_openid="
				+ enc(userOpenid) + "&mt_id=" + enc(mtId) + "&pay_method=" + enc(prepayOrder) + "&money="
				+ enc(totalFee) + "&real_name=" + enc(prepayName);

		return MyHttpHelper.sendPost(MyConstance.PAY_CUSTOMER_ORDER, params);
	}

	public static String payAgentOderPre(String userName, String webToken, String mtId, String userOpenid,
			String prepayOrder, String totalFee, String prepayName, String agentTag) {
		// Carries the same fields as payCustomerOder plus agent_tag, and returns the response
		// unparsed.
		String params = "user_name=" + enc(userName) + "&web_token=" + enc(webToken) + "&user_openid="
				+ enc(userOpenid) + "&mt_id=" + enc(mtId) + "&pay_method=" + enc(prepayOrder) + "&money="
				+ enc(totalFee) + "&real_name=" + enc(prepayName) + "&agent_tag=" + enc(agentTag);

		String result = MyHttpHelper.sendPost(MyConstance.PAY_AGENT_ORDER_PRE, params);
		L.l("====" + "pay result:" + result);

		return result;
	}

	public static ArrayList<MoneyDetail> getUserMakeMoneyList(String userName, String webToken) {
		String params = "user_name=" + userName + "&web_token=" + webToken;
		String result = MyHttpHelper.sendPost(MyConstance.GET_USER_MAKE_MONEY_ORDERS, params);
		return parserMoneyDetail(result);
	}

	// 用户的提现记录
	public static ArrayList<DrawDetail> getUserDrawMoneyList(String userName, String webToken) {
		String params = "user_name=" + userName + "&web_token=" + webToken;
		String result = MyHttpHelper.sendPost(MyConstance.GET_USER_DRAW_MONEY_ORDERS, params);
		L.l("====" + "draw detail:" + result);
		return parserDrawDetail(result);
	}

	public static String getPrepayAdjust(String userName, String webToken, int isAgent) {
		// isAgent is sent as is_agent and the raw response is returned for the caller to read.
		String params = "user_name=" + userName + "&web_token=" + webToken + "&is_agent=" + isAgent;
		return MyHttpHelper.sendPost(MyConstance.GET_COIN_DRAW_PRE_ADJUST, params);
	}

	public static String getPrepayCoin(String userName, String webToken, int adjustId) {
		// adjustId is sent as the id parameter and the raw response is returned.
		String params = "user_name=" + userName + "&web_token=" + webToken + "&id=" + adjustId;
		return MyHttpHelper.sendPost(MyConstance.GET_PREPAY_FUNCTION, params);
	}

	private static String enc(String value) {
		try {
			// String.valueOf turns null into "null" before encoding; UTF-8 is a required charset
			// in Java, so the unencoded fallback is not expected to run.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	private static Coin parserResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The totals are read from the top level, not from a data field as in the list
			// parsers; another return_code or a missing key gives null.
			if (jsonObject.getInt("return_code") == 1) {
				String totalScore = jsonObject.getString("total_score");
				String totalMoney = jsonObject.getString("total_money");
				String updateTime = jsonObject.getString("update_time");
				return new Coin(totalScore, totalMoney, updateTime);
			}
		} catch (JSONException e) {
			L.l(e.toString());
		}
		return null;
	}

	public static ArrayList<MoneyDetail> parserMoneyDetail(String result) {
		ArrayList<MoneyDetail> array = new ArrayList<MoneyDetail>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The list is empty unless return_code is 1. A malformed entry stops the loop but
			// keeps earlier ones, e.g. if the third entry lacks money, two entries come back.
			if (jsonObject.getInt("return_code") == 1) {
				String data = jsonObject.getString("data");
				if (data != null) {
					JSONArray dataObject = new JSONArray(data);
					for (int index = 0; index < dataObject.length(); index++) {
						JSONObject detailObject = dataObject.getJSONObject(index);
						String name = detailObject.getString("name");
						String money = detailObject.getString("money");
						int updateTime = detailObject.getInt("update_time");
						MoneyDetail moneyDetail = new MoneyDetail(name, money, updateTime);
						array.add(moneyDetail);
					}
				}
			}
		} catch (JSONException e) {
			L.l(e.toString());
		}
		return array;
	}

	public static ArrayList<DrawDetail> parserDrawDetail(String result) {
		ArrayList<DrawDetail> array = new ArrayList<DrawDetail>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("return_code") == 1) {
				String data = jsonObject.getString("data");
				if (data != null) {
					JSONArray dataObject = new JSONArray(data);
					for (int index = 0; index < dataObject.length(); index++) {
						JSONObject detailObject = dataObject.getJSONObject(index);
						String name = detailObject.getString("name");
						String money = detailObject.getString("money");
						String partner_trade_no = detailObject.getString("partner_trade_no");
						int update_time = detailObject.getInt("update_time");
						int create_time = detailObject.getInt("create_time");

						// Unlike AgentManager.parserDrawDetail, status and return_message are not
						// read, so only the five fields above must be present.
						DrawDetail drawDetail = new DrawDetail(name, money, partner_trade_no, update_time,
								create_time);
						array.add(drawDetail);
					}
				}
			}
		} catch (JSONException e) {
			L.l(e.toString());
		}
		return array;
	}
}
