/*
 * Shows a detail dialog with a title, optional content, an optional extra section and a single
 * submit button. Chained setters store the values, and onCreateView applies them to the inflated
 * layout, so every setter must run before the view is created. The setContent2 flag only reveals
 * the extra section and never hides it. A submit tap disables the button and calls the confirm
 * listener, and show enables the button again.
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

public class Activity01DetailDialogFragment extends CBSDialogFragment {
    private String content;

    /**
     * When true, the view with id content2 is made visible in onCreateView. When false, that view
     * keeps its layout visibility.
     */
    private boolean content2 = false;

    private Button submitView;
    private OnConfirmListener onConfirmListener;
    private String submitMsg;
    private String title;

    public Activity01DetailDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public Activity01DetailDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public Activity01DetailDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public Activity01DetailDialogFragment setsubmitMsg(String submitMsg) {
        this.submitMsg = submitMsg;
        return this;
    }

    public Activity01DetailDialogFragment setContent2(boolean content2) {
        this.content2 = content2;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_activity01_detail, container, false);
        TextView title_view = v.findViewById(R.id.dialog_confirm_title);
        // The title is set with no null check. A null title shows as empty text in the TextView.
        title_view.setText(title);
        TextView contentView = v.findViewById(R.id.dialog_confirm_content);
        // As with the other dialogs, content is skipped when it is null or equals the string
        // "null".
        if (content != null && !content.equals("null")) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        submitView = v.findViewById(R.id.dialog_confirm_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the submit button exists here, so disabling it alone blocks repeat confirms
                // until show is called again.
                submitView.setEnabled(false);
                onConfirmListener.onConfirm(Activity01DetailDialogFragment.this);
            }
        });
        if (!TextUtils.isEmpty(submitMsg)) {
            submitView.setText(submitMsg);
        }

        // The flag is read once, at view creation, so setting it after the view exists has no
        // visible effect.
        if (content2) {
            v.findViewById(R.id.content2).setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Re-enables submit after an earlier confirm. The button reference comes from
        // onCreateView.
        submitView.setEnabled(true);
        return super.show(transaction, tag);
    }

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }
}
