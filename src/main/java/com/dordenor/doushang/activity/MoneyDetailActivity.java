/*
 * Shows the logged-in user's money detail list. onCreate binds the views and calls initVipList,
 * which fetches the list from CoinManager on a worker thread and reports through mHandler:
 * BEGIN_LOADING shows the spinner and END_LOADING carries the list, which the handler wraps in a
 * new MoneyDetailListAdapter. With no user logged in the spinner is hidden and the list stays
 * empty.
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

import com.syvolin.manager.CoinManager;
import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.MoneyDetail;
import com.dordenor.doushang.R;

import java.util.ArrayList;

public class MoneyDetailActivity extends Activity {

	private ListView listView;
	private ProgressBar loadingStickView;
	private Button backButton;
	private final int BEGIN_LOADING = 1;
	private final int END_LOADING = 2;
	private TextView titleTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_detail);
		listView = (ListView) findViewById(R.id.vipUserListView);
		// A ColorDrawable of 0 is fully transparent, so tapped rows show no highlight.
		listView.setSelector(new ColorDrawable(0));
		titleTextView = (TextView)findViewById(R.id.detail_title);
		loadingStickView = (ProgressBar) findViewById(R.id.loading_stick_detail_progress);
		backButton = (Button) findViewById(R.id.back_stick);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initVipList();
	}

	private MoneyDetailListAdapter kindAdapter = null;

	/**
	 * Each call builds a new adapter over the given list; the adapter keeps that list rather than
	 * a copy.
	 */
	private void updateGridView(ArrayList<MoneyDetail> mList) {
		kindAdapter = new MoneyDetailListAdapter(this,mList);
		listView.setAdapter(kindAdapter);
	}

	/**
	 * Without a logged-in user nothing is fetched. BEGIN_LOADING is
	 * posted before the fetch so the spinner appears while it runs. END_LOADING carries the
	 * result.
	 */
	private void initVipList() {
		if (!LoginUserManager.isLogin()) { loadingStickView.setVisibility(View.GONE); return; }
		Runnable runnable = new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				Message beginMessage = new Message();
				beginMessage.what = BEGIN_LOADING;
				// Both messages come from this one thread in order, so the handler always sees
				// BEGIN_LOADING before END_LOADING.
				mHandler.sendMessage(beginMessage);
				Message endMessage = new Message();

				endMessage.what = END_LOADING;
				// The user lookup and the fetch both run on this worker thread, and whatever
				// CoinManager returns is handed on unchanged.
				endMessage.obj =  CoinManager.getUserMakeMoneyList(LoginUserManager.getLogingUser().getUsername(),LoginUserManager.getLogingUser().getWebToken());
				mHandler.sendMessage(endMessage);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Bound to the main thread that constructs the activity, so the spinner and list are changed
	 * only there.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == END_LOADING) {
				loadingStickView.setVisibility(View.GONE);
				// Unchecked cast of the list set in initVipList's worker.
				updateGridView((ArrayList<MoneyDetail>) msg.obj);
			} else if (msg.what == BEGIN_LOADING) {
				loadingStickView.setVisibility(View.VISIBLE);
			}
		}
	};

	public class MoneyDetailListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private int default_width = 0;
		private int default_height = 0;

		private ArrayList<MoneyDetail> bsList = new ArrayList<MoneyDetail>();

		protected final CoverImageManager mExecutor = new CoverImageManager();

		public MoneyDetailListAdapter(Context c, ArrayList<MoneyDetail> bList) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			bsList = bList;
		}

		@Override
		public int getCount() {
			return bsList.size();
		}

		public Object getItem(int pos) {
			return bsList.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public class KindViewHolder {
			public TextView number;
			public TextView name;
			public TextView total_money;
			public TextView update_time;
		}

		/**
		 * Inflates a row and its holder only when no recycled view is given; recycled rows reuse
		 * the holder stored in their tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			KindViewHolder holder;
			if (convertView == null) {
				holder = new KindViewHolder();
				convertView = mInflater.inflate(R.layout.money_detail_list_item, null);
				holder.number = (TextView) convertView.findViewById(R.id.make_money_number);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.total_money = (TextView) convertView.findViewById(R.id.total_make_money);
				holder.update_time = (TextView) convertView.findViewById(R.id.make_money_time);
				convertView.setTag(holder);
			} else {
				holder = (KindViewHolder) convertView.getTag();
			}
			final MoneyDetail item = bsList.get(position);
			// Evaluated left to right, so position 0 becomes 1 before joining "", showing a
			// 1-based rank such as "1".
			holder.number.setText(position+1 + "");
			holder.name.setText(item.getName());
			holder.total_money.setText(item.getMoney());
			holder.update_time.setText(item.getTime());
			return convertView;
		}
	}

}
