// Stand-in for ShareSDK's framework entry (cn.sharesdk.framework.ShareSDK): no share platform is installed here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context c) {
        context = c.getApplicationContext();
    }

    public static boolean isInited() {
        return context != null;
    }
}
