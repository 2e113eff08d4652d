/*
 * Shows one category of templates as a two-column grid and keeps each cell's download state in
 * step with a download service. The owning layout first calls addSubLayoutView to inflate the
 * grid, then addListView supplies the templates and sizes the grid to its rows. A download button
 * click marks the row as downloading and asks the service connection to fetch the file. The
 * service's broadcasts come in through broadIntent, pass through mHandler and end in
 * updateGridViewAdapter, which finds the row by its full address and refreshes it. When a download
 * ends, the file is encrypted to a new name and the plain copy is deleted.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.manager.TemplateManager;
import com.syvolin.utils.MD5Config;
import com.dordenor.doushang.R;
import com.dordenor.doushang.download.DownloadService;
import com.dordenor.doushang.download.DownloaderServiceConnection;

import java.io.File;
import java.util.ArrayList;

public class TemplateContentView extends ClassifyTitleAbstract implements TemplateGridViewContentAdapter.MyItemButtonClickListener{

	private GridView gridView;
	private View view;
	private int contentTag=-1;
	private LinearLayout  linearLayout;
	private TemplateGridViewContentAdapter kindAdapter;
	private ArrayList<GoodsStaticTemplate> mList;
	private ListView listView;
	private DownloaderServiceConnection Connection;
	/**
	 * True while both the service binding and the receiver are held; detach releases them only
	 * when it is set, and attach takes them up again only when it is cleared.
	 */
	private boolean bound;
	
	public TemplateContentView(Context context){
		super(context);
		this.mContext=context;
	}
	public TemplateContentView(Context context,String title, String num,int tag){

		super(context, title, num);
		this.mContext=context;
		this.contentTag=tag;
		// Only this constructor sets Connection and registers the receiver. clickDownloadButton
		// calls Connection, and only instances built here get progress updates. Both are let go
		// while the view is off the window and taken up again when it is put back.
		Connection=DownloaderServiceConnection.instance(context);
		bindDownloadService(context);
	}

	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		if(Connection!=null && !bound){
			bindDownloadService(mContext);
		}
	}

	@Override
	protected void onDetachedFromWindow(){
		if(bound){
			mContext.unbindService(Connection);
			mContext.unregisterReceiver(broadIntent);
			bound=false;
		}
		super.onDetachedFromWindow();
	}

	private void bindDownloadService(Context context){
		context.bindService(new Intent(context, DownloadService.class), Connection, Context.BIND_AUTO_CREATE);
		IntentFilter filter=new IntentFilter();
		filter.addAction(DownloadService.DOCIN_ACTION_DOWN);
		// From API 33 the receiver is registered as not exported, so only the app's own broadcasts
		// reach it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(broadIntent,filter,Context.RECEIVER_NOT_EXPORTED);
		}else {
			context.registerReceiver(broadIntent,filter);
		}
		bound=true;
	}

	private Handler mHandler=new Handler(){
		// what holds the raw service state, arg1 the percent and obj the full address, as packed
		// by broadIntent.
		public void handleMessage(Message message){
			String Url=(String)message.obj;
			int value=message.arg1;
			int tag=message.what;
			updateGridViewAdapter(Url, value, tag);
		}
	};
	
	private BroadcastReceiver broadIntent =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name=intent.getStringExtra("name");
			int tag=intent.getIntExtra("tag", -1);
			int value=intent.getIntExtra("current_value",-1);
			String Url=intent.getStringExtra("url");
			// Only a plain file name with no folder part, and not "..", is accepted, so the joined
			// paths stay inside the template temp folder. The finished download is encrypted into
			// a file named from MD5Config.generatePassword of the address plus SaveFileExs, then
			// the unencrypted file is removed.
			if(tag==DownloadService.END_DOWNLOAD && name!=null && name.equals(new File(name).getName()) && !name.equals("..")){
				TemplateManager.aesTemplateEncrypt(
						TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName)+File.separator+name,
						TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName)+File.separator+
								MD5Config.generatePassword(Url)+TemplateManager.SaveFileExs);
				File file=new File(TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName)+File.separator+name);
				if(file.exists()){
					file.delete();
				}
			}
			Message message=new Message();
			message.what=tag;
			message.arg1=value;
			message.obj=Url;
			mHandler.sendMessage(message);
		}

	};
	
	public synchronized void updateGridViewAdapter(String Url,int value,int tag){
		// Does nothing until addListView has made the adapter. Maps service states to the
		// adapter's codes: BEGIN_DOWNLOAD and DOWNLOAD_ING become 1 and END_DOWNLOAD becomes 2,
		// and any other tag is stored as it came.
		if(kindAdapter!=null){
		if(tag==DownloadService.DOWNLOAD_ING){
			tag=1;
		}else
			if(tag==DownloadService.END_DOWNLOAD){
				tag=2;
			}else
				if(tag==DownloadService.BEGIN_DOWNLOAD){
					tag=1;
				}
		ArrayList<GoodsStaticTemplate> templateArrayList=kindAdapter.getBsList();
			for(int i=0;i<mList.size();i++){
				// Rows are matched by rebuilding the full address from the fixed prefix and the
				// row's real URL, ignoring case, so the caller must build the address the same
				// way, as clickDownloadButton does. Each match takes the percent and tag and the
				// grid is redrawn.
				String temp_url="http://www.app-store.example/templates/"+templateArrayList.get(i).getRealUrl();
				if(temp_url.equalsIgnoreCase(Url)){
					templateArrayList.get(i).currentValue=value;
					templateArrayList.get(i).setDownloadTag(tag);
					kindAdapter.setBsList(templateArrayList);
					kindAdapter.notifyDataSetChanged();

				}
			}
		}
	}
	
	public int getContentTag() {
		return contentTag;
	}

	@Override
	public void addSubLayoutView(LinearLayout layout) {
		linearLayout=layout;
		initView();
	}
	
	public ListView getListView(){
		return listView;
	}
	
	public GridView getGridView(){
		return gridView;
	}
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.template_main_listview_content, null);
		gridView=(GridView)view.findViewById(R.id.getInfoGridView);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.addView(view, params);
	}
	
	public void addListView(ArrayList<GoodsStaticTemplate> list) {

		this.mList = list;
		kindAdapter = new TemplateGridViewContentAdapter(mContext,list);
		kindAdapter.setMyItemButtonClickListener(this);
		gridView.setAdapter(kindAdapter);
		setGridViewHeightBasedOnChildren(gridView);
	}
	
	public void setListViewHeightBasedOnChildren(ListView listview) {
            ListAdapter adapter = listview.getAdapter();
            if (adapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null,listview);
                listItem.measure(0, 0);
                int y = listItem.getMeasuredHeight();              
                totalHeight += y;
            }              
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            // Sums the measured item heights and adds one divider between each pair of items;
            // three 40-pixel items with a 2-pixel divider give 120 + 2*2 = 124.
            params.height=totalHeight+ (listview.getDividerHeight()*(adapter.getCount()-1));
            listview.setLayoutParams(params);
    }
	
	public void setGridViewHeightBasedOnChildren(GridView gridView){
		ListAdapter listAdapter = gridView.getAdapter();
		if(listAdapter==null){
			return;
		}
		
		int totalHeight=0;
		int row_count=0;
		int last_view_height=0;
		int count=listAdapter.getCount();
		// With no items the height is 0; with one item it is that item's height with no spacing,
		// since row_count stays 0.
		if(count<2){
			if(count>0){
				View listItem=listAdapter.getView(0, null, gridView);
				listItem.measure(0, 0);  //计算子项View的宽高 
				last_view_height=listItem.getMeasuredHeight();
				totalHeight+=listItem.getMeasuredHeight();
			}else{
				totalHeight=0;
				row_count=0;
			}
			
		}else{
		// Assumes two columns: the heights of the first count/2 items are taken as row heights,
		// and an odd count adds one more row of the last measured height. With 5 items of 100
		// pixels and 10 pixels of spacing, items 0 and 1 give 200 over 2 rows, the odd item adds
		// 100 and a third row, so the height is 300 + 3*10 = 330.
		for (int i = 0; i < listAdapter.getCount()/2; i++) {
            View listItem = listAdapter.getView(i, null,gridView); 
            listItem.measure(0, 0);  //计算子项View的宽高 
            last_view_height=listItem.getMeasuredHeight();;
            totalHeight += last_view_height;
            row_count++;
        } 
		if(count%2!=0){
			totalHeight+=last_view_height;;
			row_count++;
		}
		}
        ViewGroup.LayoutParams params = gridView.getLayoutParams();  
        params.height = totalHeight+gridView.getVerticalSpacing()*row_count;
        gridView.setLayoutParams(params); 
	}
	
	@Override
	public void clickDownloadButton(String realurl,String template_name) {
		// The row shows 0% downloading before the service is asked, and both calls use the same
		// full address so later broadcasts match the row. The file is saved in the template temp
		// folder as the template name plus SaveFileExs.
		updateGridViewAdapter("http://www.app-store.example/templates/"+realurl,0,DownloadService.BEGIN_DOWNLOAD);
		Connection.beingDownload("http://www.app-store.example/templates/"+realurl, TemplateManager.getNamePath(TemplateManager.StaticTemplateTempPathName),template_name+TemplateManager.SaveFileExs);
	}
}
