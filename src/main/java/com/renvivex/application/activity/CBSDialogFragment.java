package com.renvivex.application.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

import com.renvivex.application.R;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.application.utils.DelayedTaskHandler;

/**
 * DialogFragment counterpart of CBSFragment.
 * <p/>
 * Subclasses call onCancelListener from their cancel button; unless replaced through
 * setOnCancelClickListener it dismisses the dialog. A listener set through setOnBackClickListener
 * takes over the Back key while the dialog shows (Back then no longer closes it by itself).
 */
public class CBSDialogFragment extends DialogFragment {

    /**
     * Click callback of a dialog; the dialog passes itself.
     */
    public interface DialogFragmentClickListener {
        void onClick(CBSDialogFragment dialogFragment);
    }

    /**
     * the delayed event hander
     */
    private final DelayedTaskHandler delayedHandler = new DelayedTaskHandler();

    /**
     * Input method service of the host, set once attached.
     */
    protected InputMethodManager inputMethodManager = null;

    /**
     * Cancel button listener of the subclasses; dismisses by default.
     */
    protected DialogFragmentClickListener onCancelListener = new DialogFragmentClickListener() {
        @Override
        public void onClick(CBSDialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    };

    /**
     * Back key listener; null keeps the dialog's own Back handling.
     */
    protected DialogFragmentClickListener onBackListener = null;

    public void setOnCancelClickListener(DialogFragmentClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setOnBackClickListener(DialogFragmentClickListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (onBackListener != null && getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // Down and up are both consumed; the listener runs once, on up.
                    if (event.getAction() == KeyEvent.ACTION_UP && onBackListener != null) {
                        onBackListener.onClick(CBSDialogFragment.this);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Override this method to change default animation of activity starting
     * @return the anim resource id
     */
    protected int getDefaultStartInAnim() {
        return R.anim.cbs_slide_in_right;
    }

    /**
     * Override this method to change default animation of activity starting
     * @return the anim resource id
     */
    protected int getDefaultStartOutAnim() {
        return R.anim.cbs_slide_out_left;
    }

    /**
     * add an event task to this fragment's Handler
     * @param action
     * @param args
     * @param delay
     */
    public void doDelayed(DelayedTask action, Bundle args, long delay) {
        Message msg = delayedHandler.obtainMessage(0, action);
        msg.setData(args);
        delayedHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * add an event task to this fragment's Handler
     * @param action
     * @param delay
     */
    public void doDelayed(DelayedTask action, long delay) {
        doDelayed(action, null, delay);
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, getDefaultStartInAnim(), getDefaultStartOutAnim());
    }

    /**
     * Override of super start Activity with animation.
     * @param in the animation id of enter activity
     * @param out the animation id of replace activity
     */
    public void startActivity(Intent intent, int in, int out) {
        super.startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(in, out);
        }
    }

    /**
     * 隐藏软键盘
     * <p/>
     * Hides the keyboard of the dialog's window, or of the host activity's focused view when the
     * dialog has no window.
     */
    protected void hideSoftInput() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = inputMethodManager;
        View view = null;
        if (getDialog() != null && getDialog().getWindow() != null) {
            view = getDialog().getWindow().getDecorView();
        } else {
            view = getActivity().getCurrentFocus();
        }
        if (imm != null && view != null && view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
