/*
 * Sends order requests to the payment server: cancelling an unpaid order, and creating a pre-order
 * for a goods item for either account type. Both user paths go through postData, and the WeChat
 * path also sends the user's openid. postData sends nothing and returns an empty string when the
 * web token is null.
 */
package com.syvolin.manager;

import com.syvolin.goods.Goods;
import com.syvolin.https.MyHttpHelper;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.L;
import com.syvolin.utils.MyConstance;

public class PostUnpayOrderManager {
	
	
	
	public static boolean cancelPayOrder(int order_id,String web_token){
		String url=MyConstance.CANCEL_PAY_ORDER;
		String param="order_id="+order_id+"&"+
		                       "web_token="+web_token;
		String result=MyHttpHelper.sendPost(url, param);
		L.l("=========cancel pay order:"+result);
		// Success only when the reply text equals "success" ignoring case; a null reply gives
		// false.
		if("success".equalsIgnoreCase(result)){
			return true;
		}else{
			return false;
		}
	}
	
	
	/***
	 * 水印王用户发起支付
	 * */
	public static String PostGoodsBySYW(Goods mGoods,SYWUser mUser,String _payMethod,int pay_tag){
			// Sends an empty openid, since only WeChat users have one.
			String user_name=mUser.getUsername();
			String web_token=mUser.getWebToken();
			return postData(mGoods,_payMethod,
					mUser.getAgentTag(),web_token,"",user_name,pay_tag);
		}
		/**
		 * 微信用户发起支付
		 * */
		public static String PostGoodsByWeixin(Goods mGoods,WeixinUser mUser,String _payMethod,int pay_tag){
			String user_openid=mUser.getOpenid();
			String user_name=mUser.getUsername();
			String web_token=mUser.getWebToken();
			return postData(mGoods,_payMethod,
					mUser.getAgentTag(),web_token,user_openid,user_name,pay_tag);
		}
		/**
		 * 上传交易信息到服务器，生成订单号
		 * */
		private static String postData(Goods mGoods,String _payMethod,String agent_tag,String web_token,String user_openid,String user_name,int pay_tag){
			
			String url=MyConstance.POST_PRE_ORDER_TO_SERVER;
			String name=mGoods.getName();
			int goods_id=mGoods.getId();
			// The cast drops any fractional part if getPrice is floating-point, e.g. 9.99 is sent
			// as 9.
			int price=(int) mGoods.getPrice();
			L.l("====web_token present:"+(web_token!=null));
			String param="";
			String result="";
			// A null token skips the request and returns "", which callers can tell apart from a
			// null from sendPost.
			if(web_token!=null){
				// Values are joined without URL encoding, in this fixed key order.
				param="name="+name+"&"+
						"good_id="+goods_id+"&"+
						"price="+price+"&"+
						"user_openid="+user_openid+"&"+
						"user_name="+user_name+"&"+
						"pay_method="+_payMethod+"&"+
						"agent_tag="+agent_tag+"&"+
						"web_token="+web_token+"&"+
						"mt_id="+MyConstance.MT_ID+"&"+
						"pay_tag="+pay_tag;
				L.l("===url:"+url);
				result=MyHttpHelper.sendPost(url, param);
			}
			return result;
		}
}
