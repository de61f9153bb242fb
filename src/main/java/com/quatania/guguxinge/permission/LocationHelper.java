/*
 * Requests coarse and fine location together through XXPermissions, with one explanation text per
 * permission. The shared PermissionInterceptor forwards the grant and denial lists to the caller's
 * callback and may offer the settings screen.
 */
package com.quatania.guguxinge.permission;

import com.renvivex.application.activity.CBSActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;

import java.util.HashMap;
import java.util.Map;

public class LocationHelper {

    public static void request(CBSActivity activity, OnPermissionCallback callback) {
        Map<String,String> description = new HashMap<>();
        description.put("android.permission.ACCESS_COARSE_LOCATION", "咕咕信鸽正在向您获取“位置”权限，您可以使用训放宝等功能");
        description.put("android.permission.ACCESS_FINE_LOCATION", "咕咕信鸽正在向您获取“位置”权限，您可以使用训放宝等功能");
        // Unlike the capture helper, nothing here acts on the result, so the caller's callback
        // decides what a denial means.
        XXPermissions.with(activity)
                .permission(PermissionLists.getAccessCoarseLocationPermission())
                .permission(PermissionLists.getAccessFineLocationPermission())
                .interceptor(new PermissionInterceptor()).description(new PermissionDescription(description))
                .request(callback);
    }
}
