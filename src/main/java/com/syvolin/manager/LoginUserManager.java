/*
 * Static helpers for login, registration, logout and group-rule refresh against the app server,
 * keeping results in two singletons, WeixinUser.Instance() and SYWUser.Instance(). WeixinUser is
 * checked first everywhere: a non-null web token there means a WeChat login, and otherwise
 * SYWUser's token decides. Requests go through MyHttpHelper as form strings, and replies are JSON
 * whose integer "status" (or "return_code" for the VIP list) picks the branch. All methods block
 * on network I/O except updateUserRules, which starts its own thread; checkWebTokenValid shows
 * Toasts, so it needs a thread that can display them.
 */
package com.syvolin.manager;

import android.content.Context;
import android.widget.Toast;

import com.syvolin.https.MyHttpHelper;
import com.syvolin.https.MyWeixinHtppUtil;
import com.syvolin.model.SYWUser;
import com.syvolin.model.VipUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserManager {
	public static boolean isLogin(){
		// Only null counts as logged out; a non-null token on either singleton, even an empty
		// string, counts as logged in.
		if(WeixinUser.Instance().getWebToken()==null&&SYWUser.Instance().getWebToken()==null){
			return false;
		}else{
			return true;
		}
	}
	
	public static boolean isVIP(){
		// Group 9 on either singleton makes the user VIP, whichever one holds the web token.
		if(WeixinUser.Instance().getGroupId()==9||SYWUser.Instance().getGroupId()==9){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 获取登陆用户实例
	 * */
	public static SYWUser getLogingUser(){
		// Returning WeixinUser.Instance() as an SYWUser compiles only because WeixinUser is an
		// SYWUser subtype; the WeChat login wins when both tokens are set.
		if(WeixinUser.Instance().getWebToken()!=null){
			return WeixinUser.Instance();
		}else if(SYWUser.Instance().getWebToken()!=null){
			return SYWUser.Instance();
		}else{
			return null;
		}
	}
	
	public static String updateUserInfo(String username,String web_token){
		// Returns the raw reply without applying it; pass the result to updateInfoNow to update a
		// user.
		return updateUserGroupRules(username,web_token);
	}
	
/**
 * 更新用户组信息
 * */
public static String updateUserGroupRules(String username,String web_token){
	String appUpdateURL =  MyConstance.SYSTEMUSER_UPDATE_INFO_URL;
	String params = "username="+username + "&"+"web_token="+web_token;
	// The result is the server reply string unparsed, or whatever MyHttpHelper returns on failure.
	String result = MyHttpHelper.sendPost(appUpdateURL, params);
	return result;
}

/***
 * 校验Webtoken是否有效
 * */
public static boolean checkWebTokenValid(Context mContext,String username,String weban_token){
	// true only for status 1. Statuses -1, -2 and -3 show the server's data text as a Toast; any
	// other status or a null reply returns false with no message.
	String appCheckURL =  MyConstance.SYSTEMUSER_CHECK_TOKEN_URL;
	String params = "username="+username + "&"+"web_token="+weban_token;
	String checkJson = MyHttpHelper.sendPost(appCheckURL, params);
	if(checkJson!=null){
		try {
			JSONObject json=new JSONObject(checkJson);
			int status=json.getInt("status");
			// data is read before status is checked, so a status-1 reply without a data field
			// throws and ends in the generic error Toast returning false.
			String data=json.getString("data");
			if(status==1){
				return true;
			}else if(status==-1){
				Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
				return false;
			}else if(status==-2){
				Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
				return false;
			}else if(status==-3){
				Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "未知网络错误!", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	return false;
}
public static void updateUserRules(final Context mContext){
	// Starts a separate thread and returns at once, with no completion signal. Only the WeChat
	// user is refreshed when both singletons hold tokens.
	new Thread(new Runnable() {
		public void run() {
			if(WeixinUser.Instance().getWebToken()!=null){
				//更新用户组信息
				String result=LoginUserManager.updateUserGroupRules(
						WeixinUser.Instance().getUsername(),
						WeixinUser.Instance().getWebToken());
				
				// The singleton is updated before it is persisted, so the stored toString()
				// already contains the new group data.
				LoginUserManager.updateInfoNow(WeixinUser.Instance(), result);
				//持久化可保存的信息
				MyPreferenceUtil.setWeixinUserLocal(mContext, WeixinUser.Instance().toString());
			}else{
				if(SYWUser.Instance().getWebToken()!=null){
					String result=LoginUserManager.updateUserGroupRules(SYWUser.Instance().getUsername(), 
							SYWUser.Instance().getWebToken());
					LoginUserManager.updateInfoNow(SYWUser.Instance(), result);
					MyPreferenceUtil.setSYWUserLocal(mContext, SYWUser.Instance().toString());
				}
			}
		}
	}).start();
}
public static void updateInfoNow(SYWUser user,String result){
	// Changes the user only when status is 1 and group_id is positive. All four fields are read
	// before any setter runs, so a missing field leaves the user untouched. For example, a reply
	// with group_id 0 changes nothing. Only JSONException is caught.
	if(result!=null){
		try {
			JSONObject json=new JSONObject(result);
			int status=json.getInt("status");
			if(status==1){
				int group_id=json.getInt("group_id");
				int from_time=json.getInt("from_time");
				int end_time=json.getInt("end_time");
				String rules=json.getString("rules");
				if(group_id>0){
					if(rules!=null){
						user.setGroupId(group_id);
						user.setRules(rules);
						user.setFromTime(from_time);
						user.setEndTime(end_time);
					}
				}
			}
		} catch (JSONException e) {
			L.l("====json==e:"+e.toString());
		}
	}
}
/**
 * 首次登陆获取用户相关信息
 * */
public static boolean firstGetUserInfo(String codeUrl){ 
	// access_token, openid, refresh_token and expires_in are all required; if any is missing, the
	// JSONException path returns false before the singleton is changed.
	String loginResult=MyHttpHelper.sendGet(codeUrl);
	L.l("====Get User Info result received:"+(loginResult!=null));
	if(loginResult==null){
		return false;
	}
	try {
		JSONObject json=new JSONObject(loginResult);
		String access_token=json.getString("access_token");
		String openid=json.getString("openid");
		String refresh_token=json.getString("refresh_token");
		long expires_in=json.getLong("expires_in");
		
		
		WeixinUser mWeixinUser=WeixinUser.Instance();
		int status=json.getInt("status");
		if(status==1||status==2){//1代表数据库中刚注册的用户#2代表本来存在的用户
			// The token is stored before username and the group fields are read, so a reply
			// missing one of them leaves the new web token set while the method returns false.
			String webtoken=json.getString("web_token");
			mWeixinUser.setWebToken(webtoken);
			
			String username=json.getString("username");
			int group_id=json.getInt("group_id");
			int from_time=json.getInt("from_time");
			int end_time=json.getInt("end_time");
			String rules=json.getString("rules");
			String mt_id=json.getString("mt_id");
			String agent_tag=json.getString("agent_tag");
			mWeixinUser.setUserName(username);
			mWeixinUser.setMtId(mt_id);
			mWeixinUser.setAgentTag(agent_tag);
			if(status==1){
				// Read only for status 1; a status-2 reply does not need a password field.
				String password=json.getString("password");
				mWeixinUser.setPassword(password);
			}
			mWeixinUser.setGroupId(group_id);
			mWeixinUser.setRules(rules);
			mWeixinUser.setFromTime(from_time);
			mWeixinUser.setEndTime(end_time);
			mWeixinUser.setWebToken(webtoken);
		}
		//保存授权票据
		mWeixinUser.setAccess_token(access_token);
		mWeixinUser.setOpenId(openid);
		mWeixinUser.setRefresh_token(refresh_token);
		mWeixinUser.setExpires_in(expires_in);
		return MyWeixinHtppUtil.getUserInfo(access_token, expires_in, openid);
	} catch (JSONException e) {
		L.l(e.toString());
		return false;
	}
}

/**
 * 水印王用户登陆的方法
 * */
public static boolean sywLogin(SYWUser mSYWUser){
	// On success loginWebApi fills SYWUser.Instance(), not the passed object, unless the two are
	// the same instance.
	boolean login=loginWebApi(MyConstance.SYSTEMUSER_LOGIN_URL,mSYWUser.getUsername(),
			mSYWUser.getPassword());
	return login;
}

/***
 * 水印王用户注册的Api
 * */
public static String sysRegister(SYWUser mSYWUser){
	// Returns the raw registration reply unparsed; registering does not itself set any login
	// state.
	String result=registerWebApi(MyConstance.SYSTEMUSER_REGISTER_URL,
			mSYWUser.getUsername(),mSYWUser.getPassword(),mSYWUser.getAgentTag());
	return result;
}
/**
 * 这是登出的方法
 */
public static boolean loginOut(String web_token,String username){
	// loginOutApi takes the token before the username, which is the reverse of this method's
	// parameters.
	boolean result=loginOutApi(MyConstance.SYSTEMUSER_LOGOUT_URL,web_token,username);
	return result;
}

public static boolean isUserValid(WeixinUser mWeixinUser){
	if(mWeixinUser==null){
		return false;
	}else{
		//如果返回为true，则access_token失效了
		if(MyWeixinHtppUtil.isAccessTokenIsInvalid(mWeixinUser.getAccess_token(),mWeixinUser.getOpenid())){
			//查看refreshToken的时效,如果仍有过期，则需要重新获取
			return MyWeixinHtppUtil.isRefreshAccessToken(mWeixinUser.getOpenid(),mWeixinUser.getRefresh_token());
		}else{
			return true;
		}
	}
}

//==============网络上的接口部分=================

/**
 * 用户登出服务器，再次判断是否成功的
 * */
public static  boolean loginOutApi(String url,String web_token,String username){
	boolean result=false;
	// Only the username is URL-encoded; the web token is sent as given.
	String params="web_token="+web_token+"&username="+encodeParam(username);
	String loginResultUrl=MyHttpHelper.sendGet(url,params);
	if(loginResultUrl!=null&&!"".equals(loginResultUrl)){
		int status=-1;
		try {
			JSONObject json=new JSONObject(loginResultUrl);
			status=json.getInt("status");
		} catch (JSONException e) {
			return false;
		}
		// Any non-negative status counts as success, so 0 and 1 both return true; a null, empty or
		// non-JSON reply returns false.
		if(status>=0){
			result=true;
		}
	}
	return result;
}
/***
 * 立刻将微信用户信息上传至服务器
 * */
public static boolean updateWeixinUserToServer(WeixinUser mUser){
	String updateWeixinUserUrl=MyConstance.UPDATE_WEIXIN_USER_TO_SERVER_URL;
	// Because encodeParam returns null for null, string concatenation sends the text "null", e.g.
	// nickname=null. openid and unionid are not encoded.
	String param="openid="+mUser.getOpenid()+"&"+
			"nickname="+encodeParam(mUser.getNickname())+"&"+
			"sex="+mUser.getSex(true)+"&"+
			"language="+encodeParam(mUser.getLanguage())+"&"+
			"city="+encodeParam(mUser.getCity())+"&"+
			"province="+encodeParam(mUser.getProvince())+"&"+
			"county="+encodeParam(mUser.getCountry())+"&"+
			"headimgurl="+encodeParam(mUser.getHeadimgurl())+
			"&unionid="+mUser.getUnionid();
	// Returns true whenever sendPost does not throw, whatever the server replies.
	try {
		MyHttpHelper.sendPost(updateWeixinUserUrl, param);
		return true;
	} catch (Exception e) {
		return false;
	}
}

private static String encodeParam(String value){
	// null passes through unchanged; if the charset is rejected, the raw value is sent unencoded.
	if(value==null){
		return null;
	}
	try {
		return URLEncoder.encode(value, "utf-8");
	} catch (UnsupportedEncodingException e) {
		return value;
	}
}
/***
 * 水印王用户注册Api
 * */
public static String registerWebApi(String url,String user,String pwd,String agent_tag){
	String sendPost = "";
	try {
		// The password goes straight to URLEncoder.encode, so a null password throws
		// NullPointerException instead of passing through like the fields handled by encodeParam.
		sendPost = MyHttpHelper.sendPost(url, "username="+encodeParam(user)+"&password="+URLEncoder.encode(pwd, "utf-8")+"&"
				+ "mt_id="+MyConstance.MT_ID+"&agent_tag="+encodeParam(agent_tag));
	} catch (UnsupportedEncodingException e) {
		L.l(e.toString());
	}
	return sendPost;
}
/***
 * 水印王用户登陆Api
 * */
public static boolean loginWebApi(String url,String user,String pwd){
	String sendPost = "";
	try {
		sendPost = MyHttpHelper.sendPost(url, "username="+encodeParam(user)+"&password="+URLEncoder.encode(pwd, "utf-8")+"&"
				+ "mt_id="+MyConstance.MT_ID);
	} catch (UnsupportedEncodingException e) {
		L.l(e.toString());
	}
	L.l("============result received:"+(sendPost!=null));
	// A null or empty reply returns false without touching SYWUser.
	if(sendPost==null||"".equals(sendPost)){
		return false;
	}else{
		try {
			String decoResult=new String(sendPost.getBytes(), "UTF-8");
			JSONObject json=new JSONObject(decoResult);
			int status=json.getInt("status");
			// Any negative status returns false before SYWUser is changed.
			if(status<0){
				if(status==-2){
					json.getString("data");
				}
				return false;
			}else{
				//成功返回后，立刻记录用户信息
				SYWUser.Instance().setUserName(user);
				
				String webtoken=json.getString("web_token");
				SYWUser.Instance().setWebToken(webtoken);
				int group_id=json.getInt("group_id");
				SYWUser.Instance().setGroupId(group_id);
				// The time fields are optional: a missing one is logged and skipped, while rules
				// is still required.
				try{
					int from_time=json.getInt("from_time");
					SYWUser.Instance().setFromTime(from_time);
					int to_time=json.getInt("end_time");
					SYWUser.Instance().setEndTime(to_time);
				}catch(Exception e){
					L.l(e.toString());
				}
				String rulesString=json.getString("rules");
				SYWUser.Instance().setRules(rulesString);
				return true;
			}
		} catch (JSONException e) {
			L.l(e.toString());
			return false;
		} catch (UnsupportedEncodingException e) {
			L.l(e.toString());
			return false;
		}
	}
}

/***
 *首页右上下角的显示VIP用户信息
 * */
public static ArrayList<VipUser> getBefore100VIP(){
	String url=MyConstance.GET_BEFORE_100_VIP;
	String param="";
	// Posts an empty body; the caller always gets a list, never null.
	String result=MyHttpHelper.sendPost(url, param);
	ArrayList<VipUser>mUsers=parserVipUserResult(result);
	return mUsers;
}

private static ArrayList<VipUser>parserVipUserResult(String result){
	// A null reply, a return_code other than 1 or a parse failure all give the empty list. If an
	// element lacks a field, parsing stops there but keeps earlier entries; for example, a
	// three-element array whose second entry has no nickname yields one user.
	ArrayList<VipUser>mUsers=new ArrayList<VipUser>();
	int return_code=-1;
	if(result!=null){
		try {
			JSONObject json=new JSONObject(result);
			return_code=json.getInt("return_code");
			if(return_code==1){
				String data=json.getString("data");
				if(data!=null){
					JSONArray json_array=new JSONArray(data);
					for(int i=0;i<json_array.length();i++){
						JSONObject tempObj=json_array.getJSONObject(i);
						int end_time=tempObj.getInt("end_time");
						String username=tempObj.getString("username");
						String nickname=tempObj.getString("nickname");
						String headimgurl=tempObj.getString("headimgurl");
						mUsers.add(new VipUser(end_time, username, nickname, headimgurl));
					}
				}
			}
		} catch (JSONException e) {
			L.l("=========json exception:"+e.toString());
		}
	}
	return mUsers;
}
}
