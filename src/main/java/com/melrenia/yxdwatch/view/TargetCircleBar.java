/*
 * Draws a ring: a full circle in the centre paint under an arc in the wheel paint that sweeps
 * clockwise from the top in proportion to progress over max. Colours come in as resource ids and
 * the target through setMaxstepnumber. setProgressAnimated counts progress up from zero and
 * redraws on each animation frame.
 */
package com.melrenia.yxdwatch.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 目标圆环：底环为中心颜色，按 进度/目标 画出前景弧（颜色都以 R.color 资源传入）
 */
public class TargetCircleBar extends View {

    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 1;
    private int progress;

    public TargetCircleBar(Context context) {
        this(context, null);
    }

    public TargetCircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{centrePaint, wheelPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            // Both strokes are 12 dp wide, so the arc lies exactly over the base ring.
            paint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
        }
        // Only the foreground arc gets rounded ends.
        wheelPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColorWheelPaintCentre(int colorRes) {
        centrePaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setColorWheelPaint(int colorRes) {
        wheelPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setMaxstepnumber(int max) {
        // Zero or negative targets become 1, so onDraw never divides by zero.
        this.max = max <= 0 ? 1 : max;
        invalidate();
    }

    /** 在 durationMs 内从 0 走到 progress */
    public void setProgressAnimated(int progress, int durationMs) {
        // Each call starts its own animator from 0, whatever the current progress is.
        ValueAnimator animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                TargetCircleBar.this.progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the stroke stays inside the view bounds.
        float inset = wheelPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, centrePaint);
        // Starts at -90 degrees, the top. Progress above max is capped at a full circle; example:
        // progress 5000 of max 10000 sweeps 180 degrees.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, wheelPaint);
    }
}
