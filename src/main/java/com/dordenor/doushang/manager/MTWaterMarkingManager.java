/*
 * Builds intents for WaterMarkingService and starts the service with them. Each intent carries a
 * serialized WaterMarkingCmd plus extras that tell the service whether it handles a picture or a
 * video, the video length, action name strings and a hard-decode flag. Every public method, cancel
 * included, goes through startServiceCompat. The service therefore learns what to do only from the
 * extras of each start intent, and a notification permission request comes before every start.
 */
package com.dordenor.doushang.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.dordenor.doushang.activity.WaterMarkingService;
import com.dordenor.doushang.utils.PermissionUtils;

public class MTWaterMarkingManager {

    /**
     * 启动后台服务
     * @param activity
     */
    private static void startServiceCompat(Activity activity, Intent intent) {
        // 申请通知权限
        PermissionUtils.requestNotificationPermission(activity);

        // 兼容处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a service started this way must call startForeground soon after
            // it starts, or the system treats the start as an error.
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }



    /**
     * 启动后台服务-处理图片
     * @param activity
     * @param mWatermarkingCmd
     * @param hardDecode
     */
    public static void starWaterMarkingService(Activity activity, WaterMarkingCmd mWatermarkingCmd, String hardDecode){

        Intent intent = new Intent(activity, WaterMarkingService.class);
        intent.putExtra("key_cmd", mWatermarkingCmd);
        // Only this overload marks the command as a picture job; the video overloads leave
        // key_cmd_type unset and pass a duration instead.
        intent.putExtra("key_cmd_type", "type_picture");
        intent.putExtra("is_hard_decode", hardDecode);
        startServiceCompat(activity, intent);
    }


    /**
     * 启动后台服务-处理视频
     * @param activity
     * @param mWatermarkingCmd
     * @param videoDuration
     */
    public static void starWaterMarkingService(Activity activity, WaterMarkingCmd mWatermarkingCmd, int videoDuration){

        Intent intent = new Intent(activity, WaterMarkingService.class);
        intent.putExtra("key_cmd", mWatermarkingCmd);
        intent.putExtra("key_video_duration", videoDuration);
        startServiceCompat(activity, intent);
    }



    /**
     * 启动后台服务-视频处理
     * @param activity
     * @param mWatermarkingCmd
     * @param videoDuration
     * @param action_update
     * @param action_done
     * @param action_cancel
     * @param hardDecode
     */
    public static void starWaterMarkingService(Activity activity, WaterMarkingCmd mWatermarkingCmd, int videoDuration, String action_update, String action_done, String action_cancel, String hardDecode){

        Intent intent = new Intent(activity, WaterMarkingService.class);
        intent.putExtra("key_cmd", mWatermarkingCmd);
        intent.putExtra("key_video_duration", videoDuration);

        intent.putExtra("key_action_update", action_update);
        intent.putExtra("key_action_done", action_done);
        intent.putExtra("key_action_cancel", action_cancel);

        intent.putExtra("is_hard_decode", hardDecode);
        startServiceCompat(activity, intent);
    }



    /**
     * 停止后台服务
     * @param activity
     */
    public static void stopWaterMarkingService(Activity activity){
        Intent intent = new Intent(activity, WaterMarkingService.class);
        // Stopping is a normal start request with key_cmd_cancel set, so on Android O and later it
        // also goes through startForegroundService and its foreground rule.
        intent.putExtra("key_cmd_cancel", true);
        startServiceCompat(activity, intent);
    }

}
