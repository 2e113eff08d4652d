/*
 * Runs the camera screen. It takes photos and lays a movable, semi-transparent watermark on them,
 * then saves a full-size image and a 213-pixel square thumbnail. The current watermark is held in
 * mWatermarkBitmap and rebuilt from settings stored in MyConfig (type, source path, alpha, text
 * style). It is then pushed to both the watermark overlay inside the camera container and the
 * watermark button. A shutter press asks the container for a picture, and the shot comes back
 * through onTakePictureWithWatermarkEnd: with quick shutter on it is saved at once through the
 * handler, otherwise a second press, tracked by isSavingWatermark, composes and saves it.
 * Watermark sources picked in other screens return through onActivityResult under the LOAD_*
 * request codes.
 */
package com.dordenor.doushang.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.syvolin.manager.CoverImageManager;
import com.dordenor.doushang.R;
import com.dordenor.doushang.camera.utils.FileOperateUtil;
import com.dordenor.doushang.camera.view.CameraContainer;
import com.dordenor.doushang.camera.view.CameraView.FlashMode;
import com.dordenor.doushang.camera.view.FilterImageView;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.manager.MTDialogManager;
import com.dordenor.doushang.template.CustomizeMainActivity;
import com.dordenor.doushang.ui.view.CameraSettingDialogFragment;
import com.dordenor.doushang.ui.view.ImgWaterMarkImageView;
import com.dordenor.doushang.ui.view.VerticalSeekBar;
import com.dordenor.doushang.ui.view.WatermarkSettingFragment;
import com.dordenor.doushang.utils.DpiHelper;
import com.dordenor.doushang.utils.FileUtils;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.L;
import com.syvolin.utils.MyCatchException;
import com.dordenor.doushang.utils.MyConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the container's picture listener and the watermark dialog's callback, and serves as the
 * default uncaught exception handler while it is alive.
 */
public class CameraActivity extends MyCatchException implements View.OnClickListener, CameraContainer.TakePictureListener,WatermarkSettingFragment.MyPopupWindowListenerInterface {

    public static final String TAG = "CameraAty";
    /** 从相册中加载 */
    public int LOAD_FROM_GALLERY = 0;

    /** 从模板中加载 */
    public int LOAD_TEMPLATE = 3;

    /** 从贴纸商城中加载 */
    public int LOAD_STICK = 4;

    /** 从自定义模板类中加载 */
    public int LOAD_DEFINE_TEMPLATE = 5;

    /**
     * Holds the preview, the watermark overlay and the alpha slider; onCreate reads these from it,
     * and capture, focus taps, flash mode and picture size are all forwarded to it.
     */
    private CameraContainer mContainer;
    /** 预览图 */
    private FilterImageView mThumbView;
    /** 拍照键 */
    private Button mCameraShutterButton;
    /** 撤销键 */
    private ImageButton mCancelButton;
    /** 加水印键 */
    private ImageButton mWatermarkImageButton;
    /** 切换相机键 */
    private ImageView mSwitchCameraView;
    /** Flash切换键 */
    private ImageView mFlashView;
    /** 设置键 */
    private ImageView mSettingView;
    /** 返回键 */
    private ImageView mBackButton;

    /**
     * Created in onCreate, so PROGRESS_SHOW and PROGRESS_HIDE are handled on that thread, where
     * the progress bar and overlay are changed.
     */
    Handler mHandler;
    /** 进度圈 */
    private ProgressBar mProgressBar;

    /** 水印透明层 */
    private Bitmap mWatermarkBitmap;

    /** 原图 */
    private Bitmap originalBitmap = null;
    /** 是否在加水印 */
    private boolean isSavingWatermark = false;
    /**
     * Overlay taken from the container; it shows the current watermark and, after a capture, the
     * captured photo beneath it, and supplies the watermark bitmap and position used when
     * composing.
     */
    private ImgWaterMarkImageView mWaterMarkImageView = null;
    /**
     * mImageFolder receives full-size photos; mThumbnailFolder receives thumbnails under the same
     * file names and is where initThumbnail looks for the preview.
     */
    private String mImageFolder,mThumbnailFolder;
    /** 不同分辨率 */
    private List<Camera.Size> sizeList;

