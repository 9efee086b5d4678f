package com.ixdetra.nursing.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.utils.StringUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * The actual hours of a cell's classes: one row per class with its hours to edit. The typed hours
 * reach the entries only through getData, so a dialog closed without confirming changes nothing.
 */
public class ActaulHoursDialogAdapter extends RecyclerView.Adapter<ActaulHoursDialogAdapter.HoursViewHolder> {
    private final List<ClassDetailsBean> mData;
    private final String[] typed;

    public ActaulHoursDialogAdapter(List<ClassDetailsBean> data) {
        mData = data;
        typed = new String[data.size()];
        for (int i = 0; i < typed.length; i++) {
            Float manHour = data.get(i).getManHour();
            typed[i] = manHour == null ? "" : StringUtils.subZeroAndDot(String.valueOf(manHour));
        }
    }

    /**
     * The entries with the typed hours set: a number as typed, an empty field as null (no hours).
     * Text that is not a number leaves an entry's hours as they were.
     */
    public List<ClassDetailsBean> getData() {
        for (int i = 0; i < typed.length; i++) {
            String text = typed[i].trim();
            if (text.length() == 0) {
                mData.get(i).setManHour(null);
            } else {
                try {
                    mData.get(i).setManHour(Float.valueOf(text));
                } catch (NumberFormatException e) {
                    // not a number: the entry keeps its hours
                }
            }
        }
        return mData;
    }

    @Override
    public HoursViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HoursViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_actual_hours, parent, false));
    }

    @Override
    public void onBindViewHolder(HoursViewHolder holder, int position) {
        ClassDetailsBean cdb = mData.get(position);
        String name = cdb.getName();
        if (name == null && cdb.getClassId() != null) {
            // An entry made on this device has no name yet: the class's own one is shown.
            try {
                AppContext appContext = (AppContext) holder.itemView.getContext().getApplicationContext();
                ClassBean classBean = appContext.getDbUtils().findById(ClassBean.class, cdb.getClassId());
                if (classBean != null) {
                    name = classBean.getName();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        holder.name.setText(name);
        holder.position = -1;
        holder.hours.setText(typed[position]);
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class HoursViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final EditText hours;
        // The row the field edits; -1 while it is being refilled.
        int position = -1;

        HoursViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_classname);
            hours = (EditText) itemView.findViewById(R.id.et_hour);
            hours.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (position >= 0) {
                        typed[position] = s.toString();
                    }
                }
            });
        }
    }
}
