/*
 * View holder whose animation and finish callbacks both do nothing.
 */
package com.ixdetra.nursing.expview.wefikacalendarview;

public class StubViewHolder extends AbstractViewHolder{
    @Override
    protected void onAnimate(float progress) {
    }

    @Override
    public void onFinish(boolean ISToday) {
    }
}
