/*
 * RecyclerView adapter for a list of watermarking tasks, where each row shows the task name, a
 * progress bar and the same progress as a percentage. Each row has a cancel button. A click on it
 * passes the row's last bound position to the OnRecyclerViewListener given at construction.
 */
package com.dordenor.doushang.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordenor.doushang.R;
import com.dordenor.doushang.activity.WaterMarkingTasksActivity;

import java.util.List;

public class WaterMarkingTaskAdapter extends RecyclerView.Adapter {
    List<WaterMarkingTasksActivity.WaterMarkingEntity> list;

    private OnRecyclerViewListener onRecyclerViewListener;

    public WaterMarkingTaskAdapter(List<WaterMarkingTasksActivity.WaterMarkingEntity> list, OnRecyclerViewListener onRecyclerViewListener) {
        this.list = list;
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so full-width and wrap-height layout params are
        // set on it explicitly.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_water_marking_task, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new WaterMarkingTaskHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        WaterMarkingTaskHolder viewHolder = (WaterMarkingTaskHolder) holder;
        // This is stored on every bind because holders are reused across positions, and onClick
        // reports this value.
        viewHolder.position = i;
        WaterMarkingTasksActivity.WaterMarkingEntity currentTask = list.get(i);
        viewHolder.textView.setText(currentTask.getName());
        viewHolder.progressBar.setProgress(currentTask.getProgress());
        // The same progress value drives both the bar and the text, so a progress of 40 shows as
        // "40%".
        viewHolder.tvPercent.setText(currentTask.getProgress() + "%");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class WaterMarkingTaskHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ProgressBar progressBar;
        Button btnCancelTask;
        TextView tvPercent;
        public int position; // 保存该 viewHolder 绑定的 position

        public WaterMarkingTaskHolder(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.tv_task_name);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            btnCancelTask = (Button) view.findViewById(R.id.btn_cancel_task);
            tvPercent = (TextView) view.findViewById(R.id.tv_percent);

            // The holder itself handles the cancel button's clicks and is registered once, when
            // the holder is created.
            btnCancelTask.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // With a null listener, clicks do nothing.
            if (null != onRecyclerViewListener) {
                onRecyclerViewListener.onItemClick(position);
            }
        }
    }

    /**
     * Callback receiving the adapter position of the row whose cancel button was tapped.
     */
    public interface OnRecyclerViewListener {
        public void onItemClick(int position);
    }

}
