/*
 * Adds nothing to ImageView; it only offers the XML inflation constructor.
 */
package com.melrenia.yxdwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 好友页面的圆形头像
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
