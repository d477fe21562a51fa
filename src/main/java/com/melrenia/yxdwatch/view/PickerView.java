/*
 * Draws up to five rows around the selected index and changes the selection by dragging.
 * onTouchEvent adds the drag to offset and steps selected whenever offset passes half a row.
 * onDraw shifts all rows by whatever offset remains. On release the offset snaps to zero and the
 * listener receives the selected text.
 */
package com.melrenia.yxdwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动换选项，松手时通知选中的文字
 */
public class PickerView extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private List<String> data = new ArrayList<String>();
    private int selected;
    private float lastY, offset;
    private final float rowHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener listener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows are 40 dp tall, converted to pixels with the display density.
        rowHeight = 40 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data, int selectedIndex) {
        this.data = data;
        // selectedIndex is not range-checked; onDraw draws only the rows whose index lies inside
        // the list.
        selected = selectedIndex;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getHeight() / 2f + offset;
        for (int i = -2; i <= 2; i++) {
            if (selected + i >= 0 && selected + i < data.size()) {
                // The centre row uses 70% of the row height as text size, and its neighbours use
                // 45%.
                paint.setTextSize(rowHeight * (i == 0 ? 0.7f : 0.45f));
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                // Adding a third of the text size to the baseline roughly centres the glyphs on
                // each row's line.
                canvas.drawText(data.get(selected + i), getWidth() / 2f, centre + i * rowHeight + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半行就换到相邻选项
                while (offset > rowHeight / 2 && selected > 0) {
                    selected--;
                    // Subtracting a full row keeps the text position continuous: with 40 px rows,
                    // an offset of 25 becomes -15 as the selection moves up one item.
                    offset -= rowHeight;
                }
                // The index bounds stop the selection at either end, and offset can then grow past
                // half a row there.
                while (offset < -rowHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight;
                }
                break;
            case MotionEvent.ACTION_UP:
                offset = 0;
                // The guard covers an empty list, or an index past the end given through setData.
                if (listener != null && selected < data.size()) {
                    listener.onSelect(data.get(selected));
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for every action makes this view receive the rest of the gesture's move
        // and up events.
        return true;
    }
}
