/*
 * Handles the start result of takeVideo's recording. Success starts the BEGIN_RECORD timer and
 * stores recordFilename with lastVideoPathFileName, and failure sends END_RECORD. Both paths set
 * activity.isValid back to true.
 */
package com.dordenor.doushang.activity;

import org.wysaid.myUtils.FileUtil;
import org.wysaid.view.CameraRecordGLSurfaceView;

class RecordStartCallback implements CameraRecordGLSurfaceView.StartRecordingCallback
{
	final CameraVideoActivity activity;


	RecordStartCallback(CameraVideoActivity activity) {
		this.activity = activity;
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

		activity.isValid = true;
	}
}
