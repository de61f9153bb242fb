/*
 * Collects one line of text through the cbs_user_information_extra_4 layout: the title is set, the
 * edit field starts with content, submit sends the current text and the dialog to
 * OnConfirmListener, and cancel goes to the inherited onCancelListener. The protected
 * getContentView picks the layout, so a subclass may replace it if the same ids are kept.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.quatania.guguxinge.R;

public class Extra4DialogFragment extends CBSDialogFragment {

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog, String inputText);
    }

    private String title;
    private String content;
    private OnConfirmListener onConfirmListener;

    private EditText inputView;

    public Extra4DialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public Extra4DialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public Extra4DialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getContentView(), container, false);

        TextView titleView = (TextView) view.findViewById(R.id.cbs_user_information_input_title);
        inputView = (EditText) view.findViewById(R.id.cbs_user_information_input_input);
        Button cancelButton = (Button) view.findViewById(R.id.cbs_user_information_input_cancel);
        Button submitButton = (Button) view.findViewById(R.id.cbs_user_information_input_submit);

        titleView.setText(title);
        // Prefills the editable field; null or the literal string "null" counts as empty and
        // leaves the field untouched.
        if(content!=null&&!content.equals("null"))inputView.setText(content);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(Extra4DialogFragment.this);
            }
        });

        // Each tap forwards the text present at that moment; the buttons stay enabled, so the
        // listener may be called more than once.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmListener.onConfirm(Extra4DialogFragment.this, inputView.getText().toString());
            }
        });

        // Asks for the soft keyboard on the input field via doDelayed with 50, not immediately,
        // since the inflated view has not been attached during onCreateView.
        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle args) {
                inputMethodManager.showSoftInput(inputView, 0);
            }
        }, 50);

        return view;
    }

    protected int getContentView() {
        return R.layout.cbs_user_information_extra_4;
    }
}
