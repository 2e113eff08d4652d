/*
 * Hosts three tab pages (home, camera and "me") in a ViewPager whose swipe gestures are switched
 * off, so pages change only through setCurrentItem, which records the shown page in CurrentIndex.
 * The inner ViewPagerAdapter builds each page on demand and assigns the outer view fields, so most
 * fields stay null until their page exists. Login refresh and avatar updates read CurrentIndex to
 * pick the page they touch; the avatar is fetched on a worker thread and handed back through
 * mHandlerTitleImage. Camera work runs through callbacks that post codes to mHandler, which drives
 * the recording timer, thumbnails and the supported-size lists.
 */
package com.dordenor.doushang.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.model.WeixinUser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dordenor.doushang.R;
import com.dordenor.doushang.activity.AboutAppActivity;
import com.dordenor.doushang.activity.BuyVipActivity;
import com.dordenor.doushang.activity.FinishedWatermarkActivity;
import com.dordenor.doushang.activity.FontManagerActivity;
import com.dordenor.doushang.activity.LoginUserActivity;
import com.dordenor.doushang.activity.MainTabActivity;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.model.ADInfo;
import com.dordenor.doushang.utils.CameraUtils;
import com.dordenor.doushang.utils.FileUtils;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.PermissionUtils;
import com.dordenor.doushang.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.wysaid.camera.CameraInstance;
import org.wysaid.myUtils.FileUtil;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.myUtils.MsgUtil;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

public class ShowMainPager extends ViewPager {
	
	public static final String TAG = "MAIN_PAGER";
	
	/**
	 * Message codes for mHandlerTitleImage only; they may equal codes used by mHandler because
	 * each handler reads only its own queue.
	 */
	private static int UPDATE_TITLE_IMG = 1;
	private static int UPDATE_TITLE_IMAGE_DEFAULT = 2;
	private static int UPDATE_WEIXIN_USER = 3;
    
	/**
	 * Position of the auto-scrolling VIP ad carousel. It is static, so every instance shares it,
	 * and it is advanced only by mVipHandler.
	 */
	static int mVipPageIndex;
	
	/**
	 * Page positions used by setCurrentItem, CurrentIndex and the adapter's instantiateItem; the
	 * adapter's getCount returns the literal 3 rather than VIEW_COUNT.
	 */
	public static final int IS_HOME = 0;
	public static final int IS_CAMERA = 1;
	public static final int IS_ME = 2;
	public static final int VIEW_COUNT = 3;
	
	/**
	 * Set by setCurrentItem(int) and briefly inside instantiateItem; the two-argument
	 * setCurrentItem leaves it unchanged.
	 */
	private int CurrentIndex = 0;    //当前是哪个页面
	//vip广告页面
    private ViewPager vipAdsViewPager;                // 定义VIP广告轮播ViewPager
    private List<ImageView> vipAdsViews = new ArrayList<ImageView>();              //vip图片的集合
    /**
     * Handled by mVipHandler, which reschedules it every 3000 ms to advance the carousel.
     */
    private final int MSG_UPDATE_VIEWPAGER = 101;     //更新viewpager
    
    //VIP导航界面
    private ViewGroup group;
    /**
     * One indicator dot per ad view, built in initialize(); onPageSelected highlights the dot
     * whose index matches the selected ad.
     */
    private ImageView[] imageViews = null;           //用户存储导航分组的图片集合
    
    private List<ADInfo> infos = new ArrayList<ADInfo>();   //网络获取的所有图片链接
    /**
     * Three ad images; the carousel wraps after index 2, so the tick in initHandler assumes
     * exactly this count.
     */
    private String[] imageUrls = {
    		"https://cdn.example/uploads/vip_ads/ads1.jpg",
    		"https://cdn.example/uploads/vip_ads/ads2.jpg",
    		"https://cdn.example/uploads/vip_ads/ads3.jpg",
    		};
	
   //首页视频控件
	private RelativeLayout video_watermark_layout;
	private RelativeLayout video_repaint_layout;
	private RelativeLayout video_crop_layout;
	private RelativeLayout video_merge_layout;
    //首页图片
	private RelativeLayout picture_watermark_layout;
	private RelativeLayout picture_combine_layout;
	private RelativeLayout picture_crop_layout;
	private RelativeLayout picture_search_layout;
	//首页其他
	private RelativeLayout other_work_layout;
	private RelativeLayout other_commend_layout;
	private RelativeLayout other_teach_layout;
	private RelativeLayout other_xiaodian_layout;
	
	
	private RelativeLayout top_vip_layout;
	private Button addTechButton;
	private Button repaintTechButton;
	private Button cropTechButton;
	private Button hotTechButton;
	
	private Button homeUserLevelImageView;    //会员等级
	private CircleImageView homeUserImageView;   //会员头像
	private TextView homeUserNameTextView;   //会员名
	private TextView homeVipTimeTextView;    //会员期限
	private TextView homeWelcomeTextView;
	
	//*******我的界面控件*********
	//购买会员
	private RelativeLayout openVipLayout;
	private Button continueBuyButton;
	private Button firstContinueBuyButton;
	
	//注册登录
	private Button loginButton;

	//用户信息
	private TextView userNameTextView;    //user_name
	private TextView userNickNameTextView;  //user_nickname
	private TextView userVipTimeTextView;   //user_vip_time
	private ImageView userVipImageView;  //会员标识图片
	private CircleImageView userCircleImageView;
	private ImageView userTitleImageView;
	
	//已完成水印
	private RelativeLayout openWorksLayout;
	
	//联系客服
	private RelativeLayout openLinkLayout;
	
	//权限设置
	private RelativeLayout openPermissionLayout;
	
	//设置
	private RelativeLayout openSettingLayout;
	
    //相机视频界面
	private Handler mVipHandler;
	/**优化拍摄界面**/
	private CameraRecordGLSurfaceView mCameraView;
	private TextView takePhotoButton;
	private TextView takeCameraButton;
	private Button switchBtn;
	private Button flashBtn;
	
	private SeekBar mSeekBar;
	private RelativeLayout mTopTitleLayout;
    private RelativeLayout user_login_info_layout; //用户图像和信息布局
    private ImageView mHaveVideoImageView;   //已经有视频
    private ImageView mHaveVideoPlayIconImageView;   //播放图标
    private TextView mRecordTextView;     //录制时间
    private ImageView mSizeSizeImageView;  //选择图片尺寸
    
