/*
 * Shows a grid of VIP goods fetched from the server, lets a logged-in user who has ticked the
 * agreement pick one and buy it, and then refreshes that user's membership data. All network work
 * (goods list, pre-order post, user refresh, order cancel) runs on worker threads, which report
 * back through mHandler; its BEGIN/END message codes drive the shared wait dialog mdialog and the
 * next step. The pre-order reply goes to parseString, which starts either an Alipay task, whose
 * result returns through mPayHandler, or a WeChat PayReq, whose result returns through sendCode.
 * Success on either path calls updateUserInfo, while a WeChat cancel or a non-success Alipay
 * result calls cancelPayOrder with the order id kept in currentOrderId.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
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
import com.dordenor.doushang.adapter.VipGoodGridViewAdapter;
import com.dordenor.doushang.alipay.PayResult;
import com.dordenor.doushang.camera.view.AppQuitDialog;
import com.dordenor.doushang.utils.SharedPreferencesUtils;
import com.dordenor.doushang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PayFinishInterface so that WXPayEntryActivity can pass WeChat payment results to
 * sendCode once onCreate has registered this instance.
 */
public class BuyVipActivity extends AppCompatActivity implements WXPayEntryActivity.PayFinishInterface{
    private IWXAPI api;
    private DialogPlus mdialog;
    private Button buyVipButton;
    /**
     * Filled on the goods worker thread by parseResultToJson and read on the UI thread only after
     * END_GET_GOODS. It starts empty, so a failed fetch leaves it empty and the buy button reports
     * that no goods were loaded.
     */
    private ArrayList<GoodsVip> goodsVipsList = new ArrayList<GoodsVip>();
    private VipGoodGridViewAdapter vipGoodGridViewAdapter;

    private GridView vipGoodGridView;
    private ImageButton selectedVipImageButton;
    private Button vipBuyButton;
    private Context mContext;
    /**
     * Message codes for mHandler. Each BEGIN/END pair brackets one worker-thread request.
     * SDK_PAY_FLAG and SDK_AUTH_FLAG reuse the values 1 and 2, but they go to mPayHandler, so the
     * two sets never meet.
     */
    private final int BEGIN_GET_GOODS = 1;
    private final int END_GET_GOODS = 2;

    private final int BEGIN_GET_ORDERS = 3;
    private final int END_GET_ORDERS = 4;
    private final int UPDATE_INFO_FAIL = 5;
    private final int UPDATE_INFO_SUCCESS = 6;

    /**
     * -1 means no order has been created yet. parseString sets the server's order id here, and
     * cancelPayOrder acts only when the value is above zero.
     */
    private int currentOrderId = -1;
    /**
     * Holds the pay tag that the server returned, not the one that was requested. It decides which
     * payment SDK parseString starts.
     */
    private int current_pay_tag = 0;

    private Button returnBuyButton;
    /**
     * Index into the filtered goodsVipsList, not into the server array. showVipGoods keeps it
     * inside the list.
     */
    private int SELECTED_INDEX = 2;//默认选中
    /**
     * Kept so that a repeated showBuyMethodDialog call can close the previous dialog before
     * building a new one.
     */
    private Dialog pay_method_dialog = null;


    /**
     * Returns RESULT_OK to the caller with the extra "from". It is called with "buy_vip" after a
     * successful membership refresh.
     */
    private void finishLoginUserActivity(String from) {
        Intent intent = new Intent();
        intent.putExtra("from", from);
        setResult(Activity.RESULT_OK, intent);
        finish(); // finish掉这个activity
    }

