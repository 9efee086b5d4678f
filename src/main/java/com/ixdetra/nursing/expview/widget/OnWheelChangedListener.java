/*
 * Callback told that a WheelView's value changed, with the old and new values.
 */
package com.ixdetra.nursing.expview.widget;

 public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
