/*
 * Shows the signed-in user's profile and lets them log out. onCreate reads the "from" intent extra
 * and fills the views from the WeixinUser singleton for "wx_login", from the SYWUser singleton for
 * "syw_login", or shows a not-logged-in message otherwise. The logout button starts a background
 * thread that calls LoginUserManager.loginOut and posts BEGIN, then SUCCESS or FAIL, then END
 * messages to mHandler, which shows the wait dialog and toasts on the UI thread. On success the
 * stored user matching fromActivity is cleared and the activity finishes.
 */
package com.syvolin.moutianshuiyinwang;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.R;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.GroupName;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class UserInfoActivity extends Activity {
    /**
     * Message codes sent from the logout thread to mHandler; they arrive in the order BEGIN,
     * SUCCESS or FAIL, END because one thread sends them in sequence to the same handler.
     */
    private static final int BEGIN_LOGINOUT = 1;
    private static final int END_LOGINOUT = 2;
    private static final int SUCCESS_LOGOUT=3;
    private static final int FAIL_LOGOUT=4;
	private Button returnBackButton; 
	private Button logoutButton;
	private TextView nameTextView;
	private TextView sexTextView;
	private TextView countyTextView;
	private TextView provinceTextView;
	private TextView cityTextView;
	private TextView unloginTextView;
	private ScrollView infoScrollView;
	private ImageView titleImage;
	private DialogPlus dialog;
	private TextView userGroupTextView;
	private TextView sywUserInfoTextView;
	private RelativeLayout bottomLayout;
	/**
	 * Set from the "from" extra in onCreate; clearUserInfo reads it to choose which stored user to
	 * clear, and the logout button is only made visible when it is "wx_login" or "syw_login".
	 */
	private String fromActivity = "";
	 private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==BEGIN_LOGINOUT){
            	 // A new dialog is built for every logout attempt; one still left from an earlier
            	 // attempt is dismissed first so it does not stay on screen.
            	 if (dialog != null) {
            	     dialog.dismiss();
            	 }
            	 createDialog();
                 dialog.show();
            }else if(msg.what==END_LOGINOUT){
                // END always follows SUCCESS or FAIL, so the wait dialog closes after the toast
                // has been queued; on SUCCESS finish has already been called by then.
                dialog.dismiss();
            }else if(msg.what==SUCCESS_LOGOUT){
            	clearUserInfo();
            	Toast.makeText(UserInfoActivity.this, "退出登录成功!", Toast.LENGTH_SHORT).show();           	
            }else if(msg.what==FAIL_LOGOUT){
            	Toast.makeText(UserInfoActivity.this, "退出登录失败!", Toast.LENGTH_LONG).show();
            }
        }
    };
    
    private  void createDialog() {
        dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.logout_wait_layout))
                .setGravity(Gravity.CENTER)
                .create();
    }
    
    private void  clearUserInfo() {
    	// Any value other than "wx_login" clears the SYWUser store instead.
    	if (fromActivity.equalsIgnoreCase("wx_login")) {
    		WeixinUser.Instance().clear(this);
    	}else {
    		SYWUser.Instance().clear(this);
    	}
    	// Closes the screen once the stored user is cleared, so the old profile is not left on
    	// view.
    	finish();
    } 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		titleImage = (ImageView) findViewById(R.id.titile_img);
		nameTextView = (TextView) findViewById(R.id.name);
		sexTextView = (TextView) findViewById(R.id.sex);
		countyTextView = (TextView) findViewById(R.id.county);
		provinceTextView = (TextView) findViewById(R.id.province);
		cityTextView = (TextView) findViewById(R.id.city);
		unloginTextView = (TextView) findViewById(R.id.unlogin);
		infoScrollView = (ScrollView) findViewById(R.id.scrollInfo);
		sywUserInfoTextView = (TextView) findViewById(R.id.sywuserinfo);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		userGroupTextView = (TextView)findViewById(R.id.user_group);
		returnBackButton = (Button) this.findViewById(R.id.returnback);
		logoutButton = (Button) this.findViewById(R.id.loginout);
		returnBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startLogoutThread();
			}
		});
		// Picks which of the three display branches below runs; the comparisons put the literal
		// first, so a missing extra falls through to the else branch instead of throwing.
		fromActivity = getIntent().getStringExtra("from");
		if ("wx_login".equalsIgnoreCase(fromActivity)) {
			logoutButton.setVisibility(View.VISIBLE);
			infoScrollView.setVisibility(View.VISIBLE);
			nameTextView.setText(WeixinUser.Instance().getNickname());
			sexTextView.setText(WeixinUser.Instance().getSex(false));
			countyTextView.setText(WeixinUser.Instance().getCountry());
			provinceTextView.setText(WeixinUser.Instance().getProvince());
			cityTextView.setText(WeixinUser.Instance().getCity());
				// A non-null password means the bound system account's username and password are
				// shown in the bottom panel; otherwise the panel is hidden.
				if (WeixinUser.Instance().getPassword() != null) {
					bottomLayout.setVisibility(View.VISIBLE);
					sywUserInfoTextView.setText("首次微信授权登录,"+"请牢记绑定的系统用户(退出重新登录,不会显示下面内容)"
							+ "\n\n" + "用户名:"+WeixinUser.Instance().getUsername() 
							+ "\n" + "密码:" + WeixinUser.Instance().getPassword()
							);
				} else {
				    bottomLayout.setVisibility(View.GONE);
				}
			

			// Initializes the shared ImageLoader with default settings before displayImage below
			// loads the head image URL into titleImage.
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
			ImageLoader.getInstance().init(config);
			if (WeixinUser.Instance() != null) {
	        	// The group name is looked up with the id turned into a string key, so id 9
	        	// becomes "9"; group 9 ends up drawn in red and every other id in black.
	        	userGroupTextView.setText(GroupName.maleGroupMap.get(""+ WeixinUser.Instance().getGroupId()));
	        	userGroupTextView.setTextColor(Color.RED);
	        	if (WeixinUser.Instance().getGroupId() == 9) {
					userGroupTextView.setTextColor(Color.RED);
				}else {
					userGroupTextView.setTextColor(Color.BLACK);
				}
	        }
			ImageLoader.getInstance().displayImage(WeixinUser.Instance().getHeadimgurl(), titleImage);
		}else if ("syw_login".equalsIgnoreCase(fromActivity)) {
			infoScrollView.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
			nameTextView.setText(SYWUser.Instance().getUsername());
			if (SYWUser.Instance() != null) {
				userGroupTextView.setText(GroupName.maleGroupMap.get(""+ SYWUser.Instance().getGroupId()));
				if (SYWUser.Instance().getGroupId() == 9) {
					userGroupTextView.setTextColor(Color.RED);
				}else {
					userGroupTextView.setTextColor(Color.BLACK);
				}
	        }
		}else {
			// INVISIBLE hides the button while keeping its layout space, and a hidden button
			// receives no clicks, so logout cannot be started from this branch.
			logoutButton.setVisibility(View.INVISIBLE);
			infoScrollView.setVisibility(View.INVISIBLE);
			unloginTextView.setVisibility(View.VISIBLE);
			unloginTextView.setText("尚未登录,没有用户信息");
		}
	}
	
	public void startLogoutThread() {
    	// The logout request runs off the UI thread; every view change goes through mHandler
    	// messages rather than being made here.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			mHandler.sendEmptyMessage(BEGIN_LOGINOUT);
    			// Token and username both come from LoginUserManager's current login user; the
    			// boolean result chooses between SUCCESS and FAIL.
    			if (LoginUserManager.loginOut(LoginUserManager.getLogingUser().getWebToken(), LoginUserManager.getLogingUser().getUsername())) {
    				mHandler.sendEmptyMessage(SUCCESS_LOGOUT);
    			}else {
    				mHandler.sendEmptyMessage(FAIL_LOGOUT);
    			}
    			mHandler.sendEmptyMessage(END_LOGINOUT);
    		}
    	}).start();
    }
}
