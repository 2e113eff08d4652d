/*
 * Shows template categories as swipeable tabs and returns the preview image of a chosen template
 * to the activity that started it. initData starts a background thread that only signals through
 * mHandler: LOAD_CLASS_NAME shows the progress bar, and LOAD_CLASS_END hides it and runs
 * initPager, which builds one fragment per category from TemplateManager. A template tap, or a
 * path handed back by a fragment, ends in a result Intent carrying the image path under
 * "bitmapPath" before the activity finishes. Results from TemplateDetailActivity and
 * TemplateStoreActivity are passed straight through to the caller in the same way.
 */
package com.dordenor.doushang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syvolin.goods.GoodsClass;
import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.goods.GoodsStick;
import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.TemplateManager;
import com.syvolin.moutianshuiyinwang.indicator.BaseActivity;
import com.syvolin.moutianshuiyinwang.indicator.BaseFragment;
import com.syvolin.moutianshuiyinwang.indicator.StickViewPagerAdapter;
import com.syvolin.moutianshuiyinwang.indicator.TabPagerIndicator;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.template.TemplateStoreActivity;
import com.dordenor.doushang.ui.view.store.ActivityResultInterface;
import com.dordenor.doushang.ui.view.store.NavigatorTemplateFragment;
import com.dordenor.doushang.ui.view.store.OriginalTemplateFragment;
import com.dordenor.doushang.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends BaseActivity implements BaseFragment.GridViewOnItemClickListener,
        ActivityResultInterface, BaseFragment.MoreButtonClickListener {

    /**
     * One fragment per category, in the same order as mTitles, so a ViewPager position indexes
     * both lists.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private StickViewPagerAdapter mPagerAdapter;
    private TabPagerIndicator mPagerIndicator;
    private ViewPager mViewPager;
    private RelativeLayout mNagRoot;
    private TextView mTvTitle;
    private TextView addTextView;

    private Button mBackStick;

    private ArrayList<GoodsClass> mTitles;
    /**
     * Message codes for mHandler; they must stay distinct from FINISH_ACTIVITY (16) because one
     * handler dispatches all three.
     */
    private final int LOAD_CLASS_NAME = 0;
    private final int LOAD_CLASS_END = 1;

    private ProgressBar loadingStaticManager;

    /**
     * The category with this id gets an OriginalTemplateFragment; every other category gets a
     * NavigatorTemplateFragment.
     */
    private final int JIERI_CLASS_ID = 52;

    private final int FINISH_ACTIVITY = 16;

    /**
     * FROM_TEMPLATE_MORE is the request code matched in onActivityResult. FROM_TEMPLATE_EDIT is
     * not read anywhere in this class.
     */
    private final int FROM_TEMPLATE_EDIT = 17;
    private final int FROM_TEMPLATE_MORE = 18;
    private PopupWindow settingPopupWindow;

    /**
     * Request code for the template store; onActivityResult forwards its result only when it comes
     * back RESULT_OK with data.
     */
    public int LOAD_DEFINE_TEMPLATE = 11;

    @Override
    protected void initView() {
        L.title_white(this);

        mPagerIndicator = (TabPagerIndicator) findViewById(R.id.pagerIndicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mNagRoot = (RelativeLayout) findViewById(R.id.nag_root);

        mTvTitle = (TextView) findViewById(R.id.tv_title);

        addTextView = (TextView) findViewById(R.id.add_button);

        loadingStaticManager = (ProgressBar) findViewById(R.id.loading_all_template);

        mBackStick = (Button) findViewById(R.id.back_template);
        mBackStick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击添加按钮跳转到模板商城
                Intent intent = new Intent(TemplateActivity.this, TemplateStoreActivity.class);
                startActivityForResult(intent, LOAD_DEFINE_TEMPLATE);
            }
        });
        // Runs after the view lookups above, because initColor uses mPagerIndicator.
        initColor();
    }

    /**
     * 初始化滑动指示器的颜色
     */
    public void initColor() {
        int color = Color.parseColor("#ffffff");
        mPagerIndicator.setIndicatorColor(color);
        mPagerIndicator.setTextColor(Color.WHITE);
    }

    /**
     * 初始化布局文件
     */
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_template;
    }

    @Override
    protected void initListener() {

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        startLoadStick();
    }

    /**
     * 开始加载模板类
     */
    private void startLoadStick() {
        // The manager is fetched off the main thread, and the thread touches no views; all UI
        // changes are posted through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(LOAD_CLASS_NAME);
                // LOAD_CLASS_END is sent only when the manager instance is non-null, so a null
                // leaves the progress bar showing and the pager is never built.
                if (TemplateManager.Instance(TemplateActivity.this) != null) {
                    mHandler.sendEmptyMessage(LOAD_CLASS_END);
                }
            }
        }).start();
    }

    /**
     * 初始化各模板类的Fragment和滑动指示器
     */
    private void initPager() {
        // Clearing first stops repeated calls from piling up fragments.
        mFragments.clear();
        mTitles = TemplateManager.Instance(this).getMainStaticTemplateClassList();
        for (int i = 0; i < mTitles.size(); i++) {
            int id = mTitles.get(i).getId();
            if (id == JIERI_CLASS_ID) { // 节日类 使用原生模板类
                // Only this fragment gets the grid and "more" listeners at creation, so its taps
                // reach onClickTemplateGridView and onClickMoreButton.
                OriginalTemplateFragment fragment = OriginalTemplateFragment.newInstance(this, i, JIERI_CLASS_ID);
                fragment.setGridViewOnItemClickListener(TemplateActivity.this);
                fragment.setMoreButtonClickListener(TemplateActivity.this);
                fragment.setActivityResultInterface(TemplateActivity.this);
                mFragments.add(fragment);
            } else {
                NavigatorTemplateFragment fragment = NavigatorTemplateFragment.newInstance(this, i,
                        mTitles.get(i).getId());
                // Navigator fragments get only the result interface here; their grid listener is
                // attached later, when their page is selected.
                fragment.setActivityResultInterface(TemplateActivity.this);
                mFragments.add(fragment);
            }
        }
        mPagerAdapter = new StickViewPagerAdapter(getSupportFragmentManager(), mFragments, mTitles);

        mViewPager.setAdapter(mPagerAdapter);
        mPagerIndicator.setViewPager(mViewPager);

        mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WRAP_EXPAND_SAME, true);

        /**
         * 监听类容滑动
         */
        mPagerIndicator.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 其他类被选中后
                if (position > 0) {
                    // The cast requires every tab after index 0 to be a NavigatorTemplateFragment,
                    // which holds when category 52 sits first or is absent. Selection also
                    // refreshes the grid with updateGrid.
                    NavigatorTemplateFragment fragment = (NavigatorTemplateFragment) mFragments.get(position);
                    fragment.setGridViewOnItemClickListener(TemplateActivity.this);
                    fragment.updateGrid();
                } else {
                    L.l("=======position:" + position);
                }
            }
        });
    }

    @Override
    public void onClickGridView(GoodsStick stick) {

    }

    /**
     * 点击模板的gridView对象
     */
    @Override
    public void onClickTemplateGridView(final GoodsStaticTemplate mStaticTemplate, final Bitmap bitmap) {
        L.l("=========click template item====");
        // The two-argument callback delegates to the overload below, using the temporary image
        // path as the place the preview is loaded into.
        onClickTemplateGridView(mStaticTemplate, AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName),
                bitmap);
    }

    public void onClickTemplateGridView(final GoodsStaticTemplate mStaticTemplate, String path, Bitmap bitmap) {
        // A bitmap that is already shown is saved at once. Otherwise the preview is fetched from
        // the template's preview URL, and the callback saves it. Either way FINISH_ACTIVITY goes
        // through mHandler, so finishing happens on the handler's thread.
        if (bitmap != null) {
            String bitmapPath = saveScreenshot(bitmap);
            Message msg = new Message();
            msg.what = FINISH_ACTIVITY;
            // This may be null when saveScreenshot failed, and it is still returned as the result.
            msg.obj = bitmapPath;
            mHandler.sendMessage(msg);
        } else {
            new CoverImageManager().loadBitmapZone(mContext, path, mStaticTemplate.getPreviewUrl(),
                    new CoverImageManager.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String bitmapPath, String imageUrl) {

                            String bitmapPath1 = saveScreenshot(bitmap);
                            Message msg = new Message();
                            msg.what = FINISH_ACTIVITY;
                            msg.obj = bitmapPath1;
                            mHandler.sendMessage(msg);
                        }
                    }, 0, 0);
        }
    }

    /**
     * Created during field initialization with the no-argument constructor, so it is bound to the
     * constructing thread's Looper (the main thread for an activity) and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_CLASS_NAME) {// 开始加载
                loadingStaticManager.setVisibility(View.VISIBLE);
            } else if (msg.what == LOAD_CLASS_END) {// 加载结束 ==加载动画消失
                loadingStaticManager.setVisibility(View.GONE);
                initPager(); // 初始化ui和类容滑动
            } else if (msg.what == FINISH_ACTIVITY) {
                backToActivity((String) msg.obj);
            }
        };
    };

    /**
     * Shares the "bitmapPath" key with onActivityBack, so callers read the result the same way on
     * both routes.
     */
    private void backToActivity(String resultPath) {
        Intent intent = new Intent();
        intent.putExtra("bitmapPath", resultPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every call writes the same file name under TemplatePathName, so each save replaces the
     * previous one. It returns the path on success and null when opening or writing the file
     * throws.
     */
    public String saveScreenshot(Bitmap bitmap) {
        String bitmapName = "template.png";
        String cropPath = AllConstanceData.getNamePath(AllConstanceData.TemplatePathName) + "/" + bitmapName;
        File file = new File(cropPath);
        FileOutputStream fileos = null;
        try {
            fileos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileos);
            fileos.close();
            return cropPath;
        } catch (FileNotFoundException e) {
            Log.e("Panel", "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e("Panel", "IOEception", e);
        }
        return null;
    }

    /**
     * Checks login before VIP, so a user who is not logged in sees only the login toast. It
     * returns true only when both checks pass.
     */
    private boolean adjustUserRules() {
        if (!LoginUserManager.isLogin()) {
            Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!LoginUserManager.isVIP()) {
            Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClickMoreButton(int templateClassId, String templateClassName) {
        Intent intent = new Intent(mContext, TemplateDetailActivity.class);
        intent.putExtra("CLASS_ID", templateClassId);
        intent.putExtra("CLASS_NAME", templateClassName);
        startActivityForResult(intent, FROM_TEMPLATE_MORE);
    }

    /**
     * 在这里相应事件 即是返回是可以获得数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored even on RESULT_OK. A matching request code copies the
        // returned Intent unchanged to this activity's caller and finishes.
        if (data != null) {
            if (resultCode == RESULT_OK && requestCode == FROM_TEMPLATE_MORE) {
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_OK && requestCode == 1) {

            } else if (resultCode == RESULT_OK && requestCode == LOAD_DEFINE_TEMPLATE) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * 显示添加菜单的弹窗
     */
    private void showAddPopupWindow(List<String> dataList) {
        // Any earlier popup is dismissed and dropped first, so only one window is held at a time.
        if (settingPopupWindow != null) {
            if (settingPopupWindow.isShowing())
                settingPopupWindow.dismiss();
            settingPopupWindow = null;
        }
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        View view = mLayoutInflater.inflate(R.layout.layout_add_popupwindow, null);
        // The size is a fixed 300 by 200 pixels, not measured from the list.
        settingPopupWindow = new PopupWindow(view, 300, 200);
        settingPopupWindow.setContentView(view);
        ListView lv = (ListView) view.findViewById(R.id.picture_size_settings);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dataList));
        lv.setOnItemClickListener(lvLis);

        // A zero ARGB color gives a fully transparent background.
        ColorDrawable cd = new ColorDrawable(0x000);
        settingPopupWindow.setBackgroundDrawable(cd);
        settingPopupWindow.setFocusable(true);
        settingPopupWindow.showAsDropDown(addTextView);
    }

    /**
     * Tapping any row only dismisses and releases the popup; the position chosen is not used.
     */
    private AdapterView.OnItemClickListener lvLis = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            if (settingPopupWindow != null) {
                settingPopupWindow.dismiss();
                settingPopupWindow = null;
            }
        }
    };

    @Override
    public void onActivityBack(String path) {

        Intent intent = new Intent();
        intent.putExtra("bitmapPath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

}
