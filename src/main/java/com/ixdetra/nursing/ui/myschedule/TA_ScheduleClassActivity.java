/*
 * Weekly duty-roster screen: a fixed-header table shows one row per employee with seven day
 * columns and a trailing "+" row, and a level-1 employee can assign, copy, paste, adjust and
 * publish classes. Each week change runs getWeekDay, which rebuilds the employee list and requests
 * the week's class details. QueryClassDetailsByDepartment groups them per employee and day off the
 * main thread, and EventBus events back on the main thread install a new EmployesClassWeekAdapter
 * and then load carried rest hours. Cell edits are queued on netWorkStack and sent one at a time
 * by ScheduleClassOperation, which updates the database and rows only after each server reply.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ActaulHoursDialogAdapter;
import com.ixdetra.nursing.adapter.ClassBeanTabSelectAdapter;
import com.ixdetra.nursing.adapter.SetScheduleAdapter;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployeWeekClassDetails;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.NetWorkClassOperation;
import com.ixdetra.nursing.bean.RestHolidayBean;
import com.ixdetra.nursing.bean.SetScheduleWeekModel;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.expview.CBSwipeRefreshLayout;
import com.ixdetra.nursing.expview.calendarview.SpecialCalendar;
import com.ixdetra.nursing.expview.classset.ClassSet_AddClassWindow;
import com.ixdetra.nursing.expview.classset.ClassSet_AddEmployesWindow;
import com.ixdetra.nursing.expview.classset.SelectClassWindow;
import com.ixdetra.nursing.expview.classtableview.BaseTableAdapter;
import com.ixdetra.nursing.expview.classtableview.EasyDialog;
import com.ixdetra.nursing.expview.classtableview.TableFixHeaders;
import com.ixdetra.nursing.expview.ninespinner.NiceSpinner;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.DateUtil;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;
import com.ixdetra.nursing.utils.TDevice;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

import org.apache.http.entity.StringEntity;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-to-refresh reaches onRefresh, which reloads the viewed week. The table adapter's item click
 * is forwarded to onItemClick, which has an empty body here, so cell behaviour lives in the
 * adapter's own listeners.
 */
public class TA_ScheduleClassActivity extends NA_ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener,BaseTableAdapter.OnItemClickLitener {

    /**
     * Thresholds for MyGestureListener: a fling must cover more than 100 pixels horizontally. A
     * velocity threshold of 0 lets any fling with a nonzero horizontal speed count.
     */
    private static final int FLING_MIN_DISTANCE = 100;
    private static final int FLING_MIN_VELOCITY = 0;

    @ViewInject(R.id.toolbar)
    Toolbar mToolbar;

    @ViewInject(R.id.fly_layout)
    FrameLayout fly_layout;

    @ViewInject(R.id.prevWeek)
    LinearLayout prevWeek;
    @ViewInject(R.id.currentWeek)
    TextView currentWeek;
    @ViewInject(R.id.nextWeek)
    LinearLayout nextWeek;

    /**
     * Found by id in onCreate rather than injected, and it must have an adapter before the first
     * load finishes, because every load replaces the adapter through setAdapter.
     */
    TableFixHeaders tableFixHeaders;

    SpecialCalendar specialCalendar;

    @ViewInject(R.id.fragment_swiperefreshlayout)
    private CBSwipeRefreshLayout mSwipeRefreshWidget;

    @ViewInject(R.id.main)
    private View main;

    @ViewInject(R.id.view_expand)
    private View view_expand;

    @ViewInject(R.id.flipper)
    ViewFlipper flipper;

    /**
     * Fields used only by the calendar helpers (initCalendar, WeekOneDay, the enter*Month
     * methods): weeks is the offset in weeks from the current week, the *_c fields hold the shown
     * year, month, day and week of month, and nowDate is today as yyyy-MM-dd.
     */
    private int gvFlag = 0;
    private int weeks = 0;
    private int week_c = 0;
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    private String nowDate = "";
    private SetScheduleAdapter mAdapter;
    RecyclerView recyclerView;
    /**
     * Filled with seven SetScheduleWeekModel entries by setToWeekDay and handed to
     * SetScheduleAdapter; the list object is reused and cleared rather than replaced.
     */
    List<SetScheduleWeekModel> mWeekList = new ArrayList<>();

    /**
     * Replaced by a new instance on every successful load, so edit code passes the current adapter
     * explicitly to ScheduleClassOperation instead of reading this field later.
     */
    EmployesClassWeekAdapter baseTableAdapter;
    SelectClassWindow selectClassWindow;
    /**
     * Row and column of the highlighted cell, with {-1, -1} meaning none; getBody draws the board
     * background only for the matching cell.
     */
    private int[] selectPosition = new int[]{-1,-1};
    /**
     * Next cell chosen by setNextContinuityPoint when classes are entered continuously; it keeps
     * its old value when no next cell is computed.
     */
    private int[] temp_selectPosition = new int[]{-1,-1};
    EasyDialog easyDialog;
    /**
     * Number of table rows including the trailing "+" row, so the last real employee is at
     * employesTotal - 2 and the "+" row at employesTotal - 1. Rendering and continuity logic both
     * depend on this.
     */
    private int employesTotal = 0;
    ClassController classController;
    EmployesController employesController;
    List<EmployesBean> employesBeanList;
    /**
     * True when no active classes exist; a cell tap then opens the add-class window instead of the
     * class picker.
     */
    boolean isClassEmpty;

    private GestureDetector gestureDetector;
    /**
     * startWeekMonday and endWeekSunday bound the viewed week and move by seven days per
     * navigation; mondaytime and weeklastday are set only once, for the current week.
     */
    DateTime startWeekMonday;
    DateTime endWeekSunday;
    DateTime mondaytime;
    DateTime weeklastday;
    /**
     * Set in onCreate when the logged-in user's employee record has level 1; it decides whether
     * header and body cells are enabled.
     */
    boolean isNurseHead;

    DepartmentBean departmentBean;

    ClassSet_AddClassWindow classSet_addClassWindow;
    ClassSet_AddEmployesWindow classSet_addEmployesWindow;

    /**
     * Pending server operations for one edit. Each edit creates a new stack, and
     * ScheduleClassOperation pops from it, so the last pushed operation is sent first.
     */
    Stack<NetWorkClassOperation> netWorkStack;

    /**
     * Clipboards for the long-press menu: copyValue holds one cell's classes, copyLineValue a
     * whole week row keyed 0-6, and isCopyLine selects which of the two onPaste uses.
     */
    HashMap<Integer,List<ClassDetailsBean>> copyLineValue;
    List<ClassDetailsBean> copyValue;
    boolean isCopyLine;

    Gson gson;

    /**
     * lastScheduleDate is the class date of the most recent create sent to the server, and
     * publishDate is the latest published date; onBackPressed compares them to warn about
     * unpublished classes.
     */
    LocalDate lastScheduleDate;
    LocalDate publishDate;

    /**
     * Assigned only by QueryClassDetailsByDepartment on the main thread; the
     * EVENTBUS_Q_ALLCLASS_UPDATEVIEW branch rebuilds the table from it.
     */
    List<EmployeWeekClassDetails> employeWeekClassDetailsList;

    /**
     * Set by getWeekDay: true when the viewed week has fully passed and the employee list came
     * from getEmployesAllList.
     */
    boolean isPastemploye;

    private AppContext mApplication;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_setschedule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        mApplication = (AppContext) getApplicationContext();
        gson = GsonBuilderUtil.create();
        specialCalendar = new SpecialCalendar();
        // Registration must come before setWeekDays, since the load answers through EventBus
        // events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        tableFixHeaders = (TableFixHeaders) findViewById(R.id.table);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        // The table is given the refresh widget so its own scrolling can interact with the pull
        // gesture.
        tableFixHeaders.setSwipeRefreshWiew(mSwipeRefreshWidget);
        baseTableAdapter = new EmployesClassWeekAdapter(this);
        baseTableAdapter.setOnItemClickLitener(this);
        tableFixHeaders.setAdapter(baseTableAdapter);

