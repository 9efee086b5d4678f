/*
 * Binds a list of class beans to reminder rows. Each row shows the name's first character as an
 * icon, the name, a start-end time range and an alert time stored per user in the application
 * cache. The enable flag decides whether the row container is enabled and whether its text is
 * drawn dark or grey. Callers swap the data through updateListView, which redraws the rows.
 */
package com.ixdetra.nursing.ui.me;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.common.AppContext;

import java.util.List;

public class RemindListAdapter extends BaseAdapter {
    private List<ClassBean> list = null;
    private LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * Read by getView on every bind; setEnable only stores the value, so rows change their look
     * the next time the list rebinds them.
     */
    boolean isEnable=true;

    /**
     * 当前上下文
     */
    public AppContext appContext;

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public RemindListAdapter(Context context, List<ClassBean> mList) {
        list = mList;
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        appContext = (AppContext) mContext.getApplicationContext();
    }

    public void updateListView(List<ClassBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        final ClassBean classBean = list.get(position);
        // Each row is inflated once, and its child views are cached in a ViewHolder kept as the
        // view's tag; recycled rows reuse that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.remind_item, null);
            viewHolder.tvclassName = (TextView) view.findViewById(R.id.tv_classname);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_icon = (TextView) view.findViewById(R.id.tv_icon);
            viewHolder.tv_alerttime = (TextView) view.findViewById(R.id.tv_alerttime);
            viewHolder.lly_main = view.findViewById(R.id.lly_main);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both branches set the enabled state and both colours, because a recycled row may still
        // carry the other state's look.
        if(isEnable) {
            viewHolder.lly_main.setEnabled(true);
            viewHolder.tv_alerttime.setTextColor(Color.parseColor("#2a2a2a"));
            viewHolder.tvclassName.setTextColor(Color.parseColor("#2a2a2a"));
        }else{
            viewHolder.lly_main.setEnabled(false);
            viewHolder.tv_alerttime.setTextColor(Color.parseColor("#8d8d8d"));
            viewHolder.tvclassName.setTextColor(Color.parseColor("#8d8d8d"));

        }

        // Only the first character of the name goes into the icon; an empty or null name clears
        // it, so a recycled row keeps no stale letter.
        if (classBean.getName() != null && classBean.getName().length() > 0) {
            viewHolder.tv_icon.setText(classBean.getName().substring(0, 1));
        } else {
            viewHolder.tv_icon.setText("");
        }

        viewHolder.tvclassName.setText(classBean.getName() + "");

        // The range is shown only when both ends are set, so a start of 8:00 and an end of 12:00
        // give 8:00-12:00; otherwise the placeholder text appears.
        if (!TextUtils.isEmpty(classBean.getStartTime()) && !TextUtils.isEmpty(classBean.getEndTime())) {
            viewHolder.tvTime.setText(classBean.getStartTime() + "-" + classBean.getEndTime());
        } else {
            viewHolder.tvTime.setText("开始结束时间未设置");
        }

        // The cache key joins the class id and the user id as text, so class 12 and user 3 read
        // key 123; with no stored value the row shows the set-up label.
        String time = appContext.mCache.getAsString(classBean.getId()+""+appContext.getUserBean().getId());
        if(!TextUtils.isEmpty(time)){
            viewHolder.tv_alerttime.setText(time);
        }else{
            viewHolder.tv_alerttime.setText("设置");
        }

        return view;
    }

    public List<ClassBean> getList() {
        return list;
    }

    static final class ViewHolder {
        TextView tvclassName;
        TextView tvTime;
        TextView tv_icon;
        TextView tv_alerttime;
        View lly_main;
    }
}
