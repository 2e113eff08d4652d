/*
 * Login screen with two paths: a username/password login and a WeChat OAuth login. Each path ends
 * with a result Intent whose "from" extra names the path that succeeded. Button listeners and the
 * WeChat callback rebackCode start a WXLoginThread, which makes the blocking LoginUserManager
 * calls off the UI thread and reports each stage as a message code to mHandler. mHandler runs on
 * the main thread: it shows, relabels or dismisses the waiting dialog, shows a toast with the
 * outcome and finishes the activity on success. The activity sets itself as the default
 * uncaught-exception handler in onCreate and puts the previous one back in onDestroy.
 */
package com.welvevia.kuaiqu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.L;
import com.syvolin.utils.MyCatchException;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;
import com.syvolin.utils.SecurityUtil;
import com.welvevia.kuaiqu.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.dordenor.doushang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.MD5;

public class LoginUserActivity extends MyCatchException implements WXEntryActivity.WeixinInterface {
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Message codes posted through sendHandlerMessage and dispatched in mHandler, so each value
	 * must stay distinct from the others.
	 */
	private static final int BEGIN_WEIXIN = 2;
	private static final int SYSTEM_USER_FAIL = 3;
	private static final int SYSTEM_USER_SUCCESS = 4;
	private static final int END_WEB = 5;
	private static final int BEGIN_WEB = 6;
	private static final int VALIDATE_TOKEN_FAIL = 7;
	private static final int VALIDATE_TOKEN_SUCCESS = 8;
	private static final int AUTH_FAIL = 9;
	private static final int AUTH_SUCCESS = 10;
	private static final int BEGIN_SERVER = 11;
	private Button weixinLoginButton;
	private IWXAPI api;
	/**
	 * Task selectors passed to WXLoginThread and compared only inside its run(), never against the
	 * message codes above, so overlapping numeric values do no harm.
	 */
	private int FirstShouQuan = 1;
	private int YanZhengGuoQi = 2;
	private int SYWLOGIN = 3;
	private Button returnBackButton;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button loginButton;
	/**
	 * Waiting dialog shared by all stages: BEGIN_WEIXIN and BEGIN_WEB replace it with a new one,
	 * and the success or failure codes dismiss whichever one is current.
	 */
	private DialogPlus dialog;
	private Thread.UncaughtExceptionHandler previousExceptionHandler;

