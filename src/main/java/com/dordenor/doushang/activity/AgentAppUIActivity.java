/*
 * Shows an agent's promotion page in a WebView and lets the user share its link. onCreate builds
 * the page address from the logged-in user's name. When no user is held in memory, it rebuilds one
 * from JSON saved in preferences, preferring the WeChat login record over the back-end one. The
 * WebViewClient keeps every navigation inside the view and shows the progress bar around each
 * load. When a page finishes, the client runs a script that sizes its images to the screen width.
 * The built address stays in the url field, and both the share panel and the WeChat message reuse
 * it as their link.
 */
package com.dordenor.doushang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.syvolin.manager.AgentManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.syvolin.utils.MyConstance;
import com.syvolin.utils.MyPreferenceUtil;
import com.dordenor.doushang.R;
import com.dordenor.doushang.utils.DensityUtil;
import com.dordenor.doushang.utils.L;
import com.syvolin.utils.MyCatchException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MyCatchException and passes this to Thread.setDefaultUncaughtExceptionHandler, so that
 * type must implement Thread.UncaughtExceptionHandler.
 */
public class AgentAppUIActivity extends MyCatchException implements View.OnClickListener{
	
	// 定义WebView组件
	private WebView contentWebView;
	
	private Button returnBackButton;
	private Button shareButton;
	private ProgressBar loadingProgressBar;
	
	/**
	 * Promotion page address built in onCreate. It stays null when no user could be found, and the
	 * share methods then pass null as their link.
	 */
	private String url = null;
	
	/**
	 * The handler that was the default before onCreate replaced it, kept so onDestroy can put it
	 * back.
	 */
	private Thread.UncaughtExceptionHandler previousExceptionHandler;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this activity as the process-wide default handler, so an uncaught exception on
		// any thread reaches it and replaces the handler set before until this activity is destroyed.
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		setContentView(R.layout.activity_agent_app_ui);
		
		// initView must run before any loadUrl below, because it looks up contentWebView and
		// attaches the client that drives the progress bar.
		initView();
		
		// 初始化SDK
		ShareSDK.initSDK(this);
		
		L.l("==========onCreate====1==");
		
