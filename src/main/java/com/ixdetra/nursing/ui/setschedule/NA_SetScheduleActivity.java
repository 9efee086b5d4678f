/*
 * Shows a head nurse's shift schedule one week at a time, Monday to Sunday, and lets the user page
 * between weeks. The shown week is held as an offset in weeks from the current one. Each move
 * turns that offset into a Monday date, stores it in year_c, month_c and day_c, rebuilds the
 * seven-day list mWeekList, and requests that week's shifts with the Monday's date. A new
 * RecyclerView and adapter are built for each week and slid into the ViewFlipper, and then the old
 * page is removed. Server replies are applied only if they still match the Monday on screen.
 */
package com.ixdetra.nursing.ui.setschedule;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.SetScheduleAdapter;
import com.ixdetra.nursing.bean.NursingShiftsNCSModel;
import com.ixdetra.nursing.bean.SetScheduleWeekModel;
import com.ixdetra.nursing.bean.WeekNursingCycleScheduleModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.calendarview.SpecialCalendar;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.utils.DateUtil;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Acts as its own click listener for the previous and next week buttons.
 */
public class NA_SetScheduleActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.toolbar)
    Toolbar mToolbar;
    private GestureDetector gestureDetector;// 手势检测
    private int gvFlag = 0;//添加到viewflipper中时的位置标记
    private int weeks = 0;//相对当前周的偏移周数
    /**
     * Week of the month of the shown Monday. It is set as a side effect of getWeekday,
     * getNextMonday and getPreviousWeekday and is printed in the header.
     */
    private int week_c = 0;
    /**
     * Year, month and day of the shown week's Monday, as unpadded numbers parsed from a yyyy-M-d
     * string. Together they identify the week for the request and for discarding stale replies.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";//所显示周的周一日期
    private String nowDate = "";//现在日期
    private AppContext mApplication;
    @ViewInject(R.id.flipper)
    ViewFlipper flipper;
    @ViewInject(R.id.currentWeek)
    TextView currentWeek;
    RecyclerView recyclerView;
    @ViewInject(R.id.prevWeek)
    LinearLayout prevWeek;
    @ViewInject(R.id.nextWeek)
    LinearLayout nextWeek;
    SpecialCalendar specialCalendar;

    private SetScheduleAdapter mAdapter;
    /**
     * Seven entries, Monday first, for the shown week. The list is cleared and refilled on every
     * move and is the list handed to each new adapter.
     */
    List<SetScheduleWeekModel> mWeekList = new ArrayList<SetScheduleWeekModel>();
    Gson gson;
    /**
     * Chooses the direction of the exit slide in setbackAnimation. It keeps Common.Month unless
     * the launching intent supplies select_pos.
     */
    int selectpos= Common.Month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setschedule);
        ViewUtils.inject(this);
        initToolbar();
        try {
            selectpos=getIntent().getIntExtra("select_pos",Common.Month);
        }catch (Exception e){
            e.printStackTrace();
        }

        mApplication=(AppContext)getApplicationContext();
        gson = GsonBuilderUtil.create();
        specialCalendar=new SpecialCalendar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the page is rebuilt and refetched each time. Because weeks is
        // kept, the user returns to the week they had paged to.
        initView();
    }
    private void initToolbar() {
        mToolbar.setTitle("排班");
        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.mipmap.tab_back);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The check matches any menu item whose order is 0, not just the home/up arrow.
        if (item.getOrder() == 0) {
            finish();
            // Posts Common.referdata on the default EventBus after finishing, with the slide-right
            // exit animation.
            EventBus.getDefault().post(Common.referdata);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    public void initView() {
        addRecyclerView();
        setListener();
        initCalendar();
        // Clears the flipper first so that it holds exactly one page, the one added below at index
        // 0.
        flipper.removeAllViews();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives today's date, nowDate, as well as the shared week list.
        mAdapter=new SetScheduleAdapter(this,mWeekList,nowDate);
        recyclerView.setAdapter(mAdapter);
        flipper.addView(recyclerView, 0);
        addTextToTopTextView(currentWeek);
    }

    private void setListener() {
        prevWeek.setOnClickListener(this);
        nextWeek.setOnClickListener(this);
    }

    public void initCalendar(){
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int week_CC=cal.get(Calendar.WEEK_OF_MONTH);
        int day_CC = cal.get(Calendar.DAY_OF_WEEK)-1;

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        nowDate=sdf.format(date);
        // Uses the current weeks offset, so this is today's week only when weeks is 0.
        currentDate = getWeekday();
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        // A day_week of 1 declares that day_c is already the first day of the week, so WeekOneDay
        // starts the list on that same date.
        WeekOneDay(1,year_c,month_c,day_c);
    }

    public void addTextToTopTextView(TextView view){
        StringBuffer textDate = new StringBuffer();
        textDate.append(year_c).append("年").append(month_c).append("月").append("\t");
        textDate.append("第 "+week_c+" 周");
        view.setText(textDate);
    }

    public void addRecyclerView(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView=new RecyclerView(this);
        // Returning false lets each touch go on to the RecyclerView's own handling, so scrolling
        // still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        recyclerView.setLayoutParams(params);
    }
    //计算这周的第一天
    public  void WeekOneDay(int day_week,int year,int month,int day){

        int mountDay=specialCalendar.getDaysOfMonth(specialCalendar.isLeapYear(year),month);
        // Steps back day_week-1 days from day. For example, day 10 with day_week 3 gives 8.
        int weekOneday=day-(day_week-1);
        // A start before the 1st is wrapped by adding the length of the given month. For example,
        // day 2 with day_week 4 gives -1, and in a 30-day month that becomes 29.
        if (weekOneday<=0){
            weekOneday+=mountDay;
        }
        setToWeekDay(weekOneday,mountDay,month,year);
    }

    //生成一周七天的数据并请求排班
    public void setToWeekDay(int weekOneday,int mountDay,int month,int year){

        if (mWeekList!=null){
            mWeekList.clear();
        }
        int day;
        int month_n=month;int year_n=year;
        for(int i=0;i<7;i++){
             SetScheduleWeekModel model=new SetScheduleWeekModel();
            // Days past the month's end roll into the next month. For example, weekOneday 29 in a
            // 30-day month gives 29, 30, 1, 2, 3, 4 and 5, with the last five in month+1.
            if ((weekOneday+i)>mountDay){
                day=(weekOneday+i)-mountDay;
                // Comparing with the original month makes the month, and the year after December,
                // advance only once per week.
                if (month_n==month){
                    month_n=month+1;
                    if (month_n>12){
                        year_n=year+1;month_n=1;
                    }
                }
            }else{
                day=weekOneday+i;
            }

            // Dates here are unpadded, such as 2024-3-5. Each one is replaced by the server's date
            // when a reply is applied.
            model.setDay(year_n+"-"+month_n+"-"+day);
            model.setWeekday(i+1);
            mWeekList.add(model);
        }

        // The request date comes from the stored Monday in year_c, month_c and day_c, not from
        // weekOneday.
        String date=year_c+"-"+month_c+"-"+day_c;
        date= DateUtil.formatZeroMonthDate(date);
        getScheduleDate(date);

    }

    public void getScheduleDate(final String date){
        String url= URLs.get_HeadNurseScheduleForWeekDate(this);
        RequestParams rq=new RequestParams();
        rq.addQueryStringParameter("access_token",mApplication.getAccess_token());
        rq.addQueryStringParameter("date",date);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(this) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onOK(String responseInfo) {
                Gson gson= GsonBuilderUtil.create();
                Type type=new TypeToken<ArrayList<WeekNursingCycleScheduleModel>>(){}.getType();
                ArrayList<WeekNursingCycleScheduleModel> list=(ArrayList<WeekNursingCycleScheduleModel>)gson.fromJson(responseInfo, type);
                String shownDate = DateUtil.formatZeroMonthDate(year_c+"-"+month_c+"-"+day_c);
                // Rebuilds the shown Monday's date the same way the request did. A reply for a
                // week the user has already left is dropped, because the lists of later weeks
                // share mWeekList.
                if (list!=null && date.equals(shownDate)){
                    for (int i=0;i<list.size();i++){
                        WeekNursingCycleScheduleModel weekModel = list.get(i);
                        List<NursingShiftsNCSModel> model=weekModel.getData();
                        String date = weekModel.getDate();
                        // Entry i of the reply overwrites day i of mWeekList, so the reply's order
                        // is taken as Monday to Sunday, with at most seven entries.
                        mWeekList.get(i).setmNursingShiftsNCSModelList(model);
                        mWeekList.get(i).setDay(date);
                        mWeekList.get(i).setWeekday(i+1);
                        mWeekList.get(i).setIsSchedule(weekModel.getIsDo());
                    }
                    if (mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });

    }
    /**
     * Moves one week forward, even though the name says month. It builds a fresh page, recomputes
     * the Monday, refills mWeekList and starts the request before sliding the page in.
     */
    private  void enterNextMonth(int gvFlag){
        addRecyclerView();
        String dayOfMonday=getNextMonday();
        year_c = Integer.parseInt(dayOfMonday.split("-")[0]);
        month_c = Integer.parseInt(dayOfMonday.split("-")[1]);
        day_c = Integer.parseInt(dayOfMonday.split("-")[2]);
        WeekOneDay(1,year_c,month_c,day_c);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter=new SetScheduleAdapter(this,mWeekList,nowDate);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        addTextToTopTextView(currentWeek);
        // gvFlag stays 0 in the code shown, so the new page goes in at index 1, behind the page on
        // screen at index 0.
        flipper.addView(recyclerView, gvFlag+1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_left_out));
        flipper.showNext();
        // Removing the old page at index 0 leaves the new page as the only child, so the next move
        // again starts from index 0.
        flipper.removeViewAt(0);

    }
    private  void enterPrevMonth(int gvFlag){
        addRecyclerView();
        String dayOfMonday=getPreviousWeekday();
        year_c = Integer.parseInt(dayOfMonday.split("-")[0]);
        month_c = Integer.parseInt(dayOfMonday.split("-")[1]);
        day_c = Integer.parseInt(dayOfMonday.split("-")[2]);
        WeekOneDay(1,year_c,month_c,day_c);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter=new SetScheduleAdapter(this,mWeekList,nowDate);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        addTextToTopTextView(currentWeek);
        flipper.addView(recyclerView, gvFlag+1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_out));
        // With two children and index 0 on screen, showPrevious wraps around to index 1, which is
        // the new page, so the slide runs to the right.
        flipper.showPrevious();
        flipper.removeViewAt(0);

    }

    public String getNextMonday(){
        // The offset changes before the date is computed, so each call moves exactly one week.
        weeks++;
        int mondayPlus = getMondayPlus();
        // This local currentDate hides the field of the same name, so the field is left unchanged
        // here.
        GregorianCalendar currentDate = new GregorianCalendar();
        // Adds whole weeks to today's Monday. For example, if today is a Wednesday the 10th and
        // weeks is 1, the shift is 7-2=5 days, which gives Monday the 15th.
        currentDate.add(GregorianCalendar.DATE,weeks*7+mondayPlus);
        Date monday = currentDate.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String preMonday = sdf.format(monday);
        // WEEK_OF_MONTH is read from a calendar with the locale's default first day of the week,
        // not one set to Monday.
        week_c = currentDate.get(Calendar.WEEK_OF_MONTH);

        return preMonday;
    }



    public String getPreviousWeekday(){
        weeks--;
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE,weeks*7 + mondayPlus);
        Date monday = currentDate.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String preMonday = sdf.format(monday);
        week_c = currentDate.get(Calendar.WEEK_OF_MONTH);
        return preMonday;
    }
    /**
     * Unlike the two paging methods, this one leaves weeks unchanged and recomputes the Monday of
     * the current offset.
     */
    public String getWeekday(){
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE,weeks*7 + mondayPlus);
        Date monday = currentDate.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String preMonday = sdf.format(monday);
        week_c = currentDate.get(Calendar.WEEK_OF_MONTH);
        return preMonday;
    }

    /**
     * Maps today to the Monday of its week as a day offset; DAY_OF_WEEK-1 is 0 for Sunday and 6
     * for Saturday. Wednesday gives 1-3 = -2, two days back; Sunday gives -6, six days back.
     */
    private int getMondayPlus(){
        Calendar cd = Calendar.getInstance();
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK)-1;
        if(dayOfWeek == 1){
            return 0;
        }else if(dayOfWeek == 0){
            return -6;
        }else{
            return 1 - dayOfWeek;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevWeek:
                enterPrevMonth(gvFlag);
                break;

            case R.id.nextWeek:
                enterNextMonth(gvFlag);
                break;

        }
    }


    private class MyGestureListener11 extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A swipe to the left of more than 140 pixels pages forward, and one to the right
            // pages back. Other flings return false.
            if (e1.getX() - e2.getX() > 140) {
                enterNextMonth(gvFlag);
                return true;
            } else if (e1.getX() - e2.getX() < -140) {
                enterPrevMonth(gvFlag);
                return true;
            }
            return false;
        }
    }
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A horizontal fling of more than 120 pixels in either direction closes the screen.
            if (e1.getX() - e2.getX() > 120) {
                setbackAnimation();
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                setbackAnimation();
                return true;
            }
            return false;
        }
    }
    public void setbackAnimation(){
        // The exit slides to the right when the screen was opened with Common.Month, and to the
        // left otherwise.
        if (selectpos==Common.Month){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }else{
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        flipper = null;
        gestureDetector = null;
        // Resets the week offset, which is otherwise kept across pause and resume.
        this.weeks=0;
    }

}
