/*
 * Shows a titled dialog from dialog_footringsearcherror with a submit button and an optional
 * cancel button. Submit disables both buttons and reports to OnConfirmListener, cancel goes to the
 * inherited onCancelListener, and show re-enables the buttons for the next display, so the view
 * must exist before show is called.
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

public class FootringSearchErrorDialogFragment extends CBSDialogFragment {

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }

    private String title;
    private String content;
    private String submitMsg;

    private OnConfirmListener onConfirmListener;
    /**
     * Only true makes the cancel button visible; false leaves the layout's default.
     */
    private boolean cancel = false;
    private Button submitView;
    private Button cancelView;

    public FootringSearchErrorDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public FootringSearchErrorDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public FootringSearchErrorDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public FootringSearchErrorDialogFragment setCancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }

    public FootringSearchErrorDialogFragment setsubmitMsg(String submitMsg) {
        this.submitMsg = submitMsg;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_footringsearcherror, container, false);
        ((TextView) view.findViewById(R.id.dialog_confirm_title)).setText(title);

        // Kept in fields rather than locals because show must reach them later.
        cancelView = (Button) view.findViewById(R.id.dialog_confirm_cancel);
        submitView = (Button) view.findViewById(R.id.dialog_confirm_submit);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(FootringSearchErrorDialogFragment.this);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling both buttons first stops a double tap from confirming twice; they are
                // re-enabled only in show.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                onConfirmListener.onConfirm(FootringSearchErrorDialogFragment.this);
            }
        });

        // A null or empty label keeps the text from the layout.
        if(!TextUtils.isEmpty(submitMsg)){
            submitView.setText(submitMsg);
        }

        if (cancel) {
            cancelView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Relies on the buttons assigned in onCreateView, restoring them after a previous submit
        // left them disabled.
        submitView.setEnabled(true);
        cancelView.setEnabled(true);
        return super.show(transaction, tag);
    }
}
