/*
 * Shows one nurse's schedule a week at a time, as a RecyclerView held in a ViewFlipper, starting
 * from today's week. initView runs initCalendar, which sets the shown date fields and requests
 * that week, and then builds the list and the header. The previous and next arrows swap in a new
 * RecyclerView and adapter, move the shown date to the Monday of the adjacent week and request
 * that week. Each GET reply maps day strings to details; these become WeekScheduleModel items in
 * the one shared WeekList, sorted by date and applied only if the shown date is unchanged. Every
 * adapter reads that same list, so year_c, month_c, day_c, week_c and weeks together decide which
 * week is on screen.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ScheduleForWeekAdapter;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.bean.WeekScheduleModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class NF_MyScheduleForWeek extends BaseFragment implements View.OnClickListener {

    /**
     * getInstance hands out this one eagerly created object, so its fields, WeekList and the week
     * offset among them, persist across uses of that instance.
     */
    private static NF_MyScheduleForWeek ourInstance = new NF_MyScheduleForWeek();
    private TextView currentWeek;
    RecyclerView recyclerView;

    private LinearLayout prevWeek;
    private LinearLayout nextWeek;
    private GestureDetector gestureDetector;
    private ViewFlipper flipper;
    private ScheduleForWeekAdapter mAdapter;
    private AppContext mApplication;
    Gson gson;
    private int gvFlag = 0;

    /**
     * Offset in weeks from the current week: getNextMonday adds one, getPreviousWeekday subtracts
     * one and onDestroyView resets it to 0.
     */
    private int weeks = 0;
    /**
     * Week of the month shown in the header, counted with Monday as the first day of the week.
     */
    private int week_c = 0;
    /**
     * year_c, month_c and day_c hold the shown date without zero padding; the string
     * year_c-month_c-day_c is both the date sent in each request and the value the reply callbacks
     * compare against to drop stale replies.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * Handed to every ScheduleForWeekAdapter this fragment creates; replies clear and refill it in
     * place instead of replacing it, so whichever adapter is attached sees the new items.
     */
    List<WeekScheduleModel> WeekList = new ArrayList<>();
    /**
     * Starts as Common.Month and is then replaced by the intent's select_pos extra;
     * setbackAnimation reads it to pick the exit animation direction.
     */
    int selectpos = Common.Month;

    public static NF_MyScheduleForWeek getInstance() {
        return ourInstance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If reading the extra throws, the exception is only logged and selectpos keeps its
        // current value.
        try {
            selectpos = getActivity().getIntent()
                    .getIntExtra("select_pos", Common.Month);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mApplication must be set before initView, because initCalendar already sends the first
        // request, and that request reads the access token and the user id from it.
        mApplication = (AppContext) getActivity().getApplicationContext();
        gson = GsonBuilderUtil.create();
        initView(view);


    }

    @Override
    public void onResume() {
        // On first display the request below repeats the one initCalendar just sent; on later
        // resumes it refetches whichever week year_c, month_c and day_c now hold.
        super.onResume();
        //打开页面时获取当前日期的数据

        getScheduleDate(year_c + "-" + month_c + "-" + day_c);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_myschedulebyweek;
    }

    @Override
    protected void onBack() {

    }

    @Override
    public void onClick(View v) {
        // Both arrows are wired up in setListener; any other id is ignored.
        switch (v.getId()) {
            case R.id.prevWeek:
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextWeek:
                enterNextMonth(gvFlag);
                break;
        }
    }

    // 初始化
    public void initView(View view) {
        // initCalendar runs first so that year_c and month_c are set before the adapter and the
        // header read them; its request is asynchronous, and the reply notifies mAdapter if the
        // adapter below exists by then.
        initCalendar();
        mToolbar.setVisibility(View.GONE);
        currentWeek = (TextView) view.findViewById(R.id.currentWeek);
        prevWeek = (LinearLayout) view.findViewById(R.id.prevWeek);
        nextWeek = (LinearLayout) view.findViewById(R.id.nextWeek);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);

        addRecyclerView();
        setListener();
        // Emptying the flipper leaves the list added at index 0 as its only child, which the
        // navigation methods rely on when they add at index 1 and then remove index 0.
        flipper.removeAllViews();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ScheduleForWeekAdapter(getActivity(), WeekList,year_c,month_c);
        recyclerView.setAdapter(mAdapter);

        flipper.addView(recyclerView, 0);

        addTextToTopTextView(currentWeek);


    }

    private void setListener() {
        prevWeek.setOnClickListener(this);
        nextWeek.setOnClickListener(this);
    }


    // 初始化日历
    public void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // WEEK_OF_MONTH is read after Monday is made the first day, so the header's week number
        // counts Monday-start weeks.
        int week = calendar.get(Calendar.WEEK_OF_MONTH);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        // The date is formatted with zero padding, but parseInt drops it, so a month written 03
        // becomes 3; date strings built from these fields then match the unpadded yyyy-M-d form
        // the navigation methods produce.
        currentDate = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        week_c = week;
        WeekOneDay(day, year_c, month_c, day_c);
    }

    //*     添加头部的年份 参数-textView 设置到该对象上
    public void addTextToTopTextView(TextView view) {
        // The text is built from year_c, month_c and week_c, so callers must point those fields at
        // the new week before calling.
        StringBuffer textDate = new StringBuffer();
        textDate.append(year_c).append("年")
                .append(month_c).append("月").append("\t")
                .append("第 " + week_c + " 周");
        view.setText(textDate);

    }

    //* 添加RecyclerView
    public void addRecyclerView() {
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // A new RecyclerView is made on every call; initView and both navigation methods then give
        // it a layout manager and an adapter before adding it to the flipper.
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //事件避免冲突拦截，还是让点击事件执行~~~
                return false;
            }
        });
        recyclerView.setLayoutParams(params);
        // Each touch is passed to the activity's onTouchEvent so the activity can react to swipes;
        // when that returns true, the RecyclerView's own handling of the event is skipped.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return getActivity().onTouchEvent(event);     //把本该我们处理的滑动事件交给Activiity帮我
            }

        });

    }

    /**
     * 刷新
     *
     * @param id
     */
    public void onEventMainThread(Integer id) {
        // Refetches the shown week when the posted Integer equals Common.refercurrent; null and
        // any other value are ignored.
        if (id != null) {
            if (id == Common.refercurrent) {
                getScheduleDate(year_c + "-" + month_c + "-" + day_c);
            }
        }
    }


    // 获取当前日期所在周的排班
    public void WeekOneDay(int day_week, int year, int month, int day) {
        // The request date is built from the fields year_c, month_c and day_c, so callers update
        // those fields before calling.
        String date = year_c + "-" + month_c + "-" + day_c;
        getScheduleDate(date);
    }

    // 按日期升序排列
    Comparator comp = new Comparator() {
        // Compares parsed times, not strings, because as strings month 10 would sort before month
        // 9 and day 10 before day 9.
        public int compare(Object o1, Object o2) {
            int result = 0;
            WeekScheduleModel p1 = (WeekScheduleModel) o1;
            WeekScheduleModel p2 = (WeekScheduleModel) o2;
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-M-d");
            Date date1 = null;
            Date date2 = null;

            try {
                date1 = sdf.parse(p1.getDay());
                date2 = sdf.parse(p2.getDay());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date1.getTime() < date2.getTime())
                result = -1;
            else if (date1.getTime() == date2.getTime())
                result = 0;
            else if (date1.getTime() > date2.getTime())
                result = 1;
            return result;
        }
    };

    /**
     * Fetches the week containing date. The reply, while that week is still shown, replaces WeekList in place and notifies
     * whichever adapter mAdapter holds when the reply arrives.
     */
    public void getScheduleDate(final String date) {
        String url = URLs.get_UseScheduleForWeekDate(getActivity());

        // Sends the shown date, the access token and the logged-in nurse's id as query parameters.
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", mApplication.getAccess_token());
        rq.addQueryStringParameter("date", date);
        rq.addQueryStringParameter("nurseId", mApplication.getUserModel().getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onOK(String responseInfo) {
                Gson gson = GsonBuilderUtil.create();
                Type type = new TypeToken<Map<String, NurseDayScheduleDetailModel>>() {
                }.getType();
                // The reply is read as a JSON object keyed by day string, with one day's schedule
                // detail as each value.
                Map<String, NurseDayScheduleDetailModel> map = gson.fromJson(responseInfo, type);
                // Comparing the request date with the current fields drops a reply for a week the
                // user has already left, for example a first-week reply that arrives after the
                // next arrow has moved day_c to the following Monday.
                if (map != null && date.equals(year_c + "-" + month_c + "-" + day_c)) {
                    if (WeekList != null) {
                        WeekList.clear();
                    }
                    for (String key : map.keySet()) {
                        WeekScheduleModel model = new WeekScheduleModel();
                        model.setDay(key);
                        model.setNurseDayScheduleDetailModel(map.get(key));
                        // The weekday label is derived from the key itself.
                        model.setWeekDay(StringUtils.getWeekOfDate(key));
                        WeekList.add(model);
                    }
                    // Sorting with comp puts the days in date order whatever order the map returns
                    // its keys in.
                    Collections.sort(WeekList, comp);

                }
                // Runs even when the map is null or the reply is for a week no longer shown, which
                // leaves the previous items in place.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String strMsg) {
                // A failure for the shown week empties the list, so no stale items from an earlier
                // week remain; a failure for a week already left changes nothing.
                if (date.equals(year_c + "-" + month_c + "-" + day_c)) {
                    WeekList.clear();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    // 切换到下一周 gvFlag-为了设置监听器做的标志
    private void enterNextMonth(int gvFlag) {
        // The steps run in order: first the new RecyclerView, the shown date and week_c change,
        // then the request goes out, then a new adapter over the shared WeekList is attached, so
        // the reply notifies that adapter whenever it arrives.
        addRecyclerView();

        // getNextMonday advances weeks and sets week_c as a side effect, so the header below shows
        // the new week number.
        String dayOfMonday = getNextMonday();
        year_c = Integer.parseInt(dayOfMonday.split("-")[0]);
        month_c = Integer.parseInt(dayOfMonday.split("-")[1]);
        day_c = Integer.parseInt(dayOfMonday.split("-")[2]);
        WeekOneDay(1, year_c, month_c, day_c);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter also gets the new year and month; until the reply arrives, it shows WeekList
        // as it stands, which still holds the previous week's items.
        mAdapter = new ScheduleForWeekAdapter(getActivity(), WeekList,year_c,month_c);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        addTextToTopTextView(currentWeek);
        // With gvFlag at 0, the new list goes in at index 1 behind the current one; showNext
        // slides it in, and removing index 0 then drops the old list so the flipper again holds
        // one child.
        flipper.addView(recyclerView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);


    }

    // 切换到上一周 gvFlag-为了设置监听器做的标志
    private void enterPrevMonth(int gvFlag) {
        addRecyclerView();

        // getPreviousWeekday steps weeks back by one and sets week_c from the earlier Monday.
        String dayOfMonday = getPreviousWeekday();
        year_c = Integer.parseInt(dayOfMonday.split("-")[0]);
        month_c = Integer.parseInt(dayOfMonday.split("-")[1]);
        day_c = Integer.parseInt(dayOfMonday.split("-")[2]);
        WeekOneDay(1, year_c, month_c, day_c);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ScheduleForWeekAdapter(getActivity(), WeekList,year_c,month_c);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        addTextToTopTextView(currentWeek);
        flipper.addView(recyclerView, gvFlag + 1);

        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_right_out));
        // With two children and the old list shown at index 0, showPrevious wraps round to index
        // 1, so, as in enterNextMonth, the new list comes in, only with the right-hand animations.
        flipper.showPrevious();
        flipper.removeViewAt(0);

    }

    /***
     * 按日 得到下个星期的第一天(周一)---------
     *
     * @return
     */
    public String getNextMonday() {
        // Counts from today, not from the shown date, so the value of weeks alone fixes which
        // Monday is returned.
        weeks++;
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        // Example: on a Wednesday mondayPlus is -2; the first call makes weeks 1 and moves 7 - 2 =
        // 5 days ahead to next Monday, and the second call moves 12 days ahead.
        currentDate.add(Calendar.DATE, weeks * 7 + mondayPlus);
        Date monday = currentDate.getTime();
        // The unpadded pattern matches the yyyy-M-d form used for request dates and by comp.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-M-d");
        String preMonday = sdf.format(monday);
        // Like initCalendar, this calendar counts weeks from Monday, so week_c matches the first
        // header.
        currentDate.setFirstDayOfWeek(Calendar.MONDAY);
        week_c = currentDate.get(Calendar.WEEK_OF_MONTH);
        return preMonday; // 返回下个周的指定天，此处是周一
    }

    /***
     * 按日 得到上个星期的第一天(周一)------
     *
     * @return
     */
    public String getPreviousWeekday() {
        // Example: on a Wednesday with weeks at 0, this makes weeks -1 and moves -7 - 2 = -9 days
        // to the previous Monday; returning to weeks 0 later gives this week's Monday rather than
        // today.
        weeks--;
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(Calendar.DATE, weeks * 7 + mondayPlus);
        Date monday = currentDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-M-d");
        String preMonday = sdf.format(monday);
        currentDate.setFirstDayOfWeek(Calendar.MONDAY);
        week_c = currentDate.get(Calendar.WEEK_OF_MONTH);
        return preMonday; // 返回上个周的指定天，此处是周一
    }

    private int getMondayPlus() {
        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1
        // Gives the day offset from today to this week's Monday: Monday 0, Wednesday -2, Saturday
        // -5, Sunday -6.
        if (dayOfWeek == 0) {
            return -6;
        } else {
            return 1 - dayOfWeek;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // View references are dropped because they belong to the destroyed layout. The date fields
        // need no reset, since initView reruns initCalendar and sets them from today, but weeks
        // must return to 0 so the week arithmetic again counts from the current week.
        recyclerView = null;
        flipper = null;
        gestureDetector = null;
        currentWeek = null;
        prevWeek = null;
        nextWeek = null;
        mAdapter = null;
        weeks = 0;

    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A horizontal fling of more than 120 pixels in either direction closes the activity
            // through setbackAnimation; shorter flings return false and are not consumed.
            if (e1.getX() - e2.getX() > 120) {
                // 向左滑
                setbackAnimation();
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                // 向右滑
                setbackAnimation();
                return true;
            }
            return false;
        }
    }

    private class MyGestureListener11 extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A leftward fling of over 140 pixels, such as from x 500 to x 300 (difference 200),
            // moves to the next week; a rightward one of over 140 moves to the previous week.
            if (e1.getX() - e2.getX() > 140) {
                // 下一周
                enterNextMonth(gvFlag);
                return true;
            } else if (e1.getX() - e2.getX() < -140) {
                // 上一周
                enterPrevMonth(gvFlag);
                return true;
            }
            return false;
        }
    }

    public void setbackAnimation() {
        // Leaving from the month view slides out to the right, otherwise to the left; the
        // transition is set right after finish so that it applies to this exit.
        if (selectpos == Common.Month) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }


    /**
     * 设置空白距离
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the space on its left, right and bottom.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;



            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildPosition(view) == 0)
                outRect.top = space;
        }
    }
}
