/*
 * Shows a dialog with a title and a single text field. Callers set the title, the starting content
 * and a confirm listener before the view is built. onCreateView fills the field, wires the Cancel
 * and OK buttons, and requests the soft keyboard shortly after. OK passes the field's current text
 * to the listener as typed, without trimming.
 */
package com.renvivex.module.user.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.module.user.ui.R;

public class InformationInputDialogFragment extends CBSDialogFragment {
    private String title;
    private OnConfirmListener onConfirmListener;
    private String content;
    private EditText inputView;

    public InformationInputDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public InformationInputDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public InformationInputDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    protected int getContentView() {
        return R.layout.cbs_user_information_input;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(getContentView(), container, false);
        TextView textview_title = (TextView)view.findViewById(R.id.cbs_user_information_input_title);
        EditText textview_content = (EditText)view.findViewById(R.id.cbs_user_information_input_input);
        // The literal string "null" is treated the same as a missing value, so the field stays
        // empty rather than showing that word.
        if(content != null && !content.equals("null")) {
            textview_content.setText(content);
        }
        // The field is kept because the OK handler and the delayed keyboard task both read it
        // after onCreateView has returned.
        inputView = textview_content;
        textview_title.setText(title);

        Button button_cancel = (Button)view.findViewById(R.id.cbs_user_information_input_cancel);
        Button button_ok = (Button)view.findViewById(R.id.cbs_user_information_input_submit);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes to the inherited onCancelListener, and any typed text is dropped.
                onCancelListener.onClick(InformationInputDialogFragment.this);
            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmListener.onConfirm(InformationInputDialogFragment.this, inputView.getText().toString());
            }
        });

        // Uses the base class's delayed-task helper to show the soft keyboard 50 ms later, after
        // this method has returned the view.
        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle bundle) {
                inputMethodManager.showSoftInput(inputView, 0);
            }
        }, 50);

        return view;
    }


    public interface OnConfirmListener {
        public void onConfirm(CBSDialogFragment dialogFragment, String input);
    }
}
