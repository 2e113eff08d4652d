/*
 * Signs a user in with a username and password against the app's own server, or through WeChat
 * authorization, and also registers new accounts. Button handlers on the UI thread read the input
 * and check that the agreement box is ticked. They then fill the shared SYWUser singleton and
 * start a WXLoginThread whose tag picks the job. The thread makes the blocking network call and
 * posts integer codes to mHandler, which shows or dismisses the wait dialog and shows toasts.
 * WeChat login takes two steps: the button sends an auth request, then WXEntryActivity calls
 * rebackCode with the returned code, which starts the server exchange. A successful login ends the
 * activity with RESULT_OK and a "from" extra naming the method.
 */
package com.dordenor.doushang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;
import com.syvolin.utils.SecurityUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.SharedPreferencesUtils;
import com.dordenor.doushang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserActivity extends AppCompatActivity implements WXEntryActivity.WeixinInterface{   
	private Context mContext;
	
	private IWXAPI api;
	
	private Button loginButton, weixinLoginButton, registerButton, returnBackButton;
	private EditText usernameEditText, passwordEditText;
	//弹出提示框架
	private DialogPlus dialog;
	
	/**
	 * Lowest value of getWXAppSupportAPI() for which the WeChat button sends an auth request;
	 * below it, a toast shows the reported value in hex instead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Job tags for WXLoginThread, read only in its run(). They are a separate set from the handler
	 * codes below, so the shared values 2, 3 and 4 never meet in the same comparison.
	 */
	private int FirstShouQuan = 1;
	private int YanZhengGuoQi = 2;
	private int SYWLOGIN = 3;
	private int SYWREGISTER = 4;
	/**
	 * Codes posted to mHandler as Message.what and matched only in handleMessage.
	 */
	private static final int END_WEB = 5;
	private static final int BEGIN_WEB = 6;
	private static final int VALIDATE_TOKEN_FAIL = 7;
	private static final int VALIDATE_TOKEN_SUCCESS = 8;
	private static final int AUTH_FAIL = 9;
	private static final int AUTH_SUCCESS = 10;
	private static final int BEGIN_SERVER = 11;
	private static final int BEGIN_WEIXIN = 2;
	
	private static final int SYSTEM_USER_FAIL = 3;
	private static final int SYSTEM_USER_SUCCESS = 4;
	private static final int SYSTEM_USER_REGISTER_SUCCESS = 20;
	private static final int SYSTEM_USER_REGISTER_FAIL = 21;
	private static final int BEGIN_REGISTER = 22;
	//selectedReadImageButton
	private ImageButton selectedReadImageButton;
	
	private Button userProtocolButton, userSecretButton ;
	
	/**
	 * Background worker for one network job. The constructor used decides which of url, user or
	 * sywUser is set, so the tag must match it, because run() reads only the field its branch
	 * needs.
	 */
	private class WXLoginThread extends Thread{
		private String url;
		private WeixinUser user;
		private SYWUser sywUser;
		private int tag;
		
		public WXLoginThread(String url, int tag) {
			this.url = url;
			this.tag = tag;
		}
		public WXLoginThread(WeixinUser user, int tag) {
			this.user = user;
			this.tag = tag;
		}
		public WXLoginThread(SYWUser sywUser, int tag) {
			this.sywUser = sywUser;
			this.tag = tag;
		}
		
		@Override
		public void run() {
			// Most branches first post a start code so the UI shows the wait dialog, then block on
			// the network call. The YanZhengGuoQi branch posts only its result, and an unknown tag
			// does nothing.
			if(tag == FirstShouQuan){	//第一次授权necessary
				//发送第一次授权信息，上传服务器，请稍候
				sendHandlerMessage(BEGIN_SERVER);
				weixinShouQuan(url);
			}else if(tag == YanZhengGuoQi){	//验证有效期
				if(LoginUserManager.isUserValid(user)){	//有效
					sendHandlerMessage(VALIDATE_TOKEN_SUCCESS);
				}else{	//失败
					sendHandlerMessage(VALIDATE_TOKEN_FAIL);
				}
			}else if(tag == SYWLOGIN){	//系统登陆
				//任务即将启动，请稍候
				sendHandlerMessage(BEGIN_WEB);
				systemUserLogin(sywUser);
			}else if(tag == SYWREGISTER){
				//注册用户
				//任务即将启动，请稍候
				sendHandlerMessage(BEGIN_REGISTER);
				systemUserRegister(sywUser);
			}
		}
		/**
		 * A null or empty reply counts as a network failure. Otherwise the JSON status decides:
		 * below zero is failure, anything else is success, and the "data" string goes to the
		 * handler for the toast. A missing status or data key throws JSONException and falls into
		 * the failure branch with a fixed message.
		 */
		private void systemUserRegister(SYWUser user) {
			String result =  LoginUserManager.sysRegister(user);
			L.l("===============result:"+result);
			if (result!=null && result.length()>0) {
				try {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("status");
					Message msg = new Message();
					msg.obj = obj.getString("data");
					if (code < 0) {
						msg.what = SYSTEM_USER_REGISTER_FAIL;
						mHandler.sendMessage(msg);
					}else{
						msg.what = SYSTEM_USER_REGISTER_SUCCESS;
						mHandler.sendMessage(msg);
						
					}
				} catch (JSONException e) {
					L.l(e.toString());
					Message failMsg = new Message();
					failMsg.what = SYSTEM_USER_REGISTER_FAIL;
					failMsg.obj = "注册返回数据有误!";
					mHandler.sendMessage(failMsg);
				}
			}else{
				Message msg = new Message();
				msg.what = SYSTEM_USER_REGISTER_FAIL;
				msg.obj = "访问有错误，返回空!请查看网络.";
				mHandler.sendMessage(msg);
			}
		}
		private void systemUserLogin(SYWUser user) {
			if(LoginUserManager.sywLogin(user)){
				sendHandlerMessage(SYSTEM_USER_SUCCESS);
				// Stores the logged-in user's string form in preferences; on failure nothing is
				// stored.
				MyPreferenceUtil.setSYWUserLocal(LoginUserActivity.this, SYWUser.Instance().toString());
			}else{
				sendHandlerMessage(SYSTEM_USER_FAIL);
			}
		}
		/**
		 * Uses the URL built in rebackCode to fetch WeChat user info into the WeixinUser
		 * singleton. On success it posts AUTH_SUCCESS, then stores the user locally, then sends it
		 * to the server, in that order.
		 */
		private void weixinShouQuan(String url) {
			//获取微信用户信息并保存到类中
			if(LoginUserManager.firstGetUserInfo(url)){
				sendHandlerMessage(AUTH_SUCCESS);
				//本地化
				MyPreferenceUtil.setWeixinUserLocal(
						LoginUserActivity.this, WeixinUser.Instance().toString());
				LoginUserManager.updateWeixinUserToServer(WeixinUser.Instance());
			}else{
				sendHandlerMessage(AUTH_FAIL);
			}
		}
	}
	/**
	 * Builds a fresh centered wait dialog from logout_wait_layout and replaces the dialog field;
	 * callers set its info text and show it themselves.
	 */
	private void createDialog(){
		dialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.logout_wait_layout))
				.setGravity(Gravity.CENTER).create();
	}
	/**
	 * Created along with the activity on the main thread, so handleMessage runs on the UI thread
	 * and may touch views for codes sent from WXLoginThread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == AUTH_SUCCESS){
				//关闭dialog提示
				dialog.dismiss();
				// The dialog opened at BEGIN_WEIXIN or BEGIN_SERVER is dismissed first, then the
				// activity returns "wx_login" to its caller.
				finishLoginUserActivity("wx_login");
				Toast.makeText(LoginUserActivity.this,
						WeixinUser.Instance().getNickname()+getResources().getString(R.string.auth_login_success),
						Toast.LENGTH_SHORT).show();
			}else if(msg.what == AUTH_FAIL){
				dialog.dismiss();
				Toast.makeText(LoginUserActivity.this, getResources().getString(R.string.auth_login_fail), Toast.LENGTH_SHORT).show();
			}else if(msg.what == VALIDATE_TOKEN_SUCCESS){
				// The token check never opens a dialog, so success finishes directly and failure
				// only shows a toast.
				finishLoginUserActivity("wx_login");
			}else if(msg.what == VALIDATE_TOKEN_FAIL){
				Toast.makeText(LoginUserActivity.this,
						WeixinUser.Instance().getNickname() +
						getResources().getString(R.string.refresh_token_fail),
						Toast.LENGTH_SHORT).show();
			}else if(msg.what == BEGIN_WEIXIN){
				createDialog();
				TextView infoTextView = (TextView) dialog.findViewById(R.id.info);
				infoTextView.setText(getResources().getString(R.string.start_wechat));
				dialog.show();
			}else if(msg.what == BEGIN_SERVER){
				// Builds and shows a dialog only if none exists yet. Otherwise it just changes the
				// text of the existing one, such as the dialog shown at BEGIN_WEIXIN.
				if(dialog == null){
					createDialog();
					TextView infoTextView = (TextView) dialog.findViewById(R.id.info);
					infoTextView.setText(getResources().getString(R.string.wechat_user_link_server));
					dialog.show();
				}else{
					TextView infoTextView = (TextView) dialog.findViewById(R.id.info);
					infoTextView.setText(getResources().getString(R.string.wechat_user_link_server));
				}
			}else if(msg.what == BEGIN_WEB){
				//显示用户登录提示页面
				createDialog();
				TextView infoTextView = (TextView) dialog.findViewById(R.id.info);
				infoTextView.setText(getResources().getString(R.string.system_user_logining));
				dialog.show();
			}else if(msg.what == BEGIN_REGISTER){
				createDialog();
				TextView infoTextView = (TextView) dialog.findViewById(R.id.info);
				infoTextView.setText("注册新用户中...");
				dialog.show();
			}else if(msg.what == END_WEB){
				//关闭用户登录提示页面
				dialog.dismiss();
			}else if(msg.what == SYSTEM_USER_SUCCESS){
				//关闭用户登陆提示页面
				dialog.dismiss();
				Toast.makeText(LoginUserActivity.this,
						SYWUser.Instance().getUsername()+getResources().getString(R.string.system_user_login_success),
						Toast.LENGTH_SHORT).show();
				finishLoginUserActivity("syw_login");
			}else if(msg.what == SYSTEM_USER_FAIL){
				//关闭用户登陆提示页面
				dialog.dismiss();
				Toast.makeText(LoginUserActivity.this, getResources().getString(R.string.system_user_login_fail), Toast.LENGTH_SHORT).show();
			}else if(msg.what == SYSTEM_USER_REGISTER_SUCCESS){
				// Registration leaves the activity open on both outcomes. The toast shows the
				// server's data text or the fixed error message from systemUserRegister.
				dialog.dismiss();
				Toast.makeText(LoginUserActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				
			}else if(msg.what == SYSTEM_USER_REGISTER_FAIL){
				dialog.dismiss();
				Toast.makeText(LoginUserActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Returns RESULT_OK to the caller with "from" set to "wx_login" or "syw_login", so the caller
	 * can tell which login succeeded.
	 */
	private void finishLoginUserActivity(String from) {
		//关闭页面，将登录方式告诉对方
				Intent resultIntent = new Intent();
				resultIntent.putExtra("from",from );
				LoginUserActivity.this.setResult(RESULT_OK, resultIntent);
				LoginUserActivity.this.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	    L.title_black(this);
		setContentView(R.layout.activity_login_user);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login);
		weixinLoginButton = (Button) findViewById(R.id.weixinlogin);
		registerButton = (Button) findViewById(R.id.register);
		returnBackButton = (Button) findViewById(R.id.returnback);
		returnBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//携带返回数据
				Intent resultIntent = new Intent();
				// Leaving through this button reports RESULT_CANCELED with an empty intent.
				LoginUserActivity.this.setResult(RESULT_CANCELED, resultIntent);
				LoginUserActivity.this.finish();
			}
		});
		
		userProtocolButton = (Button) findViewById(R.id.user_privacy);
		userSecretButton = (Button) findViewById(R.id.user_secret);
		//下划线
		userProtocolButton.getPaint().setAntiAlias(true);
		userProtocolButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		userSecretButton.getPaint().setAntiAlias(true);
		userSecretButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		selectedReadImageButton = (ImageButton) findViewById(R.id.selected_image_button);
		// The icon reflects the stored agreement flag when the screen opens. The login, register
		// and WeChat buttons all check the same flag.
		if (!SharedPreferencesUtils.getSelectedReadTag(LoginUserActivity.this)) {
			//没有被选中
			selectedReadImageButton.setBackgroundResource(R.drawable.secret_unselected);
		}else{
			//已经被选中
			selectedReadImageButton.setBackgroundResource(R.drawable.secret_selected);
		}
		
		//点击这个按钮
		selectedReadImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.l("=====click===come===");
				// Toggles the stored flag between 1 and 0 and swaps the icon to match, so the
				// choice persists in preferences.
				if (SharedPreferencesUtils.getSelectedReadTag(LoginUserActivity.this)) {
					//已经 被选上了，那么点击后取消
					selectedReadImageButton.setBackgroundResource(R.drawable.secret_unselected);
					SharedPreferencesUtils.setSelectedReadTag(LoginUserActivity.this, 0);
				}else{
					selectedReadImageButton.setBackgroundResource(R.drawable.secret_selected);
					SharedPreferencesUtils.setSelectedReadTag(LoginUserActivity.this, 1);
				}
			}
		});
		
		userSecretButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(LoginUserActivity.this, AboutPrivacyActivity.class);
				startActivity(i);
			}
		});
		
		userProtocolButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i  = new Intent(LoginUserActivity.this, UserProtocolActivity.class);
				startActivity(i);
			}
		});
		
		api = WXAPIFactory.createWXAPI(LoginUserActivity.this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SharedPreferencesUtils.getSelectedReadTag(LoginUserActivity.this)) {
					String username = usernameEditText.getText().toString();
					String password = passwordEditText.getText().toString();
					// An empty username or password does nothing, with no message shown.
					if(!username.isEmpty() && !password.isEmpty()){
						// The MD5 digest of the username is passed as the key to
						// SecurityUtil.encrypt for the password. Only the encrypted value is
						// placed in the singleton.
						String encodeNameString = net.sourceforge.simcpux.MD5.getMessageDigest(username.getBytes());
						String sourcePassword = SecurityUtil.encrypt(password, encodeNameString);
						//登陆
						SYWUser.Instance().setUserName(username).setPassword(sourcePassword);
						new WXLoginThread(SYWUser.Instance(), SYWLOGIN).start();
					}
				}else{
					Toast.makeText(LoginUserActivity.this, "先阅读勾选同意下面的协议！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		//注册按钮动作
		registerButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SharedPreferencesUtils.getSelectedReadTag(LoginUserActivity.this)) {
					String username = usernameEditText.getText().toString();
					String password = passwordEditText.getText().toString();
					if(!username.isEmpty() && !password.isEmpty()){
						String encodeNameString = MD5.getMessageDigest(username.getBytes());
						String sourcePassword = SecurityUtil.encrypt(password, encodeNameString);
						// Same input handling as login, plus the AGENT_TAG meta-data value
						// attached to the new account.
						SYWUser.Instance().setUserName(username).setPassword(sourcePassword).setAgentTag(getAgentTag(LoginUserActivity.this));
						new WXLoginThread(SYWUser.Instance(), SYWREGISTER).start();
					}
				}else{
					Toast.makeText(LoginUserActivity.this, "先阅读勾选同意下面的协议！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//点击进行微信登录
		weixinLoginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SharedPreferencesUtils.getSelectedReadTag(LoginUserActivity.this)) {
					int wxSdkVersion = api.getWXAppSupportAPI();
					// Older WeChat apps get a long toast showing the reported version in hex
					// instead of an auth request.
					if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
						final SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "carjob_wx_login";
						// The wait dialog appears only if the SDK accepts the request. The reply
						// arrives later through rebackCode.
						if(api.sendReq(req)){
							sendHandlerMessage(BEGIN_WEIXIN);
						}
					} else {
						Toast.makeText(LoginUserActivity.this, "wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\n" + getResources().getString(R.string.wechat_version_lower),
								Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(LoginUserActivity.this, "先阅读勾选同意下面的协议！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Registers this activity as the WeChat callback receiver so WXEntryActivity can hand back
		// the auth code.
		WXEntryActivity.setWeixinInterface(LoginUserActivity.this);
	}
	//获取渠道来源
	public String  getAgentTag(Context context){
		String agent_tag="";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			agent_tag = appInfo.metaData.getString("AGENT_TAG");
		} catch (Exception e) {
		}
		return agent_tag;
	}
	/**
	 * Receives the WeChat auth code and appends code, MT_ID, DEVICE and the agent tag as query
	 * parameters to WEB_ACCESS_URL. It then runs the first-authorization job off the UI thread.
	 */
	@Override
	public void rebackCode(String state, String code) {
		//获取用户信息
		Thread t = new WXLoginThread(MyConstance.WEB_ACCESS_URL + 
				"code=" + code + "&mt_id=" + MyConstance.MT_ID +
				"&device=" + MyConstance.DEVICE +
				"&agent_tag=" + getAgentTag(), FirstShouQuan);
		t.start();
	}
	/**
	 * Same lookup as getAgentTag(Context), but through mContext, which is set in onCreate.
	 */
	public String getAgentTag() {
		String agent_tag="";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			agent_tag = appInfo.metaData.getString("AGENT_TAG");
		} catch (Exception e) {
		}
		return agent_tag;
	}
	//发送更新消息
		private void  sendHandlerMessage(int code) {
			// Sends a bare code with no payload. It is called from both the worker and the UI
			// thread, and delivery always happens on mHandler's looper.
			Message msg = new Message();
			msg.what = code;
			mHandler.sendMessage(msg);
		}
}
