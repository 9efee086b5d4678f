// Stand-in for com.jzxiang.pickerview (TimePickerDialog), which no registry serves; written from the app's callers.
package com.jzxiang.pickerview.data;

/** What the picker asks for; the app only picks dates. */
public enum Type {
    YEAR_MONTH_DAY
}
