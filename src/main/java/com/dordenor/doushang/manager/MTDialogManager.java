/*
 * Shows the two dialogs of the watermark flow through one lazily created shared instance. The
 * first is a settings fragment whose choices reach the caller through a listener. The second is an
 * alert that offers to cancel the running background watermark job or to open its task list.
 */
package com.dordenor.doushang.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dordenor.doushang.R;
import com.dordenor.doushang.activity.WaterMarkingTasksActivity;
import com.dordenor.doushang.ui.view.WatermarkSettingFragment;
import com.dordenor.doushang.utils.ViewUtils;

public class MTDialogManager {


    private static MTDialogManager instance;
    private MTDialogManager(){}


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MTDialogManager getInstance(){
        if(instance == null){
            instance = new MTDialogManager();
        }

        return instance;
    }



    public void showWatermarkSettingDialog(Activity activity, WatermarkSettingFragment.MyPopupWindowListenerInterface popupWindowListener){

        WatermarkSettingFragment watermarkSetting = new WatermarkSettingFragment();
        watermarkSetting.show(activity.getFragmentManager(), "watermarkSetting");
        // The listener is attached after show(), which only schedules the fragment transaction, so
        // the fragment's events reach the caller through this listener.
        watermarkSetting.setMyPopupWindowListenerInterface(popupWindowListener);
    }


    public void showCheckWaterMarkingTaskDialog(Activity activity){

        ViewUtils.createAlertDialog(activity,
                activity.getString(R.string.str_watermarking_task_in_background),
                activity.getString(R.string.str_watermarking_cancel_task),
                new DialogInterface.OnClickListener() {
                    // Cancelling does not stop the service directly; it sends a cancel request
                    // through MTWaterMarkingManager, which starts the service again with a cancel
                    // flag.
                    public void onClick(DialogInterface dialog, int whichButton){

                        // 停止后台服务
                        MTWaterMarkingManager.stopWaterMarkingService(activity);


                    }},
                activity.getString(R.string.str_watermarking_view_task),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){

                        // 跳转到后台任务页面
                        Intent intent = new Intent(activity, WaterMarkingTasksActivity.class);
                        activity.startActivity(intent);
                    }}).show();

    }
}
