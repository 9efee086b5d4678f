/*
 * Shows a list of employee rest-holiday records in a RecyclerView, one row per record with the
 * employee's real name and a man-hour figure, followed by an optional footer row. The data list
 * and the footer flag together define the positions: getItemCount adds one slot for the footer,
 * and getItemViewType marks that last slot as the footer so onCreateViewHolder inflates the footer
 * layout for it. Row clicks pass through each ItemViewHolder to the one listener set with
 * setOnItemClickListener, which receives the adapter position.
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
import com.ixdetra.nursing.bean.EmployeWeekRestHolidayDetails;
import com.ixdetra.nursing.utils.StringUtils;

import java.util.List;

/**
 * @description 休假管理
 */

public class HolidayManagerItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, one extra position after the data is reserved for the footer; it starts true, so
     * a new adapter with no data still reports one item.
     */
    private boolean mShowFooter = true;

    private Context mContext;
    private List<EmployeWeekRestHolidayDetails> mData;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    BitmapUtils bitmapUtils;
    private OnItemClickListener mOnItemClickListener;

    public HolidayManagerItemAdapter(Context context) {
        mContext = context;
        bitmapUtils = new BitmapUtils(mContext);
    }

    /**
     * Keeps the given list reference and redraws every row; passing null leaves only the footer
     * position, if the footer is shown.
     */
    public void setmDate(List<EmployeWeekRestHolidayDetails> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 records and the footer shown, getItemCount is 4, so position 3 is the
        // footer and 0 to 2 are items; with the footer hidden, every position is an item.
        return mShowFooter && position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holidaymanager, parent, false);
            holder = new ItemViewHolder(v);
        } else {
            // Inflated without a parent, so the layout params from the XML root are not applied;
            // explicit ones set full width and content height instead.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only item rows are bound; the footer holder has no per-position content, so it is never
        // indexed into mData.
        if (holder instanceof ItemViewHolder) {
            EmployeWeekRestHolidayDetails news = mData.get(position);
            if (news != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                if(news.getEmployesBean()!=null){
                    itemViewHolder.tv_name.setText(news.getEmployesBean().getRealName());
                }else{
                    itemViewHolder.tv_name.setText("");
                }
                // A record without a rest-holiday bean shows "0" rather than keeping the previous
                // text of a recycled row.
                if (news.getRestHolidayBean() != null) {
                    itemViewHolder.tv_manhours.setText(StringUtils.subZeroAndDot(String.valueOf(news.getRestHolidayBean().getPreRestManHour())) + "");
                } else {
                    itemViewHolder.tv_manhours.setText("0");
                }
                itemViewHolder.tv_manhours.setClickable(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        int begin = mShowFooter ? 1 : 0;
        if (mData != null) {
            begin += mData.size();
        }
        return begin;
    }

    public EmployeWeekRestHolidayDetails getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    /**
     * Only changes the flag and does not notify, so the new item count takes effect at the
     * caller's next notify call.
     */
    public void isShowFooter(boolean showFooter) {
        this.mShowFooter = showFooter;
    }

    public boolean isShowFooter() {
        return this.mShowFooter;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public TextView tv_name, tv_manhours;

        public ItemViewHolder(View v) {
            super(v);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_manhours = (TextView) v.findViewById(R.id.tv_manhours);
            // The whole row view is clickable and handled by this holder.
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null){
                // getAdapterPosition is read at click time, so the listener gets the row's current
                // position even after the list has shifted.
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
