// Stand-in for MPAndroidChart (not served): a labelled list of entries with its line, circle and
// value-text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    /**
     * The default is 1 dp here, where MPAndroidChart uses 2.5 dp.
     */
    private float lineWidth = 1f;
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    /**
     * The radius defaults here are 4 dp and 2 dp for the hole, while MPAndroidChart uses 8 dp and
     * 4 dp.
     */
    private float circleRadius = 4f;
    private float circleHoleRadius = 2f;
    private boolean drawValues = true;
    /**
     * The default is 9 here, where MPAndroidChart uses 17.
     */
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    /**
     * Line width in dp.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    @Override
    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    /**
     * Circle radius in dp.
     */
    public void setCircleSize(float size) {
        circleRadius = size;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    @Override
    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /**
     * Value text size in dp.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * The set's formatter, or one that prints the value with one decimal.
     */
    @Override
    public IValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                                 com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
                    return new DecimalFormat("#,##0.0").format(value);
                }
            };
        }
        return valueFormatter;
    }
}
