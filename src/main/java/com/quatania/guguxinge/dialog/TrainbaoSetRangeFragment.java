/*
 * Shows a dialog for entering a radius as a whole number together with a checkbox, and reports
 * both to the listener. setRange and setIsRange prefill the field and checkbox in onCreateView.
 * Submit hides the keyboard, validates the text and calls OnConfirmListener.onConfirm with the
 * parsed number and the checkbox state. Cancel hides the keyboard, calls the inherited
 * onCancelListener and dismisses. The submit handler itself never dismisses, so the dialog remains
 * up after onConfirm returns.
 */
package com.quatania.guguxinge.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.utils.InputFilterMinMax;

public class TrainbaoSetRangeFragment extends CBSDialogFragment
{
    private OnConfirmListener onConfirmListener;
    private String range;
    private boolean isSetRange;

    private TextView submitView;
    private EditText rangeView;
    private CheckBox checkBoxView;

    public TrainbaoSetRangeFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public TrainbaoSetRangeFragment setIsRange(boolean isRange) {
        this.isSetRange = isRange;
        return this;
    }

    public TrainbaoSetRangeFragment setRange(String range) {
        this.range = range;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    /**
     * Hides the soft keyboard through the window token of the given view; flags 0 adds no extra
     * hide conditions. Any view attached to the dialog window works, and the callers pass the
     * tapped button.
     */
    public static void hideKeyboardFrom(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.dialog_trainbao_setrange, container, false);

        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboardFrom(getContext(), v);
                hideSoftInput();

                onCancelListener.onClick(TrainbaoSetRangeFragment.this);
                dismiss();
            }
        });

        rangeView = view.findViewById(R.id.dialog_range);
        checkBoxView = view.findViewById(R.id.dialog_checkbox);
        submitView = view.findViewById(R.id.dialog_confirm_submit);

        // An empty or null range leaves the field blank; otherwise the cursor is placed at the end
        // of the text, e.g. "25" gets selection 2.
        if(!TextUtils.isEmpty(range)) {
            rangeView.setText(range);

            rangeView.setSelection(range.length());
        }

        // isSetRange defaults to false, so the box starts unchecked unless setIsRange(true) was
        // called before the view was built.
        checkBoxView.setChecked(isSetRange);

        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            hideKeyboardFrom(getContext(), v);
            hideSoftInput();

            // This local range shadows the field, so the checks below use the typed text, not the
            // prefilled value.
            String range = rangeView.getEditableText().toString();
            boolean isCheck = checkBoxView.isChecked();

            if(TextUtils.isEmpty(range))
            {
                Toast.show("请输入训放半径");
                return;
            }

            // distance stays 0 when parsing fails, e.g. for "abc", or for "99999999999", which
            // overflows int. The zero check below then rejects it with the same toast as an
            // explicit "0".
            int distance = 0;
            try {
                distance = Integer.parseInt(range);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if(distance == 0)
            {
                Toast.show("训放半径不能为0");
                return;
            }

            // The listener is reached only with a non-zero parsed int, and the dialog is left open
            // afterwards.
            onConfirmListener.onConfirm(TrainbaoSetRangeFragment.this, distance, isCheck);
            }
        });

        // setFilters replaces any filters from the layout with this single InputFilterMinMax built
        // from "0" and "1000".
        InputFilter filter = new InputFilterMinMax("0", "1000");
        rangeView.setFilters(new InputFilter[]{filter});

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    public interface OnConfirmListener{
        void onConfirm(CBSDialogFragment screenDialogFragment, int range, boolean isCheck);
    }
}
