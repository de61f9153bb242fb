/*
 * Shows a three-way choice dialog: set up the house, use the house already set, or cancel.
 * setUsable decides, when onCreateView runs, whether the use button forwards to
 * OnConfirmListener.onConfirmUse or only shows a toast asking the user to set the house first,
 * with its text greyed. The set and use buttons report to the listener without dismissing. The two
 * cancel views call the inherited onCancelListener and dismiss. onStart stretches the window to
 * full screen.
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
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;

public class TrainbaoMyhouse2DialogFragment extends CBSDialogFragment
{
    private OnConfirmListener onConfirmListener;
    private TextView setView;
    private TextView useView;
    private TextView cancelView;
    /**
     * Defaults to false, so unless setUsable(true) is called before the view is created the use
     * button only shows the toast.
     */
    private boolean isUsable = false;

    public TrainbaoMyhouse2DialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public TrainbaoMyhouse2DialogFragment setUsable(boolean isUsable){
        this.isUsable = isUsable;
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
        final View view = inflater.inflate(R.layout.dialog_trainbao_myhouse2, container, false);

        getDialog().getWindow().setWindowAnimations(R.style.anim_cbs_slide_in_bottom);

        setView = view.findViewById(R.id.dialog_confirm_sethouse);
        useView = view.findViewById(R.id.dialog_confirm_usehouse);
        cancelView = view.findViewById(R.id.dialog_cancel);

        // 如果已经设定了"我的鸽舍"
        if(isUsable){
            useView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null-checked, so with no listener a tap on use does nothing, and the dialog
                    // is not dismissed here either way.
                    if(onConfirmListener != null)
                        onConfirmListener.onConfirmUse(TrainbaoMyhouse2DialogFragment.this);
                }
            });
        }
        // 如果还没有设定"我的鸽舍"
        else {
            useView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.show("请先设置“我的鸽舍”");
                }
            });
            // Greys the label to show the blocked state; the view stays clickable so the toast can
            // explain why it does nothing.
            useView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        }

        // Both ids, dialog_cancel and dialog_cancel2, run the same callback and dismiss, so either
        // one closes the dialog.
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelListener.onClick(TrainbaoMyhouse2DialogFragment.this);
                        dismiss();
                    }
                });
        view.findViewById(R.id.dialog_cancel2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(TrainbaoMyhouse2DialogFragment.this);
                dismiss();
            }
        });
        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the use button, set only reports to the listener and does not dismiss.
                if(onConfirmListener != null)
                    onConfirmListener.onConfirmSet(TrainbaoMyhouse2DialogFragment.this);
            }
        });

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Delegates unchanged; no button state is reset because no handler here disables a button.
        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();

        //设置为全屏
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window fills the screen in both directions once it exists at onStart.
        params.width = (int)(WindowManager.LayoutParams.MATCH_PARENT);
        params.height = (int)WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * onConfirmSet comes from the set button; onConfirmUse comes only when the dialog was built
     * with isUsable true.
     */
    public interface OnConfirmListener{
        void onConfirmSet(CBSDialogFragment screenDialogFragment);
        void onConfirmUse(CBSDialogFragment screenDialogFragment);
    }
}
