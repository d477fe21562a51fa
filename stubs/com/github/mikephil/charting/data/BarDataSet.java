/*
 * Stand-in for MPAndroidChart's BarDataSet (the library is not served): the bars of one series, their
 * colour and spacing; values over the bars and highlights are not drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private int color = Color.rgb(140, 234, 255);
    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public int getColor() {
        return color;
    }

    /** The gap between bars as a fraction of a bar's slot. */
    public float getBarSpace() {
        return barSpacePercent / 100f;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighLightColor(int color) {
    }

    /** The gap between bars, in percent of a bar's slot. */
    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }
}
