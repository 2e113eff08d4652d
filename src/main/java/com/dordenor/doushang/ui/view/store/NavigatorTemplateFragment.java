/*
 * Fragment page listing downloadable static templates for one category, with per-item download
 * progress. updateGrid loads the templates on a worker thread, and mHandler installs an adapter
 * that reports download and edit button presses back to this fragment. A download request goes to
 * the bound download service. Progress broadcasts come back through broadIntent, which finishes a
 * completed file in the temp folder and passes the state, progress and URL to downHandler to
 * update the matching items. Edit opens CustomizeMainActivity, and its bitmap result goes to the
 * registered ActivityResultInterface.
 */
package com.dordenor.doushang.ui.view.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.mingle.widget.LoadingView;
import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.TemplateManager;
import com.syvolin.moutianshuiyinwang.indicator.BaseFragment;
import com.syvolin.utils.MD5Config;
import com.dordenor.doushang.R;
import com.dordenor.doushang.download.DownloadService;
import com.dordenor.doushang.download.DownloaderServiceConnection;
import com.dordenor.doushang.template.CustomizeMainActivity;
import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NavigatorTemplateFragment extends BaseFragment implements TemplateGridViewContentAdapter.MyItemButtonClickListener, TemplateGridViewContentAdapter.MyItemEditButtonClickListener
{

	private static final String ARG_POSITION = "position";
	private static final String ARG_CLASS_ID = "class_id";
	protected int position;
	protected int class_id;
	protected GridView gridView;
	protected Handler mHandler;
	/**
	 * Static and stored as given, so every instance uses the context from the latest newInstance
	 * call for binding, registering and unbinding.
	 */
	protected static Context mContext;
	protected LoadingView loadingMainStickView;
	private final int BEGIN_LOADING = 1;
	private final int END_LOADING = 2;
	/**
	 * Carries a broadcast's state in what, its progress in arg1 and its URL in obj into
	 * updateGridViewAdapter on the handler's thread.
	 */
	private Handler downHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			updateGridViewAdapter((String) msg.obj, msg.arg1, msg.what);
		}
	};

	public GridView getGridView()
	{
		return gridView;
	}

	private DownloaderServiceConnection Connection;
	private TemplateGridViewContentAdapter kindAdapter;
	private ArrayList<GoodsStaticTemplate> mList;

	private void updateGridView(ArrayList<GoodsStaticTemplate> list)
	{
		mList = list;
		kindAdapter = new TemplateGridViewContentAdapter(mContext, list);
		// The fragment is both button listener, so clickDownloadButton and clickEditButton receive
		// the adapter's presses.
		kindAdapter.setMyItemButtonClickListener(this);
		kindAdapter.setMyItemEditButtonClickListener(this);
		gridView.setAdapter(kindAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (gridViewOnItemClickListener != null)
				{
					// The row's view tag is its KindViewHolder, and its cover drawable must be a
					// BitmapDrawable for the bitmap cast to hold.
					TemplateGridViewContentAdapter.KindViewHolder holder = (TemplateGridViewContentAdapter.KindViewHolder) view.getTag();
					ImageView boxcover = holder.coverImageView;
					// Records the clicked template's absolute path as the current default before
					// the listener is notified.
					MyConfig.setDefaultCurrentModel(mContext, ((GoodsStaticTemplate) kindAdapter.getBsList().get(position)).getStaticTemplateAbsolutePath());
					gridViewOnItemClickListener.onClickTemplateGridView((GoodsStaticTemplate) kindAdapter.getBsList().get(position),
							((BitmapDrawable) (boxcover).getDrawable()).getBitmap());
				}
			}
		});
	}

	public NavigatorTemplateFragment()
	{
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == END_LOADING)
				{
					ArrayList<GoodsStaticTemplate> list = (ArrayList<GoodsStaticTemplate>) msg.obj;
					updateGridView(list);
				}
			}
		};
	}

	public static NavigatorTemplateFragment newInstance(Context mContext, int position, int classification_id)
	{
		NavigatorTemplateFragment f = new NavigatorTemplateFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(ARG_CLASS_ID, classification_id);
		f.setArguments(b);
		NavigatorTemplateFragment.mContext = mContext;
		return f;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_template_navigator;
	}

	@Override
	protected void initView()
	{
		position = getArguments().getInt(ARG_POSITION);
		class_id = getArguments().getInt(ARG_CLASS_ID);

		gridView = (GridView) mView.findViewById(R.id.getStickGridView);
		// Every initView binds the download service and registers the receiver on the shared
		// static context; onDestroyView lets both go.
		Connection = DownloaderServiceConnection.instance(mContext);
		bindDownloadService(mContext);
	}

	@Override
	public void onDestroyView()
	{
		mContext.unbindService(Connection);
		mContext.unregisterReceiver(broadIntent);
		super.onDestroyView();
	}

	public void updateGrid()
	{
		initCommonClassContentView(class_id);
	}

	private void initCommonClassContentView(final int tagClass)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Message msg = new Message();
				msg.what = BEGIN_LOADING;
				mHandler.sendMessage(msg);
				Message retMessage = new Message();
				retMessage.what = END_LOADING;
				ArrayList<GoodsStaticTemplate> classTemplateList = TemplateManager.Instance(mContext)
						.getStaticTemplateListFromClassId(tagClass);
				retMessage.obj = classTemplateList;
				mHandler.sendMessage(retMessage);

			}
		}).start();

	}

	@Override
	public void clickDownloadButton(String url, String NovelName)
	{
		// Only category 56 is gated behind adjustUserRules; other categories download directly.
		if (class_id == 56)
		{
			if (!adjustUserRules())
			{
				return;
			}
		}
		// Marks the item as downloading at progress 0 before the service starts. It uses the same
		// URL prefix that updateGridViewAdapter matches against, so a change to one prefix must
		// also be made to the other.
		updateGridViewAdapter("http://www.apphost.example/files/"+url, 0, DownloadService.BEGIN_DOWNLOAD);
		// The file is saved in the template temp folder under NovelName plus
		// TemplateManager.SaveFileExs.
		Connection.beingDownload("http://www.apphost.example/files/"+url, TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName), NovelName
				+ TemplateManager.SaveFileExs);
	}

	/**
	 * Login is checked before VIP, so a logged-out user sees only the login message; the method
	 * returns true only when both checks pass.
	 */
	private boolean adjustUserRules()
	{
		if (!LoginUserManager.isLogin())
		{
			String errorMsg = mContext.getResources().getString(R.string.need_to_login);
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!LoginUserManager.isVIP())
		{
			String errorMsg = mContext.getResources().getString(R.string.need_to_vip);
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void bindDownloadService(Context context)
	{
		Intent service = new Intent(context, DownloadService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; this connection object is the
		// one onDestroyView unbinds.
		context.bindService(service, Connection, Context.BIND_AUTO_CREATE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadService.DOCIN_ACTION_DOWN);
		// From API 33 an export flag can be passed. Context.RECEIVER_NOT_EXPORTED keeps other
		// apps from delivering to this receiver.
		if(Build.VERSION.SDK_INT>=33){
			context.registerReceiver(broadIntent, intentFilter,Context.RECEIVER_NOT_EXPORTED);
		}else{
		context.registerReceiver(broadIntent, intentFilter);
		}
	}

	private BroadcastReceiver broadIntent = new BroadcastReceiver()
	{
      
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String nameString = intent.getStringExtra("name");
			int tag = intent.getIntExtra("tag", -1);
			// Missing extras give -1 for both the tag and the progress.
			int cur = intent.getIntExtra("current_value", -1);
			String urlString = intent.getStringExtra("url");
			String tempFolder = TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName);
			// Acts only on a finished download, and only if the broadcast name resolves inside the
			// temp folder; a name with '..' that leads elsewhere skips the rewrite and the delete.
			if (tag == DownloadService.END_DOWNLOAD && isInsideFolder(tempFolder, tempFolder + File.separator + nameString))
			{
				// Writes the result to a file named by MD5Config.generatePassword of the URL plus
				// SaveFileExs in the same folder, then removes the downloaded original.
				TemplateManager.aesTemplateEncrypt(TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName) + File.separator + nameString, TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName) + File.separator + MD5Config.generatePassword(urlString)
						+ TemplateManager.SaveFileExs);
				File file = new File(TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName) + File.separator + nameString);
				if (file.exists())
				{
					file.delete();
				}
			}
			// Every broadcast is forwarded, whether finished or not and whether inside the folder
			// or not, so the grid shows its state.
			Message networkMessage = new Message();
			networkMessage.what = tag;
			networkMessage.arg1 = cur;
			networkMessage.obj = urlString;
			downHandler.sendMessage(networkMessage);
		}
	};

	/**
	 * Compares canonical paths, which resolve '..' and symbolic links. The separator is appended
	 * so that a sibling such as /x/temp2/a is not taken as inside /x/temp, and the folder itself
	 * returns false. Any IOException during canonicalisation yields false.
	 */
	private static boolean isInsideFolder(String folder, String path)
	{
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Synchronized, and does nothing until a load has created the adapter. Every item whose
	 * prefixed real URL equals url, ignoring case, gets the progress and the mapped tag, and the
	 * adapter is notified once per match.
	 */
	public synchronized void updateGridViewAdapter(String url, int value, int tag)
	{

		if (kindAdapter != null)
		{
			// map the download service state to the item's download tag; other states pass through
			int downloadtag = tag;
			// DOWNLOAD_ING and BEGIN_DOWNLOAD both map to 1 and END_DOWNLOAD maps to 2; for
			// example, END_DOWNLOAD with value 100 sets currentValue 100 and tag 2 on the matching
			// items.
			if (tag == DownloadService.DOWNLOAD_ING)
			{
				downloadtag = 1;
			}
			else if (tag == DownloadService.END_DOWNLOAD)
			{
				downloadtag = 2;
			}
			else if (tag == DownloadService.BEGIN_DOWNLOAD)
			{
				downloadtag = 1;
			}
			ArrayList<GoodsStaticTemplate> list = kindAdapter.getBsList();
			for (int i = 0; i < mList.size(); i++)
			{
				if (("http://www.apphost.example/files/"+list.get(i).getRealUrl()).equalsIgnoreCase(url))
				{
					list.get(i).currentValue = value;
					list.get(i).setDownloadTag(downloadtag);
					kindAdapter.setBsList(list);
					kindAdapter.notifyDataSetChanged();
				}
			}

		}
	}
	/**
	 * Optional receiver for the edited bitmap path; while it is null, results are dropped.
	 */
	ActivityResultInterface activityResultInterface = null;
	@Override
	public void clickEditButton(String templatePath)
	{
		// Passes ACTIVITY_TAG "TEMPLATE" and the template path as extras; the request code
		// BACK_FROM_CUSTOMIZE identifies the reply in onActivityResult.
		Intent gotoIntent = new Intent(mContext, CustomizeMainActivity.class);
		gotoIntent.putExtra("ACTIVITY_TAG", "TEMPLATE");
		gotoIntent.putExtra("TEMPLATE_PATH", templatePath);
		startActivityForResult(gotoIntent, BACK_FROM_CUSTOMIZE);
	}

	public static final int BACK_FROM_CUSTOMIZE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null result with RESULT_OK, the BACK_FROM_CUSTOMIZE request and a bitmapPath
		// extra reaches the callback; anything else is ignored.
		if (data != null)
		{
			switch (resultCode)
			{
			case Activity.RESULT_OK:
			switch(requestCode){
			case BACK_FROM_CUSTOMIZE:
				String bitmapPath = data.getStringExtra("bitmapPath");
				if(bitmapPath!=null)
				{
					if(activityResultInterface!=null){
						activityResultInterface.onActivityBack(bitmapPath);
					}
				}
				break;
			}
				break;

			default:
				break;
			}
		}
	}
	
	
	public void setActivityResultInterface(ActivityResultInterface activityResultInterface)
	{
		 this.activityResultInterface = activityResultInterface;
	}
}
