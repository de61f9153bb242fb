/*
 * Shows a call confirmation with optional message text and a submit and a cancel button,
 * configured through chained setters before it is displayed. The setters only store values, and
 * onCreateView reads them when it inflates the layout, so they must be called before the view is
 * built. A submit tap locks both buttons and hands the dialog to the confirm listener. show
 * unlocks the buttons again, so the same instance can be shown more than once.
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

public class Activity01CallDialogFragment extends CBSDialogFragment {
    private String content;

    private Button submitView, cancelView;
    private OnConfirmListener onConfirmListener;
    private String submitMsg;

    public Activity01CallDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public Activity01CallDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public Activity01CallDialogFragment setsubmitMsg(String submitMsg) {
        this.submitMsg = submitMsg;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_callphone, container, false);
        TextView contentView = v.findViewById(R.id.dialog_confirm_content);
        // Both a null reference and the literal four-letter text "null" leave the content view
        // untouched, so it keeps the visibility set in the layout.
        if (content != null && !content.equals("null")) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        cancelView = v.findViewById(R.id.dialog_confirm_cancel);
        submitView = v.findViewById(R.id.dialog_confirm_submit);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is passed to the onCancelListener inherited from CBSDialogFragment, along
                // with this dialog, so the caller decides whether to dismiss.
                onCancelListener.onClick(Activity01CallDialogFragment.this);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before the callback, so a quick second tap cannot run
                // onConfirm twice. They stay disabled until show runs again.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                onConfirmListener.onConfirm(Activity01CallDialogFragment.this);
            }
        });
        // A null or empty submitMsg keeps the submit label defined in the layout.
        if (!TextUtils.isEmpty(submitMsg)) {
            submitView.setText(submitMsg);
        }
        cancelView.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Undoes the lock left by an earlier submit tap, using the button references assigned in
        // onCreateView, then defers to the base show.
        submitView.setEnabled(true);
        cancelView.setEnabled(true);
        return super.show(transaction, tag);
    }

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }
}
