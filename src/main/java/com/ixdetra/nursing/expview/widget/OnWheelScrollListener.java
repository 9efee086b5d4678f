/*
 * Callback pair notified when a WheelView starts and finishes scrolling.
 */
package com.ixdetra.nursing.expview.widget;

public interface OnWheelScrollListener 
{

	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
	
}
