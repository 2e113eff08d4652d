/*
 * Runs the app's main menu screen. onCreate binds the layout's buttons to MyClickListener, which
 * opens the other screens by view id, and then restores a saved login. A saved Weixin record takes
 * priority: its tokens go to a WXLoginThread, which posts UPDATE_WEIXIN_USER to mHandler if
 * LoginUserManager accepts the user, so the stored profile is loaded and the avatar refreshed on
 * the main thread. Otherwise a saved SYW record is parsed in place. updateTitle, called after
 * login and on every onResume, fetches the Weixin head image on a worker thread or requests the
 * default avatar, and mHandler is the only code that changes userCircleImageView.
 */
package com.dordenor.doushang.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.StickManager;
import com.syvolin.manager.TemplateManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.MyPreferenceUtil;
import com.dordenor.doushang.R;
import com.dordenor.doushang.camera.view.AppQuitDialog;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.ui.view.CircleImageView;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuMainActivity extends BaseCGEActivity {
	private RelativeLayout remove_watermark_button;
	private RelativeLayout add_watermark_button;
	private Button bottom_user;
	private Button bottom_pictures;
	private long exitTime = 0;

	private Button aboutmeButton;
	private Button shareButton;
	private PopupWindow popupWindow;
	private Button dojo_button;
	private RelativeLayout filter_video_button;
	private RelativeLayout crop_video_button;
	private ImageButton userImageButton;
	private Button bottom_camera;
	private Button first_page_button;
	private Button kuaiqu_button;
	private CircleImageView userCircleImageView;
	private Button dianzan_button;
	private Dialog dialog = null;
	/**
	 * Message codes for mHandler: the first two replace the avatar image and the third reloads the
	 * Weixin profile.
	 */
	private static int UPDATE_TITLE_IMG = 1;
	private static int UPDATE_TITLE_IMAGE_DEFAULT = 2;
	private static int UPDATE_WEIXIN_USER= 3;
	/**
	 * Tag passed to WXLoginThread; run() acts only when its tag equals this value, so any other
	 * tag makes the thread do nothing.
	 */
	private final int YanZhengGuoQi = 2;
	/**
	 * Keeps the last head bitmap received through UPDATE_TITLE_IMG.
	 */
	private Bitmap userTitleImage = null;
	/**
	 * Created without a Looper argument, so it binds to the thread constructing the activity, the
	 * main thread; worker threads post here instead of touching views themselves.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_TITLE_IMG) {
				userTitleImage = (Bitmap) msg.obj;
				userCircleImageView.setImageBitmap(userTitleImage);
			} else if (msg.what == UPDATE_TITLE_IMAGE_DEFAULT) {
				userCircleImageView.setImageBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.user_img));
			} else if (msg.what == UPDATE_WEIXIN_USER){
				//更新微信登录用户数据
				fillWeixinUserData();
				updateTitle();
			}
		}

	};
	
	
	/**
	 * Reached through UPDATE_WEIXIN_USER, after initUserLogin found this stored string non-null.
	 * It copies the full stored profile into the WeixinUser singleton and then refreshes the rules
	 * through LoginUserManager. Each getString or getInt throws JSONException on a missing key, so
	 * one absent field skips every later setter and the rules refresh and only shows a toast;
	 * fields already set stay set.
	 */
	private void fillWeixinUserData()
	{
		String infoString = MyPreferenceUtil.getWeixinUserLocal(this);
		try {
			JSONObject jsonObject = new JSONObject(infoString);
			//base info
			WeixinUser user = WeixinUser.Instance();
			user.setNickName(jsonObject.getString("nickname"));
			user.setSex(jsonObject.getString("sex"));
			user.setLanguage(jsonObject.getString("language"));
			user.setCity(jsonObject.getString("city"));
			user.setProvince(jsonObject.getString("province"));
			user.setCountry(jsonObject.getString("county"));
			user.setHeadimgurl(jsonObject.getString("headimgurl"));
			user.setUnionid(jsonObject.getString("unionid"));
			//SYW info
			user.setWebToken(jsonObject.getString("web_token"));
			user.setUserName(jsonObject.getString("username"));
			user.setGroupId(jsonObject.getInt("group_id"));
			user.setFromTime(jsonObject.getInt("from_time"));
			user.setEndTime(jsonObject.getInt("end_time"));
			user.setRules(jsonObject.getString("rules"));
			LoginUserManager.updateUserRules(this);
		} catch (JSONException e) {
			Toast.makeText(this, "微信用户从本地获取数据登录失败.",Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_main);
		remove_watermark_button = (RelativeLayout) this.findViewById(R.id.remove_watermark_button);
		add_watermark_button = (RelativeLayout) this.findViewById(R.id.add_watermark_button);
		crop_video_button = (RelativeLayout)this.findViewById(R.id.crop_video_button);
		filter_video_button = (RelativeLayout)this.findViewById(R.id.filter_video_button);
		// Kept so onDestroy can recycle this view's background bitmap.
		mImageView = (ImageView) findViewById(R.id.background_view);

		shareButton = (Button) this.findViewById(R.id.share_app);
		dojo_button = (Button) this.findViewById(R.id.dao_chang);
		aboutmeButton = (Button) this.findViewById(R.id.about_me);
		bottom_user = (Button) this.findViewById(R.id.bottom_user);
		userImageButton = (ImageButton) this.findViewById(R.id.user_button);
		bottom_camera = (Button) this.findViewById(R.id.bottom_camera);
		bottom_pictures = (Button) this
				.findViewById(R.id.bottom_pictures);
		userCircleImageView = (CircleImageView) this
				.findViewById(R.id.profile_image);
		// Each view gets its own MyClickListener; the listener holds no state and dispatches on
		// the clicked view's id, so the instances behave the same.
		remove_watermark_button.setOnClickListener(new MyClickListener());
		add_watermark_button.setOnClickListener(new MyClickListener());
		crop_video_button.setOnClickListener(new MyClickListener());
		filter_video_button.setOnClickListener(new MyClickListener());
		bottom_user.setOnClickListener(new MyClickListener());
		userImageButton.setOnClickListener(new MyClickListener());
		bottom_camera.setOnClickListener(new MyClickListener());
		bottom_pictures.setOnClickListener(new MyClickListener());
		aboutmeButton.setOnClickListener(new MyClickListener());
		shareButton.setOnClickListener(new MyClickListener());
		dojo_button.setOnClickListener(new MyClickListener());
		// Login is restored last so that userCircleImageView is already bound before any message
		// can reach mHandler.
		this.initUserLogin();
	}
	
	
	// 用本地保存的用户信息自动登录
	public void initUserLogin() {
		// 微信优先登录
		String infoString = MyPreferenceUtil.getWeixinUserLocal(this);
		// Weixin branch: only the token fields are read here, validation runs on WXLoginThread,
		// and updateTitle is left to the handler after a successful check.
		if (infoString != null) {
			// 如果登录 优先登录微信用户
			try {
				JSONObject jsonObject = new JSONObject(infoString);
				WeixinUser user = WeixinUser.Instance();
				// Any missing key throws before the thread is created, so a bad record shows the
				// toast and no validation runs.
				user.setOpenId(jsonObject.getString("openid"));
				user.setAccess_token(jsonObject.getString("access_token"));
				user.setRefresh_token(jsonObject.getString("refresh_token"));
				user.setExpires_in(jsonObject.getLong("expires_in"));
				// LoginUserManager.isUserValid runs on this new thread rather than on the main
				// thread.
				WXLoginThread thread = new WXLoginThread(user,
						YanZhengGuoQi);
				thread.start();
			} catch (JSONException e) {
				Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			// The SYW record is parsed synchronously and only when no Weixin record exists.
			infoString = MyPreferenceUtil.getSYWUserLocal(this);
			if (infoString != null) {
				// 否则登录系统用户
				try {
					JSONObject jsonObject = new JSONObject(infoString);
					SYWUser user = SYWUser.Instance();
					user.setUserName(jsonObject.getString("username"));
					user.setWebToken(jsonObject.getString("web_token"));
					user.setRules(jsonObject.getString("rules"));
					user.setGroupId(jsonObject.getInt("group_id"));
					user.setFromTime(jsonObject.getInt("from_time"));
					user.setEndTime(jsonObject.getInt("end_time"));
					user.setMtId(jsonObject.getString("mt_id"));
					user.setAgentTag(jsonObject.getString("agent_tag"));
					LoginUserManager.updateUserRules(this);
				} catch (JSONException e) {
					Toast.makeText(this, "系统用户登录失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
			// Runs whether or not a SYW record existed or parsed, so with nobody logged in the
			// default avatar is requested.
			updateTitle();
		}
	}

	/**
	 * Checks a restored Weixin user off the main thread. On success it only posts a message,
	 * because the profile fill (which may show a toast) and the view updates must run on the main
	 * thread. On failure nothing is posted and the avatar stays as updateTitle last set it.
	 */
	private class WXLoginThread extends Thread {
		private WeixinUser user = null;
		private int tag = 0;

		// 自动登录线程 tag == 2 验证本地信息获取个人账户
		public WXLoginThread(WeixinUser user, int tag) {
			super();
			this.user = user;
			this.tag = tag;
		}

		@Override
		public void run() {
			if (tag == YanZhengGuoQi) {
				// 登录微信账户
				if (LoginUserManager.isUserValid(user)) {
					// 登录成功
					mHandler.sendEmptyMessage(UPDATE_WEIXIN_USER);
				}
			} 
		}
	}

	/**
	 * Three outcomes: a logged-in WeixinUser starts a thread that loads the head bitmap and posts
	 * it if it is non-null; a logged-in user of another type changes nothing; no login posts the
	 * default-image message. A null bitmap leaves the current image in place.
	 */
	private void updateTitle() {
		if (LoginUserManager.isLogin()) {
			if ((LoginUserManager.getLogingUser()) instanceof WeixinUser) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap headIcon = WeixinUser.Instance().getHeadImgBitmap(
								AllConstanceData
										.getNamePath(AllConstanceData.ImageTempPathName));
						if (headIcon != null) {
							Message message = new Message();
							message.obj = headIcon;
							message.what = UPDATE_TITLE_IMG;
							mHandler.sendMessage(message);	
						}
					}
				}).start();
			}
		} else {
			// Sent through mHandler like the other branch, so avatar changes are applied on the
			// main thread in the order they were queued.
			Message message = new Message();
			message.what = UPDATE_TITLE_IMAGE_DEFAULT;
			mHandler.sendMessage(message);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the avatar each time the menu comes back into view.
		updateTitle();
	}
	
	private ImageView mImageView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		recycleViewBackgroundBimap(mImageView);
	}

	/**
	 * Clears the view's background before recycling its bitmap so the view no longer draws a
	 * recycled bitmap, and drops the drawable's callback so it stops referring to the view. The
	 * cast expects a BitmapDrawable; with a null background nothing is recycled.
	 */
	private void recycleViewBackgroundBimap(final View view) {
		final BitmapDrawable drawable = (BitmapDrawable) view.getBackground();
		view.setBackgroundResource(0);
		if (drawable != null) {
			drawable.setCallback(null);
			drawable.getBitmap().recycle();
		}
	}

	
	
	/**
	 * Builds the popup menu and stores it in popupWindow; MyClickListener calls this only on the
	 * first user_button tap and afterwards just toggles the stored window. Each item except exit
	 * dismisses the popup before it starts anything.
	 */
	public void showMenuPopupWindow(Context mContext, View parent) {
	    
	      // 一个自定义的布局，作为显示的内容
	      View contentView = LayoutInflater.from(mContext).inflate(
	          R.layout.popup_window_menu, null);
	      Button qingbaoButton = (Button)contentView.findViewById(R.id.qingbao);
	      Button shengjiButton = (Button)contentView.findViewById(R.id.shengji);
	      Button gushiButton = (Button)contentView.findViewById(R.id.gushi);
	      // Hidden, so its listener below cannot be reached while the view stays GONE.
	      gushiButton.setVisibility(View.GONE);
	      Button shuoming = (Button)contentView.findViewById(R.id.shuoming);
	      Button exitApp = (Button)contentView.findViewById(R.id.exitapp);
	      contentView.findViewById(R.id.picture_entries).setVisibility(View.GONE);
	      qingbaoButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				Intent intent = new Intent(MenuMainActivity.this, AboutAgentAppActivity.class);
				startActivity(intent);
			}
		});
	      shuoming.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					Intent intent = new Intent(MenuMainActivity.this, FontManagerActivity.class);
					startActivity(intent);
				}
			});
	      // Only closes the popup.
	      shengjiButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}
		});
	      gushiButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					Intent intent = new Intent(MenuMainActivity.this, AboutAppActivity.class);
					startActivity(intent);
				}
			});
	      exitApp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calls exit() without dismissing the popup first.
				exit();
			}
		});
	      
	      // Sized to its content; the third argument makes the popup focusable so it receives key
	      // events while shown.
	      popupWindow = new PopupWindow(contentView,
	          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
	          true);
	      popupWindow.setTouchable(true);
	      popupWindow.setTouchInterceptor(new OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	          return false;
	          // 这里如果返回true的话，touch事件将被拦截
	          // 拦击后，前一个Activity的响应事件也会被拦截
	        }
	      });
	      popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
	      // Centered in the window that holds parent, with no offset.
	      popupWindow.showAtLocation(parent, Gravity.CENTER, 0,
	          0);
	    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips the confirmation in showDialog and runs the same cleanup as the exit menu
		// item.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// 执行退出函数
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the StickManager and TemplateManager singletons before finishing; the confirm button
	 * in showDialog repeats this sequence.
	 */
	public void exit() {
		StickManager.Instance(MenuMainActivity.this).clearStickManager();
		TemplateManager.Instance(MenuMainActivity.this).clearTemplateManager();
		finish();
	}

	/**
	 * Shows a quit dialog with one of four tips chosen at random.
	 */
	protected void showDialog() {
		String[] mTipString = {
				getResources().getString(R.string.dialog_msg),
				getResources().getString(R.string.dialog_msg1),
				getResources().getString(R.string.dialog_msg2),
				getResources().getString(R.string.dialog_msg3) };
		Random random = new Random();
		// nextInt(4) gives 0 to 3, a direct index into mTipString.
		int filterNumber = random.nextInt(4);
		// Dismisses and drops any earlier dialog, so at most one is held at a time.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		// Even tips (0 and 2) give number 0 and, when logged in, a share back button; odd tips or
		// no login give the market button. For example, filterNumber 3 gives number 1 and the
		// market button whatever the login state.
		final int number = filterNumber % 2;
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(
				MenuMainActivity.this);
		builder.setTitle(getResources().getString(R.string.dialog_title));
		builder.setMessage(mTipString[filterNumber]);
		builder.setBackButton(
				(number != 1 && LoginUserManager.isLogin()) ? getResources().getString(
						R.string.share_back) : getResources().getString(
						R.string.dialog_back),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The login state is read again at click time, not reused from when the
						// label was chosen.
						if (number != 1 && LoginUserManager.isLogin()) {
							sharePromotePicture();
						} else {
							try {
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.dordenor.doushang"));
								startActivity(intent);
							} catch (ActivityNotFoundException anfe) {
								Toast.makeText(getApplicationContext(),
										R.string.no_market_installed,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		builder.setConfirmButton(
				getResources().getString(R.string.dialog_exit),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes the dialog and the popup, then does the same cleanup as exit()
						// before finishing.
						if (MenuMainActivity.this.dialog != null && MenuMainActivity.this.dialog.isShowing()) {
							MenuMainActivity.this.dialog.dismiss();
							MenuMainActivity.this.dialog = null;
						}
						if (popupWindow != null) {
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
						StickManager.Instance(MenuMainActivity.this)
								.clearStickManager();
						TemplateManager.Instance(MenuMainActivity.this)
								.clearTemplateManager();
						finish();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Reads UMENG_CHANNEL from this package's manifest meta-data. Any exception, including a null
	 * metaData bundle, is swallowed and "" returned; a missing key makes Bundle.getString return
	 * null rather than "".
	 */
	public String getUmengChanel(Context context) {
		String channel = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {

		}
		return channel;
	}

	class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.share_app) {
				if (LoginUserManager.isLogin()) {
					sharePromotePicture();
				} else {
					Toast.makeText(MenuMainActivity.this,
							"您没登录，请先登录才能获取您的昵称和头像，谢谢!",
							Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.remove_watermark_button) {
				// Requests a garbage collection before opening the repaint screen; the dao_chang
				// branch opens the same screen without it.
				System.gc();
				MenuMainActivity.this.startActivity(new Intent(
						MenuMainActivity.this, MainRepaintVideoActivity.class));
			} else if (v.getId() == R.id.add_watermark_button) {
				MenuMainActivity.this.startActivity(new Intent(
						MenuMainActivity.this, ImgMainActivity.class));
			}  else if (v.getId() == R.id.crop_video_button) {
				MenuMainActivity.this.startActivity(new Intent(
						MenuMainActivity.this, CropVideoActivity.class));
			}  else if (v.getId() == R.id.filter_video_button) {
				MenuMainActivity.this.startActivity(new Intent(
						MenuMainActivity.this, CameraVideoActivity.class));
			} else if (v.getId() == R.id.about_me) {
				MenuMainActivity.this.startActivity(new Intent(
						MenuMainActivity.this, AboutAppActivity.class));
			} else if (v.getId() == R.id.user_button) {
				// First tap builds and shows the popup; later taps dismiss it if showing or show
				// it again centered over bottom_user's window.
				if (popupWindow == null) {
					showMenuPopupWindow(MenuMainActivity.this,
							findViewById(R.id.bottom_user));
				} else {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						popupWindow.showAtLocation(
								(View) findViewById(R.id.bottom_user), Gravity.CENTER,
								0, 0);
					}
				}
			}  else if (v.getId() == R.id.bottom_camera) {
				MenuMainActivity.this.startActivity(new Intent(
						MenuMainActivity.this, CameraActivity.class));
			} else if (v.getId() == R.id.bottom_pictures) {
				startImgsFileListActivity();
			} else if (v.getId() == R.id.dao_chang) {
				MenuMainActivity.this.startActivity(new Intent(
						MenuMainActivity.this, MainRepaintVideoActivity.class));
			} else if (v.getId() == R.id.first_page) {
				MenuMainActivity.this.startActivity(new Intent(
						MenuMainActivity.this, CameraVideoActivity.class));
			} 
		}
	}
	
	private void startImgsFileListActivity()
	{
		Intent intent = new Intent(MenuMainActivity.this, AblumActivity.class);
		// Tags the launch with activity_tag set to img_activity.
		intent.putExtra("activity_tag", "img_activity");
		startActivity(intent);
	}

	private void sharePromotePicture() {
	}
	

}
