/*
 * Fills the shared letter-sorted row with an employee's real name and telephone; the header letter
 * comes from the item's sort letters, and the check mark and added label are left as the layout
 * has them.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;

import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.EmployesBeanByPingyinSort;

import java.util.List;

/**
 * The department's staff: name and telephone.
 */
public class EmployesListAllAdapter extends SortListAdapter<EmployesBeanByPingyinSort> {

    public EmployesListAllAdapter(Context context, List<EmployesBeanByPingyinSort> list) {
        super(context, list);
    }

    @Override
    String getSortLetters(EmployesBeanByPingyinSort item) {
        return item.getSortLetters();
    }

    @Override
    void bindRow(RowHolder holder, EmployesBeanByPingyinSort item) {
        EmployesBean employe = item.getNurseUserModel();
        holder.name.setText(employe.getRealName());
        holder.info.setText(employe.getTelephone());
    }
}
