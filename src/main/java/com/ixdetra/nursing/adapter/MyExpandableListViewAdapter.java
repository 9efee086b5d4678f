/*
 * Loads every group once, in the constructor, and pairs each with the employee list the controller
 * returns for that group and department, so groupList and itemList stay index-aligned: group i's
 * children are itemList[i]. Group rows show the name with the child count, and child rows show the
 * real name, both on stock Android layouts. Nothing reloads afterwards, so later database changes
 * show only in a new adapter.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.dao.EmployesController;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * The staff groups kept in the local database, each opening to its active employees.
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * The adapter fills this list and itemList together, one entry each per group, and only in the
     * constructor.
     */
    private final List<GroupBean> groupList = new ArrayList<GroupBean>();
    private final List<List<EmployesBean>> itemList = new ArrayList<List<EmployesBean>>();

    public MyExpandableListViewAdapter(Context context) {
        mContext = context;
        List<GroupBean> groups = null;
        // A database error is only logged; the adapter then shows no groups.
        try {
            groups = ((AppContext) context.getApplicationContext()).getDbUtils().findAll(GroupBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (groups != null) {
            EmployesController controller = new EmployesController(context);
            for (GroupBean group : groups) {
                List<EmployesBean> employes = controller.getEmployesBeanListByGroupId(group.getId(), group.getDepartmentId());
                groupList.add(group);
                // A null employee list becomes an empty one, so getChildrenCount and the count in
                // the group row never meet null.
                itemList.add(employes == null ? new ArrayList<EmployesBean>() : employes);
            }
        }
    }

    /**
     * The employees of each group, in group order.
     */
    public List<List<EmployesBean>> getItemList() {
        return itemList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return itemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; the stock text1 view takes the label, e.g. a group
        // named A with three employees reads "A (3)".
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                groupList.get(groupPosition).getName() + " (" + itemList.get(groupPosition).size() + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                itemList.get(groupPosition).get(childPosition).getRealName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so the list's child click reaches each employee.
        return true;
    }
}
