/*
 * A RadioButton subclass that adds no behavior. Its three constructors only pass through, so
 * layouts can inflate it with or without attributes and a style.
 */
package com.my.true8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 顶部导航的标签按钮（item_radiogroup_nav 的根）
 */
public class TipButton extends RadioButton {

    public TipButton(Context context) {
        super(context);
    }

    public TipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
