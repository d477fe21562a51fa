/*
 * A list row that slides left to reveal a delete area inflated from slide_view_holder, laid out
 * just past the content's right edge. The view takes the content's size, so scrolling by up to the
 * holder width brings the delete area in. onInterceptTouchEvent claims a gesture once horizontal
 * movement passes the touch slop. onTouchEvent then scrolls with the finger, and on release snaps
 * the row open or closed. The listener hears START_SCROLL when a drag begins and ON or OFF when
 * the row settles.
 */
package com.melrenia.yxdwatch.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrenia.yxdwatch.R;

/**
 * 可左滑的列表条目：左滑露出右侧的删除区（R.id.holder），松手后按滑过的距离打开或收起。
 */
public class SlideView extends ViewGroup {

    /**
     * Status codes passed to onSlide.
     */
    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    private final FrameLayout content;
    private final View holder;
    private final int touchSlop;
    private OnSlideListener onSlideListener;
    /**
     * downX anchors the slop test; lastX is the previous finger position used for step-by-step
     * scrolling.
     */
    private float downX, lastX;
    private boolean dragging;

    public SlideView(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content);
        holder = View.inflate(context, R.layout.slide_view_holder, null);
        addView(holder);
        // Distance in pixels a finger must move before a move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        // Each call adds another child to content rather than replacing the previous one.
        content.addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    /** 收起删除区 */
    public void close() {
        // Jumps back without animation and reports OFF even if the row was already closed.
        scrollTo(0, 0);
        notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
    }

    private void open() {
        // Scrolling by the full holder width shows the whole delete area at the right.
        scrollTo(holder.getMeasuredWidth(), 0);
        notifySlide(OnSlideListener.SLIDE_STATUS_ON);
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content gets the parent's width spec and picks its own height freely.
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = content.getMeasuredHeight();
        // The holder picks its own width but is forced to the content's height, so the delete area
        // fills the row.
        holder.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(content.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = content.getMeasuredWidth();
        content.layout(0, 0, width, content.getMeasuredHeight());
        // Placed beyond the right edge, where only scrolling makes it visible.
        holder.layout(width, 0, width + holder.getMeasuredWidth(), holder.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
        }
        // Returning true takes the rest of the gesture from the child, so later moves arrive in
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down; returning true keeps the gesture coming
                // here.
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll. Example: scrollX 20, lastX 100, finger
                // at 90 gives 30, then clamped to between 0 and the holder width.
                int x = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(x, holder.getMeasuredWidth())), 0);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example with a 160 px holder: released at scrollX 81 it opens, at 80 it closes.
                if (getScrollX() > holder.getMeasuredWidth() / 2) {
                    open();
                } else {
                    close();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
