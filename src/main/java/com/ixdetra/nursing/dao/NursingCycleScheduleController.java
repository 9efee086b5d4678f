/*
 * Passes its Context to BaseController and exposes a month-view schedule method that takes no
 * arguments and returns nothing.
 */
package com.ixdetra.nursing.dao;

import android.content.Context;

/**
 * 排班Controller
 */
public class NursingCycleScheduleController extends BaseController {
    public NursingCycleScheduleController(Context context) {
        super(context);
    }

    /**
     * 获取月历排班实体类
     */
    public void getScheduleListInMonthView() {

    }

}
