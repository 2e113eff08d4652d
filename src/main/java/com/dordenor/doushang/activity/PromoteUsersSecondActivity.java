/*
 * Lists the users promoted by one user, whose username arrives in the intent extra second_username
 * from PromoteUsersActivity. It reuses the activity_promote_users layout with its own title. A
 * worker thread fetches the list through PromoteManager.getUserPromoteList with that username as
 * the third argument, and the result is shown through this class's own PromoteUserListAdapter.
 * Rows use the promote_user_list_item_second layout and bind no button, so the drill-down stops at
 * this level.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.PromoteManager;
import com.syvolin.model.PromoteUser;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;

import java.util.ArrayList;

public class PromoteUsersSecondActivity extends Activity {

    private ListView listView;
    private TextView titleTextView;
    private ProgressBar loadingStickView;

    private Button backButton;
    private final int BEGIN_LOADING = 1;
    private final int END_LOADING = 2;

    private PromoteUserListAdapter kindAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same layout as the first-level list; only the title text is changed below.
        setContentView(R.layout.activity_promote_users);
        listView = (ListView) findViewById(R.id.vipUserListView);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        titleTextView = (TextView) findViewById(R.id.detail_title);
        titleTextView.setText("我的二级用户");
        loadingStickView = (ProgressBar) this
                .findViewById(R.id.loading_stick_detail_progress);
        backButton = (Button) findViewById(R.id.back_stick);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PromoteUsersSecondActivity.this.finish();
            }
        });
        // If the intent has no second_username extra, nothing loads and no message appears. The
        // toast only covers a null intent.
        if (getIntent() != null) {
            String toUsername = getIntent()
                    .getStringExtra("second_username");
            if (toUsername != null) {
                initVipList(toUsername);
            }
        } else {
            Toast.makeText(PromoteUsersSecondActivity.this, "访问出错!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Created on the main thread, so its branches may touch views. The worker only posts
     * BEGIN_LOADING and END_LOADING to it.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == END_LOADING) {
                loadingStickView.setVisibility(View.GONE);
                updateGridView((ArrayList<PromoteUser>) msg.obj);
            } else if (msg.what == BEGIN_LOADING) {
                loadingStickView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Each loaded list replaces the adapter with a new one.
     */
    private void updateGridView(ArrayList<PromoteUser> kinds) {
        kindAdapter = new PromoteUserListAdapter(PromoteUsersSecondActivity.this, kinds);
        listView.setAdapter(kindAdapter);
    }

    /**
     * Requests the list with the logged-in user's name and token plus toUsername. BEGIN_LOADING is
     * sent before the blocking call and END_LOADING with the result after it.
     */
    private void initVipList(final String toUsername) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = BEGIN_LOADING;
                mHandler.sendMessage(msg);
                Message m = new Message();
                m.what = END_LOADING;
                m.obj = PromoteManager.getUserPromoteList(
                        LoginUserManager.getLogingUser().getUsername(),
                        LoginUserManager.getLogingUser().getWebToken(),
                        toUsername);
                mHandler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Same binding logic as the adapter in PromoteUsersActivity but without the row button, so a
     * change to row binding may need making in both classes.
     */
    public class PromoteUserListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<PromoteUser> bsList = new ArrayList<PromoteUser>();
        private LayoutInflater mInflater;

        private int default_width = 0;
        /**
         * Passed unchanged to loadPromoteUserBitmap as the target size; nothing here changes them
         * from 0.
         */
        private int default_height = 0;

        protected final CoverImageManager mExecutor = new CoverImageManager();

        public PromoteUserListAdapter(Context context,
                ArrayList<PromoteUser> bbsList) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            bsList = bbsList;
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

        /**
         * Inflates the second-level row layout only when no recycled view is given, and stores its
         * child views in a KindViewHolder on the tag for reuse.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            KindViewHolder holder = null;
            if (convertView == null) {
                holder = new KindViewHolder();
                convertView = mInflater.inflate(
                        R.layout.promote_user_list_item_second, null);
                holder.vip_img = (ImageView) convertView
                        .findViewById(R.id.vip_img);
                holder.group_id = (TextView) convertView
                        .findViewById(R.id.group_id);
                holder.vip_name = (TextView) convertView
                        .findViewById(R.id.vip_nickname);
                holder.from_time = (TextView) convertView
                        .findViewById(R.id.from_time);
                holder.vip_username = (TextView) convertView
                        .findViewById(R.id.vip_username);
                convertView.setTag(holder);
            } else {
                holder = (KindViewHolder) convertView.getTag();
            }
            final PromoteUser user = bsList.get(position);
            // Fields without a value are cleared, so a recycled row shows nothing of the previous
            // user's text.
            if (user != null) {
                if (user.getUsername() != null) {
                    holder.vip_username.setText("" + user.getUsername());
                } else {
                    holder.vip_username.setText("");
                }

                if (user.getNickname() != null && user.getNickname() != "") {
                    holder.vip_name.setText("" + user.getNickname());
                } else {
                    holder.vip_name.setText("");
                }

                if (user.getFromTime() != null) {
                    holder.from_time.setText(user.getFromTime());
                } else {
                    holder.from_time.setText("");
                }

                // Group 9 shows as VIP and 7 as an ordinary user. Any other id clears the label.
                if (user.getGroupId() == 9) {
                    holder.group_id.setText("VIP");
                } else if (user.getGroupId() == 7) {
                    holder.group_id.setText("普通用户");
                } else {
                    holder.group_id.setText("");
                }
            }

            // Setting the tag and clearing the drawable before loading stops a recycled row from
            // showing the previous user's picture. With no URL, default_img becomes the
            // background.
            if (user.getSmallImgUrl() != null) {
                holder.vip_img.setTag(user.getSmallImgUrl());
                holder.vip_img.setImageDrawable(null);
                loadThumb(mContext, bsList, position, holder.vip_img);
            } else {
                holder.vip_img.setTag(null);
                holder.vip_img.setImageDrawable(null);
                holder.vip_img.setBackgroundResource(R.drawable.default_img);
            }

            return convertView;
        }

        /**
         * Passes the row's PromoteUser, the image temp directory path and the ImageView to the
         * shared CoverImageManager.
         */
        public void loadThumb(Context context,
                ArrayList<PromoteUser> kindsList, int position,
                ImageView mImageView) {
            mExecutor.loadPromoteUserBitmap(context, AllConstanceData
                    .getNamePath(AllConstanceData.ImageTempPathName),
                    kindsList.get(position), mImageView, default_width,
                    default_height);
        }

        /**
         * Has no button field, because these rows bind no button.
         */
        public class KindViewHolder {
            public ImageView vip_img;
            public TextView group_id;
            public TextView vip_name;
            public TextView vip_username;
            public TextView from_time;
        }
    }
}
