/*
 * CompoundButton that can be created only from a layout. It toggles its checked state on click and
 * draws itself through the state drawable set in XML.
 */
package com.melrenia.yxdwatch.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，外观由布局中的状态背景给出
 */
public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
