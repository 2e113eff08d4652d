/*
 * Turns a pasted share link into a downloaded video file. The search button passes the text to
 * startSearch, which starts an AnalyzerTask with this activity as its listener. Its onAnalyzed
 * callback builds a Downloader and adds it to the shared downloadQueue. The queue's callbacks then
 * drive the progress bar, save a PNG thumbnail and run a media scan for each finished "video-"
 * entry, and open FinishedWatermarkActivity when the whole queue is done. A stored counter lets
 * requests through until it reaches KuaiquConfig.MAX_SAVE_VIDEO_COUNT; after that, each request
 * must pass adjustUserRules. Analyzer errors reach the screen as toasts through mHandler.
 */
package com.dordenor.doushang.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fly.video.downloader.util.content.analyzer.AnalyzerTask;
import com.fly.video.downloader.util.content.analyzer.app.DouyinV2;
import com.fly.video.downloader.util.io.FileStorage;
import com.fly.video.downloader.util.io.L;
import com.fly.video.downloader.util.model.Video;
import com.fly.video.downloader.util.network.DownloadQueue;
import com.fly.video.downloader.util.network.Downloader;
import com.syvolin.manager.LoginUserManager;
import com.syvolin.manager.RulesAccessManager;
import com.syvolin.utils.SecurityUtil;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.view.AppQuitDialog;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DouyinMainActivity extends AppCompatActivity implements AnalyzerTask.AnalyzeListener, DownloadQueue.QueueListener {

    protected Button searchButton;
    protected EditText inputEditText;
    protected Button backButton;
    protected ImageButton clearButton;
    protected ProgressBar progressBar;
    /**
     * Holds the rating dialog while it is open; each of its two buttons dismisses it through this
     * field and then sets the field back to null.
     */
    private Dialog dialog=null;
    /**
     * The last Video handed to onAnalyzed(Video, boolean). It is compared by reference, so the
     * same instance delivered twice starts no second download.
     */
    public Video video = null;
    /**
     * One queue is reused across analyses: onAnalyzed clears it and registers this activity as its
     * listener again before adding the new download.
     */
    protected DownloadQueue downloadQueue = new DownloadQueue();
    /**
     * The what code that mHandler reacts to; onAnalyzeError posts its messages with it.
     */
    public static int ERROR_MESSAGE = 1;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * its toasts run there whichever thread calls onAnalyzeError. Messages with any other what
     * value are dropped.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == ERROR_MESSAGE) {
                Toast.makeText(DouyinMainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_main_activity);
        Window window = getWindow();
        //设置透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //状态栏使用浅色背景下的深色图标
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        searchButton = (Button)findViewById(R.id.search_button);
        inputEditText = (EditText)findViewById(R.id.video_search_editor);
        backButton = (Button)findViewById(R.id.return_douyin);
        clearButton = (ImageButton)findViewById(R.id.clear_button);
        // Only empties the input field; nothing else is reset.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.setText("");
            }
        });
        progressBar = (ProgressBar)findViewById(R.id.progress);

        inputEditText.clearFocus();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果没有登录，跳转到登录页面，并提示登录
                if (!LoginUserManager.isLogin()) {
                    Toast.makeText(DouyinMainActivity.this,"请先登录，否则无法解析数据！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(DouyinMainActivity.this, LoginUserActivity.class);
                    startActivity(intent);
                }else{
                    // The method argument is the DouyinV2.METHOD3 constant, turned into a string
                    // by joining it to an empty string.
                    startSearch(""+DouyinV2.METHOD3);
                }

            }
        });
        // The clipboard is read once, at creation, so a link copied while this screen is open has
        // to be pasted by hand.
        inputEditText.setText(DouyinMainActivity.getClipContent(this));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with RESULT_OK and an empty Intent, so a caller that used
                // startActivityForResult sees success with no extras.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Returns the text of the first clip item. It returns an empty string when there is no
     * clipboard service, no clip, no items, or a first item with no text, such as a clip that
     * holds only a URI.
     */
    public static String getClipContent(Context context) {
        String content = "";
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard!=null&&clipboard.hasPrimaryClip()&&clipboard.getPrimaryClip().getItemCount()>0) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (text != null){
                content = String.valueOf(text);
                if (!TextUtils.isEmpty(content)) return content;
                return "";
            }
        }
        return "";
    }


    /**
     * Below the limit the input must not be empty, and the counter goes up by one as soon as the
     * task starts, not when the download succeeds. For example, with a stored count of 2 and a
     * limit of 3, this request runs and stores 3, so the next request goes through
     * adjustUserRules. At or above the limit the counter is not raised again and the text is sent
     * without the empty check.
     */
    protected void startSearch(String method) {

        if (KuaiquConfig.getDouyinSaveCount(this)<KuaiquConfig.MAX_SAVE_VIDEO_COUNT){

            String shareUrl = inputEditText.getText().toString();
            if(TextUtils.isEmpty(shareUrl)){
                Toast.makeText(this,"请先复制视频平台的分享链接，步骤为在平台视频页【点击转发】，然后【复制链接】即可！", Toast.LENGTH_SHORT).show();
                return ;
            }else{
                Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
                // Results come back to onAnalyzed, onAnalyzeError or onAnalyzeCanceled because
                // this activity is passed as the listener.
                new AnalyzerTask(this, this).execute(shareUrl,method);
                KuaiquConfig.setDouyinSaveCount(this,KuaiquConfig.getDouyinSaveCount(this)+1);
            }
        }else{
            if (adjustUserRules()) {
                Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
                new AnalyzerTask(this, this).execute(inputEditText.getText().toString(), method);
            }
        }
    }

    //用户身份校验
    private boolean adjustUserRules() {
        //先判断是否登陆，没登陆跳转登陆页面
        if (!LoginUserManager.isLogin()) {
            // Checks run in order: login, then VIP, then the logged-in user's rules string
            // decrypted with their web token. The first failing check shows its message, may open
            // the login or VIP screen, and returns false so that startSearch starts no task.
            Toast.makeText(this, R.string.need_to_login, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginUserActivity.class));
            return false;
        } else {
            //如果不是VIP，跳转开通VIP页面
            if (!LoginUserManager.isVIP()) {
                startActivity(new Intent(this, BuyVipActivity.class));
                Toast.makeText(this, R.string.need_to_vip, Toast.LENGTH_SHORT).show();
                return false;
            } else if (!RulesAccessManager.hasVipVideoWatermark(SecurityUtil.decrypt(LoginUserManager.getLogingUser().getRules(), LoginUserManager.getLogingUser().getWebToken()))) {
                //提示增加抖音权限
                Toast.makeText(this, R.string.need_to_vip_rules, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    //好评对话框
    protected void showCommentDialog() {
        // The built dialog is kept in the dialog field so the button listeners, which receive only
        // a DialogInterface, can dismiss it and clear the reference.
        AppQuitDialog.Builder builder = new AppQuitDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.comment_title));
        builder.setMessage(getResources().getString(R.string.comment_message));
        builder.setBackButton(getResources().getString(R.string.comment_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // The flag is stored before the store is opened, so it is kept even when
                        // no store app is installed.
                        KuaiquConfig.setInpaintComment(DouyinMainActivity.this, 1);
                        //激活好评
                        DouyinMainActivity.this.dialog.dismiss();
                        DouyinMainActivity.this.dialog=null;
                        try {
                            // A market: URI for this package. When no installed app can handle it,
                            // startActivity throws ActivityNotFoundException and only a toast is
                            // shown.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dordenor.doushang"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_market_installed, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        builder.setConfirmButton(getResources().getString(R.string.comment_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        DouyinMainActivity.this.dialog.dismiss();
                        DouyinMainActivity.this.dialog=null;
                    }
                });
        dialog=builder.createQuitDialog();
        dialog.show();
    }

    /**
     * Values of 100 or more reset the bar to 0, so it empties when the queue reaches 100% instead
     * of staying full; 100 shows 0, while 99 shows 99.
     */
    public void setMainProgress(int value) {
        if (value >= 100) value = 0;
        progressBar.setProgress(value);
    }

    @Override
    public void onAnalyzed(Video video) {
        L.l("==11===video name:"+video.getUrl());
        if(video.getUrl()==null){
            Toast.makeText(this, "解析地址不成功！", Toast.LENGTH_SHORT).show();
        }
        onAnalyzed(video, false);
    }

    @Override
    public void onAnalyzeCanceled() {
        L.l("===11==cancel=====");
    }

    @Override
    public void onAnalyzeError(Exception e) {
        // The exception text goes through mHandler so the toast is shown on the main thread even
        // when this is called from a worker thread.
        Message m = new Message();
        m.what = ERROR_MESSAGE;
        m.obj = e.toString();
        mHandler.sendMessage(m);
    }

    /**
     * The thumbnail path is the video folder plus the file name with its last extension cut off.
     * For example, "抖商水印_42.mp4" becomes "<video folder>/抖商水印_42", and no ".png" is added. A name
     * without a dot makes lastIndexOf return -1, and substring then throws.
     */
    private void saveFinishVideoThumbnail(String path, String fileName) {
        String mSaveFinalImagePath = AllConstanceData.getNamePath(AllConstanceData.VideoPathName) + File.separator +
                fileName.substring(0, fileName.lastIndexOf("."));
        Bitmap thumb = getVideoBitmap(path);
        saveCurrentBitmap(thumb, mSaveFinalImagePath);
    }

    //保存Bitmap到磁盘
    public String saveCurrentBitmap(Bitmap bitmap, String path) {
        if (null == bitmap) {
            return "";
        }
        File file = new File(path);
        File fileDir = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                return "";
            }
        }
        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Returns null for an empty path. Otherwise it returns the frame that MediaMetadataRetriever
     * picks when no time is given, which can itself be null. The retriever is released in finally,
     * so it is freed even if setDataSource throws; that exception then reaches the caller.
     */
    private Bitmap getVideoBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        L.l("====path:"+path);
        Uri uri = Uri.fromFile(new File(path));
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(this, uri);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onQueueDownloaded(DownloadQueue queue, ArrayList<String> failedFiles) {
      startActivity(new Intent(this,FinishedWatermarkActivity.class));
    }

    @Override
    public void onQueueProgress(DownloadQueue queue, long sizeLoaded, long totalSize) {
        if (totalSize <= 0) setMainProgress(0);
        else setMainProgress((int) (sizeLoaded * 100 / totalSize));
    }

    @Override
    public void onDownloaded(String id, Downloader sender) {
        // The id prefix before the first "-" picks the handling. onAnalyzed adds entries as
        // "video-" plus the video id, so "video-42" gives "video"; any other prefix does nothing.
        String type = id.split("-")[0];
        String shortName = sender.getShortFileName();
        switch (type) {
            case "video":
                // 保存视频截图
                saveFinishVideoThumbnail(sender.getFile().getAbsolutePath(), shortName);

                //更新图库列表
                ImageUtil.fileScan(this,sender.getFile().getAbsolutePath());
                Toast.makeText(this, "已下载到我的作品！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onDownloadProgress(String id, Downloader sender, long totalSize, long sizeLoaded) {
        // do nothing
    }

    @Override
    public void onDownloadCanceled(String id, Downloader sender) {
        // do nothing
    }

    @Override
    public void onDownloadError(String id, Downloader sender, Exception e) {
        // do nothing
    }

    public void onAnalyzed(Video video, boolean isMoreParse) {
        // Locked on the activity so that two overlapping analyzer callbacks cannot clear and
        // refill the queue at the same time.
        synchronized (this) {
            if (this.video == video) return;
            this.video = video;
            downloadQueue.clear();
            downloadQueue.setQueueListener(this);
            // The name is a fixed prefix plus the video id, so the same video always maps to the
            // same file; the exists check below relies on this.
            String filename = "抖商水印_" + video.getId()+".mp4";
            //下载后的文件
            Downloader vd = new Downloader(video.getUrl()).setFileAsDCIM(FileStorage.TYPE.VIDEO, filename);
            vd.setShortFileName(filename);
            // An existing file is not downloaded again, but the queue below is still started, now
            // empty.
            if(vd.getFile().exists()){
                Toast.makeText(this,"已经存在！", Toast.LENGTH_SHORT).show();
            }else{
                downloadQueue.add("video-" + video.getId(), vd);
            }

            try {
                // Any exception from start is only printed, so the user sees no message.
                downloadQueue.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
