/*
 * Shows a confirmation prompt with optional message text, a submit button and a cancel button,
 * configured through chained setters before display. Values stored by the setters are read only in
 * onCreateView, which inflates the confirm layout and wires both buttons. Submit locks both
 * buttons and reports to the confirm listener, and cancel goes to the listener inherited from the
 * base dialog. Each later call to show unlocks the buttons.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class Activity01ConfirmDialogFragment extends CBSDialogFragment {
    private String content;

    private Button submitView, cancelView;
    private OnConfirmListener onConfirmListener;
    private String submitMsg;

    /**
     * Returns this so calls can be chained. The stored listener is invoked only from the submit
     * button.
     */
    public Activity01ConfirmDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public Activity01ConfirmDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public Activity01ConfirmDialogFragment setsubmitMsg(String submitMsg) {
        this.submitMsg = submitMsg;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_activity01_confirm, container, false);
        TextView contentView = v.findViewById(R.id.dialog_confirm_content);
        // Content appears only when it is non-null and not the text "null". In any other case the
        // content view keeps its layout visibility and text.
        if (content != null && !content.equals("null")) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        cancelView = v.findViewById(R.id.dialog_confirm_cancel);
        submitView = v.findViewById(R.id.dialog_confirm_submit);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the onCancelListener provided by CBSDialogFragment instead of
                // dismissing here.
                onCancelListener.onClick(Activity01ConfirmDialogFragment.this);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking both buttons first keeps a repeated tap, or a cancel right after submit,
                // from reaching a second handler while the confirm work runs.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                onConfirmListener.onConfirm(Activity01ConfirmDialogFragment.this);
            }
        });
        if (!TextUtils.isEmpty(submitMsg)) {
            submitView.setText(submitMsg);
        }
        cancelView.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Re-enables the buttons locked by a previous submit. The buttons are the ones found in
        // onCreateView.
        submitView.setEnabled(true);
        cancelView.setEnabled(true);
        return super.show(transaction, tag);
    }

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }
}
