/*
 * Shows the logged-in user's agent income records in a list. onCreate finds the views, wires the
 * back button and starts a worker thread. That thread posts BEGIN_LOADING, fetches the records
 * through AgentManager with the logged-in user's username and web token, then posts END_LOADING
 * with the result in msg.obj. mHandler handles both messages: it shows or hides the progress bar
 * and sets a new MoneyDetailListAdapter over the fetched list. The adapter reuses recycled rows
 * and keeps their four TextViews in a KindViewHolder.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvolin.manager.AgentManager;
import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.MoneyDetail;
import com.dordenor.doushang.R;

import java.util.ArrayList;

public class MoneyDetailAgentActivity extends Activity {
	
	private ListView listView = null;
	private ProgressBar loadingStickView;
	private final int BEGIN_LOADING = 1;
	private final int END_LOADING = 2;
	private MoneyDetailListAdapter kindAdapter = null;
	private Button backButton;
	private TextView titleTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_detail);

		listView = (ListView)findViewById(R.id.vipUserListView);
		// A ColorDrawable with colour 0 is fully transparent, so pressed rows show no selector
		// highlight.
		listView.setSelector(new ColorDrawable(0));
		titleTextView = (TextView)findViewById(R.id.detail_title);
		
		loadingStickView = (ProgressBar)findViewById(R.id.loading_stick_detail_progress);
		backButton = (Button)findViewById(R.id.back_stick);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoneyDetailAgentActivity.this.finish();
			}
		});
		
		// The title is set in code, which replaces any text the layout gives it.
		titleTextView.setText("代理收入明细（最新）");
		// The load starts only after every view field above is assigned, because the handler
		// touches loadingStickView and listView.
		initAgentOrderList();
	}
	
	/**
	 * The handler is built in a field initializer on the main thread, so its messages run there.
	 * The worker thread therefore never touches views directly.
	 */
	protected Handler mHandler= new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == END_LOADING) {
				loadingStickView.setVisibility(View.GONE);
				// The unchecked cast matches what the worker stores: the return value of
				// getUserMakeMoneyAgentList.
				updateGridView((ArrayList<MoneyDetail>)msg.obj);
			}else if(msg.what == BEGIN_LOADING) {
				loadingStickView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Each call builds a fresh adapter and replaces the old one rather than updating it in place.
	 */
	private void updateGridView(ArrayList<MoneyDetail> list) {
		
			kindAdapter  =new MoneyDetailListAdapter(this, list);
			
			listView.setAdapter(kindAdapter);
	}
	
	
	private void initAgentOrderList() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// BEGIN_LOADING goes out before the blocking fetch, so the progress bar is visible
				// while the request runs.
				Message msg = new Message();
				msg.what = BEGIN_LOADING;
				mHandler.sendMessage(msg);
				
				Message msg_end = new Message();
				msg_end.what = END_LOADING;
				// The fetch runs on this worker thread. Username and token both come from the same
				// logged-in user.
				msg_end.obj = AgentManager.getUserMakeMoneyAgentList(LoginUserManager.getLogingUser().getUsername(), 
																LoginUserManager.getLogingUser().getWebToken());
				mHandler.sendMessage(msg_end);
			}
		});
		
		thread.start();
	}

	
	
	/**
	 * Serves the list it was given by index; it never changes the list's contents.
	 */
	public  class MoneyDetailListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		private int  default_width = 0;
		private int  default_height = 0;
		
		protected final CoverImageManager mExecutor = new CoverImageManager();

		private ArrayList<MoneyDetail> bsList = new ArrayList<MoneyDetail>();
		
		/**
		 * The given list is kept by reference and replaces the empty default.
		 */
		public MoneyDetailListAdapter(Context context, ArrayList<MoneyDetail> bsList) {// 业务记录
			mContext = context;
			mInflater = LayoutInflater.from(context);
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
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View viewtest = convertView;
			KindViewHolder holder = null;
			// A null convertView means no row can be recycled, so a row is inflated and its views
			// are looked up once. Otherwise the holder stored in the tag is reused.
			if (viewtest == null) {

				holder = new KindViewHolder();
				// The row is inflated with no parent.
				viewtest = mInflater.inflate(R.layout.money_detail_list_item, null);
				holder.number = (TextView) viewtest.findViewById(R.id.make_money_number);
				holder.name = (TextView)viewtest.findViewById(R.id.name);
				holder.total_money = (TextView) viewtest.findViewById(R.id.total_make_money);
				holder.update_time = (TextView) viewtest.findViewById(R.id.make_money_time);
				viewtest.setTag(holder);
			} else {
				holder = (KindViewHolder) convertView.getTag();
			}

			MoneyDetail detailItem = bsList.get(position);
			// The rank shown is 1-based: position 0 shows "1" and position 4 shows "5".
			holder.number.setText(position + 1 + "");
			holder.name.setText(detailItem.getName());
			holder.total_money.setText(detailItem.getMoney());
			holder.update_time.setText(detailItem.getTime());

			return viewtest;
		}

		/**
		 * Caches a row's TextViews so getView does not repeat findViewById on recycled rows.
		 */
		public class KindViewHolder {
			public TextView number;
			public TextView name;
			public TextView update_time;
			public TextView total_money;
		}
	}
}
