/*
 * Shows a titled message with one submit button whose label can be overridden, built from values
 * stored by chained setters. onCreateView writes the title and content straight into the inflated
 * layout, then wires submit to disable itself and call the confirm listener. show enables submit
 * again before each display.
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

public class Activity02NomalDialogFragment extends CBSDialogFragment {
    private String title;
    private String content;
    private Button submitView;
    private OnConfirmListener onConfirmListener;
    private String submitMsg;

    public Activity02NomalDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public Activity02NomalDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    /**
     * Unlike the activity01 dialogs, this content is not filtered. Any value, including null or
     * the text "null", is written directly to the view.
     */
    public Activity02NomalDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public Activity02NomalDialogFragment setsubmitMsg(String submitMsg) {
        this.submitMsg = submitMsg;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_activity02_detail, container, false);
        TextView title_view = v.findViewById(R.id.dialog_confirm_title);
        title_view.setText(title);
        TextView contentView = v.findViewById(R.id.dialog_confirm_content);
        // setText is called on every build, so a null content clears the text the layout holds.
        contentView.setText(content);
        submitView = v.findViewById(R.id.dialog_confirm_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling submit before the callback keeps a double tap from calling onConfirm
                // twice for one display.
                submitView.setEnabled(false);
                onConfirmListener.onConfirm(Activity02NomalDialogFragment.this);
            }
        });
        // The layout label stays in place unless submitMsg has at least one character.
        if (!TextUtils.isEmpty(submitMsg)) {
            submitView.setText(submitMsg);
        }
        return v;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Restores the submit button disabled by an earlier tap, using the reference assigned in
        // onCreateView.
        submitView.setEnabled(true);
        return super.show(transaction, tag);
    }

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }
}
