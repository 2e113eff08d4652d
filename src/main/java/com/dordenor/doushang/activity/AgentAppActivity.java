/*
 * Shows the server's main app next to the logged-in user's own agent app, and lets the user
 * generate or update the agent app. Each network call runs on a new worker thread and posts a
 * message code, with any result in msg.obj, to mHandler, which updates the views on the main
 * thread. onCreate starts startGetMainApp. Its END_LOADING_MAIN result passes through
 * updateMainAppView, which stores mainAppInfo and then starts startGetAgentApp, so the version
 * comparison usually sees the main info first. A successful generation loads the agent info again,
 * and the activity is the default uncaught-exception handler while it lives.
 */
package com.dordenor.doushang.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.AgentManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.AgentAppInfo;
import com.dordenor.doushang.R;
import com.syvolin.utils.MyCatchException;

/**
 * The class is passed to Thread.setDefaultUncaughtExceptionHandler, so MyCatchException must
 * implement Thread.UncaughtExceptionHandler.
 */
public class AgentAppActivity extends MyCatchException {

	/**
	 * Set only on the main thread, from END_LOADING_AGENT; compared against mainAppInfo to choose
	 * the generate button's state.
	 */
	private AgentAppInfo agentAppInfo;
	private AgentAppInfo mainAppInfo;
	private TextView mAppName;
	private TextView mVersionCode;
	private TextView mVersionName;
	private TextView mAppSize;
	private RelativeLayout agentPromoteRC;
	private RelativeLayout agentDownloadRC;
	private Button mGenerateAppButton;
	private TextView agentTagTextView;
	private TextView agentVersionName;
	private TextView agentAppName;
	private RelativeLayout agentAppUi;
	private RelativeLayout agentAppDownloadUrl;
	private RelativeLayout agentAppRac;
	private LinearLayout mAgentLayout;
	private ProgressBar loadingStickView;
	/**
	 * Message codes shared by the worker threads and mHandler; they only need to be distinct, and
	 * their numeric order means nothing.
	 */
	private final int BEGIN_LOADING_MAIN=1;
	private final int END_LOADING_MAIN=2;
	private final int BEGIN_LOADING_AGENT=3;
	private final int END_LOADING_AGENT=4;
	private final int BEGIN_GENERATE=7;
	private final int GENERATE_SUCCESS=5;
	private final int GENERATE_FAIL=6;
	private Dialog dialog=null;
	/**
	 * Saved in onCreate and restored in onDestroy, so the global handler does not keep pointing at
	 * a destroyed activity.
	 */
	private Thread.UncaughtExceptionHandler previousExceptionHandler;
	
	
	/**
	 * A Handler built with no Looper argument binds to the thread that creates it; field
	 * initializers run on the main thread here, so handleMessage can touch views.
	 */
	protected Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what==END_LOADING_MAIN) {
				loadingStickView.setVisibility(View.GONE);
				updateMainAppView((AgentAppInfo)msg.obj);
			}else if (msg.what==BEGIN_LOADING_MAIN) {
				loadingStickView.setVisibility(View.VISIBLE);
			}else if (msg.what==END_LOADING_AGENT) {
				loadingStickView.setVisibility(View.GONE);
				agentAppInfo=(AgentAppInfo)msg.obj;
				// A null result means the user has no agent app, so the agent details are hidden
				// and only the generate button is offered.
				if (agentAppInfo==null) {
					Toast.makeText(AgentAppActivity.this, "您的代理App不存在，请重新生成！", Toast.LENGTH_SHORT).show();
					mAgentLayout.setVisibility(View.GONE);
					mGenerateAppButton.setVisibility(View.VISIBLE);
					mGenerateAppButton.setText("生成我的代理App");
				}else {
					
					// Skipped when the main app fetch returned null, which leaves the button as it
					// was. Example: agent "12" and main "15" offers an update, "15" and "15" hides
					// the button, and "16" and "15" offers generation. A non-numeric versionCode
					// makes Integer.parseInt throw on the main thread.
					if (agentAppInfo!=null&&mainAppInfo!=null) {
						if ( Integer.parseInt(agentAppInfo.versionCode)<Integer.parseInt(mainAppInfo.versionCode)) {
							mGenerateAppButton.setVisibility(View.VISIBLE);
							mGenerateAppButton.setText("更新我的代理App为最新版本");
						}else if ( Integer.parseInt(agentAppInfo.versionCode)==Integer.parseInt(mainAppInfo.versionCode)) {
							mGenerateAppButton.setVisibility(View.GONE);
						}else {
							mGenerateAppButton.setVisibility(View.VISIBLE);
							mGenerateAppButton.setText("生成我的代理App");
						}
					}
					
					mAgentLayout.setVisibility(View.VISIBLE);
					agentTagTextView.setText("唯一代码:"+agentAppInfo.AGENT_TAG);
					agentVersionName.setText(agentAppInfo.versionName);
					agentAppName.setText(agentAppInfo.appName);
				}
			}else if (msg.what==BEGIN_LOADING_AGENT) {
				loadingStickView.setVisibility(View.VISIBLE);
			}else  if (msg.what==BEGIN_GENERATE) {
				loadingStickView.setVisibility(View.VISIBLE);
				Toast.makeText(AgentAppActivity.this, "服务器正在生成代理App，可能需要2～5分钟，请耐心等待不要退出此界面。", Toast.LENGTH_SHORT).show();
			}else if (msg.what==GENERATE_SUCCESS) {
				loadingStickView.setVisibility(View.GONE);
				// Reloads the agent info so the labels and the button reflect the newly built
				// version.
				startGetAgentApp();
			}else if (msg.what==GENERATE_FAIL) {
				loadingStickView.setVisibility(View.GONE);
				Toast.makeText(AgentAppActivity.this, "生成代理App失败，请重新生成或者联系QQ10000000.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Stores the argument even when it is null, fills the labels only when it is not, and always
	 * chains into the agent fetch.
	 */
	public void updateMainAppView(AgentAppInfo mainAppInfo) {
		this.mainAppInfo=mainAppInfo;
		if (mainAppInfo!=null) {
			mAppName.setText(mainAppInfo.appName);
			mVersionName.setText(mainAppInfo.versionName);
			// minSdk is shown as the lowest Android version the app supports.
			mVersionCode.setText("Android "+mainAppInfo.minSdk+" 以上");
			mAppSize.setText(mainAppInfo.fileSize);
		}
		startGetAgentApp();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every thread's uncaught exceptions, including the worker threads started below, go to
		// this activity as the default handler until it is destroyed.
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.activity_agent_app);
		
		mAppName=(TextView)findViewById(R.id.server_app_name);
		mVersionName=(TextView)findViewById(R.id.server_app_version_name);
		mVersionCode=(TextView)findViewById(R.id.server_app_version_code);
		mAppSize=(TextView)findViewById(R.id.app_size);
		agentPromoteRC=(RelativeLayout)findViewById(R.id.promote_arc);
		agentDownloadRC=(RelativeLayout)findViewById(R.id.download_arc);
		mGenerateAppButton=(Button)findViewById(R.id.generate_app);
		agentTagTextView=(TextView)findViewById(R.id.agent_app_agent_tag);
		agentVersionName=(TextView)findViewById(R.id.agent_version_name);
		agentAppName=(TextView)findViewById(R.id.agent_app_name);
		mAgentLayout=(LinearLayout)findViewById(R.id.agent_layout);
		agentAppUi=(RelativeLayout)findViewById(R.id.agent_app_ui);
		agentAppDownloadUrl=(RelativeLayout)findViewById(R.id.agent_app_download_url_copy);
		agentAppRac=(RelativeLayout)findViewById(R.id.download_arc);
		loadingStickView=(ProgressBar)findViewById(R.id.loading_agent_app_detail_progress);

		Button backButton=(Button)findViewById(R.id.back_agent_app);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		mGenerateAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGenerateAgentApp();
			}
		});
		
		agentPromoteRC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two QR handlers differ only in title, URL builder and the last argument.
				// Each click reads the current user's name again to build the URL.
				showQRCDialog("推广地址二维码",AgentManager.getAgentPromoteUrl(LoginUserManager.getLogingUser().getUsername()),6);
			}
		});
		
		agentDownloadRC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQRCDialog("下载地址二维码",AgentManager.getAgentDownloadUrl(LoginUserManager.getLogingUser().getUsername()),1);
			}
		});
		agentAppUi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AgentAppActivity.this,AgentAppUIActivity.class);
				startActivity(intent);
			}
		});
		
		// Returning true consumes the long press, so the click listener that opens
		// AgentAppUIActivity does not also fire.
		agentAppUi.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager  clipboard= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
				clipboard.setText(AgentManager.getAgentPromoteUrl(LoginUserManager.getLogingUser().getUsername()));  
				Toast.makeText(AgentAppActivity.this, "已复制推广界面链接到剪贴板："+AgentManager.getAgentPromoteUrl(LoginUserManager.getLogingUser().getUsername()), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		agentAppDownloadUrl.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager  clipboard= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
				clipboard.setText(AgentManager.getAgentDownloadUrl(LoginUserManager.getLogingUser().getUsername()));  
				Toast.makeText(AgentAppActivity.this, "已复制下载链接到剪贴板："+AgentManager.getAgentDownloadUrl(LoginUserManager.getLogingUser().getUsername()), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		// Starts the load chain: main app info first, then the agent app info from
		// updateMainAppView.
		startGetMainApp();
	}
	
	@Override
	protected void onDestroy() {
		// Restores the earlier handler only if this activity is still installed, so a handler set
		// later by other code is left alone.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
		}
		super.onDestroy();
	}
	
	/**
	 * Runs the fetch off the main thread and reports BEGIN before END. The END message carries the
	 * result, which may be null.
	 */
	public void startGetMainApp(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=BEGIN_LOADING_MAIN;
				mHandler.sendMessage(msg);
				
				// an empty user name fetches the main app's info
				AgentAppInfo mainApp=AgentManager.getAgentAppInfo("");
				
				Message msg2=new Message();
				msg2.obj=mainApp;
				msg2.what=END_LOADING_MAIN;
				mHandler.sendMessage(msg2);
			}
		}).start();
	}
	
	/**
	 * Called after the main app info loads and after each successful generation; every call starts
	 * its own thread.
	 */
	public void startGetAgentApp(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=BEGIN_LOADING_AGENT;
				mHandler.sendMessage(msg);
				
				AgentAppInfo agentApp=AgentManager.getAgentAppInfo(LoginUserManager.getLogingUser().getUsername());
				
				Message msg2=new Message();
				msg2.obj=agentApp;
				msg2.what=END_LOADING_AGENT;
				mHandler.sendMessage(msg2);
			}
		}).start();
	}
	
	/**
	 * Generation can take minutes, so BEGIN_GENERATE shows the spinner and a wait notice first.
	 * The boolean result becomes GENERATE_SUCCESS or GENERATE_FAIL with no payload.
	 */
	public void startGenerateAgentApp(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				Message msg=new Message();
				msg.what=BEGIN_GENERATE;
				mHandler.sendMessage(msg);
				
				// Sends the user's name, web token and own agent tag as read when this thread
				// runs.
				if (AgentManager.generateAgentApp(LoginUserManager.getLogingUser().getUsername(), 
						LoginUserManager.getLogingUser().getWebToken(),
						AgentManager.agent.getSelfAgentTag())) {
					mHandler.sendEmptyMessage(GENERATE_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(GENERATE_FAIL);
				}
			}
		}).start();
	}
	

	private static final int WIDTH = 300;

	protected void showQRCDialog(String title,String url,int widthDivider) {
	}
	

}
