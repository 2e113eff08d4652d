/*
 * Persists settings for watermarks, camera capture and video/audio trimming as ints and strings in
 * one private SharedPreferences file named by Tag. The Context-taking getters and setters all go
 * through four private helpers at the bottom. Most on/off settings are stored as ints and read
 * back as true only when the stored value is exactly 1. The size scale, the status bar height and
 * the image watermark height live only in static fields for the life of the process. Screen size
 * and status height read as zero until their init methods have run; screen size then persists
 * across runs, but status height does not.
 */
package com.dordenor.doushang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.syvolin.utils.SecurityUtil;
import com.dordenor.doushang.data.AllConstanceData;

import java.io.File;

public class MyConfig {
	//屏幕分辨率
	public static String HEIGHT_STRING = "height";
	public static String WIDTH_STRING = "width";
	/**
	 * Held only in memory, so it is 0 in every new process until initStatusHeight runs.
	 */
	private static int STATUS_HEIGHT;


	/**
	 * The setter below stores any int; nothing in this class compares the stored counter against
	 * MAX_SAVE_VIDEO_COUNT.
	 */
	public static final String SAVE_VIDEO_COUNT = "save_video_add_count";
	public static final int MAX_SAVE_VIDEO_COUNT = 3;
	
	public static void setVideoAddWaterSaveCount(Context context,int videoAddWaterSaveCount){
		saveIntToSharePreference(context, SAVE_VIDEO_COUNT, videoAddWaterSaveCount);
	}
	
	public static int getVideoVideoAddWaterSaveCount(Context context){
		return getIntFromSharePrefenrence(context, SAVE_VIDEO_COUNT, 0);
	}
	
