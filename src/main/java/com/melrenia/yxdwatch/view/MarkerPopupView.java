/*
 * Passes the context and layout resource to the charting library's MarkerView and adds no
 * behaviour.
 */
package com.melrenia.yxdwatch.view;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * 柱状图点击时弹出的标记视图
 */
public class MarkerPopupView extends MarkerView {

    public MarkerPopupView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
