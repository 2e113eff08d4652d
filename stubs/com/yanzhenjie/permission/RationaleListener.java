// Stand-in for AndPermission's (com.yanzhenjie:permission, early API) RationaleListener.
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
