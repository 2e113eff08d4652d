/*
 * Starts a background thread that downloads a demo video into a cache and keeps its local path in
 * a static field. When that thread ends, it asks UIHandler to call back after 100 ms, and only
 * then is the layout built, the four buttons wired and ShareSDK initialized. Any button opens the
 * same share dialog, which attaches the cached video. randomPic picks a sample image pair from the
 * clock.
 */
package com.syvolin.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.UIHandler;

public class MainActivity extends Activity implements View.OnClickListener, Handler.Callback {
    /**
     * Written by the download thread and read by showShare; it stays null if the download throws.
     */
    private static String testVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is not set here, so the screen stays empty until handleMessage runs.
		downloadCacheFile();
	}
	
	private void downloadCacheFile() {
		// 异步下载示例视频，完成后再初始化界面
		Thread downloadTh = new Thread() {
			public void run() {
				try {
					NetworkHelper nh = new NetworkHelper();
					String url = "http://f1.webshare.mob.com/dvideo/demovideos.mp4";
					testVideo = nh.downloadCache(MainActivity.this, url,
							"videos", true, null);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				// Runs after success or failure, because the catch above swallows every Throwable,
				// so the screen is always built.
				UIHandler.sendEmptyMessageDelayed(1, 100, MainActivity.this);
			}
		};
		downloadTh.start();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// msg.what is not checked, so every delivered message rebuilds the layout and runs the SDK
		// init again.
		initContentView();
		return false;
	}
	
	private void initContentView() {
		setContentView(R.layout.activity_main_share);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
		
		ShareSDK.initSDK(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored, so all four buttons open the same non-silent dialog with no
		// preset platform.
		showShare(this, null, true);
	}
	
	/*
	 * 显示分享界面
	 * @param context
	 * @param platform	指定的分享平台名称，可为 null
	 * @param direct 	为 false 时静默分享
	 */
	public static void showShare(final Context context, String platform, boolean direct) {
		final OnekeyShare oks = new OnekeyShare();
		// direct=true gives setSilent(false), so the dialog is shown.
		oks.setSilent(!direct);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		//1.设置分享主题
		// 经典主题，Dialog风格窗口
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 禁用SSO授权
		oks.disableSSOWhenAuthorize();
		//2.分享数据参数
		oks.setTitle("水印王分享");
		oks.setTitleUrl("http://www.watermark-share.example");
		oks.setText(context.getString(R.string.app_share_text));
		oks.setImageUrl("http://f1.webshare.mob.com/dimgs/1c950a7b02087bf41bc56f07f7d3572c11dfcf36.jpg");
		oks.setUrl("http://www.watermark-share.example");
		// Holds the cached video path, or null if the download failed.
		oks.setFilePath(MainActivity.testVideo);
		oks.setComment(context.getString(R.string.app_share_comment));
		oks.setSite("水印王");
		oks.setSiteUrl("http://www.watermark-share.example");
		oks.setVenueName("水印王");
		oks.setVenueDescription("水印视频、动图、多图");
		//3.设置位置参数
		oks.setLatitude(23.169f);
		oks.setLongitude(112.908f);
		// 设置自定义按钮图标
		oks.setCustomerLogo(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher),
				"水印王分享内容", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		oks.show(context);
	}
	// 按当前时间选取一张示例图片，返回原图与缩略图地址
	public static String[] randomPic() {
		String[] pics = new String[] {
				"120.JPG", "127.JPG", "130.JPG", "18.JPG", "184.JPG",
				"22.JPG", "236.JPG", "237.JPG", "254.JPG", "255.JPG",
				"263.JPG", "265.JPG", "273.JPG", "37.JPG", "39.JPG",
				"IMG_2219.JPG", "IMG_2270.JPG", "IMG_2271.JPG", "IMG_2275.JPG", "107.JPG",
		};
    	long millisec = System.currentTimeMillis();
    	// currentTimeMillis is non-negative, so rdn is always 0 to 19, matching the 20 entries;
    	// for example, 1234 % 20 = 14 selects "39.JPG".
    	int rdn = (int) (millisec % 20);
    	String url = "http://git.oschina.net/sample-user/MyTmpFiles/raw/master/kmk_pic_fld/"+pics[rdn];
    	String smallUrl = "http://git.oschina.net/sample-user/MyTmpFiles/raw/master/kmk_pic_fld/small/"+pics[rdn];
    	return new String[] {url, smallUrl};
	}
}
