/*
 * Shows the logged-in user's score, money balance and update date, opens help text and the buy and
 * detail screens, and runs a two-step withdrawal. Each network call runs on its own thread and
 * reports through mHandler with a begin/end message code; the handler switches progress bars and
 * reads the results on the main thread. Withdrawal goes as follows: the draw button calls
 * getPrePayAdjust, and a success reply opens the pay dialog. Confirming the dialog calls
 * startPostCustomerDrawData, and a success reply closes the dialog and reloads the balance with
 * startPostData. The balance fetch writes the shared result field, which updateInfoText reads
 * after END arrives.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.CoinManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.Coin;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.MyConstance;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.dordenor.doushang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCoinActivity extends Activity {
	private TextView totalScoreTextView,totalMoneyTextView,use_of_coinTextView, how_get_coinTextView,
									 updateTimeTextView,helpInfoTextView, howMakeMoneyTextView, howDrawMoneyTextView;
	private Button backButton,drawMoneyButton,buyCoinButton;
	private ProgressBar downloadingProgressBar, loadingPayCustomerProgressBar;
	private  LinearLayout helpLinearLayout;
	private RelativeLayout drawDetailRelativeLayout, moneyDetailRelativeLayout;
	private DialogPlus dialog;
	/**
	 * Written by the worker in startPostData and read on the main thread once END arrives. It
	 * stays null until the first fetch finishes.
	 */
	private Coin result = null;
	/**
	 * Message codes come in begin/end pairs for the balance fetch, the withdrawal pre-check and
	 * the withdrawal itself; handleMessage dispatches on msg.what.
	 */
	private static int BEGIN = 0x00;
	private static int END = 0x01;
	private static int CAN_DRAW_BEGIN = 0x02;
	private static int CAN_DRAW_END = 0x03;
	private static int DRAW_BEGIN = 0x04;
	private static int DRAW_END = 0x05;	
	
	/**
	 * Request code for the buy screen; onActivityResult checks it before refreshing the balance.
	 */
	public static final int FROM_USER_COIN = 0x01;
	
	
	
	/**
	 * Declared with no Looper argument and built during activity construction, so messages are
	 * handled on the main thread, where views and toasts may be touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == BEGIN){
				downloadingProgressBar.setVisibility(View.VISIBLE);
			}else if(msg.what == END){
				downloadingProgressBar.setVisibility(View.GONE);
				updateInfoText();
			}else if(msg.what == CAN_DRAW_BEGIN){
				downloadingProgressBar.setVisibility(View.VISIBLE);
			}else if(msg.what == CAN_DRAW_END){
				downloadingProgressBar.setVisibility(View.GONE);
				String result = (String)msg.obj;
				// The dialog opens only when the pre-check returned non-empty JSON with
				// return_code 1; otherwise the parser has already shown the reason.
				if(result != null && !result.isEmpty() && parserCanPreAdjustResult(result)){
					showPayDialog();
				}
			}else if(msg.what == DRAW_BEGIN){
				loadingPayCustomerProgressBar.setVisibility(View.VISIBLE);
			}else if(msg.what == DRAW_END){
				loadingPayCustomerProgressBar.setVisibility(View.INVISIBLE);
				String result = (String)msg.obj;
				// A successful withdrawal closes the dialog and reloads the balance so the new
				// amount shows.
				if(result != null && !result.isEmpty() && parserPayCustomer(result)){
					if(dialog != null){
						dialog.dismiss();
					}
					startPostData();
				}
			}
		}
	};
	
	
	/**
	 * Builds a new dialog on each call and replaces the field, so dismiss calls reach only the
	 * latest dialog.
	 */
	private void createDialog(){
		dialog = DialogPlus.newDialog(this)
				 .setContentHolder(new ViewHolder(R.layout.pre_draw_dialog))
				 .setGravity(Gravity.CENTER)
				 .create();
	}
	
	
	private void showPayDialog(){
		createDialog();
		Button cancelButton = (Button)dialog.findViewById(R.id.dialog_back);
		Button confirmButton = (Button)dialog.findViewById(R.id.dialog_confirm);
		// This progress bar lives in the dialog layout, so the DRAW messages can only use it once
		// a dialog has been shown. The confirm button is the only caller of
		// startPostCustomerDrawData.
		loadingPayCustomerProgressBar = (ProgressBar)dialog.findViewById(R.id.loading_pay_customer_progress);
		final EditText money = (EditText)dialog.findViewById(R.id.money);
		final EditText real_name = (EditText)dialog.findViewById(R.id.real_name);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strMoney = money.getText().toString();
				String strRealName = real_name.getText().toString();
				
				// Checks run in order: amount, real name, login, then account type; the first
				// failure shows its toast and stops the request.
				if(strMoney == null || strMoney.isEmpty()){
					Toast.makeText(UserCoinActivity.this, "金额必须输入!",Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(strRealName == null || strRealName.isEmpty()){
					Toast.makeText(UserCoinActivity.this, "真名必须输入!",Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!LoginUserManager.isLogin()){
					Toast.makeText(UserCoinActivity.this, "请先登录!",Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The withdrawal call later casts the user to WeixinUser and reads its openid, so
				// other account types are rejected here.
				if(!(LoginUserManager.getLogingUser() instanceof WeixinUser)){
					Toast.makeText(UserCoinActivity.this, "微信用户登录才能提款!",Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				startPostCustomerDrawData(strMoney, strRealName);
			}
		});
		
		dialog.show();
	}
	
	
	/**
	 * Does nothing when the fetch returned null, so the earlier values stay on screen.
	 */
	private void updateInfoText(){
		if(result != null){
			totalScoreTextView.setText(result.totalScore);
			totalMoneyTextView.setText(result.totalMoney);
			updateTimeTextView.setText(changeTime(result.updateTime));
		}
	}
	
	
	/**
	 * Treats the value as seconds since the epoch, so "1000" becomes 1,000,000 ms. The date is
	 * formatted in the device's default time zone. A non-numeric or null value throws
	 * NumberFormatException, which nothing here catches.
	 */
	private String changeTime(String time){
		Date date = new Date(Long.valueOf(time)*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_coin);
		
		totalScoreTextView = (TextView)findViewById(R.id.total_score);
		totalMoneyTextView = (TextView)findViewById(R.id.total_money);
		updateTimeTextView = (TextView)findViewById(R.id.update_time);
		downloadingProgressBar = (ProgressBar)findViewById(R.id.loading_coin_progress);
		use_of_coinTextView = (TextView)findViewById(R.id.use_of_coin);
		how_get_coinTextView = (TextView)findViewById(R.id.how_get_coin);
		helpLinearLayout = (LinearLayout)findViewById(R.id.help_layout);
		buyCoinButton = (Button)findViewById(R.id.buy_coin);
		
		moneyDetailRelativeLayout = (RelativeLayout)findViewById(R.id.money_detail);
		drawDetailRelativeLayout = (RelativeLayout)findViewById(R.id.draw_detail);
		
		howMakeMoneyTextView = (TextView)findViewById(R.id.how_make_money);
		howDrawMoneyTextView = (TextView)findViewById(R.id.how_use_money);
		backButton = (Button)findViewById(R.id.back_coin);
		drawMoneyButton = (Button)findViewById(R.id.draw_money);
		helpInfoTextView = (TextView)findViewById(R.id.help_info);
		use_of_coinTextView.setOnClickListener(new MyListener());
		how_get_coinTextView.setOnClickListener(new MyListener());
		buyCoinButton.setOnClickListener(new MyListener());
		
		drawMoneyButton.setOnClickListener(new MyListener());
		moneyDetailRelativeLayout.setOnClickListener(new MyListener());
		drawDetailRelativeLayout.setOnClickListener(new MyListener());
		howMakeMoneyTextView.setOnClickListener(new MyListener());
		howDrawMoneyTextView.setOnClickListener(new MyListener());
		helpLinearLayout.setVisibility(View.GONE);
		
		use_of_coinTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		use_of_coinTextView.getPaint().setAntiAlias(true);//抗锯齿
		
		how_get_coinTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		how_get_coinTextView.getPaint().setAntiAlias(true);//抗锯齿
		
		howMakeMoneyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		howMakeMoneyTextView.getPaint().setAntiAlias(true);//抗锯齿
		
		howDrawMoneyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		howDrawMoneyTextView.getPaint().setAntiAlias(true);//抗锯齿
		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Loads the balance as soon as the screen is created.
		startPostData();	
	}
	
	
	/**
	 * One stateless listener dispatches on view id, so giving each view its own instance behaves
	 * the same as sharing one. The four help links share one panel and replace its text.
	 */
	class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.use_of_coin){
				helpLinearLayout.setVisibility(View.VISIBLE);	
				helpInfoTextView.setText(getResources().getString(R.string.use_of_coin));
			}else if(v.getId() == R.id.how_get_coin){
				helpLinearLayout.setVisibility(View.VISIBLE);	
				helpInfoTextView.setText(getResources().getString(R.string.how_get_coin));
			}else if(v.getId() == R.id.how_make_money){
				helpLinearLayout.setVisibility(View.VISIBLE);	
				helpInfoTextView.setText(getResources().getString(R.string.how_make_money));
			}else if(v.getId() == R.id.how_use_money){
				helpLinearLayout.setVisibility(View.VISIBLE);	
				helpInfoTextView.setText(getResources().getString(R.string.how_use_money));
			}
			else if(v.getId() == R.id.buy_coin){
				Intent intent = new Intent(UserCoinActivity.this,BuyCoinActivity.class);
				UserCoinActivity.this.startActivityForResult(intent, FROM_USER_COIN);	
			}else if(v.getId() == R.id.draw_money){
				getPrePayAdjust();
			}else if(v.getId() == R.id.money_detail){
				Intent intent = new Intent(UserCoinActivity.this,MoneyDetailActivity.class);
				UserCoinActivity.this.startActivity(intent);	
			}else if(v.getId() == R.id.draw_detail){
				Intent intent = new Intent(UserCoinActivity.this,DrawDetailActivity.class);
				UserCoinActivity.this.startActivity(intent);	
			}
			
		}
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes only when the buy screen returned RESULT_OK with a non-null Intent; a plain
		// back press from that screen sends no refresh.
		if(data != null){
			if(resultCode == RESULT_OK && requestCode == FROM_USER_COIN){
				startPostData();	
			}
		}
	}
	
	/**
	 * If nobody is logged in, the thread ends without sending any message, so neither the progress
	 * bar nor the text changes.
	 */
	public void startPostData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (LoginUserManager.isLogin()) {
					mHandler.sendEmptyMessage(BEGIN);
					result = CoinManager.getCoinInfo(LoginUserManager
							.getLogingUser().getUsername(), LoginUserManager
							.getLogingUser().getWebToken());
					mHandler.sendEmptyMessage(END);
				}
			}
		}).start();
	}
	
	
	public void startPostCustomerDrawData(final String money,final String real_name){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (LoginUserManager.isLogin()) {
					mHandler.sendEmptyMessage(DRAW_BEGIN);
					WeixinUser user = (WeixinUser)LoginUserManager.getLogingUser();
					
					// Sends the user's name, token and openid together with the configured
					// constants, the amount and the real name; the raw reply goes to the handler
					// in msg.obj.
					String resultData = CoinManager.payCustomerOder(user.getUsername(), 
																 user.getWebToken(),
																 MyConstance.MT_ID, 
																 user.getOpenid(),
																 MyConstance.PAY_METHOD,
																 money, real_name);
					
					// Even a null reply is sent as DRAW_END, so the progress bar is always hidden;
					// the handler skips parsing a null or empty reply.
					Message message = new Message();
					message.obj = resultData;
					message.what = DRAW_END;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	
	/**
	 * Success means return_code equals 1. The server's data text is shown on both success and
	 * failure. A missing key or malformed JSON raises JSONException, which shows the generic error
	 * toast and returns false.
	 */
	private boolean parserPayCustomer(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			if(jsonObject.getInt("return_code") == 1){
				Toast.makeText(this, jsonObject.getString("data"),Toast.LENGTH_SHORT).show();
				return true;
			}else{
				Toast.makeText(this, jsonObject.getString("data"),Toast.LENGTH_SHORT).show();
				return false;
			}
			
		} catch (JSONException e) {
			Toast.makeText(this, "访问出现异常!",Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	
	
	/**
	 * 获取提钱信息
	 */
	public void getPrePayAdjust(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (LoginUserManager.isLogin()) {
					mHandler.sendEmptyMessage(CAN_DRAW_BEGIN);

					// The reply, null included, goes to the handler as CAN_DRAW_END so the
					// progress bar is hidden either way.
					String resultData = CoinManager.getPrepayAdjust(LoginUserManager.getLogingUser().getUsername(), LoginUserManager.getLogingUser().getWebToken() , 0);
					Message message = new Message();
					message.obj = resultData;
					message.what = CAN_DRAW_END;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Same return_code rule as parserPayCustomer, but it shows a toast only on failure, because on
	 * success the pay dialog opens instead.
	 */
	private boolean parserCanPreAdjustResult(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			if(jsonObject.getInt("return_code") == 1){
				return true;
			}else{
				Toast.makeText(this, jsonObject.getString("data"),Toast.LENGTH_SHORT).show();
				return false;
			}
			
		} catch (JSONException e) {
			Toast.makeText(this, "访问出现异常!",Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
}
