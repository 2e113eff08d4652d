/*
 * Shows one streamer's profile, identified by the "UID" intent extra, with lists of their goods
 * and videos. onCreate binds the views, sets up two non-scrolling vertical lists and starts a
 * worker thread that fetches a PersonInfo into mPersonInfo, then posts LOADING_END to mHandler on
 * the main thread. updateUserInfo then formats the name, city and tags, loads the avatar and
 * builds fresh adapters for the goods and videos. Tapping a good opens GoodInfoActivity with its
 * id; video clicks are only logged.
 */
package com.ralvotia.daidaihuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.daidaihuo.manager.DaiHuoFactoryManager;
import com.ralvotia.daidaihuo.model.Good;
import com.ralvotia.daidaihuo.model.PersonInfo;
import com.ralvotia.daidaihuo.model.Video;
import com.ralvotia.daidaihuo.tabrecyclerview.GoodAdapter;
import com.ralvotia.daidaihuo.tabrecyclerview.VideoAdapter;
import com.dordenor.douka.utils.ImageLoader;
import com.dordenor.doushang.utils.L;

import java.text.DecimalFormat;
import java.util.ArrayList;

// 某个具体主播的信息
public class PersonInfoActivity extends Activity implements GoodAdapter.MyItemClickListener, GoodAdapter.MyItemLongClickListener, VideoAdapter.MyItemClickListener, VideoAdapter.MyItemLongClickListener {

    protected ImageView mUserImg;
    protected TextView mUserNickName;
    protected TextView mUserCity;
    protected TextView mUserSex;
    protected TextView mUserTags;
    protected TextView mUserDyId;
    protected Button mBackButton;

    protected RecyclerView goodsListView;
    protected GoodAdapter goodAdapter;

    protected RecyclerView videosListView;
    protected VideoAdapter videoAdapter;

    /**
     * Starts empty, but getStringExtra replaces it with null when "UID" is absent, hence the null
     * and empty check in onCreate.
     */
    protected String mUid = "";

    public static final int LOADING_BEGIN = 1;
    public static final int LOADING_END = 2;

    /**
     * Written by the worker thread in startLoadingData and read on the main thread after
     * LOADING_END; it stays null until then.
     */
    protected PersonInfo mPersonInfo = null;

    /**
     * Bound to the main looper because it is created during construction on the main thread;
     * LOADING_BEGIN is a no-op.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == LOADING_BEGIN) {
            } else if(msg.what == LOADING_END) {
                updateUserInfo();
            }
        }
    };

    private void updateUserInfo() {
        // A null fetch result leaves the views and both lists untouched.
        if(mPersonInfo != null) {
            // nickname city sex tags dyid
            mUserNickName.setText(dealDouyinName(mPersonInfo.getNickName()));
            mUserCity.setText(getCityDeal(mPersonInfo.getCity()));
            mUserSex.setText(mPersonInfo.getSex());
            mUserTags.setText(dealDouyinTags(mPersonInfo.getTagsList()));
            mUserDyId.setText("抖音ID:" + mPersonInfo.getDyId());
            ImageLoader.getInstance(ImageLoader.mThreadCount,
                    ImageLoader.Type.LIFO).loadImage(mPersonInfo.getImgUrl(), mUserImg);

            // Each list gets a new adapter built from the fetched PersonInfo.
            updateRecyclerView(true,mPersonInfo.getGoodsList());
            updateRecyclerViewVideo(true,mPersonInfo.getVideosList());
        }
    }

    /**
     * Both null and "-1" map to 未填写, the text shown when no city is given.
     */
    private String getCityDeal(String city) {
        if(city == null) {
            return "未填写";
        }
        if("-1".equalsIgnoreCase(city)) {
            return "未填写";
        }
        return city;
    }

