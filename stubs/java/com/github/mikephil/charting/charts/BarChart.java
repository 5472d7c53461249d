/*
 * Description, description colour, border colour, grid background, bar shadow and the touch flag
 * are stored but never read when drawing. The right axis is never drawn either, whereas
 * MPAndroidChart draws it by default.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's BarChart: a View that draws its BarData as plain bars, one x slot
 * per x value, over the left axis range (its min/max when set, else 0 to the largest value), with
 * the left axis line and its formatted labels and the x axis line at the bottom; the no-data text
 * when there are no bars. No touch, no legend, no description, no animation (animateY only
 * redraws).
 */
public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private BarData data;
    private String noDataText = "";
    private String description = "";
    private int descriptionColor = Color.BLACK;
    private int borderColor = Color.BLACK;
    private boolean drawGridBackground = true;
    private boolean drawBarShadow;
    private boolean touchEnabled = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionColor(int color) {
        this.descriptionColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 12 * density;
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);

        if (data == null || data.dataSet.entries.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        // With no minimum set, the range starts at 0; with no maximum set, it ends at the largest
        // value with no space above. MPAndroidChart derives both ends from the data and pads the
        // top, so here bars outside the range are clamped to its ends.
        float min = axisLeft.axisMinValue != null ? axisLeft.axisMinValue : 0f;
        float max = axisLeft.axisMaxValue != null ? axisLeft.axisMaxValue : data.yMax;
        if (max <= min) {
            max = min + 1;
        }
        float labelWidth = axisLeft.enabled && axisLeft.drawLabels ? textSize * 2 : 0;
        RectF area = new RectF(getPaddingLeft() + labelWidth, getPaddingTop() + textSize / 2,
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - textSize / 2);

        BarDataSet set = data.dataSet;
        float slot = area.width() / Math.max(data.getXValCount(), 1);
        float barWidth = slot * (1 - set.barSpacePercent / 100f);
        for (int i = 0; i < set.entries.size(); i++) {
            BarEntry entry = set.entries.get(i);
            float value = Math.max(min, Math.min(max, entry.val));
            float left = area.left + slot * entry.xIndex + (slot - barWidth) / 2;
            float top = area.bottom - (value - min) / (max - min) * area.height();
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, top, left + barWidth, area.bottom, paint);
        }

        if (axisLeft.enabled) {
            paint.setColor(axisLeft.axisLineColor);
            paint.setStrokeWidth(axisLeft.axisLineWidth * density);
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
            if (axisLeft.drawLabels) {
                paint.setColor(axisLeft.textColor);
                paint.setTypeface(axisLeft.typeface);
                paint.setTextAlign(Paint.Align.RIGHT);
                int steps = Math.max(axisLeft.labelCount - 1, 1);
                for (int k = 0; k <= steps; k++) {
                    float value = min + (max - min) * k / steps;
                    String label = axisLeft.valueFormatter != null
                            ? axisLeft.valueFormatter.getFormattedValue(value, axisLeft) : String.valueOf(value);
                    float y = area.bottom - area.height() * k / steps;
                    canvas.drawText(label, area.left - textSize / 2, y + textSize / 3, paint);
                }
            }
        }
        if (xAxis.enabled) {
            paint.setColor(xAxis.axisLineColor);
            paint.setStrokeWidth(xAxis.axisLineWidth * density);
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        }
    }
}
