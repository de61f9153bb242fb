/*
 * Shows a membership tip dialog with a close button and a confirm image. The title comes from
 * setTitle and the confirm action from OnConfirmListener, both set by chained calls before
 * showing. Close dismisses the dialog directly, while confirm only hands the dialog to the
 * listener.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class MemberTipDialogFragment extends CBSDialogFragment {

    private TextView titleView;
    private ImageView confirmView;
    private OnConfirmListener onConfirmListener;
    private String title;

    public MemberTipDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public MemberTipDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_membershiptip, container, false);
        titleView = root.findViewById(R.id.dialog_title);
        confirmView = root.findViewById(R.id.dialog_confirm);

        root.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberTipDialogFragment.this.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmListener != null) {
                    // The dialog is not dismissed here; the listener receives it and decides. With
                    // no listener set, confirm does nothing.
                    onConfirmListener.onConfirm(MemberTipDialogFragment.this);
                }
            }
        });

        // A null or empty title keeps the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        return root;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Delegates unchanged to the base show.
        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow();
    }

    /**
     * Receives the dialog so the caller can dismiss it after acting.
     */
    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }
}
