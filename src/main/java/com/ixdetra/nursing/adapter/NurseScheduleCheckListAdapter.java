/*
 * Fills the shared letter-sorted row with a nurse's name and her scheduled state; scheduleText is
 * static and package-level so the add-nurse list shows the same wording.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;

import com.ixdetra.nursing.bean.UserNCSModel;
import com.ixdetra.nursing.bean.UserNCSModelBySort;

import java.util.List;

/**
 * The group's nurses on a day: name, and whether she is scheduled.
 */
public class NurseScheduleCheckListAdapter extends SortListAdapter<UserNCSModelBySort> {

    public NurseScheduleCheckListAdapter(Context context, List<UserNCSModelBySort> list) {
        super(context, list);
    }

    @Override
    String getSortLetters(UserNCSModelBySort item) {
        return item.getSortLetters();
    }

    @Override
    void bindRow(RowHolder holder, UserNCSModelBySort item) {
        UserNCSModel nurse = item.getNurseShiftModel();
        holder.name.setText(nurse.getName());
        holder.info.setText(scheduleText(nurse));
    }

    /**
     * "已排班" for shift flag 1, "未排班" otherwise.
     */
    static String scheduleText(UserNCSModel nurse) {
        // A null flag counts as not scheduled; comparing the Integer with 1 unboxes it, so the
        // null check must come first.
        return nurse.getShiftFlag() != null && nurse.getShiftFlag() == 1 ? "已排班" : "未排班";
    }
}
