/*
 * Defines folder names relative to a storage root and turns them into absolute paths. On Android
 * 10 or later with external storage mounted, the base is the app-specific external files directory
 * of an application found by reflection; otherwise it is the shared external storage directory.
 */
package com.welvevia.kuaiqu.data;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

public class AllConstanceData {
    public  static  String RootPathName= "抖商水印相机";
    public static String VideoPathName=RootPathName+"/TempVideoThumbnail";
    public static String ImageTempPathName=RootPathName+"/Image";

    public static String APP_TAG = "抖商水印";


    public static boolean isExternalStorageDocument() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getNamePath(String pathName) {
        File tempFile = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isExternalStorageDocument() ) {

            Class className;
            try {
                // Any failure in this reflective lookup, such as the class or getInstance being
                // absent or getInstance returning null, falls back to new File(""), whose absolute
                // path is the current working directory.
                className = Class.forName("com.dordenor.doushang.application.MyApplication");
                Method method = className.getDeclaredMethod("getInstance");
                // 执行反射出来的方法
                 Application g=(Application)method.invoke(null) ;
                Context paramContext = g.getApplicationContext();
                tempFile = new File(paramContext.getExternalFilesDir(null), pathName);

            }catch (Exception e){
                e.printStackTrace();
                tempFile=new File("");
            }
        }else{
            tempFile = new File(Environment.getExternalStorageDirectory(), pathName);
        }

        return tempFile.getAbsolutePath();
    }

}
