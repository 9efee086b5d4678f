package com.ixdetra.nursing.expview.wefikacalendarview;

/**
 * Holder of a calendar cell that is told the progress of a running animation (0 to 1) and when it
 * ends, with whether the cell is today.
 */
public abstract class AbstractViewHolder {

    protected abstract void onAnimate(float progress);

    public abstract void onFinish(boolean isToday);
}
