/*
 * A gallery picker whose grid opens with a camera entry, followed by the scanned images. InitData
 * checks read permission. With it, the activity registers with the folder-scanning singleton and
 * starts a scan; endFlash later replaces the grid and folder data on the main thread and posts to
 * mWaitDialog, which rebuilds everything through initMyView. The adapter owns the list of selected
 * paths, which the confirm, preview, camera and folder-popup paths all read or replace. Where the
 * selection goes depends on activity_tag: "inpaint_activity" returns the first path as a result,
 * and "img_activity" sends the whole list to ImgMainActivity.
 */
package com.dordenor.doushang.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.CommonAdapter;
import com.dordenor.doushang.adapter.SelectOriginalPicturesAdapter;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.dordenor.doushang.data.ImageFloder;
import com.dordenor.doushang.ui.view.ListImageDirPopupWindow;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectOriginalPicturesActivity extends CommonGridViewActivity implements ListImageDirPopupWindow.OnImageDirSelected, CommonAdapter.AdapterItemListener {

    /**
     * Set in onCameraEnter just before the camera starts, then appended to the selection when the
     * camera reports RESULT_OK.
     */
    protected String m_strCameraImgPathName;

    protected ListImageDirPopupWindow mListImageDirPopupWindow;

    protected Button btnComfirm, mBackButton;
    protected TextView btnChooseDir;
    protected Button btnReviewImages;
    protected RelativeLayout mBottomLy;
    protected RelativeLayout all_pics_layout;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to tell a camera
     * reply from a preview reply.
     */
    protected int RESULT_CAMERA_IMAGE = 101;
    protected int RESULT_PREVIEW = 2;

    /**
     * Overwritten in initMyView from the launching intent's "activity_tag" extra, so this default
     * lasts only until the first initMyView.
     */
    protected String activity_tag = "img_activity";
    private final String IMG_ACTIVITY = "img_activity";
    private final String INPAINT_ACTIVITY = "inpaint_activity";

    // rebuilds the grid once the image folders have been scanned
    Handler mWaitDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 is the only code sent, from endFlash.
            if (msg.what == 0) {
                initMyView();
            }
        }
    };


    /**
     * Binds the layout's views, including the inherited mGridView and myBackgroundLayout, and
     * routes the back, confirm, preview and folder-bar clicks to onClick.
     */
    @Override
    public void initView() {
        /*colour status bar*/
        L.title_white(this);
        setContentView(R.layout.activity_select_original_main);

        btnComfirm = findViewById(R.id.picture_sure);
        mBackButton = findViewById(R.id.back_multimg);
        mGridView = findViewById(R.id.id_gridView);
        all_pics_layout = findViewById(R.id.all_pics_layout);
        btnChooseDir = findViewById(R.id.btn_choose_dir);
        btnReviewImages = findViewById(R.id.btn_review_images);
        mBottomLy = findViewById(R.id.id_bottom_ly);
        myBackgroundLayout = findViewById(R.id.original_layout);

        mBackButton.setOnClickListener(this);
        btnReviewImages.setOnClickListener(this);
        btnComfirm.setOnClickListener(this);
        all_pics_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_multimg) {
            this.finish();
        } else if (v.getId() == R.id.picture_sure) {
            Intent main_intent = new Intent(this, ImgMainActivity.class);
            // Sends result code 1 with the first selected path, or an empty string when nothing is
            // selected, back to the caller.
            if (activity_tag.equalsIgnoreCase(INPAINT_ACTIVITY)) {
                if (mAdapter != null) {
                    if (mAdapter.getSelectArrayList() != null) {
                        Intent intent = new Intent(this, InpaintActivity.class);
                        intent.putExtra("image_path", mAdapter.getSelectArrayList().size() > 0 ? mAdapter.getSelectArrayList().get(0) : "");
                        this.setResult(1, intent);
                        finish();
                    } else {
                        Toast.makeText(this, "数据是空的。", Toast.LENGTH_SHORT).show();
                        this.finish();
                    }
                } else {
                    Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                }
            } else if (activity_tag.equalsIgnoreCase("img_activity")) {
                main_intent = new Intent(this, ImgMainActivity.class);


                // With CLEAR_TOP, an ImgMainActivity already in the task gets this intent, and the
                // activities above it, this picker included, are removed.
                main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                //主界面仅做展示
                bundle.putStringArrayList("AllSelected", mAdapter.getSelectArrayList());
                main_intent.putExtra("All", bundle);

                startActivity(main_intent);
            }

        } else if (v.getId() == R.id.btn_review_images) {
            //跳转预览界面
            Intent preview_intent = new Intent(this, MultiImagePreviewActivity.class);
            Bundle left_bundle = new Bundle();
            // The preview's reply carries the kept paths under "Left_Select" and is handled in
            // onActivityResult.
            left_bundle.putStringArrayList("AllSelected", mAdapter.getSelectArrayList());
            preview_intent.putExtra("All_Select", left_bundle);
            startActivityForResult(preview_intent, RESULT_PREVIEW); //预览界面处理完成返回的时候,需要更新选择的照片
        } else if (v.getId() == R.id.all_pics_layout) {
            // The popup is null until initMyView has built it, so a click before then does
            // nothing.
            if (mListImageDirPopupWindow != null) {
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                // Dims the window to 30% opacity; the dismiss listener set in initMyView puts it
                // back to 1.0.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        }
    }


    @Override
    public void beginFlash() {
        L.l("====2====begin=======");
    }

    @Override
    public void endFlash(final List<File> mImgs, final ArrayList<ImageFloder> mImageFloders) {
        L.l("====2====end=======");
        // Runs on the scan thread, so the scan result replaces both the grid data and the folder
        // list on the main thread, after any initMyView already running there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGridViewDataList.clear();
                mGridViewDataList.addAll(mImgs);

                SelectOriginalPicturesActivity.this.mImageFloders.clear();
                SelectOriginalPicturesActivity.this.mImageFloders.addAll(mImageFloders);
                mWaitDialog.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void InitData() {
        // Registering this activity as listener before flashInit makes sure the scan's endFlash
        // reaches it; without permission, a touch gate is put on the grid instead.
        if (PermissionUtils.haveGetPermissionForRead(this, SelectOriginalPicturesActivity.this, 101, false)) {
            L.l("==========Init Data=====ddd===");
            GetImageFolderSingleInstance.Instance(this).setFinishFlashDirInterface(this);
            GetImageFolderSingleInstance.Instance(this).flashInit();
        } else {
            showPermissionGate();
        }
        super.InitData();
        // Runs straight away with the data already loaded, and again after the scan via
        // mWaitDialog, which has replaced the grid data and the folder list first.
        initMyView();

    }

    /**
     * Returns early if the grid is not bound yet. On every ACTION_DOWN the listener shows a toast
     * and calls the permission check again with request code 101, which onRequestPermissionsResult
     * handles. Because it returns false, the touch still reaches the grid's own handling.
     */
    private void showPermissionGate() {
        if (mGridView == null) {
            return;
        }
        Toast.makeText(this, "点击此处选择相册中的照片/视频（需要访问相册权限）", Toast.LENGTH_LONG).show();
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Toast.makeText(SelectOriginalPicturesActivity.this, "用于读取相册中的照片/视频，以便选择要处理的图片", Toast.LENGTH_SHORT).show();
                    PermissionUtils.haveGetPermissionForRead(SelectOriginalPicturesActivity.this, SelectOriginalPicturesActivity.this, 101, true);
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 101 the scan starts once read access is there, by the same rule as InitData.
        if (requestCode == 101 && PermissionUtils.haveGetPermissionForRead(this, SelectOriginalPicturesActivity.this, 101, false)) {
            GetImageFolderSingleInstance.Instance(this).setFinishFlashDirInterface(this);
            GetImageFolderSingleInstance.Instance(this).flashInit();
        }

    }

    /**
     * Each call builds a new adapter, folder entry and popup from the current lists. Before each
     * call the lists are filled afresh, by the base InitData or by endFlash, so the fixed
     * "/capture" file goes in at index 0 ahead of the scanned images.
     */
    private void initMyView() {
        File camera_val = new File("/capture");
        mGridViewDataList.add(0, camera_val);
        mAdapter = new SelectOriginalPicturesAdapter(this, mGridViewDataList, R.layout.grid_item);
        mAdapter.setAdapterItemListener(this);

        //获取从图片主界面传递过来的已选中图片
        Intent left_intent = getIntent();
        if (left_intent != null) {
            Bundle left_bundle = left_intent.getBundleExtra("IMG");
            activity_tag = left_intent.getStringExtra("activity_tag");
            if (left_bundle != null) {
                // A selection passed in from the launching screen is restored only when the "IMG"
                // bundle holds a non-empty "IMGLIST".
                if (left_bundle.getStringArrayList("IMGLIST").size() > 0) {
                    mAdapter.setSelectArrayList(left_bundle.getStringArrayList("IMGLIST"));
                }
            }
        }
        // A made-up folder entry at index 0 of the folder list; selected() recognises it by this
        // display name.
        ImageFloder mImageLy = new ImageFloder();
        mImageLy.setName(getResources().getString(R.string.all_pictures));

        // The count leaves out the placeholder, and the first-image path is the first scanned
        // image's. For example, 10 scanned files give a count of 10.
        mImageLy.setCount(mGridViewDataList.size() - 1);
        if (mGridViewDataList.size() > 1)
            mImageLy.setFirstImagePath(mGridViewDataList.get(1).getAbsolutePath());

        mImageFloders.add(0, mImageLy);

        mGridView.setAdapter(mAdapter);

        // Full width and 70% of screen height. It is built over mImageFloders, so it shows the
        // list as updated just above.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (MyConfig.getScreenHeight(this) * 0.7),
                mImageFloders,
                LayoutInflater.from(this).inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        //  设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);

        // Shows the count on the confirm button, for example "done_name(3)" for three selected
        // paths, and enables preview.
        if (mAdapter.getSelectArrayList().size() > 0) {
            btnComfirm.setText(getResources().getString(R.string.done_name) + "(" + mAdapter.getSelectArrayList().size() + ")");
            btnReviewImages.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAdapterItemClick(int selectCount) {
        if (selectCount > 0) {
            btnComfirm.setText(getResources().getString(R.string.done_name) + "(" + selectCount + ")");
            btnReviewImages.setEnabled(true);
        } else {
            btnComfirm.setText(getResources().getString(R.string.done_name));
            btnReviewImages.setEnabled(false);
        }
    }

    @Override
    public void selected(ImageFloder floder) {
        // "All pictures" is matched by display name, ignoring case, and the shared
        // mGridViewDataList is sorted in place. For any other folder, a list is read from its
        // directory and sorted.
        if (floder.getName().equalsIgnoreCase(getResources().getString(R.string.all_pictures))) {
            collectionsSort(mGridViewDataList);
            mAdapter = new SelectOriginalPicturesAdapter(this, mGridViewDataList, R.layout.grid_item);
        } else {
            List<File> mImgs = getArrayListFromDirPath(floder.getDir());
            collectionsSort(mImgs);
            mAdapter = new SelectOriginalPicturesAdapter(this, mImgs, R.layout.grid_item);
        }
        // The new adapter replaces the old one, so the item listener has to be set on it again
        // below.
        mGridView.setAdapter(mAdapter);
        btnChooseDir.setText(floder.getName());
        mAdapter.setAdapterItemListener(this);
        mListImageDirPopupWindow.dismiss();
    }


    /**
     * 调用系统相机采集
     */
    @Override
    public void onCameraEnter() {
        // Without camera permission (checked with request code 0) nothing starts.
        if (!PermissionUtils.haveCameraOnly(this, SelectOriginalPicturesActivity.this, 0, false)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes in the temp image directory as "<current millis>_img.jpg".
        m_strCameraImgPathName = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName) + File.separator + System.currentTimeMillis() + "_img.jpg";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(m_strCameraImgPathName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Uri contentUri = FileProvider.getUriForFile(SelectOriginalPicturesActivity.this, "com.dordenor.doushang.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(m_strCameraImgPathName)));
        }
        startActivityForResult(intent, RESULT_CAMERA_IMAGE);
    }

    /**
     * Creates the file if it is missing, ignoring any failure. From Android 7.0 it returns a
     * MediaStore content URI; before that, a file URI.
     */
    public Uri getImageUri(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getImageContentUri(SelectOriginalPicturesActivity.this, new File(path));
        } else {
            return Uri.fromFile(new File(path));
        }

    }


    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RESULT_CAMERA_IMAGE) {
            // A successful shot starts a new folder scan, adds the photo to the selection, and
            // sends the whole selection on with startActivity rather than as a result.
            if (resultCode == RESULT_OK) {
                //拍照成功
                //刷新GridView的数据,将拍照选定的图片放入到list中去
                GetImageFolderSingleInstance.Instance(this).flashInit();
                mAdapter.getSelectArrayList().add(m_strCameraImgPathName);

                Intent main_intent = new Intent(this, ImgMainActivity.class);
                L.l("=========activity tag:" + activity_tag);
                // The target is picked by activity_tag: InpaintActivity for "inpaint_activity",
                // otherwise ImgMainActivity.
                if (activity_tag.equalsIgnoreCase(IMG_ACTIVITY)) {
                    main_intent = new Intent(this, ImgMainActivity.class);
                } else if (activity_tag.equalsIgnoreCase(INPAINT_ACTIVITY)) {
                    main_intent = new Intent(this, InpaintActivity.class);
                }
                main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                //返回所有图片
                bundle.putStringArrayList("AllSelected", mAdapter.getSelectArrayList());
                main_intent.putExtra("All", bundle);

                startActivity(main_intent);

            }
        } else if (requestCode == RESULT_PREVIEW) {
            // The preview's kept paths replace the adapter's selection, the grid redraws, and the
            // button labels follow the new count.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("All");
                if (bundle != null) {
                    mAdapter.setSelectArrayList(bundle.getStringArrayList("Left_Select"));
                    mAdapter.notifyDataSetChanged();
                    onAdapterItemClick(mAdapter.getSelectArrayList().size());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
