/*
 * Lets the user pick one video, plays it with a seek bar and time labels, and collects rectangles
 * drawn on an overlay above the video; saving turns those rectangles into an ffmpeg delogo filter
 * chain in video pixels and runs FFmpegCmd on a worker thread. Three handlers on the main looper
 * share the work: mHandler shows the waiting dialog, mProcessHandler polls progress and reports
 * finish or cancel, and myHandler drives the playback tick and the overlay setup. Once a video is
 * prepared, setVideoScale resizes the player and then asks myHandler to rebuild the overlay at the
 * new size, so boxes are always drawn in view coordinates and scaled at save time. Free saves are
 * counted in KuaiquConfig; once the count reaches its maximum, each save must pass adjustUserRules
 * first. A separate path trims by time, using start and end seconds stored through MyConfig.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ffmpegcmd.FFmpegCmd;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.utils.SecurityUtil;
import com.dordenor.doushang.utils.MyConfig;
import com.welvevia.kuaiqu.crop.util.FileUtils;
import com.welvevia.kuaiqu.model.Rect;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;
import com.welvevia.kuaiqu.view.MyVideoView;
import com.dordenor.doushang.ui.view.RangeSeekBar;
import com.welvevia.kuaiqu.view.SwitchButton;
import com.welvevia.kuaiqu.view.drawtool.DrawTool;
import com.welvevia.kuaiqu.view.drawtool.DrawToolFactory;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.HardDecodeUtils;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * The static view fields are overwritten by each onCreate, so they always refer to the views of
 * the most recently created instance of this activity.
 */
public class MainRepaintVideoActivity extends Activity {
    private static final int UPDATE_COVER_PAINT = 1;
    private static final int SHOW_COVER_PAINT = 2;


    /**
     * Flags for setVideoScale, which acts only on SCREEN_DEFAULT.
     */
    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;
    /**
     * Handled by mHandler only. PROGRESS_CHANGED is handled by myHandler, where it must differ
     * from the codes 1, 2 and 3.
     */
    private static final int PROGRESS_BEGIN = 19;
    private static final int PROGRESS_CHANGED = 0;
    //本页选择的文件路径
    private String mCurrentVideoPath;
    /**
     * Filled from the picker result. Each item is loaded in turn, so the last non-empty path that
     * differs from the current one becomes the current video.
     */
    private List<MediaItem> mMediaSelectedList;
    private static final String TAG = "MainRepaintVideoActivity";
    private static final boolean DEBUG = true;
    /**
     * Used both for the path extra this activity is started with and for the path extra read back
     * from a LOAD_FROM_VIDEO result.
     */
    public static final String KEY_PATH = "file_path";
    public static final String SHARED_PREFERENCE_NAME = "kuaiqu_android";
    /**
     * 加载Video Path的RequestCode
     */
    private final static int LOAD_FROM_VIDEO = 100;
    private static TextView mPlayedTextView;
    private static TextView mDurationTextView;

    private static MyVideoView mVideoView;
    private ImageButton mCutBtn = null;
    private ImageButton mPlayPauseBtn = null;
    private ImageButton mPlaySelectBtn = null;

    private static SeekBar mSeekBar;

    /**
     * Filled by getScreenSize in onResume and read by setVideoScale when a video is prepared, so
     * the size used is the one from the latest resume.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;

    private SharedPreferences mSharedPreferences;
    //记录暂停时的播放位置
    private int mPlayedTime = 0;
    private static final int TIME = 5000;

    /**
     * Toggled only by doPlayOrPause; the lifecycle methods and onPrepared start or pause playback
     * without changing it.
     */
    private boolean isPaused = false;

