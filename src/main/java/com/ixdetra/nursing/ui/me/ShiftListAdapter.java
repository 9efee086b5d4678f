/*
 * Shows each nursing shift with an image picked from its name, along with a nurse-count limit that
 * the plus and minus buttons change in place. A click writes the new limit into the shift model
 * and into the mPeopleNum array, then notifyDataSetChanged rebinds the rows from the models.
 * getPeopleNum hands that same array to callers.
 */
package com.ixdetra.nursing.ui.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NursingShiftsModel;

import java.util.Arrays;
import java.util.List;

public class ShiftListAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mPeopleNum;
	private List<NursingShiftsModel> mList;
	private int[] imageID;

	ShiftListAdapter(Context context, List<NursingShiftsModel> list) {
		mContext = context;
		mList = list;

		// Slots 0 to 4 hold the specific pictures and every later slot the generic one; getView
		// only indexes 0 to 5.
		imageID = new int[11];
		imageID[0] = R.mipmap.pic_morning;
		imageID[1] = R.mipmap.pic_evening;
		imageID[2] = R.mipmap.pic_medicine;
		imageID[3] = R.mipmap.pic_computer;
		imageID[4] = R.mipmap.pic_rest;
		for (int i = 5; i < imageID.length; i++) {
			imageID[i] = R.mipmap.pic_other;
		}

		// Starts with 30 entries and is grown by ensurePeopleNumSize when the list is longer, so
		// it can hold more entries than there are shifts.
		mPeopleNum = new int[30];
	}

	@Override
	public int getCount() {
		return mList.isEmpty() ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.isEmpty() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.shift_people_setting_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_shift = (TextView) convertView.findViewById(R.id.tv_shift);
			viewHolder.tv_peoplenum = (TextView) convertView.findViewById(R.id.tv_peoplenum);
			viewHolder.image_add = (ImageView) convertView.findViewById(R.id.image_add);
			viewHolder.image_reduce = (ImageView) convertView.findViewById(R.id.image_reduce);
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NursingShiftsModel mNursingShiftsModel = mList.get(position);
		viewHolder.tv_shift.setText(mNursingShiftsModel.getShiftsName());
		String name=mNursingShiftsModel.getShiftsName();
		int imgId;
		// The checks run in this order and the first match wins, so a name containing both the
		// first and second marker characters gets image 0; a name containing none of them gets
		// index 5, the generic picture.
		if(name.indexOf("白")>=0){
			imgId=0;
		}else if(name.indexOf("晚")>=0){
			imgId=1;
		}else if(name.indexOf("药")>=0){
			imgId=2;
		}else if(name.indexOf("电")>=0){
			imgId=3;
		}else if(name.indexOf("休")>=0){
			imgId=4;
		}else {
			imgId=5;
		}
		viewHolder.imageview.setImageDrawable(mContext.getResources().getDrawable(imageID[imgId]));

		// Must run before the write below, so that a position past the current end of the array,
		// such as 30, has a slot.
		ensurePeopleNumSize(mList.size());
		if (mNursingShiftsModel.getNursesCountLimit() == null) {
			mPeopleNum[position] = 0;
		} else {
			mPeopleNum[position] = mNursingShiftsModel.getNursesCountLimit();
		}
		viewHolder.tv_peoplenum.setText(mPeopleNum[position] + "");
		// The listeners are set on every bind, so a recycled row's buttons act on its current
		// position rather than the one it was first made for.
		viewHolder.image_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				add(position);
			}
		});
		viewHolder.image_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reduce(position);
			}
		});
		return convertView;
	}

	private void add(int position) {
		Integer limit = mList.get(position).getNursesCountLimit();
		// A missing limit counts as 0, so the first tap stores 1.
		if (limit == null) {
			limit = 0;
		}
		mList.get(position).setNursesCountLimit(limit + 1);
		mPeopleNum[position] = limit + 1;
		notifyDataSetChanged();
	}

	private void reduce(int position) {
		Integer limit = mList.get(position).getNursesCountLimit();
		if (limit == null) {
			limit = 0;
		}
		// The limit never drops below 0; at 0 a tap changes nothing and no redraw happens.
		if (limit > 0) {
			mList.get(position).setNursesCountLimit(limit - 1);
			mPeopleNum[position] = limit - 1;
			notifyDataSetChanged();
		}
	}

	private void ensurePeopleNumSize(int size) {
		if (mPeopleNum.length < size) {
			mPeopleNum = Arrays.copyOf(mPeopleNum, size);
		}
	}

	public int[] getPeopleNum() {
		return mPeopleNum;
	}

	static class ViewHolder {
		TextView tv_shift;
		TextView tv_peoplenum;
		ImageView image_add;
		ImageView image_reduce;
		ImageView imageview;
	}
}
