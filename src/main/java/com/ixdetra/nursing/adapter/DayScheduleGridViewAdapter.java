/*
 * Shows a compact summary of one day's shifts, with each cell giving a shift abbreviation, a
 * full-width colon and the number of nurses already assigned. Only the first five positions show
 * data; every later position shows an ellipsis with an empty count. Views are recycled through a
 * ViewHolder that is stored in the view's tag.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NursingShiftsNCSModel;

import java.util.List;

public class DayScheduleGridViewAdapter extends BaseAdapter {

	public Context mContext;
	List<NursingShiftsNCSModel> mDayScheduleList;
	
	public DayScheduleGridViewAdapter(Context context,List<NursingShiftsNCSModel> DayScheduleList){
		this.mContext=context;
		this.mDayScheduleList=DayScheduleList;
	}
	@Override
	public int getCount() {
		return mDayScheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayScheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(convertView==null){
			viewholder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.fragment_mainmenunursehead_item, null);
			viewholder.item_schudle=(TextView) convertView.findViewById(R.id.item_schudle);
			viewholder.item_personnum=(TextView) convertView.findViewById(R.id.item_personnum);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		// getCount still returns the full list size, so with 7 shifts cells 5 and 6 both show
		// "..." rather than being hidden.
		if(position>=5){
			viewholder.item_schudle.setText("...");
			viewholder.item_personnum.setText("");
		}else{
			NursingShiftsNCSModel model=(NursingShiftsNCSModel) getItem(position);
			if(model!=null){
				if(model.getAbbreviation()!=null){
					// A null abbreviation shows an empty label, so a recycled view never keeps
					// text from an earlier shift.
					viewholder.item_schudle.setText(model.getAbbreviation()+"：");
				}else{
					viewholder.item_schudle.setText("");
				}
				// A null count is shown as 0.
				viewholder.item_personnum.setText((model.getAlreadyNurse()!=null?model.getAlreadyNurse().intValue():0)+"");
			}
		}
		return convertView;
	}
	
	 static  class ViewHolder {
		 public TextView item_schudle;
		 public TextView item_personnum;
	}

}
