/*
 * Shows a result dialog whose icon marks failure or success, with optional content text and submit
 * and cancel buttons. setisfail and setContent store values that onCreateView reads once, when the
 * layout is inflated. Submit locks both buttons and calls the confirm listener, and cancel goes to
 * the base dialog's onCancelListener. show unlocks both buttons for the next display.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class Activity02ResultDialogFragment extends CBSDialogFragment {
    private String content;
    /**
     * Defaults to false, so a dialog built without setisfail shows the success icon.
     */
    private boolean isfail = false;

    private Button submitView, cancelView;
    private OnConfirmListener onConfirmListener;
    private String submitMsg;
    private ImageView iconView;

    public Activity02ResultDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public Activity02ResultDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public Activity02ResultDialogFragment setisfail(boolean isfail) {
        this.isfail = isfail;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_activity02_result, container, false);
        TextView contentView = v.findViewById(R.id.dialog_confirm_content);
        // Content is applied only when it is non-null and not "null". Otherwise the content view
        // stays as laid out.
        if (content != null && !content.equals("null")) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        cancelView = v.findViewById(R.id.dialog_confirm_cancel);
        submitView = v.findViewById(R.id.dialog_confirm_submit);
        iconView = v.findViewById(R.id.dialog_confirm_icon);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is handed to the inherited onCancelListener, along with this dialog.
                onCancelListener.onClick(Activity02ResultDialogFragment.this);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons go disabled before onConfirm so the result cannot be acknowledged
                // twice.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                onConfirmListener.onConfirm(Activity02ResultDialogFragment.this);
            }
        });
        // Exactly one of two mipmap icons is always set. For example, setisfail(true) picks the
        // error icon, and the default of false picks the success icon.
        if (isfail) {
            iconView.setImageResource(R.mipmap.activity02_icon_alert_error);
        }else{
            iconView.setImageResource(R.mipmap.activity02_icon_alert_sucess);

        }
        return v;
    }


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Re-enables both buttons locked by a previous submit, using the references set in
        // onCreateView.
        submitView.setEnabled(true);
        cancelView.setEnabled(true);
        return super.show(transaction, tag);
    }

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }
}
