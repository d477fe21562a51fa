/*
 * A plain ListView with only the XML constructor; this class holds no sliding or deletion logic.
 */
package com.melrenia.yxdwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 闹钟列表：各行是 SlideView，左滑露出删除按钮
 */
public class DeleteListView extends ListView {

    public DeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
