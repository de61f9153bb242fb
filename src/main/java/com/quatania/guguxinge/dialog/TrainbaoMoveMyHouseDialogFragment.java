/*
 * Shows a confirmation dialog with optional message text, a cancel button and a submit button, and
 * reports the user's choice to the caller. Callers configure it through chained setters before it
 * is shown. onCreateView reads the stored text and wires the buttons. onStart stretches the window
 * to full screen. Cancel calls the inherited onCancelListener, submit calls the OnConfirmListener
 * set here, and both then dismiss.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class TrainbaoMoveMyHouseDialogFragment extends CBSDialogFragment
{
    private OnConfirmListener onConfirmListener;
    /**
     * Read only in onCreateView, so setContent must be called before the view is built.
     */
    private String content;

    private TextView cancelView;
    private TextView submitView;

    public TrainbaoMoveMyHouseDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    public TrainbaoMoveMyHouseDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.dialog_trainbao_movemyhouse, container, false);

        getDialog().getWindow().setWindowAnimations(R.style.anim_cbs_slide_in_bottom);

        TextView contentView = view.findViewById(R.id.dialog_confirm_content);
        cancelView = view.findViewById(R.id.dialog_confirm_cancel);
        submitView = view.findViewById(R.id.dialog_confirm_submit);

        // The literal text "null" is rejected like a null reference, so a value that became the
        // string "null" is never shown and the view keeps its layout state.
        if(content != null && !content.equals("null")){
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }

        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(TrainbaoMoveMyHouseDialogFragment.this);
                dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before the callback so a quick second tap cannot fire
                // onConfirm again, or cancel after confirming, before dismiss completes.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                onConfirmListener.onConfirm(TrainbaoMoveMyHouseDialogFragment.this);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Re-enables the buttons the submit handler disabled, so showing this same instance again
        // starts with both clickable.
        submitView.setEnabled(true);
        cancelView.setEnabled(true);

        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();

        //设置为全屏
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // MATCH_PARENT in both directions makes the window cover the screen; this runs in onStart,
        // once the dialog window exists.
        params.width = (int)(WindowManager.LayoutParams.MATCH_PARENT);
        params.height = (int)WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Receives this fragment as the dialog that was confirmed.
     */
    public interface OnConfirmListener{
        void onConfirm(CBSDialogFragment screenDialogFragment);
    }
}
