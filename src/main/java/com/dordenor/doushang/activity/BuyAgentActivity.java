/*
 * Lists VIP goods fetched from the server as buttons, and buys one by asking the server for a
 * prepaid order and passing the signed order fields to the Weixin payment API. Network calls run
 * on new background threads, which report back to mHandler through what-codes. The handler updates
 * the shared wait dialog and, once an order arrives, hands it to parseString to build the PayReq.
 * The payment result comes back through sendCode, registered in onCreate: on success the user's
 * group and rules are refreshed, and on cancellation the stored order is cancelled. goodsVipsList
 * and currentOrderId carry state between these steps.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.goods.Goods;
import com.syvolin.goods.GoodsVip;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.PostUnpayOrderManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.dordenor.doushang.R;
import com.dordenor.doushang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyAgentActivity extends Activity implements WXPayEntryActivity.PayFinishInterface{
	private Context mContext;
	private Button returnBuyButton;
	private Button vipListButton;
	private LinearLayout vipGoodsLayout;
	private TextView infoTextView;
	private IWXAPI api;
	/**
	 * Message what-codes posted by the worker threads; each BEGIN/END pair brackets one server
	 * request.
	 */
	private final int BEGIN_GET_GOODS = 1;
	private final int END_GET_GOODS = 2;
	private final int BEGIN_GET_ORDERS = 3;
	private final int END_GET_ORDERS = 4;
	private final int UPDATE_INFO_FAIL = 5;
	private final int UPDATE_INFO_SUCCESS = 6;
	private DialogPlus mdialog;
	/**
	 * Filled by parseResultToJson on the goods thread; the index of each entry is also the view id
	 * of its button, which MyOnClickListener uses to find the goods again.
	 */
	private ArrayList<GoodsVip> goodsVipsList = new ArrayList<GoodsVip>();
	/**
	 * Order id of the last prepaid order returned by the server; stays -1 until parseString
	 * succeeds, and cancelPayOrder does nothing while it is not positive.
	 */
	private int currentOrderId = -1;
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch the dialog and views that the worker threads leave alone.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == BEGIN_GET_GOODS) {
				// The dialog is created here, on the goods fetch started in onCreate; the later
				// order messages reuse this instance and only change its text.
				createDialog();
				TextView tView = (TextView)mdialog.findViewById(R.id.info);
				tView.setText("正在获取商品...");
				mdialog.show();
			}
			else if (msg.what == END_GET_GOODS) {
				mdialog.dismiss();
				// goodsVipsList is complete by now, because the worker thread posts END_GET_GOODS
				// only after parseResultToJson returns.
				showVipGoods();
			}
			else if (msg.what == BEGIN_GET_ORDERS) {
				TextView tView = (TextView)mdialog.findViewById(R.id.info);
				tView.setText("感谢购买,开始向服务器请求生成订单...");
				mdialog.show();
			}
			else if (msg.what == END_GET_ORDERS) {
				if (mdialog != null) {
					TextView tView = (TextView)mdialog.findViewById(R.id.info);
					tView.setText("服务器返回订单成功,正在向微信请求支付...");
				}
				// msg.obj is the raw server response; a malformed string or any exception while
				// parsing falls to parseString's catch, which dismisses the dialog and shows a
				// failure toast.
				parseString((String)msg.obj);
			}
			else if (msg.what == UPDATE_INFO_SUCCESS) {
				if (mdialog != null) {
					mdialog.dismiss();
				}
				Toast.makeText(BuyAgentActivity.this, "恭喜!升级VIP成功!", Toast.LENGTH_SHORT).show();
			}
			else if (msg.what == UPDATE_INFO_FAIL) {
				if (mdialog != null) {
					mdialog.dismiss();
				}
				Toast.makeText(BuyAgentActivity.this, "升级VIP失败!", Toast.LENGTH_SHORT).show();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_buy_agent);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		infoTextView = (TextView)findViewById(R.id.goods);
		vipListButton = (Button)findViewById(R.id.vip_list);
		infoTextView.setVisibility(View.INVISIBLE);
		returnBuyButton = (Button)findViewById(R.id.return_buy);
		vipGoodsLayout = (LinearLayout)findViewById(R.id.goods_layout);
		returnBuyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BuyAgentActivity.this.finish();
			}
		});
		vipListButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyAgentActivity.this,VipUserActivity.class);
				BuyAgentActivity.this.startActivity(intent);
			}
		});
		// Posts BEGIN_GET_GOODS, which creates mdialog before any buy button exists.
		startGetClassGoods();
		// Registers this activity so WXPayEntryActivity forwards payment result codes to sendCode.
		WXPayEntryActivity.setPayFinishInterface(this);
	}
	
	/**
	 * Shared listener for every goods button: v.getId() is the list index set in showVipGoods.
	 * Without a Weixin access token, the order is posted for the SYW user instead.
	 */
	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			boolean iswinxinok = api.getWXAppSupportAPI() >= 0x22000001;
			if (iswinxinok) {
				if (WeixinUser.Instance().getAccess_token() == null) {
					startPostPreOrdersBySYW(goodsVipsList.get(v.getId()), SYWUser.Instance() , MyConstance.PAY_METHOD , MyConstance.PAY_TAG_WEIXIN);
				}
				else {
					startPostPreOrderByWeixin(goodsVipsList.get(v.getId()), WeixinUser.Instance() , MyConstance.PAY_METHOD , MyConstance.PAY_TAG_WEIXIN);
				}
			}
			else {
				Toast.makeText(BuyAgentActivity.this, "微信版本太低,不支持支付。", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * Builds a centred DialogPlus with the wait layout; each handler stage rewrites its R.id.info
	 * text.
	 */
	private void createDialog() {	
		mdialog = DialogPlus.newDialog(this)
		.setContentHolder(new ViewHolder(R.layout.logout_wait_layout))
		.setGravity(Gravity.CENTER)
		.create();
	}
	
	/**
	 * Result code 0 refreshes the user info on a background thread, -2 cancels the pending order
	 * on the server, and any other code only shows an error toast.
	 */
	@Override
	public void sendCode(int retcode){
        if(retcode == 0){
        	Toast.makeText(this, "恭喜!购买代理成功!我们正在帮您更新数据...", Toast.LENGTH_SHORT).show();
        	updateUserInfo();
        }else if (retcode == -2) {
        	Toast.makeText(this, "购买代理订单被取消。", Toast.LENGTH_SHORT).show();
        	cancelPayOrder();
		}else{
            Toast.makeText(this, "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等.", Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * Runs on its own thread; updateInfoNow reports the outcome to mHandler, and the user is saved
	 * to preferences whether the update worked or not. If neither branch applies, nothing is
	 * posted and no toast appears.
	 */
	private void updateUserInfo() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String utResult = null;
				// A Weixin user with a web token takes precedence. The refreshed user
				// is written back to preferences after the update.
				if (WeixinUser.Instance().getWebToken() != null) {
					utResult = LoginUserManager.updateUserInfo(WeixinUser.Instance().getUsername(), WeixinUser.Instance().getWebToken());
					// A WeixinUser is passed where a SYWUser is expected, so one update routine
					// serves both login types.
					updateInfoNow(WeixinUser.Instance(), utResult);
					MyPreferenceUtil.setWeixinUserLocal(mContext, WeixinUser.Instance().toString());				
				}else if (SYWUser.Instance() != null) {
					utResult = LoginUserManager.updateUserInfo(SYWUser.Instance().getUsername(), SYWUser.Instance().getWebToken());
					updateInfoNow(SYWUser.Instance(), utResult);
					MyPreferenceUtil.setSYWUserLocal(mContext, SYWUser.Instance().toString());
				}
			}
		}).start();
		
	}
	/**
	 * Succeeds only when status is 1, group_id is positive and rules is present; it then stores
	 * both on the user and posts UPDATE_INFO_SUCCESS. Every other case posts UPDATE_INFO_FAIL,
	 * including a null response or a missing key, which getInt or getString turns into a
	 * JSONException. Example: status 1 with group_id 0 fails.
	 */
	private void updateInfoNow(SYWUser user , String resultString){
		if (resultString == null) {
			L.l("=====数据错误==!");
			mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			if (jsonObject.getInt("status") == 1) {
				int group_id = jsonObject.getInt("group_id");
				String rules = jsonObject.getString("rules");
				if (group_id > 0 && rules != null) {
					user.setGroupId(group_id);
					user.setRules(rules);
					L.l("=====更新信息成功==!");
					mHandler.sendEmptyMessage(UPDATE_INFO_SUCCESS);
					return;
				}
			}
			mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
		}
	}
	/**
	 * The token choice mirrors updateUserInfo: the Weixin web token first, then the SYW user's.
	 */
	private void cancelPayOrder(){
		if (currentOrderId > 0) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (WeixinUser.Instance().getWebToken() != null) {
						PostUnpayOrderManager.cancelPayOrder(currentOrderId, WeixinUser.Instance().getWebToken());
					}
					else if (SYWUser.Instance() != null) {
						PostUnpayOrderManager.cancelPayOrder(currentOrderId, SYWUser.Instance().getWebToken());
					}
				}
			}).start();
		}
	}
	/**
	 * Requests the goods list with a fixed class filter. The list is parsed into goodsVipsList on
	 * the worker thread before END_GET_GOODS is posted.
	 */
	public void startGetClassGoods() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = BEGIN_GET_GOODS;
				mHandler.sendMessage(msg);
				String resultString = MyHttpHelper.sendGet(MyConstance.GET_CLASS_DETAIL_GOODS, "class_id=59");
				parseResultToJson(resultString);
				Message msg2 = new Message();
				msg2.obj = resultString;
				msg2.what = END_GET_GOODS;
				mHandler.sendMessage(msg2);
			}
		}).start();
	}
	private void showVipGoods(){
		// Each button's id is its index i in goodsVipsList, which the click listener reads back;
		// an empty list leaves only the help text added below.
		if (goodsVipsList.size() > 0) {
			for (int i = 0; i < goodsVipsList.size(); i++) {
				Button button = new Button(this);
				button.setText(goodsVipsList.get(i).getName());
				button.setId(i);
				button.setOnClickListener(new MyOnClickListener());
				vipGoodsLayout.addView(button);
			}
		}
		addVipHelp();
	}
	private void addVipHelp(){
		TextView textView = new TextView(this);
		textView.setText(R.string.agent_help_info);
		textView.setBackgroundColor(Color.parseColor("#22ffffff"));
		textView.setTextColor(Color.WHITE);
		textView.setPadding(0, 5, 0, 0);
		vipGoodsLayout.addView(textView);
	}
	/**
	 * Both order methods follow the same sequence: post BEGIN_GET_ORDERS, make the blocking
	 * request, then post END_GET_ORDERS with the response for parseString on the main thread. They
	 * differ only in the user type and the manager call.
	 */
	private void startPostPreOrdersBySYW(final Goods goods , final SYWUser user ,			
			final String paymethod , final int pay_tag) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = BEGIN_GET_ORDERS;
				mHandler.sendMessage(msg);
				String resultString = PostUnpayOrderManager.PostGoodsBySYW(goods, user, paymethod, pay_tag);
				Message msg2 = new Message();
				msg2.what = END_GET_ORDERS;
				msg2.obj = resultString;
				mHandler.sendMessage(msg2);
			}
		}).start();
	}
	private void startPostPreOrderByWeixin(final Goods goods , final WeixinUser user ,			
			final String paymethod , final int pay_tag) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = BEGIN_GET_ORDERS;
				mHandler.sendMessage(msg);
				String resultString = PostUnpayOrderManager.PostGoodsByWeixin(goods, user, paymethod, pay_tag);
				Message msg2 = new Message();
				msg2.what = END_GET_ORDERS;
				msg2.obj = resultString;
				mHandler.sendMessage(msg2);
			}
		}).start();
	}
	/**
	 * Expects a JSON array of goods objects, each with the int fields id, class_id, detail_id,
	 * price, group_id and days and a string name. A bad element stops parsing there, and goods
	 * added before it stay in the list.
	 */
	private void parseResultToJson(String result){
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int id = jsonObject.getInt("id");
				int class_id = jsonObject.getInt("class_id");
				int detail_id = jsonObject.getInt("detail_id");
				int price = jsonObject.getInt("price");
				String name = jsonObject.getString("name");
				int group_id = jsonObject.getInt("group_id");
				int days = jsonObject.getInt("days");
				GoodsVip vip = new GoodsVip(id, class_id, detail_id, name, price, group_id, days);
				goodsVipsList.add(vip);
			}
		} catch (JSONException e) {
			L.l("====e:"+e);
		}
	}
	/**
	 * Expects status 1 with a data object of signed payment fields and an order_id. The fields are
	 * copied into PayReq unchanged; any other status shows the failure toast.
	 */
	private void parseString(String pay_result){
		try {
			JSONObject pay_result_json = new JSONObject(pay_result);
			int pay_status = pay_result_json.getInt("status");
			if (pay_status == 1) {
						JSONObject data = pay_result_json
								.getJSONObject("data");
						PayReq request = new PayReq();
						request.appId = data.getString("appid");
						request.partnerId = data
								.getString("partnerid");
						request.prepayId = data
								.getString("prepayid");
						request.nonceStr = data
								.getString("noncestr");
						request.timeStamp = data
								.getString("timestamp");
						request.packageValue = data
								.getString("package");
						request.sign = data.getString("sign");
						// Wraps the order id in a JSON object: an order_id of "42" gives
						// {"order_id":42}.
						request.extData =  "{\"order_id\":" + pay_result_json.getString("order_id")+"}";
						// Stored so that a cancelled payment (sendCode -2) can cancel this order;
						// a non-numeric order_id throws NumberFormatException, which the catch
						// below turns into the failure toast.
						currentOrderId = Integer.parseInt(pay_result_json.getString("order_id"));
						if (mdialog != null && mdialog.isShowing()) {
							mdialog.dismiss();
						}
						// The return value only says whether the request was handed to the Weixin
						// app; the payment outcome arrives separately through sendCode.
						if (api.sendReq(request)) {
							Toast.makeText(this, "成功发起支付请求,等待您的支付!", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(this, "微信支付请求失败。", Toast.LENGTH_SHORT).show();
						}
			}else {
				net.sourceforge.simcpux.L.l("========return " + pay_status);
				if (mdialog != null && mdialog.isShowing()) {
					mdialog.dismiss();
				}
				Toast.makeText(this, "获取订单失败。", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			net.sourceforge.simcpux.L.l("==========PAY_GET异常："+e.getMessage());
			if (mdialog != null && mdialog.isShowing()) {
				mdialog.dismiss();
			}
			Toast.makeText(this, "获取订单失败。", Toast.LENGTH_SHORT).show();
		}
	}
}
