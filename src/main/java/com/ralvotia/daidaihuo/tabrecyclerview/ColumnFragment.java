/*
 * A tab page that lists either people or goods in a vertical RecyclerView, chosen by the
 * categoryTag argument. A worker thread fetches the list through DaiHuoFactoryManager and posts
 * BEGIN and END codes to mHandler. The handler then toggles the loading view and installs a fresh
 * adapter. Clicks and long clicks open a detail activity for the chosen item.
 */
package com.ralvotia.daidaihuo.tabrecyclerview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mingle.widget.LoadingView;
import com.ralvotia.daidaihuo.GoodInfoActivity;
import com.ralvotia.daidaihuo.PersonInfoActivity;
import com.ralvotia.daidaihuo.R;
import com.ralvotia.daidaihuo.manager.DaiHuoFactoryManager;
import com.ralvotia.daidaihuo.model.Person;
import com.ralvotia.daidaihuo.model.Promotion;
import com.dordenor.doushang.utils.L;

import java.util.ArrayList;

public class ColumnFragment extends BaseLazyFragment
                    implements PersonAdapter.MyItemClickListener,
                               PersonAdapter.MyItemLongClickListener,
                               PromotionAdapter.MyItemClickListener,
                               PromotionAdapter.MyItemLongClickListener
{

    /**
     * Each load sends its BEGIN code before fetching and its END code after the list field is
     * replaced. The person and promotion pairs use different values so the handler knows which
     * adapter to build.
     */
    private static final int FIRST_GET_PERSON_BEGIN = 0;
    private static final int FIRST_GET_PERSON_END = 1;
    private static final int LOAD_MORE = 2;
    private static final int FRESH_END = 3;
    private static final int FIRST_GET_PROMOTION_BEGIN = 4;
    private static final int FIRST_GET_PROMOTION_END = 5;


    private LoadingView loadingView;
    private RecyclerView mRecyclerView;
    private PersonAdapter mAdapter;
    private PromotionAdapter mPromotionAdapter;
    /**
     * The loader thread replaces this field with a new list object rather than filling it, so the
     * adapter has to be rebuilt after each load.
     */
    private ArrayList<Person> listData = new ArrayList<>();
    private ArrayList<Promotion> listPromotionData = new ArrayList<>();
    private Context mContext = null;

    private String title;
    private int cid;
    private String categoryTag;



    /**
     * Builds a new PersonAdapter over whatever list listData points to now. An older adapter would
     * keep the list object it was built with and would not show a newly assigned one.
     */
    private void updateRecyclerView(boolean isFirst) {

        mAdapter = new PersonAdapter(listData);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Does the same as updateRecyclerView for listPromotionData, replacing whatever adapter the
     * RecyclerView held.
     */
    private void updateGoodRecyclerView(boolean isFirst) {
        L.l("====udpate======good===");
        mPromotionAdapter = new PromotionAdapter(listPromotionData);
        mPromotionAdapter.setOnItemClickListener(this);
        mPromotionAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mPromotionAdapter);
    }

    /**
     * uid is the clicked position in data, not an id, so data.get throws IndexOutOfBoundsException
     * if it falls outside the list. The promotion's id is sent as the GID extra. A long click does
     * the same.
     */
    @Override
    public void onItemClickGood(View view, int uid, ArrayList<Promotion> data)
    {
        L.l("====click=====item===");
        Intent intent = new Intent(mContext, GoodInfoActivity.class);
        intent.putExtra("GID", data.get(uid).getId());
        startActivity(intent);
    }

    @Override
    public void onItemLongClickGood(View view, int uid, ArrayList<Promotion> data)
    {
        L.l("===long =click=====item===");
        Intent intent = new Intent(mContext, GoodInfoActivity.class);
        intent.putExtra("GID", data.get(uid).getId());
        startActivity(intent);
    }

    /**
     * Here too uid is a position; the person's uid string goes to PersonInfoActivity as the UID
     * extra, and a long click does the same.
     */
    @Override
    public void onItemClick(View view, int uid, ArrayList<Person> data)
    {
        L.l("====onItemClick========");
        Intent intent = new Intent(mContext, PersonInfoActivity.class);
        intent.putExtra("UID", data.get(uid).getUid());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int uid, ArrayList<Person> data)
    {
        L.l("===long =onItemClick========");
        Intent intent = new Intent(mContext, PersonInfoActivity.class);
        intent.putExtra("UID", data.get(uid).getUid());
        startActivity(intent);
    }

    /**
     * getArguments must be non-null. A missing cid reads as 0, and a missing title or categoryTag
     * reads as null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        cid = getArguments().getInt("cid");
        title = getArguments().getString("title");
        categoryTag = getArguments().getString("categoryTag");
        L.l("=============mmmmm==========tag："+categoryTag);

        mContext = getContext();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_column, container, false);

        mRecyclerView = view.findViewById(R.id.person_list);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(mContext);//创建一个线性布局管理器
        layoutManager2.setOrientation(RecyclerView.VERTICAL); //水平or垂直
        mRecyclerView.setLayoutManager(layoutManager2);

        loadingView = view.findViewById(R.id.loadView);

        return view;
    }

    @Override
    public void initData() {
        L.l("=========categoryTag:"+categoryTag);
        // Putting the constant first keeps a null categoryTag from throwing; null goes to the
        // goods branch.
        if("person".equals(categoryTag)) {
            startLoadPerson();
        }else{
            L.l("====mmmmnnnnn===load good=======");
            startLoadGood();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. View
     * updates that the worker threads request therefore run on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // BEGIN shows the spinner and attaches an adapter over the list as it stands before
            // the fetch. END hides the spinner and rebuilds the adapter over the newly assigned
            // list.
            if(msg.what == FIRST_GET_PERSON_BEGIN)
            {
                loadingView.setVisibility(View.VISIBLE);
                updateRecyclerView(false);
            }
            else if(msg.what == FIRST_GET_PERSON_END)
            {
                loadingView.setVisibility(View.GONE);
                updateRecyclerView(true);
            }
            else if(msg.what == FIRST_GET_PROMOTION_BEGIN)
            {
                loadingView.setVisibility(View.VISIBLE);
                updateGoodRecyclerView(true);
            }
            else if(msg.what == FIRST_GET_PROMOTION_END)
            {
                loadingView.setVisibility(View.GONE);
                updateGoodRecyclerView(true);
            }
            else if(msg.what == LOAD_MORE)
            {
                mAdapter.notifyDataSetChanged();
            }
            else if(msg.what == FRESH_END)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 启动加载数据线程
     */
    private void startLoadGood()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendHandlerMessage(FIRST_GET_PROMOTION_BEGIN);
                // Concatenating with "" turns a null title into the text "null"; the person loader
                // passes title unchanged.
                listPromotionData = DaiHuoFactoryManager.getGoodsPromotions(""+title, "20");
                sendHandlerMessage(FIRST_GET_PROMOTION_END);
            }
        }).start();
    }

    /**
     * 启动加载数据线程
     */
    private void startLoadPerson()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendHandlerMessage(FIRST_GET_PERSON_BEGIN);
                listData = DaiHuoFactoryManager.getPersonsFromCategory(title, "20");
                sendHandlerMessage(FIRST_GET_PERSON_END);
            }
        }).start();
    }

    /**
     * sendMessage queues the code on mHandler's looper and returns at once, so the worker thread
     * never waits for handleMessage.
     */
    private void sendHandlerMessage(int type)
    {
        Message msg = new Message();
        msg.what = type;
        mHandler.sendMessage(msg);
    }

    /**
     * Returns the title read in onCreate; it is null before onCreate or when the argument is
     * absent.
     */
    public String getTitle()
    {
        return this.title;
    }


}
