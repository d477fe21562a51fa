/*
 * A second scroll picker that adds nothing to PickerView and only passes its context and
 * attributes through.
 */
package com.melrenia.yxdwatch.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 第二个滚动选择器（如睡眠目标的分钟）
 */
public class PickerViewTwo extends PickerView {

    public PickerViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
