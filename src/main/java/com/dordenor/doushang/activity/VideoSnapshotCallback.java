package com.dordenor.doushang.activity;

import android.graphics.Bitmap;
import android.os.Message;

import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.utils.SharedPreferencesUtils;

import java.io.File;

import org.wysaid.view.CameraGLSurfaceView;

/**
 * Saves a recording thumbnail named after the video file with its extension removed. Example:
 * "a.mp4" becomes "a". It sends UPDATE_VIDEO_IMAGEVIEW so the thumbnail appears with the play icon. shortFileName
 * must be set and contain a dot.
 */
class VideoSnapshotCallback implements CameraGLSurfaceView.TakePictureCallback
{

	final CameraVideoActivity activity;


	VideoSnapshotCallback(CameraVideoActivity activity) {
		this.activity = activity;
	}


	@Override
	public void takePictureOK(final Bitmap bmp)
	{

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
