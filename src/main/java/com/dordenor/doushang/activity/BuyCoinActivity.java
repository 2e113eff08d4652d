/*
 * Lets the user pick a coin product and pay for it through WeChat. On creation a worker thread
 * fetches the products of class 6 and parses them into goddsCoinList. It then posts to mHandler,
 * which on the UI thread adds one button per product. A button click posts a pre-order on another
 * thread, by either the WeChat-user or the SYWUser route, and mHandler passes the server reply to
 * parseString, which builds a PayReq, stores the order id and sends the request to WeChat. The
 * outcome later arrives in sendCode, which either finishes with RESULT_OK or cancels the stored
 * order.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.syvolin.goods.GoodsCoin;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.manager.PostUnpayOrderManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;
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

public class BuyCoinActivity extends Activity implements WXPayEntryActivity.PayFinishInterface {

    private Context mContext;
    private TextView infoTextView;
    private Button returnBuyButton;
    private IWXAPI api;
    private LinearLayout coinGoodsLayout;
    private DialogPlus mdialog;
    /**
     * Filled by parseResultToJson on the worker thread before END_GET_GOODS is posted; each index
     * is also the id of the matching product button.
     */
    private ArrayList<GoodsCoin> goddsCoinList= new ArrayList<>();
    /**
     * Message codes for mHandler; worker threads post BEGIN/END pairs around each network call so
     * the wait dialog is shown and updated on the UI thread.
     */
    private final int BEGIN_GET_GOODS=1;
    private final int END_GET_GOODS=2;
    private final int BEGIN_GET_ORDERS=3;
    private final int END_GET_ORDERS=4;
    private final int UPDATE_INFO_FAIL=5;
    private final int UPDATE_INFO_SUCCESS=6;
    /**
     * Order id from the last successful pre-order reply; stays -1 until then, and cancelPayOrder
     * acts only when it is positive.
     */
    private int currentOrderId=-1;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_buy_coin);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        infoTextView = (TextView) findViewById(R.id.goods);
        infoTextView.setVisibility(View.INVISIBLE);
        returnBuyButton = (Button) findViewById(R.id.return_buy);
        coinGoodsLayout = (LinearLayout) findViewById(R.id.goods_layout);
        returnBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyCoinActivity.this.finish();
            }
        });

        startGetClassGoods();
        // Registers this activity as the receiver of payment results from WXPayEntryActivity, so
        // sendCode runs when a payment finishes.
        WXPayEntryActivity.setPayFinishInterface(this);
    }

    /**
     * Created with the activity on the UI thread, so every message is handled there and may touch
     * views and the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == BEGIN_GET_GOODS) {
                // The dialog is built only here; the order-status branches below reuse this same
                // instance.
                createDialog();
                TextView infoTextView = (TextView) mdialog.findViewById(R.id.info);
                infoTextView.setText("正在获取商品...");
                mdialog.show();
            }else if (msg.what == END_GET_GOODS) {
                mdialog.dismiss();
                // The list is already complete here because the worker parses the response before
                // posting END_GET_GOODS.
                showVipGoods();
            }else if (msg.what == BEGIN_GET_ORDERS) {
                TextView infoTextView = (TextView) mdialog.findViewById(R.id.info);
                infoTextView.setText("感谢购买,开始向服务器请求生成订单...");
                mdialog.show();
            }else if (msg.what == END_GET_ORDERS) {
                if (mdialog!=null) {
                    TextView infoTextView = (TextView) mdialog.findViewById(R.id.info);
                    infoTextView.setText("服务器返回订单成功,正在向微信请求支付...");
                }
                // msg.obj carries the raw pre-order response string returned by
                // PostUnpayOrderManager.
                parseString((String) msg.obj);
            }else if (msg.what == UPDATE_INFO_SUCCESS) {
                if (mdialog!=null) {
                    mdialog.dismiss();
                }
                Toast.makeText(BuyCoinActivity.this, "恭喜!升级VIP成功!", Toast.LENGTH_SHORT).show();
            }else if (msg.what == UPDATE_INFO_FAIL) {
                if (mdialog!=null) {
                    mdialog.dismiss();
                }
                Toast.makeText(BuyCoinActivity.this, "升级VIP失败!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void createDialog(){
        mdialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.logout_wait_layout))
                .setGravity(Gravity.CENTER)
                .create();
    }

    @Override
    public void sendCode(int code) {
        // 0 means paid and -2 means the user cancelled; any other code is reported as a generic
        // signature or app-id error.
        if (code==0) {
            Toast.makeText(BuyCoinActivity.this, "恭喜!支付成功!我们正在帮您更新数据...", Toast.LENGTH_SHORT).show();
            updateUserInfo();
        }else if (code==-2) {
            Toast.makeText(BuyCoinActivity.this, "订单被取消。", Toast.LENGTH_SHORT).show();
            cancelPayOrder();
        }else {
            Toast.makeText(BuyCoinActivity.this, "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns RESULT_OK with an empty Intent and closes, leaving the calling activity to refresh
     * the user's data.
     */
    private void updateUserInfo() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
    private void cancelPayOrder() {
        // Nothing to cancel until parseString has stored an order id from a successful pre-order
        // reply.
        if (currentOrderId>0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Prefers the WeChat login's web token and falls back to SYWUser's; the
                    // blocking call runs off the UI thread and its result is not used.
                    if (WeixinUser.Instance().getWebToken()!=null) {
                        PostUnpayOrderManager.cancelPayOrder(currentOrderId, WeixinUser.Instance().getWebToken());
                    }else if (SYWUser.Instance()!=null) {
                        PostUnpayOrderManager.cancelPayOrder(currentOrderId, SYWUser.Instance().getWebToken());
                    }
                }
            }).start();
        }
    }
    private void showVipGoods(){
        if (goddsCoinList.size()>0) {
            for (int i = 0; i < goddsCoinList.size(); i++) {
                Button addButton = new Button(this);
                addButton.setText(goddsCoinList.get(i).getName());
                // The button id is the list index, which MyOnClickListener uses to look up the
                // product; for example, the third product gets id 2.
                addButton.setId(i);
                addButton.setOnClickListener(new MyOnClickListener());
                coinGoodsLayout.addView(addButton);
            }
        }
    }

    /**
     * Pre-order for users without a WeChat access token; brackets the blocking PostGoodsBySYW call
     * with BEGIN_GET_ORDERS and END_GET_ORDERS so the UI thread shows progress and then parses the
     * reply.
     */
    private void startPostPreOrdersBySYW(final Goods goods,final SYWUser user,final String paymethod,final int pay_tag){
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = new android.os.Message();
                msg.what = BEGIN_GET_ORDERS;
                mHandler.sendMessage(msg);
                String result = PostUnpayOrderManager.PostGoodsBySYW(goods,user, paymethod, pay_tag);
                android.os.Message msg2 = new android.os.Message();
                msg2.what = END_GET_ORDERS;
                msg2.obj = result;
                mHandler.sendMessage(msg2);
            }
        }).start();
    }
    /**
     * Same flow as startPostPreOrdersBySYW, but the order is sent with the WeChat user's
     * credentials.
     */
    private void startPostPreOrderByWeixin(final Goods goods, final WeixinUser user, final String paymethod, final int pay_tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = new android.os.Message();
                msg.what = BEGIN_GET_ORDERS;
                mHandler.sendMessage(msg);
                String result = PostUnpayOrderManager.PostGoodsByWeixin(goods, user, paymethod, pay_tag);
                android.os.Message msg2 = new android.os.Message();
                msg2.what = END_GET_ORDERS;
                msg2.obj = result;
                mHandler.sendMessage(msg2);
            }
        }).start();
    }
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // minimum WeChat API level that supports payment
            boolean isPaySupported = api.getWXAppSupportAPI()>=570425345;
            if (isPaySupported) {
                // A null WeChat access token selects the SYWUser route; both routes send the same
                // pay method and WeChat pay tag.
                if (WeixinUser.Instance().getAccess_token()==null) {
                    startPostPreOrdersBySYW(goddsCoinList.get(v.getId()),SYWUser.Instance(), MyConstance.PAY_METHOD, MyConstance.PAY_TAG_WEIXIN);
                }else {
                    startPostPreOrderByWeixin(goddsCoinList.get(v.getId()), WeixinUser.Instance(), MyConstance.PAY_METHOD, MyConstance.PAY_TAG_WEIXIN);
                }
            }else {
                Toast.makeText(BuyCoinActivity.this, "微信版本太低,不支持支付。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches products of class_id 6 on a worker thread and parses them on that same thread,
     * before END_GET_GOODS tells the UI thread to build the buttons.
     */
    public void startGetClassGoods(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = new android.os.Message();
                msg.what = BEGIN_GET_GOODS;
                mHandler.sendMessage(msg);
                String result = MyHttpHelper.sendGet(MyConstance.GET_CLASS_DETAIL_GOODS, "class_id=6");
                parseResultToJson(result);
                android.os.Message msg2 = new android.os.Message();
                msg2.obj = result;
                msg2.what = END_GET_GOODS;
                mHandler.sendMessage(msg2);
            }
        }).start();
    }

    /**
     * Expects a JSON object with status and a top-level order_id, plus, when status is 1, a data
     * object holding the signed WeChat pay fields; any other status or any exception dismisses the
     * dialog and shows the order-failed toast.
     */
    private void parseString(String httpResult) {
        JSONObject json;
        try {
            json = new JSONObject(httpResult);
            int status = json.getInt("status");
            if (status==1) {
                JSONObject result = json.getJSONObject("data");
                PayReq req = new PayReq();
                req.appId = result.getString("appid");
                req.partnerId = result.getString("partnerid");
                req.prepayId = result.getString("prepayid");
                req.nonceStr = result.getString("noncestr");
                req.timeStamp = result.getString("timestamp");
                req.packageValue = result.getString("package");
                req.sign = result.getString("sign");
                // The order id is wrapped as a JSON object in extData; for example, order_id 42
                // gives {"order_id":42}.
                req.extData = "{\"order_id\":"+json.getString("order_id")+"}";
                // Integer.parseInt throws on a non-numeric id, and the catch below then treats it
                // as a failed order before any request is sent.
                currentOrderId=Integer.parseInt(json.getString("order_id"));
                if (mdialog!=null&&mdialog.isShowing()) {
                    mdialog.dismiss();
                }
                // A true result only means the request was handed to WeChat; the payment outcome
                // arrives later in sendCode.
                boolean flag  = api.sendReq(req);
                if (flag) {
                    Toast.makeText(BuyCoinActivity.this, "成功发起支付请求,等待您的支付!", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(BuyCoinActivity.this, "微信支付请求失败。", Toast.LENGTH_SHORT).show();
                }
            }else {
                net.sourceforge.simcpux.L.l("========return "+status);
                if (mdialog!=null&&mdialog.isShowing()) {
                    mdialog.dismiss();
                }
                Toast.makeText(BuyCoinActivity.this, "生成订单失败,请稍后重试。", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            net.sourceforge.simcpux.L.l("==========PAY_GET异常："+e.getMessage());
            if (mdialog!=null&&mdialog.isShowing()) {
                mdialog.dismiss();
            }
            Toast.makeText(BuyCoinActivity.this, "生成订单失败,请稍后重试。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a JSON array of objects with id, class_id, detail_id, price, name and score; a
     * malformed element stops the loop, keeping the products already added and dropping the rest.
     */
    private void parseResultToJson(String httpResult) {
        try {
            JSONArray jsonarray = new JSONArray(httpResult);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonstore = jsonarray.getJSONObject(i);
                int id = jsonstore.getInt("id");
                int class_id = jsonstore.getInt("class_id");
                int detail_id = jsonstore.getInt("detail_id");
                int price = jsonstore.getInt("price");
                String name = jsonstore.getString("name");
                int score = jsonstore.getInt("score");
                GoodsCoin goodsCoin = new GoodsCoin(id,  class_id,  detail_id,  name, price,  score);
                // Appends without clearing, so each call adds to whatever the list already holds.
                goddsCoinList.add(goodsCoin);
            }
        } catch (JSONException e) {
            L.l("====e:"+e);
        }
    }

}
