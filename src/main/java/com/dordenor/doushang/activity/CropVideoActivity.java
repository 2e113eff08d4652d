/*
 * Lets the user pick one video, play it, draw a box over it and choose a time range, then runs
 * FFmpegCmd on a worker thread to crop the picture, blur boxed areas with delogo, or trim the
 * time. A picked path goes into mCurrentVideoPath and the video view. Once the view is prepared,
 * setVideoScale sizes it and posts UPDATE_COVER_PAINT so myHandler fits the drawing overlay to it.
 * The range bar stores start and end seconds through MyConfig, and the save methods read them back
 * when they build the command. While FFmpeg runs, mHandler shows the waiting dialog and
 * mProcessHandler polls progress and reports the result; KuaiquConfig's save count decides whether
 * a save is a free trial or must pass adjustUserRules.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ffmpegcmd.FFmpegCmd;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.utils.SecurityUtil;
import com.welvevia.kuaiqu.crop.util.FileUtils;
import com.welvevia.kuaiqu.model.Rect;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;
import com.welvevia.kuaiqu.view.MyVideoView;
import com.dordenor.doushang.ui.view.RangeSeekBar;
import com.welvevia.kuaiqu.view.drawtool.DrawTool;
import com.welvevia.kuaiqu.view.drawtool.DrawToolFactory;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.HardDecodeUtils;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * 裁剪视频
 *
 */
public class CropVideoActivity extends Activity {

    /**
     * 时间裁剪按钮
     */
    private ImageButton mCutBtn = null;
    /**
     * 播放/暂停按钮
     */
    private ImageButton mPlayPauseBtn = null;
    /**
     * 选择视频
     */
    private ImageButton mPlaySelectBtn = null;
    /**
     * 底部设置区域
     */
    private LinearLayout bottomSettingLayout;
    /**
     * Title bar; setVideoScale subtracts its height, with the bottom panel's, from the screen
     * height to find the space left for the video.
     */
    private RelativeLayout titleMenuLayout;
    /**
     * Toggled only by doPlayOrPause; true means the next tap starts playback and shows the stop
     * icon.
     */
    private boolean isPaused = false;

    /**
     * Request code for a result that carries the path in the KEY_PATH extra, handled in
     * onActivityResult.
     */
    private static final int LOAD_FROM_VIDEO = 100;
    /**
     * Request code shared by openSelectMedia and the select button, so both picker launches end in
     * the same onActivityResult branch.
     */
    private static final int REQUEST_MEDIA_SELECT_VIDEO = 101;

    /**
     * myHandler code, posted 200 ms after a new video is picked so that the overlay is rebuilt
     * with a default crop box.
     */
    private static final int DEFAULT_COVER_PAINT = 3;

    private Button mCropButton;

    private static final boolean DEBUG = true;
    private static final String TAG = "CropVideoActivity";
    /**
     * Items returned by the media picker; onActivityResult loops over them, though the picker is
     * opened for a single video.
     */
    private List<MediaItem> mMediaSelectedList;
    /**
     * 时间设置完成按钮
     */
    private ImageButton mDownTimeLayout;
    /**
     * 播放时间拖动设置区域
     */
    private RelativeLayout mTimeSettingLayout;
    /**
     * 拖动条设置播放时间
     */
    private RangeSeekBar mVideoRangeSeekBar;
    /**
     * 显示选择的时间
     */
    private TextView showVideoTimeTitle;
    /**
     * 上一步
     */
    private ImageButton mDrawBackButton;
    /**
     * 下一步
     */
    private ImageButton mDrawTowardButton;
    /**
     * 清除
     */
    private ImageButton mDrawClearButton;

    /**
     * Overlay on top of the video where the user draws rectangles; its draw-tool list gives the
     * boxes that become crop or delogo filters.
     */
    private CoverPaintDrawView coverPaintView;
    /**
     * 现在视频路径
     */
    private String mCurrentVideoPath;
    /**
     * Static, so these view references belong to the class rather than one instance; each
     * initViews call reassigns them.
     */
    private static MyVideoView mVideoView;
    private static SeekBar mSeekBar;
    private static TextView mDurationTextView;
    private static TextView mPlayedTextView;
    /**
     * Filled by getScreenSize in onResume and read by setVideoScale to fit the video.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;
    /**
     * Flags for setVideoScale; it resizes only for SCREEN_DEFAULT.
     */
    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;
    private static final int TIME = 5000;
    /**
     * Codes for myHandler; UPDATE_COVER_PAINT has the same value as MSG_UPDATE, but they go to
     * different handlers, so they never meet.
     */
    private static final int UPDATE_COVER_PAINT = 1;
    private static final int SHOW_COVER_PAINT = 2;
    private static final int PROGRESS_CHANGED = 0;
    /**
     * Sent to mHandler from the worker thread so that the waiting dialog is created and shown on
     * the main thread.
     */
    private static final int PROGRESS_BEGIN = 19;
    /**
     * Intent extra key for the video path, read in onCreate and in the LOAD_FROM_VIDEO result.
     */
    public static final String KEY_PATH = "file_path";
    public static final String SHARED_PREFERENCE_NAME = "caijianqie_android";
    /**
     * 首次初始化画框视图
     */
    private boolean firstTimeTag = true;
    /**
     * Playback position in milliseconds, saved in onPause and sought to in onResume; reset to 0
     * when a new video is loaded.
     */
    private int mPlayedTime = 0;

    /**
     * 等待对话框
     */
    private ProgressDialog mWaitingDialog = null;

    /**
     * 更新处理进度
     */
    private int MSG_UPDATE = 1;

    /**
     * Posted by a worker after a successful run; hides the dialog and opens
     * FinishedWatermarkActivity.
     */
    private int MSG_FINISH = 2;

