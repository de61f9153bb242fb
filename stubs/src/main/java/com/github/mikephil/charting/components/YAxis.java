// Stand-in for MPAndroidChart (not served): a y axis (left or right), with its labels set off from
// the axis line by the x offset.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float xOffset = 5f;

    /**
     * Space between the labels and the axis line, in dp.
     */
    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }
}
