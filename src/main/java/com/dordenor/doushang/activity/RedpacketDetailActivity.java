/*
 * Shows the outcome of opening a red packet from the raw JSON reply that arrives in the launching
 * intent. onCreate parses it at once, filling three header texts (owner name, pieces claimed of
 * total, amount claimed of total) and a list of claim rows. updateGridView shows each list through
 * a new MoneyDetailListAdapter. The Handler shows the progress bar on BEGIN_LOADING, and on
 * END_LOADING hides it and shows the list carried in msg.obj.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.CoverImageManager;
import com.syvolin.model.RedpacketOrder;
import com.dordenor.doushang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedpacketDetailActivity extends Activity {
	private ListView listView;
	private TextView usernameTextView;
	private TextView totalPriceTextView;
	private TextView totalPieceTextView;
	private ProgressBar loadingStickView;
	private Button backButton;
	
	/**
	 * Message codes understood by mHandler.
	 */
	private final int BEGIN_LOADING = 0x1;
	private final int END_LOADING = 0x2;

	private MoneyDetailListAdapter kindAdapter = null;

	/**
	 * For END_LOADING, msg.obj must hold an ArrayList<RedpacketOrder>; the cast is unchecked, so
	 * another type fails only when the list is used.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { 
			if (msg.what == END_LOADING) {
				loadingStickView.setVisibility(View.GONE);
				updateGridView((ArrayList<RedpacketOrder>)msg.obj);
			} else if (msg.what == BEGIN_LOADING) {
				loadingStickView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_detail);
		listView = (ListView) findViewById(R.id.vipUserListView);
		// A transparent selector, so tapped rows get no highlight.
		listView.setSelector(new ColorDrawable(0));
		usernameTextView = (TextView)findViewById(R.id.redpacket_user_name);
		totalPriceTextView = (TextView)findViewById(R.id.redpacket_total_price);
		totalPieceTextView = (TextView)findViewById(R.id.redpacket_total_piece);
		loadingStickView = (ProgressBar) findViewById(R.id.loading_stick_detail_progress);
		backButton = (Button)findViewById(R.id.back_stick);
		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finish();
            }
        });
		
		// The bundle and string keys must match what RedpacketActivity puts; with no bundle the
		// screen stays empty with no message, while a null result string shows a toast.
		Intent intent = this.getIntent();
        if (null != intent) {
        	Bundle bundle = intent.getBundleExtra("open_redpacket");
        	if (bundle != null) {
        		String result = bundle.getString("result");
        		parserResultString(result);
        	}
        }
	}
	
	/**
	 * Header values come from "result_data" and the rows from the top-level "data" array; only
	 * return_code 1 fills the screen. Every key read must exist with the right type, or a
	 * JSONException shows its text in a toast; texts already set stay.
	 */
	private void parserResultString(String result) {
 		if (result != null) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				int code = json.getInt("return_code");
				if (code == 1) {
					JSONObject jo = json.getJSONObject("result_data");
					String package_name = jo.getString("name");
					String user_name = jo.getString("div_name");
					String total_price = jo.getString("total_price");
					String get_price = jo.getString("get_price");
					int total_piece = jo.getInt("total_piece");
					int get_piece = jo.getInt("get_piece");
					String user_get_price = jo.getString("user_get_price");
					
					// The div_name value is what appears as the user name.
					usernameTextView.setText(user_name);
					// With get_piece 3 and total_piece 10 this shows "已领取3/10个"; the price line
					// likewise shows "已领取1.50元/5.00元" for "1.50" and "5.00".
					totalPieceTextView.setText("已领取" + get_piece + "/" + total_piece + "个");
					totalPriceTextView.setText("已领取" + get_price + "元/" + total_price + "元");
					
					ArrayList<RedpacketOrder> lo = new ArrayList<RedpacketOrder>();										
					JSONArray jsonArray = json.getJSONArray("data");
					// Rows keep array order; an empty array yields an empty list.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject tmpJson = jsonArray.getJSONObject(i);
						RedpacketOrder od = new RedpacketOrder();
						od.redpacket_name = tmpJson.getString("redpacket_name");
						od.username = tmpJson.getString("username");
						od.price = tmpJson.getString("price");
						// open_time must be an integer or parsing throws.
						od.open_time = tmpJson.getInt("open_time");
						lo.add(od);
					}
					
					updateGridView(lo);						
				}
			} catch (JSONException e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
			
		} else {
		    Toast.makeText(this, "获取数据失败!", Toast.LENGTH_SHORT).show();	
		}
	}

	/**
	 * Shows RedpacketOrder rows from the list it is given, keeping that list reference rather than
	 * a copy.
	 */
	public class MoneyDetailListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int default_width = 0;
		private int default_height = 0;
		private Context mContext;
		protected final CoverImageManager mExecutor = new CoverImageManager();
		private ArrayList<RedpacketOrder> bsList = new ArrayList<RedpacketOrder>();

		public MoneyDetailListAdapter(Context c, ArrayList<RedpacketOrder> list) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			bsList = list;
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
			// The position doubles as the row id, since orders carry no id used here.
			return position;
		}

		/**
		 * Recycled rows reuse the KindViewHolder stored as the view tag, skipping findViewById.
		 * The view with id redpacket_name shows the claimer's username, and the open time is
		 * turned into a string by appending "".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KindViewHolder holder;
			if (convertView == null) {
				holder = new KindViewHolder();
				convertView = mInflater.inflate(R.layout.redpacket_get_detail_list_item, null);
				holder.redpacket_name = (TextView) convertView.findViewById(R.id.redpacket_name);
				holder.redpacket_open_time = (TextView) convertView.findViewById(R.id.redpacket_open_time);
				holder.redpacket_price = (TextView) convertView.findViewById(R.id.redpacket_price);
				convertView.setTag(holder);
			} else {
				holder = (KindViewHolder) convertView.getTag();
			}
			RedpacketOrder bs = bsList.get(position);
			holder.redpacket_name.setText( bs.username);
			holder.redpacket_open_time.setText( bs.getOpenTime() + "");
			holder.redpacket_price.setText( bs.price);
			return convertView;
		}

		public class KindViewHolder {
			public TextView redpacket_name;
			public TextView redpacket_open_time;
			public TextView redpacket_price;
		}

	}

	/**
	 * Each call builds a new adapter over the given list and replaces the old one instead of
	 * updating it.
	 */
	private void updateGridView(ArrayList<RedpacketOrder> lo) {
		kindAdapter = new MoneyDetailListAdapter(this, lo);
		listView.setAdapter(kindAdapter);
	}

}
