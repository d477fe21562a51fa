/*
 * Draws a grey full ring with an orange arc on top, sweeping progress/max of 360 degrees clockwise
 * from the top. The setters only store values and redraw.
 */
package com.melrenia.yxdwatch.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：按住暂停按钮时沿圆环填充，progress / max 为已填充的比例
 */
public class CircularSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the oval is inset by one stroke on each side.
        // A 120 px view uses a 10 px stroke on a 100 px oval.
        float stroke = getWidth() / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(255, 120, 0));
        // 360f makes the division float: max 100 with progress 25 sweeps 90 degrees. max must be
        // non-zero.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
