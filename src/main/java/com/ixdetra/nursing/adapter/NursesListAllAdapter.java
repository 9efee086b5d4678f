/*
 * Fills the shared letter-sorted row with a nurse's name and telephone from the wrapped UserModel;
 * SortListAdapter supplies the letter header and row reuse, and the check mark is never touched
 * here.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;

import com.ixdetra.nursing.bean.NurseListModelBySort;
import com.ixdetra.nursing.bean.UserModel;

import java.util.List;

/**
 * All nurses: name and telephone.
 */
public class NursesListAllAdapter extends SortListAdapter<NurseListModelBySort> {

    public NursesListAllAdapter(Context context, List<NurseListModelBySort> list) {
        super(context, list);
    }

    @Override
    String getSortLetters(NurseListModelBySort item) {
        return item.getSortLetters();
    }

    @Override
    void bindRow(RowHolder holder, NurseListModelBySort item) {
        UserModel user = item.getNurseUserModel();
        holder.name.setText(user.getName());
        holder.info.setText(user.getTelephone());
    }
}
