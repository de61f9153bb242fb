package com.quatania.guguxinge.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for number fields: an edit is accepted only when the resulting text is an integer
 * between min and max (inclusive); an emptied field is allowed.
 */
public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length()).toString();
        if (result.length() == 0) {
            return null;
        }
        try {
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input)) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: reject the edit
        }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
