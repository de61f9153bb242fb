package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

/**
 * Tells about score pushes through the WeChat official account. Close only dismisses; confirm
 * dismisses and then calls the listener, which goes on to the membership offer.
 */
public class WxPushTipDialogFragment extends CBSDialogFragment {

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }

    private OnConfirmListener onConfirmListener;

    public WxPushTipDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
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
        View root = inflater.inflate(R.layout.wx_push_tip_dialog_fragment, container, false);

        root.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners open the next dialog without closing this one, so it closes
                // first.
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(WxPushTipDialogFragment.this);
                }
            }
        });
        return root;
    }
}
