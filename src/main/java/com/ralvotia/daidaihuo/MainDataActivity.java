/*
 * Hosts a search box and category tabs that switch between a streamer (person) mode and a product
 * (good) mode, held in the static CURRENT_CATEGORY. Each mode switch starts a worker thread that
 * fetches that mode's categories and posts them to mHandler tagged with arg1 0 for persons or 1
 * for goods; the handler drops results whose tag no longer matches the mode, then updateView
 * splits the list into shown and spare tabs and attaches a ColumnTabAdapter to that mode's
 * ViewPager. A search typed into the box runs on a worker thread, and its raw result string is
 * forwarded to SearchActivity. SortColumnActivity receives both tab lists, and reordered lists
 * come back through EventBus events.
 */
package com.ralvotia.daidaihuo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvotia.daidaihuo.manager.DaiHuoFactoryManager;
import com.ralvotia.daidaihuo.model.Category;
import com.ralvotia.daidaihuo.tabrecyclerview.ColumnTabAdapter;
import com.ralvotia.daidaihuo.tabrecyclerview.EventAllColumn;
import com.ralvotia.daidaihuo.tabrecyclerview.EventNewColumn;
import com.dordenor.doushang.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainDataActivity extends AppCompatActivity {

    private Button backButton;
    private ImageButton clearButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Second pager used in good mode; the two pagers share one TabLayout, and only one is visible
     * at a time.
     */
    private ViewPager goodViewPager;

    private EditText mEditText;     // 搜索框
    private RelativeLayout personButton;
    private RelativeLayout goodButton;

    private ImageView personImageView;
    private ImageView goodImageView;

    /**
     * titles and titlesString hold the first half of the fetched categories, shown as tabs; news
     * and newsString hold the rest, offered as spares in the sorting screen.
     */
    private List<Category> titles = new ArrayList<>();
    private List<Category> news = new ArrayList<>();
    private List<String> titlesString = new ArrayList<>();
    private List<String> newsString = new ArrayList<>();
    private ColumnTabAdapter tabAdapter;

    /**
     * Static, so the value is shared by every instance and kept for the life of the process; it is
     * "" until onCreate sets it, matching neither constant.
     */
    private static String CURRENT_CATEGORY = "";                    // 当前是主播还是商品
    public static final String PERSON_CATEGORY = "person";          // 主播
    public static final String GOOD_CATEGORY = "good";              // 商品

    /**
     * Sent by both category fetches; arg1 tells them apart.
     */
    public static int GET_PERSON_CATEGORY_SUC = 1;

    public static int SEARCH_BEGIN = 2;                       // 搜索开始
    public static int SEARCH_END = 3;                         // 搜索结束

    List<Category> list = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == GET_PERSON_CATEGORY_SUC) {
                // Example: the user taps goods while a person fetch is running; the person result
                // arrives with arg1 0 while the mode is good, so true == false fails and the stale
                // list is dropped, while the good result (arg1 1) gives false == false and is
                // shown.
                if((msg.arg1 == 0) == CURRENT_CATEGORY.equalsIgnoreCase(PERSON_CATEGORY)) {
                    list = (List<Category>) msg.obj;
                    updateView();
                }
            }  else if(msg.what == SEARCH_BEGIN) {
            } else if (msg.what == SEARCH_END){
                // msg.obj is the string returned by the search call, passed on unparsed.
                startActivity((String)msg.obj);
            }
        }
    };

    /**
     * Overloads startActivity by parameter type, so the inner call with an Intent goes to the
     * framework version, not back here. SearchActivity gets the mode under "category" and the
     * result under "data".
     */
    public void startActivity(String data) {
        L.l("====start====activity=====");
        Intent intent = new Intent(MainDataActivity.this,SearchActivity.class);
        intent.putExtra("category",CURRENT_CATEGORY);
        intent.putExtra("data",data);

        startActivity(intent);
    }

    /**
     * Items before index size/2 (integer division) go to titles and the rest to news; for example
     * 5 categories give 2 tabs and 3 spares. Only titlesString is handed to the adapter.
     */
    private void updateView() {
        if(list != null) {
            titles.clear();
            news.clear();
            titlesString.clear();
            newsString.clear();
            for(int i = 0; i < list.size(); i++) {
                if(i < list.size()/2) {
                    titles.add(list.get(i));
                    titlesString.add(list.get(i).getCategory());
                } else {
                    news.add(list.get(i));
                    newsString.add(list.get(i).getCategory());
                }
            }
            // A new adapter is made on every refresh and carries the mode, so its pages know which
            // kind of data to show.
            tabAdapter = new ColumnTabAdapter(MainDataActivity.this,getSupportFragmentManager(), titlesString,CURRENT_CATEGORY);
            tabAdapter.setTitlesList(titlesString);
            tabAdapter.notifyDataSetChanged();

            // Only the current mode's pager gets the adapter and becomes visible, and the tab
            // strip is re-bound to it.
            if(CURRENT_CATEGORY.equalsIgnoreCase(PERSON_CATEGORY)) {
                viewPager.setAdapter(tabAdapter);
                viewPager.setVisibility(View.VISIBLE);
                goodViewPager.setVisibility(View.INVISIBLE);
                tabLayout.setupWithViewPager(viewPager);
            } else {
                goodViewPager.setAdapter(tabAdapter);
                goodViewPager.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                tabLayout.setupWithViewPager(goodViewPager);
            }


        } else {
            L.l("====is null====");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_data);

        // Paired with the unregister in onDestroy; between the two, column events from the sorting
        // screen reach this activity.
        EventBus.getDefault().register(this);

        tabLayout = (TabLayout)findViewById(R.id.tab);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        goodViewPager = (ViewPager)findViewById(R.id.goodViewPager);



        personButton = (RelativeLayout)findViewById(R.id.person_layout);
        goodButton = (RelativeLayout)findViewById(R.id.good_layout);

        personImageView = (ImageView)findViewById(R.id.person_img);
        goodImageView = (ImageView)findViewById(R.id.hotgood_img);
        mEditText = (EditText)findViewById(R.id.mEditText);
        backButton = (Button)findViewById(R.id.back_button);
        clearButton = (ImageButton) findViewById(R.id.clear_button);

        personButton.setOnClickListener(new MyButtonClickListener());
        goodButton.setOnClickListener(new MyButtonClickListener());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainDataActivity.this.finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditText.setText("");
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // manager is assigned near the end of onCreate, before any editor action can
                    // fire.
                    if (manager.isActive()) {
                        manager.hideSoftInputFromWindow(
                                mEditText.getApplicationWindowToken(), 0);
                    }
                    // 进入下一个页面，接下来处理搜索数据的逻辑
                    String keyword = mEditText.getText().toString();
                    // Empty keywords start no search.
                    if(keyword != null && !keyword.isEmpty()) {
                        searchInfo(keyword);
                    }

                    // Returning true consumes the search action; any other action returns false
                    // and gets default handling.
                    return true;
                }
                return false;
            }
        });

        ImageView imageView = (ImageView)findViewById(R.id.sort_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDataActivity.this,SortColumnActivity.class);
                // The casts succeed because both fields are initialised as ArrayList.
                intent.putStringArrayListExtra("old_columns", (ArrayList<String>) titlesString);
                intent.putStringArrayListExtra("new_columns", (ArrayList<String>) newsString);
                startActivity(intent);
                // Plays the top-in animation for the entering screen and none for this one.
                overridePendingTransition(R.anim.anim_top_in,0);
            }
        });

        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Person mode is set before the first fetch so the handler's arg1 check accepts the person
        // result.
        CURRENT_CATEGORY = PERSON_CATEGORY;
        startGetCategories();
        setButtonImage();
    }

    /**
     * Gives the active mode's button its pressed drawable; with the initial "" neither branch
     * runs.
     */
    public void setButtonImage() {
        if(CURRENT_CATEGORY.equalsIgnoreCase(PERSON_CATEGORY)) {
            personImageView.setBackgroundResource(R.drawable.person_down);
            goodImageView.setBackgroundResource(R.drawable.hotgood);
        } else if (CURRENT_CATEGORY.equalsIgnoreCase(GOOD_CATEGORY)) {
            personImageView.setBackgroundResource(R.drawable.person);
            goodImageView.setBackgroundResource(R.drawable.hotgood_donw);
        }
    }

    private void searchInfo(final String title) {
        // 处理搜索的逻辑
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Compares references, relying on CURRENT_CATEGORY being assigned only
                        // from the two constants; if it matches neither, nothing is sent.
                        if(CURRENT_CATEGORY == PERSON_CATEGORY) {
                            String msg = DaiHuoFactoryManager.searchPersons(title);
                            Message message = new Message();
                            message.what = SEARCH_END;
                            message.obj = msg;
                            mHandler.sendMessage(message);
                        } else if(CURRENT_CATEGORY == GOOD_CATEGORY) {
                            String msg = DaiHuoFactoryManager.searchGoods(title);
                            Message message = new Message();
                            message.what = SEARCH_END;
                            message.obj = msg;
                            L.l("=======resul========333=444=3====");
                            mHandler.sendMessage(message);
                        }

                    }
                }
        ).start();

    }

    /**
     * Assigned in onCreate and used by the editor listener to hide the keyboard before searching.
     */
    InputMethodManager manager;

    public void startGetCategories() {
        // 开始从服务器获取主播分类信息
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Each fetch hands its own result to the handler, which only shows the
                        // one matching the current category.
                        List<Category> result = DaiHuoFactoryManager.getPersonsCategory();
                        // obtainMessage(what, arg1, arg2, obj); arg1 0 marks this as a person
                        // result.
                        mHandler.sendMessage(mHandler.obtainMessage(GET_PERSON_CATEGORY_SUC, 0, 0, result));
                    }
                }
        ).start();
    }

    public void startGoodGetCategories() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        List<Category> result = DaiHuoFactoryManager.getGoodsCategory();
                        // arg1 1 marks a good result, so the handler shows it only in good mode.
                        mHandler.sendMessage(mHandler.obtainMessage(GET_PERSON_CATEGORY_SUC, 1, 0, result));
                    }
                }
        ).start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears messages still queued to mHandler, so pending fetch or search results are not
        // handled by this destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 频道拖拽排序后发送回来的新的已选频道数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventAllColumn event) {
                // The adapter's tabs are these title strings.
                titlesString.clear();
                titlesString.addAll(event.getColums());

        // tabAdapter is null until the first category list has been shown.
        if(tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageNewEvent(EventNewColumn event) {
        // Only the spare list changes, so no adapter refresh is needed; spares are not shown as
        // tabs.
        newsString.clear();
        newsString.addAll(event.getColums());
    }


    /**
     * Shared by both mode buttons and told apart by view identity.
     */
    class MyButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if(view == personButton) {
                CURRENT_CATEGORY = PERSON_CATEGORY;
                startGetCategories();
            } else if(view == goodButton) {
                CURRENT_CATEGORY = GOOD_CATEGORY;
                startGoodGetCategories();
            }
            // The button images change at once, while the tabs change only when the fetch result
            // arrives.
            setButtonImage();
        }
    }
}