    /**
     * Posted by a worker for any unsuccessful run, which includes a cancel from the dialog button.
     */
    private int MSG_ERROR = 3;

    /**
     * 视频编辑进度
     */
    private Handler mProcessHandler = new Handler() {

        // Runs on the main thread; MSG_UPDATE starts a self-reposting poll that turns FFmpeg's
        // current time into a percentage for the dialog.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_UPDATE) {
                // Drops any pending poll before scheduling the next, so that only one poll chain
                // is alive even if MSG_UPDATE is sent again.
                this.removeMessages(MSG_UPDATE);

                //当前处理进度的百分比
                int current = FFmpegCmd.nativeGetCurrTime();
                // Multiplying before dividing keeps integer precision. For example, 30000 against
                // a 60000 ms duration gives 50. An unknown duration (0) gives 0.
                current = mVideoView.getDuration() > 0 ? current * 100 / mVideoView.getDuration() : 0;

                // A 0 or 100+ percent, which occurs before FFmpeg reports time, leaves the dialog
                // text alone and polls again in 100 ms. For example, 15000 against a 60000 ms
                // duration shows 25% and polls again after one second.
                if (current > 0 && current < 100 && mVideoView.getDuration() > 0) {
                    mWaitingDialog.setMessage("当前处理进度:" + current + "%");
                    sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                } else {
                    sendEmptyMessageDelayed(MSG_UPDATE, 100);
                }
            } else if (msg.what == MSG_FINISH) {
                // Ending the poll chain here is needed, since it would otherwise keep reposting
                // after the job is done.
                this.removeMessages(MSG_UPDATE);
                hideWaitingDialog();
                Toast.makeText(CropVideoActivity.this, "恭喜!处理视频成功!", Toast.LENGTH_SHORT).show();
                // The finished screen is started on top; this activity is not finished.
                Intent intent = new Intent(CropVideoActivity.this, FinishedWatermarkActivity.class);
                startActivity(intent);
            } else if (msg.what == MSG_ERROR) {
                // Stops polling before the dialog closes, as on success.
                this.removeMessages(MSG_UPDATE);
                Toast.makeText(CropVideoActivity.this, "已取消处理任务操作!", Toast.LENGTH_SHORT).show();
                hideWaitingDialog();
            }
        }
    };

    /**
     * 开始处理时显示等待对话框
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // PROGRESS_BEGIN is the only message this handler acts on.
            if (msg.what == PROGRESS_BEGIN) {
                showWaitingDialog();
            }
        }
    };

    /**
     * Chooser popup built by showSaveMethodPopupWindow; its two button listeners dismiss it before
     * starting the job.
     */
    private PopupWindow hardDecodePopupWindow;

    /**
     * 提供一个弹出窗口，选择软解码或硬解码
     *
     * @param context
     * @param parent
     * @param cmd
     * @param show    为true时只裁剪时间
     */
    public void showSaveMethodPopupWindow(Context context, View parent, final String cmd, final boolean show) {
        // 显示窗口
        View view = LayoutInflater.from(context).inflate(R.layout.popup_decode_menu, null); // 引入窗口配置文件

        // Soft decode runs hwDealVideoRepaint with hd false; hard decode with hd true. Both pass
        // cmd and show through unchanged.
        Button softDecodeBtn = view.findViewById(R.id.soft_decode);
        Button hardDecodeBtn = view.findViewById(R.id.hard_decode);


        softDecodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the chooser before the background job starts and the waiting dialog
                // appears.
                if (hardDecodePopupWindow.isShowing() && hardDecodePopupWindow != null) {
                    hardDecodePopupWindow.dismiss(); //关闭弹出窗口
                }
                // With hd false no hardware decoder is looked up, so the libx264 branches of
                // hwDealVideoRepaint are used.
                hwDealVideoRepaint(mCurrentVideoPath, cmd, false, show);
            }
        });

        hardDecodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hardDecodePopupWindow.isShowing() && hardDecodePopupWindow != null) {
                    hardDecodePopupWindow.dismiss(); //关闭弹出窗口
                }
                // With hd true HardDecodeUtils is asked for a decoder name; if it returns null the
                // job still runs on the libx264 branches.
                hwDealVideoRepaint(mCurrentVideoPath, cmd, true, show);
            }
        });

        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        hardDecodePopupWindow = new PopupWindow(view, RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT, true);
        hardDecodePopupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views as usual.
        hardDecodePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // 设置背景
        hardDecodePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiangce_bg));
        // Shown centred over the parent window with no offset.
        hardDecodePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏等待
     */
    public void hideWaitingDialog() {

        // The dialog is created lazily in showWaitingDialog, so it may not exist yet.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * 显示等待对话框
     */
    public void showWaitingDialog() {

        // One dialog is reused; an existing one is dismissed first so that the settings below
        // apply to a fresh show.
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
        } else {
            mWaitingDialog.dismiss();
        }

        mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitingDialog.setMessage("稍等,正在处理视频中...");
        mWaitingDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot close it; the negative button is the only way to
        // stop the job.
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_it),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(CropVideoActivity.this, "取消处理任务，稍等...", Toast.LENGTH_SHORT).show();
                        // Asks the native job to stop; the dialog stays up until the worker sees a
                        // non-success result and posts MSG_ERROR.
                        FFmpegCmd.nativeStopSave();
                    }
                });

        mWaitingDialog.show();
    }


    /**
     * 去掉空格
     *
     * @param filePath
     * @return
     */
    private String dealVideoSpacePath(String filePath, String newfilePath) {

        // Two modes. With a null newfilePath, a path with spaces is renamed to the same path
        // without spaces, for example "/sdcard/My Clip.mp4" becoming "/sdcard/MyClip.mp4", and a
        // path without spaces is returned untouched. With a target given, filePath is renamed back
        // to it. A path with spaces always overrides the given target.
        if (!TextUtils.isEmpty(filePath) && (filePath.contains(" ") || filePath.contains(" "))) {
            newfilePath = filePath.replaceAll(" ", "");
        } else {
            if (newfilePath == null) {
                return filePath;
            }
        }

        // In the rename-back call on a path that never had spaces, both File objects name the same
        // file, so it exists, success stays false and filePath is returned unchanged.
        File videoFile = new File(filePath);
        File videoFileNew = new File(newfilePath);

        boolean success = false;
        if (videoFileNew.exists()) {
            // A file already at the new path is kept as it is.
            success = false;
        } else {
            try {
                videoFileNew.createNewFile();
                success = videoFile.renameTo(videoFileNew);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the new absolute path on success. If the rename failed, the original path is
        // returned, where the file still is.
        if (success) {

            return videoFileNew.getAbsolutePath();
        }

        return filePath;
    }

    /**
     * 是否裁剪视频
     *
     * @return
     */
    private boolean adjustVideoTime() {

        // True means a time cut is wanted. The stored range equals the whole video only when min
        // is 0 and max is the full length in whole seconds: for a 10 s video, 0..10 gives false
        // and 2..10 gives true. updateCoverPaintView resets the range to exactly that.
        int min = MyConfig.getCropVideoTimeMin(CropVideoActivity.this);
        int max = MyConfig.getCropVideoTimeMax(CropVideoActivity.this);

        if (min == 0 && max == getCurrentVideoDurationSecond()) {

            return false;
        }

        return true;
    }

    /**
     * 硬件处理
     *
     * @param filePath
     * @param cmd
     * @param hd       为true时使用硬件解码
     * @param show     为true时只裁剪时间
     */
    private void hwDealVideoRepaint(final String filePath, final String cmd, final boolean hd,
                                    final boolean show) {

        // FFmpegCmd.run blocks until the job ends, so it runs on its own thread and talks to the
        // UI only through the two handlers.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The output gets a generated crop-prefixed .mp4 name in the app's video folder;
                // the same name is later used for the thumbnail.
                String name = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO_CROP, ".mp4");

                String newFilePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName)
                        + File.separator + name;

                // The source is renamed to a space-free path for the run and renamed back after it
                // in both result branches.
                String videoPath = dealVideoSpacePath(filePath, null);
                new File(newFilePath).getParentFile().mkdirs(); // the app folder may not exist yet

                // A decoder name placed as -vcodec before -i selects the input decoder; it stays
                // null for soft decoding or when no hardware decoder is found.
                String cpuABI = null;
                if (hd) {

                    cpuABI = HardDecodeUtils.getHardDecoderName(CropVideoActivity.this, videoPath);
                }

                // Seconds from the range bar, or 0 and the full length after updateCoverPaintView,
                // formatted as HH:MM:SS, for example 75 becoming 00:01:15.
                int startL = MyConfig.getCropVideoTimeMin(CropVideoActivity.this);
                int endL = MyConfig.getCropVideoTimeMax(CropVideoActivity.this);

                String start = getFormatVideoTime(startL);
                String end = getFormatVideoTime(endL);

                String[] cmdSplit = null;

                // Six command shapes come from three choices: hardware or libx264, whole length or
                // -ss/-to trim, and, when trimming, whether cmd is applied. Hardware commands
                // always put the yuv420p conversion first in the filter chain.
                if (cpuABI != null) {

                    // Whole length: no -ss or -to, only the filter chain.
                    if (!adjustVideoTime()) {

                        cmdSplit = new String[]{
                                "ffmpeg",
                                "-vcodec", cpuABI, "-y", "-i", videoPath,
                                "-vf", "format=pix_fmts=yuv420p," + cmd,
                                "-y", newFilePath,
                        };
                    } else {

                        // Time-only save: saveCropVideo passes an empty cmd here, so leaving it
                        // out keeps the filter chain from ending in a bare comma.
                        if (show) {
                            cmdSplit = new String[]{
                                    "ffmpeg",
                                    "-vcodec", cpuABI, "-y", "-i", videoPath,
                                    "-ss", start, "-to", end,
                                    "-vf", "format=pix_fmts=yuv420p",
                                    "-y", newFilePath,
                            };
                        } else {
                            cmdSplit = new String[]{
                                    "ffmpeg",
                                    "-vcodec", cpuABI, "-y", "-i", videoPath,
                                    "-ss", start, "-to", end,
                                    "-vf", "format=pix_fmts=yuv420p," + cmd,
                                    "-y", newFilePath,
                            };
                        }
                    }
                } else {

                    if (!adjustVideoTime()) {

                        // Whole length on the software path: the filter is applied and the output
                        // is encoded with libx264.
                        cmdSplit = new String[]{
                                "ffmpeg",
                                "-y", "-i", videoPath,
                                "-vf", cmd,
                                "-vcodec", "libx264",
                                "-y", newFilePath,
                        };
                    } else {

                        if (show) {
                            // Time-only on the software path has no -vf at all and just re-encodes
                            // the trimmed span with libx264.
                            cmdSplit = new String[]{
                                    "ffmpeg",
                                    "-y", "-i", videoPath,
                                    "-ss", start, "-to", end,
                                    "-vcodec", "libx264",
                                    "-y", newFilePath,
                            };
                        } else {
                            cmdSplit = new String[]{
                                    "ffmpeg",
                                    "-y", "-i", videoPath,
                                    "-ss", start, "-to", end,
                                    "-vf", cmd,
                                    "-vcodec", "libx264",
                                    "-y", newFilePath,
                            };
                        }
                    }
                }

                // The handlers were created on the main thread, so the
                // dialog and the progress poll run there while FFmpegCmd.run blocks this worker.
                mHandler.sendEmptyMessage(PROGRESS_BEGIN);
                mProcessHandler.sendEmptyMessage(MSG_UPDATE);
                // Blocks this worker until FFmpeg finishes or nativeStopSave stops it.
                int result = FFmpegCmd.run(cmdSplit);

                // 100 is success. Any other result, such as 1 for a cancel, posts MSG_ERROR.
                if (result == 100) {
                    // On success a thumbnail is written and the media scanner told of the new file
                    // before the source is renamed back.
                    saveFinishVideoThumbnail(newFilePath, name);
                    ImageUtil.fileScan(CropVideoActivity.this, newFilePath);
                    // Restores the source's original name; the result only reassigns the local
                    // variable.
                    videoPath = dealVideoSpacePath(videoPath, filePath);
                    mProcessHandler.sendEmptyMessage(MSG_FINISH);
                } else {
                    videoPath = dealVideoSpacePath(videoPath, filePath);
                    mProcessHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }).start();
    }

    /**
     * 处理重画的视频
     *
     * @param srcFilePath
     * @param cmd
     */
    private void dealVideoRepaint(final String srcFilePath, final String cmd) {

        // 检测它是否为使用限制
        if (KuaiquConfig.getRepaintVideoSaveCount(this) >= KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {

            // Below KuaiquConfig.MAX_SAVE_VIDEO_COUNT each save is a trial that bumps the stored
            // count; at or above it each save must pass adjustUserRules or stops here.
            if (adjustUserRules() == false) {
                return;
            }
        } else {
            int saveCount = KuaiquConfig.getRepaintVideoSaveCount(this);
            saveCount++;
            KuaiquConfig.setRepaintVideoSaveCount(this, saveCount);
        }

        new Thread(
                new Runnable() {

                    @Override
                    public void run() {

                        String name = FileUtils.generateFileName(FileUtils.PREFIX_VIDEO_CROP, ".mp4");

                        String newFilePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName)
                                + File.separator + name;

                        // The command is one string split on spaces, so every token, both paths
                        // included, must be free of spaces; that is why the source goes through
                        // dealVideoSpacePath. For example "ffmpeg -y -i /a/b.mp4 -vf
                        // delogo=x=10:y=20:w=50:h=30 /o/c.mp4" splits into seven arguments.
                        String str = "ffmpeg -y -i %s -vf " + cmd + " %s";
                        String filePath = dealVideoSpacePath(srcFilePath, null);

                        String str2 = String.format(str, filePath, newFilePath);
                        String[] cmdSplit = str2.split(" ");
                        int len = cmdSplit.length;

                        mHandler.sendEmptyMessage(PROGRESS_BEGIN);
                        mProcessHandler.sendEmptyMessage(MSG_UPDATE);
                        int result = FFmpegCmd.run(cmdSplit);

                        if (result == 100) {
                            saveFinishVideoThumbnail(newFilePath, name);
                            ImageUtil.fileScan(CropVideoActivity.this, newFilePath);
                            // Renames the source back to srcFilePath; the returned path only
                            // overwrites the local string.
                            str2 = dealVideoSpacePath(filePath, srcFilePath);
                            mProcessHandler.sendEmptyMessage(MSG_FINISH);
                        } else {
                            str2 = dealVideoSpacePath(filePath, srcFilePath);
                            mProcessHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    }
                })

                .start();
    }

    /**
     * 存储最终视频缩图
     *
     * @param finishFile 定义路径
     * @param name       xx.mp4
     */
    private void saveFinishVideoThumbnail(String finishFile, String name) {
        // Drops the extension, so "name.mp4" yields a thumbnail file called "name" beside the
        // video, written as PNG data.
        name = name.substring(0, name.lastIndexOf("."));
        String filePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName)
                + File.separator + name;
        Bitmap bitmap = getVideoBitmap(finishFile);
        saveCurrentBitmap(bitmap, filePath);
    }


    /**
     * 保存当前的截图
     *
     * @param filePath
     */
    public String saveCurrentBitmap(Bitmap bitmap, String filePath) {

        // Returns "" for a null bitmap or when the temp image folder cannot be made; otherwise
        // returns filePath, also when writing threw an IOException.
        if (bitmap == null) {
            return "";
        }

        File file = new File(filePath);

        File tempFile = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));

        if (!tempFile.exists()) {

            if (!tempFile.mkdirs()) {

                return "";
            }
        }

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);// 新建一个内容为空的文件

            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush(); // 刷新
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fos.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return filePath;
    }

    /**
     * 得到视频的一帧缩图
     *
     * @param
     * @return
     */
    private Bitmap getVideoBitmap(String filePath) {

        // An empty or null path yields no bitmap, and saveCurrentBitmap then writes nothing.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        Uri uri = Uri.fromFile(new File(filePath));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            retriever.setDataSource(this, uri);
            // Without a time argument the retriever picks a representative frame rather than a
            // fixed position.
            bitmap = retriever.getFrameAtTime();
        } finally {
            try {
                // Release runs in finally so the retriever is freed even when setDataSource
                // throws; that exception still reaches the caller.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_black(this);
        setContentView(R.layout.activity_main_cut_video);
        titleMenuLayout = findViewById(R.id.title_layout);
        bottomSettingLayout = findViewById(R.id.bottom_setting_layout);
        Intent intent = getIntent();
        // May be null when no path extra is sent; initViews then shows the play icon and loads
        // nothing until a video is picked.
        mCurrentVideoPath = intent.getStringExtra(KEY_PATH);
        Button backBtn = findViewById(R.id.backButton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 检测它是否为使用限制
        if (KuaiquConfig.getRepaintVideoSaveCount(this) < KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {
            // The hint appears only while the free trial count is below the limit.
            Toast.makeText(this, "画面裁剪请先选择视频然后进行操作。",
                    Toast.LENGTH_LONG).show();
        }

        initViews();
    }


    private void initViews() {
        mDurationTextView = findViewById(R.id.duration);
        mPlayedTextView = findViewById(R.id.has_played);

        mCutBtn = findViewById(R.id.cut);
        mPlayPauseBtn = findViewById(R.id.play_pause);
        mPlaySelectBtn = findViewById(R.id.play_select);
        mCropButton = findViewById(R.id.saveButton);

        coverPaintView = findViewById(R.id.cover_paint);
        mVideoView = findViewById(R.id.vv);
        mTimeSettingLayout = findViewById(R.id.bottom_time_layout);


        mDrawBackButton = findViewById(R.id.draw_back);
        mDrawTowardButton = findViewById(R.id.draw_toward);
        mDrawClearButton = findViewById(R.id.draw_clear);
        mDownTimeLayout = findViewById(R.id.down_time_layout);

        // Each button gets its own listener instance, which tells them apart by view identity; the
        // time layout matches none of its branches, so a click there does nothing.
        mDrawBackButton.setOnClickListener(new MyDrawListener());
        mDrawTowardButton.setOnClickListener(new MyDrawListener());
        mDrawClearButton.setOnClickListener(new MyDrawListener());
        mTimeSettingLayout.setOnClickListener(new MyDrawListener());


        if (!TextUtils.isEmpty(mCurrentVideoPath)) {

            // A height of 0 means no video is loaded yet, so the path is set only then.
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
                // The picker is limited to one video; its result arrives under
                // REQUEST_MEDIA_SELECT_VIDEO.
                MediaOptions options = new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build();
                MediaPickerActivity.open(CropVideoActivity.this, REQUEST_MEDIA_SELECT_VIDEO, options);
            }
        });

        mVideoRangeSeekBar = findViewById(R.id.video_setting_time_range);
        showVideoTimeTitle = findViewById(R.id.show_video_title);
        mVideoRangeSeekBar.setCurrentVideoDuration(getCurrentVideoDurationSecond());
        mVideoRangeSeekBar.setProgressColor(Color.parseColor("#d58596"));
        mVideoRangeSeekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {

            @Override
            public void onRangeChange(double from, double to) {

                // The bar reports percentages; seconds come from integer math before the float
                // assignment. For a 45 s video and 33%, 33*45=1485, and 1485/100 gives 14, so the
                // title shows 14.0 and whole seconds are stored.
                int l = (int) from;
                int r = (int) to;
                float mFrom = l * getCurrentVideoDurationSecond() / 100;
                float mTo = r * getCurrentVideoDurationSecond() / 100;

                String showTime = "时间裁剪:从第" + mFrom + "秒到第" + mTo + "秒";

                showVideoTimeTitle.setText(showTime);

                // Stored for hwDealVideoRepaint and adjustVideoTime, which read these values at
                // save time.
                MyConfig.setCropVideoTimeMin(CropVideoActivity.this, (int) mFrom);
                MyConfig.setCropVideoTimeMax(CropVideoActivity.this, (int) mTo);
                L.l("=======2222====video long:" + mTo);
            }
        });

        // Hides the time panel and brings back the bottom panel; the chosen range stays stored in
        // MyConfig.
        mDownTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) { //完成时间设置，回到底部设置区域
                bottomSettingLayout.setVisibility(View.VISIBLE);
                mTimeSettingLayout.setVisibility(View.INVISIBLE);
            }
        });

        mDownTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) { //完成时间设置，回到底部设置区域
                bottomSettingLayout.setVisibility(View.VISIBLE);
                mTimeSettingLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Swaps the bottom panel for the time range panel.
        mCutBtn.setOnClickListener(new View.OnClickListener() {//时间裁剪按钮

            @Override
            public void onClick(View v) {
                bottomSettingLayout.setVisibility(View.INVISIBLE);
                mTimeSettingLayout.setVisibility(View.VISIBLE);
            }
        });

        mCropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCropVideo();
            }
        });

        mPlayPauseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doPlayOrPause();
            }
        });

        mSeekBar = findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from the PROGRESS_CHANGED loop reports fromUser false, so only real
                // drags seek and the loop does not feed back into seeking.
                if (fromUser == true) {
                    mVideoView.seekTo(progress);
                }
            }
        });

        // Once prepared, the view is scaled, the seek bar gets the duration in milliseconds and
        // playback starts. For 3725000 ms: 3725 s, minute 62, hour 1, second 5, minute 2, shown as
        // 01:02:05.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                setVideoScale(SCREEN_DEFAULT);
                int duration = mVideoView.getDuration();
                Log.d("onCompletion", "" + duration);
                mSeekBar.setMax(duration);
                duration /= 1000;
                int minute = duration / 60;
                int hour = minute / 60;
                int second = duration % 60;
                minute %= 60;
                mDurationTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                mVideoView.start();
                mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
                // Starts the self-reposting playback progress loop in myHandler.
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });

        // Returning true consumes every touch on the video view, so the view itself never handles
        // it.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // Opens the picker 300 ms after setup so the activity is on screen first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openSelectMedia();
            }
        }, 300);
    }

    /**
     * Same single-video picker request as the select button.
     */
    public void openSelectMedia() {
        MediaPickerActivity.open(this, REQUEST_MEDIA_SELECT_VIDEO,
                new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build());
    }

    /**
     * 得到当前视频的秒数时间
     *
     * @return
     */
    private int getCurrentVideoDurationSecond() {

        // Truncates to whole seconds, for example 10999 ms giving 10.
        int duration = mVideoView.getDuration();
        return duration /= 1000;
    }

    /**
     * 将秒数格式化为 时:分:秒
     *
     * @return
     */
    private String getFormatVideoTime(int duration) {

        // For example 3661 seconds gives minute 61, hour 1, second 1, minute 1, shown as 01:01:01.
        int minute = duration / 60;
        int hour = minute / 60;
        int second = duration % 60;
        minute %= 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 重画的视频保存
     */
    public void saveRepaintVideo() {

        // Each drawn box becomes a delogo filter in video pixels, joined by commas into one chain,
        // then passed to dealVideoRepaint.
        ArrayList<DrawTool> list = coverPaintView.getAllDrawToolsList();

        StringBuffer sb = new StringBuffer();

        // Maps view coordinates to video pixels; a 1920-wide video shown 960 wide gives 2.0.
        float scaleW = (float) mVideoView.getVideoWidth() / mVideoView.getWidth(); //视频实际宽高与显示宽高之比
        float scaleH = (float) mVideoView.getVideoHeight() / mVideoView.getHeight();

        L.l("===============repaint scale width:" + scaleW + "=====scale height:" + scaleH);

        int size = list.size();
        for (int i = 0; i < size; i++) {

            Rect rect = getRealRect((int) list.get(i).startX, (int) list.get(i).startY,
                    (int) list.get(i).endX, (int) list.get(i).endY);

            // Same clamping as in saveCropVideo: x and y are at least 1, and a box past the edge
            // is shortened so x + w ends at width minus 1. For example a width of 1920, x 1800 and
            // w 200 give w 119.
            int x = Max((int) (rect.x * scaleW), 1);
            int y = Max((int) (rect.y * scaleH), 1);
            int w = (int) (rect.width * scaleW);
            int h = (int) (rect.height * scaleH);

            if (x + w >= mVideoView.getVideoWidth()) {
                w = mVideoView.getVideoWidth() - x - 1;
            }

            if (y + h >= mVideoView.getVideoHeight()) {
                h = mVideoView.getVideoHeight() - y - 1;
            }

            String text = "";

            text = "delogo=x=" + x + ":y=" + y + ":w=" + w + ":h=" + h + (i == size - 1 ? "" : ",");
            if (i > 0) {
                text = "delogo=x=" + x + ":y=" + y + ":w=" + w + ":h=" + h + (i == size - 1 ? "" : ",");
            }
            sb.append(text);
        }

        if (size > 0) {
            // With no boxes there is nothing to blur, so the job is not started.
            dealVideoRepaint(mCurrentVideoPath, sb.toString());
        } else {
            Toast.makeText(this, "没有处理的地方,请先在水印上画一个标记框!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将坐标分配到画板上得到最后的x,y,width,height
     *
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @return
     */
    public Rect getRealRect(int startX, int startY, int endX, int endY) {

        // Orders the corners so a box drawn in any direction works; (300,200) to (100,50) gives x
        // 100, y 50, width 200, height 150.
        Rect rect = new Rect();

        int startx = Math.min(startX, endX);
        int endx = Math.max(startX, endX);

        int starty = Math.min(startY, endY);
        int endy = Math.max(startY, endY);

        rect.x = startx;
        rect.y = starty;
        rect.width = endx - startx;
        rect.height = endy - starty;

        return rect;
    }

    /**
     * 裁剪视频画面,大小
     */
    public void saveCropVideo() {

        // One box means a picture crop, plus a time trim if a range is set; no box means a
        // time-only trim; more than one box is refused. The trial count is handled before the box
        // count is checked.
        ArrayList<DrawTool> list = coverPaintView.getAllDrawToolsList();
        StringBuffer sb = new StringBuffer();

        float scaleW = (float) mVideoView.getVideoWidth() / mVideoView.getWidth(); //视频实际宽高与显示宽高之比
        float scaleH = (float) mVideoView.getVideoHeight() / mVideoView.getHeight();

        // 检测它是否为使用限制
        if (KuaiquConfig.getRepaintVideoSaveCount(this) >= KuaiquConfig.MAX_SAVE_VIDEO_COUNT) {

            if (adjustUserRules() == false) {
                return;
            }
        } else {
            int saveCount = KuaiquConfig.getRepaintVideoSaveCount(this);
            saveCount++;
            // Tells the user which trial use this is out of KuaiquConfig.MAX_SAVE_VIDEO_COUNT.
            Toast.makeText(
                    this, "您有" + KuaiquConfig.MAX_SAVE_VIDEO_COUNT + "次试用机会，这是第" + saveCount + "次试用，画框区域为视频裁剪保留区域及模糊水印区域。",
                    Toast.LENGTH_LONG).show();
            KuaiquConfig.setRepaintVideoSaveCount(this, saveCount);
        }

        int size = list.size();
        if (size == 1) {

            // The crop box is ordered by getRealRect, so it may be drawn in any direction, then
            // scaled to video pixels. The left and top edges are kept at least at 1.
            Rect rect = getRealRect((int) list.get(0).startX, (int) list.get(0).startY,
                    (int) list.get(0).endX, (int) list.get(0).endY);
            int x = Max((int) (rect.x * scaleW), 1);
            int y = Max((int) (rect.y * scaleH), 1);
            int w = (int) (rect.width * scaleW);
            int h = (int) (rect.height * scaleH);

            // Keeps the crop inside the frame; x + w then ends at most at the video width minus 1.
            if (x + w >= mVideoView.getVideoWidth()) {
                w = mVideoView.getVideoWidth() - x - 1;
            }

            if (y + h >= mVideoView.getVideoHeight()) {
                h = mVideoView.getVideoHeight() - y - 1;
            }

            // libx264 with yuv420p needs an even width and height.
            w -= w % 2;
            h -= h % 2;
            // FFmpeg's crop takes width:height:x:y. For example a view box (100,50)-(500,350) at
            // scale 2 gives crop=800:600:200:100.
            sb.append("crop=" + w + ":" + h + ":" + x + ":" + y);

            // 保存大小需大于100*100
            if (w <= 100 || h <= 100) {
                Toast.makeText(this, "选框区域太小(" + w + "*" + h + "),请重新清除再画框！",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Hardware is tried first; show false applies the crop and adds -ss/-to only if
            // adjustVideoTime reports a changed range.
            hwDealVideoRepaint(mCurrentVideoPath, sb.toString(), true, false);
        } else if (size > 1) {
            Toast.makeText(this, "裁剪视频只能画一个区域。请看道场里的教程如何操作！",
                    Toast.LENGTH_SHORT).show();
        } else {

            // With no box, a save happens only when the time range differs from the whole video;
            // show true then omits the empty filter.
            if (adjustVideoTime()) {
                hwDealVideoRepaint(mCurrentVideoPath, sb.toString(), true, true);
            } else {
                Toast.makeText(this, "没有裁剪或时间区域,请先画框标识裁剪或时间保留区域。请看道场里的教程如何操作！",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 限制用户操作
     *
     * @return
     */
    private boolean adjustUserRules() {

        // 判断用户是否登录
        if (LoginUserManager.isLogin() == false) {

            Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();

            return false;
        }

        // 判断用户是否为VIP
        if (LoginUserManager.isVIP() == false) {

            Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();

            return false;
        }

        // 判断用户的权益
        String userJsonString = SecurityUtil.decrypt(
                LoginUserManager.getLogingUser().getRules(),
                LoginUserManager.getLogingUser().getWebToken());
        // The rules string is decrypted with the user's web token before the VIP watermark right
        // is checked.
        if (RulesAccessManager.hasVipVideoWatermark(userJsonString) == false) {

            Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * 重画，与下一步按钮
     */
    class MyDrawListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Back and toward switch the overlay's redraw direction; clear removes every drawn
            // box.
            if (v == mDrawBackButton) {
                coverPaintView.setRebackDraw(true);
            } else if (v == mDrawClearButton) {
                coverPaintView.clearDrawTool();
            } else if (v == mDrawTowardButton) {
                coverPaintView.setRebackDraw(false);
            }

        }
    }

    /**
     * Returns the larger value; on a tie it returns number2, which is the same number.
     */
    private int Max(int number1, int number2) {

        return number1 <= number2 ? number2 : number1;
    }

    private int Min(int number1, int number2) {

        return number1 > number2 ? number2 : number1;
    }

    /**
     * Menu popup built by showMenuPopupWindow, holding the same clear, back and recover actions as
     * the bottom buttons.
     */
    private PopupWindow popupWindow;

    /**
     * 提供一个弹出窗口
     *
     * @param context
     * @param parent
     */
    public void showMenuPopupWindow(Context context, View parent) {
        // 显示窗口
        View view = LayoutInflater.from(context).inflate(R.layout.popup_repaint_video_menu, null); // 引入窗口配置文件

        Button clearBtn = view.findViewById(R.id.clear);
        Button backDrawBtn = view.findViewById(R.id.back_draw);
        Button recoverBtn = view.findViewById(R.id.recover);


        // These three listeners drive coverPaintView exactly as MyDrawListener does.
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                coverPaintView.clearDrawTool();
            }
        });

        backDrawBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                coverPaintView.setRebackDraw(true);
            }
        });

        recoverBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                coverPaintView.setRebackDraw(false);
            }
        });

        // Focusable, like the decode chooser, so it takes focus while shown.
        popupWindow = new PopupWindow(view, RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // 设置背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiangce_bg));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker or any other result code leaves the current video unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case LOAD_FROM_VIDEO:

                    L.l("=====from video======");
                    if (data != null) {
                        String filePath = data.getStringExtra(KEY_PATH);

                        // Picking the already loaded video only resets the button icon; nothing is
                        // reloaded.
                        if (TextUtils.equals(mCurrentVideoPath, filePath)) {
                            mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                        } else {
                            if (!TextUtils.isEmpty(filePath)) {
                                mCurrentVideoPath = filePath;
                                mVideoView.setVideoPath(filePath);
                                mPlayedTime = 0;
                                mVideoView.seekTo(0);
                                mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                            }
                        }
                    }

                    break;
                // Each item with a new existing path replaces the video; with single selection
                // there is at most one item.
                case REQUEST_MEDIA_SELECT_VIDEO: {
                    mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);

                    if (mMediaSelectedList != null) {
                        for (MediaItem item : mMediaSelectedList) {

                            String path = item.getPathOrigin(this);

                            if (TextUtils.equals(mCurrentVideoPath, path)) {
                                mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
                            } else {
                                if (!TextUtils.isEmpty(path)) {

                                    File file = new File(path);

                                    // The picked file is checked on disk first; a missing file
                                    // only shows a toast and keeps the old video.
                                    if (file.exists()) {

                                        mCurrentVideoPath = path;
                                        mVideoView.setVideoPath(path);
                                        mPlayedTime = 0;
                                        mVideoView.seekTo(0);
                                        // Resets the time title and drawn boxes, then after 200 ms
                                        // DEFAULT_COVER_PAINT rebuilds the overlay with a default
                                        // box and a full time range.
                                        showVideoTimeTitle.setText("裁剪时间尚未设置");
                                        coverPaintView.clearDrawTool();
                                        myHandler.sendEmptyMessageDelayed(DEFAULT_COVER_PAINT, 200);
                                    } else {

                                        Toast.makeText(this, "此文件已经不存在:" + file.getAbsolutePath(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Sizes the overlay to the video view, gives it a blank ALPHA_8 bitmap of that size, installs
     * a rectangle tool at alpha 80, optionally adds the default crop box, and resets the stored
     * range to 0..full length.
     */
    private void updateCoverPaintView(boolean addDefaultCoverPaint) {
        coverPaintView.setViewWidthHeight(mVideoView.getWidth(), mVideoView.getHeight()); //视图的宽高
        Bitmap Bit = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(), Bitmap.Config.ALPHA_8);
        coverPaintView.setBackgroundBitmap(Bit, AbstractDrawView.SHOW_TYPE.SCALE,
                AbstractDrawView.POSITION.CENTER_CENTER);

        //设置画框工具
        coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(CropVideoActivity.this, DrawToolFactory.RECT_STYLE));
        coverPaintView.setDrawToolAlpha(80);

        if (addDefaultCoverPaint) {
            coverPaintView.addDefaultCropVideoDrawTool();
        }

        // 重置时间裁剪范围
        MyConfig.setCropVideoTimeMin(this, 0);
        L.l("===========video long:" + getCurrentVideoDurationSecond());
        // Uses the duration in seconds at call time; adjustVideoTime later compares the stored max
        // against it.
        MyConfig.setCropVideoTimeMax(this, getCurrentVideoDurationSecond());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        L.l("=============onWindowFocus======");
        // Posted on every focus change; setCoverPaintViewAbout acts only the first time.
        myHandler.sendEmptyMessage(SHOW_COVER_PAINT);
    }

    /**
     * Cuts at the first dot, so "/a/clip.v1.mp4" at 320 by 240 gives "clip-320-240"; a name
     * without a dot gives "gif-320-240".
     */
    private String generateGifName(String filePath, int w, int h) {
        String name = new File(filePath).getName();
        int index = name.indexOf('.');
        if (index != -1) {
            name = name.substring(0, index);
        } else {
            name = "gif";
        }

        return name + "-" + w + "-" + h;
    }

    /**
     * The icon shows the next action: stop while playing, play while paused.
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

    private void setCoverPaintViewAbout() {
        // firstTimeTag is cleared even if the view has no width yet, so this setup is tried once;
        // later sizing comes from UPDATE_COVER_PAINT and DEFAULT_COVER_PAINT.
        if (firstTimeTag) {
            if (mVideoView.getWidth() > 0) {
                coverPaintView.setViewWidthHeight(mVideoView.getWidth(), mVideoView.getHeight()); //视图的宽高
                Bitmap Bit = Bitmap.createBitmap(mVideoView.getWidth(), mVideoView.getHeight(), Bitmap.Config.ALPHA_8);
                coverPaintView.setBackgroundBitmap(Bit, AbstractDrawView.SHOW_TYPE.SCALE,
                        AbstractDrawView.POSITION.CENTER_CENTER);

                //设置画框工具
                coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(CropVideoActivity.this, DrawToolFactory.RECT_STYLE));
                coverPaintView.setDrawToolAlpha(80);
            }
            firstTimeTag = false;
        }
    }

    @Override
    protected void onPause() {
        // The position is saved before pausing so onResume can continue from it.
        mPlayedTime = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mPlayPauseBtn.setBackgroundResource(R.drawable.play_red);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The screen size is refreshed here before setVideoScale needs it.
        getScreenSize();
        mVideoView.seekTo(mPlayedTime);
        mVideoView.start();

        // Height 0 means nothing is loaded, so the play icon is kept.
        if (mVideoView.getVideoHeight() != 0) {
            mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the playback progress loop, which otherwise reposts every 200 ms.
        myHandler.removeMessages(PROGRESS_CHANGED);
        super.onDestroy();
    }

    /**
     * 更新播放进度条与画框视图
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED: {

                    // Milliseconds, matching the seek bar maximum set in onPrepared.
                    int total = mVideoView.getCurrentPosition();
                    mSeekBar.setProgress(total);

                    total /= 1000;
                    int minute = total / 60;
                    int hour = minute / 60;
                    int second = total % 60;
                    minute %= 60;
                    mPlayedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                    // Re-posts itself every 200 ms until onDestroy removes PROGRESS_CHANGED.
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 200);
                }
                break;
                case UPDATE_COVER_PAINT:
                    mPlayPauseBtn.setBackgroundResource(R.drawable.stop_red);
                    updateCoverPaintView(false);
                    break;

                case SHOW_COVER_PAINT:
                    setCoverPaintViewAbout();
                    break;
                case DEFAULT_COVER_PAINT:
                    updateCoverPaintView(true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        // Display size in pixels, read by setVideoScale.
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();
    }

    /**
     * 设置视频
     *
     * @param flag
     */
    private void setVideoScale(int flag) {

        // Fits the video into the space between the title and bottom panels, keeping its aspect
        // ratio. Screen width 1080, space height 1500 and video 1920x1080: 1920*1500 exceeds
        // 1080*1080, so height becomes 1080*1080/1920 = 607 and width stays 1080.
        if (flag == SCREEN_DEFAULT) {

            //设置视频播放区域的大小
            int videoWidth = mVideoView.getVideoWidth();
            int videoHeight = mVideoView.getVideoHeight();
            int width = mScreenWidth;
            int height = mScreenHeight - titleMenuLayout.getHeight() - bottomSettingLayout.getHeight();
            if (videoWidth > 0 && videoHeight > 0) {

                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                }
            }
            mVideoView.setVideoScale(width, height);
            L.l("size: [" + width + ", " + height + "]");

            // The overlay is then refitted to the new view size through
            // updateCoverPaintView(false).
            myHandler.sendEmptyMessage(UPDATE_COVER_PAINT);
        }
    }

    private void logd(String msg) {
        L.l(msg);
    }
}
