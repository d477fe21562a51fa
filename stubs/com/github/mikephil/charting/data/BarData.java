/*
 * Stand-in for MPAndroidChart's BarData (the library is not served): the x labels and the bar
 * series of a chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The largest bar value of all series, 0 when there is none. */
    public float getYMax() {
        // Starting from 0, so all-negative bars give 0, unlike MPAndroidChart.
        float max = 0;
        for (BarDataSet set : dataSets) {
            for (BarEntry entry : set.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        return max;
    }
}
