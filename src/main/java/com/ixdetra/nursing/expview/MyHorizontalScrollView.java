/*
 * Fills a single horizontal LinearLayout with one view per adapter item and reports taps on them.
 * Each initDatas call clears the old items, asks the adapter for a fresh view per position, gives
 * each a click listener holding its position, and scrolls back to the start.
 */
package com.ixdetra.nursing.expview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip filled from a HorizontalScrollViewAdapter; a tap on an item reports the item
 * and its position.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * Holds the item views; it is found or created on the first initDatas call and reused after
     * that.
     */
    private LinearLayout mContainer;
    private OnItemClickListener mOnItemClickListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the strip's items with one view per adapter item.
     */
    public void initDatas(HorizontalScrollViewAdapter adapter) {
        if (mContainer == null) {
            // A HorizontalScrollView can host only one direct child, so a LinearLayout already
            // placed there is reused instead of adding a second.
            if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
                mContainer = (LinearLayout) getChildAt(0);
            } else {
                mContainer = new LinearLayout(getContext());
                mContainer.setOrientation(LinearLayout.HORIZONTAL);
                addView(mContainer);
            }
        }
        // Old items are removed each time, so calling initDatas again replaces them rather than
        // appending.
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final variable so each listener keeps its own position.
            final int pos = i;
            // Passing null makes the adapter build a fresh view for every item, so nothing is
            // recycled.
            View view = adapter.getView(i, null, mContainer);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a listener set after initDatas still receives
                    // clicks.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v, pos);
                    }
                }
            });
            mContainer.addView(view);
        }
        // Returns to the start so that a new list is not shown at the old scroll offset.
        scrollTo(0, 0);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }
}
