/*
 * Builds a bottom-sliding action sheet from a title and a list of action labels and reports which
 * label was tapped by its position. The fluent setters store the title, the actions and the
 * confirm listener. onCreateView reads them once to fill the header and inflate one item view per
 * label, so they must be set before the dialog is shown. Tapping an action only notifies
 * OnConfirmListener and leaves closing the sheet to the listener. Either of the two cancel views
 * notifies the inherited onCancelListener and then dismisses.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreliveActionSheetDialogFragment extends CBSDialogFragment {

    private String title;
    private List<String> actions = new ArrayList<>();
    private TextView titleView;
    private TextView cancelView;
    private LinearLayout containerView;
    private OnConfirmListener onConfirmListener;

    public ScoreliveActionSheetDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public ScoreliveActionSheetDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Keeps the caller's list reference, so the labels shown are whatever that list holds when
     * onCreateView iterates it.
     */
    public ScoreliveActionSheetDialogFragment setActions(List<String> actions) {
        this.actions = actions;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before the dialog window is created.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        View rootView = paramLayoutInflater.inflate(R.layout.dialog_scorelive_actionsheet, paramViewGroup, false);
        // DialogFragment creates its dialog before it creates the view, so getDialog() is
        // available here to set the slide-in animation.
        getDialog().getWindow().setWindowAnimations(R.style.anim_cbs_slide_in_bottom);
        cancelView = (TextView) rootView.findViewById(R.id.dialog_cancel);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        containerView = (LinearLayout) rootView.findViewById(R.id.dialog_container);
        titleView.setText(title);
        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(ScoreliveActionSheetDialogFragment.this);
                dismiss();
            }
        });
        rootView.findViewById(R.id.dialog_cancel2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(ScoreliveActionSheetDialogFragment.this);
                dismiss();
            }
        });

        // Empties the container so that it holds only the generated action items.
        containerView.removeAllViews();

        int i = 0;
        for (final String action : actions) {
            TextView itemView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_scorelive_actionsheet, containerView, false);

            // finalI captures this item's position for its listener; for example, with actions A,
            // B and C, tapping B reports index 1.
            final int finalI = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmListener.onConfirm(ScoreliveActionSheetDialogFragment.this, finalI);
                }
            });

            itemView.setText(action);
            containerView.addView((View) itemView);
            i++;
        }

        return rootView;
    }

    /**
     * Delegates to the superclass and returns the id of the committed transaction.
     */
    public int show(FragmentTransaction paramFragmentTransaction, String paramString) {
        return super.show(paramFragmentTransaction, paramString);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // This runs in onStart, after the window exists. Setting both dimensions to MATCH_PARENT
        // makes the dialog window span the screen instead of keeping its default size.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    public interface OnConfirmListener {
        public void onConfirm(CBSDialogFragment dialog, int index);
    }
}
