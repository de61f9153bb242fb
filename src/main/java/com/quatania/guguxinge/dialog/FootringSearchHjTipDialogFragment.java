/*
 * Shows a tip dialog sized from the screen width, displaying a title and the current user's
 * membership footring count read from UserModule. The close view dismisses it directly, while the
 * dialog_confirm_hj view hands the dialog to OnConfirmListener, which may be unset. onCreate fixes
 * the dialog style before the view is built.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.module.user.UserModule;
import com.quatania.guguxinge.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class FootringSearchHjTipDialogFragment extends CBSDialogFragment {

    /**
     *  接口定义
     */
    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }

    /**
     *  属性
     */
    private String title;

    private OnConfirmListener onConfirmListener;

    private Button submitView;
    private Button cancelView;
    private TextView titleView;
    private TextView footringcountView;

    public FootringSearchHjTipDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public FootringSearchHjTipDialogFragment setTitle(String title){
        this.title = title;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is created, to take effect; it drops
        // the system title bar and applies MyDialogFrame.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_footring_search_hj_tip, container, false);

        RelativeLayout dialog_root = (RelativeLayout)view.findViewById(R.id.dialog_root);
        float screenwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Height is two thirds of the screen width less a 30 dp margin on each side: with a 1080
        // px screen where 30 dp converts to 90 px, (1080 - 180) / 3 = 300 and the height is 600.
        screenwidth = (screenwidth - CommonUtil.dip2px(getContext(),30) * 2)/3;
        LinearLayout.LayoutParams LayoutParams1 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(screenwidth * 2));
        dialog_root.setLayoutParams(LayoutParams1);

        titleView = (TextView) view.findViewById(R.id.dialog_title);

        footringcountView = (TextView) view.findViewById(R.id.dialog_memberfootringcount);
        // Concatenating with an empty string passes the count as text; a bare int would be taken
        // by setText as a resource id.
        footringcountView.setText(""+UserModule.getUser().getMembershipfootringcount());

        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.dialog_confirm_hj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes this button do nothing instead of failing.
                if(onConfirmListener != null){
                    onConfirmListener.onConfirm(FootringSearchHjTipDialogFragment.this);
                }
            }
        });

        // Without a non-empty title the layout's own text stays.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow();
    }
}
