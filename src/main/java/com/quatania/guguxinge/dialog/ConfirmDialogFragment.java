/*
 * Builds a confirmation dialog: chained setters store the title, text, submit label and cancel
 * visibility, and onCreateView inflates dialog_confirm and applies them, so the setters must run
 * before the view is created. Submit disables both buttons and hands the dialog to
 * OnConfirmListener, cancel goes to the inherited onCancelListener, and show re-enables the
 * buttons for the next display.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class ConfirmDialogFragment extends CBSDialogFragment {

    /**
     * Receives this dialog on submit; nothing in this class dismisses it, so closing it is left to
     * the listener.
     */
    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }

    private String title;
    private String content;
    private SpannableString spannableContent;
    private String submitMsg;

    private OnConfirmListener onConfirmListener;
    private boolean cancel = false;
    private Button submitView;
    private Button cancelView;

    public ConfirmDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public ConfirmDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialogFragment setSpannableContent(SpannableString content) {
        this.spannableContent = content;
        return this;
    }

    public ConfirmDialogFragment setCancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }

    public ConfirmDialogFragment setsubmitMsg(String submitMsg) {
        this.submitMsg = submitMsg;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        ((TextView) view.findViewById(R.id.dialog_confirm_title)).setText(title);
        TextView contentView = ((TextView) view.findViewById(R.id.dialog_confirm_content));
        // Styled text takes precedence; plain content is used only when it is non-null and not the
        // literal string "null". If neither applies, the content view keeps the visibility its
        // layout gives it.
        if(spannableContent!=null){
            contentView.setText(spannableContent);
            contentView.setVisibility(View.VISIBLE);
        }else if(content!=null&&!content.equals("null")){
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        cancelView = (Button) view.findViewById(R.id.dialog_confirm_cancel);
        submitView = (Button) view.findViewById(R.id.dialog_confirm_submit);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(ConfirmDialogFragment.this);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling both buttons before the listener runs stops a second tap or a cancel
                // from firing during the confirm; they stay disabled until show runs again.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                onConfirmListener.onConfirm(ConfirmDialogFragment.this);
            }
        });

        // Null or empty keeps the layout's own button label.
        if(!TextUtils.isEmpty(submitMsg)){
            submitView.setText(submitMsg);
        }

        // Only true changes visibility; false leaves the cancel button as the layout declares it.
        if (cancel) {
            cancelView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Uses the buttons assigned in onCreateView, restoring them after an earlier submit so a
        // reused instance accepts taps again.
        submitView.setEnabled(true);
        cancelView.setEnabled(true);
        return super.show(transaction, tag);
    }
}
