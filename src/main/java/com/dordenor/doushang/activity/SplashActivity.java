/*
 * Runs the launch screen: a privacy-protocol dialog on first use, then a version check, restoring
 * a saved login, and moving on to MainTabActivity. onCreate calls showProtocolAndUserSecret, which
 * either shows the dialog (when the first-use preference is null or empty) or goes straight to
 * checkVersion. Agreeing stores "false" and also calls checkVersion; refusing finishes the
 * activity. checkVersion reaches initUserLogin, which reads a saved Weixin user or, when none is
 * stored, a saved SYW user from preferences. The login branches post delayed messages to mHandler,
 * which fills user data where needed, sets up screen sizes and opens the main activity.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.MyPreferenceUtil;
import com.dordenor.doushang.R;
import com.dordenor.doushang.template.utils.ScreenUtils;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;
import com.welvevia.kuaiqu.utils.KuaiquConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class SplashActivity extends Activity {
	private RelativeLayout mRelativeLayout;
	private ImageView showCenterImageView;

	/**
	 * Message codes posted by initUserLogin and dispatched in mHandler.
	 */
	private static int UPDATE_SYW_USER = 2;
	private static int UPDATE_WEIXIN_USER = 3;
	private static int UPDATE_WEIXIN_USER_FAIL = 4;
	/**
	 * Created on the main thread, this Handler runs the worker thread's messages on the UI thread.
	 * Whatever message arrives, handling always ends in goToMainActivity, so each posted message
	 * leaves the splash screen.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a valid Weixin session copies the full stored profile; the SYW case needs no
			// extra step here, because initUserLogin already filled that user.
			if(msg.what == UPDATE_WEIXIN_USER){
				fillWeixinUserData();
			}else if(msg.what == UPDATE_SYW_USER){
				
			}else if(msg.what == UPDATE_WEIXIN_USER_FAIL){
				Toast.makeText(SplashActivity.this, "微信验证过期，请重新授权!", Toast.LENGTH_SHORT).show();
			}
			MyConfig.initScreenWidthHeight(SplashActivity.this,getApplicationContext());
			KuaiquConfig.initScreenWidthHeight(SplashActivity.this,getApplicationContext());
			// Logs three different measurements of the screen size for comparison.
			L.l(ScreenUtils.getScreenSize(SplashActivity.this).toString());
			L.l(ScreenUtils.getScreenSizeFromDensity(SplashActivity.this).toString());
			L.l(ScreenUtils.getScreenSizeFromDm(SplashActivity.this).toString());
			goToMainActivity();
		}
	};
	
	/**
	 * Re-reads the stored Weixin JSON and copies its profile fields into the shared WeixinUser
	 * instance. getString and getInt throw JSONException when a key is missing, so the copy stops
	 * there. Setters already applied stay, updateUserRules is skipped, and the failure toast is
	 * shown.
	 */
	private void fillWeixinUserData(){
		String userLocalData = MyPreferenceUtil.getWeixinUserLocal(this);
		try {
			JSONObject userJson= new JSONObject(userLocalData);
			
			WeixinUser user = WeixinUser.Instance();
			user.setNickName(userJson.getString("nickname"));
			user.setSex(userJson.getString("sex"));
			user.setLanguage(userJson.getString("language"));
			user.setCity(userJson.getString("city"));
			user.setProvince(userJson.getString("province"));
			user.setCountry(userJson.getString("county"));
			user.setHeadimgurl(userJson.getString("headimgurl"));
			user.setUnionid(userJson.getString("unionid"));
			
			user.setWebToken(userJson.getString("web_token"));
			user.setUserName(userJson.getString("username"));
			user.setGroupId(userJson.getInt("group_id"));
			user.setFromTime(userJson.getInt("from_time"));
			user.setEndTime(userJson.getInt("end_time"));
			user.setRules(userJson.getString("rules"));
			
			// Called after every field is set, so the rules update sees the complete user.
			LoginUserManager.updateUserRules(SplashActivity.this);
			
			Toast.makeText(SplashActivity.this, "微信默认登录成功.", Toast.LENGTH_SHORT).show();
			
		} catch (JSONException e) {
			Toast.makeText(SplashActivity.this, "微信用户从本地获取数据登录失败.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * A stored Weixin user takes priority; the SYW user is read only when no Weixin data is stored
	 * at all.
	 */
	public void initUserLogin(){
		String weixinUserLocal = MyPreferenceUtil.getWeixinUserLocal(this);
		if(weixinUserLocal!=null){
			try {
				
				// Loads only the token fields needed for the validity check; the rest of the
				// profile is filled later by fillWeixinUserData.
				JSONObject weixinUserJson = new JSONObject(weixinUserLocal);
				final WeixinUser finalUser = WeixinUser.Instance();
				finalUser.setOpenId(weixinUserJson.getString("openid"));
				finalUser.setAccess_token(weixinUserJson.getString("access_token"));
				finalUser.setRefresh_token(weixinUserJson.getString("refresh_token"));
				finalUser.setExpires_in(weixinUserJson.getLong("expires_in"));
				
				// The validity check runs off the main thread, and its result picks which message
				// is posted 300 ms later.
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(LoginUserManager.isUserValid(finalUser)){
							mHandler.sendEmptyMessageDelayed(UPDATE_WEIXIN_USER, 300);
						}else{
							mHandler.sendEmptyMessageDelayed(UPDATE_WEIXIN_USER_FAIL, 300);
						}
					}
				}	
				).start();
			} catch (JSONException e) {
				Toast.makeText(this, "微信登录失败",
								Toast.LENGTH_SHORT).show();
				// On malformed Weixin JSON, the SYW data is not read. The SYW code is posted only
				// to continue to the main screen.
				mHandler.sendEmptyMessageDelayed(UPDATE_SYW_USER, 500);
			}
		}else{
			
			String sywUserLocal = MyPreferenceUtil.getSYWUserLocal(this);
			
			if(sywUserLocal!=null){
				try {
					JSONObject sywUserJson = new JSONObject(sywUserLocal);
					SYWUser user = SYWUser.Instance();
					user.setUserName(sywUserJson.getString("username"));
					user.setWebToken(sywUserJson.getString("web_token"));
					user.setRules(sywUserJson.getString("rules"));
					user.setGroupId(sywUserJson.getInt("group_id"));
					user.setFromTime(sywUserJson.getInt("from_time"));
					user.setEndTime(sywUserJson.getInt("end_time"));
					user.setMtId(sywUserJson.getString("mt_id"));
					user.setAgentTag(sywUserJson.getString("agent_tag"));
					LoginUserManager.updateUserRules(SplashActivity.this);
					
					Toast.makeText(this, "系统账号登录成功.", Toast.LENGTH_SHORT).show();
					
				} catch (JSONException e) {
					Toast.makeText(this, "系统用户登录失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			// Posted whether SYW data was missing, parsed or malformed, so startup always
			// continues from this branch.
			mHandler.sendEmptyMessageDelayed(UPDATE_SYW_USER, 500);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		//添加将沉浸式状态栏中的字体颜色改成黑色。
		L.title_black(this);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.splash_layout);
		showCenterImageView = (ImageView) findViewById(R.id.show_img);
		showProtocolAndUserSecret();
		// Runs as soon as showProtocolAndUserSecret returns, which is before the user answers the
		// dialog and before any delayed login message is handled.
		OpenCVLoader.initDebug();
	}
	//显示协议和用户权限
	private void showProtocolAndUserSecret() {
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View defautlExitView = mInflater.inflate(R.layout.alert_user_protocol, null, false);
		TextView textView = (TextView)defautlExitView.findViewById(R.id.txt_info);
		
		// The dialog text is assembled in order: protocol1 as plain text, protocol2 linking to
		// UserProtocolActivity, protocol3 linking to AboutPrivacyActivity, then protocol4 as plain
		// text.
		textView.setText(R.string.msg_privacy_protocol1);
		
		/** 创建一个有颜色的字符串 */
		String privacy1  = getResources().getString(R.string.msg_privacy_protocol2);
		SpannableString privacySpan1 = new SpannableString(privacy1);
		/** 文本点击事件 */
		ClickableSpan privacy1Span = new ClickableSpan() {			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);// 去除默认的颜色和下滑线
				ds.setUnderlineText(false);
				ds.setColor(Color.BLUE);
			}
			
			@Override
			public void onClick(View widget) {
				Intent intent= new Intent();
				intent.setClass(SplashActivity.this, UserProtocolActivity.class);
				startActivity(intent);
			}
		};
		// The span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps text appended later from
		// joining the link.
		privacySpan1.setSpan(privacy1Span, 0, privacy1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(privacySpan1);
		
		/** 创建第三个有颜色的字符串 */
		String privacy3  = getResources().getString(R.string.msg_privacy_protocol3);
		SpannableString privacySpan2 = new SpannableString(privacy3);
		/** 文本点击事件 */
		ClickableSpan privacy2Span = new ClickableSpan() {			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);// 去除默认的颜色和下滑线
				ds.setUnderlineText(false);
				ds.setColor(Color.BLUE);
			}
			
			@Override
			public void onClick(View widget) {
				Intent intent= new Intent();
				intent.setClass(SplashActivity.this, AboutPrivacyActivity.class);
				startActivity(intent);
			}
		};
		privacySpan2.setSpan(privacy2Span, 0, privacy3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(privacySpan2);  
		
		textView.append(getResources().getString(R.string.msg_privacy_protocol4));
		
		textView.setMovementMethod(LinkMovementMethod.getInstance());//使得点击成为可能
          
		
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.privacy_title))
				.setView(defautlExitView)								
				.setNegativeButton("暂不使用", 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}
						)
				.setPositiveButton("同意", 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyPreferenceUtil.setFirstUse(SplashActivity.this, "false");
								checkVersion();
							}
						}
						)
				.create();
		// Back presses and outside taps cannot dismiss it, so only the two buttons decide whether
		// startup continues.
		alertDialog.setCancelable(false);
		String firstUse = MyPreferenceUtil.getFirstUse(this);
		// Null or empty means first use; any other stored value, such as "false" written on
		// agreement, skips the dialog.
		if(firstUse==null||(firstUse!=null&& firstUse.isEmpty())){			
			alertDialog.show();
		}else{
			checkVersion();
		}
		
	}

	/**
	 * Compares the installed version code with the stored one. For example, installed 5 against
	 * stored 4 stores 5 and calls InitData(1); an equal or lower code calls InitData(0). An
	 * exception is only printed.
	 */
	public void checkVersion() {
		try {
			int versionCode = getVersionCode();
			if (versionCode > MyConfig.getNewVersionCode(this)) {
				MyConfig.setNewVersion(this, versionCode);
				InitData(1);
			} else {
				InitData(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InitData(int flag) {
		initUserLogin();
	}

	/**
	 * Finishing after startActivity removes the splash screen from the back stack, so Back from
	 * the main screen does not return here.
	 */
	private void goToMainActivity() {
		L.l("=====go to Main activity====");
		Intent newIntent = new Intent(this, MainTabActivity.class);
		startActivity(newIntent);
		// The transition must follow startActivity directly to replace the default animation.
		overridePendingTransition(R.anim.splash_slide_in,
				R.anim.splash_slide_out);
		this.finish();
	}

	/**
	 * Clears the view's background before recycling, so the view no longer refers to the bitmap
	 * being freed; the callback is detached for the same reason.
	 */
	private void recycleBackgroundBitmap(View v) {
		BitmapDrawable bd = (BitmapDrawable) v.getBackground();
		v.setBackgroundResource(0);
		if (bd != null) {
			bd.setCallback(null);
			bd.getBitmap().recycle();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, passed on through the
	 * broad throws clause.
	 */
	private int getVersionCode() throws Exception {
		PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
				0);
		return info.versionCode;
	}

}
