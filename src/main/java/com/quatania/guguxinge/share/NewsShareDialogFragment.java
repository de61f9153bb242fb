/*
 * Builds a bottom share sheet. onCreate sets the dialog style; onCreateView inflates the layout,
 * sets the slide animation and wires one click per option to the listener given by
 * setOnShareClickListener; onStart stretches the window across the bottom. The listener is the
 * only state the clicks share, and the cancel row ignores it.
 */
package com.quatania.guguxinge.share;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

/**
 * Share sheet of the news screens that slides in from the bottom: WeChat friends, WeChat moments,
 * QQ and the app's own moments. Each choice calls the listener, which closes the sheet; cancel
 * only closes it.
 */
public class NewsShareDialogFragment extends CBSDialogFragment {

    public interface OnShareClickListener {
        void onWechatClick();

        void onWxcircleClick();

        void onQqClick();

        void onMomentClick();
    }

    /**
     * Held only in this field, not in the saved state, so a fragment recreated by the system has
     * none and the four options then do nothing.
     */
    private OnShareClickListener onShareClickListener;

    /**
     * Returns this so the call can be chained before the fragment is shown.
     */
    public NewsShareDialogFragment setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because a DialogFragment's style must be set before its dialog is
        // created.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.news_share_dialog_fragment, container, false);
        getDialog().getWindow().setWindowAnimations(R.style.anim_cbs_slide_in_bottom);

        root.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option checks for a listener, so a sheet shown without one stays open and
                // does nothing on those rows.
                if (onShareClickListener != null) {
                    onShareClickListener.onWechatClick();
                }
            }
        });
        root.findViewById(R.id.share_wxcircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareClickListener != null) {
                    onShareClickListener.onWxcircleClick();
                }
            }
        });
        root.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareClickListener != null) {
                    onShareClickListener.onQqClick();
                }
            }
        });
        root.findViewById(R.id.share_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareClickListener != null) {
                    onShareClickListener.onMomentClick();
                }
            }
        });
        root.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the sheet without telling the listener.
                dismiss();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width at the bottom of the screen.
        Window window = getDialog().getWindow();
        // Changed after super.onStart has shown the dialog; the height follows the inflated
        // layout.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }
}
