/*
 * Supplies a wheel's item count, its items as strings, and a maximum length.
 */
package com.ixdetra.nursing.expview.widget;

public interface WheelAdapter {

	int getItemsCount();
	
	String getItem(int index);
	
	int getMaximumLength();
}
