package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NurseShiftModelBySort;

import java.util.List;

/**
 * NurseSpecifyListAdapter's rows (letter, avatar, name, shift) without its radio choice: a row is
 * picked through the list's own item click.
 */
public class NursesListAdapter extends NurseSpecifyListAdapter {

    public NursesListAdapter(Context mContext, List<NurseShiftModelBySort> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = super.getView(position, view, parent);
        View item = row.findViewById(R.id.lly_item);
        item.setOnClickListener(null);
        item.setClickable(false);
        row.findViewById(R.id.checkbox).setVisibility(View.GONE);
        return row;
    }
}
