// Stand-in for MPAndroidChart (not served): what an axis shares: its line, grid lines, labels
// (count, step, formatter) and a range that is either fixed or taken from the data.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    private float axisLineWidth = 1f;
    private boolean drawGridLines = true;
    private IAxisValueFormatter valueFormatter;
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float axisMinimum;
    private float axisMaximum;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity;

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * The label for an axis value: from the formatter if one is set, else the number itself.
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("#,##0.##").format(value);
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public void resetAxisMinimum() {
        customAxisMin = false;
    }

    public void resetAxisMaximum() {
        customAxisMax = false;
    }

    /**
     * The axis minimum: the fixed one if set, else the data's.
     */
    public float getAxisMinimum(float dataMin) {
        return customAxisMin ? axisMinimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return customAxisMax ? axisMaximum : dataMax;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /**
     * With force, exactly count labels are spread evenly from the minimum to the maximum;
     * without, about count labels fall on round steps.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /**
     * The smallest step between two labels.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }
}
