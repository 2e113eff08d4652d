/*
 * Shows a ranked list of VIP users. onCreate binds the views and the back button, then initVipList
 * fetches the list on a background thread and sends the result to mHandler as messages. The
 * handler runs on the main thread. It shows the progress bar on BEGIN_LOADING. On END_LOADING it
 * hides the bar and builds a new VipUserListAdapter over the fetched list. The adapter recycles
 * row views through KindViewHolder, marks the first row with the huangguan drawable, numbers the
 * other rows from 2, and passes thumbnail loading to its own CoverImageManager.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.VipUser;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.L;

import java.util.ArrayList;

public class VipUserActivity  extends Activity{

    private Button     backButton;                             //返回
    private ProgressBar loadingStickView;                                      //加载
    private ListView           listView;
    private TextView titleTextView;
    /**
     * Message codes for mHandler. The worker thread always sends BEGIN_LOADING before END_LOADING
     * through the same handler, so the bar is shown before it is hidden.
     */
    private final int BEGIN_LOADING=1;
    private final int END_LOADING=2;

    /**
     * Replaced by a new adapter each time a list arrives, not updated in place.
     */
    private VipUserListAdapter kindAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip_user);
        listView = (ListView) findViewById(R.id.vipUserListView);
        // A fully transparent selector, so tapping a row draws no highlight.
        listView.setSelector(new ColorDrawable(0x00000000));

        titleTextView=(TextView)findViewById(R.id.detail_title);
        loadingStickView=(ProgressBar)findViewById(R.id.loading_stick_detail_progress);

        backButton=(Button)findViewById(R.id.back_stick);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipUserActivity.this.finish();
            }
        });

        // Called last, so every view the handler touches is already bound when results arrive.
        initVipList();
    }

    /**
     * Binds a new adapter to listView. It touches views, so it must run on the main thread, which
     * is why only mHandler calls it.
     */
    private  void  updateGridView(ArrayList<VipUser> vipList){
        kindAdapter=new VipUserListAdapter(VipUserActivity.this,vipList);
        listView.setAdapter(kindAdapter);
    }

    /**
     * Runs LoginUserManager.getBefore100VIP off the main thread and posts its result as msg.obj.
     * The handler casts that result to ArrayList<VipUser>, so the call must return that type.
     */
    private void initVipList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message preMessage=new Message();
                preMessage.what=BEGIN_LOADING;
                mHandler.sendMessage(preMessage);

                Message msg = new Message();
                msg.what =END_LOADING;
                msg.obj=  LoginUserManager. getBefore100VIP();
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built with the no-argument Handler constructor while the Activity is constructed, so it uses
     * the main looper and may touch views. Messages with other codes are ignored.
     */
    protected Handler mHandler =new  Handler(){
        public void handleMessage(Message msg) {

            if(msg.what==END_LOADING) {
                loadingStickView.setVisibility(View.GONE);
                // getCount calls size() on this list, so the list must not be null.
                updateGridView((ArrayList<VipUser>) msg.obj);
            }else if(msg.what==BEGIN_LOADING){
                loadingStickView.setVisibility(View.VISIBLE);
            }
        }

    };



    public class VipUserListAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Both stay zero and are passed to loadBitmap as the requested size. Nothing in this class
         * changes them.
         */
        private  int     default_width=0;
        private  int     default_height=0;
        private LayoutInflater mInflater;
        /**
         * One loader per adapter, so each fetched list gets a new one.
         */
        protected final CoverImageManager        mExecutor = new CoverImageManager();
        /**
         * The constructor replaces this empty list with the caller's list by reference, so the
         * adapter sees any later changes the caller makes to it.
         */
        private ArrayList<VipUser> bsList=new    ArrayList<VipUser>();

        public VipUserListAdapter(Context c,ArrayList<VipUser> bList){
            mContext=c;
            mInflater= LayoutInflater.from(mContext);
            bsList=bList;
        }

        @Override
        public int getCount() {
            return  bsList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return  bsList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the id, so ids are stable only while the list is
            // unchanged.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            KindViewHolder holder;

            // Only new rows are inflated and looked up. Recycled rows reuse the holder stored in
            // the view tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new KindViewHolder();
                convertView = mInflater.inflate(R.layout.vip_user_list_item, null);
                holder.vip_img=(ImageView) convertView.findViewById(R.id.vip_img);
                holder.vip_title=(TextView)convertView.findViewById(R.id.vip_title);
                holder.vip_name=(TextView)convertView.findViewById(R.id.vip_nickname);
                holder.vip_end_time=(TextView)convertView.findViewById(R.id.vip_end_time);
                holder.vip_username=(TextView)convertView.findViewById(R.id.vip_username);

                convertView.setTag(holder);
            } else {
                holder = (KindViewHolder)convertView.getTag();
            }

            VipUser vip=bsList.get(position);

            //设置排名
            if(position==0) {
                // Each branch undoes what the other sets, because a recycled row may have been row
                // 0 before. For example, position 4 shows "5" over a transparent background.
                holder.vip_title.setText("");
                holder.vip_title.setBackgroundResource(R.drawable.huangguan);
            }
            else {
                holder.vip_title.setBackgroundColor(0x00000000);
                holder.vip_title.setText(""+(position+1));
            }

            L.l("=============user name:"+position+"=====name:"+vip.getUsername());
            if(vip!=null){
                // Every text field is set in both branches, so a recycled row never keeps the
                // previous user's text.
                if(vip.getUsername()!=null) {
                    L.l("=====set=====");
                    holder.vip_username.setText("" + vip.getUsername());
                } else {
                    holder.vip_username.setText("");
                }
                if(vip.getNickname()!=null&&vip.getNickname()!=""){
                    L.l("=====set==1===");
                    holder.vip_name.setText(""+vip.getNickname());
                } else {
                    holder.vip_name.setText("");
                }
                if(vip.getEndTime()!=null){
                    holder.vip_end_time.setText(vip.getEndTime());
                } else {
                    holder.vip_end_time.setText("");
                }

            }


            if(vip.getSmallImgUrl()!=null){

                // The URL is stored in the view tag before loading. The else branch clears the tag
                // and the image and falls back to default_img, so a recycled row never shows an
                // earlier user's picture.
                holder.vip_img.setTag(vip.getSmallImgUrl());
                loadThumb(mContext,bsList,position,holder.vip_img);
            }
            else {
                holder.vip_img.setTag(null);
                holder.vip_img.setImageDrawable(null);
                holder.vip_img.setBackgroundResource(R.drawable.default_img);
            }



            return convertView;
        }

        /**
         * Looks the user up again by position and hands mExecutor the user, the AllConstanceData
         * temp image directory and the zero default size.
         */
        public void loadThumb(final Context context,
                              final ArrayList<VipUser> bsList,
                              final int position,
                              final ImageView imgView)
        {
            VipUser      vip = bsList.get(position);
            mExecutor.loadBitmap (context,AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName), vip, imgView,default_width,default_height);
        }

        /**
         * Holds one row's child views and is stored as that row's tag.
         */
        public  class KindViewHolder{
            public ImageView vip_img;
            public TextView  vip_title;
            public TextView  vip_name;
            public TextView  vip_end_time;
            public TextView  vip_username;
        }
    }
}
