/*
 * Callback receiving a WheelView and the index of the clicked item.
 */
package com.ixdetra.nursing.expview.widget;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
