/*
 * Shows a two-button sheet. The copy button closes the dialog and then calls CopyListener.onCopy,
 * leaving the actual copying to the caller, while cancel only closes it.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class MomentCopyDialogFragment extends CBSDialogFragment {

    private TextView copyView;
    private TextView cancelView;
    private CopyListener copyListener;

    private String reportUrl = "%s/weibo/api/v1/weibos/%d/report";

    /**
     * Must be called before the copy button is tapped, because the click handler calls the
     * listener without a null check.
     */
    public void setonCopyListener(CopyListener listener) {
        this.copyListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_moment_copy, container, false);
        copyView = root.findViewById(R.id.dialog_copy);
        cancelView = root.findViewById(R.id.dialog_cancel);

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before onCopy, so it is already closing when the caller
                // acts.
                MomentCopyDialogFragment.this.dismiss();
                copyListener.onCopy();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MomentCopyDialogFragment.this.dismiss();
            }
        });

        return root;
    }

    public interface CopyListener {
        void onCopy();
    }
}
