package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's BarEntry: a bar's value and its x slot.
 */
public class BarEntry {

    public final float val;
    public final int xIndex;

    public BarEntry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
