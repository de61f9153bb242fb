/*
 * Shows rule text in a dialog that the user closes with a close control. The content from
 * setContent is written directly into the inflated layout, and the close view's click dismisses
 * the dialog. The confirm listener is stored by its setter, and show passes straight to the base
 * show.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class Activity02RuleDialogFragment extends CBSDialogFragment {
    private String content;
    private OnConfirmListener onConfirmListener;

    public Activity02RuleDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public Activity02RuleDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_activity02_rule, container, false);
        TextView contentView = v.findViewById(R.id.dialog_confirm_content);
        // No null or "null" filter is applied, so whatever was set is shown, and a null value
        // shows empty text.
        contentView.setText(content);
        v.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens here directly, with no listener callback, so closing the rules
                // reports nothing to the caller.
                dismiss();
            }
        });
        return v;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // No buttons need re-enabling in this dialog, so the base behavior is used as is.
        return super.show(transaction, tag);
    }

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }
}