    /**
     * Builds a new wait dialog each time it is called. Only BEGIN_GET_GOODS calls it, so the later
     * order messages reuse that same instance.
     */
    private void createDialog() {
        mdialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.logout_wait_layout))
                .setGravity(Gravity.CENTER).create();
    }

    /**
     * Receives the WeChat result code: 0 refreshes the user's data, -2 cancels the pending order,
     * and any other value only shows an error toast.
     */
    @Override
    public void sendCode(int code) {
        if (code == 0) {
            //支付成功！
            Toast.makeText(BuyVipActivity.this, "恭喜!支付成功!我们正在帮您更新数据...",
                    Toast.LENGTH_SHORT).show();

            updateUserInfo();
        } else if (code == -2) {
            //订单被取消
            Toast.makeText(BuyVipActivity.this, "订单被取消。",
                    Toast.LENGTH_SHORT).show();
            cancelPayOrder();
        } else {
            // The literal 0 passed as the duration is the value of Toast.LENGTH_SHORT.
            Toast.makeText(
                    BuyVipActivity.this,
                    "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等.",
                    0).show();
        }
    }

    /**
     * Picks the account to refresh. The WeChat user is chosen when it holds a web token; otherwise
     * the SYW user is chosen when its instance exists. The server reply is applied through
     * updateInfoNow, and the user is then saved to preferences as its string form.
     */
    private void updateUserInfo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WeixinUser.Instance().getWebToken() != null) {
                    String result = LoginUserManager.updateUserInfo(WeixinUser.Instance().getUsername(), WeixinUser.Instance().getWebToken());
                    updateInfoNow(WeixinUser.Instance(), result);
                    // Saving comes after updateInfoNow, so the stored string carries the new
                    // group, rules and times only when the reply passed its checks.
                    MyPreferenceUtil.setWeixinUserLocal(BuyVipActivity.this, WeixinUser.Instance().toString());
                } else if (SYWUser.Instance() != null) {
                    String result = LoginUserManager.updateUserInfo(SYWUser.Instance().getUsername(), SYWUser.Instance().getWebToken());
                    updateInfoNow(SYWUser.Instance(), result);
                    MyPreferenceUtil.setSYWUserLocal(BuyVipActivity.this, SYWUser.Instance().toString());
                }
            }
        }).start();
    }

    /**
     * Called on the worker thread. It reports to the UI only through mHandler. If status is not 1,
     * or group_id is not positive, UPDATE_INFO_FAIL is sent.
     */
    private void updateInfoNow(SYWUser mUser, String result){
        if(result != null) {
            JSONObject ret = null;
            try {
                ret = new JSONObject(result);
                // getInt and getString throw JSONException on a missing key, so a reply lacking
                // any of the five fields ends in the catch below.
                if (ret.getInt("status") == 1) {
                    int groupId = ret.getInt("group_id");
                    String rules = ret.getString("rules");
                    int fromTime = ret.getInt("from_time");
                    int endTime = ret.getInt("end_time");
                    // A status of 1 is not enough on its own. For example, status 1 with group_id
                    // 0 still sends UPDATE_INFO_FAIL and leaves the user unchanged.
                    if (groupId > 0 && rules != null) {
                        mUser.setGroupId(groupId);
                        mUser.setRules(rules);
                        mUser.setFromTime(fromTime);
                        mUser.setEndTime(endTime);

                        mHandler.sendEmptyMessage(UPDATE_INFO_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
                    }
                } else {
                    mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
            }
        }else{
            L.l("=====数据错误==!");
            mHandler.sendEmptyMessage(UPDATE_INFO_FAIL);
        }
    }

    /**
     * Cancels on the server only when an order id was received. The request runs on its own thread
     * and its result is not read, and the token is chosen the same way as in updateUserInfo.
     */
    private void cancelPayOrder(){
        if(currentOrderId > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(WeixinUser.Instance().getWebToken() != null)
                        PostUnpayOrderManager.cancelPayOrder(currentOrderId, WeixinUser.Instance().getWebToken());
                    else if(SYWUser.Instance() != null)
                        PostUnpayOrderManager.cancelPayOrder(currentOrderId, SYWUser.Instance().getWebToken());
                }
            }).start();
        }
    }


    /**
     * Runs on the UI thread after END_GET_GOODS. For example, the default index 2 with a two-item
     * list becomes 1. When the list is empty, the grid gets no adapter.
     */
    private void showVipGoods(){
        if (goodsVipsList.size() > 0) {
            SELECTED_INDEX = Math.min(SELECTED_INDEX, goodsVipsList.size() - 1);
            vipGoodGridViewAdapter = new VipGoodGridViewAdapter(this, goodsVipsList);
            vipGoodGridView.setAdapter(vipGoodGridViewAdapter);
            vipGoodGridViewAdapter.setSeclection(SELECTED_INDEX);
            vipGoodGridViewAdapter.notifyDataSetChanged();
        }

        addVipHelp();
    }

    private void addVipHelp(){
        TextView vipHelpTextView = new TextView(this);
        vipHelpTextView.setText(R.string.vip_help_info);
        vipHelpTextView.setBackgroundColor(Color.parseColor("#22ffffff"));
        vipHelpTextView.setTextColor(Color.GRAY);
        vipHelpTextView.setPadding(0, 5, 0, 0);
    }

    /**
     * Requires a login before opening the pay-method dialog for the clicked view; otherwise it
     * only shows a toast.
     */
    class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(LoginUserManager.isLogin()) {
                showBuyMethodDialog(v);
            }else{
                Toast.makeText(BuyVipActivity.this, "请到首页【我的】进行登录再来购买VIP哟~！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any earlier dialog is dismissed and dropped first. The back-button listener closes this
     * dialog, checks WeChat support and then posts a pre-order for the goods entry whose index is
     * the clicked view's id.
     */
    protected void showBuyMethodDialog(final View v) {
        if (pay_method_dialog != null) {
            if (pay_method_dialog.isShowing())
                pay_method_dialog.dismiss();
            pay_method_dialog = null;
        }

        AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
        builder.setBackButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (pay_method_dialog != null && pay_method_dialog.isShowing()) {
                    pay_method_dialog.dismiss();
                    pay_method_dialog = null;
                }

                // Compares the installed WeChat app's supported API level with a fixed minimum.
                // Below it, no order is posted.
                boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
                if(isPaySupported) {
                    // A WeChat user without an access token is sent down the SYW account route;
                    // otherwise the WeChat account route is used. Both routes request
                    // PAY_TAG_WEIXIN.
                    if(WeixinUser.Instance().getAccess_token() == null){
                        startPostPreOrdersBySYW(goodsVipsList.get(v.getId()), SYWUser.Instance(), MyConstance.PAY_METHOD, MyConstance.PAY_TAG_WEIXIN);
                    }else {
                        startPostPreOrderByWeixin(goodsVipsList.get(v.getId()), WeixinUser.Instance(), MyConstance.PAY_METHOD, MyConstance.PAY_TAG_WEIXIN);
                    }
                }else{
                    Toast.makeText(BuyVipActivity.this, "微信版本太低,不支持支付。", Toast.LENGTH_SHORT).show();
                }
            }
        });

        pay_method_dialog = builder.create_buy_method();
        pay_method_dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_buy_main_vip);
        // Created before any listener is attached, because the buy paths read its supported API
        // level and parseString sends the PayReq through it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        returnBuyButton = (Button)findViewById(R.id.return_buy);
        buyVipButton = (Button)findViewById(R.id.buy_vip_about);
        vipGoodGridView = (GridView)findViewById(R.id.vip_goods_gridview);
        selectedVipImageButton = (ImageButton)findViewById(R.id.selected_vip_button);
        vipBuyButton = (Button)findViewById(R.id.vip_privacy);
        // The span covers the whole text, from 0 to its length, so the agreement label is fully
        // underlined.
        SpannableString content = new SpannableString("会员服务协议");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        vipBuyButton.setText(content);
        vipBuyButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuyVipActivity.this, VipProtocolActivity.class);
                startActivity(intent);

            }
        });

        // The agreement tick is read from SharedPreferences, so it persists between visits. The
        // image only mirrors that stored flag.
        if(!SharedPreferencesUtils.getSelectedVipTag(this)) {
            selectedVipImageButton.setBackgroundResource(R.drawable.secret_unselected_vip);
        }else{
            selectedVipImageButton.setBackgroundResource(R.drawable.secret_selected);
        }

        selectedVipImageButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // The stored flag, not the image, is what the buy button checks, so both are
                // flipped together, storing 1 for ticked and 0 for unticked.
                if(SharedPreferencesUtils.getSelectedVipTag(BuyVipActivity.this)){
                    selectedVipImageButton.setBackgroundResource(R.drawable.secret_unselected_vip);
                    SharedPreferencesUtils.setSelectedVipTag(BuyVipActivity.this, 0);
                }else{
                    selectedVipImageButton.setBackgroundResource(R.drawable.secret_selected);
                    SharedPreferencesUtils.setSelectedVipTag(BuyVipActivity.this, 1);
                }
            }
        });

        vipGoodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View parent, int position,
                                    long id) {
                // The grid position is used directly as an index into goodsVipsList, because the
                // adapter was built from that same list.
                SELECTED_INDEX = position;
                vipGoodGridViewAdapter.setSeclection(position);
                vipGoodGridViewAdapter.notifyDataSetChanged();
            }
        });

        returnBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyVipActivity.this.finish();
            }
        });

        buyVipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                L.l("=====select position:" + SELECTED_INDEX);
                // Four checks run in order: login, the agreement tick, loaded goods, then WeChat
                // pay support. Only after all four is a pre-order posted.
                if(LoginUserManager.isLogin()){
                    if(SharedPreferencesUtils.getSelectedVipTag(BuyVipActivity.this)) {

                        // Uses the same minimum WeChat API level as the pay-method dialog.
                        boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
                        if (goodsVipsList.isEmpty()) {
                            Toast.makeText(BuyVipActivity.this, "商品获取失败。", Toast.LENGTH_SHORT).show();
                        } else if (isPaySupported) {
                            // Same route choice as the dialog: a missing WeChat access token means
                            // the SYW account places the order.
                            if (WeixinUser.Instance().getAccess_token() == null) {
                                startPostPreOrdersBySYW(goodsVipsList.get(SELECTED_INDEX), SYWUser.Instance(), MyConstance.PAY_METHOD, MyConstance.PAY_TAG_WEIXIN);
                            } else {
                                startPostPreOrderByWeixin(goodsVipsList.get(SELECTED_INDEX), WeixinUser.Instance(), MyConstance.PAY_METHOD, MyConstance.PAY_TAG_WEIXIN);
                            }
                        } else {
                            Toast.makeText(BuyVipActivity.this, "微信版本太低,不支持支付。", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(BuyVipActivity.this, "先阅读勾选同意VIP协议！", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(BuyVipActivity.this, "先登录再购买。", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts only after every listener is set. A buy click before the fetch finishes sees an
        // empty list and gets the goods-failed toast.
        startGetClassGoods();

        WXPayEntryActivity.setPayFinishInterface(this);
    }

    /**
     * BEGIN is sent before the request so the wait dialog shows first. Parsing happens on the
     * worker thread before END, so the list is already filled when the handler calls showVipGoods.
     */
    public void startGetClassGoods(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = BEGIN_GET_GOODS;
                mHandler.sendMessage(msg);

                // Requests the goods of class_id 1 as a GET query string.
                String result = MyHttpHelper.sendGet(MyConstance.GET_CLASS_DETAIL_GOODS, "class_id=1");
                parseResultToJson(result);

                msg = new Message();
                msg.obj = result;
                msg.what = END_GET_GOODS;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Posts a pre-order for a SYW account. BEGIN relabels the wait dialog, and END carries the raw
     * reply string to parseString on the UI thread.
     */
    private void startPostPreOrdersBySYW(final Goods goods, final SYWUser user, final String paymethod, final int pay_tag){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = BEGIN_GET_ORDERS;
                mHandler.sendMessage(msg);
                // Logs only whether a web token is present, never the token itself.
                L.l("=====user web_token present:" + (user.getWebToken() != null));
                String result = PostUnpayOrderManager.PostGoodsBySYW(goods, user, paymethod, pay_tag);

                msg = new Message();
                msg.what = END_GET_ORDERS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same flow as startPostPreOrdersBySYW, but the order is posted with the WeChat account.
     */
    private void startPostPreOrderByWeixin(final Goods goods, final WeixinUser user, final String paymethod, final int pay_tag){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = BEGIN_GET_ORDERS;
                mHandler.sendMessage(msg);

                String result = PostUnpayOrderManager.PostGoodsByWeixin(goods, user, paymethod, pay_tag);

                msg = new Message();
                msg.what = END_GET_ORDERS;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Each element must have all seven keys as the types read below. The first bad element throws,
     * which stops the loop but keeps the entries already added. For example, a server array [A, B,
     * C, D] yields [A, C, D], so grid position 1 refers to C.
     */
    private void parseResultToJson(String str){
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.getInt("id");
                int class_id = obj.getInt("class_id");
                int detail_id = obj.getInt("detail_id");
                int price = obj.getInt("price");
                String goods_name = obj.getString("name");
                int group_id = obj.getInt("group_id");
                int days = obj.getInt("days");

                // The constructor takes the name before the price, an order that differs from the
                // reads above.
                GoodsVip goodsItem = new GoodsVip(id, class_id, detail_id, goods_name, price, group_id, days);
                // 跳过第二项
                if (i != 1) {
                    goodsVipsList.add(goodsItem);
                }
            }
        } catch (JSONException e) {
            L.l("====e:" + e);
        }
    }

    /**
     * Created with the activity on the main thread, so every message here is handled on the UI
     * thread. That is why the worker threads send messages instead of touching views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == BEGIN_GET_GOODS) {
                createDialog();
                ((TextView) mdialog.findViewById(R.id.info)).setText("正在获取商品...");
                mdialog.show();
            } else if (msg.what == END_GET_GOODS) {
                // The wait dialog closes before the grid is filled, whether or not any goods were
                // parsed.
                mdialog.dismiss();

                showVipGoods();
            }else if (msg.what == BEGIN_GET_ORDERS) {
                ((TextView) mdialog.findViewById(R.id.info)).setText("感谢购买,开始向服务器请求生成订单...");
                mdialog.show();
            }else if(msg.what == END_GET_ORDERS) {
                // Guards against mdialog being null before the text is changed.
                if(mdialog != null) {
                    ((TextView) mdialog.findViewById(R.id.info)).setText("服务器返回订单成功,正在请求支付...");
                }
                // 解析生成结果同时开启支付.
                String result = (String)msg.obj;
                // parseString closes the dialog itself once it has the order or has failed.
                parseString(result);
            }else if(msg.what == UPDATE_INFO_SUCCESS){
                if(mdialog != null)mdialog.dismiss();
                Toast.makeText(BuyVipActivity.this, "升级VIP成功!可以重新登录下更新会员数据。", Toast.LENGTH_LONG).show();
                // Closes this screen with a result, so the caller learns that a purchase went
                // through.
                finishLoginUserActivity("buy_vip");
            }else if(msg.what == UPDATE_INFO_FAIL) {
                if(mdialog != null)mdialog.dismiss();
                Toast.makeText(BuyVipActivity.this, "升级VIP失败!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Message codes for mPayHandler only. Only SDK_PAY_FLAG is ever sent in this class.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Receives the Alipay result map from the pay thread. Result status 9000 refreshes the user's
     * data; any other status cancels the order kept in currentOrderId.
     */
    private Handler mPayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的異步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(BuyVipActivity.this, "支付成功,正在更新VIP数据.", Toast.LENGTH_SHORT).show();
                        updateUserInfo();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(BuyVipActivity.this, "支付失败，取消订单.", Toast.LENGTH_SHORT).show();
                        cancelPayOrder();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {

                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Handles the pre-order reply. It starts Alipay or WeChat pay depending on the pay_tag the
     * server returned, not the tag that was requested. Missing keys, bad JSON and non-numeric ids
     * all end in the catch below, which closes the wait dialog and tells the user.
     */
    private void parseString(String str){
        // Only status 1 goes on to payment. order_id and pay_tag arrive as strings and pass
        // through Integer.parseInt; for example, "57" makes currentOrderId 57.
        try {
            JSONObject ret = new JSONObject(str);
            int state = ret.getInt("status");
            if (state == 1) {
                // Stored before payment starts, so that both the Alipay handler and sendCode can
                // cancel this order later.
                currentOrderId = Integer.parseInt(ret.getString("order_id"));
                current_pay_tag = Integer.parseInt(ret.getString("pay_tag"));

                // The wait dialog is closed before control passes to the payment app.
                if(mdialog != null && mdialog.isShowing())mdialog.dismiss();

                if (current_pay_tag == MyConstance.PAY_TAG_ALIPAY) {
                    // The data field is the order string handed unchanged to payV2.
                    final String order_content = ret.getString("data");
                    if (str != "" && str != null) {
                        // The result map from payV2 returns to the UI thread through mPayHandler
                        // with SDK_PAY_FLAG.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(BuyVipActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(order_content, true);
                                Log.i("msp", result.toString());

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mPayHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } else if (current_pay_tag == MyConstance.PAY_TAG_WEIXIN) {
                    // For WeChat, data is an object whose seven fields are copied one-to-one into
                    // the PayReq.
                    JSONObject msg = ret.getJSONObject("data");
                    final PayReq req = new PayReq();
                    req.appId = msg.getString("appid");
                    req.partnerId = msg.getString("partnerid");
                    req.prepayId = msg.getString("prepayid");
                    req.nonceStr = msg.getString("noncestr");
                    req.timeStamp = msg.getString("timestamp");
                    req.packageValue = msg.getString("package");
                    req.sign = msg.getString("sign");
                    // The order id is inserted without quotes. For example, order_id "57" gives
                    // {"order_id":57}. A non-numeric id would already have thrown at the parseInt
                    // above.
                    req.extData = "{\"order_id\":" + ret.getString("order_id") + "}";

                    // A true result means only that the request was sent; the payment outcome
                    // arrives later through sendCode.
                    if (api.sendReq(req)) {
                        Toast.makeText(BuyVipActivity.this, "成功发起支付请求,等待您的支付!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BuyVipActivity.this, "微信支付请求失败。", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Any status other than 1 means no order was created; currentOrderId and
                // current_pay_tag keep their earlier values.
                net.sourceforge.simcpux.L.l("========return " + state);
                if(mdialog != null && mdialog.isShowing())mdialog.dismiss();
                Toast.makeText(BuyVipActivity.this, "订单生成失败。", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Catches JSON and number-format errors alike, so every parsing failure ends with the
            // dialog closed and one toast.
            net.sourceforge.simcpux.L.l("==========PAY_GET异常：" + e.getMessage());
            if(mdialog != null && mdialog.isShowing())mdialog.dismiss();
            Toast.makeText(BuyVipActivity.this, "订单生成失败。", Toast.LENGTH_SHORT).show();
        }
    }
}
