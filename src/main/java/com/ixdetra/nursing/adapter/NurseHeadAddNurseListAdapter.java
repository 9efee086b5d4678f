package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.View;

import com.ixdetra.nursing.bean.UserNCSModel;
import com.ixdetra.nursing.bean.UserNCSModelBySort;

import java.util.List;

/**
 * The group's nurses to add to a shift: name, whether she is scheduled, and a check mark that a
 * tap on the row toggles. Rows that are not enabled (nurses already on the shift) stay as they are.
 */
public class NurseHeadAddNurseListAdapter extends SortListAdapter<UserNCSModelBySort> {

    public NurseHeadAddNurseListAdapter(Context context, List<UserNCSModelBySort> list) {
        super(context, list);
    }

    @Override
    String getSortLetters(UserNCSModelBySort item) {
        return item.getSortLetters();
    }

    @Override
    void bindRow(RowHolder holder, final UserNCSModelBySort item) {
        UserNCSModel nurse = item.getNurseShiftModel();
        holder.name.setText(nurse.getName());
        holder.info.setText(NurseScheduleCheckListAdapter.scheduleText(nurse));
        holder.check.setVisibility(View.VISIBLE);
        holder.check.setChecked(item.isChecked());
        holder.check.setEnabled(item.isEnable());
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isEnable()) {
                    item.setChecked(!item.isChecked());
                    notifyDataSetChanged();
                }
            }
        });
    }
}