	/**
	 * Handled by mHandler to fill the three size lists from CameraInstance; the size popup cannot
	 * open until this has run.
	 */
	private final int GET_CAMERA_SURPPORT_SIZE = 0x5;              //获取相机支持的图片尺寸
	private List<Camera.Size> pictureSizeList;
	private List<Camera.Size> previewSizeList;
	private ArrayList<String> pictureSizeStringList;
	private final int HAVE_DEAL_PICTURE_SUCCESS = 0x6;
	
	/**
	 * Both hold System.currentTimeMillis() values; their difference is the elapsed recording time
	 * in milliseconds.
	 */
	public long current_start_time_sec = 0;
	public long current_end_time_sec = 0;
	/**
	 * While true, each UPDATE_RECORD message schedules the next one; END_RECORD clears it so the
	 * one-second chain stops at the next tick.
	 */
	private boolean isRecord = false;
	
	public static final int BEGIN_RECORD = 0x01;
	public static final int UPDATE_RECORD = 0x02;
	public static final int END_RECORD = 0x03;
	public static final int OPEN_FINISH_ACTIVITY = 0x00;
	public static final int UPDATE_VIDEO_IMAGEVIEW = 0x04;
	
	//保存到SD卡中
	private String recordFilename;
	/**
	 * Blocks a second takeVideo while a recording start is pending; cleared before startRecording
	 * and set again by startRecordingOver or endRecordingOK.
	 */
	boolean isValid = true;
	/**
	 * Text file under FileUtil.getPath that receives the path of the latest recording once
	 * recording has started.
	 */
	public String lastVideoPathFileName;
	private String shortFileName;
	public static final String LOG_TAG = "wysaid";
	/**
	 * Registered with CGENativeLibrary in the constructor so the native filter engine can load
	 * images by name from the app's assets.
	 */
	public CGENativeLibrary.LoadImageCallback loadImageCallback;
	
	/**
	 * Index of the selected filter in CameraUtils.effectConfigs, taken from the tag of the tapped
	 * thumbnail.
	 */
	private int index = 0;
    /**
     * Kept in the range 0.0 to 1.0 by the seek bar listener (progress / 100) and passed to
     * takePicture together with mCurrentConfig.
     */
    private float intensity = 1.0f; //滤镜的利用率，默认是100%
    /**
     * Filter config string of the last tapped thumbnail; it is null until a filter is chosen, and
     * takePicture receives it as it is.
     */
    private String mCurrentConfig;
    