    /**
     * Handler message: show the progress bar and compose and save the held photo (quick shutter
     * path).
     */
    private static final int PROGRESS_SHOW = 0;
    /**
     * Handler message sent by saveWaterMark after a save: hide the progress bar, clear the photo
     * from the overlay and leave save mode.
     */
    private static final int PROGRESS_HIDE = 1;
    /** 透明滑动条 */
    private VerticalSeekBar verticalAlphaSeekBar;

    /**
     * At most one resolution popup exists at a time; showSettingPopupWindow dismisses an older one
     * and lvLis dismisses it after a choice.
     */
    private PopupWindow settingPopupWindow;

    /**
     * The handler that was default before onCreate, kept so onDestroy can put it back.
     */
    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler until this activity is destroyed, so uncaught
        // exceptions on every thread go to this activity.
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        setContentView(R.layout.camera);
        mContainer = (CameraContainer) findViewById(R.id.container);
        mThumbView = (FilterImageView) findViewById(R.id.btn_thumbnail);
        mProgressBar = (ProgressBar) findViewById(R.id.waiting_view);
        mCameraShutterButton = (Button) findViewById(R.id.btn_shutter_camera);
        mCancelButton = (ImageButton) findViewById(R.id.btn_shutter_cancel);
        mSwitchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
        mFlashView = (ImageView) findViewById(R.id.btn_flash_mode);
        mSettingView = (ImageView) findViewById(R.id.btn_other_setting);
        mBackButton = (ImageView) findViewById(R.id.back_paizhao_button);

