/*
 * Shows shift classes as selectable tabs followed by one trailing "class settings" entry. The
 * constructor appends an empty ClassBean to the caller's list as a placeholder for that entry and
 * records its index in last, which getItemViewType uses to pick between two layouts. getList hands
 * back the real classes without the placeholder. Because last is fixed at construction, a list
 * passed later to updateListView is drawn with its item at that index as the settings entry.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.common.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ClassBeanTabSelectAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassBean> list = null;
	public static final int ITEM = 0;
	public static final int ITEM_LAST = 1;
	private AppContext appContext;
	LayoutInflater inflater;
	int last = 0;

	public ClassBeanTabSelectAdapter(Context context, List<ClassBean> classlist) {
		this.mContext = context;
		this.list = classlist;
		inflater = LayoutInflater.from(context);
		// 加入添加按钮
		if (classlist == null) {
			classlist = new ArrayList<ClassBean>();
			classlist.add(new ClassBean());
			this.list = classlist;
		} else {
			classlist.add(new ClassBean());
		}
		last = classlist.size() - 1;
	}

	public int getLast() {
		return last;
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

	@Override
	public int getItemViewType(int position) {
		// Only the index recorded at construction is the settings entry; every other position is a
		// normal tab.
		if (position != last) {
			return ITEM;
		}else
		{
			return ITEM_LAST;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types give the ListView separate recycle pools, so a non-null view reaching getView
		// already matches the layout for its position's type.
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		int type = getItemViewType(position);
		ClassBean classBean = list.get(position);
		if (view == null) {
			switch (type) {
			case ITEM:
				ViewHolder viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.class_tabitem, null);
				viewHolder.tvclassName = (TextView) view.findViewById(R.id.tv_classname);
				view.setTag(viewHolder);
				break;
			case ITEM_LAST:
				ViewHolderClassSet viewHolderClassSet = new ViewHolderClassSet();
				view = inflater.inflate(R.layout.class_tabitem_set, null);
				viewHolderClassSet.tvClassSet=(TextView) view.findViewById(R.id.tvClassSet);
				view.setTag(viewHolderClassSet);
				break;

			}
		}

		switch (type) {
		case ITEM:
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.tvclassName.setText(classBean.getName());
			// A checked tab is marked selected with white text; the else branch resets both
			// because recycled tabs keep the last state.
			if(classBean.isChecked()){
				viewHolder.tvclassName.setSelected(true);
				viewHolder.tvclassName.setTextColor(mContext.getResources().getColor(R.color.white));
			}else{
				viewHolder.tvclassName.setSelected(false);
				viewHolder.tvclassName.setTextColor(mContext.getResources().getColor(R.color.text_black));
			}
			break;
		case ITEM_LAST:
			ViewHolderClassSet viewHolderClassSet= (ViewHolderClassSet) view.getTag();
			viewHolderClassSet.tvClassSet.setText("班次设置");
			viewHolderClassSet.tvClassSet.setTextColor(mContext.getResources().getColor(R.color.blue_light));
		
			break;
		}

		return view;
	}

	public List<ClassBean> getList() {
		List<ClassBean> list1;
		// A size of one means only the placeholder is left, so null is returned instead of an
		// empty list. Otherwise a copy is made and the item at index last removed, leaving the
		// adapter's own list untouched.
		if (list.size() == 1) {
			list1 = null;
		} else {
			list1 = new ArrayList<ClassBean>();
			list1.addAll(list);
			list1.remove(last);
		}
		
		return list1;
	}

	static final class ViewHolder {
		TextView tvclassName;

	}

	/**
	 * 班次设置按钮
	 * 
	 * 
	 */
	static final class ViewHolderClassSet {
		TextView tvClassSet;
	}

}
