/*
 * Hands each intent to the WeChat API and closes itself after any request or response. Only pay
 * responses reach the static PayFinishInterface set by setPayFinishInterface.
 */
package com.dordenor.doushang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers payment requests here; the result code (0 paid, -1 error, -2 cancelled) goes to
 * the buying screen that registered itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public interface PayFinishInterface {
		void sendCode(int code);
	}

	/**
	 * Static, so the buyer's callback survives between instances; while it is null, results are
	 * dropped.
	 */
	private static PayFinishInterface payFinishInterface;

	private IWXAPI api;

	public static void setPayFinishInterface(PayFinishInterface pi) {
		payFinishInterface = pi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		if (!api.handleIntent(getIntent(), this)) finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Re-delivered intents are handled like the first one, and an unhandled one closes the
		// activity.
		if (!api.handleIntent(intent, this)) finish();
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses to any other command type are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payFinishInterface != null) {
			payFinishInterface.sendCode(resp.errCode);
		}
		finish();
	}
}
