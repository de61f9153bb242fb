package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

/**
 * Flight-time calculator of the training map. It shows the straight distance of the current line,
 * set through setDistance in kilometres, and turns the speed typed in metres per minute into the
 * expected flight time, recomputed on every change of the input.
 */
public class TrainbaoCalcFragment extends CBSDialogFragment {

    private int distance;

    private TextView resultView;

    public TrainbaoCalcFragment setDistance(int distance) {
        this.distance = distance;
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
        View view = inflater.inflate(R.layout.trainbao_calc_fragment, container, false);

        ((TextView) view.findViewById(R.id.dialog_calc_distance)).setText(distance + " 公里");
        resultView = view.findViewById(R.id.dialog_calc_result);
        EditText speedView = view.findViewById(R.id.dialog_calc_speed);
        speedView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showResult(s.toString());
            }
        });

        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                dismiss();
            }
        });
        return view;
    }

    /**
     * For example 300 km at 1200 m/min gives 250 minutes, shown as "4小时10分钟". Empty, unparsable
     * or zero input clears the result.
     */
    private void showResult(String speedText) {
        int speed = 0;
        if (!TextUtils.isEmpty(speedText)) {
            try {
                speed = Integer.parseInt(speedText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (speed <= 0) {
            resultView.setText("");
            return;
        }
        long minutes = Math.round(distance * 1000.0 / speed);
        resultView.setText(String.format("%d小时%d分钟", minutes / 60, minutes % 60));
    }
}
