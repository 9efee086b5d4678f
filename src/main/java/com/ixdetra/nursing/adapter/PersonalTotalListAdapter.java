/*
 * Shows one row of totals per bean: a name, a count followed by 次, and a summed man-hour value
 * followed by 小时. CurrentSelect is the mode switch that both getItemViewType and getRealView read.
 * Only mode 0 inflates personal_class_item into a TotalViewHolder and fills it from mDatas.
 * addBeanData appends further lists and refreshes the whole adapter.
 */
package com.ixdetra.nursing.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.PersonalTotalBean;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.utils.StringUtils;

import java.util.List;

public class PersonalTotalListAdapter extends
		ListBaseAdapter<PersonalTotalBean> {

	public static final int ITEM = 0;
	public static final int HEADER = 1;
	/**
	 * Mode selector. Only 0 makes getRealView fill rows, and 1 makes getItemViewType report HEADER
	 * for every position.
	 */
	public int CurrentSelect = 0;
	
	public int getCurrentSelect() {
		return CurrentSelect;
	}

	public void setCurrentSelect(int currentSelect) {
		CurrentSelect = currentSelect;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		super.onCreateViewHolder(viewGroup, viewType);
		RecyclerView.ViewHolder holder = null;

		// These three fields are built again from mContext every time a holder is created, not
		// once per adapter.
		url = URLs.getReportFile(mContext);
		bitmapUtils = new BitmapUtils(mContext);
		controller = new EmployesController(mContext);

		switch (viewType) {
		case ITEM:
			holder = new TotalViewHolder(getLayoutInflater(mContext).inflate(
					R.layout.personal_class_item, viewGroup, false));
			break;

		default:
			break;
		}

		return holder;
	}

	EmployesController controller;
	String url;
	BitmapUtils bitmapUtils;

	@Override
	public int getItemViewType(int position) {
		// The test reduces to CurrentSelect == 1. Every position gets the same type, so the whole
		// list switches at once.
		if (getCurrentSelect() != 0 && getCurrentSelect() == 1) {
			return HEADER;
		} else {
			return ITEM;
		}
		
		
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {

		super.onViewRecycled(holder);
	}

	public void addBeanData(List<PersonalTotalBean> datas) {
		// Null or empty input leaves mDatas as it was, but notifyDataSetChanged still runs, so
		// every visible row is rebound.
		if (mDatas != null && datas != null && !datas.isEmpty()) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void getRealView(RecyclerView.ViewHolder holder, int position) {

		switch (getCurrentSelect()) {
		case 0:
			
			TotalViewHolder  viewholder = null;
			if (holder instanceof TotalViewHolder) {
				viewholder = (TotalViewHolder) holder;
				
			}
			
			int dataCount = mDatas.size();
			// A position equal to the data size has no bean behind it, so it is skipped. For
			// example, with 5 beans, position 5 returns here.
			if (dataCount == 0 || position == dataCount)
				return;
			
			PersonalTotalBean msgItem = (PersonalTotalBean) mDatas.get(position);
			if (msgItem != null) {

				// A null name shows an empty string, and a null count shows 0次.
				viewholder.tv_class.setText(msgItem.getName()==null?"":msgItem.getName()+"");
				viewholder.tv_count.setText(msgItem.getCount()==null?"0次":msgItem.getCount()+"次");
				// A null man-hour value shows 0小时. Otherwise the value goes through
				// StringUtils.subZeroAndDot before 小时 is appended.
				viewholder.tv_hours.setText(msgItem.getSumManHour()==null?"0小时":StringUtils.subZeroAndDot(msgItem.getSumManHour()+"")+"小时");
				
			}
			
			
			break;
		default:
			break;
		}

		
	}

	public class TotalViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.tv_class)
		TextView tv_class;
		@ViewInject(R.id.tv_count)
		TextView tv_count;
		@ViewInject(R.id.tv_hours)
		TextView tv_hours;


		public TotalViewHolder(View itemView) {
			super(itemView);
			// Fills each @ViewInject field with the view of that id found under itemView, so the
			// fields are usable once the constructor returns.
			ViewUtils.inject(this, itemView);

		}

	}
}