        mBackButton.setOnClickListener(this);
        mThumbView.setOnClickListener(this);
        mCameraShutterButton.setOnClickListener(this);
        mCameraShutterButton.setOnLongClickListener(new MyCameraLongClickListener());
        mCancelButton.setOnClickListener(this);
        mFlashView.setOnClickListener(this);
        mSwitchCameraView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);

        // The slider gets two listeners: the plain one only tracks progress in current, while the
        // vertical one stores and applies the alpha when a drag ends.
        verticalAlphaSeekBar = mContainer.getVerticalAlphaSeekBar();
        //设置水印透明度
        verticalAlphaSeekBar.setProgress(MyConfig.getDefaultWatermarkAlpha(this));
        verticalAlphaSeekBar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
        verticalAlphaSeekBar.setOnVerticalSeekBarChangeListener(new VerticalSeekBar.OnVerticalSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The alpha is stored before the bitmap is rebuilt because scrollMakeBitmapAlpha
                // reads the alpha back from MyConfig.
                current = seekBar.getProgress();
                MyConfig.setDefaultWatermarkAlpha(CameraActivity.this, current);
                scrollMakeBitmapAlpha(current);
            }
        });



        mContainer.setRootPath(AllConstanceData.getNamePath(AllConstanceData.PicturePathName));
        mWaterMarkImageView = mContainer.getWaterMarkImageView();

        mWatermarkImageButton = (ImageButton) findViewById(R.id.btn_save);
        mWatermarkImageButton.setOnClickListener(this);
        // A long press goes straight to picture selection, while a short press opens the full
        // option dialog in onClick.
        mWatermarkImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            //            加载水印
            @Override
            public boolean onLongClick(View v) {
                startShuiyinBitmapActivity();
                return true;
            }
        });
        // The overlay reports two kinds of touch: one inside the watermark opens an editor, and
        // any other touch is a focus tap.
        mWaterMarkImageView.setOnWaterMarkViewTouchListener(new ImgWaterMarkImageView.OnWaterMarkViewTouchListener() {
            @Override
            public void onTouchInTheWaterMark() {
                // The editor follows the stored watermark type: the text dialog, the picture
                // picker or the customised template screen; a sticker watermark opens nothing.
                int type = MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this);
                if(type == MyConfig.WATERMARK_TYPE_WORD)
                    MTDialogManager.getInstance().showWatermarkSettingDialog(CameraActivity.this, CameraActivity.this);
                else if (type == MyConfig.WATERMARK_TYPE_PICTURE) {
                    startShuiyinBitmapActivity();
                }else if(type == MyConfig.WATERMARK_TYPE_TEMPLATE){
                    Intent intent = new Intent(CameraActivity.this, CustomizeMainActivity.class);
                    startActivityForResult(intent, LOAD_DEFINE_TEMPLATE);
                }
            }

            @Override
            public void onWaterMarkViewTouchEvent(MotionEvent event) {
                mContainer.onCameraFocus(event);
            }
        });


        // Both output folders are created up front so later saves can write straight into them;
        // mkdirs also creates missing parent folders.
        mImageFolder = AllConstanceData.getNamePath(AllConstanceData.PicturePathName);
        File dirFile = new File(mImageFolder);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The thumbnail folder is the one FileOperateUtil derives with 2 from the picture root;
        // initThumbnail derives the same path to find the latest thumbnail.
        mThumbnailFolder = FileOperateUtil.getFolderPath(this,2,
                AllConstanceData.getNamePath(AllConstanceData.PicturePathName));
        File thumbDir = new File(mThumbnailFolder);
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROGRESS_SHOW) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    quickShutterSaveBitmap();
                } else if (msg.what == PROGRESS_HIDE) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mWaterMarkImageView.setImageBitmap(null);
                    isSavingWatermark = false;
                }
            }
        };

        // After 150 ms, copies whatever bitmap the overlay then holds into mWatermarkBitmap and
        // onto the watermark button.
        mWatermarkImageButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWatermarkBitmap = mWaterMarkImageView.getWaterMarkBitmap();
                mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
            }
        }, 150);
        // Restores stored state: the latest saved thumbnail and the persisted flash mode.
        initThumbnail();
        initFashMode();
    }

    /**
     * Shows the camera settings dialog fragment under the tag "CameraSetting"; reached by a long
     * press on the shutter.
     */
    public void showEditDialog(View parent) {
        // 创建对话框的实例
        CameraSettingDialogFragment dialogFragment = new CameraSettingDialogFragment();
        FragmentManager fragmentManager = getFragmentManager();
        // 显示对话框
        dialogFragment.show(fragmentManager, "CameraSetting");
    }

    /**
     * Latest slider position, written by both slider listeners.
     */
    private int current = 0;

    /**透明SeekBar滑动变化方法*/
    SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar verticalSeekBar, int progress, boolean fromUser) {
            current = progress;
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Rebuilds mWatermarkBitmap for the stored watermark type with the alpha stored in MyConfig,
     * then shows it on the overlay and the button. Text is redrawn from the stored colours, shadow
     * values, text and typeface at the screen dpi. A picture is decoded and scaled to the stored
     * height, keeping its aspect ratio. Templates and stickers are loaded whole with the alpha
     * applied. If a picture cannot be decoded, the previous bitmap stays.
     */
    public void scrollMakeBitmapAlpha(int current){
        if(MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this) == MyConfig.WATERMARK_TYPE_WORD) {
            //设置水印
            mWatermarkBitmap = ImageUtil.createBitmapFromBitmap(
                    MyConfig.getDefaultWatermarkColor(CameraActivity.this),
                    MyConfig.getDefaultWatermarkBackgroundColor(CameraActivity.this),
                    new float[]{5.0f, 2.0f, 2.0f, MyConfig.getDefaultWatermarkShadowColor(CameraActivity.this)},
                    MyConfig.getDefaultWatermarkText(CameraActivity.this),
                    MyConfig.getDefaultWatermarkAlpha(this),
                    MyConfig.getDefaultTypeface(CameraActivity.this),
                    null,DpiHelper.getDpi(CameraActivity.this));

        }else if(MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this) == MyConfig.WATERMARK_TYPE_PICTURE){
            Bitmap mSrcBitmap = BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(CameraActivity.this));
            if (mSrcBitmap != null) {
            // Aspect ratio is width / height; for a 400x200 source and a stored height of 150 the
            // thumbnail is (int)(150 * 2.0) = 300 by 150.
            double scale = (double)mSrcBitmap.getWidth() / (double)mSrcBitmap.getHeight();
            mWatermarkBitmap = ImageUtil.getTransparentBitmap(ThumbnailUtils.extractThumbnail(mSrcBitmap, (int)(MyConfig.getImgWatermarkHeight() * scale), MyConfig.getImgWatermarkHeight()),
                    MyConfig.getDefaultWatermarkAlpha(this));
            }
        }else if(MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this) == MyConfig.WATERMARK_TYPE_TEMPLATE){
            mWatermarkBitmap = ImageUtil.getTransparentBitmap(BitmapFactory.decodeFile(MyConfig.getDefaultWatermarkPath(CameraActivity.this)),
                    MyConfig.getDefaultWatermarkAlpha(this));
        }else if(MyConfig.getDefaultWatermarkWatermarkType(CameraActivity.this) == MyConfig.WATERMARK_TYPE_STICK){
            // Sticker bitmaps are read through CoverImageManager from the stored path rather than
            // decoded from a file.
            Bitmap mSrcBitmap = CoverImageManager.getStickEncrypt(MyConfig.getDefaultWatermarkPath(CameraActivity.this));
            mWatermarkBitmap = ImageUtil.getTransparentBitmap(mSrcBitmap,MyConfig.getDefaultWatermarkAlpha(this));
        }
        mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
        mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);

    }

    /** 处理水印选项对话框的选择 */
    private void handleOptionItemSelected(int item){
        // item is the index tapped in the R.array.camera_options list, so the case order must
        // match that array: 0 text, 1 picture, 2 sticker, 3 template; any other index does
        // nothing.
        switch (item) {
            // 文字
            case 0:
                MTDialogManager.getInstance().showWatermarkSettingDialog(CameraActivity.this, CameraActivity.this);
                // The long-press tip shows only while the stored count is below Long_Pressed_Max;
                // with a maximum of 3, the fourth text choice finds 3 < 3 false and shows nothing.
                if(MyConfig.getLongPressedCount(CameraActivity.this) < MyConfig.Long_Pressed_Max) {
                    Toast.makeText(CameraActivity.this, getResources().getString(R.string.long_press_select_pics), Toast.LENGTH_LONG).show();
                    MyConfig.setLongPressedCount(CameraActivity.this, MyConfig.getLongPressedCount(CameraActivity.this) + 1);
                }
                break;
            case 1:
                // 图片
                Intent intent = new Intent(CameraActivity.this,SelectWatermarkPictureActivity.class);
                intent.putExtra("activity_tag", "camera");
                startActivityForResult(intent, LOAD_FROM_GALLERY);
                break;
            case 2:
                // 贴纸
                startActivityForResult(new Intent(this, StickActivity.class), LOAD_STICK);
                break;
            case 3:
                // 模板
                startActivityForResult(new Intent(this, TemplateActivity.class), LOAD_TEMPLATE);
                break;

            default:
                break;
        }
    }


    /** 初始化闪光效果 */
    private void initFashMode(){
        // The flash mode is stored as a FlashMode ordinal; each known value sets both the icon and
        // the container, and a value matching none leaves the container's own mode and the
        // layout's icon.
        int mFlashMode = MyConfig.getDefaultFashMode(this);
        if(mFlashMode == FlashMode.ON.ordinal()){
            mFlashView.setImageResource(R.drawable.btn_flash_on);
            mContainer.setFlashMode(FlashMode.ON);
        }else if(mFlashMode == FlashMode.OFF.ordinal()){
            mFlashView.setImageResource(R.drawable.btn_flash_off);
            mContainer.setFlashMode(FlashMode.OFF);
        }else if(mFlashMode == FlashMode.AUTO.ordinal()){
            mFlashView.setImageResource(R.drawable.btn_flash_auto);
            mContainer.setFlashMode(FlashMode.AUTO);
        }else if(mFlashMode == FlashMode.TORCH.ordinal()){
            mFlashView.setImageResource(R.drawable.btn_flash_torch);
            mContainer.setFlashMode(FlashMode.TORCH);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the earlier handler only while this activity is still the default, so a handler
        // installed later elsewhere is not replaced.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
        }
        // Before the watermark is released, the overlay's transform at scale 1.0 is applied to it
        // and the resulting height is stored; picture watermarks built later use that height. For
        // example, a 100-pixel-high bitmap stretched 1.5 times stores 150.
        if (mWatermarkBitmap != null) {
            Matrix matrix = mWaterMarkImageView.getWaterMarkMatrix(1.0f);

            Bitmap resultBitmap = Bitmap.createBitmap(mWatermarkBitmap, 0, 0, mWatermarkBitmap.getWidth(),
                    mWatermarkBitmap.getHeight(), matrix, true);
            if (resultBitmap != null) {
                MyConfig.setImgWatermarkHeight(resultBitmap.getHeight());
                resultBitmap.recycle();
            }
            mWatermarkBitmap.recycle();
            mWatermarkBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
    }

    private void initThumbnail() {
        // Lists .jpg files in the thumbnail folder and shows the first one the listing returns;
        // with no files the preview is cleared, and an undecodable file leaves it unchanged.
        List<File> images = FileOperateUtil.listFiles(

                FileOperateUtil.getFolderPath(this,2,
        AllConstanceData.getNamePath(AllConstanceData.PicturePathName)),
                ".jpg");
        Bitmap bitmap = null;
        if (images != null && images.size() > 0) {
            String thumbnailPath = images.get(0).getAbsolutePath();
            bitmap = BitmapFactory.decodeFile(thumbnailPath);
            if (bitmap != null) {
                mThumbView.setImageBitmap(bitmap);
            }
        } else {
            mThumbView.setImageBitmap(null);
        }
    }

    /**
     * With quick shutter on, every press only captures, and saving happens in the capture
     * callback; otherwise the shutter alternates between capture and save.
     */
    private void switchButtonStateAndSaveWaterMark() {
        if (MyConfig.getCameraSettingQuickShutter(this)) {
            if (!mContainer.takePicture(this)) {
                Toast.makeText(this, R.string.str_capure_failed, Toast.LENGTH_SHORT)
                        .show();
            }
            return;
        }
        // Two-step mode: the first press captures and disables the shutter until a capture
        // callback re-enables it; the next press composes and saves the held photo.
        if (!isSavingWatermark) {
            if (!mContainer.takePicture(this)) {
                Toast.makeText(this, R.string.str_capure_failed, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            isSavingWatermark = true;
            mCameraShutterButton.setClickable(false);
        } else {
            // saveWaterMark fails only when no photo is held, and then the method returns early so
            // the buttons keep their current state.
            if(saveWaterMark(originalBitmap, mWaterMarkImageView)){
                isSavingWatermark = false;
                mWaterMarkImageView.setImageBitmap(null);
                mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
            }else{
                return;
            }
        }
        // While a photo waits, the shutter doubles as a save button with the save background and
        // text, and the cancel button is visible.
        mCameraShutterButton.setBackgroundResource(isSavingWatermark ? R.drawable.save_video_selector : R.drawable.btn_shutter_camera);
        mCameraShutterButton.setText(isSavingWatermark ? getResources().getString(R.string.save_name) : "");
        mCancelButton.setVisibility(isSavingWatermark ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_paizhao_button:
                // 返回在首页
                this.finish();
                break;
            case R.id.btn_shutter_camera:
                switchButtonStateAndSaveWaterMark();
                break;
            case R.id.btn_shutter_cancel:
                // Cancel drops the held photo from the overlay and returns the shutter to capture
                // mode; originalBitmap still refers to the photo until the next capture replaces
                // it.
                if (isSavingWatermark) {
                    isSavingWatermark = false;
                    mWaterMarkImageView.setImageBitmap(null);
                    mCameraShutterButton
                            .setBackgroundResource(R.drawable.btn_shutter_camera);
                    mCameraShutterButton.setText("");
                    mCancelButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_switch_camera:
                mContainer.switchCamera();
                break;
            case R.id.btn_flash_mode:
                // Each press advances the cycle ON, OFF, AUTO, TORCH, back to ON, storing the new
                // ordinal so initFashMode restores it next time.
                if(mContainer.getFlashMode() == FlashMode.ON){
                    mContainer.setFlashMode(FlashMode.OFF);
                    MyConfig.setDefaultFashMode(this, FlashMode.OFF.ordinal());
                    mFlashView.setImageResource(R.drawable.btn_flash_off);
                }else if(mContainer.getFlashMode() == FlashMode.OFF){
                    mContainer.setFlashMode(FlashMode.AUTO);
                    MyConfig.setDefaultFashMode(this, FlashMode.AUTO.ordinal());
                    mFlashView.setImageResource(R.drawable.btn_flash_auto);
                }else if(mContainer.getFlashMode() == FlashMode.AUTO){
                    mContainer.setFlashMode(FlashMode.TORCH);
                    MyConfig.setDefaultFashMode(this, FlashMode.TORCH.ordinal());
                    mFlashView.setImageResource(R.drawable.btn_flash_torch);
                }else if(mContainer.getFlashMode() == FlashMode.TORCH){
                    mContainer.setFlashMode(FlashMode.ON);
                    MyConfig.setDefaultFashMode(this, FlashMode.ON.ordinal());
                    mFlashView.setImageResource(R.drawable.btn_flash_on);
                }
                break;
            case R.id.btn_thumbnail:
                startActivity(new Intent(this, com.dordenor.doushang.activity.FinishedWatermarkActivity.class));
                break;
            case R.id.btn_other_setting:
                // 设置
                List<String> mCameraSunzu = new ArrayList<String>();



                sizeList = mContainer.getPictureSizeList();
                for (int i = 0; i < sizeList.size(); i++) {
                    Size size = sizeList.get(i);
                    // Ratios are rounded half-up to one decimal before comparing: 16:9 becomes 1.8
                    // and 4:3 becomes 1.3. So 1920x1080 (1.777) is labelled "(16:9)1920x1080" and
                    // 640x480 (1.333) "(4:3)640x480". Both sides pass through the same rounding,
                    // so equal ratios give equal floats. A size like 1280x800 (1.6) gets no label.
                    float w_pic = (float) size.width / (float) size.height;
                    float w_screen = new BigDecimal(16.0f / 9.0f).setScale(1,
                            BigDecimal.ROUND_HALF_UP).floatValue();
                    float w_ccreen1 = new BigDecimal(4.0f / 3.0f).setScale(1,
                            BigDecimal.ROUND_HALF_UP).floatValue();
                    float w_pic2 = new BigDecimal((float) w_pic).setScale(1,
                            BigDecimal.ROUND_HALF_UP).floatValue();
                    String item = size.width + "x" + size.height;
                    if (w_pic2 == w_screen) {
                        item = "(16:9)" + size.width + "x" + size.height;
                    } else if (w_pic2 == w_ccreen1) {
                        item = "(4:3)" + size.width + "x" + size.height;
                    } else if (w_pic2 == 1.0) {
                        item = "(1:1)" + size.width + "x" + size.height;
                    }

                    mCameraSunzu.add(item);
                }
                showSettingPopupWindow(mCameraSunzu);
                break;
            case R.id.btn_save:
                // Lists the watermark source options from R.array.camera_options; the tapped index
                // goes to handleOptionItemSelected.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(R.array.camera_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        handleOptionItemSelected(which);
                    }
                });
                builder.show();

                break;
            default:
                break;
        }
    }

    private void showSettingPopupWindow(List<String> mCameraSunzu){
        // Closes any popup still open before building a new one.
        if(settingPopupWindow != null){
            if(settingPopupWindow.isShowing())
                settingPopupWindow.dismiss();
            settingPopupWindow = null;
        }

        // The content is inflated with the application context and placed in a 500 by 500 pixel
        // window dropped below the setting button.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_camera_popupwindow, null);
        view.setBackgroundColor(Color.BLACK);
        settingPopupWindow = new PopupWindow(findViewById(R.id.mainLayout),500, 500);
        settingPopupWindow.setContentView(view);
        ListView list = (ListView) view.findViewById(R.id.picture_size_settings);
        list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                mCameraSunzu));
        list.setOnItemClickListener(lvLis);
        // The window gets a fully transparent background drawable and is made focusable, so it can
        // receive key events and touches from outside its bounds.
        ColorDrawable dw = new ColorDrawable(0x00000000);

        settingPopupWindow.setBackgroundDrawable(dw);
        settingPopupWindow.setFocusable(true);
        settingPopupWindow.showAsDropDown(mSettingView);

    }

    private AdapterView.OnItemClickListener lvLis = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position indexes sizeList because the adapter was built from it in the same order;
            // the chosen size goes to the container and the popup is closed.
            Size size = sizeList.get(position);
            Toast.makeText(CameraActivity.this, size.width + "x" + size.height,
                    Toast.LENGTH_SHORT).show();
            mContainer.setSelectedsize(size);
            if(settingPopupWindow != null){
                settingPopupWindow.dismiss();
                settingPopupWindow = null;
            }
        }
    };

    @Override
    public void onTakePictureEnd(Bitmap bm) {
        // Re-enables the shutter that two-step mode disabled when the capture started.
        mCameraShutterButton.setClickable(true);
    }

    //保存水印图片
    private boolean saveWaterMark(Bitmap mBitmap, ImgWaterMarkImageView vew) {
        // Returns false and does nothing when no photo is held. Otherwise it composes the
        // watermark onto the photo at the overlay's position at scale 1.0. It writes a 213x213
        // JPEG thumbnail to mThumbnailFolder and the full image to mImageFolder under the same
        // generated name, then passes the full image to ImageUtil.scanImageFile and sends
        // PROGRESS_HIDE.
        if (mBitmap != null) {
            String fileName = FileUtils.generateFileName(FileUtils.PREFIX_CAMERA, ".jpg");
            String path = mThumbnailFolder + File.separator + fileName;
            File file = new File(path);
            // A watermark whose file could not be decoded is null: the shot is then saved plain.
            Bitmap sbmp = vew.getWaterMarkBitmap() == null ? mBitmap : ImageUtil.createFinalBitmapByBitmap(mBitmap, vew.getWaterMarkBitmap(),
                    vew.getWaterMarkPosition(1.0f));
            // The same thumbnail is shown on the preview button and written at JPEG quality 100;
            // I/O errors are only printed, and the full-size save still runs after them.
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(sbmp, 213, 213);
            mThumbView.setImageBitmap(thumbnail);
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            ImageUtil.saveImgsAndOutNORecycle(sbmp, mImageFolder, fileName);
            ImageUtil.scanImageFile(this, mImageFolder, fileName);
            // The composed bitmap is recycled only when it is a new bitmap; without a watermark it
            // is the held photo itself, which stays referenced by originalBitmap.
            if (sbmp != null && sbmp != mBitmap) {
                sbmp.recycle();
                sbmp = null;
            }
            mHandler.sendEmptyMessage(PROGRESS_HIDE);
            return true;
        }
        return false;
    }


    @Override
    public void onAnimtionEnd(Bitmap bitmap, boolean playSound) {
        // Shows a 213x213 thumbnail of the bitmap the container reports; a null bitmap leaves the
        // preview as it is.
        if (bitmap != null) {
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 213, 213);
            mThumbView.setImageBitmap(thumbnail);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the picture picker with activity_tag "camera"; the result is handled in
     * onActivityResult under LOAD_FROM_GALLERY.
     */
    private void startShuiyinBitmapActivity(){
        Intent intent = new Intent(CameraActivity.this,SelectWatermarkPictureActivity.class);
        intent.putExtra("activity_tag", "camera");
        startActivityForResult(intent, LOAD_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results without RESULT_OK or without data are ignored. Each branch stores the new
        // watermark type and path in MyConfig, so scrollMakeBitmapAlpha and the overlay's touch
        // handler later use the same source.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == LOAD_FROM_GALLERY) {
                // The path is stored and the type set to picture even when decoding fails, and
                // then the previous watermark stays on screen. Scaling follows the same aspect
                // rule as scrollMakeBitmapAlpha.
                Bundle bundle = data.getBundleExtra("All_Shuiyin");
                String path = bundle.getString("Shuiyin_Path");
                MyConfig.setDefaultWatermarkPath(CameraActivity.this, path);
                Bitmap mSrcBitmap = BitmapFactory.decodeFile(path);
                if(mSrcBitmap != null){
                    double scale = (double)mSrcBitmap.getWidth() / (double)mSrcBitmap.getHeight();
                    mWatermarkBitmap = ImageUtil.getTransparentBitmap(ThumbnailUtils.extractThumbnail(mSrcBitmap,(int)(MyConfig.getImgWatermarkHeight() * scale), MyConfig.getImgWatermarkHeight()),
                            MyConfig.getDefaultWatermarkAlpha(this));
                }
                MyConfig.setDefaultWatermarkWatermarkType(CameraActivity.this, MyConfig.WATERMARK_TYPE_PICTURE);
                mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
                mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);

            } else if (requestCode == LOAD_TEMPLATE) {
                // Templates from both the template screen and the customised template screen are
                // handled the same way; a file that cannot be decoded gives a null watermark,
                // which saveWaterMark treats as none.
                String s = data.getStringExtra("bitmapPath");
                setTemplateBitmapForWatermark(s);
            }else if(requestCode == LOAD_DEFINE_TEMPLATE){
                String s = data.getStringExtra("bitmapPath");
                setTemplateBitmapForWatermark(s);
            }else if(requestCode == LOAD_STICK){
                //取得贴纸图片作为水印
                if(resultCode == RESULT_OK){
                    String s = data.getStringExtra("bitmapPath");
                    // A sticker is applied only when a non-empty path came back.
                    if (s != null && !s.isEmpty()) {
                        setStickBitmap(s);
                    }
                }
            }


        }
    }

    /**
     * Stores the type and path before loading, so a later alpha change reloads the same sticker.
     * The sticker is shown without the stored alpha until scrollMakeBitmapAlpha next runs.
     */
    private void setStickBitmap(String s) {
        L.l("=========url path:"+s);
        MyConfig.setDefaultWatermarkWatermarkType(this, MyConfig.WATERMARK_TYPE_STICK);
        MyConfig.setDefaultWatermarkPath(this, s);
        mWatermarkBitmap =  CoverImageManager.getStickEncrypt(s);
        updateWatermarkButton();
    }

    //更新水印图片并修改相关属性
    public void updateWatermarkButton() {
        mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
        mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
        mWaterMarkImageView.setFramePadding(0);
        mWaterMarkImageView.setVisibility(View.VISIBLE);
        mWaterMarkImageView.setEditable(true);
        mWaterMarkImageView.invalidate();
    }

    //设置模板为水印图片
    private void setTemplateBitmapForWatermark(String s){
        MyConfig.setDefaultWatermarkWatermarkType(this, MyConfig
                .WATERMARK_TYPE_TEMPLATE);
        MyConfig.setDefaultWatermarkPath(this, s);
        mWatermarkBitmap = BitmapFactory.decodeFile(s);
        updateWatermarkButton();

    }
    /**
     * WatermarkSettingFragment 弹窗底部的回调
     */
    @Override
    public void onClickPopupWindow(int progress, Bitmap mBitmap) {
        // A progress equal to isNoClickProgress means the dialog left the alpha alone, so the
        // slider is not moved; this method does not store the alpha in MyConfig. A non-null bitmap
        // from the dialog turns the watermark into a text watermark.
        if (progress != WatermarkSettingFragment.isNoClickProgress) {
            verticalAlphaSeekBar.setProgress(progress);
        }
        if(mBitmap != null){
            MyConfig.setDefaultWatermarkWatermarkType(this, MyConfig.WATERMARK_TYPE_WORD);
            mWatermarkBitmap = mBitmap;
            if(mWatermarkBitmap != null) {
                mWatermarkImageButton.setImageBitmap(mWatermarkBitmap);
                mWaterMarkImageView.setWaterMarkBitamp(mWatermarkBitmap);
            }
        }
    }

    @Override
    public void onTakePictureWithWatermarkEnd(ImgWaterMarkImageView waterMarkView, Bitmap bmp) {
        // Keeps the captured photo for saving and shows it in the overlay. With quick shutter on,
        // the composed save is queued through PROGRESS_SHOW, and the plain original is saved right
        // away when the save-origin setting is on. Otherwise save mode begins and the shutter is
        // re-enabled for the saving press.
        originalBitmap = bmp;
        mWaterMarkImageView.setImageBitmap(bmp, false);
        if (MyConfig.getCameraSettingQuickShutter(this)) {
            mHandler.sendEmptyMessage(PROGRESS_SHOW);
            saveOriginalBitmap(bmp);
        } else {
            mWaterMarkImageView.setImageBitmap(bmp, false);
            isSavingWatermark = true;
            mCameraShutterButton.setClickable(true);
        }
    }

    /**
     * Saves the photo without a watermark to mImageFolder, under its own generated name, only when
     * the save-origin setting is on.
     */
    private void saveOriginalBitmap(Bitmap bmp) {
        if (MyConfig.getCameraSettingSaveOrigin(this)) {
            String fileName = FileUtils.generateFileName(FileUtils.PREFIX_CAMERA,
                    ".jpg");
            ImageUtil.saveImgsAndOutNORecycle(bmp, mImageFolder, fileName);
            ImageUtil.scanImageFile(this, mImageFolder, fileName);
        }
    }

    /**
     * Runs while PROGRESS_SHOW is handled; composes and saves the photo held in originalBitmap.
     */
    private void quickShutterSaveBitmap() {
        saveWaterMark(originalBitmap, mWaterMarkImageView);
    }
    /**
     * Long press on the shutter opens the camera settings dialog instead of taking a picture.
     */
    class MyCameraLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            showEditDialog(v);
            return true;
        }
    }
}
