/*
 * RecyclerView adapter for per-person schedule totals: each item row shows a name and a nested
 * two-column grid of that person's classes, filled by DepartmentTotalSonAdapter. While mShowFooter
 * is true, one footer row is added after the data. getItemCount adds one for the footer,
 * getItemViewType marks the last position as the footer, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills only item holders. A click on an item row passes its adapter
 * position to the registered listener.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentTotalBean;

import java.util.List;

/**
 * 排班统计
 */
public class DepartmentTotalAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;
    /**
     * Starts true, so the footer appears until isShowFooter(false) is called.
     */
    private boolean mShowFooter = true;
    private List<DepartmentTotalBean> mData;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    BitmapUtils bitmapUtils;

    public DepartmentTotalAdapter(Context context){
    	this.mContext=context;
        this.bitmapUtils=new BitmapUtils(mContext);
    }

    /**
     * Replaces the data and redraws; a null list is allowed because getItemCount counts it as zero
     * items.
     */
    public void setmDate(List<DepartmentTotalBean> mDate){
    	this.mData = mDate;
		notifyDataSetChanged();
	}

    @Override
    public int getItemViewType(int position) {
        // With 4 items and the footer shown, the count is 5, so position 4 is the footer and
        // positions 0 to 3 are items.
        if(mShowFooter && position + 1 == getItemCount()){
            return TYPE_FOOTER;
        }else{
            return TYPE_ITEM;
        }
    }

    @SuppressWarnings("null")
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
    	RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM){
        	View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_departmenttotal, parent, false);
            holder=new ItemViewHolder(v);
            
        }else {
            // The footer is inflated without a parent, so full-width layout params are set here
            // explicitly.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	if (holder instanceof ItemViewHolder) {
    		// Item positions match mData indices directly because the footer, when present, is
    		// always the last position.
    		DepartmentTotalBean news = mData.get(position);
            if (news != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.tv_name.setText(news.getRealName()); // 名字
                // A new layout manager and child adapter are attached on every bind; the child's
                // footer is turned off before its data is set, so setmDate's redraw already
                // excludes it.
                itemViewHolder.recycle_view.setLayoutManager(new GridLayoutManager(mContext,2));
                itemViewHolder.recycle_view.setItemAnimator(new DefaultItemAnimator());
                itemViewHolder.recycle_view.setClickable(false);
                DepartmentTotalSonAdapter sonAdapter=new DepartmentTotalSonAdapter(mContext);
                itemViewHolder.recycle_view.setAdapter(sonAdapter);
                sonAdapter.isShowFooter(false);
                sonAdapter.setmDate(news.getClasses());
            }
    	}
    }

    @Override
    public int getItemCount() {
        // One slot is reserved for the footer when it is shown, plus one per data item.
        int begin = mShowFooter ? 1 : 0;
        if (mData != null) {
            begin += mData.size();
        }
        return begin;
    }
    
    public DepartmentTotalBean getItem(int position){
        // Returns null when no data has been set; an index outside the list still throws from
        // List.get.
        return mData == null ? null : mData.get(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tv_name;
        public RecyclerView recycle_view;

        public ItemViewHolder(View v) {
            super(v);
            tv_name=(TextView)v.findViewById(R.id.tv_name);
            recycle_view=(RecyclerView)v.findViewById(R.id.recycle_view);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The position is read at click time; RecyclerView reports NO_POSITION (-1) when
                // the holder is no longer bound to one.
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }


    /**
     * Changing the flag does not notify the adapter, so the caller must refresh the list for the
     * footer to appear or disappear.
     */
    public void isShowFooter(boolean showFooter){
        this.mShowFooter = showFooter;
    }
    
    public boolean isShowFooter(){
        return this.mShowFooter;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
