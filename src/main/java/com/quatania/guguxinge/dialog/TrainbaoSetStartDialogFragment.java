/*
 * Shows a confirmation dialog with an optional message and a bold tip. Its submit and cancel
 * buttons report to listeners and then close it. It sets no window animation or size, so the
 * window keeps whatever size its style and layout give it. The back key is consumed, so the dialog
 * closes only through its buttons. show re-enables the buttons that the submit handler disables,
 * so one instance can be shown again.
 */
package com.quatania.guguxinge.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class TrainbaoSetStartDialogFragment extends CBSDialogFragment
{
    private OnConfirmListener onConfirmListener;
    /**
     * Read once in onCreateView; null or the text "null" keeps the message view as the layout
     * defines it.
     */
    private String content;

    private TextView cancelView;
    private TextView submitView;

    public TrainbaoSetStartDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public TrainbaoSetStartDialogFragment setContent(String content) {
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
        final View view = inflater.inflate(R.layout.dialog_trainbao_setstart, container, false);

        TextView contentView = view.findViewById(R.id.dialog_confirm_content);
        if(content != null && !content.equals("null")) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
        cancelView = view.findViewById(R.id.dialog_confirm_cancel);
        submitView = view.findViewById(R.id.dialog_confirm_submit);

        TextView tipView = view.findViewById(R.id.dialog_tip);
        // Fake bold draws a thickened stroke on the existing typeface instead of switching to a
        // bold font.
        tipView.getPaint().setFakeBoldText(true);

        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(TrainbaoSetStartDialogFragment.this);
                dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Disabling both buttons first stops a second tap from firing onConfirm twice, or
                // cancelling after confirming, before dismiss finishes.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                onConfirmListener.onConfirm(TrainbaoSetStartDialogFragment.this);
                dismiss();
            }
        });

        // Consuming every KEYCODE_BACK event, both down and up, keeps back presses from reaching
        // the dialog; all other keys return false and pass through.
        getDialog().setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK ) {

                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Restores both buttons, which the submit handler left disabled, so a reshown instance is
        // clickable again.
        submitView.setEnabled(true);
        cancelView.setEnabled(true);

        return super.show(transaction, tag);
    }

    public interface OnConfirmListener{
        void onConfirm(CBSDialogFragment screenDialogFragment);
    }
}
