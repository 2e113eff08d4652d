/*
 * Runs watermarking jobs in the background. Each start Intent carries a serialized
 * WaterMarkingCmd. Its command string is split on spaces and passed to FFmpegCmd.run on a
 * five-thread pool, and a result of 100 counts as success. Picture jobs report each image's
 * outcome through IMG_MANY_ACTION_UPDATE or IMG_MANY_ACTION_CANCEL broadcasts. Any other or
 * missing type takes the video path. There, NotificationHandler polls the native current time once
 * a second, updates the notification and broadcasts the caller's update action. On finish it saves
 * a preview frame; on cancel it deletes partial files; either way it broadcasts the caller's done
 * or cancel action. state, mPercent, mOutFilePath and mWaterMarkingCmd are shared by start
 * intents, the handler and bound clients.
 */
package com.dordenor.doushang.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ffmpegcmd.FFmpegCmd;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.manager.WaterMarkingCmd;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WaterMarkingService extends Service {

    private static final String TAG = "WaterMarkingService";

    /**
     * Picture-job broadcast actions. sendImgManyBroadcast attaches currentIndex, currentTotal and
     * an outputFilePath extra that carries the job's source path.
     */
    public final static String IMG_MANY_ACTION_UPDATE = "img_many_action_update";
    public final static String IMG_MANY_ACTION_CANCEL = "img_many_action_cancel";

    /**
     * Extra read by the video worker task. The value TYPE_HARD_DECODE selects the hard-decode
     * branch.
     */
    public final static String IS_HARD_DECODE = "is_hard_decode";

    public final static String IMG_VIDEO_ACTION_WATERMARKING_DONE = "marking_image_video_action_watermarking_done";
    public final static String IMG_VIDEO_ACTION_WATERMARKING_CANCEL = "marking_image_video_action_watermarking_cancel";
    public final static String IMG_VIDEO_ACTION_WATERMARKING_UPDATE = "marking_iamge_video_action_watermarking_update";





    /**
     * Values of state. WORKING is set on each progress tick, DONE on success and IDLE on cancel.
     * Picture jobs never change it.
     */
    public final static int STATE_IDLE = 0;
    public final static int STATE_WORKING = 1;
    public final static int STATE_DONE = 2;
    /**
     * Milliseconds between progress polls.
     */
    private final static int MSG_UPDATE_DELAYED = 1000;
    private final static String NOTIFICATION_CHANNEL_ID = "watermark_service_channel";
    /**
     * Used for the foreground notification and for every later update and cancel, so they all
     * replace one notification.
     */
    private final static int NOTIFICATION_ID = 10086;
    /**
     * Handler codes for a progress poll, a success, and a cancel or failure.
     */
    private final static int MSG_UPDATE = 100;
    private final static int MSG_FINISH = 101;
    private final static int MSG_CANCEL = 102;
    /**
     * Extra holding the Serializable WaterMarkingCmd. KEY_CMD_TYPE picks the picture or video
     * path.
     */
    public final static String KEY_CMD = "key_cmd";
    public final static String KEY_CMD_TYPE = "key_cmd_type";


    /**
     * Boolean extra. When true, a video intent stops the running native job instead of starting
     * one.
     */
    public final static String KEY_CMD_CANCEL = "key_cmd_cancel";
    public final static String TYPE_PICTURE = "type_picture";
    public final static String TYPE_VIDEO = "type_video";
    public final static String TYPE_HARD_DECODE = "type_hard_decode";
    public final static String TYPE_SOFT_DECODE = "type_soft_decode";
    /**
     * Total video length. It is the divisor for progress, so it must use the same unit as
     * FFmpegCmd.nativeGetCurrTime; zero or a missing value cancels the job.
     */
    public final static String KEY_VIDEO_DURATION = "key_video_duration";
    /**
     * Extras whose String values name the broadcast actions the handler sends on done, cancel and
     * progress, so each caller chooses its own actions.
     */
    public final static String KEY_ACTION_DONE="key_action_done";
    public final static String KEY_ACTION_CANCEL="key_action_cancel";
    public final static String KEY_ACTION_UPDATE="key_action_update";


    public final static String ACTION_WATERMARKING_DONE="marking_action_watermarking_done";
    public final static String ACTION_WATERMARKING_CANCEL="marking_action_watermarking_cancel";
    public final static String ACTION_WATERMARKING_UPDATE="marking_action_watermarking_update";

    /**
     * Every native call runs here, off the main thread. shutdown in onDestroy lets submitted jobs
     * finish but rejects new ones.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Created while the service is constructed on the main thread, so handleMessage runs there.
     */
    private NotificationHandler mHandler = new NotificationHandler();
    /**
     * -1 means no video job is running; while one runs it holds 0 to 100.
     */
    private int mPercent = -1;
    private int state = STATE_IDLE;
    private MyServiceBinder binder;
    private String mOutFilePath = "";
    private WaterMarkingCmd mWaterMarkingCmd;

    @Override
    public IBinder onBind(Intent intent) {
        // Created once, on the first bind, and returned to every client.
        if (binder == null) {
            binder = new MyServiceBinder();
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and above, the service goes foreground with a 0% notification before any work
        // starts. If that fails, the failure is logged and the job still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForeground(NOTIFICATION_ID, createNotification(0));
            } catch (Exception e) {
                L.l(TAG, "startForeground failed: " + e);
            }
        }

        if (intent != null) {
            handleIntent(intent);
        }
        // START_STICKY lets the system restart the service with a null intent, which the check
        // above skips.
        return START_STICKY;
    }

    /**
     * Builds the notification but does not post it. On API 26 and above it first registers the
     * low-importance channel; registering an existing id again does not duplicate it. Below 100
     * percent it is an ongoing progress notification that opens WaterMarkingTasksActivity. At 100
     * or more it can be dismissed and opens FinishedWatermarkActivity.
     */
    private Notification createNotification(int percent) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription (getString(R.string.str_video_watermarking,"0"));
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon (R.drawable.logo)
                .setContentTitle(getString(R.string.app_name));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo));

        if (percent < 100) {
            builder.setContentText (String.format(
                     getString(R.string.str_video_watermarking),percent+""))
                    .setOngoing(true)
                    .setAutoCancel(false);
            builder.setProgress(100, percent, false);

            PendingIntent contentIntent = PendingIntent.getActivity(
                    this, 0,
                    new Intent(this, WaterMarkingTasksActivity.class),
                    PendingIntent.FLAG_IMMUTABLE |
                            PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(contentIntent);

        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0,
                    new Intent(this, FinishedWatermarkActivity.class),
                    PendingIntent.FLAG_IMMUTABLE |
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentText (getString(R.string.str_video_watermarking_done))
                    .setOngoing(false)
                    .setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }

    /**
     * Only TYPE_PICTURE takes the picture path. Every other or missing KEY_CMD_TYPE is handled as
     * a video intent, including cancel requests.
     */
    protected void handleIntent(Intent intent) {
        if (TYPE_PICTURE.equals(intent.getStringExtra(KEY_CMD_TYPE))) {
            if(intent.hasExtra(KEY_CMD)){
                mWaterMarkingCmd = (WaterMarkingCmd) intent.getSerializableExtra(KEY_CMD);
                if(mWaterMarkingCmd == null)
                    return;
                String cmdString = mWaterMarkingCmd.toCmdString(this);
                // An empty command is reported as cancelled for this image without running
                // anything.
                if (TextUtils.isEmpty(cmdString)){
                    sendImgManyBroadcast(IMG_MANY_ACTION_CANCEL,
                            mWaterMarkingCmd.getImgCurrentIndex(),
                            mWaterMarkingCmd.getImgCurrentTotal(),
                            mWaterMarkingCmd.getSrcFilePath());
                    return;
                }
                mOutFilePath = mWaterMarkingCmd.getOutFilePath();
                mSrcFilePath = mWaterMarkingCmd.getSrcFilePath();
                // Splitting on single spaces means no argument may contain a space. For example, a
                // path with one space becomes two arguments.
                String[] cmdValues = cmdString.split(" ");
                final int cmdLen = cmdValues.length;
                // run picture cmd
                final WaterMarkingCmd cmd = mWaterMarkingCmd;
                final String srcFilePath = mSrcFilePath;
                final String outFilePath = mOutFilePath;
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        int result = 0;
                        try {
                            L.l("=========ffmpeg cm run ====begin");
                            result = FFmpegCmd.run(cmdValues);
                            L.l("=========ffmpeg cm run ====end result="+result);
                        } catch (Throwable t) {
                            result = -1;
                            L.l(TAG, "picture watermark error: " + t);
                        }
                        int currentIndex = cmd.getImgCurrentIndex();
                        int currentTotal = cmd.getImgCurrentTotal();
                        // Only 100 counts as success. An exception from the native call becomes -1
                        // and is reported as a cancel.
                        if (result == 100) {
                            sendImgManyBroadcast(IMG_MANY_ACTION_UPDATE,
                                    currentIndex,currentTotal,srcFilePath);
                            ImageUtil.fileScan(WaterMarkingService.this, outFilePath);
                        } else {
                            sendImgManyBroadcast(IMG_MANY_ACTION_CANCEL,
                                    currentIndex,currentTotal,srcFilePath);
                        }
                        // Runs after every picture job, whatever the outcome, to drop foreground
                        // status and remove the notification.
                        stopForeground(true);
                        clearNotification();
                    }
               });
            }
        }
        else {
            L.l("==========video=====");
            onWaterMarkingVideo(intent);
        }
    }

    private void sendImgManyBroadcast(String action, int currentIndex, int currentTotal, String srcFilePath) {
        Intent Intent=new Intent(action);
        Intent.putExtra("currentIndex",currentIndex);
        Intent.putExtra("currentTotal",currentTotal);
        Intent.putExtra("outputFilePath",srcFilePath);
        sendBroadcast (Intent);
    }

    private void onWaterMarkingVideo(Intent intent) {

        // cancel Video cmd
        if (intent.getBooleanExtra(KEY_CMD_CANCEL, false)) {
            // The stop runs on the pool, not the main thread. MSG_CANCEL is sent afterwards even
            // if the stop threw. It uses the cancel action and files set by the previous start
            // intent, because this path returns before the setters below.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        FFmpegCmd.nativeStopSave();
                    } catch (Throwable t) {
                        L.l(TAG, "stop save error: " + t);
                    }
                    mHandler.sendEmptyMessage(MSG_CANCEL);
                }
            });
            return;
        }

        mWaterMarkingCmd = (WaterMarkingCmd) intent.getSerializableExtra(KEY_CMD);
        if(mWaterMarkingCmd == null)
            return;
        String cmdString = mWaterMarkingCmd.toCmdString(this);
        mOutFilePath = mWaterMarkingCmd.getOutFilePath();
        final int allDuration = intent.getIntExtra(KEY_VIDEO_DURATION, 0);
        String actionDone=intent.getStringExtra(KEY_ACTION_DONE);
        String actionUpdate=intent.getStringExtra(KEY_ACTION_UPDATE);
        String actionCancel=intent.getStringExtra(KEY_ACTION_CANCEL);

        // Stored before the first MSG_UPDATE, so every later broadcast for this job uses the
        // caller's actions.
        mHandler.setActionDone(actionDone);
        mHandler.setActionCancel(actionCancel);
        mHandler.setActionUpdate(actionUpdate);



        // A missing KEY_VIDEO_DURATION defaults to 0 and ends the job here with a direct cancel
        // broadcast. Polling never starts, so state and mPercent keep their old values.
        if (TextUtils.isEmpty(cmdString) || allDuration <= 0) {
            // invalid cmd
            L.l(TAG, "invalid video watermark cmd or duration: " + allDuration);
            Intent cancellationIntent=new Intent(actionCancel);
            sendBroadcast(cancellationIntent);
            clearNotification();
            return;
        }
        L.l("=========cmd:"+cmdString);
        String[] cmdValues = cmdString.split(" ");
        final int cmdLen = cmdValues.length;
        // The duration must be set before the first MSG_UPDATE. That message starts the
        // once-a-second poll, which runs until MSG_FINISH or MSG_CANCEL removes it.
        mHandler.setAllDuration(allDuration);
        mHandler.sendEmptyMessage(MSG_UPDATE);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                // Reads the decode choice from the start intent this task captured.
                boolean isHardDecode=TYPE_HARD_DECODE.equals(intent.getStringExtra(IS_HARD_DECODE));
                L.l("===========decode:"+isHardDecode);
                try {
                    if(isHardDecode)
                         result=FFmpegCmd.run(cmdValues);
                    else // 获得是软解码
                        result=FFmpegCmd.run(cmdValues);
                } catch (Throwable t) {
                    result = -1;
                    L.l(TAG, "video watermark error: " + t);
                }
                L.l("======result:"+result);

                // The outcome goes through the handler, so state changes, files and broadcasts are
                // handled on the main thread.
                if (result == 100) {
                    mHandler.sendEmptyMessage(MSG_FINISH);
                } else {
                    mHandler.sendEmptyMessage(MSG_CANCEL);
                }
            }
        });
    }

    /**
     * True only between the first progress tick and a finish or cancel.
     */
    public boolean isWaterMarking() {
        return state == STATE_WORKING;
    }

    public int getState() {
        return state;
    }

    public int getPercent() {
        return mPercent;
    }



    /**
     * Name of the current or last video job's output file, or empty before any job.
     */
    public String getFileName() {
        if (!TextUtils.isEmpty(mOutFilePath)) {
            return new File(mOutFilePath).getName();
        } else {
            return "";
        }
    }


    private String mSrcFilePath = "";
    /**
     * Writes the bitmap as a PNG to fileName and returns fileName. It returns an empty string for
     * a null bitmap or when the AllConstanceData temp directory cannot be created. An IOException
     * is only printed, and fileName is still returned.
     */
    public String saveCurrentBitmap(Bitmap bitmap,String fileName) {

        if(bitmap==null)
            return  "";

        File imageFile = new File(fileName);
        File tempFile=new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));

        if(!tempFile.exists()){
            boolean tFag=tempFile.mkdirs();
            if(!tFag)
                return "";
        }

        try {
            imageFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Returns a representative frame of the video, or null for an empty name. release runs in the
     * finally block even if setDataSource throws.
     */
    private Bitmap  getVideoBitmap(String fileName){

        if(TextUtils.isEmpty(fileName)){
            return  null;
        }

        Uri uri= Uri.fromFile(new File(fileName));
        MediaMetadataRetriever media= new MediaMetadataRetriever();
        try {
            media.setDataSource(this, uri);

            return  media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Deletes a cancelled job's output, watermark image and preview image. Each path may be null,
     * and only existing regular files are removed.
     */
    private void removeFilesWhenTaskIsCancelled(String outFilePath,String watermarkImgPath,String previewVideoImagePath) {
        if(outFilePath!= null){
            File outFile = new File(outFilePath);
            if(outFile.exists() && outFile.isFile())
                outFile.delete();
        }
        if(watermarkImgPath!= null){
            File waterMarkImgFile = new File(watermarkImgPath);
            if(waterMarkImgFile.exists() && waterMarkImgFile.isFile())
                waterMarkImgFile.delete();
        }
        if(previewVideoImagePath!= null){
            File previewVideoImage = new File(previewVideoImagePath);
            if(previewVideoImage.exists() && previewVideoImage.isFile())
                previewVideoImage.delete();
        }
    }

    /**
     * Same content as createNotification, but this one posts it. It does not register the channel;
     * on API 26 and above it relies on onStartCommand having done so.
     */
    private void showNotification(int percent) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo));

        if (percent < 100) {
            builder.setContentText(String.format(
                    getString(R.string.str_video_watermarking),percent+""))
                    .setOngoing(true)
                    .setAutoCancel(false);
            builder.setProgress(100, percent, false);

            PendingIntent contentIntent = PendingIntent.getActivity(
                    this, 0,
                    new Intent(this, WaterMarkingTasksActivity.class),
                    PendingIntent.FLAG_IMMUTABLE |
                            PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(contentIntent);

        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this, 0,
                    new Intent(this, FinishedWatermarkActivity.class),
                    PendingIntent.FLAG_IMMUTABLE |
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentText (getString(R.string.str_video_watermarking_done))
                    .setOngoing(false)
                    .setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Removes the notification by id. It does not end foreground status.
     */
    private void clearNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Holds the current video job's duration and broadcast actions. onWaterMarkingVideo sets them
     * before the first MSG_UPDATE, and each new start overwrites them.
     */
    class NotificationHandler extends Handler {
        int   allDuration=0;
        String action_done="";
        String action_cancel="";
        String action_update="";

      public  void setAllDuration(int value){
            allDuration=value;
        }
        public  void setActionDone(String action){
            action_done=action;
        }
        public  void setActionCancel(String action){
            action_cancel=action;
        }
        public  void setActionUpdate(String action){
            action_update=action;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE) {
                // Removing pending polls first keeps at most one poll queued, even if MSG_UPDATE
                // arrives while another is scheduled.
                removeMessages(MSG_UPDATE);
                state = STATE_WORKING;
                boolean decode = MyConfig.getIsHardDecode(WaterMarkingService.this);
                int currTime = FFmpegCmd.nativeGetCurrTime();
                // The divisor is forced to at least 1 so it is never zero. For example, currTime
                // 45 of duration 180 gives 4500/180 = 25 percent. Results outside 0 to 100 are
                // clamped.
                int tempDuration = allDuration;
                if (tempDuration <= 0)
                    tempDuration = 1;
                int progress = currTime * 100 / tempDuration;

                if (progress < 0)
                    progress = 0;
                else if (progress > 100)
                    progress = 100;
                mPercent = progress;

                showNotification(progress);
                Intent intent=new Intent(action_update);
                intent.putExtra("percent",progress);
                L.l("==========server percent:"+progress);
                sendBroadcast(intent);

                // Reposts itself every MSG_UPDATE_DELAYED milliseconds until a finish or cancel
                // removes it.
                sendEmptyMessageDelayed(MSG_UPDATE, MSG_UPDATE_DELAYED);
            } else if (msg.what == MSG_FINISH) {
                // Shows the dismissible 100% notification, stops polling, and writes a frame of
                // the output as the preview image. The preview is written before the done
                // broadcast goes out.
                mPercent = -1;
                state = STATE_DONE;
                showNotification(100);
                removeMessages(MSG_UPDATE);
                removeMessages(MSG_FINISH);
                ImageUtil.fileScan(WaterMarkingService.this, mOutFilePath);

                L.l("=================service img:"+mWaterMarkingCmd.getPreviewVideoImagePath());
                saveCurrentBitmap(
                        getVideoBitmap(mOutFilePath),mWaterMarkingCmd.getPreviewVideoImagePath ());

                L.l("==========actionDone:"+action_done);
                Intent Intent=new Intent(action_done);
                sendBroadcast (Intent);

            } else if (msg.what == MSG_CANCEL) {
                // Polling stops first, so no later tick can repost the notification after it is
                // cleared. Then the job's files are deleted and the cancel action is broadcast.
                removeMessages(MSG_UPDATE);
                mPercent = -1;
                state = STATE_IDLE;
                if(mWaterMarkingCmd != null)
                    removeFilesWhenTaskIsCancelled(mOutFilePath,mWaterMarkingCmd.getWaterMarkImgPath(),mWaterMarkingCmd.getPreviewVideoImagePath());
                Intent intentCancel=new Intent(action_cancel);
                sendBroadcast (intentCancel);
                clearNotification();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Gives bound clients in the same process direct access to this service's state, percent and
     * file name.
     */
    class MyServiceBinder extends Binder {
        public WaterMarkingService getService() {
            return WaterMarkingService.this;
        }
    }
}
