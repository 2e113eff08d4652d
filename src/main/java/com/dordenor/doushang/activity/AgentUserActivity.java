/*
 * Lists the users promoted by an agent. onCreate reads the agent tag from the launching intent and
 * starts a background thread. That thread posts a begin message, fetches the list with the
 * logged-in user's name and token, then posts the list in an end message. The handler shows the
 * progress bar on begin, and on end it hides the bar and binds the list to the ListView. The
 * adapter fills each recycled row and starts a thumbnail load for users with an image URL.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.AgentManager;
import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.AgentUser;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;

import java.util.ArrayList;

/**
 * 
 * @ClassName: AgentUserActivity
 * @Description: 显示代理用户列表明细
 * 
 */
public class AgentUserActivity extends Activity{
	
	/**
	 * Message codes sent from the loading thread to mHandler.
	 */
	private final int BEGIN_LOADING = 1;
	private final int END_LOADING = 2;
	
	private TextView titleTextView;
	private ProgressBar loadingStickView;
	private Button backButton;
	private ListView listView;
	
	private AgentUserListAdapter kindAdapter = null;
	private String self_agent_tag = "";
	
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage runs on that thread and may update views.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what == END_LOADING) {
				loadingStickView.setVisibility(View.GONE);
				// The list arrives from the background thread in msg.obj; null means the fetch
				// returned none.
				updateGridView((ArrayList<AgentUser>)msg.obj);
			} else if (msg.what == BEGIN_LOADING) {
				loadingStickView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_agent_user);
		
		listView = (ListView) this.findViewById(R.id.vipUserListView);
		listView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
		
		titleTextView = (TextView) findViewById(R.id.detail_title);
		loadingStickView = (ProgressBar) findViewById(R.id.loading_stick_detail_progress);

		// 设置返回按键
		backButton = (Button) findViewById(R.id.back_stick);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgentUserActivity.this.finish();
			}
		});
		
		Intent intent = getIntent();
		if(intent != null){
			// getStringExtra returns null when the extra is absent, which replaces the empty
			// default before the tag is passed to the fetch.
			self_agent_tag = intent.getStringExtra("self_agent_tag");
		}

		// 初始化加载数据
		initAgentUsersList();
	
	}
	
	/**
	 * 更新gridview
	 */
	private void updateGridView(ArrayList<AgentUser> books) {
		// Only a null list shows the toast; an empty list is bound as an empty adapter with no
		// message.
		if (books == null) {
			Toast.makeText(this, "没有用户，请努力推广", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 设置adapter
		kindAdapter = new AgentUserListAdapter(this, books);
		listView.setAdapter(kindAdapter);
	}
	
	/**
	 * 初始化加载列表
	 */
	private void initAgentUsersList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = BEGIN_LOADING;
				mHandler.sendMessage(msg);

				Message data = new Message();
				data.what = END_LOADING;
				// Requires a logged-in user, since getLogingUser() is dereferenced here on the
				// background thread.
				data.obj = AgentManager.getAgentUsersList(LoginUserManager.getLogingUser().getUsername(), LoginUserManager.getLogingUser().getWebToken(),self_agent_tag);
				
				mHandler.sendMessage(data);
			}
		}).start();
	
	}
	
	/**
	 * @ClassName: AgentUserListAdapter
	 * @Description: 代理用户列表适配器
	 * 
	 */
	public class AgentUserListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Both stay 0 and are passed to the thumbnail loader as the requested size.
		 */
		private int default_width = 0;
		private int default_height = 0;
		/**
		 * Each bound list gets a new adapter and therefore a new loader.
		 */
		protected final CoverImageManager mExecutor = new CoverImageManager();
		private ArrayList<AgentUser> bsList = new ArrayList<AgentUser>();

		public AgentUserListAdapter(Context c, ArrayList<AgentUser> bsList) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
			this.bsList = bsList;
		}

		@Override
		public int getCount() {
			return bsList.size();
		}

		@Override
		public Object getItem(int position) {
			return bsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow list order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			
			final KindViewHolder holder;
			// A row is inflated and its views cached in a holder only when there is no view to
			// reuse; a recycled row gets its holder back from the tag.
			if (convertView == null) {
				holder = new KindViewHolder();

				view = mInflater.inflate(R.layout.agent_user_list_item, null);
				
				holder.vip_img = (ImageView) view.findViewById(R.id.vip_img);
				holder.group_id = (TextView) view.findViewById(R.id.group_id);
				holder.vip_name = (TextView) view.findViewById(R.id.vip_nickname);
				holder.from_time = (TextView) view.findViewById(R.id.from_time);
				holder.vip_username = (TextView) view.findViewById(R.id.vip_username);
				view.setTag(holder);
		
			} else {
				holder = (KindViewHolder) convertView.getTag();
				view = convertView;
			}
			
			AgentUser bs = bsList.get(position);
			
			// Each text field is written on every bind, and blanked when the value is missing, so
			// a recycled row does not keep the previous user's text.
			if(bs != null)
			   {
				if(bs.getUsername() != null){
					holder.vip_username.setText(bs.getUsername() + "");
				}else{
					holder.vip_username.setText("");
				}
				if(bs.getNickname() != null && bs.getNickname() !=""){
					holder.vip_name.setText(bs.getNickname() + "");
				}else{
					holder.vip_name.setText("");
				}
				
				
				if(bs.getUpdateTime() != null){
					holder.from_time.setText("" + bs.getUpdateTime());
				}else{
					holder.from_time.setText("");
				}
				
				// Group id 9 shows VIP and 7 a regular-user label; any other id leaves the label
				// empty.
				if(bs.getGroupId() == 9)
				{
					holder.group_id.setText("VIP");
				}else if(bs.getGroupId() == 7){
					holder.group_id.setText("普通用户");
				}else{
					holder.group_id.setText("");
				}
			  }
			 
			if(bs != null && bs.getSmallImgUrl() != null){
				// The image tag records the URL this row now shows, and the drawable is cleared
				// before the load starts. Rows without a URL get a null tag and the default
				// background.
				holder.vip_img.setTag(bs.getSmallImgUrl());
				holder.vip_img.setImageDrawable(null);
				loadThumb(mContext, bsList, position, holder.vip_img);
			}else{
				holder.vip_img.setTag(null);
				holder.vip_img.setImageDrawable(null);
				holder.vip_img.setBackgroundResource(R.drawable.default_img);
			}
			
			return view;
		}
	
		
		//加载用户头像缩略图
		public void loadThumb(Context con,ArrayList<AgentUser>  agentUserList,int position, ImageView imageview) {
			// Loads into the temp image path from AllConstanceData, passing the list and position
			// so the loader receives the AgentUser at that index.
			mExecutor.loadPromoteUserBitmap(con, AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName), agentUserList.get(position), imageview,default_width, default_height);
		}
	
		/**
		 * Holds a row's views so getView can skip findViewById on recycled rows.
		 */
		public class KindViewHolder {
			
			public TextView vip_name;
			public TextView from_time;
			public ImageView vip_img;
			public TextView group_id;
			public TextView vip_username;
		}
	}

}