	public static String CAMERA_IS_OPEN = "camera_is_open";
	public static void setCameraIsOpen(Context context,int isopen){
		saveIntToSharePreference(context, CAMERA_IS_OPEN, isopen);
	}
	/**
	 * Only a stored 1 yields true; 0, a missing key, or any other value such as 2 or -1 yields
	 * false.
	 */
	public static boolean getCameraIsOpen(Context context){
		int getVideoCameraIsOpen = getIntFromSharePrefenrence(context, CAMERA_IS_OPEN, 0);
		if (getVideoCameraIsOpen == 0) {
			return false;
		}
		if (getVideoCameraIsOpen == 1) {
			return true;
		}
		return false;
	}
	
	
	public static String PICTURE_CAMERA = "picture_camera";
	public static void setIsCameraPicture(Context context,int isCameraPicture){
		saveIntToSharePreference(context, PICTURE_CAMERA, isCameraPicture);
	}
	/**
	 * Same mapping as getCameraIsOpen: a stored 1 is true, and everything else, including the -1
	 * tested explicitly, is false.
	 */
	public static boolean getIsCameraPicture(Context context){
		int isCameraPicture = getIntFromSharePrefenrence(context, PICTURE_CAMERA, 0);
		if (isCameraPicture == 0 || isCameraPicture == -1) {
			return false;
		}
		if (isCameraPicture == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Defaults to 1 when never set, so quick shutter reads as on until the setter stores a
	 * different value; any stored value other than 1, such as 0 or 2, reads as off.
	 */
	public static boolean getCameraSettingQuickShutter(Context context){
		int isQuickShutter = getIntFromSharePrefenrence(context, QUICK_SHUTTER, 1);
		if(isQuickShutter == 1){
			return true;
		}else{
			return false;
		}
	}
	
	public static void setCameraSettingQuickShutter(Context context,int isFastShutter){
		saveIntToSharePreference(context, QUICK_SHUTTER, isFastShutter);
	}
	
	/**
	 * 裁切的视频长度
	 */
	public static final String CROP_VIDEO_TIME_MIN = "crop_video_time_min";
	public static final String CROP_VIDEO_TIME_MAX = "crop_video_time_max";
	/**
	 * Min and max are separate keys that both default to 0, and nothing here keeps min below max;
	 * callers must store them in a consistent order.
	 */
	public static void setCropVideoTimeMin(Context context,int minTime){
		saveIntToSharePreference(context, CROP_VIDEO_TIME_MIN, minTime);
	}
	public static void setCropVideoTimeMax(Context context,int maxTime){
		saveIntToSharePreference(context, CROP_VIDEO_TIME_MAX, maxTime);
	}
	public static int getCropVideoTimeMin(Context context){
		int getPictureSaveCount = getIntFromSharePrefenrence(context, CROP_VIDEO_TIME_MIN, 0);
		return getPictureSaveCount;
	}
	public static int getCropVideoTimeMax(Context context){
		int getPictureSaveCount = getIntFromSharePrefenrence(context, CROP_VIDEO_TIME_MAX, 0);
		return getPictureSaveCount;
	}
	
	public static final String SAVE_IS_HARD_DECODE = "save_is_hard_decode";
	public static void setIsHardDecode(Context context,int isHardDecode){
		saveIntToSharePreference(context, SAVE_IS_HARD_DECODE, isHardDecode);
	}
	/**
	 * A missing key defaults to 0, so hard decoding reads as off until a 1 is stored.
	 */
	public static boolean getIsHardDecode(Context context){
		int isHardDecode = getIntFromSharePrefenrence(context, SAVE_IS_HARD_DECODE, 0);
		if (isHardDecode == 0 || isHardDecode == -1) {
			return false;
		}
		if (isHardDecode == 1) {
			return true;
		}
		return false;
	}
	
	public static final int MAX_SAVE_PICTURE_COUNT = 3;
	public static final String SAVE_PICTURE_COUNT = "save_picture_count";
	
	public static void setRepaintPictureSaveCount(Context context,int savePictureCount){
		saveIntToSharePreference(context, SAVE_PICTURE_COUNT, savePictureCount);
	}
	
	/**
	 * Returns 0 until a count has been stored; the setter accepts any int, so the value is not
	 * held to MAX_SAVE_PICTURE_COUNT here.
	 */
	public static int getRepaintPictureSaveCount(Context context){
		int getPictureSaveCount = getIntFromSharePrefenrence(context, SAVE_PICTURE_COUNT, 0);
		return getPictureSaveCount;
	}
	
	public static final String HAVE_COMMENT = "have_comment";
	public static void setRepaintComment(Context context,int comment){
		saveIntToSharePreference(context, HAVE_COMMENT, comment);
	}
	/**
	 * Only a stored 1 counts as having commented; a missing key, 0 or -1 all return false.
	 */
	public static boolean getRepaintComment(Context context){
		int comment = getIntFromSharePrefenrence(context, HAVE_COMMENT, 0);
		if (comment == 0 || comment == -1) {
			return false;
		}
		if (comment == 1) {
			return true;
		}
		return false;
	}
	
	public static final String CURRENT_VIDEO_MIN = "current_video_min";
	public static final String CURRENT_VIDEO_MAX = "current_video_max";
	public static final String ALL_VIDEO_MIN = "all_video_min";
	public static final String ALL_VIDEO_MAX = "all_video_max";
	
	public static final String OPEN_ALL_TAG = "open_all_tag";
	
	/**
	 * Each bound is its own key and each setter commits on its own, so writing a full range takes
	 * two separate commits.
	 */
	public static void setCurrentVideoMin(Context context,int setmin){
		saveIntToSharePreference(context, CURRENT_VIDEO_MIN, setmin);
	}
	public static void setCurrentVideoMax(Context context,int setmax){
		saveIntToSharePreference(context, CURRENT_VIDEO_MAX, setmax);
	}	
	public static void setAllVideoMin(Context context,int setmin){
		saveIntToSharePreference(context, ALL_VIDEO_MIN, setmin);
	}
	public static void setAllVideoMax(Context context,int setmax){
		saveIntToSharePreference(context, ALL_VIDEO_MAX, setmax);
	}
	public static void setOpenAllTag(Context context,int setmax){
		saveIntToSharePreference(context, OPEN_ALL_TAG, setmax);
	}
	public static int getCurrentVideoMin(Context context){
		int getMin = getIntFromSharePrefenrence(context, CURRENT_VIDEO_MIN, 0);
		return getMin;
	}
	public static int getCurrentVideoMax(Context context){
		int getMax = getIntFromSharePrefenrence(context, CURRENT_VIDEO_MAX, 0);
		return getMax;
	}
	public static int getAllVideoMin(Context context){
		int getMin = getIntFromSharePrefenrence(context, ALL_VIDEO_MIN, 0);
		return getMin;
	}
	public static int getAllVideoMax(Context context){
		int getMax = getIntFromSharePrefenrence(context, ALL_VIDEO_MAX, 0);
		return getMax;
	}
	// 音频裁剪范围（毫秒）
	public static final String CURRENT_AUDIO_MIN = "current_audio_min";
	public static final String CURRENT_AUDIO_MAX = "current_audio_max";
	public static void setCurrentAudioMin(Context context,int setmin){
		saveIntToSharePreference(context, CURRENT_AUDIO_MIN, setmin);
	}
	public static void setCurrentAudioMax(Context context,int setmax){
		saveIntToSharePreference(context, CURRENT_AUDIO_MAX, setmax);
	}
	/**
	 * Both audio bounds default to 0 when never stored.
	 */
	public static int getCurrentAudioMin(Context context){
		return getIntFromSharePrefenrence(context, CURRENT_AUDIO_MIN, 0);
	}
	public static int getCurrentAudioMax(Context context){
		return getIntFromSharePrefenrence(context, CURRENT_AUDIO_MAX, 0);
	}
	/**
	 * Defaults to 0 when the tag has never been stored.
	 */
	public static int getOpenALLTag(Context context){
		int getOpenALLTag = getIntFromSharePrefenrence(context, OPEN_ALL_TAG, 0);
		return getOpenALLTag;
	}
	
	/**
	 * 相机图片尺寸的宽高
	 */
	public static final String CAMERA_PICTURE_SIZE_WIDTH = "camera_picture_size_width";
	public static final String CAMERA_PICTURE_SIZE_HEIGHT = "camera_picture_size_height";
	/**
	 * Width and height are stored independently; a 0 from either getter means that dimension has
	 * not been saved yet.
	 */
	public static void setCameraPictureSizeWidth(Context context,int width){
		saveIntToSharePreference(context, CAMERA_PICTURE_SIZE_WIDTH, width);
	}
	public static int getCameraPictureSizeWidth(Context context){
		int width = getIntFromSharePrefenrence(context, CAMERA_PICTURE_SIZE_WIDTH, 0);
		return width;
	}
	public static void setCameraPictureSizeHeight(Context context,int hieght){
		saveIntToSharePreference(context, CAMERA_PICTURE_SIZE_HEIGHT, hieght);
	}
	public static int getCameraPictureSizeHeight(Context context){
		int hieght = getIntFromSharePrefenrence(context, CAMERA_PICTURE_SIZE_HEIGHT, 0);
		return hieght;
	}
	

	
	/**
	 * Preference keys for the default watermark. Each key must always be written with the same
	 * type, because SharedPreferences.getInt on a key holding a String (or getString on an int)
	 * throws ClassCastException.
	 */
	public static String TEXT = "wenzi";
	public static String COLOR = "color";
	public static String BACKGROUND_COLOR = "backgroundcolor";
	public static String SHADOW_COLOR = "shadowcolor";
	public static String ALPHA = "alpha";
	public static String POSITION = "position";
	public static String FASHMODE = "fashmode";
	public static String WATERMARK_TYPE = "watermark_type";
	/**
	 * Type codes 0 to 4 stored under WATERMARK_TYPE; getDefaultWatermarkWatermarkType falls back
	 * to WATERMARK_TYPE_WORD.
	 */
	public static int WATERMARK_TYPE_WORD = 0;
	public static int WATERMARK_TYPE_PICTURE = 1;
	public static int WATERMARK_TYPE_TEMPLATE = 2;
	public static int WATERMARK_TYPE_STICK = 3;
	public static int WATERMARK_TYPE_VIDEO = 4;
	
	public static String DEFAUTL_WATERMARK_PATH = "default_watermark_path";
	public static String CURRENT_MODEL = "current_model";
	public static String lONG_PRESS_LIST_ITEM ="long_press_list_item";
	public static String LONG_PRESSED = "long_pressed";
	public static String SAVE_ORIGIN = "save_origin";
	public static String QUICK_SHUTTER = "quick_shutter";
	
	public static int Long_Pressed_Max = 3;
	public static String Tag = "shuiyin";
	public static String ISCOLOR_BACKGROUND = "iscolor_background";
	public static String VERSION = "version";
		
	public static int BOTTOM_SQURE_WIDTH = 400;
	public static int BOTTOM_SQURE_HEIGHT = 400;

	/**
	 * Copies 400 from BOTTOM_SQURE_HEIGHT during class initialisation, which runs in textual order
	 * after that field is set; later assignments to BOTTOM_SQURE_HEIGHT do not change it.
	 */
	private static int mCurrentImgMarkHeight = MyConfig.BOTTOM_SQURE_HEIGHT;

	/**
	 * 设置字段VERSION的值
	 * @param context
	 * @param versionCode
	 */
	public static void setNewVersion(Context context,int versionCode){
		saveIntToSharePreference(context, VERSION, versionCode);
	}
	
	public static void setLongPressedCount(Context context,int i){
		saveIntToSharePreference(context, LONG_PRESSED, i);
	}
	
	/**
	 * Returns 0 when no count has been stored.
	 */
	public static int getLongPressedCount(Context context){
		int returnLongPresseCount = getIntFromSharePrefenrence(context, LONG_PRESSED, 0);
		return returnLongPresseCount;
	}
	
	public static void setLongPressedListItemCount(Context context,int i){
		saveIntToSharePreference(context, lONG_PRESS_LIST_ITEM, i);
	}
	
	public static int getLongPressedListItemCount(Context context){
		int returnLongPresseCount = getIntFromSharePrefenrence(context, lONG_PRESS_LIST_ITEM, 0);
		return returnLongPresseCount;
	}
	
	
	/**
	 * 取得字段VERSION的值
	 * @param context
	 * @return
	 */
	public static int getNewVersionCode(Context context){
		// Returns 0 when no version has ever been saved.
		int versionCode = getIntFromSharePrefenrence(context, VERSION, 0);
		return versionCode;
	}
	
	/**
	 * 尺寸缩放比例，取值 1~200
	 */
	public static int m_fSizePerScale = 100;

	/**
	 * Accepts only 1 to 200; for example 0, -5 or 250 are ignored and the previous scale stays.
	 * The value is not persisted and resets to 100 in a new process.
	 */
	public static void setNewSize(int s) {
		if (s > 0 && s <= 200) {
			m_fSizePerScale = s;
		}
	};

	public static int getNewSize() {
		return m_fSizePerScale;
	};
	
	public static String FONT_TYPEFACE = "font_typeface";
	
	public static String SAVE_FUNCTION_VIDEO = "function_video";
	/**
	 * Stores the string unchanged; getDefaultFunctionVideo expects it to decrypt, with the same
	 * key, to a decimal number of seconds.
	 */
	public static void setDefaultFunctionVideo(Context context,String path){
		saveStringToSharePreference(context, SAVE_FUNCTION_VIDEO, path);
	}
	
	// 保存的是加密的时间戳（秒），未过期时清除该值并返回true
	public static boolean getDefaultFunctionVideo(Context context,String storePassPort){
		String function = getStringFromSharePrefenrence(context, SAVE_FUNCTION_VIDEO, null);
		// With no stored value the method returns false without decrypting.
		if (function != null) {
			String executeEncrypt = SecurityUtil.decrypt(function, storePassPort);
			// If the decrypted text is not a decimal int, parseInt throws NumberFormatException
			// and it propagates to the caller.
			int executeEncryptNumber = Integer.parseInt(executeEncrypt);
			// Compares whole seconds: with the clock at 1000 s, a stored 1001 passes and a stored
			// 1000 does not.
			if (System.currentTimeMillis() / 1000 < executeEncryptNumber) {
				// putString with null removes the key, so a second call returns false; each stored
				// value can succeed at most once.
				saveStringToSharePreference(context, SAVE_FUNCTION_VIDEO, null);
				return true ;
			}
		}				
		return false;
	}
	
	public static void setDefautWaterFontTypeface(Context context,String path){
		 saveStringToSharePreference(context, FONT_TYPEFACE, path);
	}
	
	/**
	 * Resolves the saved font path: the "/Default" sentinel (compared ignoring case) and a path
	 * with no file both give the plain default typeface, and a file that createFromFile rejects
	 * with an exception also falls back to the default.
	 */
	public static Typeface getDefaultTypeface(Context context) {
		Typeface tf = null;
		Typeface tempTf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		String tempPath = getStringFromSharePrefenrence(context, FONT_TYPEFACE, "/Default");
		if(tempPath.equalsIgnoreCase("/Default")){
			tf = tempTf;
		}else{
			File tempFontFile = new File(tempPath);
			if(tempFontFile.exists()){
				try {
					tf = Typeface.createFromFile(tempPath);
				} catch (Exception e) {
					tempFontFile.deleteOnExit();
					tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
				}				
			}else{
				tf = tempTf;
			}
		}
		return tf;
	}
	
	/**
	 * Returns the "/Default" sentinel when no font path has been saved.
	 */
	public static String getDefautlFontPath(Context context){
		return getStringFromSharePrefenrence(context, FONT_TYPEFACE, "/Default");
	}
	
	/**
	 * 自定义水印默认 内置资源
	 */
	public static String getDefaultWatermarkPath(Context context){
		String result = null;
		// The built-in gif under the app's external files directory is only the fallback; a saved
		// path always wins, and with neither the result is null.
		File file = new File(context.getExternalFilesDir(null), "app_info/happy_day.gif");
		if(file.exists()){
			result = file.getAbsolutePath();
		}
		return getStringFromSharePrefenrence(context, DEFAUTL_WATERMARK_PATH, result);
	}
	public static void setDefaultWatermarkPath(Context context,String path){
		 saveStringToSharePreference(context, DEFAUTL_WATERMARK_PATH, path);
	}
	
	/**
	 * Defaults to white when no color has been saved.
	 */
	public static int getDefaultWatermarkColor(Context context){
		return getIntFromSharePrefenrence(context, COLOR, Color.WHITE);
	}
	public static void setDefaultWatermarkColor(Context context,int color){
		saveIntToSharePreference(context, COLOR, color);
	}
	
	/**
	 * Defaults to transparent, so no background shows until a color is saved.
	 */
	public static int getDefaultWatermarkBackgroundColor(Context context){
		int returnColor;
		returnColor = getIntFromSharePrefenrence(context, BACKGROUND_COLOR, Color.TRANSPARENT);
		return returnColor;
	}
	public static void setDefaultWatermarkBackgroundColor(Context context,int color){
		saveIntToSharePreference(context, BACKGROUND_COLOR, color);
	}
	
	/**
	 * Defaults to 0, so saving the original reads as off until a 1 is stored.
	 */
	public static boolean getCameraSettingSaveOrigin(Context context){
		int result = getIntFromSharePrefenrence(context, SAVE_ORIGIN, 0);
		if(result == 1){
			return true;
		}else{
			return false;
		}
	}
	
	public static void setCameraSettingSaveOrigin(Context context,int i){
		saveIntToSharePreference(context, SAVE_ORIGIN, i);
	}
	
	/**
	 * The default path joins the template directory from AllConstanceData with its default model
	 * name.
	 */
	public static String getDefaultWatermarkCurrentModel(Context context){
		return getStringFromSharePrefenrence(context, CURRENT_MODEL, AllConstanceData.getNamePath(AllConstanceData.TemplatePathName)
				+ File.separator + AllConstanceData.CurrentModelDefaultName);
	}
	public static void setDefaultCurrentModel(Context context,String path){
		saveStringToSharePreference(context, CURRENT_MODEL, path);
	}
	
	public static int getDefaultWatermarkShadowColor(Context context){
		// Reads a separate preference store through SharedPreferencesUtils. When shadows are
		// switched off, this getter also overwrites the saved shadow color with transparent, so a
		// color set earlier is lost and stays transparent if shadows are turned back on.
		if(!(Boolean) SharedPreferencesUtils.getParam(context, "pref_show_shadow", true)){
			setDefaultWatermarkShadowColor(context, Color.TRANSPARENT);
			return getIntFromSharePrefenrence(context, SHADOW_COLOR, Color.TRANSPARENT);
		}else{
			// With shadows on, an unset shadow color defaults to black.
			return getIntFromSharePrefenrence(context, SHADOW_COLOR, Color.BLACK);
		}
		
	}
	public static void setDefaultWatermarkShadowColor(Context context,int shadowcolor){
		saveIntToSharePreference(context, SHADOW_COLOR, shadowcolor);
	}
	
	/**
	 * Defaults to 1, so a color background is assumed until false is saved.
	 */
	public static boolean getDefaultIsColorBackground(Context context){
		int result = getIntFromSharePrefenrence(context, ISCOLOR_BACKGROUND,1);
		if(result == 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Stores the boolean as 1 or 0 so it shares the int encoding the getter reads.
	 */
	public static void setDefaultIsColorBackground(Context context,boolean iscolor){
		if(iscolor){
			saveIntToSharePreference(context, ISCOLOR_BACKGROUND, 1);
		}else{
			saveIntToSharePreference(context, ISCOLOR_BACKGROUND, 0);
		}
	}
	
	public static int getDefaultWatermarkPosition(Context context){
		return getIntFromSharePrefenrence(context, POSITION, 0);
	}
	
	public static void setDefaultWatermarkPosition(Context context,int position){
		saveIntToSharePreference(context, POSITION, position);
	}
	
	/**
	 * Defaults to 100; the setter stores any int, so no range is enforced here.
	 */
	public static int getDefaultWatermarkAlpha(Context context){
		return getIntFromSharePrefenrence(context, ALPHA, 100);
	}
	
	public static void setDefaultWatermarkAlpha(Context context,int position){
		saveIntToSharePreference(context, ALPHA, position);
	}
	
	public static int getDefaultWatermarkWatermarkType(Context context){
		return getIntFromSharePrefenrence(context, WATERMARK_TYPE, WATERMARK_TYPE_WORD);
	}
	
	public static void setDefaultWatermarkWatermarkType(Context context,int position){
		saveIntToSharePreference(context, WATERMARK_TYPE, position);
	}
	
	/**
	 * Defaults to 0 when never set.
	 */
	public static int getDefaultFashMode(Context context){
		return getIntFromSharePrefenrence(context, FASHMODE, 0);
	}
	
	public static void setDefaultFashMode(Context context,int fashMode){
		saveIntToSharePreference(context, FASHMODE, fashMode);
	}
	
	/**
	 * Falls back to the default text defined in AllConstanceData when none is saved.
	 */
	public static String getDefaultWatermarkText(Context context){
		return getStringFromSharePrefenrence(context, TEXT, AllConstanceData.DefaultWatermarkString);
	}
	
	public static void setDefaultWatermarkTex(Context context,String text){		
		saveStringToSharePreference(context, TEXT, text);
	}
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE. commit writes to disk synchronously on the calling thread
	 * and returns a success flag that is ignored here.
	 */
	private static void saveIntToSharePreference(Context context,String key,int value){
		SharedPreferences prefer = context.getSharedPreferences(Tag, 0);
		android.content.SharedPreferences.Editor editor = prefer.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	private static void saveStringToSharePreference(Context context,String key,String value){
		SharedPreferences prefer = context.getSharedPreferences(Tag, 0);
		android.content.SharedPreferences.Editor editor = prefer.edit();
		// Putting a null value removes the key, so later reads get their default again.
		editor.putString(key, value);
		editor.commit();
	}
	
	private static int getIntFromSharePrefenrence(Context context,String key,int defValue){
		SharedPreferences prefer = context.getSharedPreferences(Tag, 0);
		// The default is returned only when the key is absent, not when it holds 0.
		return prefer.getInt(key, defValue);
	}
	
	private static String getStringFromSharePrefenrence(Context context,String key,String defValue){
		SharedPreferences prefer = context.getSharedPreferences(Tag, 0);
		return prefer.getString(key, defValue);
	}
	
	/**
	 * The Activity supplies the display metrics and the Context supplies the storage. Both
	 * dimensions are saved only when both are positive, so a zero reading keeps the previously
	 * stored pair.
	 */
	public static void initScreenWidthHeight(Activity act,
			Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		if (width > 0 && height > 0) {
			saveIntToSharePreference(context, WIDTH_STRING, width);
			saveIntToSharePreference(context, HEIGHT_STRING, height);
		}
	}
	// 取得屏幕宽度
	public static int getScreenWidth(Context context) {
		int width = getIntFromSharePrefenrence(context, WIDTH_STRING, 0);
		return width;
	}

	// 取得屏幕高度
	public static int getScreenHeight(Context context) {
		int height = getIntFromSharePrefenrence(context, HEIGHT_STRING, 0);
		return height;
	}

	public static void initStatusHeight(Activity activity) {
		View contentView = activity.getWindow().findViewById(
				Window.ID_ANDROID_CONTENT);
		// getTop gives the content view's offset within its parent at the moment of the call, so
		// the stored height only means something once the window has been laid out.
		int statusHeight = contentView.getTop();
		STATUS_HEIGHT = statusHeight;
	}
	
	//取得状态高度
	public static int getStatusHeight(){
		return STATUS_HEIGHT;
	}
	
	/**
	 * Stored only in memory and not validated; it resets to the initial 400 in a new process.
	 */
	public static void setImgWatermarkHeight(int mCurrentHeight){
		mCurrentImgMarkHeight = mCurrentHeight;
	}
	public static int getImgWatermarkHeight(){
		return mCurrentImgMarkHeight;
	}

}