    /**
     * Joins tags with no separator: ["a","b"] gives "ab", and a null list gives "".
     */
    private String dealDouyinTags(ArrayList<String> list) {
        StringBuffer stringBuffer = new StringBuffer();
        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                stringBuffer.append(list.get(i).toString());
            }
        }
        return stringBuffer.toString();
    }

    @Override
    public void onItemClick(View view, int position, ArrayList<Good> data) {
        L.l("====click=====item===");
        String uid = data.get(position).getId();
        Intent intent = new Intent(this,GoodInfoActivity.class);
        // The good's id goes under "GID", the key GoodInfoActivity reads in its onCreate.
        intent.putExtra("GID",uid);

        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, ArrayList<Good> listData) {
        L.l("====click=====item===");
    }

    @Override
    public void onItemClickVideo(View view, int position, ArrayList<Video> data) {
        L.l("====click=====item===");
    }

    @Override
    public void onItemLongClickVideo(View view, int position, ArrayList<Video> data) {

    }

    /**
     * 开始刷新列表
     */
    private void updateRecyclerView(boolean isiniRecyclerView, ArrayList<Good> listData) {
        // Replaces any earlier adapter and registers this activity for good clicks.
        goodAdapter = new GoodAdapter(listData);
        goodAdapter.setOnItemClickListener(this);
        goodAdapter.setOnItemLongClickListener(this);
        goodsListView.setAdapter(goodAdapter);
    }


    /**
     * Same as updateRecyclerView, for the video list and its click callbacks.
     */
    private void updateRecyclerViewVideo(boolean isiniRecyclerView, ArrayList<Video> listData) {
        videoAdapter = new VideoAdapter(listData);
        videoAdapter.setOnItemClickListener(this);
        videoAdapter.setOnItemLongClickListener(this);
        videosListView.setAdapter(videoAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        mUserNickName = (TextView)findViewById(R.id.user_nickname);
        mUserCity = (TextView)findViewById(R.id.user_city);
        mUserSex = (TextView)findViewById(R.id.user_sex);
        mUserTags = (TextView)findViewById(R.id.user_tags);
        mUserDyId = (TextView)findViewById(R.id.user_dyid);
        mUserImg = (ImageView)findViewById(R.id.user_img);
        mBackButton = (Button)findViewById(R.id.back_person);
        goodsListView = (RecyclerView)findViewById(R.id.goods_list);
        videosListView = (RecyclerView)findViewById(R.id.videos_list);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonInfoActivity.this.finish();
            }
        });

        // Both lists have vertical scrolling turned off, so neither RecyclerView scrolls its rows
        // by itself.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsListView.setLayoutManager(manager);

        LinearLayoutManager videoManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        videoManager.setOrientation(LinearLayoutManager.VERTICAL);
        videosListView.setLayoutManager(videoManager);

        // 接收Intent传过来的主播ID
        Intent intent = getIntent();
        if(intent != null) {
            mUid = intent.getStringExtra("UID");
        }
        // With no usable id nothing is fetched and the profile keeps its layout defaults.
        if(mUid != null && !mUid.isEmpty()) {
            startLoadingData(mUid);
        }
    }



    /**
     * 加工赞的数目
     */
    private String getDianzanWan(String zan) {
        int threshold = 10000;
        int zanNum = Integer.parseInt(zan);
        if(zanNum > threshold) {
            DecimalFormat df = new DecimalFormat("0.0");//设置保留位数
            zan = df.format((float)(zanNum / 10000.0)) + "万";
            return zan;
        } else {
            return zan;
        }
    }

    private String getCpiShow(String cpi) {
        if(cpi.length() > 5) {
            String newCpi = cpi.substring(0,cpi.indexOf(".")+3);    // 保留两位小数
            return newCpi;
        } else if ("null".equals(cpi)) {
            return "0";
        }
        return cpi;
    }

    /**
     * Keeps the text after the last occurrence of 抖音, which is two characters, hence +2: "抖音小明"
     * gives "小明", and "A抖音B抖音C" gives "C"; names without it are returned unchanged.
     */
    private String dealDouyinName(String nikeName) {
        if(nikeName.contains("抖音")) {
            return "" + nikeName.substring(nikeName.lastIndexOf("抖音")+2);
        }
        return nikeName;
    }



    /**
     * Fetches on a worker thread and stores into mPersonInfo before posting LOADING_END, so the
     * handler sees the result when it updates the views.
     */
    public void startLoadingData(final String uid) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(LOADING_BEGIN);   // 主播信息开始加载
                        // 开始从服务器获取主播信息
                        mPersonInfo = DaiHuoFactoryManager.getUserInfo(uid);
                        mHandler.sendEmptyMessage(LOADING_END);     // 主播信息加载完毕
                    }
                }
        ).start();
    }

}
