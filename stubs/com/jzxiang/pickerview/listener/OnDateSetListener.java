// Stand-in for com.jzxiang.pickerview (TimePickerDialog), which no registry serves; written from the app's callers.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    /** The chosen date, at 00:00 in the default time zone, as epoch millis. */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
