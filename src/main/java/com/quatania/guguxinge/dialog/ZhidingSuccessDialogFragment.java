package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

/**
 * Says that the specified-race entry was submitted. It cannot be cancelled; its one button calls
 * the listener, which closes it and opens the joined groups.
 */
public class ZhidingSuccessDialogFragment extends CBSDialogFragment {

    public interface OnConfirmListener {
        void onClick(CBSDialogFragment dialog);
    }

    private OnConfirmListener onConfirmListener;

    public ZhidingSuccessDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
        // The entry is already stored, so the only way on is the button.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.zhiding_success_dialog_fragment, container, false);

        root.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(ZhidingSuccessDialogFragment.this);
                } else {
                    dismiss();
                }
            }
        });
        return root;
    }
}
