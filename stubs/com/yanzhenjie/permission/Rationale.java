// Stand-in for AndPermission's (com.yanzhenjie:permission, early API) Rationale.
package com.yanzhenjie.permission;

public interface Rationale {
    void cancel();

    void resume();
}
