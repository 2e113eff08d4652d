/*
 * Stitches photos picked from the album into one long image, either side by side or top to bottom,
 * and saves it. Every picked bitmap is added to two ImageStitchingViews, one horizontal (mode 7)
 * and one vertical (mode 6). The method button swaps which view's scroll container is visible. The
 * generate button asks the matching view to build the image, checking the storage permission first
 * on API levels below 29. The views report back through onResourceReady, which saves the image, or
 * onError; both close the waiting dialog.
 */
package com.syvolin.imageedit.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.kongdy.imagestitchinglib.util.ShowDialogUtil;
import com.kongdy.imagestitchinglib.view.ImageStitchingView;
import com.syvolin.imageedit.utils.FileUtils;
import com.syvolin.imageedit.utils.L;
import com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity;

import java.util.ArrayList;

public class MainSwitchActivity extends AppCompatActivity implements ImageStitchingView.OnGenerateBitmapListener{
    private Button backSwitchButton;//返回按钮
    private HorizontalScrollView horizontalScrollView;
    private NestedScrollView verticalScrollView;
    private Button zoomGenerateButton;//生成长图的按钮
    private Button methodButton;//切换生成的方式
    /**
     * Request code for the picker; onActivityResult only reacts to this code with RESULT_OK.
     */
    public static final int SELECT_GALLERY_IMAGE_CODE=101;

    private static final int REQUEST_WRITE_STORAGE=105;//请求写入SD卡权限

    private ImageStitchingView imageStitchingViewHorizontal;
    private ImageStitchingView imageStitchingViewVertical;
    private Button mSelectPictureButton;
    /**
     * Bitmaps decoded from the latest pick, cleared and refilled on every pick.
     */
    private ArrayList<Bitmap> bitmapList=new ArrayList<>();

    // 6: 纵向拼接, 7: 横向拼接
    private int currentOrientationMethod=6;

    private ShowDialogUtil showDialogUtil=new ShowDialogUtil();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_main_switch);
        imageStitchingViewHorizontal=findViewById(R.id.isv_horizontal);
        imageStitchingViewVertical=findViewById(R.id.isv_vertical);
        verticalScrollView=findViewById(R.id.scrollVertical);
        horizontalScrollView=findViewById(R.id.scrollHorizontal);

        mSelectPictureButton=findViewById(R.id.select_picture_switch);

        zoomGenerateButton=findViewById(R.id.fab_generate);
        backSwitchButton=findViewById(R.id.back_switch);

        methodButton=findViewById(R.id.fab_method);

        // Both views report to this activity, so the callbacks serve whichever orientation
        // generated the image.
        imageStitchingViewHorizontal.setOnGenerateBitmapListener(this);
        imageStitchingViewHorizontal.setCurrentOrientation(7);


        imageStitchingViewVertical.setOnGenerateBitmapListener(this);
        imageStitchingViewVertical.setCurrentOrientation(6);


        mSelectPictureButton.setOnClickListener(listener);
        backSwitchButton.setOnClickListener(listener);
        zoomGenerateButton.setOnClickListener(listener);
        methodButton.setOnClickListener(listener);


        // Replaces the shared listener just set on this button; the button only closes the
        // activity.
        backSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Initial visibility follows the starting mode, 6, so the vertical view shows first.
        if ( currentOrientationMethod== 7){
            horizontalScrollView.setVisibility(View.VISIBLE);
            verticalScrollView.setVisibility(View.GONE);
        }else{
            horizontalScrollView.setVisibility(View.GONE);
            verticalScrollView.setVisibility(View.VISIBLE);
        }


    }

    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId()==R.id.select_picture_switch){
                //打开选择图片布局
                Intent intent=new Intent(MainSwitchActivity.this,SelectPictureActivity.class);
                startActivityForResult(intent,SELECT_GALLERY_IMAGE_CODE);
            }else if (view.getId()==R.id.fab_generate){
                // Below API 29 writing needs WRITE_EXTERNAL_STORAGE; if it is missing the request
                // is made and generation resumes in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT <29&&ActivityCompat.checkSelfPermission(MainSwitchActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    //申请权限
                    ActivityCompat.requestPermissions(MainSwitchActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
                }else {
                    generateLongImage();
                }
            }else if (view.getId()==R.id.fab_method){
                // Toggles between 6 and 7 and swaps the visible scroll view; both views already
                // hold the images, so nothing is reloaded.
                if (currentOrientationMethod==6){
                    currentOrientationMethod=7;
                }else{
                    currentOrientationMethod=6;
                }
                if ( currentOrientationMethod== 7){
                    horizontalScrollView.setVisibility(View.VISIBLE);
                    verticalScrollView.setVisibility(View.GONE);
                }else{
                    horizontalScrollView.setVisibility(View.GONE);
                    verticalScrollView.setVisibility(View.VISIBLE);
                }
            }
        }


    };

    @Override
    public void onError(Throwable throwable, int orientation) {
        showDialogUtil.hideWaitingDialog();
        Toast.makeText(this,throwable.toString(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResourceReady(Bitmap resource, int orientation) {
        String name=FileUtils.getEmptyFile(MainSwitchActivity.this,"switch"+System.currentTimeMillis()+".jpg").getName();
        String path=FileUtils.saveBitmap(MainSwitchActivity.this,name,resource);
        showDialogUtil.hideWaitingDialog();
        Toast.makeText(MainSwitchActivity.this,"保存成功!"+path,Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            if (requestCode==SELECT_GALLERY_IMAGE_CODE){
                handleSelectFromAlbum(data);
            }
        }
    }

    private void handleSelectFromAlbum(Intent data){
        ArrayList<String> imgPathList = data.getStringArrayListExtra("imgPathList");
        // Clearing first makes each pick replace the previous set rather than append to it.
        bitmapList.clear();
        for (int i=0;i<imgPathList.size();i++){
            bitmapList.add(BitmapFactory.decodeFile(imgPathList.get(i)));
        }

        // Both views are emptied before addBitmap so earlier images do not remain in either
        // layout.
        imageStitchingViewHorizontal.clearImage();
        imageStitchingViewVertical.clearImage();

        addBitmap();
    }

    private void generateLongImage(){
        L.l("===============save =====");

        // The dialog stays up until onResourceReady or onError hides it.
        showDialogUtil.showWaitingDialog(this,"保存长图中..","",null);

        // Generates from the view that matches the current mode, which is the one on screen.
        if (currentOrientationMethod==6){
            imageStitchingViewVertical.generateBitmap();
        }else {
            imageStitchingViewHorizontal.generateBitmap();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 判断是否被允许
        if (requestCode == REQUEST_WRITE_STORAGE) {

            // An empty result array, as for a cancelled request, counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已获取权限
                generateLongImage();
            } else {
                Toast.makeText(this, "需要存储权限才能保存长图", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * The same Bitmap objects are added to both views in pick order.
     */
    private void addBitmap(){
        int count = bitmapList.size();
        for (int index = 0; index < count; index++) {
            imageStitchingViewHorizontal.addImage(bitmapList.get(index));
            imageStitchingViewVertical.addImage(bitmapList.get(index));
        }
    }
}
