/*
 * A grid picker for a single watermark image. InitData adds an "all pictures" entry to the folder
 * list, sets the grid adapter and builds the folder popup. Tapping the folder bar opens that
 * popup, and choosing a folder swaps in an adapter for it. Tapping an image finishes the activity,
 * returning the image's absolute path when the launch tag calls for a result.
 */
package com.dordenor.doushang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.SelectWatermarkPictureAdapter;
import com.dordenor.doushang.data.ImageFloder;
import com.dordenor.doushang.ui.view.ListImageDirPopupWindow;
import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.util.List;

public class SelectWatermarkPictureActivity extends CommonGridViewActivity implements
        ListImageDirPopupWindow.OnImageDirSelected {

    protected ListImageDirPopupWindow mListImageDirPopupWindow;

    private Button mBackShuiyinButton;

    protected TextView btnChooseDir;

    protected RelativeLayout all_pics_layout;

    /**
     * Read from the launching intent's "activity_tag"; it decides whether a grid tap sets a
     * result.
     */
    private String mTagString = "";

    @Override
    public void initView() {
        setContentView(R.layout.shuiyin_main_activity);

        mGridView = findViewById(R.id.select_gridview);
        mBackShuiyinButton = findViewById(R.id.back_shuiyin);
        myBackgroundLayout = findViewById(R.id.select_water_layout);
        btnChooseDir = findViewById(R.id.btn_choose_dir);
        all_pics_layout = findViewById(R.id.all_pics_layout);
        all_pics_layout.setOnClickListener(this);
        Intent select_intent = getIntent();
        if (select_intent != null) {
            mTagString = select_intent.getStringExtra("activity_tag");
        }

        mBackShuiyinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectWatermarkPictureActivity.this.finish();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The path comes from the current adapter's list, so after a folder switch it is
                // the path within that folder.
                bundle.putString("Shuiyin_Path", ((SelectWatermarkPictureAdapter) mAdapter).getListData().get(position).getAbsolutePath());
                intent.putExtra("All_Shuiyin", bundle);
                // A RESULT_OK reply with the same intent is set only for "camera", "video" and
                // "img". Any other tag finishes without setting a result, so the caller sees
                // RESULT_CANCELED.
                if (mTagString.equalsIgnoreCase("camera")) {
                    setResult(RESULT_OK, intent);
                } else if (mTagString.equalsIgnoreCase("video")) {
                    setResult(RESULT_OK, intent);
                } else if (mTagString.equalsIgnoreCase("img")) {
                    setResult(RESULT_OK, intent);
                }

                SelectWatermarkPictureActivity.this.finish();
            }
        });
    }

    @Override
    protected void InitData() {
        // The count and first-image path come from mGridViewDataList after the base InitData.
        // There is no camera entry here, so ten files give a count of 10 and the first path is
        // read from index 0.
        super.InitData();


        ImageFloder mImageLy = new ImageFloder();
        mImageLy.setName(getResources().getString(R.string.all_pictures));
        mImageLy.setCount(mGridViewDataList.size());
        if (mGridViewDataList.size() > 0)
            mImageLy.setFirstImagePath(mGridViewDataList.get(0).getAbsolutePath());

        mImageFloders.add(0, mImageLy);
        mAdapter = new SelectWatermarkPictureAdapter(this, mGridViewDataList, R.layout.grid_item);
        mGridView.setAdapter(mAdapter);

        // Full width and 70% of screen height, listing mImageFloders with the "all pictures" entry
        // first.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (MyConfig.getScreenHeight(this) * 0.7),
                mImageFloders,
                LayoutInflater.from(this).inflate(R.layout.list_dir, null));

        // Restores the window opacity lowered to 0.3 in onClick.
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        mListImageDirPopupWindow.setOnImageDirSelected(this);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_pics_layout) {
            if (mListImageDirPopupWindow != null) {
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(all_pics_layout, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        }
    }

    @Override
    public void selected(ImageFloder floder) {
        // "All pictures" is matched by display name, ignoring case, and sorts the shared list in
        // place. Any other folder is read from its directory and sorted.
        if (floder.getName().equalsIgnoreCase(getResources().getString(R.string.all_pictures))) {
            collectionsSort(mGridViewDataList);
            mAdapter = new SelectWatermarkPictureAdapter(this, mGridViewDataList, R.layout.grid_item);
        } else {
            List<File> mImgs = getArrayListFromDirPath(floder.getDir());
            collectionsSort(mImgs);
            mAdapter = new SelectWatermarkPictureAdapter(this, mImgs, R.layout.grid_item);
        }
        mGridView.setAdapter(mAdapter);
        btnChooseDir.setText(floder.getName());
        mListImageDirPopupWindow.dismiss();
    }
}
