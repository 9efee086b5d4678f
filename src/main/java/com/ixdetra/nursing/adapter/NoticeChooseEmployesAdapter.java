/*
 * Backs a grid of chosen notice recipients, with one removable avatar cell per employee in the
 * supplied list followed by one trailing add cell. setNurserShiftDate turns the employee list into
 * row models in mList. getCount, getItem and getView read mList, so the grid reflects list only
 * after that rebuild. Tapping an employee avatar removes that employee from the shared list and
 * rebuilds the rows. Tapping the add cell opens the employee list screen through UIHelper.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.NoticeEmployesAndDeleteModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.dao.EmployesController;

import java.util.ArrayList;
import java.util.List;

public class NoticeChooseEmployesAdapter extends BaseAdapter {
    public Context mContext;

    private List<EmployesBean> list;// 员工数据
    /**
     * Row models derived from list. Image type 1 marks an employee cell and type 2 marks the
     * trailing add cell.
     */
    private List<NoticeEmployesAndDeleteModel> mList = new ArrayList<NoticeEmployesAndDeleteModel>();

    EmployesController controller;
    AppContext appContext;
    public NoticeChooseEmployesAdapter(Context context, List<EmployesBean> list) {
        this.mContext = context;
        appContext = (AppContext)mContext.getApplicationContext();
        this.list = list;
        controller = new EmployesController(mContext);
        // Builds the rows at once, so the grid shows the add cell even before any employee is
        // chosen.
        setNurserShiftDate();
    }

    /**
     * 赋值给相应的数据，末尾追加一个添加按钮项
     */
    public void setNurserShiftDate() {
        // Rebuilding from scratch keeps exactly one add cell at the end. Without the clear, each
        // call would append another full set of rows.
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }

        if (list != null && list.size() > 0) {
            // Runs one step past the list to append the add cell. For three employees, indices 0
            // to 2 become type 1 rows and index 3 becomes the type 2 row, so mList holds four.
            for (int i = 0; i < list.size() + 1; i++) {
                NoticeEmployesAndDeleteModel model = new NoticeEmployesAndDeleteModel();

                if (i == list.size()) {
                    model.setImageType(2);
                    model.setNsModel(null);
                } else {
                    model.setImageType(1);
                    model.setNsModel(list.get(i));
                }
                mList.add(model);
            }
        } else {
            // A null or empty list still yields a single add cell, so the grid is never empty.
            NoticeEmployesAndDeleteModel model = new NoticeEmployesAndDeleteModel();
            model.setImageType(2);
            model.setNsModel(null);
            mList.add(model);
        }
    }

    /**
     * Only swaps the reference. The rows stay unchanged until setNurserShiftDate runs, and the
     * grid redraws only after notifyDataSetChanged.
     */
    public void updateListView( List<EmployesBean> list) {
        this.list = list;
    }

    public List<EmployesBean> getList() {
        return list;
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
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_grid_item, null);
            // Fixes every cell at 56 by 76 dp, converted to pixels for the current screen density.
            convertView.setLayoutParams(new AbsListView.LayoutParams(getdpSize(56, mContext), getdpSize(76, mContext)));
            viewholder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);

            viewholder.tv_emname = (TextView) convertView.findViewById(R.id.tv_emname);

            viewholder.gridview_item_deleteButton = (ImageView) convertView.findViewById(R.id.gridview_item_deleteButton);
            viewholder.gridview_item_deletelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_item_deletelayout);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        NoticeEmployesAndDeleteModel scheduleNurserAddAndDeleteModel = mList.get(position);
        final EmployesBean model = scheduleNurserAddAndDeleteModel.getNsModel();
        // Views are recycled across both row types, so each branch sets visibility and background
        // explicitly instead of relying on the inflated defaults.
        if (scheduleNurserAddAndDeleteModel.getImageType() == 1) {
            if (model != null) {

                viewholder.tv_icon.setVisibility(View.VISIBLE);
                viewholder.tv_emname.setVisibility(View.VISIBLE);

                String nurseName =null;
                if (model.getRealName() != null) {
                    nurseName = model.getRealName();
                }

                if (nurseName != null) {
                    viewholder.tv_emname.setText(nurseName);
                    // The first character of the name is the avatar text, or empty text for an
                    // empty name.
                    viewholder.tv_icon.setText(nurseName.isEmpty() ? "" : nurseName.substring(0, 1));
                }else{
                    viewholder.tv_emname.setText("");
                    viewholder.tv_icon.setText("");
                }

                viewholder.tv_icon.setBackgroundResource(R.drawable.recycler_view_fast_scroller__bubble);

                viewholder.gridview_item_deleteButton.setVisibility(View.VISIBLE);
                // The listener captures this bind's position and model, so it is set again on
                // every bind.
                viewholder.tv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing model from list also changes the caller's list, because the
                        // adapter holds the same reference. The rebuild then replaces mList
                        // entirely, leaving the remaining employees followed by one add cell.
                        mList.remove(position);
                        list.remove(model);
                        setNurserShiftDate();
                        notifyDataSetChanged();
                    }
                });

            }
        } else if (scheduleNurserAddAndDeleteModel.getImageType() == 2) {

            viewholder.gridview_item_deleteButton.setVisibility(View.GONE);

            viewholder.tv_emname.setVisibility(View.GONE);
            viewholder.tv_icon.setVisibility(View.VISIBLE);
            viewholder.tv_icon.setText("");
            // Text is cleared so a recycled employee cell shows only the add icon.
            viewholder.tv_icon.setBackgroundResource(R.mipmap.icon_add);
            viewholder.tv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.goTA_EmployesList(mContext, null);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        public TextView tv_icon;
        public TextView tv_emname;
        public ImageView gridview_item_deleteButton;
        public RelativeLayout gridview_item_deletelayout;
    }

    /**
     * 单位转换dp>px
     *
     * @param size    整型值
     * @param context 上下文
     * @return px 对应的整型值
     */
    private int getdpSize(int size, Context context) {
        // applyDimension scales by display density and the cast truncates. For example, 56 dp at
        // density 1.5 is 84 px, and 76 dp at 1.5 is 114 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

}
