/*
 * Home-page pager that ignores all touch input, so pages change only through code such as the
 * bottom tabs calling setCurrentItem.
 */
package com.melrenia.yxdwatch.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页页面容器：只由底部标签切换页面，不能左右滑动
 */
public class MyViewPager extends LazyViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false in both handlers means swipes are neither taken from child views nor
        // handled here.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
