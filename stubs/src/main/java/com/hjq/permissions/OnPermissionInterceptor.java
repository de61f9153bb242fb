package com.hjq.permissions;

import android.app.Activity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Stand-in for XXPermissions: when set on a request, it receives the outcome instead of the
 * callback and decides when (and whether) to pass it on to the callback.
 */
public interface OnPermissionInterceptor {

    void onRequestPermissionEnd(Activity activity, boolean allGranted, List<IPermission> requestList,
                                List<IPermission> grantedList, List<IPermission> deniedList,
                                OnPermissionCallback callback);
}
