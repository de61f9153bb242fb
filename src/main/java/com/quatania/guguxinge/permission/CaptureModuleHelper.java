/*
 * Gates the capture screens behind a runtime permission request. request asks XXPermissions for
 * camera, media-image and user-selected-media access, with explanation text and the shared
 * PermissionInterceptor. Each capture overload passes a callback that opens CaptureModule only
 * when nothing was denied. The interceptor delivers the first result to that callback. If the user
 * later grants everything from the settings screen, the interceptor calls the callback again with
 * an empty denied list, and capture then opens.
 */
package com.quatania.guguxinge.permission;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.capture.CaptureModule;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureModuleHelper {

    public static void request(CBSActivity activity, OnPermissionCallback callback) {
        // Maps each permission name string to the explanation text handed to
        // PermissionDescription.
        Map<String,String> description = new HashMap<>();
        description.put("android.permission.CAMERA", "咕咕信鸽正在向您获取“相机”权限，您可以拍摄爱鸽的视频和照片并分享到鸽友圈");
        description.put("android.permission.READ_MEDIA_IMAGES", "咕咕信鸽正在向您获取存储权限，您可以将手机中存储的视频和照片分享到鸽友圈");
        description.put("android.permission.READ_EXTERNAL_STORAGE", "咕咕信鸽正在向您获取存储权限，您可以将手机中存储的视频和照片分享到鸽友圈");
        description.put("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "咕咕信鸽正在向您获取存储权限，您可以将手机中存储的视频和照片分享到鸽友圈");
        XXPermissions.with(activity)
                .permission(PermissionLists.getCameraPermission())
                .permission(PermissionLists.getReadMediaImagesPermission())
                .permission(PermissionLists.getReadMediaVisualUserSelectedPermission())
                .interceptor(new PermissionInterceptor()).description(new PermissionDescription(description))
                .request(callback);
    }

    /**
     * Width and height go to CaptureModule unchanged.
     */
    public static void capture(CBSActivity activity, int width, int height, CBSSimpleActivityResultHandler resultHandler) {
        request(activity, new OnPermissionCallback() {
            @Override
            public void onResult(List<IPermission> granted, List<IPermission> denied) {
                // Any denial ends here silently: the result handler is never called, so the caller
                // gets no result for a refused request.
                if (!denied.isEmpty()) {
                    return;
                }
                CaptureModule.capture(activity, width, height, resultHandler);
            }
        });
    }

    public static void capture(CBSActivity activity, CBSSimpleActivityResultHandler resultHandler) {
        request(activity, new OnPermissionCallback() {
            @Override
            public void onResult(List<IPermission> granted, List<IPermission> denied) {
                if (!denied.isEmpty()) {
                    return;
                }
                CaptureModule.capture(activity, resultHandler);
            }
        });
    }

    /**
     * The selection cap is passed through unchanged, and the permission gate is the same as for
     * single capture.
     */
    public static void captureMulti(CBSActivity activity, int maxSelectableCount, CBSSimpleActivityResultHandler resultHandler) {
        request(activity, new OnPermissionCallback() {
            @Override
            public void onResult(List<IPermission> granted, List<IPermission> denied) {
                if (!denied.isEmpty()) {
                    return;
                }
                CaptureModule.captureMulti(activity, maxSelectableCount, resultHandler);
            }
        });
    }
}
