/*
 * Reads and writes small settings in two private preference files. One, named by FILE_NAME, holds
 * the VIP and read flags and whatever setParam stores. The other, named by the public Tag field,
 * holds the last camera photo and video paths through two private string helpers. Flags are
 * written as ints and read back as true only when above zero, and setParam and getParam pick the
 * typed call from the simple class name of the value they are given.
 */
package com.dordenor.doushang.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	private static final String FILE_NAME = "marking_share_pref";

	public static final String PREF_VALUE_SHADOW = "pref_show_shadow";

	public static final String SELECTED_VIP_TAG = "selected_vip_tag";
	public static final String SELECTED_READ_TAG = "selected_read_tag";
	
	/**
	 * Returns true only for a stored value above 0: e.g. 1 gives true, while 0, a negative number
	 * or an unset key gives false.
	 */
	public static boolean getSelectedVipTag(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		int selected = sp.getInt(SELECTED_VIP_TAG, 0);
		L.l("========selected int:"+selected);
		return selected > 0;
	}

	/**
	 * Any int is stored as given; only whether it is above zero matters to the getter.
	 */
	public static void setSelectedVipTag(Context mContext,int isvip) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putInt(SELECTED_VIP_TAG, isvip);
		sharedata.commit();
	}
	
	public static void setSelectedReadTag(Context mContext,int isread) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putInt(SELECTED_READ_TAG, isread);
		sharedata.commit();
	}
	
	public static boolean getSelectedReadTag(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		int selected = sp.getInt(SELECTED_READ_TAG, 0);
		L.l("========selected int:"+selected);
		return selected > 0;
	}
	
	/**
	 * Name of the second file, separate from FILE_NAME; it is public and non-final, so changing it
	 * moves where paths are stored.
	 */
	public static String Tag = "Doushangshuiyinxiangji";
    public static String CAMERA_PHOTO_PATH = "camera_photo_path";
    public static String CAMERA_VIDEO_PATH = "camera_video_path";
	
	public static void setDefaultCurrentCameraPhotoPath(Context context,String cameraPhotoPath){
        saveStringToSharePreference(context, CAMERA_PHOTO_PATH, cameraPhotoPath);
	}
	
	/**
	 * Returns null when no path has been saved.
	 */
	public static String getDefaultCurrentCameraPhotoPath(Context context){
		return getStringFromSharePrefenrence(context, CAMERA_PHOTO_PATH, null);
	}
	
	public static void setDefaultCurrentCameraVideoPath(Context context,String cameraVideoPath){
        saveStringToSharePreference(context, CAMERA_VIDEO_PATH, cameraVideoPath);
	}
	
	public static String getDefaultCurrentCameraVideoPath(Context context){
		return getStringFromSharePrefenrence(context, CAMERA_VIDEO_PATH, null);
	}
	
	private static void saveStringToSharePreference(Context context,String tag,String detail){
        SharedPreferences wmbPreference = context.getSharedPreferences(Tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = wmbPreference.edit();
        mEditor.putString(tag, detail);
        mEditor.commit();
	}
	
	private static String getStringFromSharePrefenrence(Context context,String tag,String defaultString){
		SharedPreferences wmbPreference = context.getSharedPreferences(Tag, Context.MODE_PRIVATE);
        return wmbPreference.getString(tag, defaultString);
	}
	
	//universal
	/**
	 * save data to local file
	 * @params context this canbe this or getActivity()
	 * @params what is the key name
	 * @params param here canbe bool, string, int, float or long
	 */
	public static void setParam(Context context,String what, Object param){
		// The simple class name picks the typed put: e.g. 5 autoboxes to Integer and goes to
		// putInt. A value of any other type adds nothing, yet commit still runs, and a null param
		// throws from getClass.
		String type = param.getClass().getSimpleName();
		SharedPreferences sharedpreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		if("String".equals(type)){
			editor.putString(what, (String)param);
		}else if("Integer".equals(type)){
			editor.putInt(what, (Integer)param);
		}else if("Boolean".equals(type)){
			editor.putBoolean(what, (Boolean)param);
		}else if("Float".equals(type)){
			editor.putFloat(what, (Float)param);
		}else if("Long".equals(type)){
			editor.putLong(what, (Long)param);
		}
		editor.commit();
	}
	
	/**
	 * 
	 * @return null or corresponding param
	 */
	public static Object getParam(Context context,String what,Object defaultParam){
		// The default's type decides which typed get runs and what comes back when the key is
		// missing. A default of another type returns null, and reading a key stored under a
		// different type makes SharedPreferences throw ClassCastException.
		String type = defaultParam.getClass().getSimpleName();
		SharedPreferences sharedpreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		//fetch data
		if("String".equals(type)){
			return sharedpreferences.getString(what, (String)defaultParam);
		}else if("Integer".equals(type)){
			return sharedpreferences.getInt(what, (Integer)defaultParam);
		}else if("Boolean".equals(type)){
			return sharedpreferences.getBoolean(what, (Boolean)defaultParam);
		}else if("Float".equals(type)){
			return sharedpreferences.getFloat(what, (Float)defaultParam);
		}else if("Long".equals(type)){
			return sharedpreferences.getLong(what, (Long)defaultParam);
		}else{
			return null;
		}
	}
	
}
