/*
 * Shows a titled dialog with a text field, prefilled from content when present, and a submit
 * button. The button hands the typed text and the dialog to OnConfirmListener. The chained setters
 * must run before the view is created, because onCreateView reads them. The soft keyboard is
 * requested for the field 50 ms after the view is built.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.utils.DelayedTask;
import com.quatania.guguxinge.R;

public class MatchMyCompetitionDialog extends CBSDialogFragment {
    private String title;
    private OnConfirmListener onConfirmListener;
    private EditText inputView;
    private String content;

    public MatchMyCompetitionDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MatchMyCompetitionDialog setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    public MatchMyCompetitionDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_matchmycompetition, container, false);

        TextView titleView = (TextView) view.findViewById(R.id.cbs_user_information_input_title);
        titleView.setText(title);

        inputView = (EditText) view.findViewById(R.id.cbs_user_information_input_input);

        // Prefill is skipped both for null and for the literal four-letter text "null", leaving
        // the field empty in either case.
        if (content != null && !content.equals("null")) {
            inputView.setText(content);
        }

        Button submitView = (Button) view.findViewById(R.id.cbs_user_information_input_submit);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped. The dialog is not dismissed here;
                // the listener decides whether to close it, for example after validating the
                // input.
                onConfirmListener.onConfirm(MatchMyCompetitionDialog.this, inputView.getText()
                        .toString());
            }
        });

        // doDelayed and inputMethodManager come from CBSDialogFragment; the 50 ms delay gives the
        // field time to join the window before the keyboard is requested for it.
        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle data) {
                inputMethodManager.showSoftInput(inputView, 0);
            }
        }, 50L);

        return view;
    }

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment fragment, String input);
    }
}
