package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarData: the x slots (one per label) and one data set.
 */
public class BarData {

    public final List<String> xVals;
    public final BarDataSet dataSet;
    public float yMax;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
        notifyDataChanged();
    }

    public int getXValCount() {
        return xVals.size();
    }

    /** Works out the largest value again after the entries changed. */
    public void notifyDataChanged() {
        yMax = 0;
        for (BarEntry e : dataSet.entries) {
            yMax = Math.max(yMax, e.val);
        }
    }
}
