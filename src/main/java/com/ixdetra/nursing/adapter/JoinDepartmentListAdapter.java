/*
 * Shows department search results in a RecyclerView built on ListBaseAdapter, which supplies the
 * data list, context, inflater and the view-click listener used here. One mode value,
 * CurrentSelect, gives the view type for every position; in ITEM mode each row shows the hospital
 * and department names with the leader name, and a tap passes the position to the click listener.
 * HEADER mode creates whatever holder the base class returns and binds nothing.
 */
package com.ixdetra.nursing.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;

public class JoinDepartmentListAdapter extends ListBaseAdapter<DepartmentBean> {

    public static final int HEADER = 1;

    public static final int ITEM = 0;

    String url;
    /**
     * Applies to the whole list at once: every position gets this value as its view type.
     */
    public int CurrentSelect = ITEM;

    public int getCurrentSelect() {
        return CurrentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        CurrentSelect = currentSelect;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class's holder is kept for any type other than ITEM.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        DepartmentListViewHolder departmentViewHolder = null;
        switch (viewType) {
            case ITEM:
                holder = new DepartmentListViewHolder(getLayoutInflater(mContext).inflate(R.layout.contacts_join_result_item, parent, false));
                departmentViewHolder = (DepartmentListViewHolder) holder;
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is not used; the type follows only the current mode.
        if (getCurrentSelect() == ITEM) {
            return ITEM;
        }
        if (getCurrentSelect() == HEADER) {
            return HEADER;
        }
        return ITEM;
    }

    public JoinDepartmentListAdapter() {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * 真实的View
     *
     * @param holder
     * @param position
     */
    @Override
    public void getRealView(RecyclerView.ViewHolder holder, final int position) {
        int size;
        switch (getCurrentSelect()) {
            case HEADER:
                break;
            case ITEM:
                DepartmentListViewHolder viewholder = null;
                if (holder instanceof DepartmentListViewHolder) {
                    viewholder = (DepartmentListViewHolder) holder;
                }
                // Example: with 5 departments, positions 0 to 4 are bound and position 5 is left
                // untouched; an empty list binds nothing.
                size = mDatas.size();
                if (size != 0 && position != size) {
                    DepartmentBean bean = (DepartmentBean) mDatas.get(position);
                    // Hospital name and department name are joined with two spaces on one line.
                    viewholder.tv_departmentName.setText(bean.getHospitalName() + "  " + bean.getName());
                    viewholder.tv_name.setText(bean.getLeaderName());
                    // The listener is set again on each bind so the captured position matches the
                    // row now shown.
                    viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnViewClickLitener != null) {
                                mOnViewClickLitener.onViewClick(v, position);
                            }
                        }
                    });
                }
                break;
        }
    }

    public class DepartmentListViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_departmentName)
        TextView tv_departmentName;
        @ViewInject(R.id.tv_name)
        TextView tv_name;

        public DepartmentListViewHolder(View view) {
            super(view);
            // xUtils fills each @ViewInject field with the view of its id inside this row.
            ViewUtils.inject(this, view);
        }
    }

}