	private void createDialog() {
		dialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.logout_wait_layout)).setGravity(Gravity.CENTER).create();
	}

	/**
	 * Sets RESULT_OK with "from" set to logType, so the caller can tell "wx_login" from
	 * "syw_login", then closes the screen.
	 */
	private void finishLoginUserActivity(String logType) {
		Intent data = new Intent();
		data.putExtra("from", logType);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Created on the main thread, so all dialog and Toast work happens here, while worker threads
	 * only post integer codes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == AUTH_SUCCESS) {
				dialog.dismiss();
				finishLoginUserActivity("wx_login");
				Toast.makeText(LoginUserActivity.this, WeixinUser.Instance().getNickname() + "授权成功登录!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == AUTH_FAIL) {
				dialog.dismiss();
				Toast.makeText(LoginUserActivity.this, "授权登录失败!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == VALIDATE_TOKEN_SUCCESS) {
				// A still-valid token finishes the screen straight away without a dialog, because
				// the YanZhengGuoQi path never opens one.
				finishLoginUserActivity("wx_login");
			} else if (msg.what == VALIDATE_TOKEN_FAIL) {
				Toast.makeText(LoginUserActivity.this, WeixinUser.Instance().getNickname() + "验证刷新认证登录失败,重新授权...", Toast.LENGTH_SHORT).show();
			} else if (msg.what == BEGIN_WEIXIN) {
				createDialog();
				TextView infoTV = (TextView) dialog.findViewById(R.id.info);
				infoTV.setText("启动微信授权中...");
				dialog.show();
			} else if (msg.what == BEGIN_SERVER) {
				// BEGIN_SERVER follows the WeChat callback: if a dialog from BEGIN_WEIXIN exists,
				// only its text changes; otherwise a new dialog is created and shown.
				if (dialog == null) {
					createDialog();
					TextView infoTV = (TextView) dialog.findViewById(R.id.info);
					infoTV.setText("微信用户连接服务器中...");
					dialog.show();
				} else {
					TextView infoTV = (TextView) dialog.findViewById(R.id.info);
					infoTV.setText("微信用户连接服务器中...");
				}
			} else if (msg.what == BEGIN_WEB) {
				createDialog();
				TextView infoTV = (TextView) dialog.findViewById(R.id.info);
				infoTV.setText("系统用户登录中...");
				dialog.show();
			} else if (msg.what == END_WEB) {
				dialog.dismiss();
			} else if (msg.what == SYSTEM_USER_SUCCESS) {
				dialog.dismiss();
				Toast.makeText(LoginUserActivity.this, SYWUser.Instance().getUsername() + " 系统用户成功登录中!", Toast.LENGTH_SHORT).show();
				finishLoginUserActivity("syw_login");
			} else if (msg.what == SYSTEM_USER_FAIL) {
				dialog.dismiss();
				Toast.makeText(LoginUserActivity.this, "系统用户登录失败!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Keeps the previous default exception handler for onDestroy before installing this activity
	 * as the process-wide one. It then wires the views and registers with the WeChat API and
	 * WXEntryActivity, so the auth code comes back through rebackCode.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		L.l("======onCreate======");
		setContentView(R.layout.activity_login_user);
		initComponent();
		setListener();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		WXEntryActivity.setWeixinInterface(this);
	}

	public void onResume() {
		super.onResume();
		L.l("========onResume======");
	}

	protected void onDestroy() {
		// Restores the handler only if no other component has replaced it meanwhile, so a handler
		// installed later is not overwritten.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
		}
		super.onDestroy();
	}

	private void initComponent() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login);
		weixinLoginButton = (Button) findViewById(R.id.weixinlogin);
		returnBackButton = (Button) findViewById(R.id.returnback);
	}

	private void setListener() {
		returnBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns RESULT_CANCELED with an empty Intent that has no "from" extra.
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String usernameInString = usernameEditText.getText().toString();
				String passwordInString = passwordEditText.getText().toString();
				// If either field is empty, the click is ignored with no feedback to the user.
				if (!usernameInString.isEmpty() && !passwordInString.isEmpty()) {
					String username = usernameInString;
					// The MD5 digest of the username is the key SecurityUtil.encrypt uses for the
					// password, so the encrypted value depends on both the username and the
					// password.
					String MD5Username = MD5.getMessageDigest(username.getBytes());
					String plain = passwordInString;
					String cryptoWithSalt = SecurityUtil.encrypt(plain, MD5Username);
					// Stores the credentials in the SYWUser singleton, which is both handed to the
					// worker thread and saved to preferences as a string on success.
					SYWUser.Instance().setUserName(username).setPassword(cryptoWithSalt);
					new WXLoginThread(SYWUser.Instance(), SYWLOGIN).start();
				}
			}
		});
		weixinLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int wxSdkVersion = api.getWXAppSupportAPI();
				// Auth is requested only when the installed WeChat reports an API level of at
				// least TIMELINE_SUPPORTED_VERSION; otherwise a long toast shows the reported
				// level in hex.
				if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "carjob_wx_login";
					// sendReq reports whether the request was handed to WeChat; only a true result
					// shows the waiting dialog, while false is only logged.
					boolean tag = api.sendReq(req);
					L.l("============Tag:" + tag);
					if (tag) {
						L.l("=======1=====Tag:" + tag);
						sendHandlerMessage(BEGIN_WEIXIN);
					} else {
						L.l("======2======Tag:" + tag);
					}
				} else {
					String msg = "wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\n微信版本过低不支持,请更新微信";
					Toast.makeText(LoginUserActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * The constructor used decides which field is filled: url for FirstShouQuan, user for
	 * YanZhengGuoQi and sywUser for SYWLOGIN. run() reads only the field that matches tag, so each
	 * tag must come with its own constructor.
	 */
	private class WXLoginThread extends Thread {
		private String url;
		private int tag;
		private WeixinUser user;
		private SYWUser sywUser;

		public WXLoginThread(String url, int tag) {
			this.url = url;
			this.tag = tag;
		}

		public WXLoginThread(WeixinUser user, int tag) {
			this.user = user;
			this.tag = tag;
		}

		public WXLoginThread(SYWUser user, int tag) {
			sywUser = user;
			this.tag = tag;
		}

		@Override
		public void run() {
			if (tag == FirstShouQuan) {
				sendHandlerMessage(BEGIN_SERVER);
				weixinShouQuan(url);
			} else if (tag == YanZhengGuoQi) {
				boolean isUserValid = LoginUserManager.isUserValid(user);
				if (isUserValid) {
					sendHandlerMessage(VALIDATE_TOKEN_SUCCESS);
				} else {
					sendHandlerMessage(VALIDATE_TOKEN_FAIL);
				}
			} else if (tag == SYWLOGIN) {
				sendHandlerMessage(BEGIN_WEB);
				systemUserLogin(sywUser);
			}
		}

		/**
		 * Posts the success code before saving SYWUser.Instance(), the same object the click
		 * listener filled, to preferences on this worker thread.
		 */
		private void systemUserLogin(SYWUser sywUser2) {
			boolean swLogin = LoginUserManager.sywLogin(sywUser2);
			if (swLogin) {
				sendHandlerMessage(SYSTEM_USER_SUCCESS);
				MyPreferenceUtil.setSYWUserLocal(LoginUserActivity.this, SYWUser.Instance().toString());
			} else {
				sendHandlerMessage(SYSTEM_USER_FAIL);
			}
		}

		private void weixinShouQuan(String url) {
			boolean firstGetUserInfo = LoginUserManager.firstGetUserInfo(url);
			// On success, posts AUTH_SUCCESS, caches the WeChat user in preferences, then sends it
			// to the server, all on this thread; the result of the server update is not checked.
			if (firstGetUserInfo) {
				sendHandlerMessage(AUTH_SUCCESS);
				MyPreferenceUtil.setWeixinUserLocal(LoginUserActivity.this, WeixinUser.Instance().toString());
				LoginUserManager.updateWeixinUserToServer(WeixinUser.Instance());
			} else {
				sendHandlerMessage(AUTH_FAIL);
			}
		}
	}

	@Override
	public void rebackCode(String state, String code) {
		L.l("======begin===reback===");
		String url = MyConstance.WEB_ACCESS_URL + "code=" + code + "&mt_id=" + MyConstance.MT_ID;
		new WXLoginThread(url, FirstShouQuan).start();
	}


	/**
	 * Handler.sendMessage queues the code onto the main looper, which is why worker threads can
	 * call this.
	 */
	private void sendHandlerMessage(int msgTag) {
		Message msg = new Message();
		msg.what = msgTag;
		mHandler.sendMessage(msg);
	}
}
