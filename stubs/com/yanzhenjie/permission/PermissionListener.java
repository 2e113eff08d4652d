// Stand-in for AndPermission's (com.yanzhenjie:permission, early API) PermissionListener.
package com.yanzhenjie.permission;

public interface PermissionListener {
    void onSucceed(int requestCode);

    void onFailed(int requestCode);
}
