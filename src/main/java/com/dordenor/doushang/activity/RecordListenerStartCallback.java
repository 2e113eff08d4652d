/*
 * Handles the start result for RecordListener. On success it shows a toast, starts the timer with
 * BEGIN_RECORD and saves recordFilename through FileUtil.saveTextContent. On failure it sends
 * END_RECORD. Either way it reopens the listener's own isValid flag.
 */
package com.dordenor.doushang.activity;

import org.wysaid.myUtils.FileUtil;
import org.wysaid.view.CameraRecordGLSurfaceView;

class RecordListenerStartCallback implements CameraRecordGLSurfaceView.StartRecordingCallback
{
	final CameraVideoActivity activity;
	final CameraVideoActivity.RecordListener listener;


	RecordListenerStartCallback(CameraVideoActivity activity, CameraVideoActivity.RecordListener recordListener) {
		this.activity = activity;
		this.listener = recordListener;
	}


	@Override
	public void startRecordingOver(boolean success) {
		if(success) {
			activity.showText("开始录制...");

			activity.mHandler.sendEmptyMessage(CameraVideoActivity.BEGIN_RECORD);

			FileUtil.saveTextContent(activity.recordFilename, activity.lastVideoPathFileName);
		}
		else {
			activity.mHandler.sendEmptyMessage(CameraVideoActivity.END_RECORD);
			activity.showText("录制结束，失败了...");
		}

		listener.isValid = true;
	}
}
