/*
 * A DrawerLayout that adds nothing of its own; both constructors pass straight through to the
 * support-library drawer layout.
 */
package com.sylalio.guitar.weight;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 节拍器页面的抽屉布局，右侧为设置菜单
 */
public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
