/*
 * Stand-in for FlycoTabLayout's SegmentTabLayout (the library is not served): a row of segments,
 * one per tab title, with the selected one set apart. A tap selects a segment, or reselects the
 * current one; selecting a tab tells the listener.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {

    private static final int SELECTED_COLOR = Color.rgb(33, 150, 243);
    private OnTabSelectListener listener;
    private int currentTab;

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty array just leaves no segments here, whereas FlycoTabLayout throws for null or empty
     * titles.
     */
    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 12, 0, 12);
            tab.setOnClickListener(v -> {
                if (position == currentTab && listener != null) {
                    listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelected();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        showSelected();
        // This stub tells the listener on every call, including calls from code, whereas
        // FlycoTabLayout calls onTabSelect only after a tap on another tab.
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }

    private void showSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == currentTab ? SELECTED_COLOR : Color.WHITE);
            tab.setTextColor(i == currentTab ? Color.WHITE : SELECTED_COLOR);
        }
    }
}
