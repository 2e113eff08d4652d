// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): a WeChat that declines.
// Every request is answered at once through the app's callback activity (<package>.wxapi.WXEntryActivity,
// WXPayEntryActivity for payments): a login as denied, a payment or a share as cancelled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
	private static final String TYPE = "_wxapi_command_type";

	private WXAPIFactory() {}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			// Returns true without registering anything, whereas the WeChat SDK registers the app
			// id with WeChat.
			public boolean registerApp(String id) { return true; }

			// Always true here, whereas the WeChat SDK checks whether WeChat is installed on the
			// device.
			public boolean isWXAppInstalled() { return true; }

			// A fixed value here, whereas the WeChat SDK reads it from the installed WeChat.
			public int getWXAppSupportAPI() { return 0x27000D00; }

			public boolean sendReq(BaseReq req) {
				boolean pay = req instanceof PayReq;
				Intent i = new Intent().setClassName(context.getPackageName(),
						context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
				i.putExtra(TYPE, req.getType()).putExtra("_wxapi_transaction", req.transaction);
				if (req instanceof SendAuth.Req) i.putExtra("_wxapi_state", ((SendAuth.Req) req).state);
				if (pay) i.putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId).putExtra("_wxapi_payresp_extdata", ((PayReq) req).extData);
				if (!(context instanceof android.app.Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent == null ? 0 : intent.getIntExtra(TYPE, 0);
				BaseResp resp;
				if (type == ConstantsAPI.COMMAND_SENDAUTH) {
					SendAuth.Resp r = new SendAuth.Resp();
					r.state = intent.getStringExtra("_wxapi_state");
					r.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
					resp = r;
				} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
					PayResp r = new PayResp();
					r.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
					r.extData = intent.getStringExtra("_wxapi_payresp_extdata");
					r.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					resp = r;
				} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
					resp = new SendMessageToWX.Resp();
					resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				} else {
					return false;
				}
				resp.transaction = intent.getStringExtra("_wxapi_transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
