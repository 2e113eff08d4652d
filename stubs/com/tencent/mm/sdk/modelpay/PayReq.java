// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): a WeChat that declines.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, extData;

	public int getType() { return ConstantsAPI.COMMAND_PAY_BY_WX; }
}
