/*
 * Lists shift classes; each row shows a randomly colored badge with the first character of the
 * class name, the name, its start-end time range and a member count. The adapter holds the
 * caller's list, updateListView swaps it and redraws, and views are reused through a ViewHolder
 * stored in the tag.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.URLs;

import java.util.List;
import java.util.Random;

public class ClassBeanListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassBean> list = null;
	String[] colors = new String[] { "#4EFE37", "#030F7B", "#69548E", "#AD5311", "#2CAE2B",
			"#4A9C89", "#FE3961"};

	String url;
	private AppContext appContext;
	DbUtils db;

	public ClassBeanListAdapter(Context mContext, List<ClassBean> list) {
		this.mContext = mContext;
		this.list = list;
		url = URLs.getReportFile(mContext);

		appContext = (AppContext) mContext.getApplicationContext();
		db = appContext.getDbUtils();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<ClassBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}



	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		ClassBean classBean = list.get(position);

		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.class_item, null);

			viewHolder.tvclassName = (TextView) view.findViewById(R.id.tv_classname);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);

			viewHolder.tv_icon = (TextView) view.findViewById(R.id.tv_icon);
			viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		
		
		// A null or empty name clears the badge; otherwise a name such as "Night" gives "N".
		if (classBean.getName() != null && classBean.getName().length() > 0) {
			viewHolder.tv_icon.setText(classBean.getName().substring(0, 1));
		}else{
			viewHolder.tv_icon.setText("");
		}
		
		Random random = new Random();
		GradientDrawable color = (GradientDrawable) viewHolder.tv_icon.getBackground();
		// A new random color is chosen on every bind, so colors are not stable per class.
		color.setColor(Color.parseColor(colors[random.nextInt(colors.length)]));

		// Concatenating with "" makes a null name show as the text "null" rather than throwing.
		viewHolder.tvclassName.setText(classBean.getName() + "");
		

		// The range is shown as "start-end", for example "08:00-16:00", only when both ends are
		// set; if either is null or empty a fixed placeholder text is shown.
		if (!TextUtils.isEmpty(classBean.getStartTime())
				&& !TextUtils.isEmpty(classBean.getEndTime())) {
			viewHolder.tvTime.setText(classBean.getStartTime() + "-" + classBean.getEndTime());
		} else {
			viewHolder.tvTime.setText("开始结束时间未设置");
		}

		// The count gets the people unit appended, so 5 gives "5人"; a null count shows as "0人".
		viewHolder.tv_count.setText(classBean.getMemeberCount() == null ? "0人"
				: classBean.getMemeberCount() + "人");
		return view;
	}
	public List<ClassBean> getList() {
		return list;
	}
	static final class ViewHolder {
		TextView tvclassName;
		TextView tvTime;
		TextView tv_icon;
		TextView tv_count;

	}

}
