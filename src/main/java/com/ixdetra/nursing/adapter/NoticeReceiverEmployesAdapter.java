/*
 * Shows a read-only grid of notice recipients, one avatar cell per employee, with the first
 * character of the name as the avatar text and the full name underneath. Rows come straight from
 * list with no extra cells and no click handling, so getCount, getItem and getView all index that
 * list directly.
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
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.dao.EmployesController;

import java.util.List;

public class NoticeReceiverEmployesAdapter extends BaseAdapter {
    public Context mContext;

    /**
     * Must be non-null while the adapter is attached, since getCount calls size on it without a
     * check.
     */
    private List<EmployesBean> list;// 员工数据

    EmployesController controller;
    AppContext appContext;
    public NoticeReceiverEmployesAdapter(Context context, List<EmployesBean> list) {
        this.mContext = context;
        appContext = (AppContext)mContext.getApplicationContext();
        this.list = list;
        controller = new EmployesController(mContext);
    }

    /**
     * Swaps the reference without notifying, so the caller must call notifyDataSetChanged for the
     * grid to redraw.
     */
    public void updateListView( List<EmployesBean> list) {
        this.list = list;
    }

    public List<EmployesBean> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.noticereceiver_grid_item, null);
            // Each cell is fixed at 56 by 76 dp, converted to pixels for the screen density.
            convertView.setLayoutParams(new AbsListView.LayoutParams(getdpSize(56, mContext), getdpSize(76, mContext)));
            viewholder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
            viewholder.tv_emname = (TextView) convertView.findViewById(R.id.tv_emname);
            viewholder.gridview_item_deletelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_item_deletelayout);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        final EmployesBean model = (EmployesBean) getItem(position);
        if (model != null) {

            // Visibility is reset on each bind because the cell may be a recycled view.
            viewholder.tv_icon.setVisibility(View.VISIBLE);
            viewholder.tv_emname.setVisibility(View.VISIBLE);

            // A null real name clears both texts instead of leaving a reused cell's earlier name
            // in place.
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

            // The bubble background is applied on every bind, so any reused cell shows the same
            // avatar shape.
            viewholder.tv_icon.setBackgroundResource(R.drawable.recycler_view_fast_scroller__bubble);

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
        // Truncates after density scaling. For example, 56 dp at density 2 gives 112 px, and 76 dp
        // gives 152 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }
}
