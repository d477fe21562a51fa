/*
 * ViewPager subclass that adds nothing. It exists so the home pager types share one base and keep
 * ViewPager's page-change listeners.
 */
package com.melrenia.yxdwatch.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页的 ViewPager：页面切换监听沿用 ViewPager 的接口
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
