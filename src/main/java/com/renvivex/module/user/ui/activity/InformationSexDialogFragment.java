/*
 * Shows a dialog with a title and a two-button radio group that stands for a small integer code.
 * setSex picks which button starts checked, and the OK handler turns the checked button back into
 * a code for the listener. The setters must run before onCreateView to affect what is shown.
 */
package com.renvivex.module.user.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.module.user.ui.R;

public class InformationSexDialogFragment extends CBSDialogFragment {
    private String title;
    private OnConfirmListener onConfirmListener;

    /**
     * This is the selection code, where 0 stands for the first radio button and any other value
     * for the second.
     */
    private int sexType = 0;
    private RadioGroup radioGroup;

    public InformationSexDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public InformationSexDialogFragment setSex(int sexType) {
        this.sexType = sexType;
        return this;
    }

    public InformationSexDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    protected int getContentView() {
        return R.layout.cbs_user_information_sex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(getContentView(), container, false);
        TextView textview_title = (TextView)view.findViewById(R.id.cbs_user_information_sex_title);
        radioGroup = (RadioGroup) view.findViewById(R.id.cbs_user_information_sex_sex);
        // Only 0 selects radiobutton1. Values such as 1, -1 or 5 all preselect radiobutton2.
        radioGroup.check(sexType == 0 ? R.id.radiobutton1 : R.id.radiobutton2);
        textview_title.setText(title);

        Button button_cancel = (Button)view.findViewById(R.id.cbs_user_information_sex_cancel);
        Button button_ok = (Button)view.findViewById(R.id.cbs_user_information_sex_submit);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(InformationSexDialogFragment.this);
            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the checked button back to a code: radiobutton1 gives 0, radiobutton2 gives
                // 1, and no checked button gives -1. So setSex(5) followed by OK reports 1, not 5.
                if(radioGroup.getCheckedRadioButtonId() == R.id.radiobutton1) {
                    onConfirmListener.onConfirm(InformationSexDialogFragment.this, 0);
                } else if(radioGroup.getCheckedRadioButtonId() == R.id.radiobutton2) {
                    onConfirmListener.onConfirm(InformationSexDialogFragment.this, 1);
                } else {
                    onConfirmListener.onConfirm(InformationSexDialogFragment.this, -1);
                }
            }
        });
        return view;
    }

    /**
     * The confirm callback carries the code 0, 1 or -1 worked out by the OK handler.
     */
    public interface OnConfirmListener {
        public void onConfirm(CBSDialogFragment dialogFragment, int sexType);
    }
}
