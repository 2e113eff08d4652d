// Stand-in for AndPermission (com.yanzhenjie:permission, early API): the served versions lack
// checkPermission, getShouldShowRationalePermissions and onRequestPermissionsResult. Works on
// Android's own permission calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * Calls checkSelfPermission with no Android version check, and that call needs API 23.
     * AndPermission itself counts every permission as granted below Android 6.0.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean getShouldShowRationalePermissions(Activity activity, String... permissions) {
        for (String p : permissions) {
            if (activity.shouldShowRequestPermissionRationale(p)) return true;
        }
        return false;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionListener listener) {
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
        if (granted) listener.onSucceed(requestCode);
        else listener.onFailed(requestCode);
    }

    public static class Request implements Rationale {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;
        private String[] denied;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            this.rationaleListener = listener;
            return this;
        }

        public void send() {
            List<String> list = new ArrayList<>();
            for (String p : permissions) if (!checkPermission(activity, p)) list.add(p);
            denied = list.toArray(new String[0]);
            if (denied.length == 0) {
                if (activity instanceof PermissionListener) ((PermissionListener) activity).onSucceed(requestCode);
            } else if (rationaleListener != null && getShouldShowRationalePermissions(activity, denied)) {
                rationaleListener.showRequestPermissionRationale(requestCode, this);
            } else {
                resume();
            }
        }

        @Override
        public void cancel() {
            if (activity instanceof PermissionListener) ((PermissionListener) activity).onFailed(requestCode);
        }

        @Override
        public void resume() {
            // Activity.requestPermissions also needs API 23, and nothing in this stub handles
            // older Android versions.
            activity.requestPermissions(denied, requestCode);
        }
    }
}
