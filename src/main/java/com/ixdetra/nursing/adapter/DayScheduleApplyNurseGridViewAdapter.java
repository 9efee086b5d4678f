/*
 * Builds the grid of nurses assigned to one shift on one day, turning the schedule list into
 * display cells of type 1 (a nurse), type 2 (an add button) and type 3 (a delete-mode toggle). The
 * constructor stores the list, date, shift id and row position, then calls setNurserShiftDate to
 * fill mList. getView reads each cell's type to decide which views are visible and which listeners
 * are attached. A shared IsDelete flag is flipped by the type-3 cell and cleared by the type-2
 * cell; it decides whether nurse cells show a delete button. Tapping that button posts a map
 * holding the nurse and the row position on the default EventBus.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NursingScheduleModel;
import com.ixdetra.nursing.bean.ScheduleNurserAddAndDeleteModel;
import com.ixdetra.nursing.common.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排班界面
 */
public class DayScheduleApplyNurseGridViewAdapter extends BaseAdapter {
	
	public Context mContext;
	/**
	 * Display cells derived from mScheduleList; only setNurserShiftDate rebuilds them, so getCount
	 * and getView always read this list rather than the schedule list.
	 */
	private List<ScheduleNurserAddAndDeleteModel> mList = new ArrayList<ScheduleNurserAddAndDeleteModel>();
	private List<NursingScheduleModel> mScheduleList;
	/**
	 * Delete mode for this grid, starting off; getView reads it on every bind, so a change only
	 * shows after notifyDataSetChanged.
	 */
	private Boolean IsDelete=false;
	private String date;
	private String nursingShiftsId;
	/**
	 * Row position of this shift in the enclosing list; it is posted with each delete event so the
	 * receiver can tell which shift the nurse belongs to.
	 */
	private int mPosition;
	
	public DayScheduleApplyNurseGridViewAdapter(Context context,List<NursingScheduleModel> list,String mDate,String nuShiftId,int option){
		this.mContext=context;
		this.mScheduleList=list;
		this.date=mDate;
		this.nursingShiftsId=nuShiftId;
		this.mPosition=option;
		// Cells are built here so that getCount is correct before the grid first asks for it.
		setNurserShiftDate();
	}
	
	public void setNurserShiftDate(){
		if(mList!=null&&mList.size()>0){
			mList.clear();
		}
		if(mScheduleList!=null&&mScheduleList.size()>0){
			// Runs size+2 times: indices below size map to nurses, index size is the add cell, and
			// index size+1 is the toggle. For example, 3 nurses give 5 cells: nurses at 0 to 2,
			// add at 3, toggle at 4.
			for(int i=0;i<mScheduleList.size()+2;i++){
				ScheduleNurserAddAndDeleteModel sdModel=new ScheduleNurserAddAndDeleteModel();//自定义javabean
				if(i==mScheduleList.size()){
					sdModel.setImageType(2);
					sdModel.setNsModel(null);
				}else if(i==mScheduleList.size()+1){
					sdModel.setImageType(3);
					sdModel.setNsModel(null);
				}else{
					sdModel.setImageType(1);
					sdModel.setNsModel(mScheduleList.get(i));
				}
				mList.add(sdModel);
			}
		}else{
			//若无数据，只有加号添加按钮
			ScheduleNurserAddAndDeleteModel sdModel=new ScheduleNurserAddAndDeleteModel();//自定义javabean
			// A null or empty schedule yields a single add cell and no delete toggle.
			sdModel.setImageType(2);
			sdModel.setNsModel(null);
			mList.add(sdModel);
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewholder;
		if(convertView==null){
			viewholder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.day_schedule_applygridview_item, null);
			viewholder.gridview_item_text=(TextView) convertView.findViewById(R.id.gridview_item_text);
			viewholder.gridview_item_img=(ImageButton) convertView.findViewById(R.id.gridview_item_img);
			viewholder.gridview_item_deletelayout=(RelativeLayout) convertView.findViewById(R.id.gridview_item_deletelayout);
			viewholder.gridview_item_deleteButton=(ImageView) convertView.findViewById(R.id.gridview_item_deleteButton);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		ScheduleNurserAddAndDeleteModel scheduleNurserAddAndDeleteModel = mList.get(position);
		final NursingScheduleModel model=scheduleNurserAddAndDeleteModel.getNsModel();
		if(scheduleNurserAddAndDeleteModel.getImageType()==1){
			if (model != null) {
				viewholder.gridview_item_deletelayout.setVisibility(View.VISIBLE);
				viewholder.gridview_item_img.setVisibility(View.GONE);
				viewholder.gridview_item_text.setVisibility(View.VISIBLE);
				
				String nurseName = model.getNurseName();
				viewholder.gridview_item_text.setText(nurseName);
				// The listener is set or cleared on every bind because convertView is recycled;
				// without the clear, a reused cell would keep an earlier nurse's delete listener.
				if(IsDelete){
					viewholder.gridview_item_deleteButton.setVisibility(View.VISIBLE);
					viewholder.gridview_item_deletelayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								// Receivers must look up the keys "no_select" (the nurse model)
								// and "select_pos" (the shift row position) exactly as written
								// here.
								Map<String, Object> map = new HashMap<>();
								map.put("no_select", model);
								map.put("select_pos", mPosition);
								EventBus.getDefault().post(map);
							}
						});
				}else{
					viewholder.gridview_item_deleteButton.setVisibility(View.GONE);
					viewholder.gridview_item_deletelayout.setOnClickListener(null);
				}
			}
		}else if(scheduleNurserAddAndDeleteModel.getImageType()==2){
			viewholder.gridview_item_deletelayout.setVisibility(View.GONE);
			viewholder.gridview_item_img.setVisibility(View.VISIBLE);
			viewholder.gridview_item_img.setBackground(mContext.getResources().getDrawable(R.drawable.apply_schedule_gridview_addimage_bg));
			viewholder.gridview_item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete mode is switched off and the grid redrawn before the add screen
					// opens, which receives the date, shift id and current nurse list.
					IsDelete=false;
					notifyDataSetChanged();
					UIHelper.goNA_NurseHeadAddListActivity(mContext, date, nursingShiftsId, mScheduleList);
				}
			});
		}else if(scheduleNurserAddAndDeleteModel.getImageType()==3){
			viewholder.gridview_item_text.setVisibility(View.GONE);
			if(mScheduleList!=null){
				viewholder.gridview_item_img.setVisibility(View.VISIBLE);
				viewholder.gridview_item_img.setBackground(mContext.getResources().getDrawable(R.drawable.apply_schedule_gridview_deleteimage_bg));
				viewholder.gridview_item_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips delete mode; notifyDataSetChanged then rebinds every cell so nurse
						// cells show or hide their delete buttons.
						if(IsDelete){
							IsDelete=false;
						}else{
							IsDelete=true;
						}
						notifyDataSetChanged();
					}
				});
			}
		}
		return convertView;
	}

	static class  ViewHolder{
		public TextView gridview_item_text;
		public ImageButton gridview_item_img;
		public RelativeLayout gridview_item_deletelayout;
		public ImageView gridview_item_deleteButton;
	}
}
