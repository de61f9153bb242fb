/*
 * Lets the user pick a birthday in a dialog. Callers chain setTitle, setBirthday and
 * setOnConfirmListener before the view is built. onCreateView then seeds a DatePicker from the
 * stored year, month and day, and the OK button hands the picked date back as a year-month-day
 * string. The year, month and day fields are shared by setBirthday, the picker's change listener
 * and the picker setup, so setBirthday affects the shown date only if it is called before
 * onCreateView runs.
 */
package com.renvivex.module.user.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.module.user.ui.R;

public class InformationBirthdayDialogFragment extends CBSDialogFragment {
    private String title;
    private OnConfirmListener onConfirmListener;

    /**
     * These are the defaults used when no usable birthday is set. Month is zero-based, as
     * DatePicker expects, so 0 means January.
     */
    private int year = 1970, month = 0, day = 1;
    private DatePicker datePicker;

    public InformationBirthdayDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Parses three dash-separated integers; for example "1990-05-17" gives year 1990, month 4 and
     * day 17. Null, an empty string, or text that does not split into exactly three parts is
     * ignored, and the method returns this for chaining.
     */
    public InformationBirthdayDialogFragment setBirthday(String birthday) {
        if(birthday != null && !birthday.equals("")) {
            String[] parts = birthday.split("-");
            if(parts.length == 3) {
                try {
                    // parse all parts first so a bad value leaves the date unchanged
                    int parsedYear = Integer.parseInt(parts[0]);
                    // One is subtracted to turn the 1-based month in the string into the
                    // zero-based month DatePicker uses.
                    int parsedMonth = Integer.parseInt(parts[1]) - 1;
                    int parsedDay = Integer.parseInt(parts[2]);
                    year = parsedYear;
                    month = parsedMonth;
                    day = parsedDay;
                } catch(Exception e) {}
            }
        }
        return this;
    }

    public InformationBirthdayDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    protected int getContentView() {
        return R.layout.cbs_user_information_birthday;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(getContentView(), container, false);
        TextView textview_title = (TextView)view.findViewById(R.id.cbs_user_information_birthday_title);
        datePicker = (DatePicker) view.findViewById(R.id.cbs_user_information_birthday_date);
        // The change listener copies each new pick back into the fields, so a view rebuilt by this
        // same instance starts at the last picked date.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                InformationBirthdayDialogFragment.this.year = year;
                InformationBirthdayDialogFragment.this.month = monthOfYear;
                InformationBirthdayDialogFragment.this.day = dayOfMonth;
            }
        });
        textview_title.setText(title);

        Button button_cancel = (Button)view.findViewById(R.id.cbs_user_information_birthday_cancel);
        Button button_ok = (Button)view.findViewById(R.id.cbs_user_information_birthday_submit);

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes to the inherited onCancelListener with this fragment. No date is
                // reported.
                onCancelListener.onClick(InformationBirthdayDialogFragment.this);
            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first commits any value still being typed into the picker's
                // fields before it is read.
                datePicker.clearFocus();
                // Reads the picker itself and adds one back to the month, so 1990, 4, 7 becomes
                // "1990-05-07", the same shape setBirthday accepts.
                String birthday = String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                onConfirmListener.onConfirm(InformationBirthdayDialogFragment.this, birthday);
            }
        });
        return view;
    }

    /**
     * The callback receives the dialog and the chosen date. Nothing in this class dismisses the
     * dialog itself.
     */
    public interface OnConfirmListener {
        public void onConfirm(CBSDialogFragment dialogFragment, String birthday);
    }
}
