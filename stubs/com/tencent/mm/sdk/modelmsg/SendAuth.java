// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): a WeChat that declines.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	private SendAuth() {}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		public int getType() { return ConstantsAPI.COMMAND_SENDAUTH; }
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		public int getType() { return ConstantsAPI.COMMAND_SENDAUTH; }
	}
}
