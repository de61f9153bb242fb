/*
 * Shows a full-screen dialog with a background image and buttons that either dismiss it or hand
 * the choice back through OnConfirmListener's toHJ and toBJ. setProbation has to be called before
 * the view is created, because onCreateView reads it to swap the background image and hide
 * hjframeLayout. onStart then stretches the dialog's window to fill the screen in both directions.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class TrainbaoMemberDialogFragment extends CBSDialogFragment {
    private OnConfirmListener onConfirmListener;
    private ImageView bgView;
    private Button cancelView;
    private Button submitView;
    private FrameLayout hjframeLayout;
    public TrainbaoMemberDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }
    /**
     * Read only in onCreateView, so changing it after the view exists has no effect on what is
     * shown.
     */
    private boolean isProbation = false;
    public TrainbaoMemberDialogFragment setProbation(boolean probation) {
        isProbation = probation;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_trainbao_member, container, false);
        RelativeLayout dialogRoot = rootView.findViewById(R.id.dialog_root);
        // The root's height is 1.5 times the display width minus twice CommonUtil.dip2px(30); for
        // example, a 1080-pixel width with dip2px returning 90 gives (1080 - 180) * 1.5 = 1350
        // pixels.
        float width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        dialogRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) ((width-CommonUtil.dip2px(getContext(),30)*2)*1.5)));
        hjframeLayout = rootView.findViewById(R.id.dialog_confirm_hj_fl);
        bgView = rootView.findViewById(R.id.dialog_bg);
        if (isProbation) {
            bgView.setImageResource(R.mipmap.ic_trainbao_member_tip_probation);
            hjframeLayout.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.dialog_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        // Both action buttons do nothing when no listener is set, and neither dismisses the
        // dialog; the listener receives this fragment and can dismiss it.
        rootView.findViewById(R.id.dialog_confirm_hj)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确认框点击事件
                        if (onConfirmListener != null) {
                            onConfirmListener.toHJ(TrainbaoMemberDialogFragment.this);
                        }
                    }
                });
        rootView.findViewById(R.id.dialog_confirm_bj)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onConfirmListener != null) {
                            onConfirmListener.toBJ(TrainbaoMemberDialogFragment.this);
                        }
                    }
                });
        return rootView;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the size in onStart because the dialog and its window exist by then; MATCH_PARENT
        // in both directions replaces the theme's default window size.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * toBJ is called from the dialog_confirm_bj button and toHJ from the dialog_confirm_hj button.
     */
    public interface OnConfirmListener {
        void toBJ(CBSDialogFragment dialog);
        void toHJ(CBSDialogFragment dialog);
    }
}
