/*
 * Each incoming intent, whether at creation or on re-delivery, is passed to the WeChat API, which
 * calls onReq or onResp; an intent it cannot handle closes the activity. The callback is a static
 * field set through setWeixinInterface, so it outlives any instance, and a login answered while it
 * is null is dropped.
 */
package com.dordenor.doushang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers login and share requests here. A granted login hands its code to the screen
 * that asked (rebackCode); any other answer is told in a toast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public interface WeixinInterface {
		void rebackCode(String state, String code);
	}

	private static WeixinInterface weixinInterface;

	private IWXAPI api;

	public static void setWeixinInterface(WeixinInterface wi) {
		weixinInterface = wi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The false argument turns off the SDK's app signature check.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		if (!api.handleIntent(getIntent(), this)) finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the latest intent.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) finish();
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		boolean auth = resp instanceof SendAuth.Resp;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// A successful share has no SendAuth response, so it shows nothing.
			if (auth && weixinInterface != null) {
				weixinInterface.rebackCode(((SendAuth.Resp) resp).state, ((SendAuth.Resp) resp).code);
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
			Toast.makeText(this, "微信授权被拒绝", Toast.LENGTH_SHORT).show();
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			Toast.makeText(this, auth ? "微信授权已取消" : "分享已取消", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "微信返回错误：" + resp.errCode, Toast.LENGTH_SHORT).show();
		}
		// Every response closes the activity.
		finish();
	}
}
