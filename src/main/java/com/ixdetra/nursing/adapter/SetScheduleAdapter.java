/*
 * Shows a week of nursing schedules in a RecyclerView, one card per day with its date, weekday
 * name, a grid of shifts and buttons that open other screens through UIHelper. Each bind gives the
 * card's GridView a fresh ItemAdater over that day's shift list; setState then picks which
 * buttons, hint text and grid are visible. setState also resizes the grid to fit its items so it
 * can sit inside the scrolling list. The reference date given to the constructor, and the day
 * before it, decide which days show the adjustment button.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NursingShiftsNCSModel;
import com.ixdetra.nursing.bean.SetScheduleWeekModel;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetScheduleAdapter extends RecyclerView.Adapter<SetScheduleAdapter.SetScheduleViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<SetScheduleWeekModel> mList;

    // 跟当前时间比较用的 筛选一天前的 小于一天前的不显示调整按钮
    private String mDate;
    /**
     * The day before mDate in the same short date format; it stays null when no reference date was
     * given.
     */
    private String mpreDate;

    /**
     * Shift icons indexed by ItemAdater.getView: indices 0 to 4 are the five specific icons and
     * index 5 is the fallback, so the later repeats of the same fallback icon are never reached by
     * that method.
     */
    private int[] imageID = {R.mipmap.pic_morning, R.mipmap.pic_evening, R.mipmap.pic_medicine, R.mipmap.pic_computer, R.mipmap.pic_rest,
            R.mipmap.pic_other, R.mipmap.pic_other, R.mipmap.pic_other, R.mipmap.pic_other, R.mipmap.pic_other, R.mipmap.pic_other};

    static SparseIntArray mGvWidth = new SparseIntArray();

    public SetScheduleAdapter(Context context, List<SetScheduleWeekModel> listdata, String currentday) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDate = currentday;
        mList = listdata;

        // Parses the short date, steps the calendar back one day and formats it again; for a
        // reference day of the 10th this stores the 9th in the same format.
        if (mDate != null) {
            Date d = StringUtils.toshorDate(mDate);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.add(Calendar.DATE, -1);
            Date preDate = c.getTime();
            mpreDate = StringUtils.getStringDateShort(preDate);
        }
    }

    @Override
    public SetScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.setscheldule_week_item, parent, false);
        return new SetScheduleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SetScheduleViewHolder holder, int position) {
        // A null model leaves the recycled holder as it was, so it keeps the text and buttons of
        // whatever day it last showed.
        final SetScheduleWeekModel model = mList.get(position);
        if (model != null) {
            if (model.getDay() != null) {
                holder.setschedule_day.setText(model.getDay());
            } else {
                holder.setschedule_day.setText("");
            }
            String week = "";
            // Maps weekday 1 to 7 onto the names for Monday through Sunday; any other value leaves
            // the weekday text empty.
            switch (model.getWeekday()) {
                case 1:
                    week = "星期一";
                    break;
                case 2:
                    week = "星期二";
                    break;
                case 3:
                    week = "星期三";
                    break;
                case 4:
                    week = "星期四";
                    break;
                case 5:
                    week = "星期五";
                    break;
                case 6:
                    week = "星期六";
                    break;
                case 7:
                    week = "星期日";
                    break;
            }
            holder.setschedule_weekday.setText(week);
            // The grid adapter has to be set before setState runs, because the height calculation
            // there reads it; with a null adapter the height step returns early and the grid keeps
            // its current height.
            if(model.getmNursingShiftsNCSModelList()!=null){
                ItemAdater adater = new ItemAdater(mContext,model.getmNursingShiftsNCSModelList(),imageID);
                holder.setschedule_apply_grid.setAdapter(adater);
            } else {
                holder.setschedule_apply_grid.setAdapter(null);
            }

            // Runs after the grid is filled so visibility and the grid height reflect this day's
            // shifts.
            setState(holder, model);

            //复制
            holder.setschedule_copy.setVisibility(View.GONE);
            // The copy button is hidden here and again in setState, so its toast listener only
            // fires if something else makes it visible.
            holder.setschedule_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.ToastMessage(mContext, "复制");
                }
            });

            // 调整
            holder.setschedule_adjustment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the day schedule screen for this day, passing an empty string when the
                    // model has no day.
                    UIHelper.go_DayScheduleActivity(mContext,model.getDay()!= null ? model.getDay() : "");
                }
            });

            // 发布
            holder.setschedule_release.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the nurse schedule check list for this day, passing null as the last
                    // argument.
                    UIHelper.goNA_NurseScheduleCheckListActivity(mContext,model.getDay(),null);
                }
            });

        }
    }

    /**
     * Each call first sets every control to a default so a recycled holder does not keep the state
     * of a previous day.
     */
    private void setState(SetScheduleViewHolder holder, SetScheduleWeekModel model) {
        holder.setschedule_release.setVisibility(View.VISIBLE);//发布
        holder.setschedule_copy.setVisibility(View.GONE);//复制
        holder.setschedule_tv.setVisibility(View.GONE);//提示语
        holder.setschedule_adjustment.setVisibility(View.GONE);
        holder.setschedule_apply_grid.setVisibility(View.VISIBLE);
        holder.setschedule_adjustment.setText("调整");
        // A status of "2" hides the release button and the grid, shows the hint text and relabels
        // the adjustment button from "调整" to "排班". Any other value, including null, keeps the grid
        // and release button and resizes the grid.
        if (model.getIsSchedule()!= null && model.getIsSchedule().equals("2")) {
            holder.setschedule_copy.setVisibility(View.GONE);//隐藏按钮
            holder.setschedule_release.setVisibility(View.GONE);//隐藏按钮
            holder.setschedule_apply_grid.setVisibility(View.GONE);//隐藏grid
            holder.setschedule_tv.setVisibility(View.VISIBLE);//提示信息

            holder.setschedule_adjustment.setText("排班");
        } else {
            holder.setschedule_release.setVisibility(View.VISIBLE);
            holder.setschedule_copy.setVisibility(View.GONE);
            holder.setschedule_tv.setVisibility(View.GONE);
            holder.setschedule_apply_grid.setVisibility(View.VISIBLE);
            holder.setschedule_adjustment.setText("调整");
            setGridViewHeightBasedOnChildren(holder.setschedule_apply_grid);
        }

        // Days are compared as strings, so the order is only correct when both dates use the same
        // fixed-width format. The adjustment button shows for the reference day, any later day and
        // the single day before it; for a reference of the 10th it shows on the 9th and onward,
        // but not on the 8th.
        if ((model.getDay() != null && mDate != null && (model.getDay().compareTo(mDate)) >= 0) || (mpreDate != null && model.getDay() != null && model.getDay().equals(mpreDate))) {
            holder.setschedule_adjustment.setVisibility(View.VISIBLE);
            setGridViewHeightBasedOnChildren(holder.setschedule_apply_grid);
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values on
     * them.
     */
    public static class SetScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView setschedule_day;//日
        TextView setschedule_weekday;//星期几
        Button setschedule_copy;//复制
        Button setschedule_release;//发布
        Button setschedule_adjustment;//调整

        GridView setschedule_apply_grid;

        TextView setschedule_tv;//提示语

        public SetScheduleViewHolder(View itemView) {
            super(itemView);
            setschedule_day = (TextView) itemView.findViewById(R.id.setschedule_day);
            setschedule_weekday = (TextView) itemView.findViewById(R.id.setschedule_weekday);
            setschedule_copy = (Button) itemView.findViewById(R.id.setschedule_copy);
            setschedule_release = (Button) itemView.findViewById(R.id.setschedule_release);
            setschedule_adjustment = (Button) itemView.findViewById(R.id.setschedule_adjustment);
            setschedule_apply_grid = (GridView) itemView.findViewById(R.id.setschedule_apply_grid);
            setschedule_tv = (TextView) itemView.findViewById(R.id.setschedule_tv);
        }

    }

    /**
     * Fills one day's shift grid; each cell shows a shift icon and a line with the shift name and
     * the arranged and needed nurse counts.
     */
    class ItemAdater extends BaseAdapter {
        Context mContext;
        List<NursingShiftsNCSModel> mList;
        int[] mImagid;

        public ItemAdater(Context context, List<NursingShiftsNCSModel> list, int[] imagid) {
            mContext = context;
            mList = list;
            mImagid = imagid;
        }

        @Override
        public int getCount() {

            // A null list is treated as empty, so the grid shows no cells instead of failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public NursingShiftsNCSModel getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New cells are inflated with their own small holder stored as the view tag; recycled
            // cells reuse that tag and skip the lookups.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.schedulelist_item_item, null);
                holder = new ViewHolder();
                holder.grid_img = (ImageView) convertView.findViewById(R.id.grid_img);
                holder.grid_tv = (TextView) convertView.findViewById(R.id.grid_tv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            NursingShiftsNCSModel model = mList.get(position);
            String name = "";
            String alreadyNurse = "0";//已安排
            String needNurse = "0";//需要

            // Null fields are shown as an empty name and zero counts. For a shift named X with 3
            // nurses arranged and a limit of 5, the cell text becomes "X  3/5人".
            if(model.getShiftsName() == null){
                name = "";
            }else{
                name = model.getShiftsName()+"";
            }

            if(model.getAlreadyNurse() == null){
                alreadyNurse = "0";
            }else{
                alreadyNurse = model.getAlreadyNurse() + "";
            }
            if(model.getNursesCountLimit() == null){
                needNurse = "0";
            }else{
                needNurse = model.getNursesCountLimit() + "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append(name);
            sb.append("  ");
            sb.append(alreadyNurse);
            sb.append("/");
            sb.append(needNurse);
            sb.append("人");


            holder.grid_tv.setText(sb);

            int imgId = 0;

            // Picks the icon from the first of these characters found anywhere in the name,
            // checked in this order, so a name holding two of them gets the earlier icon; a name
            // with none of them, or an empty name, gets index 5.
            if (name.indexOf("白") >= 0) {
                imgId = 0;
            } else if (name.indexOf("晚") >= 0) {
                imgId = 1;
            } else if (name.indexOf("药") >= 0) {
                imgId = 2;
            } else if (name.indexOf("电") >= 0) {
                imgId = 3;
            } else if (name.indexOf("休") >= 0) {
                imgId = 4;
            } else {
                imgId = 5;
            }

            holder.grid_img.setImageResource(mImagid[imgId]);
            return convertView;
        }
        class ViewHolder {
            ImageView grid_img;
            TextView grid_tv;
        }
    }

    /**
     * The grid height is the sum of the measured heights of the first rows items plus one
     * horizontal spacing between each pair of rows. With 5 items in 2 columns, rows is 3, so the
     * height is the heights of items 0, 1 and 2 plus two spacings.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取listview的adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 固定列宽，有多少列
        int col = 0;
        int totalHeight = 0;
        //params.height最后得到整个ListView完整显示需要的高度

        int horizontalBorderHeight = 0;
        // Reads the column count and horizontal spacing from GridView's private fields by
        // reflection; if a lookup fails the stack trace is printed and col stays 0.
        Class<?> clazz = gridView.getClass();
        try {
            // 利用反射，取得每行显示的个数
            Field column = clazz.getDeclaredField("mRequestedNumColumns");
            column.setAccessible(true);
            col = (Integer) column.get(gridView);

            // 利用反射，取得横向间距
            Field horizontalSpacing = clazz.getDeclaredField("mRequestedHorizontalSpacing");
            horizontalSpacing.setAccessible(true);
            horizontalBorderHeight = (Integer) horizontalSpacing.get(gridView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int rows = 0;
        // Rounds the row count up, so any partly filled last row still counts as a whole row.
        if (listAdapter.getCount() % col > 0) {
            rows = listAdapter.getCount() / col + 1;
        } else {
            rows = listAdapter.getCount() / col;
        }

        for (int i = 0; i < rows; i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            // 获取item的高度和
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();

        }

        // 获取listview的布局参数
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 设置高度
        params.height = totalHeight + horizontalBorderHeight * (rows - 1);
        // 设置参数
        gridView.setLayoutParams(params);
    }

    /**
     * Sizes the grid as if it had two columns, using only the first item's height for every row.
     * With 5 items the line count is 5 / 2 + 5 % 2 = 3, so the height becomes three times that
     * item's height; an empty grid is not resized.
     */
    public static void updateGridViewLayoutParams(GridView gridView) {
        int childs = gridView.getAdapter().getCount();
        System.out.println("-----------childs:" + childs);
        if (childs > 0) {
            int lines = childs / 2 + childs % 2;// 得到行数
            View childView = gridView.getAdapter().getView(0, null, gridView);
            childView.measure(0, 0);
            int height = childView.getMeasuredHeight();// 得到子项高度
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = height * lines;
            gridView.setLayoutParams(params);
        }
    }
}
