package com.ixdetra.nursing.expview.datepicker.calendar.cons;

/**
 * How the calendar views pick dates: SINGLE picks one date per tap.
 */
public enum DPMode {
    SINGLE
}
