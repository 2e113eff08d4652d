/*
 * Shows a ranked list of VIP users, fetched on a background thread and shown in a ListView.
 * initVipList starts a thread that posts BEGIN_LOADING to mHandler, calls
 * LoginUserManager.getBefore100VIP, and then posts END_LOADING with the result in msg.obj.
 * mHandler runs on the main thread, toggles the progress bar and installs a fresh
 * VipUserListAdapter. The adapter gives the first row a drawable background instead of a number,
 * numbers the remaining rows and passes each row's thumbnail to CoverImageManager.
 */
package com.welvevia.kuaiqu.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.VipUser;
import com.syvolin.utils.L;
import com.welvevia.kuaiqu.data.AllConstanceData;

import java.util.ArrayList;

public class VipUserActivity extends Activity{
    private TextView titleTextView;
    private Button backButton;

    //     开始加载
    private final int BEGIN_LOADING = 1;
    //     加载完成
    private final int END_LOADING = 2;

    private ListView listView;

    //进度条，等待条
    private ProgressBar loadingStickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_user);

        listView = (ListView)findViewById(R.id.vipUserListView);
        // A ColorDrawable of color 0 is fully transparent, so tapping a row shows no selection
        // highlight.
        listView.setSelector(new  ColorDrawable(0));

         titleTextView = (TextView)findViewById(R.id.detail_title);

        loadingStickView = (ProgressBar) findViewById(R.id.loading_stick_detail_progress);
        backButton = (Button) findViewById(R.id.back_stick);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }

        });
        initVipList();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread during construction, so handleMessage may touch views while the worker thread never
     * does.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == END_LOADING) {

                loadingStickView.setVisibility(View.GONE);

                // msg.obj holds whatever getBefore100VIP returned; the adapter calls size() on it,
                // so it must be non-null.
                ArrayList<VipUser> tempContentArrayList = (ArrayList<VipUser>) msg.obj;
                updateGridView(tempContentArrayList);

            } else if (msg.what == BEGIN_LOADING) {
                loadingStickView.setVisibility(View.VISIBLE);

            }
        };
    };

    /**
     * Builds a new adapter rather than updating the old one, so each load redraws the whole list.
     */
    private void updateGridView(ArrayList<VipUser> contentArrayList) {

        kindAdapter = new VipUserListAdapter(VipUserActivity.this,contentArrayList);
        listView.setAdapter(kindAdapter);
    }

    private VipUserListAdapter kindAdapter = null;
    private void initVipList(){
        // Both messages go to the same handler and are handled in the order sent, so the progress
        // bar appears before the result is shown even though the fetch runs here, off the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Message msg1 = new Message();
                msg1.what = BEGIN_LOADING;
                mHandler.sendMessage(msg1);

                Message msg2 = new Message();
                msg2.what = END_LOADING;
                msg2.obj = LoginUserManager.getBefore100VIP();
                mHandler.sendMessage(msg2);
            }
        }).start();
    }
    /**
     * Rank labels come from the row position, so the list order returned by the fetch is the
     * ranking order.
     */
    public  class VipUserListAdapter extends BaseAdapter {

        /**
         * Both stay 0 and are passed unchanged to every loadBitmap call.
         */
        private int default_width = 0;
        private int default_height = 0;


        /**
         * One loader per adapter; each adapter built by updateGridView makes its own.
         */
        protected final CoverImageManager mExecutor = new CoverImageManager();

        private LayoutInflater mInflater;

        private ArrayList<VipUser> bsList = new ArrayList<VipUser>();

        private Context mContext;

        public VipUserListAdapter(Context context, ArrayList<VipUser> list) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            // Keeps a reference to the caller's list rather than a copy, replacing the empty list
            // from the field initializer.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KindViewHolder holder;
            // Rows are recycled: a new view caches its children in a KindViewHolder stored as its
            // tag, and a reused view gets them back from that tag.
            if (convertView == null) {
                holder = new KindViewHolder();
                convertView = mInflater.inflate(R.layout.vip_user_list_item, null);
                holder.vip_img = (ImageView) convertView.findViewById(R.id.vip_img);
                holder.vip_title = (TextView) convertView.findViewById(R.id.vip_title);
                holder.vip_name = (TextView)convertView.findViewById(R.id.vip_nickname);
                holder.vip_end_time = (TextView)convertView.findViewById(R.id.vip_end_time);
                holder.vip_username = (TextView)convertView.findViewById(R.id.vip_username);
                convertView.setTag(holder);
            } else {
                holder = (KindViewHolder) convertView.getTag();
            }
            final VipUser kind = bsList.get(position);
            // Ranks are 1-based: position 0 shows only a background drawable, and other positions
            // show position+1, e.g. position 4 shows "5". The else branch clears the background
            // because a recycled row may still carry the first row's drawable.
            if(position==0){
                holder.vip_title.setText("");
                holder.vip_title.setBackgroundResource(R.drawable.huangguan);


            }else{
                holder.vip_title.setBackgroundColor(Color.TRANSPARENT);
                holder.vip_title.setText(""+(position+1));
            }
            L.l("=============user name:"+position+"=====name:"+kind.getUsername());
            if(kind!=null){
                if(kind.getUsername()!=null){
                    L.l("=====set=====");
                    holder.vip_username.setText(""+kind.getUsername());

                }
                // Null and empty nicknames both blank the text, so a recycled row does not keep
                // the previous user's nickname.
                if(kind.getNickname()!=null&&!"".equals(kind.getNickname())){
                    L.l("=====set==1===");
                    holder.vip_name.setText(""+kind.getNickname());
                } else {
                    holder.vip_name.setText("");
                }
                if(kind.getEndTime()!=null){
                    holder.vip_end_time.setText(kind.getEndTime());
                } else {
                    holder.vip_end_time.setText("");
                }
            }
            // When there is no URL, the tag and drawable are cleared so a recycled row does not
            // show the previous user's thumbnail.
            if (kind.getSmallImgUrl() != null) {
                holder.vip_img.setTag(kind.getSmallImgUrl());
                loadThumb(mContext, bsList, position, holder.vip_img);
            } else {
                holder.vip_img.setTag(null);
                holder.vip_img.setImageDrawable(null);
            }

            return convertView;
        }

        /**
         * Passes the whole VipUser at index i, not just its URL, along with the temp image
         * directory from AllConstanceData.
         */
        public void loadThumb(final Context context,
                                     ArrayList<VipUser> fmList, int i, ImageView content) {

            mExecutor.loadBitmap(
                    context,
                    AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName),
                    fmList.get(i), content, default_width,
                    default_height);

        }

        /**
         * Child views of one row, cached so getView does not call findViewById again for reused
         * rows.
         */
        public class KindViewHolder {
            public ImageView vip_img;
            public TextView vip_title,vip_name,vip_end_time,vip_username;
        }

    }
}
