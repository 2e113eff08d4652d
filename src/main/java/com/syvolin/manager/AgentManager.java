/*
 * Wraps the agent endpoints. Each query builds a form string, posts it with MyHttpHelper.sendPost
 * and hands the response text to a parser. The parser checks return_code and maps the data field
 * into model objects. JSON errors are caught, and the parser returns null or a list that may be
 * empty or partly filled. The channel helpers turn a source tag into an apk file name, using "360"
 * when the tag is null or empty. The download, promote and app-info lookups are all built on that
 * name. getAgentUserInfo also stores its parsed result in the static agent field.
 */
package com.syvolin.manager;

import com.syvolin.https.MyHttpHelper;
import com.syvolin.model.Agent;
import com.syvolin.model.AgentAppInfo;
import com.syvolin.model.AgentDrawDetail;
import com.syvolin.model.AgentUser;
import com.syvolin.model.MoneyDetail;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentManager {

	/**
	 * Written by getAgentUserInfo on every non-null response, so a failed parse replaces it with
	 * null.
	 */
	public static Agent agent;
	/**
	 * Built lazily by getAndroidLevelHashMap on first call and then reused.
	 */
	private static HashMap<String, String> AndroidLevelHashMap;
	/**
	 * getAgentDownloadUrl appends the apk name to this folder, e.g. tag "abc" gives the folder
	 * followed by syw_abc_release.apk.
	 */
	public static String APK_BASE_DOWNLOAD_URL = MyConstance.HTTP_HOST + "/sywapp/application/apks/";

	// 跟据地址来源渠道，获取不同的下载链接,
	public static String getAgentDownloadUrl(String sourceTag) {
		String apkName = getApkName(sourceTag);
		return APK_BASE_DOWNLOAD_URL + apkName;
	}

	// 根据来源渠道拼接推广链接
	public static String getAgentPromoteUrl(String sourceTag) {
		if (sourceTag == null || sourceTag.isEmpty()) {
			sourceTag = "360";
		}
		String promote_url = MyConstance.GET_AGENT_PROMOTE_URL + getApkName(sourceTag);
		return promote_url;
	}

	// 根据地址来源渠道 获取生成的app 名称
	public static String getApkName(String sourceTag) {
		if (sourceTag == null || sourceTag.isEmpty()) {
			sourceTag = "360";
		}
		// For example, "abc" yields "syw_abc_release.apk", and a null or empty tag yields
		// "syw_360_release.apk".
		return "syw_" + sourceTag + "_release.apk";
	}

	// 查询代理信息
	public static Agent getAgentUserInfo(String userName, String webToken) {
		String params = "user_name=" + userName + "&web_token=" + webToken;
		String result = MyHttpHelper.sendPost(MyConstance.GET_AGENT_INFO, params);
		// A null response leaves agent as it was and returns null; otherwise the parsed value,
		// possibly null, replaces agent.
		if (result != null) {
			agent = parserAgentInfo(result);
			return agent;
		}
		return null;
	}

	// 获取某一代理的用户信息
	public static ArrayList<AgentUser> getAgentUsersList(String userName, String webToken, String agent_tag) {
		String params = "user_name=" + userName + "&web_token=" + webToken + "&agent_tag=" + agent_tag;
		String result = MyHttpHelper.sendPost(MyConstance.GET_AGENT_USERS_LIST, params);
		L.l("=======" + "AgentUserList:" + result);
		if (result != null) {
			return parserAgentUserResult(result);
		}
		return null;
	}

	public static ArrayList<MoneyDetail> getUserMakeMoneyAgentList(String userName, String webToken) {
		String params = "user_name=" + userName + "&web_token=" + webToken;
		String result = MyHttpHelper.sendPost(MyConstance.GET_USER_MAKE_MONEY_ORDERS_AGENT, params);
		L.l("====" + "MoneyDetailAgent detail:" + result);
		// Parsed with CoinManager.parserMoneyDetail, so each entry must carry name, money and
		// update_time.
		return CoinManager.parserMoneyDetail(result);
	}

	// 获取代理的提现资金流动
	public static ArrayList<AgentDrawDetail> getAgentDrawMoneyList(String userName, String webToken) {
		String params = "user_name=" + userName + "&web_token=" + webToken;
		String result = MyHttpHelper.sendPost(MyConstance.GET_DRAW_ORDERS_AGENT, params);
		L.l("====" + "draw agent detail:" + result);
		return parserDrawDetail(result);
	}

	// Android API 级别与系统版本号的对照表
	public static HashMap<String, String> getAndroidLevelHashMap() {
		// Keys are API levels as strings and values are version names, e.g. "23" maps to "6.0";
		// levels outside 16 to 24 are absent, so get returns null for them.
		if (AndroidLevelHashMap == null) {
			AndroidLevelHashMap = new HashMap<String, String>();
			AndroidLevelHashMap.put("24", "7.0");
			AndroidLevelHashMap.put("23", "6.0");
			AndroidLevelHashMap.put("22", "5.1");
			AndroidLevelHashMap.put("21", "5.0");
			AndroidLevelHashMap.put("20", "4.4W");
			AndroidLevelHashMap.put("19", "4.4");
			AndroidLevelHashMap.put("18", "4.3");
			AndroidLevelHashMap.put("17", "4.2");
			AndroidLevelHashMap.put("16", "4.1");
		}
		return AndroidLevelHashMap;
	}

	public static AgentAppInfo getAgentAppInfo(String sourceTag) {
		String url = MyConstance.GET_AGENT_APP_INFO;
		// The lookup is keyed by apk name, so a null tag asks about syw_360_release.apk.
		String apkName = AgentManager.getApkName(sourceTag);
		String params = "apk_name=" + apkName;
		String result = MyHttpHelper.sendPost(url, params);
		return parserAgentAppInfo(result);
	}

	public static boolean generateAgentApp() {
		return true;
	}

	// 生成代理价的apk
	public static boolean generateAgentApp(String user_name, String web_token, String agent_tag) {
		String params = "user_name=" + user_name + "&web_token=" + web_token + "&agent_tag=" + agent_tag;
		String result = MyHttpHelper.sendPost(MyConstance.GENERATE_AGENT_APP, params);
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only return_code 1 counts as success; other codes, a null response or text that
				// fails to parse give false, because every Exception is caught.
				if (jsonObject.getInt("return_code") == 1) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	private static ArrayList<AgentUser> parserAgentUserResult(String result) {
		ArrayList<AgentUser> userList = new ArrayList<AgentUser>();
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The list is returned even on failure: it stays empty unless return_code is 1,
				// and keeps users added before any entry that throws.
				if (jsonObject.getInt("return_code") == 1) {
					String data = jsonObject.getString("data");
					if (data != null) {
						JSONArray dataArray = new JSONArray(data);
						for (int index = 0; index < dataArray.length(); index++) {
							JSONObject agentUserObject = dataArray.getJSONObject(index);
							// A missing username, nickname, headimgurl or group_id throws to the
							// outer catch and ends the loop.
							String username = agentUserObject.getString("username");
							String nickname = agentUserObject.getString("nickname");
							String headimgurl = agentUserObject.getString("headimgurl");
							int agent_group_id = agentUserObject.getInt("group_id");
							int from_time = -1;
							int end_time = -1;
							int update_time = -1;
							// The three times are read in order in one try, so if from_time exists
							// but end_time is missing, from_time keeps its value while end_time
							// and update_time stay -1.
							try {
								from_time = agentUserObject.getInt("from_time");
								end_time = agentUserObject.getInt("end_time");
								update_time = agentUserObject.getInt("update_time");
							} catch (Exception e) {
								// 缺失的时间字段保持为 -1
							}
							AgentUser agentUser = new AgentUser(from_time, end_time, username, nickname, headimgurl,
									agent_group_id, update_time);
							userList.add(agentUser);
						}
					}
				}
			} catch (JSONException e) {
				L.l("=========" + "json exception:" + e.toString());
			}
		}
		return userList;
	}

	private static Agent parserAgentInfo(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int returnCode = jsonObject.getInt("return_code");
			// Both codes 1 and 2 are parsed, but agent_tag is only read for code 1; for code 2 the
			// tag stays the empty string.
			if (returnCode == 1 || returnCode == 2) {
				String data = jsonObject.getString("data");
				if (data != null) {
					JSONObject dataObject = new JSONObject(data);
					int agent_group_id = dataObject.getInt("agent_group_id");
					String agentTag = "";
					if (returnCode == 1) {
						agentTag = dataObject.getString("agent_tag");
					}
					int from_time = dataObject.getInt("from_time");
					int end_time = dataObject.getInt("end_time");
					String agentMoney = dataObject.getString("agent_money");
					return Agent.Instance().setAgentGroupId(agent_group_id).setAgentTag(agentTag)
							.setFromTime(from_time).setEndTime(end_time).setAgentMoney(agentMoney);
				}
			}
		} catch (JSONException e) {
			L.l(e.toString());
		}
		return null;
	}

	private static AgentAppInfo parserAgentAppInfo(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any missing key, including UMENG_APPKEY, throws JSONException and makes the method
			// return null; file_size must be an integer.
			if (jsonObject.getInt("return_code") == 1) {
				String data = jsonObject.getString("data");
				if (data != null) {
					JSONObject dataObject = new JSONObject(data);
					// 只要求该字段存在，取值不使用
					dataObject.getString("UMENG_APPKEY");
					String UMENG_CHANNEL = dataObject.getString("UMENG_CHANNEL");
					String AGENT_TAG = dataObject.getString("AGENT_TAG");
					String label = dataObject.getString("label");
					String sys_name = dataObject.getString("sys_name");
					String version = dataObject.getString("version");
					String version_code = dataObject.getString("version_code");
					String sdk_version = dataObject.getString("sdk_version");
					int file_size = dataObject.getInt("file_size");
					AgentAppInfo agentAppInfo = new AgentAppInfo(UMENG_CHANNEL, AGENT_TAG, label, sys_name, version,
							version_code, sdk_version, file_size);
					return agentAppInfo;
				}
			}
		} catch (JSONException e) {
			L.l(e.toString());
		}
		return null;
	}

	public static ArrayList<AgentDrawDetail> parserDrawDetail(String result) {
		ArrayList<AgentDrawDetail> array = new ArrayList<AgentDrawDetail>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Unlike CoinManager.parserDrawDetail, this also requires status and return_message in
			// each entry; a missing one stops the loop, keeping entries already added.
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
						int status = detailObject.getInt("status");
						String return_message = detailObject.getString("return_message");
						AgentDrawDetail agentDrawDetail = new AgentDrawDetail(name, money, partner_trade_no,
								update_time, create_time, status, return_message);
						array.add(agentDrawDetail);
					}
				}
			}
		} catch (JSONException e) {
			L.l(e.toString());
		}
		return array;
	}
}
