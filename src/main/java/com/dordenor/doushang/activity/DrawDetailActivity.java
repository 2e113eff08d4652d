/*
 * Lists the records that CoinManager.getUserDrawMoneyList returns for the logged-in user. onCreate
 * binds the views and calls initVipList. Its worker thread posts BEGIN_LOADING, fetches the list,
 * then posts END_LOADING carrying it. mHandler shows or hides the spinner and, on END_LOADING,
 * hands the list to updateGridView, which installs a new DrawDetailListAdapter. Each row shows a
 * 1-based index, a name, an amount and a time.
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
import com.syvolin.model.DrawDetail;
import com.dordenor.doushang.R;

import java.util.ArrayList;

public class DrawDetailActivity extends Activity {

    private Button backButton;
    private ListView listView;
    private TextView titleTextView;
    private ProgressBar loadingStickView;
    private DrawDetailListAdapter kindAdapter = null;
    /**
     * Message what codes shared between the worker thread in initVipList and mHandler.
     */
    private final int BEGIN_LOADING = 1;
    private final int END_LOADING = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_detail);

        listView = (ListView) findViewById(R.id.vipUserListView);
        // A fully transparent selector, so tapped rows show no highlight.
        listView.setSelector(new ColorDrawable(0));
        titleTextView=(TextView)findViewById(R.id.detail_title);

        loadingStickView = (ProgressBar) findViewById(R.id.loading_stick_detail_progress);

        backButton = (Button) findViewById(R.id.back_stick);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initVipList();

    }

    private void updateGridView(ArrayList<DrawDetail> bs) {
        // A new adapter is built for each result instead of updating the old one, and the list is
        // used as given rather than copied.
        kindAdapter = new DrawDetailListAdapter(DrawDetailActivity.this, bs);
        listView.setAdapter(kindAdapter);
    }
    /**
     * Created during construction on the main thread, so its callbacks run there and may change
     * views. On END_LOADING, obj is cast to the list without a check, so whatever the manager
     * returned goes straight to the adapter.
     */
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == END_LOADING) {
                loadingStickView.setVisibility(View.GONE);
                updateGridView((ArrayList<DrawDetail>) msg.obj);
            }else if(msg.what==BEGIN_LOADING){
                loadingStickView.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * The request runs off the main thread, and both states are posted to mHandler because views
     * may only be changed on the main thread. Without a logged-in user nothing is fetched.
     */
    private void initVipList() {
        if (!LoginUserManager.isLogin()) { loadingStickView.setVisibility(View.GONE); return; }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message mm = new Message();
                mm.what = BEGIN_LOADING;
               mHandler.sendMessage(mm);
                mm = new Message();
                mm.what = END_LOADING;
                // The call blocks this worker thread rather than the UI thread, and its result
                // becomes the END_LOADING payload.
                mm.obj = CoinManager.getUserDrawMoneyList(LoginUserManager.getLogingUser().getUsername(),LoginUserManager.getLogingUser().getWebToken());
                mHandler.sendMessage(mm);
            }
        }).start();
    }

    /**
     * ListView列表
     */
    public class DrawDetailListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private int default_width = 0;
        private int default_height = 0;
        private ArrayList<DrawDetail> bsList = new ArrayList<DrawDetail>();
        protected final CoverImageManager mExecutor = new CoverImageManager();

        /**
         * Keeps a reference to the caller's list; getCount, getItem and getView all read that list
         * directly.
         */
        public DrawDetailListAdapter(Context context, ArrayList<DrawDetail> arrlist) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            bsList = arrlist;
        }

        public int getCount() {
            return bsList.size();
        }

        public Object getItem(int position) {
            return bsList.get(position);
        }

        public class KindViewHolder {
            public TextView number;
            public TextView name;
            public TextView total_money;
            public TextView update_time;
        }

        /**
         * The row position doubles as its id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when one is passed in. A new row is inflated once and its
         * TextViews are stored in a KindViewHolder set as the view's tag, so later calls read them
         * from the tag instead of searching the layout again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            KindViewHolder viewHolder;
            //为view设置标签
            if (convertView == null) {
                viewHolder = new KindViewHolder();
                // 根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.draw_detail_list_item, null);
                viewHolder.number = (TextView) convertView.findViewById(R.id.draw_money_number);
                viewHolder.name = (TextView) convertView.findViewById(R.id.draw_name);
                viewHolder.total_money = (TextView) convertView.findViewById(R.id.total_draw_money);
                viewHolder.update_time = (TextView) convertView.findViewById(R.id.draw_money_time);

                // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (KindViewHolder) convertView.getTag();
            }

            DrawDetail item = bsList.get(position);
            // Rows are numbered from 1, so position 0 shows "1".
            viewHolder.number.setText(""+(position+1));
            viewHolder.name.setText(item.getName());
            viewHolder.total_money.setText(item.getMoney());
            viewHolder.update_time.setText(item.getTime());
            return convertView;
        }
    }
}
