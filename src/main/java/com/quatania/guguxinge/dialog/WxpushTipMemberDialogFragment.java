/*
 * Offers two membership levels after the push tip and hands the choice to the caller. The listener
 * is read only when a level button is tapped, so it can be set any time before that. Each level
 * button calls only its matching listener method and does not dismiss. The close button only
 * dismisses.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

/**
 * Membership offer that follows the WeChat push tip, with one button per membership level (HJ and
 * BJ). Close only dismisses; the level buttons call the listener, which closes the dialog.
 */
public class WxpushTipMemberDialogFragment extends CBSDialogFragment {

    /**
     * One method per level button; each receives the dialog so the listener can close it.
     */
    public interface OnConfirmListener {
        void toHJ(CBSDialogFragment dialog);

        void toBJ(CBSDialogFragment dialog);
    }

    private OnConfirmListener onConfirmListener;

    public WxpushTipMemberDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.wxpush_tip_member_dialog_fragment, container, false);

        root.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.dialog_confirm_hj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a level tap does nothing and the dialog stays open; the
                // same holds for the BJ button below.
                if (onConfirmListener != null) {
                    onConfirmListener.toHJ(WxpushTipMemberDialogFragment.this);
                }
            }
        });
        root.findViewById(R.id.dialog_confirm_bj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.toBJ(WxpushTipMemberDialogFragment.this);
                }
            }
        });
        return root;
    }
}
