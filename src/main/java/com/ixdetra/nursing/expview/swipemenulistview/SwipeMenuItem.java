/*
 * Plain holder that SwipeMenuListView reads field by field when it builds each row's TextView
 * buttons.
 */
package com.ixdetra.nursing.expview.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One menu button: its background, title, title size (sp) and colour, and width in pixels.
 */
public class SwipeMenuItem {

    Drawable background;
    String title;
    int titleSize = 16;
    int titleColor = Color.WHITE;
    /**
     * Defaults to 0, which gives the button no room and adds nothing to the row's menu width; a
     * row whose items are all 0 wide never swipes.
     */
    int width;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
