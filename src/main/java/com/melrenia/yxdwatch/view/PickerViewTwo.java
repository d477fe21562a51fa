package com.melrenia.yxdwatch.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 第二个滚动选择器（如睡眠目标的分钟），有自己的选中回调类型
 */
public class PickerViewTwo extends PickerView {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public PickerViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(final OnSelectListener listener) {
        super.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                listener.onSelect(text);
            }
        });
    }
}
