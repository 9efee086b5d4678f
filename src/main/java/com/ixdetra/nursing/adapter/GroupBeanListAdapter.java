/*
 * Shows a manager's groups, one row per GroupBean, each with the group name, the member count in
 * parentheses and a nested grid of members. Members are looked up in the local store by group and
 * department id on every bind. Each non-empty result is merged into a set held by AppContext that
 * gathers members already shown across groups. An options icon opens a popup whose edit and delete
 * actions are published on the EventBus as single-entry maps keyed by an operation code.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.bean.MemberBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.expview.NoScrollGridView;
import com.ixdetra.nursing.expview.classtableview.EasyDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 功能 管理者 分组管理列表适配器
 */
public class GroupBeanListAdapter extends BaseAdapter {

    private List<GroupBean> list = null;
    private Context mContext;
    String url;
    private AppContext appContext;
    DbUtils db;
    EmployesController controller;

    public GroupBeanListAdapter(Context mContext, List<GroupBean> list) {
        this.mContext = mContext;
        this.list = list;
        url = URLs.getReportFile(mContext);
        appContext = (AppContext) mContext.getApplicationContext();
        db = appContext.getDbUtils();
        controller = new EmployesController(mContext);
    }

    /**
     * Swaps the group list and redraws; member lists are queried again on the next bind because
     * getView reads them fresh each time.
     */
    public void updateListView(List<GroupBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup arg2) {

        ViewHolder viewHolder = null;
        final GroupBean bean = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.group_item, null);
            viewHolder.tv_groupname=(TextView)view.findViewById(R.id.tv_groupname);
            viewHolder.tv_number=(TextView)view.findViewById(R.id.tv_number);
            viewHolder.iv_operation=(ImageView)view.findViewById(R.id.iv_operation);
            viewHolder.apply_item_gridview = (NoScrollGridView) view.findViewById(R.id.apply_item_gridview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tv_groupname.setText(bean.getName());

        //根据分组id和部门id获取人员
        List<MemberBean> list = controller.getMemberListByGroupId(bean.getId(),bean.getDepartmentId());
        // The local list declared just above shadows the group list field. For the rest of the
        // method, list means this group's members, which may be null or empty and is handed to the
        // grid as is.
        if (list != null && list.size() > 0) {
            //显示该分组里面的人数
            int num = list.size();
            viewHolder.tv_number.setText("("+num+")");
            // Copying into a TreeSet orders and de-duplicates members by natural ordering, which
            // requires MemberBean to be Comparable; adding to the shared set likewise skips
            // members recorded by earlier binds.
            TreeSet<MemberBean> temp=new TreeSet<MemberBean>();
            temp.addAll(list);
            // The shared set is created from the first non-empty group and grown after that; this
            // method only adds to it, while removals happen when a member is deleted from the
            // grid.
            if(appContext.getTempAlreadyMemberList()!=null) {
                appContext.getTempAlreadyMemberList().addAll(temp);
            }else {
                appContext.setTempAlreadyMemberList(temp);
            }
        } else {
           viewHolder.tv_number.setText("(0)");
        }

        // A fresh grid adapter is made on every bind and given this adapter, so a deletion in the
        // grid can redraw the parent rows and their counts.
        GroupGridViewAdapter gridViewAdapter = new GroupGridViewAdapter(mContext, list, bean, position,GroupBeanListAdapter.this);
        viewHolder.apply_item_gridview.setAdapter(gridViewAdapter);

        viewHolder.iv_operation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 计算弹窗显示位置
                int[] location = new int[2];
                // Anchors the popup 10 pixels right of the icon's left edge and just below its
                // bottom; for example, an icon at screen (600, 300) with height 48 gives (610,
                // 348).
                v.getLocationOnScreen(location);
                location[0] += 10;
                location[1] += v.getHeight();

                final EasyDialog easyDialog = new EasyDialog(mContext)
                        .setLayoutResourceId(R.layout.layout_tip_group)
                        .setBackgroundColor(mContext.getResources().getColor(R.color.background_color_black))
                        .setGravity(1)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(24, 8)
                        .setLocation(location)
                        .setOutsideColor(mContext.getResources().getColor(R.color.outside_color_trans))
                        .show();

                easyDialog.setOnTwoButtonClickListener(new EasyDialog.OnTwoButtonClickListener() {
                    @Override
                    public void onEdit() {
                        easyDialog.dismiss();
                        // Subscribers tell edit from delete by the map key,
                        // EVENTBUS_GROUPOPERATION_EDIT or EVENTBUS_GROUPOPERATION_DELETE, with the
                        // tapped group as the value.
                        Map<Integer,GroupBean> event=new HashMap<Integer,GroupBean>();
                        event.put(Common.EVENTBUS_GROUPOPERATION_EDIT,bean);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onDelete() {
                        easyDialog.dismiss();
                        Map<Integer,GroupBean> event=new HashMap<Integer,GroupBean>();
                        event.put(Common.EVENTBUS_GROUPOPERATION_DELETE,bean);
                        EventBus.getDefault().post(event);
                    }
                });
            }
        });
        return view;
    }

    final static class ViewHolder {
        /**
         * 小组 人数 具体XX人
         */
        TextView tv_groupname;
        TextView tv_number;
        ImageView iv_operation;
        NoScrollGridView apply_item_gridview;
    }

    public List<GroupBean> getList() {
        return this.list;
    }

}
