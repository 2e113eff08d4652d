/*
 * Thin wrappers over android.util.Log that pass the caller's tag and message through when
 * debugging is on.
 */
package com.dordenor.doushang.template.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG="zzd";
    /**
     * A compile-time true, so every method logs; setting it false silences all four.
     */
    private static final boolean isDebug=true;
    public static void v(String tag, String msg) {
        if(isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if(isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(isDebug) {
            Log.e(tag, msg);
        }
    }
}
