/*
 * Backs a list of employees to pick from; each row shows a colored badge with the first character
 * of the name, the full name, and either a check image or an "added" label. The adapter holds the
 * caller's list itself, so callers change the checked or added flags on the beans and then call
 * updateListView or notifyDataSetChanged to redraw. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.URLs;

import java.util.List;
import java.util.Random;

public class ChooseEmployesAdapter extends BaseAdapter {
	private Context mContext;
	private List<EmployesBean> list = null;
	/**
	 * Badge colors; getView picks one at random on every bind, so a row's color can change each
	 * time it is redrawn.
	 */
	String[] colors = new String[] { "#4EFE37", "#030F7B", "#69548E", "#AD5311", "#2CAE2B",
			"#4A9C89", "#FE3961"};

	String url;
	private AppContext appContext;
	DbUtils db;

	public ChooseEmployesAdapter(Context mContext, List<EmployesBean> list) {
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
	public void updateListView(List<EmployesBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<EmployesBean> getList() {
		return list;
	}

	public int getCount() {
		// The list must not be null, as size is called on it directly.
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
		EmployesBean employesBean = list.get(position);

		// A null view means no recycled row is available, so the layout is inflated once and its
		// child views are cached in the tag for later binds.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.employeschoose_item, null);

			viewHolder.tv_icon = (TextView) view.findViewById(R.id.tv_icon);
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tv_schedule = (TextView) view.findViewById(R.id.tv_schedule);
			viewHolder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
			viewHolder.tv_aAdd=(TextView)view.findViewById(R.id.tv_aAdd);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Random random = new Random();
		GradientDrawable color = (GradientDrawable) viewHolder.tv_icon.getBackground();
		color.setColor(Color.parseColor(colors[random.nextInt(colors.length)]));
		
		// Non-empty names are written with the first character on the badge; otherwise both are cleared.
		if (employesBean != null && employesBean.getRealName().length() > 0) {
			viewHolder.tv_icon.setText(employesBean.getRealName().substring(0, 1));
			viewHolder.tv_name.setText(employesBean.getRealName());
		} else {
			viewHolder.tv_icon.setText("");
			viewHolder.tv_name.setText("");
		}

		// Each state is set in both branches because a recycled row still carries the previous
		// employee's image and visibility.
		if (employesBean != null && employesBean.isChecked()) {
			viewHolder.checkbox.setBackgroundResource(R.mipmap.img_ok);
		} else {
			viewHolder.checkbox.setBackgroundResource(R.mipmap.img_empty);
		}
		// An added employee shows the label in place of the checkbox; a row that is not added gets
		// the checkbox back and the label hidden.
		if(employesBean != null && employesBean.isAdded()){
			viewHolder.tv_aAdd.setVisibility(View.VISIBLE);
			viewHolder.checkbox.setVisibility(View.GONE);
		}
		else{
			viewHolder.tv_aAdd.setVisibility(View.GONE);
			viewHolder.checkbox.setVisibility(View.VISIBLE);
		}

		return view;
	}

	static final class ViewHolder {
		TextView tv_icon;
		TextView tv_name;
		TextView tv_schedule;
		TextView tv_aAdd;

		ImageView checkbox;
	}

}
