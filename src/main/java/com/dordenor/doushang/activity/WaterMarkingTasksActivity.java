/*
 * Shows the progress of the watermarking task run by a bound WaterMarkingService as a list with at
 * most one row. onCreate binds the service, and a successful connection sends handler message 1.
 * Message 1 creates or updates the row from the service's file name and percent, then schedules
 * itself again while the service is still working. Done and cancel broadcasts arrive only between
 * onResume and onPause, and each sends message 2, which stops polling and removes the row. Tapping
 * the row opens a dialog whose Stop button sends a cancel command to the service.
 */
package com.dordenor.doushang.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.adapter.WaterMarkingTaskAdapter;
import com.dordenor.doushang.template.utils.LogUtil;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkingTasksActivity extends BaseActivity implements WaterMarkingTaskAdapter.OnRecyclerViewListener, View.OnClickListener {

    RecyclerView rv;
    Button btnBack;

    /**
     * Null before the connection, after a disconnect and after onDestroy; the handler ignores
     * every message while it is null.
     */
    WaterMarkingService mWaterMarkingService;
    WaterMarkingServiceConn conn = new WaterMarkingServiceConn();
    /**
     * True from a successful bindService until unbindService clears it, so each bind is undone at
     * most once.
     */
    private boolean mIsBound = false;
    private UpdateBroadcastReceiver mUpdateBroadcastReceiver = new UpdateBroadcastReceiver();

    /**
     * The adapter and the handler share this list; message 1 adds a row only when the list is
     * empty, so it never holds more than one entry.
     */
    List<WaterMarkingEntity> list;

    /**
     * Kept so onPause can dismiss a stop dialog that is still showing.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.title_black(this);
        setContentView(R.layout.activity_watermarking_tasks);

        initViews();
        initDatas();
        bindService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered here and unregistered in onPause, so it only hears broadcasts
        // while this screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WaterMarkingService.IMG_VIDEO_ACTION_WATERMARKING_DONE);
        intentFilter.addAction(WaterMarkingService.IMG_VIDEO_ACTION_WATERMARKING_CANCEL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and up, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from
            // reaching this receiver.
            registerReceiver(mUpdateBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUpdateBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        unregisterReceiver(mUpdateBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every message also drops a delayed message 1, which ends the 500 ms polling
        // loop.
        unbindService();
        mWaterMarkingService = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        rv = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this);
        rv.setLayoutManager(mLayoutManager);
    }

    private void initDatas() {
        list = new ArrayList<WaterMarkingEntity>();
        // The adapter gets this same list instance, so the handler's changes to it show after
        // notifyDataSetChanged.
        WaterMarkingTaskAdapter adapter=new WaterMarkingTaskAdapter(list,this);
        rv.setAdapter(adapter);
    }

    private void bindService() {
        Intent bindIntent = new Intent(WaterMarkingTasksActivity.this, WaterMarkingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; a false result leaves
        // mIsBound false, so onDestroy skips the unbind.
        mIsBound = bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds whenever bindService succeeded, connected or not.
     */
    private void unbindService() {
        if (mIsBound) {
            mIsBound = false;
            unbindService(conn);
        }
    }

    private class WaterMarkingServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast requires that the service hands back its MyServiceBinder. Message 1 then
            // starts the first poll.
            WaterMarkingService.MyServiceBinder myServiceBinder = (WaterMarkingService.MyServiceBinder) iBinder;
            mWaterMarkingService = myServiceBinder.getService();
            if (mWaterMarkingService != null) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mWaterMarkingService = null;
        }
    }

    class UpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions send message 2 to remove the row; only the toast text differs.
            if (intent.getAction().equals(WaterMarkingService.IMG_VIDEO_ACTION_WATERMARKING_DONE)) {
                ViewUtils.showToastShort(WaterMarkingTasksActivity.this,
                        getResources().getString(R.string.task_finish));
                handler.sendEmptyMessage(2);
            } else if (intent.getAction().equals(WaterMarkingService.IMG_VIDEO_ACTION_WATERMARKING_CANCEL)) {
                ViewUtils.showToastShort(WaterMarkingTasksActivity.this,
                        getResources().getString(R.string.task_cancel));
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Built during activity construction on the main thread, so its messages are handled on the
     * main looper and can touch views. what 1 polls and what 2 clears.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWaterMarkingService == null) {
                return;
            }
            if (msg.what == 1) {
                // Dropping queued polls first means a second trigger, such as a reconnect, cannot
                // start a parallel polling loop.
                removeMessages(1);
                // No task runs (none yet, or it ended while this screen was paused and got no
                // broadcast): no row.
                if (!mWaterMarkingService.isWaterMarking()) {
                    sendEmptyMessage(2);
                    return;
                }
                // The first poll of a running task creates the row. Later polls only change the
                // progress of row 0; for example, 40 becomes 45.
                if (list.size() == 0) {
                    WaterMarkingEntity entity = new WaterMarkingEntity();
                    entity.setName(mWaterMarkingService.getFileName());
                    entity.setProgress(mWaterMarkingService.getPercent());
                    list.add(entity);
                } else {
                    list.get(0).setProgress(mWaterMarkingService.getPercent());
                }
                rv.getAdapter().notifyDataSetChanged();
                // Re-polls every 500 ms while the service is watermarking a video; finish and
                // cancel end the loop.
                if (mWaterMarkingService.isWaterMarking()) {
                    sendEmptyMessageDelayed(1, 500);
                }
            } else if (msg.what == 2) {
                LogUtil.e("zzd","=====  Tasks===>>msg.what == 2");
                // Cancels any pending poll before the row is removed.
                removeMessages(1);
                if (list.size() > 0) {
                    list.remove(0);
                }
                rv.getAdapter().notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onItemClick(int i) {
        // The index is not used, because the only row is the running task. Stop starts the service
        // with the boolean extra key_cmd_cancel set to true.
        dialog = ViewUtils.createAlertDialog(this,
                getResources().getString(R.string.stop_task),
                getResources().getString(R.string.cancel),
                null,
                getResources().getString(R.string.stop), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(WaterMarkingTasksActivity.this,
                                WaterMarkingService.class);
                        intent.putExtra("key_cmd_cancel", true);
                        startService(intent);
                    }
                });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            super.onBackPressed();
        }
    }

    /**
     * Plain holder for the one row's file name and progress percent.
     */
    public class WaterMarkingEntity {
        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        int progress;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        String name;
    }
}
