/*
 * A picture picker, built on the base selection screen, whose confirm button shares the chosen
 * images. The selected paths are turned into content or file URIs and sent in a single multi-item
 * share intent. A camera entry checks permission, then captures into a new temporary file; when
 * the photo comes back, it is placed at the front of the folder list and just after the grid's
 * first entry. The confirm label and the preview button track the selection count reported by the
 * adapter.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.dordenor.doushang.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AblumActivity extends SelectOriginalPicturesActivity {
    private TextView mPictureTitleTextView;
    /**
     * Never assigned, so it stays 0 and serves as the request code both when starting the camera
     * and when checking the result.
     */
    private int RESULT_FROM_TAG;


    @Override
    public void initView() {
        super.initView();
        mPictureTitleTextView = (TextView) findViewById(R.id.picture_title);
        mPictureTitleTextView.setText(getResources().getString(R.string.ablum_name));
        btnComfirm.setText(getResources().getString(R.string.share_name));
    }

    @Override
    public void InitData() {
        super.InitData();
        // Runs after the base data setup so that a selection carried in already shows its count,
        // e.g. "share (3)", and enables preview.
        if(mAdapter.getSelectArrayList().size()>0) {
            btnComfirm.setText(getResources().getString(R.string.share_name) + "(" + mAdapter.getSelectArrayList().size() + ")");
            btnReviewImages.setEnabled(true);
        }
    }


    @Override
    public void onAdapterItemClick(int cnt) {
        // A count of zero restores the plain label and disables the preview button.
        if(cnt>0) {
            btnComfirm.setText(getResources().getString(R.string.share_name)+"("+cnt+")");
            btnReviewImages.setEnabled(true);
        } else {
            btnComfirm.setText(getResources().getString(R.string.share_name));
            btnReviewImages.setEnabled(false);
        }
    }




    @Override
    public void onCameraEnter() {

        // Leaves without starting the camera when the permission check fails.
        if(!PermissionUtils.haveCameraOnly(this, this, 0, false )) return;

        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Builds a fresh path from the temporary image directory, the current time in milliseconds
        // and "_img.jpg". The same field is read again in onActivityResult.
        m_strCameraImgPathName = AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName)
                                    + File.separator + System.currentTimeMillis() + "_img.jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this,
                                    "com.dordenor.doushang.fileprovider",
                                    new File(m_strCameraImgPathName)));
                imageCaptureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        }
        else {
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(m_strCameraImgPathName)));
        }
        startActivityForResult(imageCaptureIntent, RESULT_FROM_TAG);

    }




    /**
     * 拍照返回后把新照片加入图片列表。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful capture with this request code adds the file; a cancel leaves both
        // lists as they were.
        if (requestCode == RESULT_FROM_TAG && resultCode == Activity.RESULT_OK) {
            GetImageFolderSingleInstance.Instance(this).getImgListFile().add(0, new File(m_strCameraImgPathName) );
            // Inserted at index 1, so the grid's first entry stays in front of the new photo.
            mGridViewDataList.add(1, new File(m_strCameraImgPathName) );
            mAdapter.setData(mGridViewDataList);
            mAdapter.notifyDataSetChanged();
        }
        // Still forwards every result so the base class can handle its own requests.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Converts each path to a URI using the same version split as the camera; an empty list still
     * opens the chooser, with no streams.
     */
    private void sharePicsFromListString(   List<String> shareTypeImgList ) {
        Intent intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        for(int i=0; i<shareTypeImgList.size(); i++){
            File f = new File(shareTypeImgList.get(i)); // 将图片的路径转化为文件路径。

            Uri temp_uri_image;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                temp_uri_image = FileProvider.getUriForFile(this,
                                                       "com.dordenor.doushang.fileprovider",
                        f );
            }
            else {
                temp_uri_image = Uri.fromFile(f); // 获取图片地址，转换为Uri格式
            }

            imageUris.add(temp_uri_image);
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE); // 设置分享行为
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("image/*");
        // Grants receivers read access to the content URIs without their holding storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "分享图片")); // 设置分享列表的标题，并执行分享
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_multimg) {
            finish();
        }
        else if (v.getId() == R.id.picture_sure) {
            sharePicsFromListString(mAdapter.getSelectArrayList());
        }
        else if(v.getId() == R.id.btn_review_images) {
            Intent i = new Intent(this, PicturesPreviewActivity.class);
            Bundle bundle = new Bundle();
            // The preview screen must read the list under "SELECT_LIST" from the bundle stored
            // under "VALUE".
            bundle.putStringArrayList("SELECT_LIST", mAdapter.getSelectArrayList());
            i.putExtra("VALUE", bundle);
            startActivity(i);
        }
        else if(v.getId() == R.id.all_pics_layout) {
            // The popup may not exist yet. When it shows, the window alpha is dropped to 0.3 to
            // dim the screen behind it.
            if (mListImageDirPopupWindow != null) {
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
            }
        }
    }

}
