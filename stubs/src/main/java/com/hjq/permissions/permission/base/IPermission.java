package com.hjq.permissions.permission.base;

/**
 * Stand-in for XXPermissions: one runtime permission, named by its android.permission string.
 */
public interface IPermission {

    /**
     * The platform name of the permission, e.g. "android.permission.CAMERA".
     */
    String getPermissionName();
}
