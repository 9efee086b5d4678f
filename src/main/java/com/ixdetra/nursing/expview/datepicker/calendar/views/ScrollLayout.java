package com.ixdetra.nursing.expview.datepicker.calendar.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Vertical scroller of the schedule page (calendar, shifts, notices). The pull-to-refresh around it
 * may start only while it is scrolled to its top, however deep it sits inside the refresh layout.
 */
public class ScrollLayout extends ScrollView {

    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeRefreshWiew(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                return canScrollVertically(-1);
            }
        });
    }
}