    private LinearLayout bottomSettingLayout;
    /**
     * Created lazily by showWaitingDialog and reused by later runs; hideWaitingDialog only
     * dismisses it.
     */
    private ProgressDialog mWaitingDialog = null;
    /**
     * Built while the activity is constructed on the main thread, so it runs there; this lets the
     * worker thread ask for the dialog with PROGRESS_BEGIN.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            switch (state) {
                case PROGRESS_BEGIN:
                    showWaitingDialog();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Message codes for mProcessHandler only, so their overlap with myHandler's codes causes no
     * clash.
     */
    int MSG_UPDATE = 1;
    int MSG_FINISH = 2;
    int MSG_ERROR = 3;
    /**
     * Tracks one ffmpeg run: MSG_UPDATE polls progress about once a second, MSG_FINISH and
     * MSG_ERROR end the poll and close the dialog.
     */
    private Handler mProcessHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE) {
                // Clearing pending updates first keeps a single polling chain alive even if
                // MSG_UPDATE is posted again.
                removeMessages(MSG_UPDATE);
                // Percent of the playing video's duration. Multiplying before dividing keeps
                // integer precision: with 15000 from nativeGetCurrTime and a duration of 60000
                // this gives 1500000 / 60000 = 25. A duration of 0 gives 0 instead of dividing by
                // zero.
                int progress = mVideoView.getDuration() > 0 ? FFmpegCmd.nativeGetCurrTime() * 100 / mVideoView.getDuration() : 0;
                // Polling stops at 100 percent or when no duration is known; the dialog then keeps
                // its last message until MSG_FINISH or MSG_ERROR arrives.
                if (progress < 100 && mVideoView.getDuration() > 0) {
                    // The dialog is not null here because the worker posts PROGRESS_BEGIN to
                    // mHandler before MSG_UPDATE. Both handlers share the main looper, so the
                    // dialog is created first.
                    mWaitingDialog.setMessage("当前进度:"+progress + "%");
                    this.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                }
            } else if (msg.what == MSG_FINISH) {
                // Success also opens FinishedWatermarkActivity, and this activity stays below it
                // on the back stack.
                removeMessages(MSG_UPDATE);
                hideWaitingDialog();
                Toast.makeText(MainRepaintVideoActivity.this, "恭喜!去水印处理成功!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(MainRepaintVideoActivity.this, FinishedWatermarkActivity.class);
                startActivity(intent);
            } else if (msg.what == MSG_ERROR) {
                removeMessages(MSG_UPDATE);
                Toast.makeText(MainRepaintVideoActivity.this, "已取消去水印任务操作!", Toast.LENGTH_SHORT).show();
                hideWaitingDialog();
            }
        }
    };

    /**
     * Message codes: PROGRESS_CHANGED refreshes the seek bar and the played time,
     * UPDATE_COVER_PAINT rebuilds the overlay, SHOW_COVER_PAINT sizes it on first focus, and
     * DEFAULT_COVER_PAINT rebuilds it with a default box. These values must stay distinct within
     * this handler.
     */
    private Handler myHandler = new Handler() {
        // Playback tick and overlay rebuilds all run here on the main thread, which is required
        // because they touch views.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    // The seek bar's max was set to the duration in milliseconds in onPrepared, so
                    // the position in milliseconds maps straight onto it.
                    int position = mVideoView.getCurrentPosition();
                    mSeekBar.setProgress(position);

                    // 13500 / 1000 == 13s
                    // 13 / 60 == 0m
                    // 13 % 60 == 13s
                    long allSecond = position / 1000;
                    long allMinute = allSecond / 60;
                    long hour = allMinute / 60;
                    int second = (int) (allSecond % 60);
                    int minute = (int) (allMinute % 60);
                    mPlayedTextView.setText(String.format("%02d:%02d:%02d",
                            hour, minute, second));

                    // Reposts itself every 200 ms until onDestroy removes PROGRESS_CHANGED.
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 200);
                    break;
                // Posted by setVideoScale after the player is resized, so the overlay bitmap and
                // drawing area match the new view size. Existing boxes are kept.
                case UPDATE_COVER_PAINT:
                    mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
                    updateCoverPaintView(false);
                    break;
                case SHOW_COVER_PAINT:
                    setCoverPaintViewAbout();
                    break;
                // Posted 200 ms after a new video is picked. The boxes were already cleared, and
                // this rebuild adds one default box.
                case DEFAULT_COVER_PAINT:
                    mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
                    updateCoverPaintView(true);
                    break;
                default:
                    break;
            }
            // The base Handler.handleMessage has an empty body, so this call adds nothing to the
            // cases above.
            super.handleMessage(msg);
        }
    };
    private static final int REQUEST_MEDIA_SELECT_VIDEO = 101;
    /**
     * Overlay holding the drawn rectangles in view coordinates; saveRepaintVideo and saveCropVideo
     * read them through getAllDrawToolsList.
     */
    private CoverPaintDrawView coverPaintView;
    /**
     * Tells myHandler to add the default box after a new video is picked.
     */
    private static final int DEFAULT_COVER_PAINT = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_black(this);
        setContentView(R.layout.activity_main_remove_video);
        // The heights of these two bars are subtracted from the screen height in setVideoScale to
        // get the area the player can fill.
        titleMenuLayout = (RelativeLayout) findViewById(R.id.title_layout);
        bottomSettingLayout = (LinearLayout) findViewById(R.id.bottom_setting_layout);

        // May be null when started without the extra; initViews then shows the play icon and waits
        // for the picker.
        mCurrentVideoPath = getIntent().getStringExtra(KEY_PATH);

        mSharedPreferences = getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        Button ll = (Button) findViewById(R.id.backButton);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The hint is shown only while the free save count is below its maximum.
        if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
            Toast.makeText(this, "长按【裁剪】按钮可以裁剪长视频为短视频（时间裁剪）;直接按则是画面尺寸裁剪。", Toast.LENGTH_LONG).show();
        }
        initViews();
    }

    /**
     * Does nothing when no run has created the dialog yet.
     */
    public void hideWaitingDialog() {
        if (mWaitingDialog != null)
            mWaitingDialog.dismiss();
    }

    /**
     * One dialog is reused across runs. It is made non-cancelable, so back and outside taps do not
     * close it. The only way out is the negative button, which calls nativeStopSave; the worker
     * then gets a result other than 100 and posts MSG_ERROR, which hides the dialog.
     */
    public void showWaitingDialog() {

        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
        } else {
            mWaitingDialog.dismiss();
        }

        mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitingDialog.setMessage("稍等,正在处理视频中...");
        mWaitingDialog.setIndeterminate(true);
        mWaitingDialog.setCancelable(false);

        mWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_it), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MainRepaintVideoActivity.this, "取消处理任务，稍等...", Toast.LENGTH_SHORT).show();
                // The dialog stays open here. It is closed only when FFmpegCmd.run returns and
                // MSG_ERROR is handled.
                FFmpegCmd.nativeStopSave();
            }
        });

        mWaitingDialog.show();
    }


    /**
     * Moves the file to a path without spaces, or to newPath when one is given.
     *
     * @param path
     * @param newPath
     * @return the resulting path
     */
    private String dealVideoSpacePath(String path, String newPath) {
        if (path != null && (path.contains(" ") || path.contains(" "))) {
            newPath = path.replaceAll(" ", "");
        } else {
            if (newPath == null) {
                return path;
            }
        }
        File _old = new File(path);
        File _new = new File(newPath);
        boolean isSuccess = false;
        if (_new.exists()) {
            // A file already at the new path is kept as it is.
            isSuccess = false;
        } else {
            try {
                // The target is created as an empty file just before renameTo moves the source
                // onto it.
                _new.createNewFile();
                isSuccess = _old.renameTo(_new);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If the rename failed, callers get the original path, where the file still is.
        return isSuccess ? _new.getAbsolutePath() : path;
    }


    /**
     * Checks that the file exists, then starts a worker thread. When isCrop is true, repaintStr is
     * used as the video filter chain; when it is false, repaintStr is ignored and the video is
     * trimmed to the MyConfig start and end seconds with audio copied. The output goes to a new
     * file in the app's video folder, and progress and result are reported to the main thread
     * through mHandler and mProcessHandler.
     */
    private void hwDealVideoRepaint(String path, String repaintStr, boolean isCrop) {

        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(MainRepaintVideoActivity.this, "此文件已经不存在，请重新选择!", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(MainRepaintVideoActivity.this, "没有选择视频，请先选择视频!", Toast.LENGTH_SHORT).show();
            return;
        }

        // FFmpegCmd.run blocks until encoding ends, so the whole run stays off the main thread,
        // and UI changes go back through the handlers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // saveFinishVideoThumbnail later takes this file name without its extension as the
                // thumbnail name.
                String targetName = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, ".mp4");
                String targetPath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator + targetName;
                String resultPath = targetPath;
                String[] commands;
                new File(targetPath).getParentFile().mkdirs(); // the app folder may not exist yet
                String hardwareDecoder;

                // The source may be renamed here. Both result branches below call
                // dealVideoSpacePath with the original path to move it back.
                String newPath = dealVideoSpacePath(path, null);
                hardwareDecoder = HardDecodeUtils.getHardDecoderName(MainRepaintVideoActivity.this, newPath);
                if (isCrop) {
                    // A null decoder name selects the branch with libx264 encoding. In the first
                    // branch, the decoder is placed before -i, so ffmpeg uses it to decode the
                    // input, and the filter chain is prefixed with a yuv420p format conversion.
                    if (hardwareDecoder != null) {

                        // The target bitrate is read from the source, so the output aims at
                        // roughly the input bitrate.
                        commands = new String[]{"ffmpeg", "-vcodec", hardwareDecoder, "-y", "-i", newPath, "-b:v", getVideoBitRate(newPath), "-vf", "format=pix_fmts=yuv420p," + repaintStr, "-y", resultPath};
                    } else {
                        commands = new String[]{"ffmpeg", "-y", "-i", newPath, "-b:v", getVideoBitRate(newPath), "-vf", repaintStr, "-vcodec", "libx264", "-y", resultPath};
                    }
                } else {
                    // These are whole seconds saved by the range listener in
                    // showSettingPopupWindow. getFormatVideoTime turns them into HH:MM:SS values
                    // for -ss and -to.
                    int min = MyConfig.getCurrentVideoMin(MainRepaintVideoActivity.this);
                    int max = MyConfig.getCurrentVideoMax(MainRepaintVideoActivity.this);
                    String minTime = getFormatVideoTime(min);
                    String maxTime = getFormatVideoTime(max);
                    commands = new String[]{"ffmpeg", "-y", "-i", newPath, "-b:v", getVideoBitRate(newPath), "-vcodec", "libx264", "-acodec", "copy", "-ss", minTime, "-to", maxTime, "-vf", "format=pix_fmts=yuv420p", targetPath};
                }

                // The dialog must be requested before progress polling starts; see the null note
                // in mProcessHandler.
                mHandler.sendEmptyMessage(PROGRESS_BEGIN);
                mProcessHandler.sendEmptyMessage(MSG_UPDATE);
                int result = FFmpegCmd.run(commands);
                // 100 is done. Any other result, such as 1 for stopped or failed, posts MSG_ERROR.
                // Either way the source is renamed back to its original path.
                if (result == 100) {
                    saveFinishVideoThumbnail(targetPath, targetName);
                    ImageUtil.fileScan(MainRepaintVideoActivity.this, targetPath);
                    dealVideoSpacePath(newPath, path);
                    mProcessHandler.sendEmptyMessage(MSG_FINISH);
                } else {
                    dealVideoSpacePath(newPath, path);
                    mProcessHandler.sendEmptyMessage(MSG_ERROR);
                }
                L.l("=====result:" + result);
            }
        }).start();
    }

    /**
     * Only the value parsed into bitrate affects the result. If setDataSource or a number parse
     * throws, the finally block still releases the retriever and the exception leaves this method.
     */
    public String getVideoBitRate(String url){
        int width = 540;
        int height = 960;
        long duration = 0;
        int bitrate=-1;
        int degree = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            String _width = retriever.extractMetadata(18);
            if (!TextUtils.isEmpty(_width)) {
                width = Integer.valueOf(_width);
            }
            String _height = retriever.extractMetadata(19);
            if (!TextUtils.isEmpty(_height)) {
                height = Integer.valueOf(_height);
            }
            String _duration = retriever.extractMetadata(9);
            if (!TextUtils.isEmpty(_duration)) {
                duration = Long.valueOf(_duration);
            }
            String _bitrate = retriever.extractMetadata(20);
            if(!TextUtils.isEmpty(_bitrate))bitrate = Integer.valueOf(_bitrate);
            String _degree = retriever.extractMetadata(24);
            if(!TextUtils.isEmpty(_degree))degree = Integer.valueOf(_degree);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Converts to ffmpeg's k suffix with integer division: 2500000 gives "2500k". A missing
        // value or one of 1000 or less gives "1k".
        if(bitrate>1000){
            return bitrate/1000+"k";
        }
        return "1k";
    }




    /**
     * Builds the command by formatting a single string and splitting it on single spaces. Spaces
     * in a path would break it into separate arguments, so the source is first moved to a
     * space-free path. The output path comes from generateFileName and is used as it stands.
     */
    private void dealVideoRepaint(String path, String repaintStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String targetName = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO, ".mp4");
                String targetPath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator + targetName;
                String resultPath = targetPath;
                // repaintStr is inserted as raw ffmpeg arguments. For example, "-vf
                // delogo=x=1:y=1:w=10:h=10" becomes the tokens -vf and the filter, placed between
                // the input and output paths.
                String commandStr = "ffmpeg -y -i %s " + repaintStr + " %s";

                String newPath = dealVideoSpacePath(path, null);
                String[] commands = String.format(commandStr, newPath, resultPath).split(" ");
                mHandler.sendEmptyMessage(PROGRESS_BEGIN);
                mProcessHandler.sendEmptyMessage(MSG_UPDATE);
                int result = FFmpegCmd.run(commands);
                if (result == 100) {
                    saveFinishVideoThumbnail(targetPath, targetName);
                    ImageUtil.fileScan(MainRepaintVideoActivity.this, targetPath);
                    dealVideoSpacePath(newPath, path);
                    mProcessHandler.sendEmptyMessage(MSG_FINISH);
                } else if (result == 1) {
                    dealVideoSpacePath(newPath, path);
                    mProcessHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }).start();

    }

    /**
     * The thumbnail sits next to the video, named after it without the extension: "v1.mp4" gives a
     * file named "v1" in the same folder.
     */
    private void saveFinishVideoThumbnail(String path, String targetName) {
        String targetThumbStr = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator + targetName.substring(0, targetName.lastIndexOf("."));
        saveCurrentBitmap(getVideoBitmap(path), targetThumbStr);
    }

    /**
     * Returns "" when the bitmap is null or the image temp folder cannot be made. The folder
     * checked is that temp folder, while the file is written to path; for hwDealVideoRepaint, that
     * path's folder was created at the start of the run. An IOException is printed, and path is
     * still returned.
     */
    public String saveCurrentBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return "";
        }
        File file = new File(path);
        File tempFile = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
        if (!tempFile.exists() && !tempFile.mkdirs()) {
            return "";
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns null for an empty path, or when the retriever cannot give a frame. Otherwise it
     * returns the frame chosen by getFrameAtTime with no time argument.
     */
    private Bitmap getVideoBitmap(String videopath) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(videopath)) {
            return bitmap;
        }
        Uri uri = Uri.fromFile(new File(videopath));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            bitmap = retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    private ImageButton mDrawBackButton;
    private ImageButton mDrawTowardButton;
    private ImageButton mDrawClearButton;
    /**
     * Panel holding the undo, redo and clear buttons; the cut button toggles its visibility.
     */
    private RelativeLayout mRepaintDrawControlLayout;

    private Button mSaveButton;

    /**
     * Binds the views, loads the starting video if one was passed, and wires the controls. It also
     * opens the picker 300 ms later, so the user is asked for a video each time the screen is
     * created.
     */
    private void initViews() {

        mDurationTextView = (TextView) findViewById(R.id.duration);
        mPlayedTextView = (TextView) findViewById(R.id.has_played);

        mCutBtn = (ImageButton) findViewById(R.id.cut);
        mPlayPauseBtn = (ImageButton) findViewById(R.id.play_pause);
        mPlaySelectBtn = (ImageButton) findViewById(R.id.play_select);
        mSaveButton = (Button) findViewById(R.id.saveButton);
        coverPaintView = (CoverPaintDrawView) findViewById(R.id.cover_paint);
        mDrawBackButton = (ImageButton) findViewById(R.id.draw_back);
        mDrawTowardButton = (ImageButton) findViewById(R.id.draw_toward);
        mDrawClearButton = (ImageButton) findViewById(R.id.draw_clear);
        mRepaintDrawControlLayout = (RelativeLayout) findViewById(R.id.repaint_draw_layout);


        // Each listener instance is separate but acts the same way, choosing by view identity. The
        // panel itself matches none of the branches, so taps on it are consumed with no effect.
        mDrawBackButton.setOnClickListener(new MyDrawListener());
        mDrawTowardButton.setOnClickListener(new MyDrawListener());
        mDrawClearButton.setOnClickListener(new MyDrawListener());
        mRepaintDrawControlLayout.setOnClickListener(new MyDrawListener());


        mVideoView = (MyVideoView) findViewById(R.id.vv);
        if (!TextUtils.isEmpty(mCurrentVideoPath)) {
            // A height of 0 means no video is loaded into the player yet.
            if (mVideoView.getVideoHeight() == 0) {
                mVideoView.setVideoPath(mCurrentVideoPath);
            }
            mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
        } else {
            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
        }

        mPlaySelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectMedia();
            }
        });
        // The cut button does no cropping here; it only shows or hides the draw control panel.
        mCutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRepaintDrawControlLayout.getVisibility() == View.INVISIBLE) {
                    mRepaintDrawControlLayout.setVisibility(View.VISIBLE);
                } else {
                    mRepaintDrawControlLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRepaintVideo();
            }
        });
        mPlayPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPlayOrPause();
            }
        });

        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Updates from the playback tick come with fromUser false, so they do not seek the
                // video back to where it already is.
                if (fromUser) {
                    mVideoView.seekTo(progress);
                }
            }
        });

        // Runs each time a newly set path is prepared. It scales the player, which also rebuilds
        // the overlay, sets the seek range and duration label, and starts playback and the tick.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Uses the screen size that onResume stored before the video was prepared.
                setVideoScale(SCREEN_DEFAULT);

                int mVideoDuration = mVideoView.getDuration();
                if (DEBUG) {
                    Log.d("onCompletion", mVideoDuration + "");
                }
                mSeekBar.setMax(mVideoDuration);
                // Same split as the tick: 3725000 ms gives 3725 s, then 62 min and 1 h, shown as
                // "01:02:05".
                long allSecond = mVideoDuration / 1000;
                long allMinute = allSecond / 60;
                long hour = allMinute / 60;
                int second = (int) (allSecond % 60);
                int minute = (int) (allMinute % 60);
                mDurationTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                mVideoView.start();
                mPlayPauseBtn.setBackgroundResource(R.drawable.pause);
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });


        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费触摸事件，视频区域不响应点击
                return true;
            }
        });

        // A Handler made here on the main thread; it posts the automatic picker launch.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainRepaintVideoActivity.this.openSelectMedia();
            }
        }, 300);
    }

    /**
     * Picker limited to a single video; the result arrives in onActivityResult under
     * REQUEST_MEDIA_SELECT_VIDEO.
     */
    public void openSelectMedia() {
        MediaPickerActivity.open(this, REQUEST_MEDIA_SELECT_VIDEO, new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build());
    }

    /**视频裁剪**/
    private TextView mVideoTitleShowTextView;
    private TextView mTotalVideoWatermarkTextView;
    private TextView mCurrentVideoWatermarkTextView;
    private Button beginCropButton;
    private TextView mVideoTotalDurationTextView;

    /**
     * Integer division drops the remainder: 59999 ms gives 59.
     */
    private int getCurrentVideoDurationSecond() {
        return mVideoView.getDuration() / 1000;
    }

    /**
     * 带选择时间裁剪长视频
     */
    private void saveCropVideoTime() {
        // With isCrop false the empty filter string is ignored, and the cut uses the range saved
        // in MyConfig.
        hwDealVideoRepaint(mCurrentVideoPath, "", false);
    }

    /**
     * Takes whole seconds: 75 gives "00:01:15". Hours are not limited to 24.
     */
    private String getFormatVideoTime(int mSecond) {
        long allSecond = mSecond;
        long allMinute = allSecond / 60;
        long hour = allMinute / 60;
        int second = (int) (allSecond % 60);
        int minute = (int) (allMinute % 60);
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }


    private SwitchButton mSwitchButton;
    private RangeSeekBar mVideoRangeSeekBar;
    private PopupWindow settingPopupWindow;
    private TextView mCurrentVideoTitleTextView;
    /**
     * Rebuilds the trim popup on each call, after dismissing any earlier one. The range bar
     * reports percentages, which are converted to seconds and stored in MyConfig for
     * saveCropVideoTime to read.
     */
    private void showSettingPopupWindow() {
        if (settingPopupWindow != null) {
            if (settingPopupWindow.isShowing()) {
                settingPopupWindow.dismiss();
            }
            settingPopupWindow = null;
        }
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.video_qushuiyin_setting_pupopwindow,
                null);

        mVideoTotalDurationTextView = (TextView) layout.findViewById(R.id.video_total_duration);
        mVideoTitleShowTextView = (TextView) layout.findViewById(R.id.show_hide_name);
        mCurrentVideoWatermarkTextView = (TextView) layout.findViewById(R.id.current_video_watermark);
        mTotalVideoWatermarkTextView = (TextView) layout.findViewById(R.id.total_video_watermark);
        mCurrentVideoTitleTextView = (TextView) layout.findViewById(R.id.current_video_title);
        beginCropButton = (Button) layout.findViewById(R.id._beginCropVideo);

        mTotalVideoWatermarkTextView.setVisibility(View.INVISIBLE);

        mSwitchButton = (SwitchButton) layout.findViewById(R.id.sb_default);

        beginCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed and released before the trim starts.
                if (settingPopupWindow.isShowing()) {
                    settingPopupWindow.dismiss();
                    settingPopupWindow = null;
                }
                saveCropVideoTime();
            }
        });

        mVideoRangeSeekBar = (RangeSeekBar) layout.findViewById(R.id.video_setting_range);
        mVideoRangeSeekBar.setCurrentVideoDuration(getCurrentVideoDurationSecond());
        mVideoRangeSeekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {

            @Override
            public void onRangeChange(double value1, double value2) {
                // Percent of the current duration: with 25 and 75 on an 80 s video this gives 20.0
                // and 60.0. The (int) casts below store 20 and 60, truncating any fraction.
                double time1 = (value1 * getCurrentVideoDurationSecond()) / 100;
                double time2 = (value2 * getCurrentVideoDurationSecond()) / 100;
                String time = "裁剪保留从第" + time1 + "秒到第" + time2 + "秒";
                mCurrentVideoWatermarkTextView.setText(time);

                MyConfig.setCurrentVideoMin(MainRepaintVideoActivity.this,(int) time1);
                MyConfig.setCurrentVideoMax(MainRepaintVideoActivity.this,(int) time2);
            }
        });
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        mVideoTotalDurationTextView.setText("[当前视频"+getCurrentVideoDurationSecond()+"秒]");

        // Both sides use 70 percent of the screen width, so the popup is square.
        int width = (int) (KuaiquConfig.getScreenWidth(this) * 0.7);
        int height = (int) (KuaiquConfig.getScreenWidth(this) * 0.7);


        settingPopupWindow = new PopupWindow(findViewById(R.id.repaint_video_main), width, height);
        settingPopupWindow.setContentView(layout);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        settingPopupWindow.setBackgroundDrawable(dw);
        settingPopupWindow.setFocusable(true);

    }


    /**
     * 保存画涂层的视频尺寸
     */
    public void saveRepaintVideo() {
        // Maps each box from view pixels to video pixels, keeps it inside the frame, and joins one
        // delogo filter per box. It then takes a free save or checks access rights before starting
        // hwDealVideoRepaint with isCrop true.
        ArrayList<DrawTool> drawToolsList = coverPaintView.getAllDrawToolsList();
        StringBuffer cropBuffer = new StringBuffer();
        // The ratio of video pixels to view pixels: a 1080-pixel-wide video shown 540 pixels wide
        // gives 2.0.
        float scaleWidth = (float) mVideoView.getVideoWidth() / mVideoView.getWidth();
        float scaleHeight = (float) mVideoView.getVideoHeight() / mVideoView.getHeight();
        L.l("===============repaint scale width:" + scaleWidth+"=====scale height:"+scaleHeight);
        int mSize = drawToolsList.size();
        for (int i = 0; i < mSize; i++) {
            // Normalizes the box so a drag in any direction gives a top-left corner with a
            // positive size.
            Rect mRect = getRealRect((int) drawToolsList.get(i).startX, (int) drawToolsList.get(i).startY, (int) drawToolsList.get(i).endX, (int) drawToolsList.get(i).endY);
            // The corner is held at 1 or more, and the size is cut so the box ends before the
            // frame edge. For a 720-wide video, x 700 and w 40 gives 700 + 40 >= 720, so w becomes
            // 720 - 700 - 1 = 19.
            int xLeft = Max((int) (mRect.x * scaleWidth), 1);
            int yTop = Max((int) (mRect.y * scaleHeight), 1);
            int width = (int) (mRect.width * scaleWidth);
            int height = (int) (mRect.height * scaleHeight);
            if (xLeft + width >= mVideoView.getVideoWidth()) {
                width = mVideoView.getVideoWidth() - xLeft - 1;
            }

            if (yTop + height >= mVideoView.getVideoHeight()) {
                height = mVideoView.getVideoHeight() - yTop - 1;
            }
            // A comma follows every filter except the last, so two boxes give
            // "delogo=...,delogo=..." as one filter chain.
            String str = "delogo=" + "x=" + xLeft + ":y=" + yTop + ":w=" + width + ":h=" + height + (i == mSize - 1 ? "" : ",");
            if (i > 0) {
                str = "delogo=" + "x=" + xLeft + ":y=" + yTop + ":w=" + width + ":h=" + height + (i == mSize - 1 ? "" : ",");
            }
            cropBuffer.append(str);
        }
        if (mSize > 0) {
            // While the free count is below its maximum, each save uses one free save. After that,
            // adjustUserRules must pass or nothing runs.
            if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
                int currentCount = KuaiquConfig.getRepaintVideoSaveCount(this);
                KuaiquConfig.setRepaintVideoSaveCount(this, KuaiquConfig.getRepaintVideoSaveCount(this) + 1);
            } else {
                if (!adjustUserRules()) return;
            }
            hwDealVideoRepaint(mCurrentVideoPath, cropBuffer.toString(), true);
        } else {
            Toast.makeText(this, "没有处理的地方,请先在水印上画一个标记框!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a box from two corners in any order: (50,80) and (10,20) give x 10, y 20, width 40,
     * height 60.
     */
    public Rect getRealRect(int p1x, int p1y, int p2x, int p2y) {
        Rect mRect = new Rect();
        int xLeft = Min(p1x, p2x);
        int xRight = Max(p1x, p2x);
        int yTop = Min(p1y, p2y);
        int yBotton = Max(p1y, p2y);
        mRect.x = xLeft;
        mRect.y = yTop;
        mRect.width = xRight - xLeft;
        mRect.height = yBotton - yTop;
        return mRect;
    }

    /**
     * Crops to a single drawn box and shares the free save counter with saveRepaintVideo. Unlike
     * there, the start and end points are used as drawn, without getRealRect.
     */
    public void saveCropVideo() {
        ArrayList<DrawTool> drawToolsList = coverPaintView.getAllDrawToolsList();
        StringBuffer cropBuffer = new StringBuffer();
        float scaleWidth = (float) mVideoView.getVideoWidth() / mVideoView.getWidth();
        float scaleHeight = (float) mVideoView.getVideoHeight() / mVideoView.getHeight();
        int mSize = drawToolsList.size();

        if (mSize == 1) {
            int xLeft = Max((int) (drawToolsList.get(0).startX * scaleWidth), 1);
            int yTop = Max((int) (drawToolsList.get(0).startY * scaleHeight), 1);
            int width = (int) ((drawToolsList.get(0).endX - drawToolsList.get(0).startX) * scaleWidth);
            int height = (int) ((drawToolsList.get(0).endY - drawToolsList.get(0).startY) * scaleHeight);

            if (xLeft + width >= mVideoView.getVideoWidth()) {
                width = mVideoView.getVideoWidth() - xLeft - 1;
            }

            if (yTop + height >= mVideoView.getVideoHeight()) {
                height = mVideoView.getVideoHeight() - yTop - 1;
            }
            // Follows ffmpeg's crop argument order: width, height, then x and y.
            String str = "crop=" + width + ":" + height + ":" + xLeft + ":" + yTop;
            cropBuffer.append(str);
            if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
                int currentCount = KuaiquConfig.getRepaintVideoSaveCount(this);
                Toast.makeText(this, "您有" + KuaiquConfig.MAX_SAVE_VIDEO_COUNT + "次试用机会，这是第" + (currentCount + 1) + "次试用，画框区域为视频裁剪保留区域及模糊水印区域。", Toast.LENGTH_LONG).show();
                KuaiquConfig.setRepaintVideoSaveCount(this, KuaiquConfig.getRepaintVideoSaveCount(this) + 1);
                hwDealVideoRepaint(mCurrentVideoPath, cropBuffer.toString(), true);
            } else {
                if (!adjustUserRules()) return;
                hwDealVideoRepaint(mCurrentVideoPath, cropBuffer.toString(), true);
            }

        } else if (mSize > 1) {
            Toast.makeText(this, "裁剪视频只能画一个区域。", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "没有需要裁剪的区域,请先画框标注保留区域。", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A popup with the same three actions as MyDrawListener: clearDrawTool, setRebackDraw(true)
     * and setRebackDraw(false). The fourth constructor argument makes it focusable.
     */
    public void showMenuPopupWindow(Context context, View view) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View popupView_1 = mLayoutInflater.inflate(R.layout.popup_repaint_video_menu, null);
        Button clear = (Button) popupView_1.findViewById(R.id.clear);
        Button back_draw = (Button) popupView_1.findViewById(R.id.back_draw);
        Button recover = (Button) popupView_1.findViewById(R.id.recover);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.clearDrawTool();
            }
        });
        back_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.setRebackDraw(true);
            }
        });
        recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPaintView.setRebackDraw(false);
            }
        });
        popupWindow = new PopupWindow(popupView_1, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.xiangce_bg));
        // 设置好参数之后再show
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    private PopupWindow popupWindow;
    private RelativeLayout titleMenuLayout;

    /**
     * Checks three conditions in order: logged in, VIP, and the user's rules, decrypted with the
     * web token, allowing video watermark work. The first one that fails shows its message and
     * returns false.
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
        boolean rulesAccess = RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(LoginUserManager.getLogingUser().getRules(), LoginUserManager.getLogingUser().getWebToken()));
        if (!rulesAccess) {
            Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == LOAD_FROM_VIDEO) {
                L.l("=====from video======");
                if (data != null) {
                    String loadFilePath = data.getStringExtra(KEY_PATH);
                    // Picking the same path again only resets the icon and does not reload.
                    if (TextUtils.equals(mCurrentVideoPath, loadFilePath)) {
                        mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                    } else {
                        if (!TextUtils.isEmpty(loadFilePath)) {
                            mCurrentVideoPath = loadFilePath;
                            mVideoView.setVideoPath(loadFilePath);
                            mPlayedTime = 0;
                            mVideoView.seekTo(0);
                            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                        }
                    }

                }
            } else if (requestCode == REQUEST_MEDIA_SELECT_VIDEO) {
                L.l("=====from select video======");
                mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
                if (mMediaSelectedList != null) {
                    for (MediaItem item : mMediaSelectedList) {
                        String loadFilePath = item.getPathOrigin(this);
                        if (TextUtils.equals(mCurrentVideoPath, loadFilePath)) {
                            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                        } else if (!TextUtils.isEmpty(loadFilePath)) {
                            mCurrentVideoPath = loadFilePath;
                            mVideoView.setVideoPath(loadFilePath);
                            mPlayedTime = 0;
                            mVideoView.seekTo(0);
                            // Boxes belong to the old video, so they are cleared.
                            // DEFAULT_COVER_PAINT then rebuilds the overlay 200 ms later with a
                            // default box.
                            coverPaintView.clearDrawTool();
                            myHandler.sendEmptyMessageDelayed(DEFAULT_COVER_PAINT, 200);
                        }
                    }
                }
            }
        }
    }


    /**
     * Sizes the overlay to the player view, with a blank ALPHA_8 bitmap of the same size as
     * background, and selects the rectangle tool at alpha 80. Bitmap.createBitmap rejects a zero
     * size, so this relies on the player having been laid out, which holds when it is reached
     * after setVideoScale or a pick.
     */
    private void updateCoverPaintView(boolean isAddDefaultRect) {
        coverPaintView.setViewWidthHeight(mVideoView.getWidth(), mVideoView.getHeight());
        Bitmap resultBitmap = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(), Bitmap.Config.ALPHA_8);
        coverPaintView.setBackgroundBitmap(resultBitmap, AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
        coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(this, DrawToolFactory.RECT_STYLE));
        coverPaintView.setDrawToolAlpha(80);
        if (isAddDefaultRect) {
            coverPaintView.addDefaultRepaintVideoDrawTool();
        }
    }

    /**
     * @describe 画框的撤销、清除与恢复
     */
    class MyDrawListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == mDrawBackButton) {
                coverPaintView.setRebackDraw(true);

            } else if (v == mDrawClearButton) {

                coverPaintView.clearDrawTool();


            } else if (v == mDrawTowardButton ) {
                coverPaintView.setRebackDraw(false);
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (DEBUG) {
            logd("=============onWindowFocus======");
        }
        // Posted on every focus change, but setCoverPaintViewAbout acts only on the first one.
        myHandler.sendEmptyMessage(SHOW_COVER_PAINT);
    }
    /**
     * Cleared after the first overlay setup attempt, even if the player had no width then; later
     * sizing comes from UPDATE_COVER_PAINT.
     */
    private boolean firstTimeTag = true;

    /**
     * Cuts the name at its first dot: "/sdcard/clip.v2.mp4" with 3 and 5 gives "clip-3-5". A name
     * without a dot gives "gif-3-5".
     */
    private String generateGifName(String videoPath, int startTime, int duration) {
        File video = new File(videoPath);
        String name = video.getName();
        int dotIndex = name.indexOf('.');
        if (dotIndex != -1) {
            name = name.substring(0, dotIndex);
        } else {
            name = "gif";
        }

        name += ("-" + startTime + "-" + duration);
        return name;

    }

    private void logd(String msg) {
        L.l(msg);
    }

    /**
     * isPaused records what the user last chose, so each tap switches between start and pause.
     */
    private void doPlayOrPause() {
        if (isPaused) {
            mVideoView.start();
            mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
        } else {
            mVideoView.pause();
            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
        }

        isPaused = !isPaused;
    }

    /**
     * Same setup as updateCoverPaintView without the default box. It is skipped when the player
     * has no width yet.
     */
    private void setCoverPaintViewAbout() {
        if (firstTimeTag) {
            if (mVideoView.getWidth() > 0) {
                coverPaintView.setViewWidthHeight(mVideoView.getWidth(), mVideoView.getHeight());
                Bitmap resultBitmap = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(), Bitmap.Config.ALPHA_8);
                coverPaintView.setBackgroundBitmap(resultBitmap, AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(this, DrawToolFactory.RECT_STYLE));
                coverPaintView.setDrawToolAlpha(80);
            }
            firstTimeTag = false;
        }
    }


    @Override
    protected void onPause() {
        // The position is saved before pausing, so onResume can seek back to it.
        mPlayedTime = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The screen size is refreshed before playback resumes, so the next prepare scales to the
        // current display.
        getScreenSize();
        mVideoView.seekTo(mPlayedTime);
        mVideoView.start();

        if (mVideoView.getVideoHeight() != 0) {
            mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Breaks the 200 ms tick chain, which would otherwise keep reposting and touching views
        // after the activity is gone.
        myHandler.removeMessages(PROGRESS_CHANGED);
        super.onDestroy();
    }

    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();
    }

    /**
     * Fits the video into the screen area left after the title and bottom bars, keeping its aspect
     * ratio, then asks myHandler to rebuild the overlay at that size. Example: a 1080 by 1600 area
     * and a 1920 by 1080 video give a height of 1080 * 1080 / 1920 = 607, so the player is sized
     * 1080 by 607.
     */
    private void setVideoScale(int flag) {
        if (flag == SCREEN_DEFAULT) {
            //获取视频的原本高度和宽度
            int videoWidth = mVideoView.getVideoWidth();
            int videoHeight = mVideoView.getVideoHeight();
            int width = mScreenWidth;
            int height = mScreenHeight - titleMenuLayout.getHeight() - bottomSettingLayout.getHeight();

            if (videoWidth > 0 && videoHeight > 0) {
                // Compares aspect ratios by cross-multiplying, with no division. Equal ratios keep
                // the full area unchanged.
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                }
            }
            mVideoView.setVideoScale(width, height);
            L.l("size: [" + width + ", " + height + "]");
            myHandler.sendEmptyMessage(UPDATE_COVER_PAINT);
        }
    }

    /**
     * Returns the larger of two ints; on a tie both are the same value.
     */
    private int Max(int a, int b) {
        return a <= b ? b : a;
    }

    private int Min(int a, int b) {
        return a > b ? b : a;
    }
}
