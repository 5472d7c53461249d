package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarDataSet: the bars, their colours (the n-th bar takes the n-th
 * colour, wrapping) and the space between bars in percent of a slot. The stand-in chart draws no
 * value labels and has only the left axis, so those settings are only kept.
 */
public class BarDataSet {

    public final List<BarEntry> entries;
    public final String label;
    public List<Integer> colors = new ArrayList<>();
    public float barSpacePercent = 15f;
    boolean drawValues = true;
    YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = percent;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
