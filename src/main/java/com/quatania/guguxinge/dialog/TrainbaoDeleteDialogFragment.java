/*
 * Asks the user to confirm an action in a full-screen dialog and reports a yes to the caller. The
 * builder-style setters return this. They must be called before the view is built, because
 * onCreateView reads content once, while the submit handler reads onConfirmListener at tap time.
 * Submit disables both buttons, calls the listener and then dismisses. onStart stretches the
 * window to fill the screen.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

/**
 * Full-screen yes/no question of the training map screens, with the text given to setContent.
 * Cancel only closes it; submit calls the listener and then closes it.
 */
public class TrainbaoDeleteDialogFragment extends CBSDialogFragment {

    /**
     * Receives the dialog so the listener can dismiss it or work with it.
     */
    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }

    private OnConfirmListener onConfirmListener;
    private String content;

    /**
     * Returns this so calls can be chained after construction.
     */
    public TrainbaoDeleteDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public TrainbaoDeleteDialogFragment setContent(String content) {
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
        View view = inflater.inflate(R.layout.trainbao_delete_dialog_fragment, container, false);

        TextView contentView = view.findViewById(R.id.dialog_confirm_content);
        // A null content keeps the text the layout defines; an empty string clears it.
        if (content != null) {
            contentView.setText(content);
        }
        // Declared final so the click handlers below can disable both buttons.
        final TextView cancelView = view.findViewById(R.id.dialog_confirm_cancel);
        final TextView submitView = view.findViewById(R.id.dialog_confirm_submit);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls no listener.
                dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled first, so a quick second tap cannot confirm twice.
                submitView.setEnabled(false);
                cancelView.setEnabled(false);
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(TrainbaoDeleteDialogFragment.this);
                }
                // Some listeners close the dialog themselves; a second dismiss does nothing.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog and its window exist by then; MATCH_PARENT on both
        // sides overrides the size the style would give.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
