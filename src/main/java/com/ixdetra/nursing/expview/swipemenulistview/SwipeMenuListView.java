/*
 * Wraps every adapter passed to setAdapter in MenuAdapter, which puts each row view inside a
 * SwipeMenuLayout with the row's buttons laid out to its right. Each gesture passes through three
 * steps. dispatchTouchEvent records the down point and the row under it, and closes an open row
 * touched anywhere but its menu. onInterceptTouchEvent takes the gesture from the row's children
 * once it is a swipe or a closing touch. onTouchEvent moves the row and settles it open or closed
 * on release. mOpenLayout is the state these steps share with the button clicks and the adapter.
 */
package com.ixdetra.nursing.expview.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left on a horizontal swipe to reveal the menu buttons the
 * SwipeMenuCreator made for them. A row opens when swiped past half its menu; one row is open at a
 * time, and a touch anywhere else closes it. Tapping a button closes the row and reports the row's
 * adapter position (header views not counted) and the button's index.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Row under the current gesture's down point, or null for headers, footers and empty space.
     */
    private SwipeMenuLayout mTouchLayout;
    /**
     * Row left open by the last swipe; there is at most one, and it is null when all rows are
     * closed.
     */
    private SwipeMenuLayout mOpenLayout;
    /**
     * Offset of the touched row at the down, so dragging an open row continues from -menuWidth
     * instead of jumping to 0.
     */
    private int mStartOffset;
    private boolean mSwiping;
    /**
     * Set when the down only closed the open row; the list then eats the rest of that gesture.
     */
    private boolean mSwallow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** A header shows before the caller's first adapter (TF_ContactsMain's panels are one): the list is empty until then. */
    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
        if (getAdapter() == null) {
            // The empty adapter has no rows, so its layout id 0 is never inflated.
            setAdapter(new ArrayAdapter<Object>(getContext(), 0));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mSwallow = false;
            // pointToPosition gives INVALID_POSITION (-1) off the rows, and getChildAt returns
            // null for an index outside its children, so mTouchLayout becomes null there.
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            if (mOpenLayout != null) {
                // The open menu starts at row width plus offset: with width 1080 and offset -300,
                // a down at x 780 or more on that row counts as on the menu and is let through.
                boolean onOpenMenu = mTouchLayout == mOpenLayout
                        && mDownX >= mOpenLayout.getWidth() + mOpenLayout.offset;
                if (!onOpenMenu) {
                    // This touch only closes the open row.
                    mOpenLayout.setOffset(0);
                    mOpenLayout = null;
                    mSwallow = true;
                }
            }
            mStartOffset = mTouchLayout != null ? mTouchLayout.offset : 0;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean checkSwipe(MotionEvent ev) {
        // Rows without menu width (no creator, or all items 0 wide) never swipe.
        if (mTouchLayout != null && mTouchLayout.menuWidth > 0) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // The move must pass the touch slop and be more sideways than vertical; a drag as
            // vertical as it is sideways is not a swipe.
            if (dx > mTouchSlop && dx > dy) {
                mSwiping = true;
                requestDisallowInterceptTouchEvent(true);
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSwallow) {
            // Intercepting at the down keeps the gesture from the row's children, so a closing
            // touch presses no button or row.
            return true;
        }
        // Once the gesture is a swipe, it is taken from the child that got the down, such as a
        // button of the open row.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mSwallow) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwallow = false;
            }
            // Events up to and including the up or cancel are consumed; then the flag clears for
            // the next gesture.
            return true;
        }
        if (!mSwiping && action == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            // The list drops its own press and scroll handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mSwiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                // setOffset clamps to [-menuWidth, 0], so dragging right, or further than the
                // menu, stops at the edges.
                mTouchLayout.setOffset(mStartOffset + (int) (ev.getX() - mDownX));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Past half the menu the row opens, otherwise it closes: with menuWidth 300, a
                // release at -200 opens fully (-300), and one at -100 snaps back to 0.
                if (mTouchLayout.offset < -mTouchLayout.menuWidth / 2) {
                    mTouchLayout.setOffset(-mTouchLayout.menuWidth);
                    mOpenLayout = mTouchLayout;
                } else {
                    mTouchLayout.setOffset(0);
                    mOpenLayout = null;
                }
                mSwiping = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A row: the adapter's view with the menu laid out to its right, both shifted left by the
     * swipe.
     */
    private class SwipeMenuLayout extends ViewGroup {
        View content;
        final LinearLayout menuView;
        final SwipeMenu menu;
        /**
         * Adapter position this row last showed, set by MenuAdapter.getView and reported on button
         * clicks.
         */
        int position;
        int offset;
        int menuWidth;

        SwipeMenuLayout(View content) {
            super(content.getContext());
            this.content = content;
            addView(content);
            menu = new SwipeMenu();
            if (mMenuCreator != null) {
                // The creator runs once per SwipeMenuLayout, so a recycled row keeps the menu it
                // was built with.
                mMenuCreator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackgroundDrawable(item.background);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes this row before reporting, so the listener sees it closed.
                        setOffset(0);
                        mOpenLayout = null;
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView);
        }

        void setContent(View newContent) {
            if (newContent != content) {
                removeView(content);
                content = newContent;
                addView(content, 0);
            }
        }

        void setOffset(int offset) {
            // Content and menu move together, so the menu's left edge stays on the content's right
            // edge.
            this.offset = Math.max(-menuWidth, Math.min(0, offset));
            content.setTranslationX(this.offset);
            menuView.setTranslationX(this.offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // A fixed positive layout height is honoured exactly; otherwise the content takes its
            // natural height.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(widthMeasureSpec, childHeightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu sits just past the right edge, outside the row, and shows only as the
            // negative offset slides it in.
            menuView.layout(width, 0, width + menuWidth, menuView.getMeasuredHeight());
        }
    }

    /**
     * Hands out the wrapped adapter's rows inside SwipeMenuLayouts; everything else is passed
     * through.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // The wrapped adapter gets back the view it made earlier; because view types are
                // passed through, that view is of the type this position needs.
                layout.setContent(mAdapter.getView(position, layout.content, parent));
                // The reused row now shows another position, so it stops counting as open;
                // setOffset(0) below closes it.
                if (layout == mOpenLayout) {
                    mOpenLayout = null;
                }
            } else {
                layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent));
            }
            layout.position = position;
            layout.setOffset(0);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its change notices refresh this
            // list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
