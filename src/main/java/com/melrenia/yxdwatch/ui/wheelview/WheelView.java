/*
 * Uses NumberPicker as a text list: items collect in a list, and the picker's value is the index
 * of the selected item.
 */
package com.melrenia.yxdwatch.ui.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：逐项加入文字，中间一项为选中项
 */
public class WheelView extends NumberPicker {

    private final List<String> items = new ArrayList<String>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(String item) {
        items.add(item);
        // Displayed values are cleared before the range changes, because NumberPicker rejects a
        // displayed-values array shorter than the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.size() - 1);
        setDisplayedValues(items.toArray(new String[0]));
        setWrapSelectorWheel(false);
    }

    public Object getCenterItem() {
        // Returns null when no item has been added.
        return items.isEmpty() ? null : items.get(getValue());
    }
}
