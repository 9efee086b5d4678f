package com.ixdetra.nursing.expview.datepicker.calendar.views;

import android.view.View;

import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;

import org.joda.time.LocalDate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Day marks of a calendar view: the short names of the user's own classes on each day, read from
 * the local database a month at a time. Loading may run on any thread; the view redraws after.
 */
public class CalendarManager {

    private final View mView;
    /** Class short names by day as yyyyMMdd. */
    private final Map<Integer, String> mMarks = new ConcurrentHashMap<Integer, String>();

    CalendarManager(View view) {
        mView = view;
    }

    /**
     * Reloads the marks of one month (1-based) from the stored schedule of the current user's
     * employee record. Entries with a reason are expected shifts, not shifts, and get no mark.
     */
    public void initMemoryData(int year, int month) {
        LocalDate first = new LocalDate(year, month, 1);
        int start = Integer.parseInt(first.toString("yyyyMMdd"));
        int end = Integer.parseInt(first.dayOfMonth().withMaximumValue().toString("yyyyMMdd"));
        EmployesBean me = new EmployesController(mView.getContext()).getMySelfEmployeInfo();
        for (int day = start; day <= end; day++) {
            mMarks.remove(day);
        }
        if (me != null) {
            ClassController classController = new ClassController(mView.getContext());
            List<ClassDetailsBean> details = classController.getMyAllClassDate(me.getId(), start, end);
            if (details != null) {
                for (ClassDetailsBean cdb : details) {
                    if (cdb.getReason() != null || cdb.getClassId() == null || cdb.getClassDate() == null) {
                        continue;
                    }
                    ClassBean cb = classController.getClassBeanById(cdb.getClassId());
                    if (cb == null || cb.getAbstractName() == null) {
                        continue;
                    }
                    String old = mMarks.get(cdb.getClassDate());
                    mMarks.put(cdb.getClassDate(), old == null ? cb.getAbstractName() : old + " " + cb.getAbstractName());
                }
            }
        }
        mView.postInvalidate();
    }

    String getMark(LocalDate date) {
        return mMarks.get(Integer.parseInt(date.toString("yyyyMMdd")));
    }
}
