// Stand-in for the MPAndroidChart library (com.github.mikephil.charting, not served by a registry
// here): the classes and members the report detail chart calls, under the library's names. It holds
// the data and settings it is given and draws the bars plainly; no touch handling, no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** A bar chart: holds its data and axes and draws each bar as a filled rectangle. */
public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint();
    private Description description = new Description();
    private BarData data;
    private String noDataText = "No chart data available.";
    private boolean pinchZoom;
    private boolean drawValueAboveBar = true;
    private boolean fitBars;
    private boolean highlightPerDragEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean scaleYEnabled = true;
    private float extraBottomOffset;
    private int maxVisibleValueCount = 100;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDragEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** Resets zooming (there is none here): redraws. */
    public void fitScreen() {
        invalidate();
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (data == null) {
            throw new RuntimeException("You need to set data for the chart before grouping bars.");
        }
        data.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Draws the final state at once. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing, whereas MPAndroidChart shows the no-data text.
        // Here no axes, grid lines, labels, legend, description or value texts are drawn either,
        // only the bars.
        if (data == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float minX = xAxis.getAxisMinimum();
        // With no x-axis maximum set, the stub spans one x unit from the minimum instead of taking
        // the range from the data as the library does.
        float maxX = Float.isNaN(xAxis.getAxisMaximum()) ? minX + 1f : xAxis.getAxisMaximum();
        float maxY = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() : axisLeft.getAxisMaximum();
        // This stub draws nothing when the largest value is 0 or below, where the library still
        // scales the axis and draws the bars.
        if (maxX <= minX || maxY <= 0f) {
            return;
        }
        float xScale = getWidth() / (maxX - minX);
        float yScale = (getHeight() - extraBottomOffset) / maxY;
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = (entry.getX() - data.getBarWidth() / 2f - minX) * xScale;
                float top = getHeight() - extraBottomOffset - entry.getY() * yScale;
                canvas.drawRect(left, top, left + data.getBarWidth() * xScale, getHeight() - extraBottomOffset, paint);
            }
        }
    }
}
