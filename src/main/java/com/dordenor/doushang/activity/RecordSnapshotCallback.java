package com.dordenor.doushang.activity;

import android.graphics.Bitmap;
import android.os.Message;

import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.SharedPreferencesUtils;

import java.io.File;

import org.wysaid.view.CameraGLSurfaceView;

/**
 * Does the same as VideoSnapshotCallback. The thumbnail path is the video name without its
 * extension, and UPDATE_VIDEO_IMAGEVIEW shows it with the play icon. shortFileName must contain a dot.
 */
class RecordSnapshotCallback implements CameraGLSurfaceView.TakePictureCallback
{

	final CameraVideoActivity activity;


	RecordSnapshotCallback(CameraVideoActivity activity) {
		this.activity = activity;
	}


	@Override
	public void takePictureOK(final Bitmap bmp) {
		if(bmp != null)
		{
			
			String path = AllConstanceData.getNamePath(AllConstanceData.VideoPathName)
					+ File.separator + activity.shortFileName.substring(0, activity.shortFileName.lastIndexOf("."));
			
			SharedPreferencesUtils.setDefaultCurrentCameraVideoPath(
					activity, path);
			
			
			activity.saveCurrentBitmap(bmp, path);
			
			Message msg = new Message();
			msg.what = CameraVideoActivity.UPDATE_VIDEO_IMAGEVIEW;
			msg.obj = bmp;
			activity.mHandler.sendMessage(msg);
		}
		else
		{
			activity.showText("Take Shot failed!");
		}
	}
}
