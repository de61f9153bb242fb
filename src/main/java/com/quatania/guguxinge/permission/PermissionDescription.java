/*
 * Implements the permission library's start and end callbacks. On start it joins the texts for the
 * requested permissions, and if any text results it replaces any note already shown with a new
 * untitled, non-cancelable dialog pinned to the top. On end the note is dismissed. The single
 * dialog field is the state that start, end and dismiss share, and WindowLifecycleManager also
 * dismisses the note if the activity is destroyed first.
 */
package com.quatania.guguxinge.permission;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionDescription;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 权限说明
 * <p>
 * Shows, at the top of the screen while the system asks, why each requested permission is needed.
 * The texts come from the map given by the caller (permission name to text); a text shared by
 * several permissions (e.g. coarse and fine location) is shown once. Permissions without a text
 * show nothing.
 */
public final class PermissionDescription implements OnPermissionDescription {

    /**
     * May be null; getDescription then yields an empty text and no note appears.
     */
    private final Map<String, String> descriptions;

    private Dialog dialog;

    public PermissionDescription(Map<String, String> descriptions) {
        this.descriptions = descriptions;
    }

    @Override
    public void onRequestPermissionStart(Activity activity, List<IPermission> requestList) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String message = getDescription(requestList);
        // On an empty text the method returns before dismiss, so a note from an earlier start
        // stays up.
        if (message.length() == 0) {
            return;
        }
        // Drops a note still up from an earlier start, so two never stack.
        dismiss();

        // 16 dp in pixels for this screen, e.g. 32 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        TextView textView = new TextView(activity);
        textView.setText(message);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(Color.WHITE);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(textView);
        // Back does not close the note; only dismiss or the activity's destruction does.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        WindowLifecycleManager.bindDialogLifecycle(activity, dialog);
    }

    @Override
    public void onRequestPermissionEnd(Activity activity, List<IPermission> requestList) {
        dismiss();
    }

    /**
     * 拼接所申请权限的说明，相同的说明只出现一次
     */
    private String getDescription(List<IPermission> requestList) {
        List<String> texts = new ArrayList<>();
        if (descriptions != null && requestList != null) {
            for (IPermission permission : requestList) {
                String text = descriptions.get(permission.getPermissionName());
                // Keeps the first occurrence of each text in request order, e.g. two permissions
                // mapped to one text add it once.
                if (text != null && text.length() > 0 && !texts.contains(text)) {
                    texts.add(text);
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String text : texts) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(text);
        }
        return builder.toString();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
