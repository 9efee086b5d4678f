/*
 * Shows a nurse's schedule as a month calendar and lets the user pick a day to see that day's
 * shift in a footer. initData builds a fresh seven-column grid in the ViewFlipper and requests the
 * month given by today's month plus the jumpMonth offset. The server response builds a
 * CalendarAdapter, and on the first load only it also selects today. Day clicks and EventBus
 * refresh events run OnItemClickTask, which finds the day's model in the adapter's map and fills
 * either the current-shift footer or the expected-shift footer. The selected date and that model
 * are shared with the alarm popup, which sets or cancels an AlarmManager broadcast for each shift,
 * user and day.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.FriendlyScrollView;
import com.ixdetra.nursing.expview.NoScrollGridView;
import com.ixdetra.nursing.expview.calendarview.CalendarAdapter;
import com.ixdetra.nursing.expview.widget.OnWheeSettingBtnListener;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.alertAlarm.AlamrReceiver;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 月历
 */

public class NF_MyScheduleForMonth extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.apply_alert_set)
    public TextView apply_alert_set;
    @ViewInject(R.id.apply_alert_text)
    public TextView apply_alert_text;
    @ViewInject(R.id.apply_classtime)
    public TextView apply_classtime;
    @ViewInject(R.id.apply_img_pre)
    public ImageView apply_img_pre;
    @ViewInject(R.id.apply_pre_currentclass)
    public TextView apply_pre_currentclass;
    @ViewInject(R.id.expect_status_btn)
    public ImageView expect_status_btn;
    @ViewInject(R.id.expect_status_img)
    public ImageView expect_status_img;
    @ViewInject(R.id.expect_status_txt)
    public TextView expect_status_txt;
    @ViewInject(R.id.schedule_apply_stautstext)
    public TextView schedule_apply_stautstext;
    private ImageView schedule_status_btn;

    private GestureDetector gestureDetector = null;
    /**
     * Model of the selected day. onItemClickData sets it, and it becomes null when no entry
     * matches; the alarm popup and the change-request screen read it.
     */
    NurseDayScheduleDetailModel mCurrentNurseDayModel;
    /**
     * Adapter of the shown month. Each server response replaces it; it is null before the first
     * response and after onDestroyView.
     */
    private CalendarAdapter calV;
    private NoScrollGridView gridView;
    private LinearLayout prevMonth, nextMonth;
    private TextView currentMonth;

    private View calendarview, schedule_apply, schedule_expect;
    private ImageView schedule_apply_img;
    private int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)
    /**
     * Today's year, 1-based month and day, filled by initCalendar. Every shown month is computed
     * as an offset from these values.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * Selected day as a zero-padded year-MM-dd string, empty until a day is chosen. It is part of
     * the alarm cache key and is passed to NA_ExpectClass.
     */
    private String currentClickDate = "";
    private int gvFlag = 0;// 每次添加gridview到viewflipper中时给的标记


    /**
     * True from onCreate until the first month response arrives; that response then selects today,
     * and later responses leave the selection as it is.
     */
    private boolean isFirst = false;

    /**
     * Returns the static instance created when the class loads; every call gives the same object.
     */
    public static NF_MyScheduleForMonth getInstance() {
        return ourInstance;
    }


    private static NF_MyScheduleForMonth ourInstance = new NF_MyScheduleForMonth();


    private ViewFlipper flipper;


    private FriendlyScrollView friendlyScrollView;

    /**
     * 初始化当前的年 月 日
     */
    public void initCalendar() {
        // The "yyyy-M-d" pattern has no zero padding, so month 3 and day 5 come out as 3 and 5 and
        // parseInt reads each part directly. Callers pad them again where a two-digit form is
        // needed.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_myschedule_month;

    }

    @Override
    protected void onBack() {


    }

    @Override
    public void onClick(View v) {
        // Both arrows pass gvFlag, which nothing here changes from 0, so the new grid is added at
        // flipper index 1.
        switch (v.getId()) {
            case R.id.prevMonth:
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextMonth:
                enterNextMonth(gvFlag);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirst = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with each view, as onDestroyView unregisters.
        EventBus.getDefault().register(this);
        initView(view);
        initData();

    }

    public void initView(View view) {
        mToolbar.setVisibility(View.GONE);
        currentMonth = (TextView) view.findViewById(R.id.currentMonth);
        prevMonth = (LinearLayout) view.findViewById(R.id.prevMonth);
        nextMonth = (LinearLayout) view.findViewById(R.id.nextMonth);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        calendarview = view.findViewById(R.id.calendarview);
        schedule_apply = view.findViewById(R.id.schedule_apply);
        schedule_expect = view.findViewById(R.id.schedule_expect);
        schedule_apply_img = (ImageView) view.findViewById(R.id.schedule_apply_img);
        friendlyScrollView = (FriendlyScrollView) view.findViewById(R.id.friendlyScrollView);
        // This listener only lasts until initData calls setListener, which replaces it, because a
        // View holds a single OnTouchListener.
        friendlyScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return getActivity().onTouchEvent(motionEvent);
            }
        });

    }

    /**
     * 初始化页面数据，调用相关方法
     */
    private void initData() {
        // initCalendar must run before the request date is built, and the gesture detector must
        // exist before setListener hands it to the scroll view. Clearing the flipper first leaves
        // exactly one grid in it, also when an EventBus refresh calls this method again.
        initCalendar();
        gestureDetector = new GestureDetector(getActivity(), new MyGestureListener());
        setListener();
        flipper.removeAllViews();
        addGridView();
        flipper.addView(gridView, 0);

        showCurrentMonthData();

    }

    /**
     * 请求本月份数据 和页面上的时间数据
     */
    private void showCurrentMonthData() {
        // Works out the shown year and month from today plus jumpMonth, since year_num is
        // recomputed in both branches. For example, month 11 plus 3 gives 14, so the year is
        // year_c+1 and the month 2. Month 11 plus 1 gives 12, which takes the multiple-of-12
        // branch: year_c, month 12. Month 1 minus 3 gives -2, so the year is year_c-1 and the
        // month 12-2=10. Month 1 minus 13 gives -12, so the year is year_c-2 and the month 12.
        int year_num = year_c + jumpYear;
        int month_num = month_c + jumpMonth;
        if (month_num > 0) {
            if (month_num % 12 == 0) {
                year_num = year_c + month_num / 12 - 1;
                month_num = 12;
            } else {
                year_num = year_c + month_num / 12;
                month_num = month_num % 12;
            }
        } else {
            year_num = (year_c - 1) + month_num / 12;
            month_num = 12 + month_num % 12;
            if (month_num % 12 == 0) {
            }
        }
        // Pads to two digits, so month 3 becomes 03 and the request asks for the first day of the
        // month as yyyy-03-01.
        String monthString = month_num + "";
        if ((month_num + "").length() == 1) {
            monthString = "0" + month_num;
        }
        String monthStartDate = year_num + "-" + monthString + "-01";
        getScheduleListInMonthView(monthStartDate);

    }

    public void hidefoot() {
        schedule_apply.setVisibility(View.GONE);
        schedule_expect.setVisibility(View.GONE);
    }


    /**
     * 获取月历页面的所有数据
     */
    private void getScheduleListInMonthView(String monthfist) {
        // Asks for the schedule with the user's access token, the nurse id and the month's first
        // day; onOK receives the JSON body.
        String url = URLs.getScheduleListInMonthView(getActivity());
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addQueryStringParameter("nurseId", appContext.getUserModel().getId());
        rq.addQueryStringParameter("date", monthfist);

        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(getActivity()) {
            @Override
            public void onOK(String o) {
                // A response arriving after the fragment is detached or its view destroyed is
                // dropped without touching any view.
                if (!NF_MyScheduleForMonth.this.isDetached() && gridView != null) {
                    // The body is read as a map from a date-like key, whose third dash-separated
                    // part is the day, to that day's model. The map is also stored on appContext
                    // for other screens.
                    Gson gson = GsonBuilderUtil.create();
                    Type type = new TypeToken<Map<String, NurseDayScheduleDetailModel>>() {
                    }.getType();
                    Map<String, NurseDayScheduleDetailModel> map = gson.fromJson(o, type);
                    appContext.setMap(map);
                    // An empty or missing map gives the adapter null, so the grid still shows the
                    // month's days, just without schedule entries.
                    if (map != null && map.size() > 0) {
                        // The adapter gets the offsets and today's date and works out the shown
                        // month itself.
                        calV = new CalendarAdapter(getActivity(), getResources(), jumpMonth, jumpYear,
                                year_c, month_c, day_c, map);
                        gridView.setAdapter(calV);
                    } else {
                        calV = new CalendarAdapter(getActivity(), getResources(), jumpMonth, jumpYear,
                                year_c, month_c, day_c, null);
                        gridView.setAdapter(calV);

                    }
                    // The title is set again here because enterNextMonth and enterPrevMonth set it
                    // from the previous adapter before this response arrives.
                    addTextToTopTextView(currentMonth);
                    hidefoot();
                    // On the first load the view selects today. For example, day 7 of month 9
                    // gives currentClickDate year_c-09-07 and a lookup for day "07".
                    if (isFirst) {
                        isFirst = false;
                        String scheduleDay = day_c + "";
                        if ((day_c + "").length() == 1) {
                            scheduleDay = "0" + day_c;
                        }
                        String scheduleMonth = month_c + "";
                        if ((month_c + "").length() == 1) {
                            scheduleMonth = "0" + month_c;

                        }
                        currentClickDate = year_c + "-" + scheduleMonth + "-" + scheduleDay;
                        new OnItemClickTask(String.valueOf(scheduleDay)).execute();
                    }


                }

            }
        });
    }


    /**
     * Touches on the scroll view now go to the gesture detector, replacing the listener set in
     * initView. The detector is also handed to FriendlyScrollView itself.
     */
    private void setListener() {
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        friendlyScrollView.setOnTouchListener(onTouchListener);
        friendlyScrollView.setGestureDetector(gestureDetector);
    }

    /**
     * onFling returns false, so a fling is not consumed and does not change the month; only the
     * arrows and taps on days outside the month do that.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    }


    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * 添加月历的grid
     */
    private void addGridView() {
        // 取得屏幕的宽度和高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // The column width is the display width divided by seven. For example, 1080 pixels gives
        // columns of 154 pixels, the remainder being dropped by integer division.
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int Width = display.getWidth();
        display.getHeight();
        // Each call creates a new grid and assigns it to gridView. The old grid stays in the
        // flipper until the caller removes it.
        gridView = new NoScrollGridView(getActivity());
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return getActivity().onTouchEvent(motionEvent);
            }
        });
        gridView.setNumColumns(7);
        gridView.setColumnWidth(Width / 7);
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉gridView的点击效果
        gridView.setVerticalSpacing(1); // 1pixels
        gridView.setHorizontalSpacing(1);
        // gridView的单击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1,
                                    final int position, long arg3) {
                // Positions from startPosition to endPosition are days of the shown month. Cells
                // before or after that range belong to the neighbouring months and move the
                // calendar there instead of selecting a day.
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();
                if (startPosition <= position && position <= endPosition) {
                    // The text before the first dot is the day number; the rest is dropped.
                    String scheduleDay = calV.getDateByClickItem(position).split(
                            "\\.")[0];
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    // The day is selected only when StringUtils.compareBigdate accepts today
                    // against the clicked date. Otherwise a toast asks for a later date and the
                    // selection stays as it was.
                    if (StringUtils.compareBigdate(year_c + "-" + month_c + "-" + day_c, scheduleYear + "-" + scheduleMonth + "-" + scheduleDay)) {
                        if ((scheduleDay + "").length() == 1) {
                            scheduleDay = "0" + scheduleDay;
                        }
                        String scheduleMonth1 = scheduleMonth + "";
                        if ((scheduleMonth + "").length() == 1) {
                            scheduleMonth1 = "0" + scheduleMonth;

                        }

                        currentClickDate = scheduleYear + "-" + scheduleMonth1 + "-" + scheduleDay;
                        // The adapter marks the clicked cell; the footer is then filled by the
                        // task from the already loaded month map, without a new request.
                        calV.setCurrentClick(position);
                        calV.notifyDataSetChanged();
                        new OnItemClickTask(scheduleDay).execute();
                    } else {
                        UIHelper.ToastMessage(getActivity(), "请设置今天以后的日期");
                    }
                } else {
                    // A leading cell moves to the previous month and a trailing cell to the next,
                    // both passing 0 so the new grid goes in at index 1.
                    if (position < startPosition) {
                        enterPrevMonth(0);
                    } else {
                        enterNextMonth(0);
                    }
                    UIHelper.cancelAllToast();
                }
            }
        });
        gridView.setLayoutParams(params);
    }


    /**
     * Scans the shown month's map for the first key whose day part equals scheduleDay and whose
     * value is not null. It returns null when the map is null or nothing matches. It also sets the
     * shared field, from the task's background thread, before onPostExecute runs.
     */
    private NurseDayScheduleDetailModel onItemClickData(String scheduleDay) {
        mCurrentNurseDayModel = null;
        if (calV.result != null) {
            for (String key : calV.result.keySet()) {
                // The day is compared as an int, so 05 and 5 match. Only the day is compared, not
                // the year or month.
                int dd = Integer.parseInt(key.split("-")[2]);
                if (dd == Integer.parseInt(scheduleDay)) {
                    if (calV.result.get(key)!=null){
                        mCurrentNurseDayModel = calV.result.get(key);
                        break;
                    }
                }
            }
            return mCurrentNurseDayModel;
        } else {
            return null;
        }
    }

    // 填充顶部tv
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        // Reads from calV; before the first month has loaded there is no title to show yet.
        if (calV == null) {
            return;
        }
        // Gives the shown year, 年, the shown month, 月 and a tab, e.g. month 3 shows as 3月.
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth())
                .append("月").append("\t");
        view.setText(textDate);
    }

    /**
     * 点击下月
     */
    private void enterNextMonth(int gvFlag) {
        // The header is set from the current adapter here and set again when the new month's
        // response arrives. The new grid stays without an adapter until then.
        addGridView(); // 添加一个gridView
        jumpMonth++; // 下一个月
        addTextToTopTextView(currentMonth); // 移动到下一月后，将当前月显示在头标题中
        // The new grid goes in at index 1 and showNext moves to it. Removing index 0 then drops
        // the old grid, leaving one child.
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);
        hidefoot();
        showCurrentMonthData();
    }

    /**
     * 点击上月
     */
    private void enterPrevMonth(int gvFlag) {
        addGridView(); // 添加一个gridView
        // jumpMonth can go below zero; showCurrentMonthData handles negative offsets.
        jumpMonth--; // 上一个月

        addTextToTopTextView(currentMonth); // 移动到上一月后，将当前月显示在头标题中
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_right_out));
        // Shown from index 0, showPrevious wraps around to the last child, which is the new grid
        // at index 1. Removing index 0 then leaves only that grid.
        flipper.showPrevious();
        flipper.removeViewAt(0);
        hidefoot();
        showCurrentMonthData();


    }

    @Override
    public void onDestroyView() {
        // Clearing gridView lets onOK skip responses that arrive after the view is gone.
        // Unregistering pairs with the register call in onViewCreated.
        super.onDestroyView();
        UIHelper.cancelAllToast();
        gridView = null;
        flipper = null;
        calV = null;
        gestureDetector = null;
        mCurrentNurseDayModel = null;
        EventBus.getDefault().unregister(this);
    }


    @OnClick(R.id.schedule_apply_img)
    public void schedule_apply_img(View view) {
        // Passes the selected day's model, which is null when that day has no entry.
        UIHelper.goNA_ScheduleApply(getActivity(), mCurrentNurseDayModel);
    }

    @OnClick(R.id.apply_alert_set)
    public void apply_alert_set(View view) {
        // The popup takes two listeners: the first sets an alarm at the chosen hour and minute on
        // the selected day, the second cancels it. Nothing happens unless a model with a shift id
        // is selected.
        UIHelper.timePopupwindow(getActivity(), view, new OnWheeSettingBtnListener() {
            @Override
            public void onclick(PopupWindow popupWindow, String hour, String minutes) {
                popupWindow.dismiss();
                String resttimedate = currentClickDate + " " + hour + ":" + minutes;
                if (mCurrentNurseDayModel != null && mCurrentNurseDayModel.getCurrentShiftId() != null) {
                    // The key joins shift id, user id and selected date as plain strings. It names
                    // the cache entry and, through hashCode, the PendingIntent request code.
                    String alerttimekey = mCurrentNurseDayModel.getCurrentShiftId() + appContext.getUserModel().getId() + currentClickDate;
                    Date toShortDate = StringUtils.toShortDate(resttimedate);
                    if (toShortDate != null) {
                        //使用AlarmManager发送广播
                        Intent intent = new Intent(getActivity(), AlamrReceiver.class);
                        intent.setAction("nurse.com.alarm");
                        // Shift id and user id must be numeric strings, or parseInt throws
                        // NumberFormatException.
                        intent.putExtra("nursingShiftsId", Integer.parseInt(mCurrentNurseDayModel.getCurrentShiftId()));
                        intent.putExtra("userId", Integer.parseInt(appContext.getUserModel().getId()));
                        // The request code comes from the cache key, so each shift and day has its
                        // own PendingIntent; extras play no part in the match.
                        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), alerttimekey.hashCode(), intent, 0);

                        // Starts from the parsed date and overwrites hour and minute, so the alarm
                        // fires on the selected day at the chosen time.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(toShortDate.getTime());
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        c.set(Calendar.MINUTE, Integer.parseInt(minutes));
                        //从系统服务获得一个AlarmManager对象
                        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        Calendar nowTime = Calendar.getInstance();
                        // A time earlier than now shows a toast asking for a later time and sets
                        // nothing.
                        if (nowTime.getTimeInMillis() > c.getTimeInMillis()) {
                            UIHelper.ToastMessage(getActivity(), "请设置当前时间之后!");
                        } else {
                            // RTC_WAKEUP fires at that wall-clock time even if the device is
                            // asleep.
                            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
                            // Caches the time as hour:minutes under the day key, so
                            // OnItemClickTask can show it when the day is picked again.
                            appContext.mCache.put(alerttimekey, hour + ":" + minutes);
                            // Sets the text through the view's message queue, since this runs
                            // inside the popup's button callback.
                            apply_alert_text.post(new Runnable() {
                                @Override
                                public void run() {
                                    apply_alert_text.setText(hour + ":" + minutes);
                                }
                            });
                            UIHelper.ToastMessage(getActivity(), "设置完成");
                        }
                    }
                }
            }
        }, new OnWheeSettingBtnListener() {
            @Override
            public void onclick(PopupWindow popupWindow, String hour, String minutes) {
                popupWindow.dismiss();
                // Cancelling matches this shift and day's PendingIntent only.
                apply_alert_text.setText("");
                String resttimedate = currentClickDate + " " + hour + ":" + minutes;
                if (mCurrentNurseDayModel != null && mCurrentNurseDayModel.getCurrentShiftId() != null) {
                    String alerttimekey = mCurrentNurseDayModel.getCurrentShiftId() + appContext.getUserModel().getId() + currentClickDate;
                    // Only the day-specific cache entry is removed; the shift-and-user entry that
                    // OnItemClickTask reads as a fallback stays.
                    appContext.mCache.remove(alerttimekey);
                    Date toShortDate = StringUtils.toShortDate(resttimedate);
                    if (toShortDate != null) {
                        //使用AlarmManager发送广播
                        Intent intent = new Intent(getActivity(), AlamrReceiver.class);
                        intent.setAction("nurse.com.alarm");
                        intent.putExtra("nursingShiftsId", Integer.parseInt(mCurrentNurseDayModel.getCurrentShiftId()));
                        intent.putExtra("userId", Integer.parseInt(appContext.getUserModel().getId()));
                        // The component, action and request code are the same as in the set
                        // listener, so cancel matches the alarm set for that key.
                        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), alerttimekey.hashCode(), intent, 0);
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(toShortDate.getTime());
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                        c.set(Calendar.MINUTE, Integer.parseInt(minutes));
                        //从系统服务获得一个AlarmManager对象
                        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        am.cancel(pi);
                    }
                }
            }
        });
    }

    @OnClick(R.id.expect_status_btn)
    public void expect_status_btn(View view) {
        // With no day picked yet, today's zero-padded date is used. For example, month 4 and day 9
        // give year_c-04-09.
        if (currentClickDate.equals("")) {
            String month_c_str = month_c + "";
            if ((month_c + "").length() == 1) {
                month_c_str = "0" + month_c;
            }
            if ((day_c + "").length() == 1) {
                currentClickDate = year_c + "-" + month_c_str + "-0" + day_c;
            } else {
                currentClickDate = year_c + "-" + month_c_str + "-" + day_c;
            }
        }
        Intent expectclass = new Intent(getActivity(), NA_ExpectClass.class);
        expectclass.putExtra("currentClickDate", currentClickDate);
        startActivity(expectclass);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * greenrobot EventBus calls this on the main thread for each posted Integer. Only
     * Common.refercurrent reloads the shown month.
     */
    public void onEventMainThread(Integer integer) {
        if (integer != null && integer == Common.refercurrent) {
            showCurrentMonthData();
        }
    }


    /**
     * Looks up the day's model in the background and then updates the footer on the main thread.
     * It reads the calV that exists when doInBackground runs.
     */
    public class OnItemClickTask extends AsyncTask<Void, Void, NurseDayScheduleDetailModel> {

        String scheduleDay;

        OnItemClickTask(String scheduleDay) {
            this.scheduleDay = scheduleDay;
        }

        protected NurseDayScheduleDetailModel doInBackground(Void... params) {
            return onItemClickData(scheduleDay);
        }

        protected void onPostExecute(NurseDayScheduleDetailModel mCurrentNurseDayModel) {
            // A null result hides both footers and shows no alert time.
            if (mCurrentNurseDayModel == null) {
                hidefoot();
            } else {
                // A current shift name longer than one character shows the current-shift footer.
                // Otherwise the expected-shift footer is shown.
                if (mCurrentNurseDayModel != null && mCurrentNurseDayModel.getCurrentShiftName() != null && mCurrentNurseDayModel.getCurrentShiftName().length() > 1) {
                    schedule_apply.setVisibility(View.VISIBLE);
                    schedule_expect.setVisibility(View.GONE);
                    // The checks run in order and the first match wins, so a name containing both
                    // 休 and 白 shows the rest image.
                    if (mCurrentNurseDayModel.getCurrentShiftName().contains("休")) {
                        apply_img_pre.setImageResource(R.mipmap.pic_rest);
                    } else if (mCurrentNurseDayModel.getCurrentShiftName().contains("白")) {
                        apply_img_pre.setImageResource(R.mipmap.pic_morning);
                    } else if (mCurrentNurseDayModel.getCurrentShiftName().contains("晚")) {
                        apply_img_pre.setImageResource(R.mipmap.pic_evening);
                    } else if (mCurrentNurseDayModel.getCurrentShiftName().contains("电")) {
                        apply_img_pre.setImageResource(R.mipmap.pic_computer);
                    } else if (mCurrentNurseDayModel.getCurrentShiftName().contains("配药")) {
                        apply_img_pre.setImageResource(R.mipmap.pic_medicine);
                    } else {
                        apply_img_pre.setImageResource(R.mipmap.img_other);
                    }
                    apply_pre_currentclass.setText(mCurrentNurseDayModel
                            .getCurrentShiftName());
                    apply_classtime.setText(mCurrentNurseDayModel
                            .getCurrentShiftTime());

                    // Any non-null change-request status shows the status text and hides the
                    // change-request button. Status 3 then shows the button again.
                    if (mCurrentNurseDayModel.getScheduleChangeProcess() != null) {
                        schedule_apply_stautstext.setVisibility(View.VISIBLE);
                        schedule_apply_img.setVisibility(View.GONE);
                        // Statuses 1 and 2 grey out the footer texts and show the pending-approval
                        // message. Status 3 sets white and blue colours; other values keep the
                        // earlier colours.
                        switch (mCurrentNurseDayModel.getScheduleChangeProcess()) {
                            case 1:
                            case 2:
                                schedule_apply_stautstext
                                        .setText("您的调班申请正在审批");
                                schedule_apply_stautstext.setTextColor(Color
                                        .parseColor("#A3A3A3"));
                                apply_alert_text.setTextColor(Color.parseColor("#A3A3A3"));
                                apply_pre_currentclass.setTextColor(Color
                                        .parseColor("#A3A3A3"));
                                apply_classtime.setTextColor(Color
                                        .parseColor("#A3A3A3"));
                                break;
                            case 3:
                                schedule_apply_stautstext
                                        .setText("您的调班申请护士已同意");
                                schedule_apply_stautstext.setVisibility(View.GONE);
                                schedule_apply_img.setVisibility(View.VISIBLE);
                                schedule_apply_stautstext.setTextColor(Color
                                        .parseColor("#FFFFFF"));
                                apply_alert_text.setTextColor(Color.parseColor("#2196F3"));
                                apply_pre_currentclass.setTextColor(Color
                                        .parseColor("#FFFFFF"));
                                apply_classtime.setTextColor(Color
                                        .parseColor("#FFFFFF"));
                                break;
                            default:
                                break;
                        }
                        // Runs for every non-null status after the switch, overriding the
                        // shift-name colour set in the cases.
                        apply_pre_currentclass.setTextColor(Color
                                .parseColor("#C0C0C0"));
                    } else {
                        // No change request: white text, blue alert time, and the change-request
                        // button visible.
                        schedule_apply_stautstext.setTextColor(Color
                                .parseColor("#FFFFFF"));
                        apply_alert_text.setTextColor(Color.parseColor("#2196F3"));
                        apply_pre_currentclass.setTextColor(Color
                                .parseColor("#FFFFFF"));
                        apply_classtime.setTextColor(Color
                                .parseColor("#FFFFFF"));
                        schedule_apply_stautstext.setVisibility(View.GONE);
                        schedule_apply_img.setVisibility(View.VISIBLE);
                        String scheduleMonth1 = month_c + "";
                        if ((month_c + "").length() == 1) {
                            scheduleMonth1 = "0" + month_c;
                        }
                        String scheduleDay1 = day_c + "";
                        if ((day_c + "").length() == 1) {
                            scheduleDay1 = "0" + day_c;
                        }
                    }
                } else {


                    schedule_apply.setVisibility(View.GONE);
                    schedule_expect.setVisibility(View.VISIBLE);
                    // Expected shift names longer than one character pick an icon by substring,
                    // first match wins; 休 uses the same image as 白.
                    if (mCurrentNurseDayModel != null && mCurrentNurseDayModel.getExceptShiftName() != null && mCurrentNurseDayModel.getExceptShiftName().length() > 1) {
                        if (mCurrentNurseDayModel.getExceptShiftName()
                                .contains("白")) {
                            expect_status_img
                                    .setImageResource(R.mipmap.img_morning);
                        } else if (mCurrentNurseDayModel.getExceptShiftName()
                                .contains("晚")) {
                            expect_status_img
                                    .setImageResource(R.mipmap.img_evening);
                        } else if (mCurrentNurseDayModel.getExceptShiftName()
                                .contains("电脑")) {
                            expect_status_img
                                    .setImageResource(R.mipmap.img_computer);
                        } else if (mCurrentNurseDayModel.getExceptShiftName()
                                .contains("药")) {
                            expect_status_img
                                    .setImageResource(R.mipmap.img_medicine);
                        } else if (mCurrentNurseDayModel.getExceptShiftName()
                                .contains("休")) {
                            expect_status_img
                                    .setImageResource(R.mipmap.img_morning);
                        } else {
                            expect_status_img.setImageResource(R.mipmap.img_other);
                        }

                        expect_status_txt.setText("您的期望班次:" + mCurrentNurseDayModel.getExceptShiftName());
                        expect_status_btn
                                .setImageResource(R.drawable.fixexpectselector);
                    } else {

                        // No expected shift: the empty icon, the plain select button and the text
                        // 暂未排班.
                        expect_status_img.setImageResource(R.mipmap.img_not);
                        expect_status_btn
                                .setImageResource(R.drawable.expectselector);

                        expect_status_txt.setText("暂未排班");
                    }
                }
                // The alert text comes from the day-specific cache key, then from a key of shift
                // id plus user id alone, then stays empty. A model without a shift id leaves the
                // previous text in place.
                if (mCurrentNurseDayModel != null && mCurrentNurseDayModel.getCurrentShiftId() != null) {
                    String alerttimekey = mCurrentNurseDayModel.getCurrentShiftId() + appContext.getUserModel().getId() + currentClickDate;
                    String asString = appContext.mCache.getAsString(alerttimekey);
                    if (!StringUtils.isEmpty(asString)) {
                        apply_alert_text.setText(asString);
                    } else {
                        String asString1 = appContext.mCache.getAsString(mCurrentNurseDayModel.getCurrentShiftId() + appContext.getUserModel().getId());
                        if (!StringUtils.isEmpty(asString1)) {
                            apply_alert_text.setText(asString1);
                        } else {
                            apply_alert_text.setText("");
                        }
                    }
                }
            }
        }

        protected void onCancelled() {
        }
    }

    /**
     * 刷新月历，并在有指定日期时选中该日期
     */
    public void onEventMainThread(HashMap hashMap) {
        // A non-null Common.referdata value reloads the calendar and, after 500 ms, selects that
        // day. The value must be a String, or the cast throws ClassCastException. Any other map
        // just reloads.
        if (hashMap != null && hashMap.get(Common.referdata) != null) {
            initData();
            final String[] day = {(String) hashMap.get(Common.referdata)};
            // The fixed 500 ms delay gives the reload time to respond, and the task reads
            // whichever calV exists when it runs. If it is still null, no day is selected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Pads a one-digit day so it compares against the padded cell numbers, e.g.
                    // "5" becomes "05".
                    if ((day[0] + "").length() == 1) {
                        day[0] = "0" + day[0];
                    }
                    if (calV != null) {
                        int startPosition = calV.getStartPositon();
                        int endPosition = calV.getEndPosition();
                        String[] dayNumber = calV.getDayNumber();
                        if (dayNumber != null) {
                            int p = 0;
                            // Searches only cells inside the shown month for the first one whose
                            // padded day number equals the requested day.
                            for (int i = 0; i < dayNumber.length; i++) {
                                if (startPosition <= i && i <= endPosition) {
                                    String s = dayNumber[i];
                                    String number = s.split("\\.")[0];
                                    if (number != null) {
                                        if (number.length() == 1) {
                                            number = "0" + number;
                                        }
                                    }
                                    if (number != null && number.equals(day[0])) {
                                        p = i;
                                        break;
                                    }
                                }
                            }
                            // If no cell matched, p stays 0, so the first grid cell is marked.
                            calV.setCurrentClick(p);
                            calV.notifyDataSetChanged();
                            // Despite its name, this holds the shown month, padded to two digits
                            // for the date string.
                            String scheduleDay = calV.getShowMonth();
                            if (scheduleDay.length() == 1) {
                                scheduleDay = "0" + scheduleDay;

                            }
                            // Built from the shown year and month.
                            currentClickDate = calV.getShowYear() + "-" + scheduleDay + "-" + day[0];
                            new OnItemClickTask(String.valueOf(day[0])).execute();
                        }
                    }

                }
            }, 500);
        } else {
            initData();
        }
    }


}
