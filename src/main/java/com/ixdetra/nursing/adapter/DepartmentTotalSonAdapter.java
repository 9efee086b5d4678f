/*
 * Feeds a RecyclerView with per-person totals, each row showing a name with a trailing colon, a
 * count with 次 appended and summed man-hours with 小时 appended. Data arrives through setmDate,
 * which redraws the whole list. An optional footer row can be appended after the data once
 * isShowFooter(true) is set. getItemCount and getItemViewType both read that flag, so when it is
 * on the footer always takes the last position.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.PersonalTotalBean;
import com.ixdetra.nursing.utils.StringUtils;

import java.util.List;

public class DepartmentTotalSonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PersonalTotalBean> mData;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private OnItemClickListener mOnItemClickListener;
    //是否显示加载更多
    private boolean mShowFooter = false;
    private Context mContext;

    BitmapUtils bitmapUtils;

    public DepartmentTotalSonAdapter(Context context) {
        this.mContext = context;
        bitmapUtils=new BitmapUtils(mContext);
    }


    /**
     * Replaces the list reference and redraws everything; getItemCount treats a null list as zero
     * rows, so only the footer, if enabled, is counted.
     */
    public void setmDate(List<PersonalTotalBean> datas) {
        this.mData = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on, only the last position is the footer: for 4 beans getItemCount
        // returns 5, so position 4 gets TYPE_FOOTER and positions 0 to 3 are items.
        if (!mShowFooter) {
            return TYPE_ITEM;
        } else if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_departmenttotalson, parent, false);
            holder = new ItemViewHolder(v);
        } else {
            // The footer is inflated without a parent, so its layout params are set by hand to
            // fill the width and wrap its height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Footer holders are skipped without binding; item rows index mData directly, which lines
        // up with positions because the footer only ever sits last.
        if (holder instanceof ItemViewHolder) {
            if (mData != null) {
                PersonalTotalBean msgItem = mData.get(position);
                if (msgItem != null) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    if (msgItem != null) {
                        itemViewHolder.tv_classname.setText((msgItem.getName() == null) ? ("") : (msgItem.getName()+":"));
                        itemViewHolder.tv_count.setText((msgItem.getCount() == null) ? ("0次") : (msgItem.getCount()+"次"));
                        // Man-hours are turned into a string and passed through
                        // StringUtils.subZeroAndDot; a null value shows 0小时 instead.
                        itemViewHolder.tv_manhours.setText((msgItem.getSumManHour() == null) ? ("0小时") :StringUtils.subZeroAndDot(msgItem.getSumManHour()+"")+"小时");
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int begin = mShowFooter ? 1 : 0;
        if (mData != null) {
            return mData.size() + begin;
        }
        return begin;
    }

    public PersonalTotalBean getItem(int position) {
        return mData == null ? null : mData.get(position);
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_classname;
        public TextView tv_count;
        public TextView tv_manhours;
        public ItemViewHolder(View v) {
            super(v);
            tv_classname = (TextView) v.findViewById(R.id.tv_classname);
            tv_count = (TextView) v.findViewById(R.id.tv_count);
            tv_manhours = (TextView) v.findViewById(R.id.tv_manhours);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Only stores the flag and sends no change notification, so callers must redraw the adapter
     * themselves for the footer to appear or disappear.
     */
    public void isShowFooter(boolean showFooter) {
        this.mShowFooter = showFooter;
    }

    public boolean isShowFooter() {
        return mShowFooter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
