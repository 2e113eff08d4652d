/*
 * Shows the logged-in user's agent account and lets them withdraw agent money. onCreate wires the
 * views and, when a user is logged in, starts a background fetch of the Agent record. Worker
 * threads never touch views; they post begin and end messages to mHandler, which toggles progress
 * bars and applies results on the main thread. The fetched Agent is kept in mUser, which gates the
 * click actions and supplies the tag used for withdrawals. A withdrawal runs as a chain: the draw
 * button asks the server whether drawing may start, a successful reply opens the dialog, confirm
 * posts the request, and success closes the dialog and refetches the agent info.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.AgentManager;
import com.syvolin.manager.CoinManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.Agent;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.MyConstance;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentActivity extends Activity {

	/**
	 * Message codes are matched against msg.what in mHandler, so every code in this class must
	 * stay distinct from the others.
	 */
	private static int BEGIN_AGENT_USER = 1;
	private static int END_AGENT_USER = 2;
	private static final int UPDATE_TITLE_IMAGE = 5;
	private ProgressBar loadingProgressBar;
	private Button mBackButton;
	/**
	 * Agent from the latest fetch; null until a fetch completes or when the server returned none.
	 * The click listener, the confirm button and the draw thread all read it.
	 */
	private Agent mUser = null;
	private RelativeLayout mAgentUserApp, mAgentUserUsers;
	private RelativeLayout mAgentMoneyDetail, mAgentDrawMoneyDetail;
	
	private Button mAgentDrawMoneyButton, mBuyAgent;
	private TextView mAgentMoney, mAgentTime, mAgentTag, mAgentUserName;
	private ImageView mUserImageView;

	private DialogPlus dialog;
	/**
	 * Bound only inside showPayAgentDialog, so DRAW_BEGIN and DRAW_END handling assumes the dialog
	 * has been shown first.
	 */
	private ProgressBar loadingPayCustomerProgressBar;
	
	private static int CAN_DRAW_BEGIN = 6;
	private static int CAN_DRAW_END = 7;
	private static int DRAW_BEGIN = 8;
	private static int DRAW_END = 9;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which
	 * lets the worker threads below hand results here for view updates.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BEGIN_AGENT_USER) { // 显示ProgressBar
				loadingProgressBar.setVisibility(View.VISIBLE);
			}

			else if (msg.what == END_AGENT_USER) { // 隐藏ProgressBar
				// 更新
				loadingProgressBar.setVisibility(View.GONE);
				// obj is null when the fetch yields no agent; updateAgentInfoView turns that into
				// the buy prompt.
				Agent agent = (Agent) msg.obj;
				updateAgentInfoView(agent);
			} else if (msg.what == UPDATE_TITLE_IMAGE) {
				Bitmap bitmap = (Bitmap) msg.obj;
				mUserImageView.setImageBitmap(bitmap);
			} else if (msg.what == CAN_DRAW_BEGIN) { // 显示ProgressBar
				loadingProgressBar.setVisibility(View.VISIBLE);
			}
			else if (msg.what == CAN_DRAW_END) { // 隐藏ProgressBar
				loadingProgressBar.setVisibility(View.GONE);
				String result = (String) msg.obj;
				if (result != "") {
					// The dialog opens only when the server answers with return_code 1; on any
					// other reply the parser has already shown a toast.
					if (parserCanPreAdjustResult(result) == true) {
						showPayAgentDialog();
					}
				}
			}
			
			else if (msg.what == DRAW_BEGIN) { // 显示ProgressBar
				loadingPayCustomerProgressBar.setVisibility(View.VISIBLE);
			}
			else if (msg.what == DRAW_END) { // 隐藏ProgressBar
				loadingPayCustomerProgressBar.setVisibility(View.INVISIBLE);
				String result = (String) msg.obj;
				if (result != "") {
					// A successful withdrawal closes the dialog and triggers a new fetch, so the
					// money text is reloaded from the server rather than adjusted locally.
					if (parserPayCustomer(result) == true) {
						if (dialog!= null) {
							dialog.dismiss();
						}
						
						// 成功提现，重新获取用户的代理信息
						startGetAgentUserInfo(LoginUserManager.getLogingUser().getUsername(), LoginUserManager.getLogingUser().getWebToken());
					}

				}
			}

		}
	};

	/**
	 * Shows the server's "data" text whichever way it goes and returns true only for return_code
	 * 1. Malformed JSON or a missing key throws JSONException, which shows a generic toast and
	 * returns false.
	 */
	private boolean parserPayCustomer(String result) {
		try {
			JSONObject object = new JSONObject(result);
			int return_code = object.getInt("return_code");
			if (return_code == 1) {
				Toast.makeText(AgentActivity.this,object.getString("data") , Toast.LENGTH_SHORT).show();
				return true;
			} else {
				Toast.makeText(AgentActivity.this,object.getString("data") , Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (JSONException e) {
			Toast.makeText(AgentActivity.this,
					"访问出现异常!", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * Builds a new dialog on every call and overwrites the field, so each withdrawal attempt gets
	 * fresh input fields.
	 */
	private void createDialog() {
		dialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.pre_draw_dialog)).setGravity(Gravity.CENTER).create();
		
	}
	
	private void showPayAgentDialog() {
		createDialog();

		Button backButton = (Button) dialog.findViewById(R.id.dialog_back);
		Button confirmButton = (Button) dialog.findViewById(R.id.dialog_confirm);
		// Rebinds the progress bar to this dialog instance, which the DRAW messages then toggle.
		loadingPayCustomerProgressBar = (ProgressBar) dialog.findViewById(R.id.loading_pay_customer_progress);
		final EditText money = (EditText) dialog.findViewById(R.id.money);
		final EditText real_name = (EditText) dialog.findViewById(R.id.real_name);
		
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = money.getText().toString();
				String name = real_name.getText().toString();
				// Checks run in order (amount, real name, login, WeChat user, agent); the first
				// that fails shows its toast and nothing is sent. The amount is passed on as raw
				// text without numeric parsing.
				if (s == null || s.isEmpty()) {
					Toast.makeText(AgentActivity.this, "提款金额必须输入!", Toast.LENGTH_SHORT).show();
				} else if (name == null || name.isEmpty()) {
					Toast.makeText(AgentActivity.this, "微信绑定的真名必须输入!", Toast.LENGTH_SHORT).show();
				} else {

					if (LoginUserManager.isLogin() == false) {
						Toast.makeText(AgentActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
					} else {
						// Withdrawal needs a WeixinUser because the draw thread casts to it and
						// sends its openid.
						if (LoginUserManager.getLogingUser() instanceof WeixinUser) {

							if (mUser != null) {
								startPostCustomerDrawData(s, name);
							} else {
								Toast.makeText(AgentActivity.this, "您不是代理用户，请先购买代理!", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(AgentActivity.this, "需要微信用户登录才能提款!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Posts the withdrawal on a worker thread. If the user is no longer logged in, no message is
	 * sent and the progress bar stays as it was. It reads mUser's tag, so it relies on the confirm
	 * handler's non-null check.
	 */
	public void startPostCustomerDrawData(final String money, final String real_name) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (LoginUserManager.isLogin() == true) {
					mHandler.sendEmptyMessage(DRAW_BEGIN);
					// The cast relies on the instanceof check made in the confirm handler before
					// this thread starts.
					WeixinUser web_user = (WeixinUser) LoginUserManager.getLogingUser();
					String result = CoinManager.payAgentOderPre(web_user.getUsername(), web_user.getWebToken(), MyConstance.MT_ID, web_user.getOpenid(), MyConstance.PAY_METHOD, money, real_name, mUser.getSelfAgentTag());
					Message msg = new Message();
					msg.obj = result;
					msg.what = DRAW_END;
					mHandler.sendMessage(msg);
				}

			}
		}).start();

	}
	/**
	 * Returns true only for return_code 1. Other codes show the server's "data" text and JSON
	 * errors show a generic toast; both paths fall through to false.
	 */
	private boolean parserCanPreAdjustResult(String result) {
		try {
			JSONObject object = new JSONObject(result);
			int return_code = object.getInt("return_code");
			if (return_code == 1) {
				return true;
			} else {
				Toast.makeText(AgentActivity.this, object.getString("data"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(AgentActivity.this,
					"访问出现异常!", Toast.LENGTH_SHORT)
					.show();
		}
		return false;
	}

	/**
	 * Stores the argument even when it is null, so an empty fetch clears the previous agent and
	 * the click actions then refuse to proceed.
	 */
	public void updateAgentInfoView(Agent agent) {

		mUser = agent;
		if (mUser != null) {
			// Only group ids 10 and 7 change the button text, and only 10 changes its background.
			// Any other id keeps whatever text was already there.
			if (mUser.getAgentGroupId() == 10) {
				mBuyAgent.setText("已是合伙人代理，点我续费");
				mBuyAgent.setBackgroundResource(R.drawable.buyvip_button_selector);
			} else if (mUser.getAgentGroupId() == 7) {
				mBuyAgent.setText("合伙人代理已过期，请续费");
			}
			mAgentMoney.setText(mUser.getAgentMoney());
			// getTime reads mUser, so it has to run after the assignment above.
			mAgentTime.setText(getTime());
			mAgentTag.setText(mUser.getSelfAgentTag());
			mAgentUserName.setText(
					LoginUserManager.getLogingUser() instanceof WeixinUser ? ((WeixinUser) LoginUserManager
							.getLogingUser()).getNickname() : LoginUserManager.getLogingUser().getUsername()
					);

			// 替换头像
			new Thread(new Runnable() {

				@Override
				public void run() {

					Bitmap map = WeixinUser.Instance().getHeadImgBitmap(
							AllConstanceData
									.getNamePath(AllConstanceData.ImageTempPathName));
					if (map != null) {
						Message msg = new Message();
						msg.obj = map;
						msg.what = UPDATE_TITLE_IMAGE;
						mHandler.sendMessage(msg);
					}

				}

			}).start();

		} else {
			mBuyAgent.setText("成为合伙人代理");
			Toast.makeText(this, "您不是代理，无法获取信息!请先购买代理.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * With from "A" and end "B", group 10 yields "A~B", and any other group yields "A~B" followed
	 * by the renewal note; a null mUser gives the unknown placeholder.
	 */
	public String getTime() {
		if (mUser != null) {
			if (mUser.getAgentGroupId() == 10) {
				return mUser.getFromTime() + "~" + mUser.getEndTime();
			} else {
				return mUser.getFromTime() + "~" + mUser.getEndTime() + "(已经过期请续费)";
			}

		} else {
			return "未知";
		}

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent);

		// init view
		mAgentDrawMoneyButton = (Button) findViewById(R.id.draw_agent_money);
		mAgentMoney = (TextView) findViewById(R.id.agent_user_money);
		mAgentTime = (TextView) findViewById(R.id.agent_user_time);
		mAgentTag = (TextView) findViewById(R.id.agent_user_tag);
		mAgentUserName = (TextView) findViewById(R.id.agent_user_name_here);
		mBuyAgent = (Button) findViewById(R.id.buy_agent);
		
		mUserImageView = (ImageView) findViewById(R.id.agent_user_image);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		mAgentUserApp = (RelativeLayout) findViewById(R.id.agent_user_app);
		mAgentUserUsers = (RelativeLayout) findViewById(R.id.agent_user_users);
		mAgentMoneyDetail = (RelativeLayout) findViewById(R.id.agent_user_money_detail);
		mAgentDrawMoneyDetail = (RelativeLayout) findViewById(R.id.agent_user_draw_detail);

		mAgentUserApp.setOnClickListener(new MyListener());
		mAgentUserUsers.setOnClickListener(new MyListener());
		mAgentMoneyDetail.setOnClickListener(new MyListener());
		mAgentDrawMoneyDetail.setOnClickListener(new MyListener());
		
		mAgentDrawMoneyButton.setOnClickListener(new MyListener());
		
		mBuyAgent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgentActivity.this, BuyAgentActivity.class);
				startActivity(intent);
			}
		});
		
		mBackButton = (Button) findViewById(R.id.back_agent_user);
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only a logged-in user triggers the fetch; otherwise the spinner is hidden here because
		// no END message will arrive to hide it.
		if (LoginUserManager.isLogin()) {
			startGetAgentUserInfo(LoginUserManager.getLogingUser().getUsername(), LoginUserManager.getLogingUser().getWebToken());
		} else {
			loadingProgressBar.setVisibility(View.GONE);
			Toast.makeText(AgentActivity.this, "请先登录，才能判断是否是代理！", Toast.LENGTH_SHORT).show();
		}
		

	}

	/**
	 * One listener class serves four rows and the draw button and tells them apart by view
	 * identity. An action runs only when the user is logged in, mUser is non-null and the group id
	 * is 10; otherwise the first failing check shows its toast.
	 */
	class MyListener implements OnClickListener {

	
		@Override
		public void onClick(View v) {

				if (LoginUserManager.isLogin()) {
					
				
				
				if (mUser != null) {
					
					if (mUser.getAgentGroupId() == 10) {
						// 跳转到发展app列表
						if (v == mAgentUserApp) {
							Intent intent = new Intent(AgentActivity.this, AgentAppActivity.class);
							startActivity(intent);
						} else // 用户列表
						if (v == mAgentUserUsers) {
							Intent intent = new Intent(AgentActivity.this, AgentUserActivity.class);
							// The user list receives this agent's tag under the key
							// "self_agent_tag".
							intent.putExtra("self_agent_tag", mUser.getSelfAgentTag());
							startActivity(intent);
						} else if (v == mAgentMoneyDetail) {
							Intent intent = new Intent(AgentActivity.this, MoneyDetailAgentActivity.class);
							startActivity(intent);
						} else if (v == mAgentDrawMoneyDetail) {
							Intent intent = new Intent(AgentActivity.this, DrawDetailAgentActivity.class);
							startActivity(intent);
						} else if (v == mAgentDrawMoneyButton) {
							getPrePayAdjust();
						}
						
					} else {
						Toast.makeText(AgentActivity.this, "您的代理已经过期，请续费代理!", Toast.LENGTH_SHORT).show();
						
					}
					
				} else {
					Toast.makeText(AgentActivity.this, "您不是代理，请先购买代理!", Toast.LENGTH_SHORT).show();
					
				}

				} else {
					Toast.makeText(AgentActivity.this, "您还没有登录，请先登录!", Toast.LENGTH_SHORT).show();
				}
			}
		
	}

	/**
	 * Asks the server whether a withdrawal may begin; the reply is handled by the CAN_DRAW_END
	 * branch, which opens the dialog on success. Nothing is sent when logged out.
	 */
	public void getPrePayAdjust() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (LoginUserManager.isLogin() == true) {
					mHandler.sendEmptyMessage(CAN_DRAW_BEGIN);
					String result = CoinManager.getPrepayAdjust(LoginUserManager.getLogingUser().getUsername(), LoginUserManager.getLogingUser().getWebToken(), 1);
					Message msg = new Message();
					msg.obj = result;
					msg.what = CAN_DRAW_END;
					mHandler.sendMessage(msg);
				}

			}
		}).start();
	}
	/**
	 * Posts BEGIN before the blocking call and END after it, so the spinner is always shown and
	 * then hidden. It has no login check of its own; callers pass the credentials.
	 */
	public void startGetAgentUserInfo(final String username, final String web_token) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg1 = new Message();
				msg1.what = BEGIN_AGENT_USER;
				mHandler.sendMessage(msg1);
				Agent agent = AgentManager.getAgentUserInfo(username,web_token);
				Message msg = new Message();
				msg.obj = agent;
				msg.what = END_AGENT_USER;
				mHandler.sendMessage(msg);
			}
		}).start();

	}
}
