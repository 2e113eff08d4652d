/*
 * Holds the app's shared folder names, default strings and color-picker codes as mutable statics,
 * and resolves a folder name to an absolute path on external storage. The derived paths are joined
 * with "/" once, when the class initialises, and callers such as the font loader pass them through
 * getNamePath.
 */
package com.dordenor.doushang.data;

import android.os.Build;
import android.os.Environment;

import com.dordenor.doushang.application.MyApplication;

import java.io.File;

public class AllConstanceData {

	public static String RootPathName = "抖商水印相机";
	public static String RootPathEName = "TickCamera";
	public static String PicturePathName = "抖商水印相机";
	public static String OutWatermarkPicturePathName = "抖商水印相机";
	public static String VideoPathName = "抖商水印相机";
	/**
	 * Static fields initialise top to bottom, so this copies RootPathName as it is at class load;
	 * reassigning RootPathName later leaves this and the other derived paths unchanged.
	 */
	public static String ImageTempPathName = RootPathName + "/Image";
	public static String ImageTempPathEName = RootPathEName + "/Image";
	
	public static String FontTypeFacePathName = RootPathName + "/Font";
	public static String FontOfficialTypeFacePathName = FontTypeFacePathName + "/official_ttf";

	public static String TemplatePathName = RootPathName + "/Template";
	public static String ModelPathName = TemplatePathName + "/module";
	
	public static String DefaultWatermarkString = "抖商水印";
	public static String DefaultTitleString = "@TikCamera";

	public static boolean isExternalStorageDocument() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	public static String DefaultSavePathPrefix = "";
	
	//system default font path
	public static String DefaultSystemFontPath = Environment.getExternalStorageDirectory()+ "/font";
	
	/**
	 * From API 29 (Q) on, a mounted volume puts name under the app's own external files directory;
	 * when storage is unmounted, or below Q, name goes directly under the external storage root.
	 * For example, FontTypeFacePathName becomes "<app files dir>/" + FontTypeFacePathName on Q
	 * with storage mounted.
	 */
	public static String getNamePath(String name) {
		String namePath;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (isExternalStorageDocument()) {
				File mediaDir = new File(MyApplication.getInstance().getApplicationContext().getExternalFilesDir(null),name);
				namePath = mediaDir.getAbsolutePath();
			} else {
				namePath = new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
			}
		} else {
			namePath = new File(Environment.getExternalStorageDirectory(), name)
					.getAbsolutePath();
		}
		return namePath;
	}
	
	// 水印相机的取色器标示
	public static int SETTING_WORD_COLOR = 0;
	public static int SETTING_BACKGROUND_COLOR = 1;
	public static int SETTING_SHADOW_COLOR = 2;
	
	
	public static String CurrentModelDefaultName = "current.json";
	public static String CurrentTemplateTempName = "temp.json";
	public static String CurrentTemplateDefaultName = "current.st";
	public static String APP_TAG = "TickCamera";

}
