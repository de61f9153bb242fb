package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for XXPermissions (runtime permissions). A request asks the system through the
 * activity's own runtime-permission API (the androidx activity result registry, so the answer
 * comes back through Activity.onRequestPermissionsResult) for the permissions not yet granted,
 * then reports granted/denied as checkSelfPermission reads them, through the interceptor if one
 * is set, else straight to the callback. Permissions already granted are reported at once,
 * without asking.
 */
public final class XXPermissions {
    private static final String TAG = "XXPermissions";
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;
    private OnPermissionDescription description;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(IPermission permission) {
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public XXPermissions description(OnPermissionDescription description) {
        this.description = description;
        return this;
    }

    /**
     * This stub asks for the permissions without checking that they are declared in the manifest,
     * while XXPermissions runs such checks in debug builds.
     */
    public void request(final OnPermissionCallback callback) {
        final Activity activity = findActivity(context);
        final List<IPermission> requestList = new ArrayList<>(permissions);
        final List<IPermission> toAsk = getDeniedPermissions(context, requestList);
        final OnPermissionInterceptor requestInterceptor = interceptor;
        final OnPermissionDescription requestDescription = description;

        // Nothing to ask, or no activity that can ask: report the current state.
        if (toAsk.isEmpty() || !(activity instanceof ComponentActivity) || activity.isFinishing()) {
            // In this stub, an activity that is not a ComponentActivity is never asked and only
            // gets the current state, while XXPermissions requests through any Activity.
            finish(context, activity, requestList, requestInterceptor, callback);
            return;
        }

        String[] names = new String[toAsk.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = toAsk.get(i).getPermissionName();
        }
        Log.d(TAG, "request " + toAsk);

        final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
        launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register(
                "xxpermissions#" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher.get(0).unregister();
                        Log.d(TAG, "answered " + result);
                        if (requestDescription != null) {
                            requestDescription.onRequestPermissionEnd(activity, toAsk);
                        }
                        finish(context, activity, requestList, requestInterceptor, callback);
                    }
                }));
        if (requestDescription != null) {
            requestDescription.onRequestPermissionStart(activity, toAsk);
        }
        launcher.get(0).launch(names);
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return ContextCompat.checkSelfPermission(context, permission.getPermissionName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The denied permissions of the list, in list order.
     */
    public static List<IPermission> getDeniedPermissions(Context context, List<IPermission> permissions) {
        List<IPermission> denied = new ArrayList<>();
        for (IPermission permission : permissions) {
            if (!isGrantedPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * True when a permission of the list is denied and the system would no longer show its
     * prompt (it gives no rationale for it), so only the settings page can grant it.
     */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<IPermission> permissions) {
        for (IPermission permission : permissions) {
            if (!isGrantedPermission(activity, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getPermissionName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the app's settings page; when the user comes back, the callback gets the list split
     * into granted and denied.
     */
    public static void startPermissionActivity(final Activity activity, final List<IPermission> permissions,
                                               final OnPermissionCallback callback) {
        if (!(activity instanceof ComponentActivity)) {
            startPermissionActivity(activity);
            return;
        }
        final List<ActivityResultLauncher<Intent>> launcher = new ArrayList<>(1);
        launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register(
                "xxpermissions#" + nextKey.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        launcher.get(0).unregister();
                        if (callback != null) {
                            List<IPermission> denied = getDeniedPermissions(activity, permissions);
                            List<IPermission> granted = new ArrayList<>(permissions);
                            granted.removeAll(denied);
                            callback.onResult(granted, denied);
                        }
                    }
                }));
        launcher.get(0).launch(settingsIntent(activity));
    }

    public static void startPermissionActivity(Activity activity) {
        activity.startActivity(settingsIntent(activity));
    }

    private static Intent settingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    private static void finish(Context context, Activity activity, List<IPermission> requestList,
                               OnPermissionInterceptor interceptor, OnPermissionCallback callback) {
        List<IPermission> denied = getDeniedPermissions(context, requestList);
        List<IPermission> granted = new ArrayList<>(requestList);
        granted.removeAll(denied);
        if (interceptor != null && activity != null) {
            interceptor.onRequestPermissionEnd(activity, denied.isEmpty(), requestList, granted, denied, callback);
        } else if (callback != null) {
            callback.onResult(granted, denied);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
