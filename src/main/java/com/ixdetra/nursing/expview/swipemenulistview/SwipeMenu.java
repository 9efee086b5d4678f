package com.ixdetra.nursing.expview.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row reveals, left to right in the order they were added.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
