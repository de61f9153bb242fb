/*
 * Turns permission lists into a readable label string for dialogs such as the settings prompt.
 * permissionsToNames maps each permission name to a group label and drops duplicates and
 * unrecognised permissions. listToString joins the labels with "、", and getPermissionNames simply
 * chains the two.
 */
package com.quatania.guguxinge.permission;

import android.content.Context;
import android.os.Build;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public final class PermissionNameConvert {

    /**
     * 获取未授予权限的名称
     */
    public static String getPermissionNames(Context context, List<IPermission> permissions) {
        List<String> deniedPermissionNames = permissionsToNames(context, permissions);

        return listToString(context, deniedPermissionNames);
    }

    /**
     * list 转字符串
     */
    public static String listToString(Context context, List<String> list) {
        // Null or empty input yields "", so a denied list with no recognised permissions leaves
        // the name slot empty in a built message.
        if (list == null || list.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String item : list) {
            // The first item is appended bare and each later one is prefixed with the separator;
            // for example, ["相机", "定位"] becomes "相机、定位".
            if (builder.length() == 0) {
                builder.append(item);
            } else {
                builder.append("、").append(item);
            }
        }
        return builder.toString();
    }

    /**
     * 权限转权限名称
     */
    public static List<String> permissionsToNames(Context context, List<IPermission> permissions) {
        List<String> permissionNames = new ArrayList<>();

        // A null context or a null list returns an empty list instead of throwing.
        if (context == null) {
            return permissionNames;
        }

        if (permissions == null) {
            return permissionNames;
        }

        for (IPermission permission : permissions) {
            String permissionName = permission.getPermissionName();
            // Several permissions share one label, and each case checks contains before adding, so
            // labels stay unique in the order of their first matching permission. For example,
            // [CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION] gives ["相机", "定位"].
            switch (permissionName){
                //麦克风权限
                case "android.permission.RECORD_AUDIO":
                    if (!permissionNames.contains("麦克风")) {
                        permissionNames.add("麦克风");
                    } break;
                //电话
                case "android.permission.ANSWER_PHONE_CALLS":
                case "android.permission.READ_PHONE_NUMBERS":
                case "android.permission.CALL_PHONE":
                case "android.permission.READ_PHONE_STATE":
                case "android.permission.USE_SIP":
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                    if (!permissionNames.contains("获取手机信息")) {
                        permissionNames.add("获取手机信息");
                    } break;
                //相机权限
                case "android.permission.CAMERA":
                    if (!permissionNames.contains("相机")) {
                        permissionNames.add("相机");
                    } break;
                //定位
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                    if (!permissionNames.contains("定位")) {
                        permissionNames.add("定位");
                    } break;
                //读写权限
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":{
                    if (!permissionNames.contains("读写手机存储")) {
                        permissionNames.add("读写手机存储");
                    }} break;
                //照片和视频权限
                case "android.permission.READ_MEDIA_VISUAL_USER_SELECTED":
                case "android.permission.READ_MEDIA_IMAGES":
                case "android.permission.READ_MEDIA_VIDEO":
                    // The media group gets a label only on API 33 (TIRAMISU) and above. Below that
                    // these three permissions add no label, so [CAMERA, READ_MEDIA_IMAGES] gives
                    // ["相机"] on API 32.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (!permissionNames.contains("照片和视频")) {
                            permissionNames.add("照片和视频");
                        }
                    } break;
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    if (!permissionNames.contains("安装应用")) {
                        permissionNames.add("安装应用");
                    } break;
                // Any permission not listed above adds no label.
                default:
            }
        }

        return permissionNames;
    }
}