    //主页用户信息
  	private Bitmap userTitleImage = null;
  	/**
  	 * Bound to the looper of the thread that constructs this view. It applies the avatar only to
  	 * the page named by CurrentIndex: on home, the default case decodes R.drawable.user_img, and
  	 * on "me" it clears the image.
  	 */
  	private Handler mHandlerTitleImage = new Handler(){
  		public void handleMessage(android.os.Message msg){
  			if (msg.what == UPDATE_TITLE_IMG) {
  				userTitleImage = (Bitmap)msg.obj;
  				if (CurrentIndex == IS_HOME) {
  					homeUserImageView.setImageBitmap(userTitleImage);
				}else if (CurrentIndex == IS_ME) {
					userCircleImageView.setImageBitmap(userTitleImage);
				}
			}else if (msg.what == UPDATE_TITLE_IMAGE_DEFAULT) {
				if (CurrentIndex == IS_HOME) {
					homeUserImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_img));
				}else if (CurrentIndex == IS_ME) {
					userCircleImageView.setImageBitmap(null);
				}
			}
  		};
  	};
  	
  	//Handler exchange
  	private Handler mHandler = new Handler(){
  		public void handleMessage(android.os.Message msg){
  			if (msg.what == UPDATE_RECORD) {
				current_end_time_sec = System.currentTimeMillis();
				// For example, 75,000 ms since BEGIN_RECORD is shown as "01:15".
				String updateTime = ShowMainPager.convertLongTimeToStr(current_end_time_sec - current_start_time_sec);
				if (isRecord) {
					mRecordTextView.setText(updateTime);
					//设置1秒刷新
					mHandler.sendEmptyMessageDelayed(UPDATE_RECORD, 1000);
				}
			}else if (msg.what == BEGIN_RECORD) {
				current_start_time_sec = System.currentTimeMillis();
				isRecord = true;
				mHandler.sendEmptyMessage(UPDATE_RECORD);
				showText("开始录制视频...");
			}else if (msg.what == END_RECORD) {
				isRecord = false;
				showText("录制成功，请看作品库！");
				mRecordTextView.setText("");
			}else if (msg.what == UPDATE_VIDEO_IMAGEVIEW) {
				mHaveVideoImageView.setImageBitmap((Bitmap)msg.obj);
				mHaveVideoPlayIconImageView.setVisibility(View.VISIBLE);
			}else if (msg.what == GET_CAMERA_SURPPORT_SIZE) {
				// The string list and pictureSizeList are indexed in parallel: lvLis uses the same
				// position in both.
				pictureSizeStringList = CameraInstance.getInstance().getAllSupportedSizeListString();
				pictureSizeList = CameraInstance.getInstance().getAllSupportedPictureSize();
				previewSizeList = CameraInstance.getInstance().getAllSupportedPreviewSize();
			}else if (msg.what == HAVE_DEAL_PICTURE_SUCCESS) {
				mHaveVideoImageView.setImageBitmap((Bitmap)msg.obj);
				mHaveVideoPlayIconImageView.setVisibility(View.GONE);
				showText("拍照处理保存成功!");
			}
  		};
  	};
	
	private Context mMainContext;
	private Activity mMainActivity;
	
	private MainTabActivity.MainListener mainListener;
    
	//提供给此类绑定事件
	public void setMainListener(MainTabActivity.MainListener listener){
		this.mainListener = listener;
	}
	
	//显示提示信息
  	private void showText(String text) {
  		
        mCameraView.post(new Runnable() {
            @Override
            public void run() {
                MsgUtil.toastMsg(mMainContext, text);
            }
        });
    }
  	
	public ShowMainPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The native library calls loadImage with an asset name and calls loadImageOK once it has
		// used the bitmap. Missing assets return null, and the bitmap is recycled after use.
		loadImageCallback = new CGENativeLibrary.LoadImageCallback()
        {
            @Override
            public Bitmap loadImage(String name, Object arg)
            {
                Log.i(LOG_TAG, "Loading file: " + name);
                // mMainContext is assigned later in this constructor, but the callback runs only
                // after construction, so the context is set by then.
                AssetManager am = mMainContext.getAssets();
                InputStream is;
                try{
                    is = am.open(name);
                }
                catch (IOException e) {
                    Log.e(LOG_TAG, "Can not open file " + name);
                    return null;
                }

                Bitmap bmp = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Can not close file " + name);
                }
                return bmp;
            }

            @Override
            public void loadImageOK(Bitmap bmp, Object arg)
            {
                Log.i(LOG_TAG, "Loading bitmap over, you can choose to recycle or cache");
                bmp.recycle();
            }
        };
		
		mMainContext = context;
		// The file name is fixed, so each successful recording overwrites the same file with its
		// path.
		lastVideoPathFileName = FileUtil.getPath(mMainContext) + "/lastVideoPath.txt";
        
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
	}
	
	//主页用户登录刷新
	public void initLoginHomeView(){
		
		if (CurrentIndex == IS_HOME) {
			
			
			if (LoginUserManager.isLogin()) {
				
				// The displayed name depends on the user type: nickname for WeixinUser, username
				// for SYWUser; any other type leaves the previous text.
				if (LoginUserManager.getLogingUser() instanceof WeixinUser) {
					homeUserNameTextView.setText(((WeixinUser)LoginUserManager.getLogingUser()).getNickname());
				}else if (LoginUserManager.getLogingUser() instanceof SYWUser) {
					homeUserNameTextView.setText(LoginUserManager.getLogingUser().getUsername());
				}
				
				if (LoginUserManager.getLogingUser().getGroupId() == 9) {
					
					homeVipTimeTextView.setText("期限至:"+LoginUserManager.getLogingUser().getEndTime());
					homeWelcomeTextView.setText("欢迎您，尊贵的VIP会员");
					
					homeWelcomeTextView.setTextColor(Color.parseColor("#f0cea3"));
					homeVipTimeTextView.setTextColor(Color.parseColor("#f0cea3"));
					homeUserNameTextView.setTextColor(Color.parseColor("#f0cea3"));
					
				}else {
					
					homeVipTimeTextView.setText("(普通用户)");
					homeWelcomeTextView.setText("抖商水印");
					
					homeWelcomeTextView.setTextColor(Color.parseColor("#ffffff"));
					homeVipTimeTextView.setTextColor(Color.parseColor("#ffffff"));
					homeUserNameTextView.setTextColor(Color.parseColor("#ffffff"));
				}
				
			}else{
				
				homeUserNameTextView.setText("未登录");
				homeVipTimeTextView.setText("");
				homeWelcomeTextView.setText("抖商水印");
				// Only the logged-out branch resets the header background and level image; the
				// logged-in branches leave both as they are.
				top_vip_layout.setBackgroundResource(R.drawable.user_bg);
				homeUserLevelImageView.setBackgroundResource(R.drawable.main_normal_level_bg);  

				homeWelcomeTextView.setTextColor(Color.parseColor("#ffffff"));
				homeVipTimeTextView.setTextColor(Color.parseColor("#ffffff"));
				homeUserNameTextView.setTextColor(Color.parseColor("#ffffff"));
				
			}
			
			
			updateTitleImage();
		}
	}
	
	//我的界面登录刷新
	public void initLoginMeView(){
				
		if (CurrentIndex == IS_ME) {
			
			  if (LoginUserManager.isLogin()) {
				   
			     // INVISIBLE rather than GONE keeps the layout space, so the header does not
			     // reflow when login state changes.
			     loginButton.setVisibility(View.INVISIBLE);   //登录按钮不可见
			     userNameTextView.setVisibility(View.VISIBLE);   //用户信息显示给用户
			     user_login_info_layout.setVisibility(View.VISIBLE);
			     
			     userNameTextView.setText("商号:"+LoginUserManager.getLogingUser().getUsername());
			     if (LoginUserManager.getLogingUser() instanceof WeixinUser) {
					
			    	 userNickNameTextView.setText(((WeixinUser)LoginUserManager.getLogingUser()).getNickname());
				}else if (LoginUserManager.getLogingUser() instanceof SYWUser) {
					userNickNameTextView.setText(LoginUserManager.getLogingUser().getUsername());
				}
			    
			  	//如果使该用户更新会员状态
				if (LoginUserManager.getLogingUser().getGroupId() == 9) {
					userVipImageView.setImageDrawable(getResources().getDrawable(R.drawable.me_vip));
					userVipTimeTextView.setText(LoginUserManager.getLogingUser().getEndTime()+"到期");
				}else{
					userVipImageView.setImageDrawable(getResources().getDrawable(R.drawable.me_no_vip));
					userVipTimeTextView.setText("普通用户");
				}
			  	   
			  }else{
				  
				 userVipImageView.setImageDrawable(getResources().getDrawable(R.drawable.me_no_vip));
				 loginButton.setVisibility(View.VISIBLE);   //登录按钮可见
			     userNameTextView.setVisibility(View.INVISIBLE);    //用户名不可见
			     user_login_info_layout.setVisibility(View.INVISIBLE);
			  }
			
			updateTitleImage();
		}
	}
	
	/**
	 * Only a logged-in WeixinUser triggers a fetch, on a new thread, because getHeadImgBitmap
	 * takes a file path and may block. A null bitmap sends nothing, so the old image stays. A
	 * logged-in SYWUser gets no update, and a logged-out state sends the default-image message.
	 */
	private void updateTitleImage(){
		
		if (LoginUserManager.isLogin()) {
			
			if (LoginUserManager.getLogingUser() instanceof WeixinUser) {
				
				new Thread(new Runnable() {
					public void run() {
						Bitmap userImg = WeixinUser.Instance().getHeadImgBitmap(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
						if (userImg != null) {
							Message msg = new Message();
							msg.obj = userImg;
							msg.what = UPDATE_TITLE_IMG;
							mHandlerTitleImage.sendMessage(msg);
						}
					}
				}).start();
			}
			
		}else{
			
			Message msg = new Message();
			msg.what = UPDATE_TITLE_IMAGE_DEFAULT;
			mHandlerTitleImage.sendMessage(msg);
		}
		
	}
	
	public void setMainActivity(Activity activity){
		mMainActivity = activity;
	}
	
	/**
	 * Splits milliseconds into zero-padded fields and drops the hour part when it is zero. For
	 * example, 3,725,000 ms is 1 h, 2 min and 5 s, giving "01:02:05", while 65,000 ms gives
	 * "01:05". Hours of 100 or more print unpadded.
	 */
	public static String convertLongTimeToStr(long time)
	{
		long one_hour = 60*60*1000;
		long one_minute = 60*1000;
		long one_second = 1000;
		
		String format_hour = "";
		String format_minute = "";
		String format_second = "";
		
		long current_hour = time/one_hour;
		long remaining_minute = (time-current_hour*one_hour)/one_minute;
		long remaining_second = (time-current_hour*one_hour-remaining_minute*one_minute)/one_second;
		
		
		format_hour = ((current_hour<10) ? ("0"+current_hour) : (""+current_hour));
		format_minute = ((remaining_minute<10) ? ("0"+remaining_minute) : (""+remaining_minute));
		format_second = ((remaining_second<10) ? ("0"+remaining_second) : (""+remaining_second));
		
		if(current_hour>0)
		{
			return format_hour+":"+format_minute+":"+format_second;
		}
		else
		{
			return format_minute+":"+format_second;
		}
	
		
	}
	
	/**
	 * Returning false from both touch methods disables swiping between tabs, so the pager moves
	 * only through setCurrentItem.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	/**
	 * Passes straight to ViewPager and leaves CurrentIndex unchanged, so getCurrentItem keeps
	 * reporting the last page set through setCurrentItem(int).
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}
	
	/**
	 * Records the page before switching, always without animation, so the login refresh methods
	 * and the avatar handler see the new page.
	 */
	public void setCurrentItem(int item) {
		CurrentIndex = item;
		super.setCurrentItem(item, false);
	}
	
	/**
	 * Returns the tracked CurrentIndex instead of ViewPager's own position, which can differ after
	 * the two-argument setCurrentItem.
	 */
	public int getCurrentItem(){
		return CurrentIndex;
	}
	
	//结束视频录制
	public void stopVideo(){
		L.l("=====now==is===vieo==stop=====");
		mHandler.sendEmptyMessage(END_RECORD);
		
		mCameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback()
        {
            @Override
            public void endRecordingOK()
            {
                isValid = true;
                mHandler.sendEmptyMessage(OPEN_FINISH_ACTIVITY);
            }
        });
	}
	
	/**
	 * Generates a new file name on every call, then returns early if a start is still pending; if
	 * not recording, it grabs a preview frame as the thumbnail and starts recording into the new
	 * file.
	 */
	public void takeVideo(){
		
		shortFileName = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, "mp4");
		recordFilename = FileUtil.getPath(mMainContext) +File.separator+ shortFileName;
		
		if (!isValid) return;
		
		if (!mCameraView.isRecording()) {
			
			isValid = false;
			mCameraView.takeShot(new CameraGLSurfaceView.TakePictureCallback() {
                @Override
                public void takePictureOK(Bitmap bmp)
                {
                    if (bmp != null) {
                    	// The thumbnail is named after the video with the extension removed, under
                    	// VideoPathName; for example, a video named x.mp4 gets a thumbnail named
                    	// x. getLayoutFromCamera reloads it from this preference.
                    	String imagePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName)+File.separator+shortFileName.substring(0, shortFileName.lastIndexOf("."));
						SharedPreferencesUtils.setDefaultCurrentCameraVideoPath(mMainContext, imagePath);
						saveCurrentBitmap(bmp, imagePath);
                    	Message msg = new Message();
                    	msg.what = UPDATE_VIDEO_IMAGEVIEW;
                    	msg.obj = bmp;
                    	mHandler.sendMessage(msg);
                    } else {
                        showText("Take Shot failed!");
                    }
                }
            }, false);
		
			mCameraView.startRecording(recordFilename, new CameraRecordGLSurfaceView.StartRecordingCallback()
            {
                @Override
                public void startRecordingOver(boolean ok)
                {
                    if (ok)
                    {
                        showText("开始录制...");
                        mHandler.sendEmptyMessage(BEGIN_RECORD);
                       
                        // The recording path is written to lastVideoPathFileName only once the
                        // start has succeeded.
                        FileUtil.saveTextContent(recordFilename, lastVideoPathFileName);
                    }
                    else
                    {
                    	 // A failed start posts END_RECORD so the timer state and the label are
                    	 // reset just as after a normal stop.
                    	 mHandler.sendEmptyMessage(END_RECORD);
                        showText("录制结束，失败了...");
                    }

                    // Runs for both outcomes, so a failed start does not block later takeVideo
                    // calls.
                    isValid = true;
                }
                
                
            });
		
		}

	}
	
	/**
	 * The camera lifecycle wrappers check for null because mCameraView exists only after the
	 * camera page has been instantiated.
	 */
	public void cameraOnResume(){
		if (mCameraView != null) {
			mCameraView.onResume();
		}
	}
	
	public void cameraOnOpen(){
		if (mCameraView != null) {
			//初始化录制相机
			mCameraView.initRecorder();
		}
	}
	
	public void cameraOnPause(){
		if (mCameraView != null) {
			mCameraView.onPause();
		}
	}
	
	public void cameraOnRelease(){
		
		if (mCameraView != null) {
			mCameraView.release(null);
		}
	}
	
	//拍照
	public void takePhoto(){
		
		showText("拍照处理中...");
		
		mCameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback()
        {
            @Override
            public void takePictureOK(Bitmap bmp)
            {
                if (bmp != null) {
                      // The photo is saved under RootPathName with the video name prefix and a
                      // .jpg extension.
                      String imagePath = AllConstanceData.getNamePath(AllConstanceData.RootPathName)+File.separator+FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, "jpg");
                      SharedPreferencesUtils.setDefaultCurrentCameraPhotoPath(mMainContext, imagePath);
                      ImageUtil.saveBitmap(bmp, imagePath);
                    Message msg = new Message();
  					msg.obj = bmp;
  					msg.what = HAVE_DEAL_PICTURE_SUCCESS;
  					mHandler.sendMessage(msg);
                } else {
                    showText("拍照保存失败!");
                }
            }
        }, null, mCurrentConfig, intensity, true);
	}
	
	//保存图片到本地
	public String saveCurrentBitmap(Bitmap bitmap,String path)
	{
		// A null bitmap, a failed mkdirs or an IOException returns an empty string. An IOException
		// is also printed.
		if(bitmap == null)
		{
			return "";
		}
		File f = new File(path);
		
		File parent_f = new File(AllConstanceData.getNamePath(AllConstanceData.VideoPathName));
		if (!parent_f.exists() && !parent_f.mkdirs()) {
			return "";
		}
        
		FileOutputStream fos = null;
		try
		{
			f.createNewFile();
			fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
		finally
		{
			// The finally block also closes the stream when compress or flush throws; on the
			// normal path the stream is closed a second time here.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
	
	/**
	 * Returns a frame of the video at path, chosen by MediaMetadataRetriever's getFrameAtTime(); a
	 * null or empty path returns null before any file access.
	 */
	private Bitmap getVideoBitmap(String path)
	{
		if(TextUtils.isEmpty(path))
		{
			return null;
		}
		
		Uri uri = Uri.fromFile(new File(path));
		android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
		mmr.setDataSource(mMainContext, uri);
		return mmr.getFrameAtTime();
	}
	
	//固定格式的ViewPager适配器
	public class ViewPagerAdapter extends PagerAdapter{

		private Context mContext;
		private PopupWindow settingPopupWindow;
		
		/**
		 * Each thumbnail's tag holds its index as a string, which selects the config in
		 * CameraUtils.effectConfigs. Resetting the seek bar to 100 sets the filter intensity back
		 * to 1.0 through the seek bar listener when the progress actually changes.
		 */
		private OnClickListener mFilterSwitchListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CircleImageView cm = (CircleImageView) v;
				String index = (String) cm.getTag();
				ShowMainPager.this.index = Integer.parseInt(index);
				mCameraView.setFilterWithConfig(CameraUtils.effectConfigs[ShowMainPager.this.index]);
				mCurrentConfig = CameraUtils.effectConfigs[ShowMainPager.this.index];
				mSeekBar.setProgress(100);
			}
		};
		
		/**
		 * The tapped position picks the same entry from pictureSizeStringList and pictureSizeList.
		 * The preview size is computed to suit that picture size, and both sizes are applied
		 * before the camera is resumed and the popup closed.
		 */
		private AdapterView.OnItemClickListener lvLis = new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
	            Toast.makeText(mMainContext, "选择了" + pictureSizeStringList.get(position), Toast.LENGTH_SHORT).show();

	            //预览最佳尺寸
	            Camera.Size previewSize = CameraInstance.getInstance().calculatePerfectSizeForPreview(pictureSizeList.get(position), previewSizeList);
	            //预配置选中尺寸

	            mCameraView.presetRecordingSize(pictureSizeList.get(position), previewSize);
	            //switch size
	            mCameraView.switchCameraSizeSize(pictureSizeList.get(position), previewSize);

	            mCameraView.onResume();
	            if (settingPopupWindow != null) {
					settingPopupWindow.dismiss();
					settingPopupWindow = null;
				}
	        }
	    };
		
		/**
		 * The list argument is not used; only the context is kept.
		 */
		public ViewPagerAdapter(Context context, List<String> list) {
			mContext = context;
		}
		
		/**
		 * Positions other than 0, 1 and 2 return null, but getCount limits positions to that
		 * range.
		 */
		public Object instantiateItem(ViewGroup container,int position){
			
			View viewLayout = null;
			int shownIndex = CurrentIndex;
			
			// CurrentIndex is set before a page is built because initLoginHomeView,
			// initLoginMeView and mHandlerTitleImage only update the views of the page it names.
			// It is restored afterwards to the page actually shown.
			if (position == 0) {
				CurrentIndex = position;
				viewLayout = getLayoutFromHome(container, position);
			}else if (position == 1) {
				CurrentIndex = position;
				viewLayout = getLayoutFromCamera(container,position);
			}else if (position == 2) {
				CurrentIndex = position;
				viewLayout = getLayoutFromMe(container,position);
			}
			CurrentIndex = shownIndex;
			
			return viewLayout;
		}
		
		/**
		 * Any previous popup is dismissed and dropped, so at most one size popup exists. The new
		 * one is 500 by 500 px, anchored below mTopTitleLayout, and shows one row per size string.
		 */
		private void showSettingPopupWindow(List<String> list) {
			if (settingPopupWindow != null) {
				if (settingPopupWindow.isShowing() == true) {
					settingPopupWindow.dismiss();
				}
				settingPopupWindow = null;
			}
					
			View layoutView = LayoutInflater.from(mMainContext).inflate(R.layout.layout_camera_popupwindow, null);
			layoutView.setBackgroundColor(Color.parseColor("#ffa2a2"));
			
            settingPopupWindow = new PopupWindow(findViewById(R.id.take_photo_relativelayout), 500, 500);
            settingPopupWindow.setContentView(layoutView);
            //资源数组填充适配器
            ListView list_size_setting = (ListView)layoutView.findViewById(R.id.picture_size_settings);
            list_size_setting.setAdapter(new ArrayAdapter<String>(mMainContext, android.R.layout.simple_list_item_1, list));
            list_size_setting.setOnItemClickListener(lvLis);
            
            // The value 0x000000 has an alpha of zero, so the popup's own background is fully
            // transparent and only the pink content color shows.
            ColorDrawable cd = new ColorDrawable(0x000000);
            settingPopupWindow.setBackgroundDrawable(cd);
            
            settingPopupWindow.setFocusable(true);// 如果不设置，PopupWindow中的组件无法获取焦点
            //设置PopupWindow依靠的View
            settingPopupWindow.showAsDropDown(mTopTitleLayout);
		}
		
		//相机页面
		private View getLayoutFromCamera(ViewGroup container,int position){
			
			// The page is added to the container before the lookups because they go through the
			// pager's findViewById, which finds only views already attached to it.
			View viewLayout = View.inflate(mContext, R.layout.tab_camera, null);
			container.addView(viewLayout);
			
			mHaveVideoImageView = (ImageView)findViewById(R.id.have_video_imageview);
			mHaveVideoPlayIconImageView = (ImageView)findViewById(R.id.play_icon);
			mCameraView = (CameraRecordGLSurfaceView) findViewById(R.id.myGLSurfaceView);
			mTopTitleLayout = (RelativeLayout)findViewById(R.id.top_record_video_layout);
			mSizeSizeImageView = (ImageView)findViewById(R.id.size_size);
			mRecordTextView = (TextView)findViewById(R.id.record_time);
			
			mSeekBar = (SeekBar)findViewById(R.id.seekBar);
			
			takePhotoButton = (TextView)findViewById(R.id.take_photo_bt);
			takeCameraButton = (TextView)findViewById(R.id.take_video_bt);
			
			takePhotoButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The photo button stores -1 and the video button stores 1 in MyConfig, and
					// the active button is drawn in white while the other is drawn in #fb7c91.
					MyConfig.setIsCameraPicture(mContext, -1);
					takePhotoButton.setTextColor(Color.parseColor("#ffffff"));
					takeCameraButton.setTextColor(Color.parseColor("#fb7c91"));
				}
			});
			
			takeCameraButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					MyConfig.setIsCameraPicture(mContext, 1);
					takeCameraButton.setTextColor(Color.parseColor("#ffffff"));
					takePhotoButton.setTextColor(Color.parseColor("#fb7c91"));
				}
			});
		
			mSizeSizeImageView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
                     
					// The size list is filled only by GET_CAMERA_SURPPORT_SIZE, which runs 1000 ms
					// after this page is built and 3000 ms after each camera switch; before that,
					// only a toast is shown.
					if (pictureSizeStringList != null && pictureSizeStringList.size() > 0) {
						showSettingPopupWindow(pictureSizeStringList);
					}else{
						Toast.makeText(mContext, "稍等，相机没有初始化完成.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
            //查看是否有默认图片显示
			
			String currentVideoOrImagePath = SharedPreferencesUtils.getDefaultCurrentCameraVideoPath(mContext);
			// Restores the last video thumbnail from its saved path and shows the play icon only
			// if the file still decodes.
			if (currentVideoOrImagePath != null) {
				Bitmap lastImageBitmap = BitmapFactory.decodeFile(currentVideoOrImagePath);
				if (lastImageBitmap != null) {
					mHaveVideoImageView.setImageBitmap(lastImageBitmap);
					mHaveVideoPlayIconImageView.setVisibility(View.VISIBLE);
				}else{
					mHaveVideoPlayIconImageView.setVisibility(View.GONE);
				}
			}else {
				mHaveVideoPlayIconImageView.setVisibility(View.GONE);
			}
			
			
			//底部列表
			LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menuLinearLayout);
			
			// Fits about seven thumbnails across the screen; for example, a width of 1080 px gives
			// 1080 / 7 - 3 = 151 px per side, plus 2 px margins on each edge.
			int item_size = MyConfig.getScreenWidth(mContext)/7 - 3;
			
			// Thumbnail i gets tag i, which maps to effectConfigs[i], so effectBackground and
			// effectConfigs must keep the same order and length.
			for (int i = 0; i != CameraUtils.effectBackground.length; ++i) {
				
				RelativeLayout rl = new RelativeLayout(mContext);
				
				CircleImageView cm = new CircleImageView(mContext); 	
				cm.setOnClickListener(mFilterSwitchListener);
				RelativeLayout.LayoutParams cml = new RelativeLayout.LayoutParams(item_size, 
						item_size);
				
				cml.setMargins(2, 2, 2, 2);
				cm.setTag(""+i);
				cm.setLayoutParams(cml);
				cm.setImageBitmap(BitmapFactory.decodeResource(getResources(), CameraUtils.effectBackground[i]));
				
				rl.addView(cm);
				
				menuLayout.addView(rl);
			}
			
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	        {
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	            {
	                // With the seek bar's default maximum of 100, progress 45 gives an intensity
	                // of 0.45.
	                intensity = progress / 100.0f;
	                mCameraView.setFilterIntensity(intensity);
	            }

	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar)
	            {

	            }

	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar)
	            {

	            }
	        });
	        
			
			switchBtn = (Button)findViewById(R.id.camera_video_switch);
	        switchBtn.setOnClickListener(new OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                mCameraView.switchCamera();
	                if(mCameraView.isCameraBackForward()){
	            		flashBtn.setVisibility(View.VISIBLE);
	            	}
	            	else{
	            		flashBtn.setVisibility(View.INVISIBLE);
	            	}
	                
	                // Waits 3000 ms after the switch before re-reading the supported sizes, so the
	                // size lists follow the newly opened camera.
	                mHandler.sendEmptyMessageDelayed(GET_CAMERA_SURPPORT_SIZE, 3000);
	            }
	        });
	        
	        flashBtn = (Button)findViewById(R.id.camera_video_flash);

	        flashBtn.setOnClickListener(new OnClickListener() {

	            // Each click applies the mode at flashIndex and then advances it. The first click
	            // sets "auto", and the cycle runs auto, on, off, torch and back: from index 3, (3
	            // + 1) % 4 gives 0.
	            int flashIndex = 0;
	            String[] flashModes = {
	                    "auto",
	                    "on",
	                    "off",
	                    "torch",
	            };

	            int flashPics[] =  {
	                    R.drawable.ic_camera_top_bar_flash_auto_click,
	                    R.drawable.ic_camera_top_bar_flash_on_click,
	                    R.drawable.ic_camera_top_bar_flash_off_click,
	                    R.drawable.ic_camera_top_bar_flash_torch_click,
	            };

	            @Override
	            public void onClick(View v) {

	                mCameraView.setFlashLightMode(flashModes[flashIndex]);
	                flashBtn.setBackgroundResource(flashPics[flashIndex]);
	                flashIndex = ++flashIndex % flashModes.length;
	            }

	        });

	        mCameraView.presetCameraForward(true);
	        // With setZOrderMediaOverlay(true) the preview surface sits above other media surfaces
	        // but below the window, so the buttons stay visible over it.
	        mCameraView.setZOrderOnTop(false);
	        mCameraView.setZOrderMediaOverlay(true);
	        mCameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback()
	        {
	            @Override
	            public void createOver(boolean success)
	            {
	                if (success) {
	                    Log.i(LOG_TAG, "view create OK");
	                } else {
	                    Log.e(LOG_TAG, "view create failed!");
	                }
	            }
	        });
	        
	        mCameraView.setOnTouchListener(new OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event)
	            {

	                switch (event.getActionMasked()) {
	                case MotionEvent.ACTION_DOWN:
	                    Log.i(LOG_TAG, String.format("Tap to focus: %g, %g", event.getX(), event.getY()));
	                    // Tap coordinates are normalised to the view size; for example, a tap at
	                    // (540, 960) on a 1080 by 1920 view focuses at (0.5, 0.5). A failed focus
	                    // switches the camera to continuous video focus.
	                    final float focusX = event.getX() / mCameraView.getWidth();
	                    final float focusY = event.getY() / mCameraView.getHeight();
	                    mCameraView.focusAtPoint(focusX, focusY, new Camera.AutoFocusCallback()
	                    {
	                        @Override
	                        public void onAutoFocus(boolean success, Camera camera)
	                        {
	                            if (success) {
	                                Log.e(LOG_TAG, String.format("Focus OK, pos: %g, %g", focusX, focusY));
	                            } else {
	                                Log.e(LOG_TAG, String.format("Focus failed, pos: %g, %g", focusX, focusY));
	                                mCameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	                            }

	                        }
	                    });
	                default:
	                   break;
	                }

	                // Returning true consumes every touch, so the preview keeps receiving the rest
	                // of each gesture.
	                return true;
	            }
	        });
	        
	        // The flash button is shown only for the camera that isCameraBackForward reports; here
	        // it is hidden with GONE, while a later switch hides it with INVISIBLE.
	        if(mCameraView.isCameraBackForward()){
        		flashBtn.setVisibility(View.VISIBLE);
        	}
        	else{
        		flashBtn.setVisibility(View.GONE);
        	}
	        
	        mHandler.sendEmptyMessageDelayed(GET_CAMERA_SURPPORT_SIZE, 1000);
			
			return viewLayout;
		}
		
		/**
		 * Unlike the camera page, these lookups search only the inflated layout. Every entry
		 * shares mainListener, which must tell the views apart itself.
		 */
		private View getLayoutFromHome(ViewGroup container,int position){
			
			View viewLayout = View.inflate(mContext, R.layout.tab_home, null);
			container.addView(viewLayout);
			
			//视频
			video_watermark_layout = (RelativeLayout)viewLayout.findViewById(R.id.video_watermark_layout);
			video_repaint_layout  = (RelativeLayout)viewLayout.findViewById(R.id.video_repaint_layout);
			video_crop_layout = (RelativeLayout)viewLayout.findViewById(R.id.video_crop_layout);
			video_merge_layout = (RelativeLayout)viewLayout.findViewById(R.id.video_merge_layout);
			//图片
			picture_watermark_layout = (RelativeLayout)viewLayout.findViewById(R.id.picture_water_layout);
			picture_combine_layout = (RelativeLayout)viewLayout.findViewById(R.id.picture_combine_layout);
			picture_crop_layout  = (RelativeLayout)viewLayout.findViewById(R.id.picture_crop_layout);
		    picture_search_layout  = (RelativeLayout)viewLayout.findViewById(R.id.picture_search_layout);
		    //其他
		    other_work_layout = (RelativeLayout)viewLayout.findViewById(R.id.other_works_layout);
		    other_commend_layout = (RelativeLayout)viewLayout.findViewById(R.id.other_recommend_layout);
		    other_teach_layout = (RelativeLayout)viewLayout.findViewById(R.id.other_teach_layout);
		    other_xiaodian_layout = (RelativeLayout)viewLayout.findViewById(R.id.other_xiaodian);
		    
		    top_vip_layout = (RelativeLayout)viewLayout.findViewById(R.id.top_vip_layout);
			
			addTechButton =  (Button)viewLayout.findViewById(R.id.add_tech);
			repaintTechButton = (Button)viewLayout.findViewById(R.id.repaint_tech);
			cropTechButton   =  (Button)viewLayout.findViewById(R.id.crop_tech);
			hotTechButton    =  (Button)viewLayout.findViewById(R.id.hot_tech);
			
			homeUserLevelImageView =  (Button)viewLayout.findViewById(R.id.home_user_level_img);
			homeUserImageView    = (CircleImageView)viewLayout.findViewById(R.id.home_user_img);
			homeUserNameTextView = (TextView)viewLayout.findViewById(R.id.home_user_name);
			homeVipTimeTextView  = (TextView)viewLayout.findViewById(R.id.home_vip_time);
			homeWelcomeTextView = (TextView)viewLayout.findViewById(R.id.vip_welcome);
			
			homeUserLevelImageView.setOnClickListener(mainListener);
			video_watermark_layout.setOnClickListener(mainListener);
			video_repaint_layout.setOnClickListener(mainListener);
			video_crop_layout.setOnClickListener(mainListener);
			video_merge_layout.setOnClickListener(mainListener);
			
			picture_watermark_layout.setOnClickListener(mainListener);
			picture_combine_layout.setOnClickListener(mainListener);
			picture_crop_layout.setOnClickListener(mainListener);
			picture_search_layout.setOnClickListener(mainListener);
			
			other_work_layout.setOnClickListener(mainListener);
			other_commend_layout.setOnClickListener(mainListener);
			other_teach_layout.setOnClickListener(mainListener);
			other_xiaodian_layout.setOnClickListener(mainListener);
			
			addTechButton.setOnClickListener(mainListener);
			repaintTechButton.setOnClickListener(mainListener);
			cropTechButton.setOnClickListener(mainListener);
			hotTechButton.setOnClickListener(mainListener);
			
			// The image loader is configured before initialize() creates the ad image views, and
			// this runs again each time the home page is built.
			configImageLoader();
			// 初始化资源
			initialize(viewLayout);
			
			//初始化界面
			initLoginHomeView();
			
			return viewLayout;
		}
		
		/**
		 * Sets up the universal image loader: stub, empty and error images; memory and disk
		 * caching; MD5 cache file names; below-normal thread priority; and last-in-first-out
		 * loading.
		 */
		private void configImageLoader() {
			// 初始化ImageLoader
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					mMainContext)
					.defaultDisplayImageOptions(options)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();

			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
		
		/**
		 * Turns imageUrls into ADInfo entries and one clickable ad view each, with every ad
		 * opening BuyVipActivity. It builds one indicator dot per ad with the first focused,
		 * attaches the carousel adapter and listener, and starts the 3000 ms auto-scroll.
		 */
		private void initialize(View viewLayout) {
			
			vipAdsViewPager = (ViewPager)viewLayout.findViewById(R.id.vipAdsViewPager);
			infos.clear();
			for (int i = 0; i < imageUrls.length; i++) {
				ADInfo info = new ADInfo();
				info.setUrl(imageUrls[i]);
				info.setContent("图片-->" + i);
				infos.add(info);
			}
			
			vipAdsViews.clear();
	        
			for (int i = 0; i < infos.size(); i++) {
				ImageView simpleDraweeView = ViewFactory.getImageView(mMainContext, infos.get(i).getUrl());
				simpleDraweeView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mMainContext,BuyVipActivity.class);
				        mMainContext.startActivity(intent);
					}
				});
				vipAdsViews.add(simpleDraweeView);
			}
			
			group = (ViewGroup)viewLayout.findViewById(R.id.viewGroup);
			group.removeAllViews();
			imageViews = new ImageView[vipAdsViews.size()];
			for (int i = 0; i < vipAdsViews.size(); i++) {
				ImageView imageView = new ImageView(mContext);
				
				// Each dot is 10 by 10 px; the padding gives them their spacing inside the group.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10, 10);
				imageView.setLayoutParams(params);
				imageView.setPadding(50, 0, 50, 10);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}

				group.addView(imageViews[i]);
			}
			
			// 使用viewpager适配器进行显示
			vipAdsViewPager
			.setAdapter(mPagerAdapter);
			
			// 绑定监听事件
			vipAdsViewPager
			.setOnPageChangeListener(new GuidePageChangeListener());
			
			initHandler();
			
			mVipHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEWPAGER, 3000);
		}
		
		/**
		 * Replaces mVipHandler with a new handler. Each tick steps mVipPageIndex 0, 1, 2, 0 and
		 * removes any queued tick before scheduling the next, so this handler keeps one pending
		 * tick.
		 */
		private void initHandler() {
			mVipHandler = null;
			mVipHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (msg.what == MSG_UPDATE_VIEWPAGER) {
						if (vipAdsViewPager != null) {
							if (mVipPageIndex >= 2) {
								mVipPageIndex = 0;
							} else {
								mVipPageIndex++;
							}
							vipAdsViewPager.setCurrentItem(mVipPageIndex, true);
						}
						mVipHandler.removeMessages(MSG_UPDATE_VIEWPAGER);
						mVipHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEWPAGER,
								3000);
					}
				};
			};
		}
		
		//返回PageAdapter
		PagerAdapter mPagerAdapter = new PagerAdapter(){
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return vipAdsViews.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(vipAdsViews.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(vipAdsViews.get(position));
				return vipAdsViews.get(position);
			}
		};
		
		//提供Pager管理显示图片
		 class GuidePageChangeListener implements OnPageChangeListener {

		        @Override
		        public void onPageScrollStateChanged(int state) {

		        }

		        @Override
		        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		        }

		        @Override
		        public void onPageSelected(int pos) {
					for(int i=0;i < imageViews.length;i++){
						imageViews[pos].setBackgroundResource(R.drawable.page_indicator_focused);
						if(pos != i){
							imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
						}
					}
		        }   
		    }
		
		/**
		 * Wires each control of the "me" page to its own MyMeListener instance, then refreshes the
		 * login state. The avatar lookup goes through the pager, so it finds a view anywhere
		 * already attached.
		 */
		private View getLayoutFromMe(ViewGroup container,int position){
			
			View viewLayout = View.inflate(mContext, R.layout.tab_me, null);
			container.addView(viewLayout);
			
			//开通会员
			firstContinueBuyButton = (Button)viewLayout.findViewById(R.id.first_continue_buy_vip);
			continueBuyButton = (Button)viewLayout.findViewById(R.id.continue_buy_vip);
			
			loginButton = (Button)viewLayout.findViewById(R.id.me_login);
			userNameTextView = (TextView)viewLayout.findViewById(R.id.me_user_name);
			userNickNameTextView = (TextView)viewLayout.findViewById(R.id.me_nick_name);
			userVipTimeTextView = (TextView)viewLayout.findViewById(R.id.vip_time);
			userTitleImageView = (ImageView)viewLayout.findViewById(R.id.user_title);
			userVipImageView = (ImageView)viewLayout.findViewById(R.id.me_vip_image);
			
			openVipLayout = (RelativeLayout)viewLayout.findViewById(R.id.me_open_vip);
			openWorksLayout = (RelativeLayout)viewLayout.findViewById(R.id.me_open_work);
			openSettingLayout =  (RelativeLayout)viewLayout.findViewById(R.id.me_open_setting);
			openLinkLayout = (RelativeLayout)viewLayout.findViewById(R.id.me_open_link);
			openPermissionLayout = (RelativeLayout)viewLayout.findViewById(R.id.me_open_permission);
			user_login_info_layout = (RelativeLayout)viewLayout.findViewById(R.id.user_login_info_layout);
			userCircleImageView = (CircleImageView)findViewById(R.id.user_avatar_circle);
			
			loginButton.setOnClickListener(new MyMeListener());
			firstContinueBuyButton.setOnClickListener(new MyMeListener());
			continueBuyButton.setOnClickListener(new MyMeListener());
			openVipLayout.setOnClickListener(new MyMeListener());
			openWorksLayout.setOnClickListener(new MyMeListener());
			openSettingLayout.setOnClickListener(new MyMeListener());
			openLinkLayout.setOnClickListener(new MyMeListener());
			openPermissionLayout.setOnClickListener(new MyMeListener());
			
			//初始化界面
			initLoginMeView();
			
			return viewLayout;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return 3;
		}
		
		@Override  
	    public int getItemPosition(Object object){  
	        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, re-running
	        // the page builds and their listener wiring.
	        return POSITION_NONE;  
	    }
	}
	
	/************我的界面按钮事件****************/
		  class MyMeListener implements OnClickListener{

			@Override
			public void onClick(View view) {
				
				if(view == openSettingLayout){
					Intent intent = new Intent(mMainContext,FontManagerActivity.class);
			        mMainContext.startActivity(intent);
					
				}else if(view == loginButton){
					Intent intent = new Intent(mMainContext,LoginUserActivity.class);
			        mMainContext.startActivity(intent);
				}else if(view == openVipLayout){
					Intent intent = new Intent(mMainContext,BuyVipActivity.class);
			        mMainContext.startActivity(intent);
				}else if(view == openWorksLayout){
					Intent intent = new Intent(mMainContext,FinishedWatermarkActivity.class);
			        mMainContext.startActivity(intent);
				}else if(view == openLinkLayout){
					Intent intent = new Intent(mMainContext,AboutAppActivity.class);
			        mMainContext.startActivity(intent);
				}else if (view == continueBuyButton) {
					Intent intent = new Intent(mMainContext,BuyVipActivity.class);
			        mMainContext.startActivity(intent);
				}else if (view == firstContinueBuyButton) {
					Intent intent = new Intent(mMainContext,BuyVipActivity.class);
			        mMainContext.startActivity(intent);
				}
				else if(view == openPermissionLayout){
					Toast.makeText(mMainContext, "提醒:部分手机的存储权限就是图片视频权限", Toast.LENGTH_SHORT).show();
					PermissionUtils.GoToSetting(mMainActivity, 0);
				}
			}
		   }
}
