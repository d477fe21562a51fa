/*
 * Stand-in for MPAndroidChart's BarChart (the library is not served): a View that draws one plain
 * bar per entry of its data, scaled to the largest value, with the x labels under the bars. It
 * does not draw a description, borders, shadows, markers or animations, nor take touches or zoom.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    /**
     * Both y axes only hold settings, and this stub draws neither, while MPAndroidChart draws both
     * by default.
     */
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float[] extraOffsets = new float[4];

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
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

    public void setMarkerView(MarkerView markerView) {
    }

    public void setDescription(String description) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Extra space around the drawing, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[] {left, top, right, bottom};
        invalidate();
    }

    /** The bars are drawn at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float left = extraOffsets[0] * density, top = extraOffsets[1] * density;
        float right = getWidth() - extraOffsets[2] * density, bottom = getHeight() - extraOffsets[3] * density;
        // With no data this stub draws nothing, whereas MPAndroidChart writes its no-data text in
        // the view.
        if (data == null) {
            return;
        }
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        float textSize = xAxis.getTextSize() * density;
        float labelRoom = xAxis.isEnabled() ? textSize * 1.5f : 0;
        boolean labelsAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float barTop = top + (labelsAtTop ? labelRoom : 0), barBottom = bottom - (labelsAtTop ? 0 : labelRoom);
        int count = data.getXVals().size();
        float slot = count == 0 ? 0 : (right - left) / count;
        float max = data.getYMax();
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            float space = slot * set.getBarSpace() / 2;
            paint.setColor(set.getColor());
            for (BarEntry entry : set.getYVals()) {
                float height = max <= 0 ? 0 : (barBottom - barTop) * entry.getVal() / max;
                float x = left + entry.getXIndex() * slot;
                canvas.drawRect(x + space, barBottom - height, x + slot - space, barBottom, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            float axisY = labelsAtTop ? barTop : barBottom;
            if (xAxis.isDrawAxisLineEnabled()) {
                canvas.drawLine(left, axisY, right, axisY, paint);
            }
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float textY = labelsAtTop ? top + textSize : bottom - textSize * 0.3f;
            // Every label is drawn, even where they overlap, whereas MPAndroidChart skips labels
            // to keep them apart.
            for (int i = 0; i < count; i++) {
                canvas.drawText(data.getXVals().get(i), left + (i + 0.5f) * slot, textY, paint);
            }
        }
    }
}
