/*
 * Stores and reads the app's integer settings in one private SharedPreferences file named by Tag:
 * screen size, drawing tool style, colour, pen size and alpha, an open count, save counters, a
 * comment flag and a version code. Every public getter and setter goes through
 * getIntFromSharePrefenrence or saveIntToSharePreference, and each of these opens the preferences
 * file again on every call. Getters return a fixed default for their key when nothing has been
 * stored yet. The screen size getters return 0 until initScreenWidthHeight has run with an
 * Activity.
 */
package com.welvevia.kuaiqu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class KuaiquConfig {

    /**
     * Every read and write below uses this file name, so changing it would make all previously
     * saved values come back as their defaults.
     */
    public static String Tag="kuaiqu";//共享文件名称
    /**
     * These strings are the stored keys; renaming one loses the value saved under the old name.
     */
    public static String WIDTH_STRING = "screen_width";
    public static String HEIGHT_STRING = "screen_height";


    public static String DRAW_STYLE = "style";
    // 画笔颜色
    public static String DRAW_COLOR = "color";
    // 画笔粗细
    public static String DRAW_PENSIZE = "pensize";
    // 画笔透明度
    public static String DRAW_ALPHA = "alpha";

    public static String VERSION = "version";

    public static String OPEN_TIME = "open_times";
    public static int MAX_SAVE_COUNT =3;
    public static String SAVE_COUNT = "save_count";
    public static String SAVE_DOUYIN_COUNT = "save_douyin_count";

    public static int MAX_SAVE_VIDEO_COUNT =2;
    public static String SAVE_VIDEO_COUNT = "save_video_count";
    public static String HAVE_COMMENT = "have_comment";


    public static void initScreenWidthHeight(Activity activity,Context context){
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        // Only positive sizes are written, so a display that reports 0 leaves the earlier stored
        // size (or the 0 default) unchanged.
        if((widthPixels>0) && (heightPixels > 0)){
            saveIntToSharePreference(context,WIDTH_STRING,widthPixels);
            saveIntToSharePreference(context,HEIGHT_STRING,heightPixels);
        }
    }
    public static int getScreenWidth(Context context){
        int width = getIntFromSharePrefenrence(context,WIDTH_STRING,0);
        return width;
    }
    public static int getScreenHeight(Context context){
        int height=getIntFromSharePrefenrence(context,HEIGHT_STRING,0);
        return height;
    }
    public static int getDrawToolStyle(Context context){
        return getIntFromSharePrefenrence(context,DRAW_STYLE,0);
    }
    public static int getDrawToolColor(Context context){
        // Defaults when unset are style 0, colour Color.RED, pen size 10 and alpha 255, which is
        // fully opaque for Android colours.
        return getIntFromSharePrefenrence(context,DRAW_COLOR,Color.RED);
    }
    public static int getDrawToolPensize(Context context){
        return getIntFromSharePrefenrence(context,DRAW_PENSIZE,10);
    }
    public static int getDrawToolAlpha(Context context){
        return getIntFromSharePrefenrence(context,DRAW_ALPHA,255);
    }

    public static void setDrawToolStyle(Context context,int style){
        saveIntToSharePreference(context,DRAW_STYLE,style);
    }
    public static void setDrawToolColor(Context context,int color){
        saveIntToSharePreference(context,DRAW_COLOR,color);
    }
    public static void setDrawToolPensize(Context context,int pensize){
        saveIntToSharePreference(context,DRAW_PENSIZE,pensize);
    }
    public static void setDrawToolAlpha(Context context,int alpha){
        saveIntToSharePreference(context,DRAW_ALPHA,alpha);
    }


    public static void setInpaintOpenTime(Context context,int time){
        saveIntToSharePreference(context,OPEN_TIME,time);
    }
    public static int getInpaintOpenTime(Context context){
        // Returns 1 rather than 0 before any value has been stored.
        int time = getIntFromSharePrefenrence(context,OPEN_TIME,1);
        return time;
    }

    public static void setInpaintSaveCount(Context context,int saveCount){
        saveIntToSharePreference(context,SAVE_COUNT,saveCount);
    }
    public static int getInpaintSaveCount(Context context){
        int saveCount = getIntFromSharePrefenrence(context,SAVE_COUNT,0);
        return saveCount;
    }

    public static void setDouyinSaveCount(Context context,int saveCount){
        saveIntToSharePreference(context,SAVE_DOUYIN_COUNT,saveCount);
    }
    public static int getDouyinSaveCount(Context context){
        int saveCount = getIntFromSharePrefenrence(context,SAVE_DOUYIN_COUNT,0);
        return saveCount;
    }

    public static void setRepaintVideoSaveCount(Context context,int saveCount){
        saveIntToSharePreference(context,SAVE_VIDEO_COUNT,saveCount);
    }
    public static int getRepaintVideoSaveCount(Context context){
        int saveCount = getIntFromSharePrefenrence(context,SAVE_VIDEO_COUNT,0);
        return saveCount;
    }


    public static void setInpaintComment(Context context,int have){
        saveIntToSharePreference(context,HAVE_COMMENT,have);
    }
    public static boolean getInpaintComment(Context context){
        boolean isComment = false;
        int isCommentFlag = getIntFromSharePrefenrence(context,HAVE_COMMENT,0);
        // Only a stored 1 gives true; 0, -1, an unset key (read as 0) and any other value such as
        // 2 all give false.
        if(isCommentFlag == 0 || isCommentFlag == -1){
            isComment = false;
        }else if(isCommentFlag==1){
            isComment = true;
        }
        return isComment;
    }



    private static int getIntFromSharePrefenrence(Context context,String key,int  defaultValue) {
        SharedPreferences shared= context.getSharedPreferences(Tag, context.MODE_PRIVATE);
        // getInt returns defaultValue when the key is missing, and throws ClassCastException if
        // the key was stored with a non-int type.
        int intValue=(int) shared.getInt(key, defaultValue);
        return intValue;
    }
    private static String getStringFromSharePrefenrence(Context context, String key, String defaultvalue) {
        SharedPreferences shared = context.getSharedPreferences(Tag, context.MODE_PRIVATE);
        String stringValue = shared.getString(key, defaultvalue);
        return stringValue;
    }
    /**
     * 保存数据的指定存放key的value
     *
     * @param key
     * @param StrValue
     */
    private static void saveIntToSharePreference(Context context, String key, int StrValue) {
        SharedPreferences shared = context.getSharedPreferences(Tag, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();//获取编辑器
        editor.putInt(key, StrValue);
        // commit writes to disk synchronously before returning, so a call on the UI thread waits
        // for the I/O; its boolean result is not passed back to callers.
        editor.commit();//提交修改
    }

    /**
     * 保存当前的新版本号
     * @param code
     */

    public static void setNewVersion(Context context, int code){
        // Stored under the VERSION key and read back by getNewVersionCode, which returns 0 if
        // nothing was saved.
        KuaiquConfig.saveIntToSharePreference(context, KuaiquConfig.VERSION, code);
    }

    /**
     * 获取当前的新版本号
     */
    public static int getNewVersionCode(Context context){
        return KuaiquConfig.getIntFromSharePrefenrence(context,KuaiquConfig.VERSION,0);
    }

}
