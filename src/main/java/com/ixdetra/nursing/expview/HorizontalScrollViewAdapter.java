/*
 * Builds each item as a round green TextView showing an employee's real name, for
 * MyHorizontalScrollView to request one view per employee. The list is held by reference, not
 * copied, so later changes to the caller's list show up in the next build.
 */
package com.ixdetra.nursing.expview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetra.nursing.bean.EmployesBean;

import java.util.List;

/**
 * Items of the staff strip: one round badge with the employee's name per employee.
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<EmployesBean> mDatas;

    public HorizontalScrollViewAdapter(Context context, List<EmployesBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, so it must be one this adapter made.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            // A 52 dp badge turned into pixels, e.g. 104 px at density 2; the 6 dp margins then
            // give 12 px on each side.
            int size = (int) (52 * density);
            tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(12);
            tv.setMaxLines(2);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(Color.parseColor("#3bbd79"));
            // Each new view gets its own drawable, so badges share no drawable state.
            tv.setBackgroundDrawable(bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins((int) (6 * density), 0, (int) (6 * density), 0);
            // LinearLayout params because the strip places items in a LinearLayout.
            tv.setLayoutParams(lp);
        }
        // The text is set on every call, for both new and recycled views.
        tv.setText(mDatas.get(position).getRealName());
        return tv;
    }
}
