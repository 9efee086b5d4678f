/*
 * Binds one row per WeekScheduleModel day, showing the date as M-d, the weekday, and a shift card
 * plus an action label. For days before today the action label is hidden. A row takes one of four
 * states. With no detail model, it shows the "not yet scheduled" rest panel. With an assigned
 * shift, it shows a work card or a rest panel, with either an apply-for-change link or a
 * pending-approval notice depending on getScheduleChangeProcess. With only an expected shift, that
 * shift is shown with an edit link. With neither, it again shows the not-scheduled panel. Actions
 * either start NA_ExpectClass with the clicked day or call UIHelper.goNA_ScheduleApply with the
 * detail model.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.bean.WeekScheduleModel;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.ui.myschedule.NA_ExpectClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScheduleForWeekAdapter extends RecyclerView.Adapter<ScheduleForWeekAdapter.ScheduleWeekViewHolder> {

    /**
     * Stays null when the constructor gets a null list. getItemCount then reports 0, so no binding
     * happens.
     */
    private List<WeekScheduleModel> mData;
    private Context mContext;
    private String mDate;
    private LayoutInflater mInflater;

    public ScheduleForWeekAdapter(Context context, List<WeekScheduleModel> listdata, int Year, int Month) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Joins year and month with a dash and no zero padding, so month 3 gives "<Year>-3".
        this.mDate = Year + "-" + (Month);
        if (listdata != null) {
            this.mData = listdata;
        }
    }

    @Override
    public ScheduleWeekViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_myschedulebyweek_item, viewGroup, false);
        ScheduleWeekViewHolder holder = new ScheduleWeekViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ScheduleWeekViewHolder holder, int position) {

        final WeekScheduleModel model = mData.get(position);
        // Captured as final so the click listeners created below can pass the clicked day to
        // NA_ExpectClass.
        final String currentClickDate = model.getDay();

        if (model != null) {
            // Expects getDay in yyyy-MM-dd form. parseInt drops leading zeros, so month part 03
            // and day part 07 become 3-7.
            String day = (Integer.parseInt(model.getDay().split("-")[1])) +
                    "-" + (Integer.parseInt(model.getDay().split("-")[2]));//转为M-d格式
            holder.myschedule_day.setText("" + day);
            try {
                // Today is formatted and parsed back so that both dates sit at midnight. The
                // compare is then by calendar day only. Today itself is not past and keeps the
                // label visible.
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = sdf.format(date);

                Date dt1 = sdf.parse(currentDate);
                Date dt2 = sdf.parse(model.getDay());


                if (dt1.getTime() > dt2.getTime()) {//已过去的日期
                    holder.myschedule_change.setVisibility(View.INVISIBLE);

                } else {
                    holder.myschedule_change.setVisibility(View.VISIBLE);

                }

            } catch (ParseException e) {
                // On a parse failure the label's visibility is not touched by this bind.
                e.printStackTrace();
            }

            final NurseDayScheduleDetailModel nurseDayScheduleDetailModel = model.getNurseDayScheduleDetailModel();
            // Resets the label colour on each bind because a recycled holder may still carry the
            // weekscheduletext_color_n colour set by the apply state.
            holder.myschedule_change.setTextColor(mContext.getResources().getColor(R.color.weekscheduletext_color));
            // No detail model at all: nothing is assigned and nothing is expected, so the label
            // offers to submit an expected shift.
            if (nurseDayScheduleDetailModel == null) {
                holder.schedule_work.setVisibility(View.GONE);
                holder.schedule_img.setImageResource(R.mipmap.img_cry);
                holder.schedule_rest.setVisibility(View.VISIBLE);
                holder.schedule_text.setText("暂未排班");
                holder.myschedule_change.setText("期望班次");
                holder.myschedule_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, NA_ExpectClass.class);
                        intent.putExtra("currentClickDate", currentClickDate);
                        mContext.startActivity(intent);
                    }
                });
            } else {

                if (nurseDayScheduleDetailModel.getCurrentShiftName() != null) {//有排班
                    //已排班，是否进行班次申请
                    if ((nurseDayScheduleDetailModel.getScheduleChangeProcess() == null) || (nurseDayScheduleDetailModel.getScheduleChangeProcess().intValue() == 3)) {
                        holder.myschedule_change.setTextColor(mContext.getResources().getColor(R.color.weekscheduletext_color_n));
                        holder.myschedule_change.setText("申请调班");
                        holder.myschedule_change.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //申请调班
                                UIHelper.goNA_ScheduleApply(mContext, nurseDayScheduleDetailModel);
                            }
                        });
                    } else {
                        // Any other process value makes the label not clickable. Only 1 and 2 set
                        // the pending-approval text and colour. Other values leave the text as
                        // this bind found it. The switch unboxes safely because null was ruled out
                        // above.
                        holder.myschedule_change.setClickable(false);
                        switch (nurseDayScheduleDetailModel.getScheduleChangeProcess()) {
                            case 1:
                            case 2:
                                holder.myschedule_change.setTextColor(mContext.getResources().getColor(R.color.weekscheduletext_color));
                                holder.myschedule_change.setText("您的调班申请正在审批");
                                break;
                            default:
                                break;
                        }

                    }


                    // Only the exact name 休息 uses the rest panel. 休息班 is a different name and is
                    // shown as a work card with the rest picture.
                    if (nurseDayScheduleDetailModel.getCurrentShiftName().equals("休息")) {
                        holder.schedule_work.setVisibility(View.GONE);
                        holder.schedule_rest.setVisibility(View.VISIBLE);
                        holder.schedule_img.setImageResource(R.mipmap.img_rest);
                        holder.schedule_text.setText("休息");


                    } else {
                        holder.schedule_work.setVisibility(View.VISIBLE);
                        holder.schedule_rest.setVisibility(View.GONE);
                        holder.myschedule_name.setText(nurseDayScheduleDetailModel.getCurrentShiftName());
                        // Maps known shift names to their pictures, and any unlisted name falls
                        // back to pic_other. The expected-shift branch below uses the same
                        // mapping.
                        switch (nurseDayScheduleDetailModel.getCurrentShiftName()) {
                            case "白班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_morning);
                                break;

                            case "晚班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_evening);
                                break;
                            case "电脑班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_computer);
                                break;
                            case "配药班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_medicine);
                                break;
                            case "休息班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_rest);
                                break;
                            default:
                                holder.myschedule_image.setImageResource(R.mipmap.pic_other);
                                break;
                        }

                        // The shift time is set only in this work-card branch. The rest panel
                        // shows no time.
                        holder.myschedule_time.setText(nurseDayScheduleDetailModel.getCurrentShiftTime());


                    }
                } else {
                    // An expected shift is considered only when no current shift name is assigned.
                    // Its name is shown with the 期望排班： prefix and the label reads as an edit
                    // action.
                    if (nurseDayScheduleDetailModel.getExceptShiftName() != null) {
                        //期望班次
                        holder.schedule_work.setVisibility(View.VISIBLE);
                        holder.schedule_rest.setVisibility(View.GONE);
                        holder.myschedule_name.setText("期望排班：" + nurseDayScheduleDetailModel.getExceptShiftName());

                        holder.myschedule_time.setText(nurseDayScheduleDetailModel.getExceptShiftTime());
                        holder.myschedule_change.setText("修改期望班次");
                        switch (nurseDayScheduleDetailModel.getExceptShiftName()) {
                            case "白班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_morning);
                                break;

                            case "晚班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_evening);
                                break;
                            case "电脑班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_computer);
                                break;
                            case "配药班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_medicine);
                                break;
                            case "休息班":
                                holder.myschedule_image.setImageResource(R.mipmap.pic_rest);
                                break;
                            default:
                                holder.myschedule_image.setImageResource(R.mipmap.pic_other);
                                break;
                        }
                    } else {
                        //	无期望班次
                        holder.schedule_work.setVisibility(View.GONE);
                        holder.schedule_img.setImageResource(R.mipmap.img_cry);
                        holder.schedule_rest.setVisibility(View.VISIBLE);
                        holder.schedule_text.setText("暂未排班");
                        holder.myschedule_change.setText("期望班次");
                    }
                    // Both unassigned branches share this listener, so the label always opens
                    // NA_ExpectClass with the clicked day, whether it is editing or creating an
                    // expectation.
                    holder.myschedule_change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //期望班次申请
                            Intent intent = new Intent(mContext, NA_ExpectClass.class);
                            intent.putExtra("currentClickDate", currentClickDate);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
            // The weekday text is set in every state, after the state-specific views.
            holder.myschedule_weekday.setText(model.getWeekDay());

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up every child view once per holder. The casts must match the view types in
     * fragment_myschedulebyweek_item, or construction fails.
     */
    public static class ScheduleWeekViewHolder extends RecyclerView.ViewHolder {

        TextView myschedule_day, myschedule_weekday, myschedule_name, myschedule_time,
                myschedule_change, schedule_text;
        GridView bed_name;
        ImageView myschedule_image, bed_image, schedule_img;
        LinearLayout schedule_rest, schedule_work;

        public ScheduleWeekViewHolder(View itemView) {
            super(itemView);
            myschedule_day = (TextView) itemView.findViewById(R.id.myschedule_day);
            myschedule_weekday = (TextView) itemView.findViewById(R.id.myschedule_weekday);
            myschedule_image = (ImageView) itemView.findViewById(R.id.myschedule_image);
            myschedule_name = (TextView) itemView.findViewById(R.id.myschedule_name);
            myschedule_time = (TextView) itemView.findViewById(R.id.myschedule_time);
            bed_image = (ImageView) itemView.findViewById(R.id.bed_image);
            bed_name = (GridView) itemView.findViewById(R.id.bed_name);
            myschedule_change = (TextView) itemView.findViewById(R.id.myschedule_change);
            schedule_rest = (LinearLayout) itemView.findViewById(R.id.schedule_rest);
            schedule_work = (LinearLayout) itemView.findViewById(R.id.schedule_work);
            schedule_img = (ImageView) itemView.findViewById(R.id.schedule_img);
            schedule_text = (TextView) itemView.findViewById(R.id.schedule_text);


        }
    }
}
