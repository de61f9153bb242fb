/*
 * Shows a confirmation dialog with an optional message, a bold tip and an underlined link that
 * asks the caller to set the house. Submit calls OnConfirmListener.onConfirm and dismisses. Both
 * cancel views call the inherited onCancelListener and dismiss. The link calls onSetMyHouse and
 * leaves the dialog open. setCancelable(false) and a key listener that swallows back keep the
 * dialog up until a control is used. onStart makes the window full screen without dimming, and
 * show re-enables the buttons so an instance can be reused.
 */
package com.quatania.guguxinge.dialog;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class TrainbaoSetendDialogFragment extends CBSDialogFragment
{
    private OnConfirmListener onConfirmListener;
    /**
     * Read only in onCreateView, so setContent must run before the view is built; null or "null"
     * leaves the message view as laid out.
     */
    private String content;

    private TextView cancelView;
    private TextView submitView;
    private TextView houseView;

    public TrainbaoSetendDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public TrainbaoSetendDialogFragment setContent(String content) {
        this.content = content;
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
        final View view = inflater.inflate(R.layout.dialog_trainbao_setend, container, false);

        getDialog().getWindow().setWindowAnimations(R.style.anim_cbs_slide_in_bottom);

        TextView contentView = view.findViewById(R.id.dialog_confirm_content);
        if(content != null && !content.equals("null")) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        cancelView = view.findViewById(R.id.dialog_confirm_cancel);
        submitView = view.findViewById(R.id.dialog_confirm_submit);
        houseView = view.findViewById(R.id.setend_panel_save);

        TextView tipView = view.findViewById(R.id.dialog_tip);
        tipView.getPaint().setFakeBoldText(true);

        // setFlags replaces every paint flag with underline alone, which drops anti-aliasing, so
        // the next line turns it back on.
        houseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        houseView.getPaint().setAntiAlias(true);

        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(TrainbaoSetendDialogFragment.this);
                dismiss();
            }
        });

        // A second cancel view with the same effect as cancelView: run the callback, then dismiss.
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(TrainbaoSetendDialogFragment.this);
                dismiss();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Disabled before the callback so a fast second tap cannot confirm twice or cancel
                // after confirming.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                onConfirmListener.onConfirm(TrainbaoSetendDialogFragment.this);
                dismiss();
            }
        });

        houseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss, so the dialog stays open after the listener returns.
                onConfirmListener.onSetMyHouse(TrainbaoSetendDialogFragment.this);
            }
        });

        setCancelable(false);
        getDialog().setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                // Every KEYCODE_BACK event, both down and up, is consumed so back never closes the
                // dialog; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Restores both buttons that submit disabled, so reshowing this instance starts clickable.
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
        params.width = (int)(WindowManager.LayoutParams.MATCH_PARENT);
        params.height = (int)WindowManager.LayoutParams.MATCH_PARENT;
        // dimAmount 0 leaves the content behind the full-screen window undimmed.
        params.dimAmount = 0;
        window.setAttributes(params);
    }

    /**
     * onConfirm comes from the submit button, onSetMyHouse from the underlined house link.
     */
    public interface OnConfirmListener{
        void onConfirm(CBSDialogFragment screenDialogFragment);
        void onSetMyHouse(CBSDialogFragment screenDialogFragment);
    }
}
