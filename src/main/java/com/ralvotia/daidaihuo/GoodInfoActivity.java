/*
 * Shows one product, identified by the "GID" intent extra, together with the streamers linked to
 * it. onCreate binds the views and starts a worker thread that fetches the product into goodInfo,
 * then posts LOADING_END to mHandler, which runs on the main thread and fills the views. If the
 * product carries a person-list string, a second worker fetches those people into personArrayList
 * and posts LOADING_PERSON_END, which builds a fresh grid adapter. Tapping a person opens
 * PersonInfoActivity with its uid, and the buy button opens the product's shop URL with whatever
 * app handles it.
 */
package com.ralvotia.daidaihuo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvotia.daidaihuo.manager.DaiHuoFactoryManager;
import com.ralvotia.daidaihuo.model.Good;
import com.ralvotia.daidaihuo.model.Person;
import com.ralvotia.daidaihuo.tabrecyclerview.PersonSimpleAdapter;
import com.dordenor.douka.utils.ImageLoader;
import com.dordenor.doushang.utils.L;

import java.util.ArrayList;

// 某个具体商品的信息
public class GoodInfoActivity extends Activity implements PersonSimpleAdapter.MyItemClickListener, PersonSimpleAdapter.MyItemLongClickListener {

    public ImageView mThumbImageView;

    public TextView mGoodTitleTextView;
    public TextView mGoodPriceTextView;
    public TextView mGoodPlatformTextView;
    public TextView mGoodSellingTextView;
    protected Button mBackButton;
    protected Button mBuyButton;

    protected RecyclerView personListView;
    protected PersonSimpleAdapter personAdapter;
    protected ArrayList<Person> personArrayList;

    /**
     * Starts empty, but getStringExtra replaces it with null when the extra is absent, which is
     * why onCreate checks both null and empty before loading.
     */
    protected String mGid = "";

    /**
     * Message codes for mHandler; the BEGIN codes are sent but handled as no-ops, and only the END
     * codes trigger UI work.
     */
    public static final int LOADING_BEGIN = 1;
    public static final int LOADING_END = 2;
    public static final int LOADING_PERSON_BEGIN = 3;
    public static final int LOADING_PERSON_END = 4;

    /**
     * Written by the worker thread in startLoadingData and read on the main thread once
     * LOADING_END arrives; it stays null until then, which the buy button and getShopName check
     * for.
     */
    protected Good goodInfo = null;

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage may touch views.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == LOADING_BEGIN) {
            } else if(msg.what == LOADING_END) {
                updateGoodInfo();
            } else if(msg.what == LOADING_PERSON_BEGIN) {
            } else if (msg.what == LOADING_PERSON_END) {
                // 开始更新显示主播信息
                updateRecyclerView();
            }
        }
    };

    /**
     * Runs only after the product fetch has finished; a null result leaves the views as laid out
     * and starts no person load.
     */
    private void updateGoodInfo() {
        if(goodInfo != null) {
            mGoodTitleTextView.setText(goodInfo.getTitle());
            mGoodPriceTextView.setText(goodInfo.getSellingPrice());
            mGoodPlatformTextView.setText(getShopName());
            mGoodSellingTextView.setText(goodInfo.getSalesNum());
            ImageLoader.getInstance(ImageLoader.mThreadCount,
                    ImageLoader.Type.LIFO).loadImage(goodInfo.getImg(), mThumbImageView);

            // The person load is chained here, not in onCreate, because the ids come from the
            // fetched product.
            String personStr = goodInfo.getPersonListString();
            L.l("=========personlist string:" + personStr);
            if(personStr != null) {
                startLoadPerson(personStr);
            }
        }
    }

    /**
     * Same pattern as startLoadingData: fetch on a worker thread, store into personArrayList, then
     * post LOADING_PERSON_END so the adapter is built on the main thread.
     */
    protected void startLoadPerson(final String uidArray) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(LOADING_PERSON_BEGIN);   // 主播信息开始加载
                        // 开始从服务器获取主播列表
                        personArrayList = DaiHuoFactoryManager.getUsersList(uidArray);
                        mHandler.sendEmptyMessage(LOADING_PERSON_END);     // 主播信息加载完毕
                    }
                }
        ).start();
    }

    /**
     * Picks the platform label: a shop URL containing "taobao" yields 淘宝, any other URL yields the
     * shop field itself; with no shop field it returns that null shop value, and with no product
     * it returns "".
     */
    private String getShopName() {
        if(goodInfo != null) {
            if(goodInfo.getShop() != null) {
                if(goodInfo.getShopDetailUrl().contains("taobao")) {
                    return "淘宝";
                } else {
                    return goodInfo.getShop();
                }
            } else {
                return goodInfo.getShop();
            }
        }
        return "";
    }

    /**
     * Builds a new adapter over the whole list on each call instead of updating an old one, and
     * registers this activity for item clicks.
     */
    private void updateRecyclerView() {

        personAdapter = new PersonSimpleAdapter(personArrayList);
        personAdapter.setOnItemClickListener(this);
        personAdapter.setOnItemLongClickListener(this);
        personListView.setAdapter(personAdapter);
    }



    @Override
    public void onItemClick(View view, int position, ArrayList<Person> data) {
        String uid = data.get(position).getUid();
        Intent intent = new Intent(this,PersonInfoActivity.class);
        // The "UID" key must match the key PersonInfoActivity reads in its onCreate.
        intent.putExtra("UID",uid);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, ArrayList<Person> data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_info);

        mGoodTitleTextView = (TextView)findViewById(R.id.goods_title);
        mGoodPriceTextView = (TextView)findViewById(R.id.good_price);
        mGoodPlatformTextView = (TextView)findViewById(R.id.good_platform);
        mGoodSellingTextView = (TextView)findViewById(R.id.good_selling);
        mThumbImageView = (ImageView)findViewById(R.id.good_thumb);

        mBackButton = (Button)findViewById(R.id.back_good);
        mBuyButton = (Button)findViewById(R.id.buy_button);


        personListView = (RecyclerView)findViewById(R.id.list);


        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodInfoActivity.this.finish();
            }
        });

        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // goodInfo is null until the fetch completes, or if the fetch returned nothing;
                // then a toast is shown instead of opening a URL.
                if(goodInfo != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(goodInfo.getShopDetailUrl()));
                    startActivity(intent);
                } else {
                    Toast.makeText(GoodInfoActivity.this,"这个商品不存在！", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Two-column grid whose vertical scrolling is turned off, so the RecyclerView does not
        // scroll its rows by itself.
        GridLayoutManager manager = new GridLayoutManager(this,2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setOrientation(GridLayoutManager.VERTICAL);
        personListView.setLayoutManager(manager);

        // 接收Intent传过来的商品ID
        Intent intent = getIntent();
        if(intent != null) {
            mGid = intent.getStringExtra("GID");
        }
        // With no usable id nothing is fetched and the screen keeps its layout defaults.
        if(mGid != null && !mGid.isEmpty()) {
            startLoadingData(mGid);
        }
    }


    public void startLoadingData(final String gid) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(LOADING_BEGIN);   // 商品开始加载
                        // 开始从服务器获取商品信息
                        goodInfo = DaiHuoFactoryManager.getGoodInfo(gid);
                        mHandler.sendEmptyMessage(LOADING_END);     // 商品加载完毕
                    }
                }
        ).start();
    }

}
