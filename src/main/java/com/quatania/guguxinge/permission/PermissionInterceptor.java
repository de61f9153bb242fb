/*
 * Handles the end of every permission request made with this interceptor. It first passes the
 * granted and denied lists to the caller's callback. When some denied permission can no longer be
 * asked for in-app, it then shows a dialog naming those permissions that leads to the system
 * settings screen. After the user returns from settings it re-checks the whole original request
 * and re-shows the dialog while anything is still denied. Once all are granted it calls the
 * callback again with an empty denied list.
 */
package com.quatania.guguxinge.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * 权限申请拦截器
 */
public final class PermissionInterceptor implements OnPermissionInterceptor {

    /**
     * The callback always runs before any dialog, so callers see the denial first and may receive
     * a second, all-granted result later.
     */
    @Override
    public void onRequestPermissionEnd(Activity activity, boolean allGranted, List<IPermission> requestList, List<IPermission> grantResults, List<IPermission> deniedList, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onResult(grantResults, deniedList);
        }

        if (deniedList.isEmpty()) {
            return;
        }

        if (XXPermissions.isDoNotAskAgainPermissions(activity, deniedList)) {
            showPermissionSettingDialog(activity, requestList, deniedList, callback);
        }
    }

    /**
     * 显示授权对话框
     */
    private void showPermissionSettingDialog(Activity activity, List<IPermission> requestList, List<IPermission> deniedList, OnPermissionCallback callback) {
        // Showing a dialog on a finishing or destroyed activity fails with a window error, so in
        // that case no dialog appears.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        final String permissionNames = PermissionNameConvert.getPermissionNames(activity,deniedList);
        String message = "申请权限失败，请手动授予"+permissionNames+"权限";

        DialogInterface.OnClickListener listener = (dialogInterface, which) -> {
            dialogInterface.dismiss();
            // 跳转到授权设置界面
            XXPermissions.startPermissionActivity(activity, deniedList, new OnPermissionCallback() {
                @Override
                public void onResult(List<IPermission> allPermissions, List<IPermission> deniedList) {
                    // Checks the full requestList again and ignores the library's denied list, so
                    // permissions granted in settings drop out. For example, a camera and images
                    // request with only images still denied re-shows the dialog for images alone.
                    List<IPermission> deniedPermissions = XXPermissions.getDeniedPermissions(activity, requestList);
                    if (!deniedPermissions.isEmpty()) {
                        showPermissionSettingDialog(activity, requestList, deniedPermissions, callback);
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    callback.onResult(requestList, deniedPermissions);
                }
            });
        };

        Dialog dialog;

        // The androidx AlertDialog needs an AppCompat theme, so other activities get the platform
        // AlertDialog.
        if (activity instanceof AppCompatActivity) {
            dialog = new AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("去授权", listener)
                    .create();
        } else  {
            dialog = new android.app.AlertDialog.Builder(activity).setTitle("提示")
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("去授权", listener)
                    .create();
        }
        dialog.show();
        WindowLifecycleManager.bindDialogLifecycle(activity, dialog);
    }
}
