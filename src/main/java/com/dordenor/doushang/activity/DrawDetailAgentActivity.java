/*
 * Lists partner agent withdrawal orders that AgentManager.getAgentDrawMoneyList returns for the
 * logged-in user. onCreate sets the title and starts a worker thread that posts BEGIN_LOADING,
 * fetches the list and posts END_LOADING with it. mHandler toggles the spinner and installs a new
 * DrawDetailListAdapter on END_LOADING. Each row shows an index, name, amount, creation time and
 * status, and the result part is shown only once an order is no longer in status 2. No isLogin
 * check is made before the user is read, so a logged-in user is expected when this screen opens.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvolin.manager.AgentManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.AgentDrawDetail;
import com.dordenor.doushang.R;

import java.util.ArrayList;

public class DrawDetailAgentActivity extends Activity {

    private Button backButton;
    private ListView listView;
    private TextView titleTextView;
    private ProgressBar loadingStickView;
    private DrawDetailListAdapter kindAdapter = null;
    private final int BEGIN_LOADING = 1;
    private final int END_LOADING = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses DrawDetailActivity's layout, so the view ids are the same and only the title text
        // set below differs.
        setContentView(R.layout.activity_draw_detail);

        listView = (ListView) findViewById(R.id.vipUserListView);
        // A fully transparent selector, so tapped rows show no highlight.
        listView.setSelector(new ColorDrawable(0));
        //设置标题
        titleTextView=(TextView)findViewById(R.id.detail_title);
        titleTextView.setText("合伙人代理提款订单");

        loadingStickView = (ProgressBar) findViewById(R.id.loading_stick_detail_progress);

        backButton = (Button) findViewById(R.id.back_stick);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initAgentDrawMoneyOrders();

    }

    private void updateGridView(ArrayList<AgentDrawDetail> bs) {
        kindAdapter = new DrawDetailListAdapter(DrawDetailAgentActivity.this, bs);
        listView.setAdapter(kindAdapter);
    }
    /**
     * Created on the main thread, so its callbacks may change views. On END_LOADING, obj is cast
     * to the list without a check and passed straight to a new adapter.
     */
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == END_LOADING) {
                loadingStickView.setVisibility(View.GONE);
                updateGridView((ArrayList<AgentDrawDetail>) msg.obj);
            }else if(msg.what==BEGIN_LOADING){
                loadingStickView.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Reads the logged-in user on the worker thread and uses the result of getLogingUser directly,
     * without checking isLogin first.
     */
    private void initAgentDrawMoneyOrders() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message mm = new Message();
                mm.what = BEGIN_LOADING;
                mHandler.sendMessage(mm);
                mm = new Message();
                mm.what = END_LOADING;
                // The fetch blocks this worker thread rather than the UI thread, and its result
                // becomes the END_LOADING payload.
                mm.obj = AgentManager.getAgentDrawMoneyList(LoginUserManager.getLogingUser().getUsername(), LoginUserManager.getLogingUser().getWebToken());
                mHandler.sendMessage(mm);
            }
        }).start();
    }

    /**
     * ListView列表
     */
    public class DrawDetailListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<AgentDrawDetail> bsList = new ArrayList<>();

        /**
         * Keeps a reference to the caller's list rather than a copy; every row is read from it.
         */
        public DrawDetailListAdapter(Context context, ArrayList<AgentDrawDetail> arrlist) {
            mInflater = LayoutInflater.from(context);
            bsList = arrlist;
        }

        public int getCount() {
            return bsList.size();
        }

        public Object getItem(int position) {
            return bsList.get(position);
        }

        /**
         * Holds the views looked up once per inflated row, so recycled rows skip findViewById.
         */
        public class KindViewHolder {
            public TextView number;
            public TextView name;
            public TextView total_money;
            public TextView update_time;
            public TextView status;
            public TextView returnMessage;
            public LinearLayout result_layout;
            public TextView create_time;

        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when one is passed in; only a new row is inflated and has its
         * views stored in a KindViewHolder set as the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            KindViewHolder viewHolder;
            //为view设置标签
            if (convertView == null) {
                viewHolder = new KindViewHolder();
                // 根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.draw_detail_agent_list_item, null);
                viewHolder.number = (TextView) convertView.findViewById(R.id.agent_draw_money_number);
                viewHolder.name = (TextView) convertView.findViewById(R.id.agent_draw_name);
                viewHolder.total_money = (TextView) convertView.findViewById(R.id.agent_draw_money);
                viewHolder.status = (TextView) convertView.findViewById(R.id.agent_draw_status);
                viewHolder.returnMessage=(TextView)convertView.findViewById(R.id.agent_return_message);
                viewHolder.create_time=(TextView)convertView.findViewById(R.id.agent_create_time);
                viewHolder.update_time = (TextView) convertView.findViewById(R.id.agent_update_time);

                viewHolder.result_layout=(LinearLayout)convertView.findViewById(R.id.agent_result_layout);
                // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (KindViewHolder) convertView.getTag();
            }

            AgentDrawDetail item = bsList.get(position);
            // Rows are numbered from 1, so position 0 shows "1".
            viewHolder.number.setText(""+(position+1));
            viewHolder.name.setText(item.getName());
            viewHolder.total_money.setText(item.getMoney());
            viewHolder.create_time.setText(item.getCreateTime());

            // Status 2 means awaiting review, so the result block is hidden and its update time
            // and message are left unset. Status 1 or 4 is shown as paid and 3 as payment failed.
            // Any other code clears the status text but still shows the result block.
            if(item.getStatus()==2){
                viewHolder.status.setText("等待审核");
                // Because rows are recycled, this view may still hold the update time and message
                // of another order; hiding the block keeps that old text out of sight.
                viewHolder.result_layout.setVisibility(View.GONE);
            }else{
                if(item.getStatus()==1||item.getStatus()==4){
                    viewHolder.status.setText("打款成功(已审核）");
                }else if(item.getStatus()==3){
                    viewHolder.status.setText("打款失败(已审核）");
                }else{
                    // Clearing the text stops a recycled row from showing the status of a
                    // different order.
                    viewHolder.status.setText("");
                }
                // Shown again explicitly because a recycled view may have been hidden earlier by a
                // status-2 row.
                viewHolder.result_layout.setVisibility(View.VISIBLE);
                viewHolder.update_time.setText(item.getTime());
                viewHolder.returnMessage.setText(item.getReturnMessage());
            }
            return convertView;
        }
    }
}