        selectClassWindow = new SelectClassWindow(this,null);
        classSet_addClassWindow = new ClassSet_AddClassWindow(this);
        classSet_addEmployesWindow = new ClassSet_AddEmployesWindow(this);
        // Closing the class picker collapses the spacer added by setViewExpand(true) and scrolls
        // the table back to its top-left corner.
        selectClassWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setViewExpand(false);
                tableFixHeaders.scrollTo(0,0);             }
        });

        classController = new ClassController(this);
        employesController = new EmployesController(this);
        employesBeanList = employesController.getEmployesList();
        departmentBean = new InitDataController(this).getDepartment();
        // getLevel() is compared after a null check; a missing employee record or a level other
        // than 1 leaves the user without editing rights and resets the toolbar text.
        EmployesBean eb = employesController.getEmployeByUserId(appContext.getUserBean().getId());
        if(eb!=null  && eb.getLevel()!=null && eb.getLevel() ==1){
            isNurseHead = true;
        }else{
            isNurseHead = false;
            mRepleace_toolbar.setText("排班");
        }
        // Parses the department's latest publish date into publishDate before the first table
        // render, so header publish icons can appear on first draw.
        setPublishTitle();
        setWeekDays();
        // A null or empty result from getStartAllClasses both count as having no classes.
        List<ClassBean> cb = classController.getStartAllClasses();
        if(cb ==null || cb.size() ==0){
            isClassEmpty = true;
        }else{
            isClassEmpty = false;
        }
    }

    /**
     * Refreshing is shown and pulling disabled together, so a second pull cannot start another
     * load while one is running; setSwipeRefreshLoadedState reverses both.
     */
    public void setSwipeRefreshLoadingState() {
        if (null != mSwipeRefreshWidget) {
            mSwipeRefreshWidget.setRefreshing(true);
            mSwipeRefreshWidget.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        if (null != mSwipeRefreshWidget) {
            mSwipeRefreshWidget.setRefreshing(false);
            mSwipeRefreshWidget.setEnabled(true);
        }
    }

    /**
     * Sets the spacer below the table to one third of the screen height while the class picker is
     * open, so the lower rows can still be scrolled above the popup; false sets it back to 0.
     */
    public void setViewExpand(boolean isShow){
        if(isShow) {
            ViewGroup.LayoutParams view_expandLayoutParams = view_expand.getLayoutParams();
            view_expandLayoutParams.height = (int) (TDevice.getScreenHeight() / 3f);
            view_expand.setLayoutParams(view_expandLayoutParams);
        }else{
            ViewGroup.LayoutParams view_expandLayoutParams = view_expand.getLayoutParams();
            view_expandLayoutParams.height = 0;
            view_expand.setLayoutParams(view_expandLayoutParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Finds this week's Monday with Joda's ISO dayOfWeek, where Monday is 1 and Sunday 7: on a
     * Wednesday (3) it subtracts 2 days. The resulting DateTime keeps the current time of day, and
     * Sunday is Monday plus 6.
     */
    private void setWeekDays(){
        DateTime nowTime = new DateTime();
        int todayWeek =  nowTime.dayOfWeek().get();
        if(todayWeek ==1){
            System.out.println("today is week 1");
            mondaytime = DateTime.now();
        }else{
            int subday = todayWeek -1;
            mondaytime = DateTime.now().minusDays(subday);
        }
        System.out.println("今天"+nowTime.toString("MM.dd"));
        System.out.println("这周开始日"+mondaytime.toString("MM.dd")+"周"+mondaytime.dayOfWeek().get());

        weeklastday = mondaytime.plusDays(6);
        // The week label uses MM.dd for both ends, for example "03.04-03.10" style text;
        // setPrevWeek and setNextWeek rewrite it the same way.
        currentWeek.setText(mondaytime.toString("MM.dd")+"-"+weeklastday.toString("MM.dd"));
        startWeekMonday = mondaytime;
        endWeekSunday = weeklastday;
        getWeekDay();
    }

    /**
     * latestPublishDate is stored as an int in yyyyMMdd form, so it is turned into text and parsed
     * with that pattern before becoming a LocalDate.
     */
    private void setPublishTitle(){
        if(departmentBean!=null && departmentBean.getLatestPublishDate()!=null) {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
            Date publishdt = null;
            try {
                publishdt = format1.parse(""+departmentBean.getLatestPublishDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            publishDate = LocalDate.fromDateFields(publishdt);
        }else{
            mRepleace_toolbar.setText("排班");
        }
    }

    /**
     * The loading indicator is set through runOnUiThread so this method can be reached from
     * onRefresh or a navigation click alike.
     */
    private void getWeekDay() {
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               setSwipeRefreshLoadingState();
           }
       });
        // A week whose following Monday midnight is already past counts as finished. For finished
        // weeks all employees are listed through getEmployesAllList; otherwise only the current
        // list from getEmployesList is used.
        if (!endWeekSunday.plusDays(1).withTimeAtStartOfDay().isBeforeNow()) {
            employesBeanList = employesController.getEmployesList();
            isPastemploye = false;
        }else{
            employesBeanList = employesController.getEmployesAllList();
            isPastemploye = true;
        }
        // A placeholder with id -1 and name "+" is appended in both branches, so the list is never
        // empty here and its last entry becomes the "+" row that opens the add-employee window.
        if (employesBeanList != null && employesBeanList.size() > 0) {
            EmployesBean tempBean = new EmployesBean();
            tempBean.setId(-1);
            tempBean.setRealName("+");
            employesBeanList.add(tempBean);
            employesTotal = employesBeanList.size();
        }else{
            employesBeanList = new ArrayList<>();
            EmployesBean  tempBean = new EmployesBean();
            tempBean.setId(-1);
            tempBean.setRealName("+");
            employesBeanList.add(tempBean);
        }
        // Because of the placeholder, initEmployesAdapter's size check passes and the server query
        // always runs.
        initEmployesAdapter();
    }

    private Point getNextContinuityPoint(int order){
        int last = employesTotal*7 -1;
        Point next = null;
        if(order == last){
            next = pointHashMap.get(0);
        }else{
            next = pointHashMap.get(order+1);
        }
        return next;
    }

    /**
     * Picks the cell after (row, column) for continuous entry: columns 0-5 move right in the same
     * row. From column 6 it moves to column 0 of the next row, unless that row is the "+" row.
     * Example with employesTotal 4: (0,6) gives (1,0), while (2,6) leaves temp_selectPosition
     * unchanged. With only the "+" row or no rows it returns at once.
     */
    private void setNextContinuityPoint(int row,int column){
        if(employesTotal == 0 || employesTotal == 1) return;
        if(column < 6){
            temp_selectPosition[0] = row;
            temp_selectPosition[1] = column + 1;
        }else if(column == 6){
            if(row <= employesTotal-2){
                int i = row+1;
                if(i != (employesTotal-1) ){
                    temp_selectPosition[0] = i;
                    temp_selectPosition[1] = 0;
                }
            }else if(row == employesTotal -1){

            }
        }
    }

    private int[][] areaAll;

    private HashMap<Integer,Point> pointHashMap;

    private int getPointOrder(Point point){
        int[] x = new int[]{point.x};
        int[] y = new int[]{point.y};
        int order = 0;
        for (int i = 0; i < areaAll.length; i++) {
            for(int j=0; j < areaAll[i].length; j++){
                if(areaAll[i] ==x  && areaAll[j] == y){
                    return areaAll[i][j];
                }
            }
        }
        return order;
    }

    /**
     * restData runs first so the selection highlight and an open picker bound to the old week are
     * cleared before rows are reloaded.
     */
    @OnClick(R.id.prevWeek)
    public void prevWeek(View v){
        restData();
        setPrevWeek();
    }

    @OnClick(R.id.nextWeek)
    public void nextWeek(View v){
        restData();
        setNextWeek();
    }

    /**
     * Closing the picker triggers its dismiss listener, which collapses the spacer and scrolls the
     * table to the top.
     */
    public void restData(){
        if(selectClassWindow.isShowing()){
            selectClassWindow.dismiss();
        }
        selectPosition[0] = -1;
        selectPosition[1] = -1;
    }

    /**
     * The new Sunday is the old Monday minus 1 day and the new Monday is the old Monday minus 7,
     * so both ends shift by exactly one week.
     */
    private void setPrevWeek(){
        endWeekSunday = startWeekMonday.minusDays(1);
        startWeekMonday  = startWeekMonday.minusDays(7);
        currentWeek.setText(startWeekMonday.toString("MM.dd")+"-"+endWeekSunday.toString("MM.dd"));
        getWeekDay();
    }

    /**
     * The new Monday is the old Sunday plus 1 day and the new Sunday is the old Sunday plus 7.
     */
    private void setNextWeek(){
         startWeekMonday= endWeekSunday.plusDays(1);
         endWeekSunday = endWeekSunday.plusDays(7);
        currentWeek.setText(startWeekMonday.toString("MM.dd")+"-"+endWeekSunday.toString("MM.dd"));
        getWeekDay();
    }

    /**
     * Empties both clipboards in place but leaves isCopyLine as it was, so a later paste finds an
     * empty buffer and shows the nothing-to-paste toast.
     */
    private void cleanCopyData(){
        if(copyValue!=null){
            copyValue.clear();
        }
        if(copyLineValue !=null){
            copyLineValue.clear();
        }
    }

    /**
     * A leftward fling, where the start x exceeds the end x by more than FLING_MIN_DISTANCE, shows
     * the next week; a rightward one shows the previous week. It always returns false so the event
     * is not consumed.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE &&
                        Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    setNextWeek();
                } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE &&
                        Math.abs(velocityX) > FLING_MIN_VELOCITY) {

                    setPrevWeek();
                }
            }
            return false;
        }
    }

    /**
     * The title is cleared and the replacement toolbar text view shows the screen name instead.
     */
    private void initToolbar() {
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("排班");
        setToolbarBackClose(R.mipmap.tab_back);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        return super.onPrepareOptionsPanel(view, menu);
    }

    /**
     * Only a level-1 employee gets the six menu entries; their orders 1-6 are what
     * onOptionsItemSelected dispatches on, so the order values and the handler branches must stay
     * aligned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean b ;
        EmployesController controller = new EmployesController(this);
        EmployesBean eb = controller.getEmployeByUserId(appContext.getUserBean().getId());
        if(eb!=null && eb.getLevel() !=null && eb.getLevel() ==1 ) {
            menu.add(0, 1, 1, "公布班表").setIcon(
                    android.R.drawable.ic_menu_info_details);
            menu.add(0, 2, 2, "人员排序").setIcon(
                    android.R.drawable.ic_menu_info_details);
            menu.add(0, 3, 3, "复制排班").setIcon(android.R.drawable.ic_menu_agenda);
            menu.add(0, 4, 4, "导出班表").setIcon(android.R.drawable.ic_menu_agenda);
            menu.add(0, 5, 5, "假期管理").setIcon(android.R.drawable.ic_menu_agenda);
            menu.add(0, 6, 6, "班表统计").setIcon(android.R.drawable.ic_menu_agenda);
            b = true;
        }else{
            b = super.onCreateOptionsMenu(menu);
        }
        return b;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b ;
        // Dispatch is by getOrder rather than item id; the ids and orders are equal here, but only
        // the order is read.
        if (item.getOrder() == 1) {
           alertPublishDialog();
            b = true;
        } else if (item.getOrder() == 2) {
            UIHelper.goTA_EmployesDragSort(this);
            b = true;
        } else if ((item.getOrder() == 3)) {
            // Source choices are the viewed week and the four weeks before it, five entries built
            // in parallel with their Mondays in copydtlist, so a spinner index also indexes the
            // date list. From the viewed week, index 1 is the week starting seven days earlier.
            ArrayList<String> copyList = new ArrayList<String>();
            ArrayList<DateTime> copydtlist = new ArrayList<DateTime>();
            String curr = startWeekMonday.toString("MM.dd")+"-"+endWeekSunday.toString("MM.dd");
            copyList.add(curr);
            copydtlist.add(startWeekMonday);
            DateTime startWeekMonday = this.startWeekMonday;
            DateTime starttime = this.startWeekMonday;
            for(int i=0;i<4;i++){
                DateTime endtime = starttime.minusDays(1);
                starttime = starttime.minusDays(7);
                String date = starttime.toString("MM.dd")+"-"+endtime.toString("MM.dd");
                copyList.add(date);
                copydtlist.add(starttime);
            }
            ArrayList<String> toList = new ArrayList<String>();
            ArrayList<DateTime> todtlist = new ArrayList<DateTime>();
            DateTime endWeekSunday = this.endWeekSunday;
            DateTime toend = this.endWeekSunday;
            // Target choices are the five weeks after the viewed one, again stored in parallel:
            // toList holds labels and todtlist the Mondays, starting with the week right after
            // endWeekSunday.
            for(int j=0;j<5;j++){
                DateTime tostart = toend.plusDays(1);
                toend = toend.plusDays(7);
                String date = tostart.toString("MM.dd")+"-"+toend.toString("MM.dd");
                toList.add(date);
                todtlist.add(tostart);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.class_copyweek_dialog, null);
            final NiceSpinner beginnicespinner = (NiceSpinner)view.findViewById(R.id.beginnicespinner);
            beginnicespinner.attachDataSource(copyList);
            final NiceSpinner endnicespinner = (NiceSpinner)view.findViewById(R.id.endnicespinner);
            endnicespinner.attachDataSource(toList);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("复制排班"); // 设置标题
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Both selected indices come from the spinners, so they stay within the
                    // five-element lists built above.
                    int begin = beginnicespinner.getSelectedIndex();
                    int  end = endnicespinner.getSelectedIndex();
                    copySchedulebyWeek(copydtlist.get(begin),todtlist.get(end));
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setView(view);
            dialog.show();
            b = true;
        } else if (item.getOrder() == 4) {
            // Export dialog: start defaults to seven days ago and end to today, each text field
            // opens its own date picker, and the pickers do not go earlier than one year back.
            View view = LayoutInflater.from(this).inflate(R.layout.outclass_excel_dialog, null);
            final EditText beginnicespinner_export = (EditText)view.findViewById(R.id.beginnicespinner);
            DateTime dateTime  = new DateTime().minusYears(1);
            final DateTime current  = new DateTime();
            beginnicespinner_export.setText(current.minusDays(7).toString("yyyy-MM-dd"));
            final TimePickerDialog time1 = new TimePickerDialog.Builder()
                    .setCancelStringId("取消")
                    .setSureStringId("确认")
                    .setTitleStringId("开始日期")
                    .setCyclic(false)
                    .setMinMillseconds(dateTime.getMillis())
                    .setSelectorMillseconds(current.minusDays(6).getMillis())
                    .setThemeColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setType(Type.YEAR_MONTH_DAY)
                    .setWheelItemTextSize(12)
                    .setCallBack(new OnDateSetListener() {
                        // The chosen millisecond value is written back as yyyy-MM-dd, the same
                        // format the defaults use, so the confirm handler can strip the dashes
                        // uniformly.
                        @Override
                        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                            Date d = new Date(millseconds);
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                            beginnicespinner_export.setText(sf.format(d));
                        }
                    })
                    .build();
            final EditText endnicespinner_export = (EditText)view.findViewById(R.id.endnicespinner);
            final TimePickerDialog time2 = new TimePickerDialog.Builder()
                    .setCancelStringId("取消")
                    .setSureStringId("确认")
                    .setTitleStringId("结束日期")
                    .setCyclic(false)
                    .setMinMillseconds(dateTime.getMillis())
                    .setSelectorMillseconds(current.getMillis())
                    .setThemeColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setType(Type.YEAR_MONTH_DAY)
                    .setWheelItemTextSize(12)
                    .setCallBack(new OnDateSetListener() {
                        @Override
                        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                            Date d = new Date(millseconds);
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                            endnicespinner_export.setText(sf.format(d));
                        }
                    })
                    .build();
            beginnicespinner_export.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    time1.show(getSupportFragmentManager(), "year_month");
                }
            });
            endnicespinner_export.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    time2.show(getSupportFragmentManager(), "year_month");
                }
            });
            endnicespinner_export.setText(current.toString("yyyy-MM-dd"));
            final EditText email_et = (EditText)view.findViewById(R.id.email_et);
            // The stored email pre-fills the field; a null email shows an empty field.
            if(mApplication.getUserBean().getEmail()!=null){
                email_et.setText(mApplication.getUserBean().getEmail());
            }else{
                email_et.setText("");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("导出排班Excel到邮箱"); // 设置标题
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String startdate = beginnicespinner_export.getText().toString();
                    String enddate = endnicespinner_export.getText().toString();
                    String email = email_et.getText().toString();
                    // Removing the dashes turns yyyy-MM-dd into the yyyyMMdd form sent to the
                    // server.
                    startdate = startdate.replace("-","");
                    enddate = enddate.replace("-","");
                    // A valid address is stored on the user bean before the request, so the next
                    // export dialog shows it; an invalid address only shows a toast and sends
                    // nothing.
                    if(StringUtils.isEmail(email)){
                        UserBean userBean = mApplication.getUserBean();
                        userBean.setEmail(email);
                        mApplication.setUserBean(userBean);
                        exportExcel(startdate,enddate,email);
                    }else{
                       UIHelper.ToastMessageShow("Email地址不合法");
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setView(view);
            dialog.show();
            b = true;
        } else if (item.getOrder() == 5) {
            UIHelper.goHolidayManager(this);
            b = true;
        } else if (item.getOrder() == 6) {
            UIHelper.goClassTotal(this);
            b = true;
        }else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }
    /**
     * The department is read again from the database for its id. All values travel as query
     * parameters on a POST, and success or failure only produces a toast plus an analytics event
     * on success.
     */
    private void exportExcel(String startDate, String endDate, String email){
        String url = URLs.exportExcel(this);
        RequestParams rq = new RequestParams();
        DepartmentBean departmentBean = new InitDataController(this).getDepartment();
        rq.addQueryStringParameter("accessToken",mApplication.getAccess_token());
        rq.addQueryStringParameter("departmentId",""+departmentBean.getId());
        rq.addQueryStringParameter("email",email);
        rq.addQueryStringParameter("startDate",startDate);
        rq.addQueryStringParameter("endDate",endDate);
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {

            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessage(TA_ScheduleClassActivity.this,"导出成功!");
                MobclickAgent.onEventValue(mApplication,"exportExcel",null,1);
            }

            @Override
            public void onOtherStatusData(String excdata) {
                UIHelper.ToastMessage(TA_ScheduleClassActivity.this,"导出失败!");
            }
        });
    }

    /**
     * With no publish date yet, the end of the viewed week becomes the base. The picker starts at
     * endWeekSunday and allows dates from the day after publishDate onward. The chosen date is
     * sent in yyyyMMdd form.
     */
    private void alertPublishDialog() {
        if(publishDate==null){
            publishDate = endWeekSunday.toLocalDate();
        }
        final TimePickerDialog time1 = new TimePickerDialog.Builder()
                .setCancelStringId("取消")
                .setSureStringId("确认")
                .setTitleStringId("公布日期")
                .setCyclic(false)
                .setMinMillseconds(publishDate.plusDays(1).toDate().getTime())
                .setSelectorMillseconds(endWeekSunday.getMillis())
                .setThemeColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextSize(12)
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        Date d = new Date(millseconds);
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                        String startdate = sf.format(d);
                        startdate = startdate.replace("-","");
                        publishClass(startdate);
                    }
                })
                .build();
        time1.show(getSupportFragmentManager(), "year_month");
    }

    /**
     * On success the new date is stored on departmentBean, saved to the database and parsed back
     * into publishDate, then the table redraws so getHeader moves the publish icon to that day.
     */
    private void publishClass(final String pdate){
        String url = URLs.publishClass(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("id",""+departmentBean.getId());
        rq.addQueryStringParameter("publishDate",pdate);
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {

            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessageShow("公布成功");
                // pdate is already digits only (yyyyMMdd), which is why it can be parsed as an int
                // for the department record.
                departmentBean.setLatestPublishDate(Integer.parseInt(pdate));
                try {
                    appContext.getDbUtils().saveOrUpdate(departmentBean);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                Date publishdt = null;
                try {
                    publishdt = format1.parse(""+departmentBean.getLatestPublishDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                publishDate = LocalDate.fromDateFields(publishdt);
                if(baseTableAdapter!=null){
                    baseTableAdapter.notifyDataSetChanged();
                }
                MobclickAgent.onEventValue(appContext,"publishClass",null,1);
            }

            @Override
            public void onOtherStatusData(String excdata) {
                UIHelper.ToastMessageShow("公布失败");
            }
        });
    }

    /**
     * Asks the server to copy the department's classes from the week starting at start to the week
     * starting at end, with offset 7. The local table is not touched here; the 20029 event on
     * success triggers a reload.
     */
    private void copySchedulebyWeek(DateTime start, DateTime end){
        String url = URLs.copyClassdetails(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("departmentId",""+departmentBean.getId());
        rq.addQueryStringParameter("newStartDate",end.toString("yyyyMMdd"));
        rq.addQueryStringParameter("oldStartDate",start.toString("yyyyMMdd"));
        rq.addQueryStringParameter("offset","7");
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessageShow("复制成功");
                // 20029 is handled in onEventMainThread by calling onRefresh, which reloads the
                // viewed week.
                EventBus.getDefault().post(20029);
            }

            @Override
            public void onOtherStatusData(String excdata) {
                UIHelper.ToastMessageShow("复制失败");
            }
        });
    }


    /**
     * An open class picker is closed first. Otherwise, when a class was created after the latest
     * publish date, a dialog offers to publish before leaving; declining calls finish directly,
     * skipping the referdata event and the slide animation.
     */
    @Override
    public void onBackPressed() {
        if(selectClassWindow.isShowing()){
            selectClassWindow.dismiss();
        }else {
            if(lastScheduleDate !=null && publishDate!=null){
                if(lastScheduleDate.isAfter(publishDate)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("您有排班未公布，是否现在公布?");
                    builder.setPositiveButton("立即公布", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            alertPublishDialog();
                        }
                    });
                    builder.setNegativeButton("暂不公布", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.create();
                    builder.show();
                }else{
                    // The Common.referdata event is posted after leaving so other screens can
                    // reload, and the right-slide animation replaces the default transition.
                    super.onBackPressed();
                    EventBus.getDefault().post(Common.referdata);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }else{
                super.onBackPressed();
                EventBus.getDefault().post(Common.referdata);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
    }

    /**
     * Builds the calendar list view: a new RecyclerView fed by mWeekList for the current week is
     * placed as the flipper's only child, and the week label is rewritten with year, month and
     * week-of-month.
     */
    public void initView() {
        addRecyclerView();
        initCalendar();
        flipper.removeAllViews();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new SetScheduleAdapter(this, mWeekList,nowDate);
        recyclerView.setAdapter(mAdapter);
        flipper.addView(recyclerView, 0);
        addTextToTopTextView(currentWeek);
    }

    /**
     * currentDate comes from getWeekday in yyyy-M-d form and is split on "-" into year_c, month_c
     * and day_c, which WeekOneDay then expands into the seven week entries.
     */
    public void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int week = calendar.get(Calendar.WEEK_OF_MONTH);

        int day_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        nowDate = sdf.format(date);
        currentDate = getWeekday();
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        WeekOneDay(1,year_c,month_c,day_c);
    }

    /**
     * Produces text of the form year, month, a tab and the week-of-month number, each number
     * followed by its Chinese unit.
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(year_c).append("年").append(month_c).append("月").
                append("\t");
        textDate.append("第 " + week_c + " 周");
        view.setText(textDate);
    }

    /**
     * Each call creates a fresh RecyclerView that fills its parent; the touch listener returns
     * false so touches still reach the list itself.
     */
    public void addRecyclerView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerView(this);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        recyclerView.setLayoutParams(params);
    }

    /**
     * Pull-to-refresh and several events reuse this to reload the viewed week from the server.
     */
    @Override
    public void onRefresh() {
        getWeekDay();
    }

    @Override
    public void onItemClick(View view, int row, int column) {

    }

    /**
     * weekOneday is the day-of-month of the week's first day: day - (day_week - 1). Callers pass
     * 1, so it equals day. A result of 0 or less wraps by the given month's length; day_week 3 on
     * day 1 of a 31-day month gives 30.
     */
    public void WeekOneDay(int day_week,int year, int month, int day){
        int mountDay = specialCalendar.getDaysOfMonth(specialCalendar.isLeapYear(year), month);
        int weekOneday = day-(day_week-1);
        if(weekOneday <= 0){
            weekOneday = mountDay + weekOneday;
        }
       setToWeekDay(weekOneday,mountDay,month,year);
    }

    /**
     * Produces seven yyyy-M-d strings starting at weekOneday, rolling into the next month once the
     * day passes mountDay. Example: weekOneday 29 with a 30-day month gives 29, 30, then 1-5 of
     * the next month. December rolls to month 1 of the next year.
     */
    public void setToWeekDay(int weekOneday,int mountDay,int month,int year){
        if(mWeekList!=null) {
            mWeekList.clear();
        }
        int month_n = month;
        int year_n = year;
        for(int i=0;i<7;i++){
            SetScheduleWeekModel model = new SetScheduleWeekModel();
            int day;
            if(weekOneday+i>mountDay){
                day = weekOneday + i - mountDay;
                // The month is advanced only once per week, on the first day that crosses the
                // month end.
                if(month_n == month) {
                    month_n = month + 1;
                    if (month_n > 12) {
                        month_n = 1;
                        year_n = year + 1;
                    }
                }
            } else{
                day =  weekOneday+i;
            }
            model.setDay(year_n + "-" + month_n + "-" + day);
            model.setWeekday(i+1);
            mWeekList.add(model);
        }
        String date = year_c+"-"+month_c+"-"+day_c;
        date = DateUtil.formatZeroMonthDate(date);
    }


    /**
     * Moves the calendar one week forward: a new list is built for the next Monday, added after
     * the current view, shown with the left-push animation, and the old view at index 0 is removed
     * so the flipper keeps a single child.
     */
    private void enterNextMonth(int gvFlag) {
        this.addRecyclerView();
        String dayOfMonday = getNextMonday();
        year_c = Integer.parseInt(dayOfMonday.split("-")[0]);
        month_c = Integer.parseInt(dayOfMonday.split("-")[1]);
        day_c = Integer.parseInt(dayOfMonday.split("-")[2]);
        WeekOneDay(1,year_c,month_c,day_c);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new SetScheduleAdapter(this, mWeekList,nowDate);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        addTextToTopTextView(currentWeek);
        flipper.addView(recyclerView, gvFlag + 1);

        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);

    }

    /**
     * Mirror of enterNextMonth one week back, using getPreviousWeekday and the right-push
     * animation with showPrevious.
     */
    private void enterPrevMonth(int gvFlag) {
        this.addRecyclerView();
        String dayOfMonday = getPreviousWeekday();
        year_c = Integer.parseInt(dayOfMonday.split("-")[0]);
        month_c = Integer.parseInt(dayOfMonday.split("-")[1]);
        day_c = Integer.parseInt(dayOfMonday.split("-")[2]);
        WeekOneDay(1,year_c,month_c,day_c);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new SetScheduleAdapter(this, mWeekList,nowDate);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        addTextToTopTextView(currentWeek);
        flipper.addView(recyclerView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);
    }


    /**
     * Increments weeks and returns the Monday weeks * 7 + getMondayPlus() days from today as
     * yyyy-M-d, also storing its week of month in week_c.
     */
    public String getNextMonday() {
        weeks++;
        int mondayPlus = this.getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, weeks*7 + mondayPlus);
        Date monday = currentDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String preMonday = sdf.format(monday);
        week_c = currentDate.get(Calendar.WEEK_OF_MONTH);
        return preMonday;
    }

    /**
     * Decrements weeks, then computes the Monday the same way as getNextMonday.
     */
    public String getPreviousWeekday() {
        weeks--;
        int mondayPlus = this.getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, weeks*7 + mondayPlus);
        Date monday = currentDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String preMonday = sdf.format(monday);
        week_c = currentDate.get(Calendar.WEEK_OF_MONTH);
        return preMonday;
    }

    /**
     * Same computation without changing weeks, so it returns the Monday of the week currently
     * chosen by the offset.
     */
    public String getWeekday() {
        int mondayPlus = this.getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, weeks*7 + mondayPlus);
        Date monday = currentDate.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String preMonday = sdf.format(monday);
        week_c = currentDate.get(Calendar.WEEK_OF_MONTH);
        return preMonday;
    }

    /**
     * Calendar's DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so after subtracting 1 Monday is 1
     * and Sunday 0. The offset to Monday is 0 on Monday and 1 - dayOfWeek otherwise: -2 on
     * Wednesday, +1 on Sunday.
     */
    private int getMondayPlus() {
        Calendar cd = Calendar.getInstance();
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1
        if (dayOfWeek == 1) {
            return 0;
        } else {
            return 1 - dayOfWeek;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers these integer events on the main thread, so the branches may touch views
     * even when the event was posted from the background task.
     */
    public void onEventMainThread(Integer event){
         // Fallback path, reached when the server reply was empty or "[]" or the request failed:
         // rows are rebuilt from the local database, one database query per employee per day.
         if(Common.EVENTBUS_QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS == event){
            setSwipeRefreshLoadedState();
            // This local list shadows the field of the same name, so this branch leaves the field
            // unchanged and the rows reach only the new adapter.
            List<EmployeWeekClassDetails> employeWeekClassDetailsList = new ArrayList<>();
            for(int j=0;j<employesBeanList.size();j++){
                EmployesBean eb = employesBeanList.get(j);
                HashMap<Integer,List<ClassDetailsBean>> listHashMap = new HashMap<>();
                // Employees with status -1 get a row only if at least one of the seven days has a
                // class. Example: classes on one day only give count 6, and the row is kept.
                // Employees with any other status, or none, always get a row.
                if(eb.getStatus()!=null && eb.getStatus()== -1) {
                    int count = 0;
                    for(int i=0;i<7;i++){
                        List<ClassDetailsBean> list = new ArrayList<>();
                        // Day i of the viewed week is startWeekMonday plus i days, formatted
                        // yyyyMMdd and parsed to the int key that class dates are stored under.
                        List<ClassDetailsBean> findlist = classController.getClassDateByEmployeId(eb.getId(), Integer.parseInt(startWeekMonday.plusDays(i).toString("yyyyMMdd")));
                        if (findlist == null || findlist.size() == 0) {
                            count++;
                        }
                        if (findlist != null) {
                            list.addAll(findlist);
                        }
                        listHashMap.put(i, list);
                    }
                    if(count!=7) {
                        EmployeWeekClassDetails employeWeekClassDetails = new EmployeWeekClassDetails();
                        employeWeekClassDetails.setEmployesBean(eb);
                        employeWeekClassDetails.setListHashMap(listHashMap);
                        employeWeekClassDetailsList.add(employeWeekClassDetails);
                    }else{
                        listHashMap.clear();
                    }
                }else {
                    for (int i = 0; i < 7; i++) {
                        List<ClassDetailsBean> list = new ArrayList<>();
                        List<ClassDetailsBean> findlist = classController.getClassDateByEmployeId(eb.getId(), Integer.parseInt(startWeekMonday.plusDays(i).toString("yyyyMMdd")));
                        if (findlist != null) {
                            list.addAll(findlist);
                        }
                        listHashMap.put(i, list);
                    }
                    EmployeWeekClassDetails employeWeekClassDetails = new EmployeWeekClassDetails();
                    employeWeekClassDetails.setEmployesBean(eb);
                    employeWeekClassDetails.setListHashMap(listHashMap);
                    employeWeekClassDetailsList.add(employeWeekClassDetails);
                }
            }
            // employesTotal is recounted from the rows actually kept, since dropped status -1
            // employees would otherwise shift the "+" row index.
            employesTotal = employeWeekClassDetailsList.size();
            fly_layout.setVisibility(View.GONE);
            // A new adapter instance is installed rather than updating the old one, and the table
            // is scrolled back to its top-left.
            baseTableAdapter = new EmployesClassWeekAdapter(this);
            baseTableAdapter.updateListData(employeWeekClassDetailsList);
            tableFixHeaders.setAdapter(baseTableAdapter);
            tableFixHeaders.scrollTo(0,0);
            // Once the table is shown, the publish date is reloaded, and restholiday fetches the
            // week's carried rest hours to attach to the new rows.
            setPublishTitle();
            restholiday();
        }
        // 20029 is posted after a week copy or a rest-hour change and reloads the viewed week.
        if(20029 == event){
            onRefresh();
        }

        // Posted by QueryClassDetailsByDepartment after it stored the grouped server rows in
        // employeWeekClassDetailsList. Those rows are shown the same way as in the fallback path.
        if(Common.EVENTBUS_Q_ALLCLASS_UPDATEVIEW == event){
            setSwipeRefreshLoadedState();
            if(employeWeekClassDetailsList !=null){
                fly_layout.setVisibility(View.GONE);
                baseTableAdapter = new EmployesClassWeekAdapter(this);
                baseTableAdapter.updateListData(employeWeekClassDetailsList);
                tableFixHeaders.setAdapter(baseTableAdapter);
                tableFixHeaders.scrollTo(0,0);
                setPublishTitle();
                restholiday();
            }
        }

        // After a nurse is added the add-employee window is closed and the week reloaded so the
        // new row appears above the "+" row.
        if(event!=null && event == Common.EVENTBUS_ADDNURSE_SUCCESS){
            if(classSet_addEmployesWindow!=null && classSet_addEmployesWindow.isShowing()){
                classSet_addEmployesWindow.dismiss();
            }
            onRefresh();
        }

        // Adding a class or finishing class setup means classes now exist, so isClassEmpty is
        // cleared and the picker closed. It is built again with the new class list on the next
        // tap.
        if(Common.EVENTBUS_ADDClASS_SUCCESS == event){
            isClassEmpty = false;
            if(selectClassWindow.isShowing()){
                selectClassWindow.dismiss();
            }
            onRefresh();
        }
        if(Common.EVENTBUS_ADD_CLASS_FINISH == event){
            isClassEmpty = false;
            if(selectClassWindow.isShowing()){
                selectClassWindow.dismiss();
            }
            onRefresh();
        }
        // After a class is deleted only the picker is closed, so its class list is rebuilt on the
        // next tap.
        if(Common.EVENTBUS_DELETE_CLASS_FINISH == event){
            if(selectClassWindow.isShowing()){
                selectClassWindow.dismiss();
            }
        }
    }

    /**
     * The server query covers Monday through Sunday of the viewed week, both in yyyyMMdd form.
     */
    private void initEmployesAdapter(){
        if(employesBeanList !=null && employesBeanList.size()>0){
            queryClassDetailsByDepartment(startWeekMonday.toString("yyyyMMdd"),endWeekSunday.toString("yyyyMMdd"));
            MobclickAgent.onEventValue(appContext,"queryClassDetailsByDepartment",null,1);
        }
    }
    /** A new bean for a pasted class: the copied class and department, on the target date and employee. */
    private ClassDetailsBean pastedCopy(ClassDetailsBean copied, int classDate, Integer employeId){
        // Only classId and departmentId come from the copied bean; id, man hours and reason stay
        // unset, so the server treats the result as a new entry.
        ClassDetailsBean pasted = new ClassDetailsBean();
        pasted.setClassId(copied.getClassId());
        pasted.setDepartmentId(copied.getDepartmentId());
        pasted.setClassDate(classDate);
        pasted.setEmployeId(employeId);
        return pasted;
    }

    /**
     * The GET reply is handed to QueryClassDetailsByDepartment, which is created here on the main
     * thread so it captures the current week and employee list. A non-success status falls back to
     * the local database through the QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS event.
     */
    private void queryClassDetailsByDepartment(String startDate,String endDate){
        final QueryClassDetailsByDepartment queryTask = new QueryClassDetailsByDepartment();
        String url = URLs.queryClassDetailsByDepartment(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());
        rq.addQueryStringParameter("departmentId",""+departmentBean.getId());
        rq.addQueryStringParameter("startDate",startDate);
        rq.addQueryStringParameter("endDate",endDate);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessData(String data) {
                // Parsing and grouping run off the main thread in the task.
                queryTask.execute(data);
            }

            @Override
            public void onOtherStatusData(String excdata) {
                EventBus.getDefault().post(Common.EVENTBUS_QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS);
            }
        });
    }
    
    /**
     * Loads the RestHolidayBean records for the viewed week and attaches each one to the table row
     * whose employee id matches. getFirstBody then adds its preRestManHour to the shown balance.
     */
    public void restholiday(){
    	String url = URLs.restholiday(this);
    	DepartmentBean departmentBean = new InitDataController(appContext).getDepartment();
		RequestParams rq = new RequestParams();
		rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
		rq.addQueryStringParameter("departmentId", ""+departmentBean.getId());
		int year = startWeekMonday.getWeekyear();
		// weekOrder is the week-based year of Monday followed by the week number padded to two
		// digits, so week 5 is sent as the year followed by "05".
		String week = ""+startWeekMonday.getWeekOfWeekyear();
		if(week.length()<2){
			week ="0"+week;
		}
		rq.addQueryStringParameter("weekOrder", year+week);
        // Every callback path, success, parse failure and error status, ends by restoring the
        // refresh widget to its idle state.
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq,  new ReturnCallBack(appContext) {

            @Override
            public void onStart() {
                setSwipeRefreshLoadingState();
            }

            @Override
            public void onSuccessData(String data) {
                Gson gson = GsonBuilderUtil.create();
                List<RestHolidayBean> newsList;
                try {
                    newsList = gson.fromJson(data,
                            new TypeToken<List<RestHolidayBean>>() {
                            }.getType());
                    // Rows are updated in place inside the current adapter's list, so a record
                    // arriving after the adapter was replaced changes only the rows of that newer
                    // adapter.
                    if(baseTableAdapter.getWeekData()!=null && baseTableAdapter.getWeekData().size() >0){
                        ListIterator<EmployeWeekClassDetails> detailsListIterator = baseTableAdapter.getWeekData().listIterator();
                        while (detailsListIterator.hasNext()){
                            EmployeWeekClassDetails details = detailsListIterator.next();
                            for(RestHolidayBean restHolidayBean:newsList){
                                // ids are compared as int values, and a record without employeId
                                // is skipped; when several records match one employee, the last
                                // one wins.
                                if(restHolidayBean.getEmployeId() !=null && restHolidayBean.getEmployeId().intValue() == details.getEmployesBean().getId().intValue()){
                                    details.setRestHolidayBean(restHolidayBean);
                                }
                            }
                        }
                        baseTableAdapter.notifyDataSetChanged();
                    }
                    setSwipeRefreshLoadedState();

                } catch (Exception e) {
                    e.printStackTrace();
                    setSwipeRefreshLoadedState();
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {
                setSwipeRefreshLoadedState();
            }
        });
	}

    /**
     * Sets an employee's carried rest hours for the viewed week: creates the record when there is
     * none, else updates it. On success 20029 reloads the week (as in TA_HolidayManager).
     */
    public void setRestholidayToServer(final RestHolidayBean restHolidayBean, final EmployesBean employe, float manhour){
        // Creation needs the employee and the week key, while an update needs only the record id,
        // since the record already carries both.
        String url;
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        if (restHolidayBean==null){
            url = URLs.restholidayCreate(this);
            rq.addQueryStringParameter("employeId",employe.getId()+"");
            rq.addQueryStringParameter("preRestManHour",manhour+"");
            String week=startWeekMonday.getWeekOfWeekyear()+"";
            if (week.length()<2){
                week="0"+week;
            }
            rq.addQueryStringParameter("weekOrder",startWeekMonday.getWeekyear()+week);
        }else{
            url = URLs.restholidayUpdate(this);
            rq.addQueryStringParameter("id",restHolidayBean.getId()+"");
            rq.addQueryStringParameter("preRestManHour",manhour+"");
        }
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(appContext) {
            @Override
            public void onStart() {
                setSwipeRefreshLoadingState();
            }

            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessageShow("设置成功");
                setSwipeRefreshLoadedState();
                EventBus.getDefault().post(20029);
            }

            @Override
            public void onOtherStatusData(String excdata) {
                setSwipeRefreshLoadedState();
                UIHelper.ToastMessageShow("设置失败");
            }
        });
    }
    
    /**
     * Turns the server's JSON array of ClassDetailsBean into per-employee, per-day rows, publishes
     * them to the activity on the main thread, and then stores the raw entries in the local
     * database.
     */
    public class QueryClassDetailsByDepartment extends AsyncTask<String, Integer, Object> {

        // The week and employee list are taken when the task is created, on the main thread.
        private final DateTime startWeekMonday = TA_ScheduleClassActivity.this.startWeekMonday;
        private final List<EmployesBean> employesBeanList = TA_ScheduleClassActivity.this.employesBeanList;

        @Override
        protected Object doInBackground(String... params) {
            // A null or "[]" reply skips parsing and posts the fallback event, so the table is
            // then built from the local database.
            if(params[0]!=null && !params[0].equals("[]")) {
                Gson gson = GsonBuilderUtil.create();
                List<ClassDetailsBean> list = gson.fromJson(params[0],
                        new TypeToken<List<ClassDetailsBean>>() {
                        }.getType());
                if(list!=null&& list.size()>0){

                    final List<EmployeWeekClassDetails> employeWeekClassDetailsList = new ArrayList<>();
                    for(int j=0;j<employesBeanList.size();j++){
                        EmployesBean eb = employesBeanList.get(j);
                        HashMap<Integer,List<ClassDetailsBean>> listHashMap = new HashMap<>();
                        // Same grouping rule as the database path: status -1 employees are kept
                        // only with at least one class in the week, all others always. Here
                        // entries are matched by employeId and classDate against the parsed list
                        // instead of queried.
                        if(eb.getStatus()!=null && eb.getStatus()== -1){
                            int count =0;
                            for(int i=0;i<7;i++){
                                List<ClassDetailsBean> newlist = new ArrayList<>();
                                for(ClassDetailsBean findcdb:list){
                                    if(findcdb.getEmployeId() !=null && findcdb.getEmployeId().equals(eb.getId())){
                                        if(findcdb.getClassDate() !=null && findcdb.getClassDate() == Integer.parseInt(startWeekMonday.plusDays(i).toString("yyyyMMdd"))){
                                            newlist.add(findcdb);
                                        }
                                    }
                                }
                                if(newlist==null || newlist.size()==0){
                                    count++;
                                }
                                listHashMap.put(i,newlist);
                            }
                            if(count ==7){
                                listHashMap.clear();
                            }else {
                                EmployeWeekClassDetails employeWeekClassDetails = new EmployeWeekClassDetails();
                                employeWeekClassDetails.setEmployesBean(eb);
                                employeWeekClassDetails.setListHashMap(listHashMap);
                                employeWeekClassDetailsList.add(employeWeekClassDetails);
                            }
                        }else {
                            for (int i = 0; i < 7; i++) {
                                List<ClassDetailsBean> findlist = new ArrayList<>();
                                for (ClassDetailsBean findcdb : list) {
                                    if (findcdb.getEmployeId() != null && findcdb.getEmployeId().equals(eb.getId())) {
                                        if (findcdb.getClassDate() != null && findcdb.getClassDate() == Integer.parseInt(startWeekMonday.plusDays(i).toString("yyyyMMdd"))) {
                                            findlist.add(findcdb);
                                        }
                                    }
                                }
                                listHashMap.put(i, findlist);
                            }
                            EmployeWeekClassDetails employeWeekClassDetails = new EmployeWeekClassDetails();
                            employeWeekClassDetails.setEmployesBean(eb);
                            employeWeekClassDetails.setListHashMap(listHashMap);
                            employeWeekClassDetailsList.add(employeWeekClassDetails);
                        }
                    }

                    // The rows are handed over on the main thread, and only while the week and
                    // employee list are still the ones shown. This happens before the entries are
                    // written to the database, so the table can show before saving ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // == compares references: the rows are dropped if setPrevWeek or
                            // setNextWeek replaced startWeekMonday, or getWeekDay assigned a
                            // different list object, after this task was created.
                            if(startWeekMonday == TA_ScheduleClassActivity.this.startWeekMonday && employesBeanList == TA_ScheduleClassActivity.this.employesBeanList) {
                                TA_ScheduleClassActivity.this.employeWeekClassDetailsList = employeWeekClassDetailsList;
                                employesTotal = employeWeekClassDetailsList.size();
                                EventBus.getDefault().post(Common.EVENTBUS_Q_ALLCLASS_UPDATEVIEW);
                            }
                        }
                    });
                    // saveAll is tried first. If it throws, each bean is retried with saveOrUpdate
                    // and then save, so one failing entry does not stop the rest from being
                    // stored.
                    DbUtils db = appContext.getDbUtils();
                    try {
                        db.saveAll(list);
                    } catch (DbException e) {
                        e.printStackTrace();
                        for (ClassDetailsBean cb : list) {
                            try {
                                db.saveOrUpdate(cb);
                            } catch (DbException e2) {
                                e2.printStackTrace();
                                try {
                                    db.save(cb);
                                } catch (DbException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    }
                }else{
                    // A reply that parses to no entries also falls back to the local database.
                    EventBus.getDefault().post(Common.EVENTBUS_QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS);
                }
            }else{
                EventBus.getDefault().post(Common.EVENTBUS_QUERYCLASSDETAILSBYDEPARTMENT_SUCCESS);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

        }

    }

    /**
     * View holders kept in each recycled cell's tag, one type per cell kind returned by
     * getItemViewType.
     */
    static class HeaderViewHolder {
        public TextView tvItem;
        public ImageView iv_publish;
    }
    static class FirstHeaderViewHolder {
        public TextView tvItem;
    }
    static class FirstBodyViewHolder {
        public TextView tvItem;
    }
    static class ViewHolder {
        public TextView tvItem;
        public ImageView tv_hasexpand;
    }

    /**
     * Lays a full-size, stretched guide image over the view inside its parent FrameLayout; tapping
     * the image removes it. Nothing happens when the parent is not a FrameLayout or the resource
     * id is 0.
     */
    public void addGuideImage(View view, int guideResourceId) {
        ViewParent viewParent = view.getParent();
        if(viewParent instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) viewParent;
            if (guideResourceId != 0) {
                final ImageView guideImage = new ImageView(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                guideImage.setLayoutParams(params);
                guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                guideImage.setImageResource(guideResourceId);
                guideImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameLayout.removeView(guideImage);
                    }
                });
                frameLayout.addView(guideImage);
            }
        }
    }

    /**
     * Pops one operation from netWorkStack and sends it. The operation is applied to the local
     * database and to the table only after the server accepts it. The method then calls itself for
     * the next operation, so requests go out one at a time, last pushed first. A failure status
     * clears the stack, closes the picker and shows a toast. A reply that is null or "[]" ends the
     * chain, and the operations still on the stack stay there until the next edit replaces
     * netWorkStack. Each operation's row and column must still
     * index employeWeekClassDetailsList when its reply arrives.
     */
    private void ScheduleClassOperation(final EmployesClassWeekAdapter baseTableAdapter, final List<EmployeWeekClassDetails> employeWeekClassDetailsList){
        if(netWorkStack !=null && netWorkStack.size()>0){
            final NetWorkClassOperation netWorkClassOperation = (NetWorkClassOperation)netWorkStack.pop();
            Gson gson = GsonBuilderUtil.create();
            String jsonStr = null;
            String url = null;
            RequestParams rq = new RequestParams();
            // For a create, the class's default man hours are copied onto the bean before it is
            // serialized, so the server receives hours even when the cell set none.
            if(Common.OPERATION_CLASS_CARETE.intValue() == netWorkClassOperation.getOperation().intValue()){
                url = URLs.ceateScheduleClass(this);
                ClassDetailsBean cd = netWorkClassOperation.getClassDetailsBean();
                ClassBean classBean = new ClassController(this).getClassBeanById(cd.getClassId());
                if(classBean!=null && classBean.getManHour()!=null){
                    cd.setManHour(classBean.getManHour());
                }
                jsonStr = gson.toJson(cd);
                // Create and update send the bean as a UTF-8 JSON body; delete sends only the id
                // as a query parameter.
                rq.addHeader("Content-Type", "application/json");
                StringEntity entity = null;
                try {
                    entity = new StringEntity(jsonStr,
                            "UTF-8");
                    rq.setContentType("application/json;charset=utf-8");
                    rq.setBodyEntity(entity);
                } catch (UnsupportedEncodingException e) {

                }
                // The create's yyyyMMdd class date becomes lastScheduleDate, which onBackPressed
                // compares with publishDate.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                Date recorddate = null;
                try {
                    recorddate = format1.parse(""+cd.getClassDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                lastScheduleDate = LocalDate.fromDateFields(recorddate);
            }else if(Common.OPERATION_CLASS_DELETE.intValue() == netWorkClassOperation.getOperation().intValue()){
                url = URLs.deleteScheduleClass(this);
                rq.addQueryStringParameter("id", "" + netWorkClassOperation.getClassDetailsBean().getId());
            }else if(Common.OPERATION_CLASS_UPDATE.intValue() == netWorkClassOperation.getOperation().intValue()){
                url = URLs.updateScheduleClass(this);
                ClassDetailsBean cd = netWorkClassOperation.getClassDetailsBean();
                jsonStr = gson.toJson(cd);
                rq.addHeader("Content-Type", "application/json");
                StringEntity entity = null;
                try {
                    entity = new StringEntity(jsonStr,
                            "UTF-8");
                    rq.setContentType("application/json;charset=utf-8");
                    rq.setBodyEntity(entity);
                } catch (UnsupportedEncodingException e) {

                }
            }

            // The access token is added to every operation as a query parameter, whatever the body
            // type.
            rq.addQueryStringParameter("accessToken",mApplication.getAccess_token());
            Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {

                @Override
                public void onSuccessData(String data) {
                    // A null or "[]" reply applies nothing, and the remaining stacked operations
                    // are not sent.
                    if(data!=null && !data.equals("[]")){
                        if(Common.OPERATION_CLASS_CARETE.intValue() == netWorkClassOperation.getOperation().intValue()){
                            int id=0;
                            try {
                                // The server's reply carries the new record's id; it is set on the
                                // bean before saving so later updates and deletes can address it.
                                // A reply without it leaves id 0.
                                JSONObject j = new JSONObject(data);
                                id = j.getInt("id");
                                netWorkClassOperation.getClassDetailsBean().setId(id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                mApplication.getDbUtils().save(netWorkClassOperation.getClassDetailsBean());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // The row index and column from the operation locate the cell's list,
                            // so rows must not be reordered between sending and reply.
                            employeWeekClassDetailsList.get(netWorkClassOperation.getRow()).getListHashMap().get(netWorkClassOperation.getColumn()).add(netWorkClassOperation.getClassDetailsBean());
                            baseTableAdapter.notifyDataSetChanged();
                        }
                        if(Common.OPERATION_CLASS_UPDATE.intValue() == netWorkClassOperation.getOperation().intValue()){
                            try {
                                mApplication.getDbUtils().saveOrUpdate(netWorkClassOperation.getClassDetailsBean());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Remove then add moves the bean to the end of the cell list, or just
                            // appends it when remove finds no equal element.
                            employeWeekClassDetailsList.get(netWorkClassOperation.getRow()).getListHashMap().get(netWorkClassOperation.getColumn()).remove(netWorkClassOperation.getClassDetailsBean());
                            employeWeekClassDetailsList.get(netWorkClassOperation.getRow()).getListHashMap().get(netWorkClassOperation.getColumn()).add(netWorkClassOperation.getClassDetailsBean());
                            baseTableAdapter.notifyDataSetChanged();
                            MobclickAgent.onEventValue(appContext,"updateClass",null,1);
                        }
                        if(Common.OPERATION_CLASS_DELETE.intValue() == netWorkClassOperation.getOperation().intValue()){
                            try {
                                // The local record is deleted by the bean's id, then the bean is
                                // removed from the cell list the table renders.
                                mApplication.getDbUtils().deleteById(ClassDetailsBean.class, netWorkClassOperation.getClassDetailsBean().getId());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            employeWeekClassDetailsList.get(netWorkClassOperation.getRow()).getListHashMap().get(netWorkClassOperation.getColumn()).remove(netWorkClassOperation.getClassDetailsBean());
                            baseTableAdapter.notifyDataSetChanged();
                        }

                        // Recursion sends the next operation only after this one succeeded; the
                        // success toast appears once the stack is empty.
                        if(netWorkStack !=null && netWorkStack.size() >0){
                            ScheduleClassOperation(baseTableAdapter,employeWeekClassDetailsList);
                        }else{
                            UIHelper.ToastMessage(TA_ScheduleClassActivity.this,"操作成功!");
                        }
                    }

                }

                @Override
                public void onOtherStatusData(String excdata) {
                    // The queued operations are dropped and the picker is closed, so it is
                    // rebuilt from the cell's data when opened again.
                    netWorkStack.clear();
                    if(selectClassWindow.isShowing()){
                        selectClassWindow.dismiss();
                    }
                    UIHelper.ToastMessage(TA_ScheduleClassActivity.this,"操作失败!");
                }
            });
        }
    }


    /**
     * Table model for one week: row -1 is the header row, column -1 the name column, and body
     * cells map to EmployeWeekClassDetails rows and day columns 0-6. Cell click and long-press
     * handlers here build the edits that ScheduleClassOperation sends.
     */
    public class EmployesClassWeekAdapter extends BaseTableAdapter {
        /**
         * headers[0] labels the corner cell and headers[1..7] Monday to Sunday; getWidth and
         * getHeader index them with column + 1, because the name column is -1.
         */
        private final String[] headers = { "+", "一", "二", "三", "四", "五", "六", "日" };
        /**
         * Widths in dp, converted with the screen density in getWidth: 56 for the name column and
         * 40 for each day.
         */
        private final int[] widths = { 56, 40, 40, 40, 40, 40,40,40};
        private final float density;
        private String[] weekDays = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
        /**
         * Body views recorded row by row in addItemView, so continuous entry can get the view of
         * the next cell through getItemView.
         */
        private List<List<View>> bodyViewTable;
        private Context context;
        private List<EmployeWeekClassDetails> employeWeekClassDetailsList_inner;
        private List<View> rowViewList = new ArrayList<View>(7);

        public EmployesClassWeekAdapter(final Context context) {
            this.context = context;
            density = context.getResources().getDisplayMetrics().density;
            employeWeekClassDetailsList_inner = new ArrayList<>();
        }

        /**
         * Empties every day list of the first employesBeanList.size() rows in place and redraws,
         * keeping the rows and their employees.
         */
        public void removeWeekData(){
            for (int i=0;i<employesBeanList.size();i++) {
                EmployeWeekClassDetails ebWeekData = employeWeekClassDetailsList_inner.get(i);
                HashMap<Integer,List<ClassDetailsBean>> listHashMap = ebWeekData.getListHashMap();
                for(Integer key:listHashMap.keySet()) {
                    listHashMap.get(key).clear();
                }
            }
            notifyDataSetChanged();
        }

        public void removeAllWeekData(){
            employeWeekClassDetailsList_inner.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns null for the "+" row, for rows past it and for columns past 6. When the recorded
         * view table has fewer rows than asked, it requests a redraw so addItemView can record
         * them, and still returns null.
         */
        public View getItemView(int row,int column){
            View view = null;
            if(row > (employesTotal-2) || column >6) return view;
            if(bodyViewTable!=null){
                if(row> (bodyViewTable.size()-1) ){
                    notifyDataSetChanged();
                }else{
                    view = bodyViewTable.get(row).get(column);
                }
            }
            return view;
        }


        /**
         * Cell (0,0) starts a new recording. Each cell is appended to the current row list, and
         * column 6 closes the row. The table is only consistent if body cells are requested in
         * row-major order starting at (0,0).
         */
        public void addItemView(int row,int column,View view){
            if(row ==0 && column ==0){
                if(bodyViewTable !=null) {
                    bodyViewTable.clear();
                }
                if(bodyViewTable==null) {
                    bodyViewTable = new ArrayList<List<View>>();
                }
            }
            if (rowViewList == null) {
                rowViewList = new ArrayList<View>();
            }
            rowViewList.add(view);
            if(column ==6) {
                bodyViewTable.add(rowViewList);
                rowViewList = null;
            }
        }

        public void removeAllWeekDataMemory(){
            employeWeekClassDetailsList_inner.clear();
        }

        public List<EmployeWeekClassDetails> getWeekData(){
            return employeWeekClassDetailsList_inner;
        }

        /**
         * The given list becomes the adapter's data directly and the table redraws; the adapter
         * does not copy it.
         */
        public void updateListData(List<EmployeWeekClassDetails> list){
            employeWeekClassDetailsList_inner = list;
            notifyDataSetChanged();
        }

        @Override
        public int getRowCount() {
            return employeWeekClassDetailsList_inner.size();
        }

        @Override
        public int getColumnCount() {
            // Eight headers minus the corner cell gives seven day columns.
            return headers.length-1;
        }

        /**
         * View types 0-3 stand for corner, day header, name cell and body cell; any other value
         * from getItemViewType throws.
         */
        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final View view;

            switch (getItemViewType(row, column)) {
                case 0:
                    view = getFirstHeader(row, column, convertView, parent);
                    break;

                case 1:
                    view = getHeader(row, column, convertView, parent);
                    break;

                case 2:
                    view = getFirstBody(row, column, convertView, parent);
                    break;

                case 3:
                    view = getBody(row, column, convertView, parent);
                    break;

                default:
                    throw new RuntimeException("wtf?");
            }

            return view;
        }

        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
            FirstHeaderViewHolder viewholder;
            if (convertView == null) {
                viewholder = new FirstHeaderViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_table, null);
                viewholder.tvItem = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewholder);
            } else {
                viewholder = (FirstHeaderViewHolder) convertView.getTag();
            }
            viewholder.tvItem.setText("");
            if(isNurseHead){
                viewholder.tvItem.setEnabled(true);
            }else{
                viewholder.tvItem.setEnabled(false);
            }
            return convertView;
        }

        /**
         * Header text is the day label and the date as MM.dd on two lines; columns 5 and 6,
         * Saturday and Sunday, are coloured blue.
         */
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            HeaderViewHolder viewholder;
            if (convertView == null) {
                viewholder = new HeaderViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_table_head, null);
                viewholder.tvItem = (TextView) convertView.findViewById(android.R.id.text1);
                viewholder.iv_publish = (ImageView) convertView.findViewById(R.id.iv_publish);
                convertView.setTag(viewholder);
            } else {
                viewholder = (HeaderViewHolder) convertView.getTag();
            }
            String text = headers[column + 1]+"\n"+startWeekMonday.plusDays(column).toString("MM.dd");
            setText(viewholder.tvItem, text);
            if(column==5 || column==6 ){
                viewholder.tvItem.setTextColor(Color.parseColor("#4A90E2"));
            }

            // The publish icon marks the header whose date equals publishDate, so after
            // publishClass the icon moves to the new day.
            if(publishDate!=null && publishDate.isEqual(startWeekMonday.plusDays(column).toLocalDate())){
                viewholder.iv_publish.setVisibility(View.VISIBLE);
            }else{
                viewholder.iv_publish.setVisibility(View.GONE);
            }

            if(isNurseHead){
                viewholder.tvItem.setEnabled(true);
            }else{
                viewholder.tvItem.setEnabled(false);
            }
            return convertView;
        }

        /**
         * Name cell: for employees it shows the name and the week balance, and tapping opens a
         * dialog for setting carried rest hours. For the last row, the "+" row, it shows a large
         * accent-coloured "+" that opens the add-employee window.
         */
        private View getFirstBody(final int row, int column, View convertView, ViewGroup parent) {
            FirstBodyViewHolder viewholder;
            if (convertView == null) {
                viewholder = new FirstBodyViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_table, null);
                viewholder.tvItem = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewholder);
            } else {
                viewholder = (FirstBodyViewHolder) convertView.getTag();
            }
            final String name = employeWeekClassDetailsList_inner.get(row).getEmployesBean().getRealName();
            HashMap<Integer,List<ClassDetailsBean>> integerListHashMap = employeWeekClassDetailsList_inner.get(row).getListHashMap();
            // sum adds man hours of all seven days, skipping entries with a reason and entries
            // without hours.
            float sum = 0.0f;
            if(integerListHashMap!=null && integerListHashMap.size()>0){
                for(int i=0;i<7;i++){
                    List<ClassDetailsBean> cdb = integerListHashMap.get(i);
                    for(ClassDetailsBean detailsBean:cdb){
                        if(detailsBean!=null&& detailsBean.getManHour()!=null && detailsBean.getReason()==null)
                        sum += detailsBean.getManHour();
                    }
                }
            }
            float preYuHour = 0.0f;
            if(employeWeekClassDetailsList_inner.get(row).getRestHolidayBean() !=null && employeWeekClassDetailsList_inner.get(row).getRestHolidayBean().getPreRestManHour() !=null){
                preYuHour = employeWeekClassDetailsList_inner.get(row).getRestHolidayBean().getPreRestManHour();
            }
            float weekmanhour = 0.0f;
            if(departmentBean.getWeekManHour() !=null){
                weekmanhour = departmentBean.getWeekManHour();
            }
            // The balance is carried hours plus worked hours minus the department's weekly hours.
            // Example: 2 carried, 44 worked and 40 weekly gives 6; with no weekly hours set the
            // target is 0.
            float yumanhours = sum - weekmanhour;
            float yu = preYuHour + yumanhours;
            int p = employesTotal -1;
            if(row == p){
                viewholder.tvItem.setText(name);
                viewholder.tvItem.setTextColor(context.getResources().getColor(R.color.colorAccent));
                viewholder.tvItem.setTextSize(18);
                viewholder.tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!classSet_addEmployesWindow.isShowing()) {
                            classSet_addEmployesWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                });
            }else {
                viewholder.tvItem.setText(name + "\n"+StringUtils.subZeroAndDot(yu+""));
                viewholder.tvItem.setTextColor(Color.parseColor("#000000"));
                viewholder.tvItem.setTextSize(10);
                viewholder.tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RestHolidayBean restHolidayBean = employeWeekClassDetailsList_inner.get(row).getRestHolidayBean();
                        AlertDialog.Builder builder = new AlertDialog.Builder(TA_ScheduleClassActivity.this);
                        builder.setTitle("设置上周余假");
                        final EditText editText = new EditText(TA_ScheduleClassActivity.this);
                        // The input accepts decimal digits without sign, at most 5 characters.
                        editText.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        editText.setKeyListener(DigitsKeyListener.getInstance(false, true));
                        editText.setMaxEms(4);
                        InputFilter[] filter = new InputFilter[1];
                        filter[0] = new InputFilter.LengthFilter(5);
                        editText.setFilters(filter);
                        if(restHolidayBean!=null && restHolidayBean.getPreRestManHour()!=null){
                            editText.setText(""+restHolidayBean.getPreRestManHour());
                        }
                        builder.setView(editText);
                        builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Empty input closes the dialog without a request, and text that
                                // fails to parse only shows a toast.
                                if(!TextUtils.isEmpty(editText.getText().toString())){
                                    float hour;
                                    try {
                                        hour = Float.parseFloat(editText.getText().toString());
                                    }catch(Exception e){
                                        UIHelper.ToastMessageShow("请输入数字");
                                        return;
                                    }
                                    // Both branches pass the same arguments;
                                    // setRestholidayToServer itself chooses create or update from
                                    // whether restHolidayBean is null.
                                    if (restHolidayBean == null) {
                                        setRestholidayToServer(restHolidayBean,employeWeekClassDetailsList_inner.get(row).getEmployesBean(),hour);
                                    }else{
                                        setRestholidayToServer(restHolidayBean,employeWeekClassDetailsList_inner.get(row).getEmployesBean(),hour);
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        editText.setSelection(editText.getText().length());
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                });
            }
            if(isNurseHead){
                viewholder.tvItem.setEnabled(true);
            }else{
                viewholder.tvItem.setEnabled(false);
            }
            return convertView;
        }


        /**
         * Body cell: shows the class abbreviations for one employee and day, opens the class
         * picker on tap, and offers copy, copy row, paste and actual hours on long press.
         */
        @TargetApi(Build.VERSION_CODES.M)
        private View getBody(final int row, final int column, View convertView, ViewGroup parent) {
            final ViewHolder viewholder;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_table, null);
                viewholder.tvItem = (TextView) convertView.findViewById(android.R.id.text1);
                viewholder.tv_hasexpand = (ImageView)convertView.findViewById(R.id.tv_hasexpand);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Only a level-1 user gets enabled cells, and even then the "+" row's day cells stay
            // disabled.
            if(isNurseHead){
                viewholder.tvItem.setEnabled(true);
                int p = employesTotal -1;
                if(row == p){
                    viewholder.tvItem.setEnabled(false);
                }
            }else{
                viewholder.tvItem.setEnabled(false);
            }

            if(selectPosition[0] == row && selectPosition[1] == column){
                viewholder.tvItem.setBackgroundResource(R.drawable.board);
            }else{
                viewholder.tvItem.setBackgroundResource(R.drawable.background_selector);
            }
            StringBuffer text = new StringBuffer();
            final EmployesBean employesBean = employeWeekClassDetailsList_inner.get(row).getEmployesBean();
            HashMap<Integer,List<ClassDetailsBean>> hashMap = employeWeekClassDetailsList_inner.get(row).getListHashMap();
            List<ClassDetailsBean> classDetailsBeanList = null;
            boolean ishas = false;
            // Entries with a reason set ishas, which shows the expand marker, and add no text of
            // their own.
            if(hashMap!=null && hashMap.size()>0){
                classDetailsBeanList = hashMap.get(column);
                for(ClassDetailsBean detailsBean:classDetailsBeanList){
                    if(detailsBean!=null&&detailsBean.getReason()!=null){
                        ishas = true;
                        break;
                    }
                }
                int i=0;
                for(final ClassDetailsBean cdb:classDetailsBeanList) {
                    i++;
                    if(cdb.getClassId()!=null) {
                        try {
                            ClassBean cb = classController.getClassBeanById(cdb.getClassId());
                            if(cb !=null && cb.getAbstractName()!=null) {
                                if (cdb.getReason() != null) {
                                    text.append("");
                                } else if(cdb.getManHour()!=null && cb.getManHour()!=null) {
                                        if (cdb.getManHour().floatValue() != cb.getManHour().floatValue()) {
                                            if(departmentBean.getIsShowManHour() !=null && departmentBean.getIsShowManHour() == 1) {
                                                text.append(cb.getAbstractName() + " "+StringUtils.subZeroAndDot(cdb.getManHour()+"")+"H ");
                                            }else{
                                                text.append(cb.getAbstractName() + " ");
                                            }
                                        }else {
                                            text.append(cb.getAbstractName() + " ");
                                        }
                                }
                                // After the last entry, the trailing separator space is removed,
                                // so two classes show as "A B" rather than "A B ".
                                if (i == classDetailsBeanList.size() && !TextUtils.isEmpty(text)) {
                                    String sub = text.substring(0, text.length() - 1);
                                    text = text.delete(0, text.length());
                                    text.append(sub);
                                }
                            }
                         }catch (Exception e){e.printStackTrace();}
                    }
                }
                if(ishas){
                    viewholder.tv_hasexpand.setVisibility(View.VISIBLE);
                    viewholder.tvItem.setTextColor(Color.parseColor("#000000"));
                    if(TextUtils.isEmpty(text)) {
                        viewholder.tvItem.setText("");
                    }else{
                        viewholder.tvItem.setText(text.toString());
                    }
                }else{
                    viewholder.tvItem.setTextColor(Color.parseColor("#000000"));
                    if(TextUtils.isEmpty(text)) {
                        viewholder.tvItem.setText("");
                    }else{
                        viewholder.tvItem.setText(text.toString());
                    }
                    viewholder.tv_hasexpand.setVisibility(View.GONE);
                }
            }else{
                viewholder.tvItem.setText("");
                viewholder.tv_hasexpand.setVisibility(View.GONE);
            }

            final List<ClassDetailsBean> finalClassDetailsBeanList =classDetailsBeanList;
            final ViewHolder holder = viewholder;
            // While no classes exist, a tap opens the add-class window; otherwise the item
            // listener is notified and the picker is opened for this cell.
            viewholder.tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isClassEmpty) {
                        if(!classSet_addClassWindow.isShowing()) {
                            classSet_addClassWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }else {
                        if (mOnItemClickLitener != null) {
                            mOnItemClickLitener.onItemClick(holder.tvItem, row, column);
                        }
                        SelectCellEvent(row, column,finalClassDetailsBeanList,employesBean,holder.tvItem);
                    }
                }
            });

            viewholder.tvItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu is anchored at the cell's horizontal centre, 16 pixels below its
                    // vertical centre.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    location[0] += v.getWidth() /2;
                    location[1] += v.getHeight() / 2 + 16;

                    easyDialog = new EasyDialog(TA_ScheduleClassActivity.this)
                            .setLayoutResourceId(R.layout.layout_tip_content_horizontal)//布局视图
                            .setBackgroundColor(TA_ScheduleClassActivity.this.getResources().getColor(R.color.background_color_black))
                            .setGravity(0)
                            .setLocation(location)//points位置
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(8, 8)
                            .setOutsideColor(TA_ScheduleClassActivity.this.getResources().getColor(R.color.outside_color_trans))
                            .show();
                    easyDialog.setOnEasyDialoClickListener(new EasyDialog.OnEasyDialoClickListener() {
                        @Override
                        public void onCopy() {
                            // Only classId and departmentId are copied, so a later paste creates
                            // new entries instead of moving existing ones. Selecting copy also
                            // switches paste to single-cell mode.
                            final List<ClassDetailsBean> classBeanList = employeWeekClassDetailsList_inner.get(row).getListHashMap().get(column);
                            copyValue = new ArrayList<>();
                            for(ClassDetailsBean cdb:classBeanList){
                                ClassDetailsBean cb = new ClassDetailsBean();
                                cb.setClassId(cdb.getClassId());
                                cb.setDepartmentId(cdb.getDepartmentId());
                                copyValue.add(cb);
                            }
                            if(copyValue !=null && copyValue.size()>0) {
                                Toast.makeText(TA_ScheduleClassActivity.this,"拷贝成功",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(TA_ScheduleClassActivity.this,"没有可复制的内容",Toast.LENGTH_SHORT).show();
                            }
                            isCopyLine = false;
                            easyDialog.dismiss();
                        }

                        @Override
                        public void onCopyLine() {
                            HashMap<Integer,List<ClassDetailsBean>> hashlist = employeWeekClassDetailsList_inner.get(row).getListHashMap();
                            HashMap<Integer,List<ClassDetailsBean>> listHashMap = new HashMap<Integer, List<ClassDetailsBean>>();
                            // All seven days are copied. An empty day gets a single null entry, so
                            // the map always has seven keys and the copy counts as successful even
                            // for an empty row.
                            for(int i=0;i<7;i++){
                                List<ClassDetailsBean> cdb = hashlist.get(i);
                                List<ClassDetailsBean> newcdb = new ArrayList<>();
                                for(ClassDetailsBean cb:cdb){
                                    ClassDetailsBean classDetailsBean = new ClassDetailsBean();
                                    classDetailsBean.setDepartmentId(cb.getDepartmentId());
                                    classDetailsBean.setClassId(cb.getClassId());
                                    newcdb.add(classDetailsBean);
                                }
                                if(cdb==null || cdb.size()==0){
                                    newcdb.add(null);
                                }
                                listHashMap.put(i,newcdb);
                            }
                            copyLineValue = listHashMap;
                            if(copyLineValue !=null && copyLineValue.size()>0) {
                                Toast.makeText(TA_ScheduleClassActivity.this,"拷贝成功",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(TA_ScheduleClassActivity.this,"没有可复制的内容",Toast.LENGTH_SHORT).show();
                            }
                            isCopyLine = true;
                            easyDialog.dismiss();
                        }

                        @Override
                        public void onPaste() {
                            // Single-cell paste: each copied class already present in the target
                            // cell is skipped, the rest become create operations. Example: copying
                            // A and B onto a cell holding B sends one create, for A.
                            if(!isCopyLine){
                                if(copyValue !=null && copyValue.size()>0) {
                                    DateTime nowTime = new DateTime();
                                    DateTime yestodaytime = nowTime.minusDays(1);
                                    Integer currentDate = Integer.parseInt(startWeekMonday.plusDays(column).toString("yyyyMMdd"));
                                    Integer yestodayDate = Integer.parseInt(yestodaytime.toString("yyyyMMdd"));

                                    final List<ClassDetailsBean> newlist = copyValue;
                                    netWorkStack = new Stack<>();
                                    EmployesBean eb = employeWeekClassDetailsList_inner.get(row).getEmployesBean();
                                    List<ClassDetailsBean> classBeanList = employeWeekClassDetailsList_inner.get(row).getListHashMap().get(column);
                                    for(ClassDetailsBean cdb:newlist){
                                        boolean ishas = false;
                                        for(ClassDetailsBean currcdb: classBeanList){
                                            // Duplicates are detected by classId only; entries in
                                            // the target cell must have a non-null classId for
                                            // this comparison.
                                            if(currcdb.getClassId().intValue() == cdb.getClassId().intValue()){
                                                ishas = true;
                                                break;
                                            }
                                        }
                                        if(ishas){
                                        }else{
                                            // A new bean per copied class receives the target date
                                            // and employee and is sent as a create.
                                            int copydate = Integer.parseInt(startWeekMonday.plusDays(column).toString("yyyyMMdd"));
                                            NetWorkClassOperation nwco = new NetWorkClassOperation();
                                            nwco.setClassDetailsBean(pastedCopy(cdb, copydate, eb.getId()));
                                            nwco.setRow(row);
                                            nwco.setColumn(column);
                                            nwco.setOperation(Common.OPERATION_CLASS_CARETE);
                                            nwco.setView(holder.tvItem);
                                            netWorkStack.push(nwco);
                                        }
                                    }

                                    if(netWorkStack !=null && netWorkStack.size() >0) {
                                        ScheduleClassOperation(baseTableAdapter,employeWeekClassDetailsList_inner);
                                    }
                                }else{
                                    Toast.makeText(TA_ScheduleClassActivity.this,"没有可复制的内容",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                // Row paste maps copied day i onto day i of this row's week. It
                                // skips null day markers and classes already present on that day,
                                // and queues a create for each remaining class.
                                if(copyLineValue !=null && copyLineValue.size()>0) {
                                    netWorkStack = new Stack<>();
                                    EmployesBean eb = employeWeekClassDetailsList_inner.get(row).getEmployesBean();
                                    HashMap<Integer,List<ClassDetailsBean>> listHashMap = copyLineValue;
                                    for(int i=0;i<7;i++){
                                        Integer currentDate = Integer.parseInt(startWeekMonday.plusDays(i).toString("yyyyMMdd"));
                                        List<ClassDetailsBean> cdb = listHashMap.get(i);
                                        for(ClassDetailsBean cb:cdb){
                                            if(cb==null) {
                                            }else{
                                                boolean ishas = false;
                                                int copydate = Integer.parseInt(startWeekMonday.plusDays(i).toString("yyyyMMdd"));
                                                // The class date is written onto the clipboard bean
                                                // itself; pastedCopy then sets the same date on the
                                                // new bean it sends.
                                                cb.setClassDate(copydate);
                                                List<ClassDetailsBean> classBeanList = employeWeekClassDetailsList_inner.get(row).getListHashMap().get(i);
                                                for(ClassDetailsBean currcdb: classBeanList){
                                                    if(currcdb!=null && currcdb.getClassId().intValue() == cb.getClassId().intValue()){
                                                        ishas = true;
                                                        break;
                                                    }
                                                }
                                                if(ishas) {
                                                }else {
                                                    NetWorkClassOperation nwco = new NetWorkClassOperation();
                                                    nwco.setClassDetailsBean(pastedCopy(cb, copydate, eb.getId()));
                                                    nwco.setRow(row);
                                                    nwco.setColumn(i);
                                                    nwco.setOperation(Common.OPERATION_CLASS_CARETE);
                                                    nwco.setView(holder.tvItem);
                                                    netWorkStack.push(nwco);
                                                }
                                            }
                                        }
                                    }

                                    if(netWorkStack !=null && netWorkStack.size() >0) {
                                        ScheduleClassOperation(baseTableAdapter,employeWeekClassDetailsList_inner);
                                    }
                                }else{
                                    Toast.makeText(TA_ScheduleClassActivity.this,"没有复制任何内容",Toast.LENGTH_SHORT).show();
                                }
                            }
                            easyDialog.dismiss();
                        }

                        // Only entries without a reason are offered for editing actual hours.
                        // Confirming queues an update for every listed entry, not just the changed
                        // ones.
                        @Override
                        public void onActualHours() {
                            //设置实际工时
                            final List<ClassDetailsBean> data = employeWeekClassDetailsList_inner.get(row).getListHashMap().get(column);
                            List<ClassDetailsBean> newdata = new ArrayList<>();
                            if(data!=null && data.size()>0){
                                Iterator<ClassDetailsBean> iter = data.iterator();
                                while (iter.hasNext()){
                                    ClassDetailsBean b = iter.next();
                                    if(b.getReason()==null){
                                        newdata.add(b);
                                    }
                                }
                            }
                            if(newdata !=null && newdata.size()>0) {
                                final ActaulHoursDialogAdapter mAdapter = new ActaulHoursDialogAdapter(newdata);
                                AlertDialog.Builder builder = new AlertDialog.Builder(TA_ScheduleClassActivity.this);
                                builder.setTitle(startWeekMonday.plusDays(column).toString("yyyy.MM.dd") + "  " + weekDays[startWeekMonday.plusDays(column).dayOfWeek().get() - 1] + "  " + employesBean.getRealName());
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        List<ClassDetailsBean> data = mAdapter.getData();
                                        netWorkStack = new Stack<>();
                                        for (ClassDetailsBean cdb : data) {
                                            NetWorkClassOperation nwco = new NetWorkClassOperation();
                                            // Entries still without hours get the class default
                                            // before sending, so each update carries a value.
                                            if (cdb.getManHour() == null) {
                                                ClassBean classBean = new ClassController(TA_ScheduleClassActivity.this).getClassBeanById(cdb.getClassId());
                                                if (classBean != null && classBean.getManHour() != null) {
                                                    cdb.setManHour(classBean.getManHour());
                                                }
                                            }
                                            nwco.setClassDetailsBean(cdb);
                                            nwco.setRow(row);
                                            nwco.setColumn(column);
                                            nwco.setOperation(Common.OPERATION_CLASS_UPDATE);
                                            nwco.setView(holder.tvItem);
                                            netWorkStack.push(nwco);
                                        }
                                        if (netWorkStack != null && netWorkStack.size() > 0) {
                                            ScheduleClassOperation(baseTableAdapter, employeWeekClassDetailsList_inner);
                                        }
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                View view = LayoutInflater.from(TA_ScheduleClassActivity.this).inflate(R.layout.class_sethours_dialog, null);
                                dialog.setView(view);
                                final RecyclerView recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
                                recyclerView.setLayoutManager(new LinearLayoutManager(TA_ScheduleClassActivity.this));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                dialog.show();
                                // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its view is supplied
                                // after creation; clearing it lets the hour fields inside the list
                                // open the soft keyboard.
                                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            }else{
                                Toast.makeText(TA_ScheduleClassActivity.this,"没有排班",Toast.LENGTH_SHORT).show();
                            }
                            easyDialog.dismiss();
                        }
                    });
                    return true;
                }
            });

            addItemView(row,column,viewholder.tvItem);
            return convertView;
        }

        /**
         * Marks the cell as selected and opens the class picker with the cell's current classes
         * checked. A plain pick sends one create or delete at once; in continuous mode, picks go
         * through setClassSave, which moves on to the next empty cell.
         */
        private void SelectCellEvent(final int row, int column,final List<ClassDetailsBean> finalClassDetailsBeanList, final EmployesBean employesBean, final View viewholder){
            selectPosition[0] = row;
            selectPosition[1] = column;

            List<ClassBean> classBeanList = classController.getStartAllClasses();
            // Only a non-null empty class list switches to the add-class window; a null list falls
            // through to the picker branch.
            if(classBeanList!=null && classBeanList.size()==0){
                isClassEmpty = true;
                if(!classSet_addClassWindow.isShowing()) {
                    classSet_addClassWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }else{
                // Entries carrying a reason are left out of the working copy, so they never
                // pre-check a class in the picker.
                List<ClassDetailsBean> templist = new ArrayList<>();
                templist.addAll(finalClassDetailsBeanList);
                Iterator<ClassDetailsBean> iterator = templist.iterator();
                while (iterator.hasNext()){
                    ClassDetailsBean detailsBean = iterator.next();
                    if(detailsBean!=null && detailsBean.getReason()!=null){
                        iterator.remove();
                    }
                }
                for(ClassDetailsBean cdb: templist){
                    for(ClassBean cb : classBeanList){
                        if(cdb.getClassId()!=null && cb.getId()!=null) {
                            if (cdb.getClassId().intValue() == cb.getId().intValue()) {
                                cb.setChecked(true);
                            }
                        }else{
                            cb.setChecked(false);
                        }
                    }
                }
                final ClassBeanTabSelectAdapter classtabAdapter = new ClassBeanTabSelectAdapter(TA_ScheduleClassActivity.this,classBeanList);
                if(finalClassDetailsBeanList!=null && finalClassDetailsBeanList.size()>0){
                    boolean ishas = false;
                    for(ClassDetailsBean detailsBean:finalClassDetailsBeanList){
                        if(detailsBean!=null&&detailsBean.getReason()!=null){
                            ishas = true;
                            break;
                        }
                    }
                    // For a cell containing reason entries, the picker shows all reasons on
                    // separate lines, followed by the name of the cell's first entry.
                    StringBuffer sb = new StringBuffer();
                    if(ishas) {
                        sb.append("原由:");
                        for (final ClassDetailsBean cdb : finalClassDetailsBeanList) {
                            if (cdb.getReason() != null) {
                                sb.append(cdb.getReason() + "\n");
                            }
                        }
                        if(!TextUtils.isEmpty(sb)){
                            ClassDetailsBean cd = finalClassDetailsBeanList.get(0);
                            sb.append("期望班次:" + cd.getName());
                        }
                    }
                    selectClassWindow.setReasonText(sb);
                }
                if (!selectClassWindow.isShowing()) {
                    selectClassWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    setViewExpand(true);
                }
                // The continuity switch is offered only for an empty cell, so continuous entry can
                // only start from a cell without classes.
                final List<ClassDetailsBean> alreadySetClass = employeWeekClassDetailsList_inner.get(row).getListHashMap().get(column);
                if (alreadySetClass.size()>0) {
                    selectClassWindow.setContinutyVisible(false);
                } else {
                    selectClassWindow.setContinutyVisible(true);
                }
                selectClassWindow.setGridAdapter(classtabAdapter);
                selectClassWindow.setGridOnitemClick(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid's last position is the add-class entry and opens class setup
                        // instead of toggling a class.
                        if (position == classtabAdapter.getLast()) {
                            // 添加班次
                            UIHelper.goTA_ClassSet(TA_ScheduleClassActivity.this);
                        } else {
                            ClassBean cb = (ClassBean) parent.getItemAtPosition(position);
                            if (selectClassWindow.isShowing() && selectClassWindow.isContinutiy()) {
                                if (cb.isChecked()) {
                                    cb.setChecked(false);
                                } else {
                                    cb.setChecked(true);
                                }
                                classtabAdapter.notifyDataSetChanged();
                                setClassSave(classtabAdapter, column, employesBean, finalClassDetailsBeanList, row,viewholder);
                            } else {
                                // Plain mode: unchecking a class queues a delete of the cell entry
                                // with that classId, and checking queues a create for this
                                // employee and day. When no matching entry is found the operation
                                // has no bean and nothing is sent.
                                NetWorkClassOperation nwco = new NetWorkClassOperation();
                                if (cb.isChecked()) {
                                    cb.setChecked(false);
                                    nwco.setOperation(Common.OPERATION_CLASS_DELETE);
                                    HashMap<Integer,List<ClassDetailsBean>> hashMap = employeWeekClassDetailsList_inner.get(row).getListHashMap();
                                    List<ClassDetailsBean> classDetailsBeanList = null;
                                    if(hashMap!=null && hashMap.size()>0) {
                                        classDetailsBeanList = hashMap.get(column);
                                    }
                                    if (classDetailsBeanList != null) {
                                        for (ClassDetailsBean cdb : classDetailsBeanList) {
                                            if (cdb.getClassId() != null) {
                                                if (cb.getId() != null) {
                                                    if (cdb.getClassId().intValue() == cb.getId().intValue()) {
                                                        nwco.setClassDetailsBean(cdb);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    cb.setChecked(true);
                                    nwco.setOperation(Common.OPERATION_CLASS_CARETE);
                                    ClassDetailsBean addcdb = new ClassDetailsBean();
                                    addcdb.setClassDate(Integer.parseInt(startWeekMonday.plusDays(column).toString("yyyyMMdd")));
                                    addcdb.setClassId(cb.getId());
                                    addcdb.setDepartmentId(employesBean.getDepartmentId());
                                    addcdb.setEmployeId(employesBean.getId());
                                    nwco.setClassDetailsBean(addcdb);
                                }

                                classtabAdapter.notifyDataSetChanged();
                                // A fresh stack per pick means an earlier edit's unsent operations
                                // are dropped once a new edit starts.
                                netWorkStack = new Stack<>();
                                nwco.setRow(row);
                                nwco.setColumn(column);
                                nwco.setView(viewholder);
                                if(nwco.getClassDetailsBean()!=null) {
                                    netWorkStack.push(nwco);
                                    if (netWorkStack != null && netWorkStack.size() > 0) {
                                        ScheduleClassOperation(baseTableAdapter, employeWeekClassDetailsList_inner);
                                    }
                                }
                            }
                        }
                    }
                });
                // Redraws so the board background moves to the newly selected cell.
                baseTableAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Continuous entry: finds the next cell after (row, column). Closing the picker ends entry
         * at the "+" row or after the last employee's Sunday; cells that already have classes are
         * skipped by recursion; the first empty cell reopens the picker through SelectCellEvent.
         */
        private void checkNextClassToSet(int row, int column) {
            setNextContinuityPoint(row,column);
            if(column==6) {
                if (row <= employesTotal - 2) {
                    int i = row + 1;
                    if (i == (employesTotal - 1)) {
                        if (selectClassWindow != null) {
                            selectClassWindow.dismiss();
                        }
                        return;
                    }
                }
            }

            // temp_selectPosition was just set by setNextContinuityPoint; at column 6 the "+" row
            // case already returned above.
            List<ClassDetailsBean> alreadySetClass = employeWeekClassDetailsList_inner.get(temp_selectPosition[0]).getListHashMap().get(temp_selectPosition[1]);
            if (alreadySetClass.size()>0) {
                if (temp_selectPosition[0] == employesTotal - 2 && temp_selectPosition[1] == 6) {
                    if (selectClassWindow != null) {
                        selectClassWindow.dismiss();
                    }
                } else {
                    checkNextClassToSet(temp_selectPosition[0], temp_selectPosition[1]);
                }
            } else {
                EmployesBean employesBean = employeWeekClassDetailsList_inner.get(temp_selectPosition[0]).getEmployesBean();
                HashMap<Integer,List<ClassDetailsBean>> hashMap = employeWeekClassDetailsList_inner.get(temp_selectPosition[0]).getListHashMap();
                List<ClassDetailsBean> classDetailsBeanList = null;
                if(hashMap!=null && hashMap.size()>0) {
                    classDetailsBeanList = hashMap.get(temp_selectPosition[1]);
                }

                // If the next cell's view has not been recorded yet, getItemView returns null and
                // entry stops there, leaving the picker open.
                View v = baseTableAdapter.getItemView(temp_selectPosition[0],temp_selectPosition[1]);
                if(v!=null){
                   SelectCellEvent(temp_selectPosition[0], temp_selectPosition[1], classDetailsBeanList, employesBean,v);
                }
            }
        }

        /**
         * Compares the checked classes with the cell's entries and queues deletes, creates or
         * updates, then continues to the next cell when continuous entry is on. Entries with a
         * reason are removed first from the cell's own list, the one the table renders.
         */
        private void setClassSave(final ClassBeanTabSelectAdapter classtabAdapter, final int column, final EmployesBean employesBean, final List<ClassDetailsBean> finalClassDetailsBeanList, final int row,View viewholder){
            List<ClassBean> cblist = classtabAdapter.getList();
            List<ClassDetailsBean> newlist = new ArrayList<>();
            for (ClassBean cc : cblist) {
                if (cc.isChecked()) {
                    ClassDetailsBean cb = new ClassDetailsBean();
                    cb.setClassDate(Integer.parseInt(startWeekMonday.plusDays(column).toString("yyyyMMdd")));
                    cb.setClassId(cc.getId());
                    cb.setDepartmentId(employesBean.getDepartmentId());
                    cb.setEmployeId(employesBean.getId());
                    newlist.add(cb);
                }
            }
            Iterator<ClassDetailsBean> iterator = finalClassDetailsBeanList.iterator();
            while (iterator.hasNext()){
                ClassDetailsBean detailsBean = iterator.next();
                if(detailsBean!=null && detailsBean.getReason()!=null){
                    iterator.remove();
                }
            }
            // Four cases: nothing checked and nothing present does nothing; nothing checked
            // deletes every entry; an empty cell creates every checked class; otherwise both sides
            // are matched.
            if (newlist.size() == 0 && (finalClassDetailsBeanList == null || finalClassDetailsBeanList.size() == 0)) {
                // nothing selected before or now
                LogUtils.d("dissmiss");
            } else if ((newlist.size() == 0) && (finalClassDetailsBeanList != null && finalClassDetailsBeanList.size() > 0)) {
                //delete
                netWorkStack = new Stack<>();
                for (ClassDetailsBean cdb : finalClassDetailsBeanList) {
                    NetWorkClassOperation nwco = new NetWorkClassOperation();
                    nwco.setClassDetailsBean(cdb);
                    nwco.setRow(row);
                    nwco.setColumn(column);
                    nwco.setOperation(Common.OPERATION_CLASS_DELETE);
                    nwco.setView(viewholder);
                    netWorkStack.push(nwco);
                }
                if (netWorkStack != null && netWorkStack.size() > 0) {
                    ScheduleClassOperation(baseTableAdapter, employeWeekClassDetailsList_inner);
                }
            } else if ((newlist.size() >= 0) && (finalClassDetailsBeanList == null || finalClassDetailsBeanList.size() == 0)) {
                //add
                netWorkStack = new Stack<>();
                for (ClassDetailsBean cdb : newlist) {
                    NetWorkClassOperation nwco = new NetWorkClassOperation();
                    nwco.setClassDetailsBean(cdb);
                    nwco.setRow(row);
                    nwco.setColumn(column);
                    nwco.setOperation(Common.OPERATION_CLASS_CARETE);
                    nwco.setView(viewholder);
                    netWorkStack.push(nwco);
                }
                if (netWorkStack != null && netWorkStack.size() > 0) {
                    ScheduleClassOperation(baseTableAdapter, employeWeekClassDetailsList_inner);
                }
            } else {
                // update: drop matching classes from both lists, then update, create or delete the rest
                List<ClassDetailsBean> oldlist = new ArrayList<>(finalClassDetailsBeanList);
                int newsize = newlist.size();
                int oldsize = oldlist.size();

                netWorkStack = new Stack<>();
                // Each class found on both sides is swapped out of the active part of each list by
                // moving the last active element into its place and shrinking the sizes. Example:
                // old [A, B] and new [B, C] leave new [C] and old [A].
                for (int i = 0; i < newsize; i++) {
                    if(i==-1) break;
                    ClassDetailsBean newcdb = newlist.get(i);
                    for (int z = 0; z < oldsize; z++) {
                        ClassDetailsBean oldcdb = oldlist.get(z);
                        if (newcdb.getClassId() != null && newcdb.getClassId().equals(oldcdb.getClassId())) {
                            //index from 0
                            int index;
                            if(newsize > 0){
                                index = newsize -1;
                                if(index ==-1 || i == -1) break;
                                newlist.set(i,newlist.get(index));
                                newsize--;
                            }
                            oldlist.set(z,oldlist.get(oldsize-1));
                            oldsize--;

                            i--;
                            z = -1;
                        }
                    }
                }
                // Leftover new classes reuse leftover old records first: with old [A] and new [C],
                // record A is updated to class C under A's id. New classes beyond the old ones
                // become creates.
                for (int i = 0; i < newsize; i++) {
                    if(oldsize > 0){
                        ClassDetailsBean oldcdb = oldlist.get(oldsize-1);
                        ClassDetailsBean newcdb = newlist.get(i);
                        ClassDetailsBean cdb = new ClassDetailsBean();
                        cdb.setId(oldcdb.getId());
                        cdb.setClassId(newcdb.getClassId());
                        cdb.setEmployeId(newcdb.getEmployeId());
                        for(ClassDetailsBean finddb:finalClassDetailsBeanList){
                            // The man hours of an existing entry with the same class are carried
                            // over when one exists.
                            if(finddb.getClassId()!=null&&finddb.getClassId().intValue() == newcdb.getClassId().intValue() && finddb.getManHour()!=null) {
                                cdb.setManHour(finddb.getManHour());
                                break;
                            }
                        }
                        NetWorkClassOperation nwco = new NetWorkClassOperation();
                        nwco.setClassDetailsBean(cdb);
                        nwco.setRow(row);
                        nwco.setColumn(column);
                        nwco.setOperation(Common.OPERATION_CLASS_UPDATE);
                        nwco.setView(viewholder);
                        netWorkStack.push(nwco);
                        oldsize--;
                    }else{
                        ClassDetailsBean newcdb = newlist.get(i);
                        NetWorkClassOperation nwco = new NetWorkClassOperation();
                        nwco.setClassDetailsBean(newcdb);
                        nwco.setRow(row);
                        nwco.setColumn(column);
                        nwco.setOperation(Common.OPERATION_CLASS_CARETE);
                        nwco.setView(viewholder);
                        netWorkStack.push(nwco);
                    }
                }
                // Old records not reused by an update are deleted.
                for (int i = 0; i < oldsize; i++) {
                    ClassDetailsBean newcdb = oldlist.get(i);
                    NetWorkClassOperation nwco = new NetWorkClassOperation();
                    nwco.setClassDetailsBean(newcdb);
                    nwco.setRow(row);
                    nwco.setColumn(column);
                    nwco.setOperation(Common.OPERATION_CLASS_DELETE);
                    nwco.setView(viewholder);
                    netWorkStack.push(nwco);
                }

                if (netWorkStack != null && netWorkStack.size() > 0) {
                    ScheduleClassOperation(baseTableAdapter, employeWeekClassDetailsList_inner);
                }

            }
            // When the picker is still in continuous mode, selection moves on to the next cell to
            // fill.
            if (selectClassWindow.isShowing() && selectClassWindow.isContinutiy()) {
                checkNextClassToSet(row, column);
            }
        }

        /**
         * column + 1 skips to the right width, since the name column has index -1; the dp value is
         * multiplied by the density and rounded.
         */
        @Override
        public int getWidth(int column) {
            return Math.round(widths[column + 1] * density);
        }

        /**
         * The header row (-1) is 35 dp high and every other row 45 dp, both scaled by density.
         */
        @Override
        public int getHeight(int row) {
            int height =45;
            if (row == -1) {
                height = 35;
            } else {
                height = 45;
            }

            return Math.round(height * density);
        }

        /**
         * Row -1 and column -1 together give the corner cell (0), row -1 alone a day header (1),
         * column -1 alone a name cell (2) and anything else a body cell (3).
         */
        @Override
        public int getItemViewType(int row, int column) {
            int itemViewType;

            if (row == -1 && column == -1) {
                itemViewType = 0;
            } else if (row == -1) {
                itemViewType = 1;
            } else if (column == -1) {
                itemViewType = 2;
            } else {
                itemViewType = 3;
            }

            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        private void setText(TextView view, String text) {
                view.setText(text);
        }
    }
}