		// The in-memory login is used first, and only when it is absent is one rebuilt from
		// preferences. In both cases the address is the promote base URL followed by
		// AgentManager.getApkName of the username.
		if(LoginUserManager.getLogingUser()!=null){
			L.l("==========onCreate====2==");
			url = MyConstance.GET_AGENT_PROMOTE_URL+AgentManager.getApkName(LoginUserManager.getLogingUser().getUsername());
			contentWebView.loadUrl(url);
		}else{
			SYWUser syw_user = initLoginUserAgain();
			if(syw_user != null){
				L.l("==========onCreate====3==");
				url = MyConstance.GET_AGENT_PROMOTE_URL+AgentManager.getApkName(syw_user.getUsername());
				contentWebView.loadUrl(url);
			}else{
				L.l("==========onCreate====4==");
				// No page is loaded on this path, so the WebView stays empty and url stays null.
				Toast.makeText(this, "用户退出登录了，请重新登录!", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The earlier handler is restored only if this activity is still the default, so a handler
		// installed later by other code is not overwritten.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
		}
		super.onDestroy();
	}
	
/**
 * Rebuilds a user from JSON saved in preferences and returns it, or null when nothing is stored or
 * parsing fails. A stored WeChat record wins, and the back-end record is read only when there is
 * none. JSONObject.getString and getInt throw on a missing key, so every listed key must be
 * present or the whole attempt fails with a toast.
 */
public SYWUser initLoginUserAgain() {
		
		//微信登陆
		SYWUser user = null;
		String str = MyPreferenceUtil.getWeixinUserLocal(this);
		if(str != null){
			try {
				JSONObject result = new JSONObject(str);
				WeixinUser wuser = WeixinUser.Instance();
				wuser.setOpenId(result.getString("openid"));
				wuser.setAccess_token(result.getString("access_token"));
				wuser.setRefresh_token(result.getString("refresh_token"));
				wuser.setExpires_in(result.getLong("expires_in"));
				// fillWeixinUserData re-reads the same preference string and adds the profile
				// fields. Its result is null if any of them is missing, and that null becomes this
				// method's result.
				user = fillWeixinUserData();
				
			} catch (JSONException e) {
				Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
				return null;
			}
		}else{
			//后台登陆
			String str2 = MyPreferenceUtil.getSYWUserLocal(this);
			if(str2 != null){
				try {
					JSONObject result = new JSONObject(str2);
					// Fields are set one at a time, so when a later key is missing, the earlier
					// ones are already written to this instance even though null is returned.
					SYWUser web_user = SYWUser.Instance();
					web_user.setUserName(result.getString("username"));
					web_user.setWebToken(result.getString("web_token"));
					web_user.setRules(result.getString("rules"));
					web_user.setGroupId(result.getInt("group_id"));
					web_user.setFromTime(result.getInt("from_time"));
					web_user.setEndTime(result.getInt("end_time"));
					web_user.setMtId(result.getString("mt_id"));
					web_user.setAgentTag(result.getString("agent_tag"));
					// Reached only after every field has parsed, so a failed parse never updates
					// the rules.
					LoginUserManager.updateUserRules(this);
					user = web_user;
				} catch (JSONException e) {
					Toast.makeText(this, "系统用户登录失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		return user;
	}

	
	//填充微信数据
	private WeixinUser fillWeixinUserData(){
		String rst = MyPreferenceUtil.getWeixinUserLocal(this);
		
		WeixinUser wuser = null;
		try {		
			JSONObject result = new JSONObject(rst);
			wuser = WeixinUser.Instance();
			wuser.setNickName(result.getString("nickname"));
			wuser.setSex(result.getString("sex"));
			wuser.setLanguage(result.getString("language"));
			wuser.setCity(result.getString("city"));
			wuser.setProvince(result.getString("province"));
			wuser.setCountry(result.getString("county"));
			wuser.setHeadimgurl(result.getString("headimgurl"));
			wuser.setUnionid(result.getString("unionid"));
			wuser.setWebToken(result.getString("web_token"));
			wuser.setUserName(result.getString("username"));
			wuser.setGroupId(result.getInt("group_id"));
			wuser.setFromTime(result.getInt("from_time"));
			wuser.setEndTime(result.getInt("end_time"));
			wuser.setRules(result.getString("rules"));
			LoginUserManager.updateUserRules(this);
		} catch (JSONException e) {
			wuser = null;
			Toast.makeText(this, "微信用户从本地获取数据登录失败.", Toast.LENGTH_SHORT).show();
			
		}
		return wuser;
	}
	
	//初始化视图
	private void initView() {
		returnBackButton = (Button) findViewById(R.id.return_document_detail);
		shareButton = (Button) findViewById(R.id.share_agent_app);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		contentWebView = (WebView) findViewById(R.id.document_content);
		
		contentWebView.getSettings().setDefaultTextEncodingName(
				"UTF-8");
		contentWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		contentWebView.getSettings().setDisplayZoomControls(false);
		// JavaScript must stay enabled because onPageFinished injects a javascript: URL to resize
		// images.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		
		// Every link is loaded in this same WebView and true is returned, so no outside browser
		// opens. Both the String and WebResourceRequest overloads do this, and the WebView calls
		// whichever one its Android version uses.
		contentWebView.setWebViewClient(new WebViewClient(){
		          @Override
		          /**
		           * 跳转页面时处理
		           */
		          public boolean shouldOverrideUrlLoading(WebView view, String url) {
		              view.loadUrl(url);
		              
		              return true;
		          }
		          @Override  
		          public void onPageFinished(WebView view, String url) { 
		        	  L.l("=====onPage Finish====");
		        	  loadingProgressBar.setVisibility(View.GONE);
			          
			          // 图片宽度为屏幕宽度（dp）减去20
		        	  int scale = (int) ((float) DensityUtil.getDisplaySize(AgentAppUIActivity.this).width / DensityUtil.getDensity(AgentAppUIActivity.this) - 20.0F);
			          
			          // The scale is recomputed after each page. With a display width of 1080 and
			          // a density of 3.0, scale is (int)(360 - 20) = 340, so the script sets every
			          // img width to 340 and its height to auto to keep the aspect ratio.
			          view.loadUrl("javascript:(function(){" +
			  				"var objs = document.getElementsByTagName(\"img\"); " +
			  				"for(var i=0;i<objs.length;i++) " +
			  				" {objs[i].width =" + scale + ";objs[i].style.height=\"auto\";}" +
			  				"})()");
		          }  
		          
		          @Override
				public void onLoadResource(WebView view, String url) {
					L.l("====onLoadRerouces===");
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						WebResourceRequest request) {
					L.l("============shouldOverrideUrlLoading=====");
					view.loadUrl(request.getUrl().toString());
					return true;
				}

				/**
				 * 开始加载页面所需要的跳转
				 */
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					L.l("============onPageStarted=====");
					// The bar is shown at each page start and hidden again in onPageFinished, so
					// every in-view navigation shows it.
					loadingProgressBar.setVisibility(View.VISIBLE);
				}
				
				 @Override
				 public void onPageCommitVisible(WebView view,String url){
						L.l("=====onPage comitVisible====");
				 }
		      }); 
		
		// Downloads are not saved here; the listener below hands the URL to another app.
		contentWebView.setDownloadListener(new MyWebViewDownLoadListener());
		
		
		returnBackButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	
	}
	@Override
	public void onClick(View v) {
		// Back is matched by id and share by the view itself. Share opens the panel for all
		// platforms with the editor shown.
		if(v.getId() == R.id.return_document_detail){
			AgentAppUIActivity.this.finish();
		}else if(v == shareButton){
			shareSdkShowLink(this, null, true);
		}
	}
	
	// WebView加载页面下载链接
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is opened with ACTION_VIEW, leaving the download to whichever app
			// handles the link. The user agent, MIME type and size are not used.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
	
	
	/**
	 * 显示ShareSDK分享面板
	 * @param context 上下文
	 * @param platform 要指定分享的平台，为null时不指定
	 * @param showEditor 是否显示分享内容编辑页
	 */
	private void shareSdkShowLink(Context context, String platform, boolean showEditor) {
		OnekeyShare oks = new OnekeyShare();
		// setSilent takes the inverse of showEditor, so passing true shows the edit page before
		// sending.
		oks.setSilent(!showEditor);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		
		// 令编辑页面显示为Dialog模式  
		oks.setDialogMode();
		
		// 在自动授权时可以禁用SSO方式   
		oks.disableSSOWhenAuthorize();   
		
		
		// title标题，微信、QQ和QQ空间等平台使用  
		oks.setTitle("水印王【最棒的水印短视频、多图、动图软件】");  
		// titleUrl QQ和QQ空间跳转链接  
		oks.setTitleUrl(url);  
		// text是分享文本，所有平台都需要这个字段  
		oks.setText("水印王能水印短视频、多图、动图等，玩图玩短视频营销必备，推荐！");   
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段  
		oks.setImageUrl("http://p17.qhimg.com/t012d3ed38968c860ef.png");   
		// This link, like titleUrl and siteUrl, is the url field built in onCreate.
		oks.setUrl(url);   
		oks.setComment(context.getString(R.string.app_share_comment));   
		oks.setSite("水印王");  
		oks.setSiteUrl(url);  
		
		// VenueName搜狐微博、百度贴吧、豆瓣和人人使用此字段  
		oks.setVenueName("水印王");  
		// VenueDescription搜狐微博、百度贴吧、豆瓣和人人使用此字段  
		oks.setVenueDescription("水印王是最好的水印短视频、多图、动图的水印软件，一键添加文字图片水印，营销必备，推荐！");  
		  
		// The same fixed coordinates are attached to every share.
		oks.setLatitude(23.169f);  
		oks.setLongitude(112.908f);  
		
		// 启动分享GUI
		oks.show(context);   
	}

	/**
	 * Sends the page link directly through the WeChat API as a webpage message with a 150x150 logo
	 * thumbnail. It goes to the timeline when timeLineSupported is true and to a chat otherwise.
	 * Nothing is sent if the logo cannot be decoded.
	 */
	private void shareLinkAndPicture(Context con,boolean timeLineSupported) {

		Bitmap thumb = BitmapFactory.decodeResource(con.getResources(),
				R.drawable.logo); // thumb为分享图片的缩略图
		if (thumb == null) {
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();

		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = "水印王--水印短视频、动图、多图，赚钱营销好助手";
		msg.description = "软件很好用!";
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
		
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		// 唯一表示
		req.transaction = "img" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		
		if(timeLineSupported){
			req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享到朋友圈
		}else{
			req.scene = SendMessageToWX.Req.WXSceneSession; // 赋值给scene参数的值为WXSceneSession，即发送到会话。
		}
		
		IWXAPI wxapi;
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxapi.sendReq(req);

		// Both bitmaps are recycled only after sendReq; by then the thumbnail is held as bytes in
		// msg.thumbData.
		if (thumb != null && !thumb.isRecycled()) {
			thumb.recycle();
		}
		if (thumbBmp != null && !thumbBmp.isRecycled()) {
			thumbBmp.recycle();
		}

	}

}
