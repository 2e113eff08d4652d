/*
 * Runs a red packet screen in which the open-today button fetches a pending red packet on a worker
 * thread, hands the raw reply to a main-thread Handler and shows it in a dialog. Pressing open in
 * that dialog sends a second request and forwards its raw reply to RedpacketDetailActivity. Both
 * requests use SYWUser's username and web token when WeixinUser has no access token, and
 * WeixinUser's otherwise. The entity field, filled while the dialog is built, carries the ids the
 * open request sends, so opening only works after a dialog was shown.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syvolin.manager.RedpacketManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.dordenor.doushang.R;
import com.dordenor.doushang.ui.view.CustomDialog;
import com.dordenor.doushang.ui.view.OnRedPacketDialogClickListener;
import com.dordenor.doushang.ui.view.RedPacketEntity;
import com.dordenor.doushang.ui.view.RedPacketViewHolder;
import com.dordenor.doushang.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class RedpacketActivity extends Activity {
	Button redpacketShowButton;
	Button myRedpacketButton;
	Button openTodayRedpacketButton;
	private RedPacketEntity entity;
	
	/**
	 * Message codes that the worker threads set, so the handler knows which reply parser to call.
	 */
	public final static int PRE_REDPACKET_DATA = 0x1;
	public final static int OPEN_PRE_REDPACKET = 0x2;
	
	/**
	 * At most one dialog is held; it is replaced in showRedPacketDialog and cleared on close and
	 * in onPause.
	 */
	private CustomDialog mRedPacketDialog;
	
	/**
	 * Created on the main thread, so results posted from the worker threads are handled on the UI
	 * thread, where dialogs and activity starts are allowed. A reply that comes after the screen
	 * was left shows no dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PRE_REDPACKET_DATA && !isFinishing() && !isDestroyed()) {
				String preResult = (String) msg.obj;
				parserResult(preResult);		
			} else if (msg.what == OPEN_PRE_REDPACKET) {
				String openResult = (String) msg.obj;
				parserOpenRedpacektResult(openResult);
			}
		}
	};
	
	/**
	 * Nothing is parsed here; the raw reply, possibly null, goes under "result" inside the
	 * "open_redpacket" bundle, the keys RedpacketDetailActivity reads back.
	 */
	private void parserOpenRedpacektResult(String openResult) {
		
		Intent i = new Intent(this, RedpacketDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("result", openResult);
		i.putExtra("open_redpacket", b);
		startActivity(i);
		
	}
		
	/**
	 * Only return_code 1 shows a dialog and other codes do nothing; bad JSON or a missing key is
	 * only logged, and a null reply shows a toast. The keys are passed as stated: name first,
	 * div_name second, id as price and class_id as id.
	 */
	private void parserResult(String result) {
		if (result != null) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				int code = json.getInt("return_code");
				if (code == 1) {
					JSONObject jo = json.getJSONObject("data");
					String divName = jo.getString("name");
					String name = jo.getString("div_name");
					int price = jo.getInt("id");
					int id = jo.getInt("class_id");
					showDialog(divName, name, price, id);
				}
			} catch (JSONException e) {
				L.l(e.toString());
			}
			
		} else {
		    Toast.makeText(this, "获取数据失败!", Toast.LENGTH_SHORT).show();	
		}
	}
	
	/**
	 * Dismissing here keeps a shown dialog from outliving the visible activity window.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mRedPacketDialog != null) {
			if(mRedPacketDialog.isShowing()) {
				mRedPacketDialog.dismiss();
			}
			mRedPacketDialog = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.l("====onCreate====");
		setContentView(R.layout.activity_redpacket);
		redpacketShowButton = (Button)findViewById(R.id.show_redpacket);
		openTodayRedpacketButton = (Button)findViewById(R.id.open_today_redpacket);
		myRedpacketButton = (Button)findViewById(R.id.my_redpacket);
		// The listener tells the buttons apart by comparing the clicked view with each field by
		// identity.
		redpacketShowButton.setOnClickListener(new MyListener());
		openTodayRedpacketButton.setOnClickListener(new MyListener());
		myRedpacketButton.setOnClickListener(new MyListener());
	}
		
	class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v == redpacketShowButton) {	
			} else if(v == openTodayRedpacketButton) { // 打开红包页面
				// Starts the fetch whose reply the handler turns into a dialog.
				getPreRedPacket();								
			} else if(v == myRedpacketButton) { // 查看我的红包
				
			}
		}
	}
	
	/**
	 * The network call runs off the main thread; the message is sent even when the result is null,
	 * which lets parserResult show its failure toast.
	 */
	private void getPreRedPacket() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				String result = null;
				Message m = new Message();
				m.what = PRE_REDPACKET_DATA;
				
				WeixinUser wxUser = WeixinUser.Instance();
				// A null WeixinUser access token selects the SYWUser account for the request.
				if (wxUser.getAccess_token() == null) {
					result = RedpacketManager.getPreRedpacketOrder(SYWUser.Instance().getUsername(), SYWUser.Instance()
							.getWebToken());
				}
				else {
					result = RedpacketManager.getPreRedpacketOrder(WeixinUser.Instance().getUsername(), WeixinUser.Instance()
							.getWebToken());
				}
				
				m.obj = result;
				mHandler.sendMessage(m);		
			}		
		}).start();		
	}
	
	/**
	 * Reads entity from the worker thread; it was set in showDialog before the dialog with the
	 * open button existed.
	 */
	private void openPreRedpacket() {
		new Thread(new Runnable(){
			@Override
			public void run() {
	
				String result = null;
				WeixinUser wxUser = WeixinUser.Instance();
				if (wxUser.getAccess_token() == null) {
					result = RedpacketManager.openPreRedpacket(SYWUser.Instance().getUsername(), SYWUser.Instance()
							.getWebToken(), entity.redpacketId, entity.redpacket_class_id);
				}
				else {
					result = RedpacketManager.openPreRedpacket(WeixinUser.Instance().getUsername(), WeixinUser.Instance()
							.getWebToken(), entity.redpacketId, entity.redpacket_class_id);
				}
				
				Message m = new Message();
				m.what = OPEN_PRE_REDPACKET;
				m.obj = result;
				mHandler.sendMessage(m);
				// Logs after the message is sent, so the handler may already be handling the
				// reply.
				L.l("=======open result:" + result);
			}		
		}).start();		
	}
	
	public void showDialog(String name, String divName, int price, int id) {
		// The entity gets a fixed image URL; only the four parsed values vary between dialogs.
		entity = new RedPacketEntity(name, "http://upload.example/20171205180511192.png", divName, price, id);
		showRedPacketDialog(entity);
	}
	
	/**
	 * Any earlier dialog is dismissed first so two never stack; setCancelable(false) means back or
	 * an outside tap does not close it, only the close button or onPause.
	 */
	public void showRedPacketDialog(RedPacketEntity entity) {
		if (mRedPacketDialog != null) {
			if(mRedPacketDialog.isShowing()) {
				mRedPacketDialog.dismiss();
			}
			mRedPacketDialog = null;
		}
		
		View view = View.inflate(this, R.layout.dialog_red_packet, null);
		RedPacketViewHolder holder = new RedPacketViewHolder(this, view);
		mRedPacketDialog = new CustomDialog(this, view , R.style.custom_dialog);
		mRedPacketDialog.setCancelable(false);
		
		holder.setData(entity);
		holder.setOnRedPacketDialogClickListener(new OnRedPacketDialogClickListener() {

			@Override
			public void onCloseClick() {
				mRedPacketDialog.dismiss();
				mRedPacketDialog = null;
			}

			@Override
			public void onOpenClick() {
				// The dialog stays shown while the request runs; its reply opens the detail screen
				// via the handler.
				openPreRedpacket();
			}
		});
		
		mRedPacketDialog.show();
	}
}
