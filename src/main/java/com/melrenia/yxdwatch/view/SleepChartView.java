/*
 * Draws a sleep stage chart from a SleepData and an x range in minutes, with a label under each
 * end. Each pair of neighbouring items becomes one coloured bar whose height depends on the
 * earlier item's state. Bars are placed by minutes since the first item, shifted by xMin and
 * scaled over xMax minus xMin to the view width. The setters don't invalidate, so new values show
 * on the next draw.
 */
package com.melrenia.yxdwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.bean.SleepData;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠分段图：x 轴为入睡后的分钟（xMin 到 xMax），每段按状态画色块（深睡最高、清醒最低），
 * 下方两端为 x 轴文字
 */
public class SleepChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> xLables = new ArrayList<>();
    private int xMin;
    private int xMax = 1;
    private SleepData items;

    public SleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setxLables(List<String> xLables) {
        this.xLables = xLables;
    }

    public void setxMin(int xMin) {
        this.xMin = xMin;
    }

    public void setxMax(int xMax) {
        this.xMax = xMax;
    }

    public void setItems(SleepData items) {
        this.items = items;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 12 * getResources().getDisplayMetrics().density;
        // Leaves one and a half text heights at the bottom for the labels.
        float chartBottom = getHeight() - textSize * 1.5f;
        // Clamped to at least 1, so an equal or reversed range can't divide by zero.
        float span = Math.max(1, xMax - xMin);
        // Needs at least two items because each bar runs from one item's start to the next; the
        // last item only closes the bar before it.
        if (items != null && items.sleepDataItems.size() > 1) {
            List<SleepData.SleepDataItem> list = items.sleepDataItems;
            int first = list.get(0).getStartTimeMin();
            for (int i = 0; i < list.size() - 1; i++) {
                SleepData.SleepDataItem item = list.get(i);
                // Example: width 300, xMin 0, xMax 480, an item 120 minutes after the first starts
                // at 300*120/480 = 75 px.
                float left = getWidth() * (item.getStartTimeMin() - first - xMin) / span;
                float right = getWidth() * (list.get(i + 1).getStartTimeMin() - first - xMin) / span;
                paint.setColor(getResources().getColor(item.sleepState == SleepData.STATE_DEEP
                        ? R.color.sleep_deep_color : item.sleepState == SleepData.STATE_LIGHT
                        ? R.color.sleep_light_color : R.color.sleep_awake_color));
                // The top edge is chartBottom*(2-state)/3, so state 2 reaches the top, state 1
                // starts a third down and state 0 two thirds down.
                canvas.drawRect(left, chartBottom * (2 - item.sleepState) / 3f, right, chartBottom, paint);
            }
        }
        paint.setColor(getResources().getColor(R.color.sleep_chart_text_color));
        paint.setTextSize(textSize);
        for (int i = 0; i < xLables.size(); i++) {
            // The first label is left-aligned at x 0 and every later label is right-aligned at the
            // view width, so any labels after the second overlap it.
            paint.setTextAlign(i == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(xLables.get(i), i == 0 ? 0 : getWidth(), getHeight() - textSize * 0.3f, paint);
        }
    }
}
