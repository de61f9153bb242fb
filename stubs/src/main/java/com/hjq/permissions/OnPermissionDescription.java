package com.hjq.permissions;

import android.app.Activity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Stand-in for XXPermissions: tells the user why permissions are asked for while the system asks.
 * onRequestPermissionStart is called just before the system request with the permissions not yet
 * granted; onRequestPermissionEnd when the system has answered (hide what the start showed).
 */
public interface OnPermissionDescription {

    void onRequestPermissionStart(Activity activity, List<IPermission> requestList);

    void onRequestPermissionEnd(Activity activity, List<IPermission> requestList);
}
