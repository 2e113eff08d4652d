/*
 * Lets the user apply one of 26 style-transfer looks to a photo and save the result. A picked
 * image, or a default drawable, is centred on a square canvas and scaled to a screen-width square.
 * A style click runs a TensorFlow model on a worker thread, then posts back to the UI thread.
 * There the square padding is cropped off and the styled image is shown. The reSizeBitmap call
 * records the unpadded width and height, and done() later reads them to crop. The isSaving flag
 * blocks new style clicks until a render finishes.
 */
package com.syvolin.imageedit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.kongdy.imagestitchinglib.util.ShowDialogUtil;
import com.syvolin.imageedit.utils.FileUtils;
import com.syvolin.imageedit.utils.L;
import com.syvolin.tensorflow.RecyclerEntity;
import com.syvolin.tensorflow.RecyclerViewAdapter;
import com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity;

import java.io.File;
import java.util.ArrayList;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class MainStylizeTensorActivity extends AppCompatActivity {
    public static final int SELECT_GALLERY_IMAGE_CODE_STYLIZE = 103;
    private Button returnStylizeButton;
    private LinearLayout mBottomSelectLinearLayout;
    private Bitmap croppedBitmap=null;//用于展示的缩放Bitmap
    private Bitmap cropCopyBitmap=null;//克隆croppedBitmap
    private Bitmap textureCopyBitmap;//克隆的加滤镜的图片
    private String currentBitmapPath=null;//当前图片的路径
    private ImageView imageView;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private ShowDialogUtil showDialogUtil = new ShowDialogUtil();
    /**
     * Busy flag: set at the start of execute and cleared in mHandler only after the result is
     * shown, so item clicks during a render only show a toast.
     */
    private boolean isSaving=false;
    /**
     * Unpadded size of the last bitmap given to reSizeBitmap, overwritten on every call and read
     * by done() to crop the padding back off.
     */
    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;
    private TextView saveTextView;

    //-----------tensorFlow需要的属性和变量----------------------
    private TensorFlowInferenceInterface inferenceInterface;

    private static final String MODEL_FILE = "stylize_quantized.pb";
    private static final String INPUT_NODE = "input";
    private static final String STYLE_NODE = "style_num";
    private static final String OUTPUT_NODE = "transformer/expand/conv3/conv/Sigmoid";
    private static final int NUM_STYLES = 26;
    /**
     * Side length of the square fed to the model and shown in imageView, taken from the screen
     * width when the activity is built.
     */
    private int desiredSize =ScreenUtils.getScreenWidth();
    /**
     * One-hot style selector fed to the model, so the slot for the chosen style is 1 and the rest
     * are 0.
     */
    private final float[] styleVals = new float[NUM_STYLES];
    private int[] int_Values = new int[desiredSize * desiredSize];
    private float[] float_Values = new float[desiredSize * desiredSize * 3];
    private static final String TAG = "TestTensorActiv";

    /**
     * Built with the no-arg constructor during activity construction, so it runs on the main
     * thread; the worker thread in execute signals completion through it.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showDialogUtil.hideWaitingDialog();
            // done() needs the worker's textureCopyBitmap and the recorded width/height, and
            // isSaving is cleared only after the result is on screen.
            done();
            isSaving=false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        L.title_white(this);
        setContentView(R.layout.activity_main_stylize_tensor);
        //获取界面上的控件
        returnStylizeButton=findViewById(R.id.back_stylize);
        mBottomSelectLinearLayout=findViewById(R.id.bottom_stylize_layout);
        saveTextView=findViewById(R.id.btn_save);

        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth=dm.widthPixels;
        screenHeight=dm.heightPixels;
        imageView=findViewById(R.id.imageShow);
        croppedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_show_img);  //加载图片资源
        // The default image is padded to a square before scaling, so scaling to desiredSize x
        // desiredSize keeps its aspect ratio.
        croppedBitmap=reSizeBitmap(croppedBitmap);
        croppedBitmap=Bitmap.createScaledBitmap(croppedBitmap,desiredSize,desiredSize,false);
        imageView.setImageBitmap(croppedBitmap);
        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        // Three-column vertical grid of style thumbnails.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerViewAdapter(R.layout.item_recyclerview, initData(), this);
        recyclerView.setAdapter(adapter);
        adapter.setAnimationEnable(true);
        initListener(this);
    }

    /**
     * Builds 26 entries pointing at models/style0.jpg to models/style25.jpg, so a list position is
     * also the style index passed to the model.
     */
    private ArrayList<RecyclerEntity> initData() {
        ArrayList<RecyclerEntity> list = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            RecyclerEntity entity = new RecyclerEntity();
            entity.setId("models/style" + i + ".jpg");
            list.add(entity);
        }
        return list;
    }

    private void initListener(Context context) {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                L.l("==============click position:" + position);
                if (!isSaving) {
                    MainStylizeTensorActivity.this.adapter.setSelection(position);
                    showDialogUtil.showWaitingDialog(MainStylizeTensorActivity.this, "风格加载渲染中...", null, null);
                    // The clicked position is used directly as the style number.
                    execute(position);
                }else {
                    Toast.makeText(MainStylizeTensorActivity.this,"渲染中，请等待处理完成...",Toast.LENGTH_LONG).show();
                }
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img:
                        break;
                }
            }
        });
        //返回按钮的点击事件
        returnStylizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //点击无图片的布局,调用相册布局
        mBottomSelectLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectPictureAlbum();
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved before a style has been applied.
                if (textureCopyBitmap == null) {
                    Toast.makeText(MainStylizeTensorActivity.this, "请先选择一种风格", Toast.LENGTH_SHORT).show();
                    return;
                }
                // adjustUserRules is protected and returns true here, so a subclass can override
                // it to block saving.
                if (adjustUserRules()) {
                    showDialogUtil.showWaitingDialog(MainStylizeTensorActivity.this, "保存中...", null, null);
                    // A timestamped name is taken from an empty file, and only that name is passed
                    // to saveBitmap, which returns the path shown in the toast; the save runs on
                    // the UI thread between showing and hiding the dialog.
                    String filename = FileUtils.getEmptyFile(MainStylizeTensorActivity.this, "stylize" + System.currentTimeMillis() + ".jpg").getName();
                    String path = FileUtils.saveBitmap(MainStylizeTensorActivity.this, filename, textureCopyBitmap);
                    showDialogUtil.hideWaitingDialog();
                    Toast.makeText(MainStylizeTensorActivity.this, "保存成功!" + path, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * 点击打开相册按钮
     */
    public void openSelectPictureAlbum(){
        L.l("==================openSelect string:"+currentBitmapPath);
        Intent intent=new Intent(this,SelectPictureActivity.class);
        startActivityForResult(intent, SELECT_GALLERY_IMAGE_CODE_STYLIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            if (requestCode==SELECT_GALLERY_IMAGE_CODE_STYLIZE){
                handleSelectFromAlbum(data);
            }
        }
    }

    private void handleSelectFromAlbum(Intent data){
        // Only the first returned path is used; selecting more than one just adds a warning toast.
        ArrayList<String> imgPathList = data.getStringArrayListExtra("imgPathList");
        if (imgPathList.size()>0){
            if (imgPathList.size()>1){
                Toast.makeText(this,"每次只能编辑一张图",Toast.LENGTH_SHORT).show();
            }
            String path=imgPathList.get(0);
            tensorFlowDealPicture(path);
        }
    }


    /**
     * 通过路径加载图片到bitmap并显示
     */
    private void tensorFlowDealPicture(String path){
        //判断文件是否存在
        if(isFileExist(path)){
            // Stored so a later execute re-decodes the same file instead of the default image.
            currentBitmapPath=path;
            croppedBitmap= BitmapFactory.decodeFile(currentBitmapPath);
            croppedBitmap=reSizeBitmap(croppedBitmap);
            croppedBitmap=Bitmap.createScaledBitmap(croppedBitmap,desiredSize,desiredSize,false);
            imageView.setImageBitmap(croppedBitmap);
        }else{
            Toast.makeText(this,"文件不存在",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断路径所指的文件是否存在
     */
    private boolean isFileExist(String path){
        if (path==null||path.equals("")){
            return false;
        }
        File file=new File(path);
        return file.exists();
    }

    /**
     * 将图片居中补成正方形
     */
    private Bitmap reSizeBitmap(Bitmap bitmap){
        // Side effect relied on by done(): these fields keep the size before padding.
        width=bitmap.getWidth();
        height=bitmap.getHeight();
        Bitmap squareBitmap=null;
        // Portrait example: 300x400 becomes a 400x400 bitmap with the image drawn at
        // x=(400-300)/2=50, leaving equal bands left and right.
        if (width<height){
            squareBitmap=Bitmap.createBitmap(height,height,bitmap.getConfig());
            Canvas canvas=new Canvas(squareBitmap);
            canvas.drawBitmap(bitmap,(height-width)/2,0,null);
        }else if (height<width){
            squareBitmap=Bitmap.createBitmap(width,width,bitmap.getConfig());
            Canvas canvas=new Canvas(squareBitmap);
            canvas.drawBitmap(bitmap,0,(width-height)/2,null);
        }else if (width==height){
            return bitmap;
        }
        return squareBitmap;
    }

    //***********************滤镜处理的java代码**********************************

    protected synchronized void runInBackground(final Runnable r) {
        // Posts only once execute has created handler; that handler uses the main looper, so r
        // runs on the UI thread.
        if (handler != null) {
            handler.post(r);
        }
    }

    private Handler handler;

    private void execute(final int styleNum) {
        isSaving=true;
        L.l("==============come===="+styleNum);
        handler = new Handler(getMainLooper());
        // Set up the model
        if (inferenceInterface == null) {
            // The model is loaded from assets on the first style click and reused for later ones.
            inferenceInterface = new TensorFlowInferenceInterface(getAssets(), MODEL_FILE);
        }
        // 在子线程中渲染
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The source is decoded again from disk or the drawable, so each style is
                        // applied to the unstyled image and styles do not stack.
                        if(isFileExist(currentBitmapPath)){
                            croppedBitmap= BitmapFactory.decodeFile(currentBitmapPath);
                        }else{
                            croppedBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.default_show_img);  //加载图片资源
                        }
                        croppedBitmap=reSizeBitmap(croppedBitmap);
                        croppedBitmap=Bitmap.createScaledBitmap(croppedBitmap,desiredSize,desiredSize,false);
                        // stylizeImage writes pixels back with setPixels, which needs a mutable
                        // bitmap.
                        if (!croppedBitmap.isMutable()) {
                            croppedBitmap=croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        }
                        cropCopyBitmap=Bitmap.createBitmap(croppedBitmap);
                        stylizeImage(croppedBitmap, styleNum);
                        // Copy of the styled square; mHandler then crops it in done().
                        textureCopyBitmap=Bitmap.createBitmap(croppedBitmap);
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();

    }

    /**
     * Crops the styled square back to the original aspect ratio. Example with desiredSize 1080 and
     * a 600x800 photo: scale 1080/800=1.35, content width round(600*1.35)=810, x=(1080-810)/2=135,
     * so the clip keeps 810x1080 from x=135. Square input takes the else branch with y=0 and keeps
     * the whole image.
     */
    private void done(){
        if(width<height){
            float desity=desiredSize*1.0f/height*1.0f;
            int x=(desiredSize-Math.round(width*desity))/2;
            textureCopyBitmap=ImageUtils.clip(textureCopyBitmap,x,0,Math.round(width*desity),desiredSize);
            imageView.setImageBitmap(textureCopyBitmap);
        }else {
            float desity=desiredSize*1.0f/width*1.0f;
            int y=(desiredSize-Math.round(height*desity))/2;
            textureCopyBitmap=ImageUtils.clip(textureCopyBitmap,0,y,desiredSize,Math.round(height*desity));
            imageView.setImageBitmap(textureCopyBitmap);
        }
    }


    /**************************滤镜渲染在这执行******************************/
    /**
     * this shows using a Style Transfer Model on an image.
     */

    private void stylizeImage(Bitmap bitmap, int styleNum) {

        // For the bitmaps passed in from execute, w and h both equal desiredSize.
        int w = bitmap.getWidth(), h = bitmap.getHeight();

        int[] intValues =new int[w*h];
        float[] floatValues = new float[w* h * 3];

        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Unpacks each ARGB pixel into interleaved R,G,B floats in [0,1]; alpha is dropped.
        for (int i = 0; i < intValues.length; ++i) {
            final int val = intValues[i];
            floatValues[i * 3] = ((val >> 16) & 0xFF) / 255.0f;
            floatValues[i * 3 + 1] = ((val >> 8) & 0xFF) / 255.0f;
            floatValues[i * 3 + 2] = (val & 0xFF) / 255.0f;
        }
        for (int j = 0; j < NUM_STYLES; j++){
            styleVals[j] = 0.0f;
        }
        // styleNum must be in 0..NUM_STYLES-1, otherwise this index throws.
        styleVals[styleNum] = 1.0f;

        Log.d("testtensor","Width: "+bitmap.getWidth()+", "+"Height: "+bitmap.getHeight());
        // Copy the input data into TensorFlow.
        inferenceInterface.feed(INPUT_NODE, floatValues, 1, bitmap.getWidth(), bitmap.getHeight(), 3);

        // Feeds the one-hot style vector as a 1-D tensor of 26 values alongside the image tensor.
        inferenceInterface.feed(STYLE_NODE, styleVals, NUM_STYLES);
        inferenceInterface.run(new String[] {OUTPUT_NODE}, false);
        // The output overwrites floatValues in place, which only fits because the output has the
        // same w*h*3 length as the input.
        inferenceInterface.fetch(OUTPUT_NODE, floatValues);

        // Repacks RGB into ints: each channel is multiplied by 255 and truncated, and alpha is
        // forced to 0xFF.
        for (int i = 0; i < intValues.length; ++i) {
            intValues[i] =
                    0xFF000000
                            | (((int) (floatValues[i * 3] * 255)) << 16)
                            | (((int) (floatValues[i * 3 + 1] * 255)) << 8)
                            | ((int) (floatValues[i * 3 + 2] * 255));
        }

        // Writes the styled pixels into the same bitmap, so the caller's croppedBitmap becomes the
        // styled image.
        bitmap.setPixels(intValues, 0, w, 0, 0, w, h);
    }

    protected boolean adjustUserRules(){
        return true;
    }
}
