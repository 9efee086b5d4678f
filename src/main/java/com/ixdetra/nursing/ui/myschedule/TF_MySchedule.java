/*
 * Shows the logged-in employee's shifts on a month and week calendar, along with panels for the
 * selected day's own shift names, per-class tabs with headcounts, notices, and a month total
 * fetched over HTTP. initView sets up the views, enters the loading state and has classController
 * query a three-month range. Integer EventBus events later reach onEventMainThread, which rebuilds
 * every panel through initCurrentData and fills the month view's cache through scheduleSwitchData.
 * Picking a date moves mSelecteDate and re-renders the panels. Paging months moves mSwitchDate
 * and, after two steps in one direction, queries another two-month window. These callbacks share
 * mSelecteDate, mSwitchDate, myEmployesBean and forword, and clickgetData must have set
 * myEmployesBean before paging queries or the shift labels do anything.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ClassesNoticeListAdapter;
import com.ixdetra.nursing.adapter.ListBaseAdapter;
import com.ixdetra.nursing.adapter.PersonalTotalListAdapter;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.PersonalTotalBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.dao.MessageController;
import com.ixdetra.nursing.expview.HorizontalScrollViewAdapter;
import com.ixdetra.nursing.expview.MyHorizontalScrollView;
import com.ixdetra.nursing.expview.datepicker.calendar.cons.DPMode;
import com.ixdetra.nursing.expview.datepicker.calendar.views.MonthView;
import com.ixdetra.nursing.expview.datepicker.calendar.views.ScrollLayout;
import com.ixdetra.nursing.expview.datepicker.calendar.views.WeekView;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.ui.mainmenu.NA_MainActivity;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class TF_MySchedule extends BaseFragment implements MonthView.OnDateChangeListener, MonthView
        .OnDatePickedListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ListBaseAdapter.OnItemClickLitener {


    /**
     * Month grid that reports month changes, paging and picks to this fragment; its mCManager is
     * the cache filled in the map event handler.
     */
    private MonthView monthView;
    private WeekView weekView;
    private LinearLayout weekTxt;
    /**
     * Placeholder shown instead of mRecycler when the selected day has no notices.
     */
    @ViewInject(R.id.lly_nonotice)
    private LinearLayout lly_nonotice;
    /**
     * Placeholder shown instead of recycler_total when there is no monthly total to list.
     */
    @ViewInject(R.id.lly_nototal)
    private LinearLayout lly_nototal;
    private ImageView ib_setschedule;

    private TextView tv_class1, tv_class2, tv_class3;
    @Nullable
    private TextView tv_operationclass;
    @Nullable
    private MyHorizontalScrollView mHorizontalScrollView;
    private HorizontalScrollViewAdapter mHorizontalAdapter;
    private PersonalTotalListAdapter personalTotalListAdapter;
    private ClassesNoticeListAdapter mMessageAdapter;
    @ViewInject(R.id.main_ScrollLayout)
    private ScrollLayout main_ScrollLayout;
    private Toolbar toolbar;
    private RecyclerView mRecycler;
    private RecyclerView recycler_total;
    private TabLayout class_tab_layout;


    /**
     * Also serves as the loading indicator: it spins and is disabled while data loads, and is idle
     * and enabled again once initCurrentData runs.
     */
    @ViewInject(R.id.fragment_swiperefreshlayout)
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Day whose shifts, tabs, notices and month total are shown; today at setup, replaced in
     * onDatePicked.
     */
    LocalDate mSelecteDate = null;
    /**
     * Last result of getClassDateByEmployeId for mSelecteDate; a record with an empty reason
     * counts as a worked shift.
     */
    List<ClassDetailsBean> todayClassDetails;


    MessageController messageController;
    ClassController classController;
    EmployesController employesController;
    /**
     * Set by setMySchuleClass; decides which screen the tv_operationclass tap opens, and stays
     * false until a day has been rendered.
     */
    boolean isCurrentHasClass ;
    @ViewInject(R.id.tv_classdate)
    private TextView tv_classdate;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Employee record for the logged-in user, looked up in clickgetData; while null, no range
     * queries run and the shift labels stay blank.
     */
    EmployesBean myEmployesBean;
    private Calendar now;
    /**
     * Month being viewed, as the first of that month once onDateChange has run (at setup it is
     * simply today); used to fill the calendar cache and to centre reloads.
     */
    LocalDate mSwitchDate = null;
    /**
     * Optional callback told whether the selected day has a worked shift; only the one-argument
     * constructor sets it, so every use checks for null.
     */
    public OnHasClassListerner onHasClassListerner;
    /**
     * Fragments need a public no-argument constructor for recreation; this one leaves
     * onHasClassListerner null.
     */
    public TF_MySchedule() {
    }
    public TF_MySchedule(OnHasClassListerner onHasClassListerner) {
        this.onHasClassListerner = onHasClassListerner;

    }
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_tf__my_schedule;
    }

    @Override
    protected void onBack() {

    }

    /**
     * setRetainInstance keeps this instance, with its controllers and state fields, across
     * configuration changes; the view is still rebuilt, so initView fetches every view reference
     * again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        messageController = new MessageController(getActivity());
        classController = new ClassController(getContext());
        employesController = new EmployesController(getContext());
    }

    /**
     * Pairs with the registration in onViewCreated; without it the retained instance would keep
     * receiving events for views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registration comes before initView, because initView ends by starting a query whose results
     * are handled by the event methods below.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        initView(view);
    }

    /**
     * Wires calendars, lists and listeners, then enters the loading state and requests data; the
     * panels stay empty until an event leads to initCurrentData.
     */
    private void initView(View view) {
        mToolbar.setVisibility(View.GONE);
        mToolbar.setNavigationIcon(R.mipmap.icon_paiban);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.ToastMessageShow("toolbar");
            }
        });
        now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added: a stored month of 2 shows as 3 after the
        // year and a dot.
        title.setText((now.get(Calendar.YEAR))  + "." + (now.get(Calendar.MONTH) + 1));
        mSelecteDate = LocalDate.now();
        mSwitchDate = mSelecteDate;
        monthView = (MonthView) view.findViewById(R.id.month_calendar);
        weekView = (WeekView) view.findViewById(R.id.week_calendar);
        weekTxt = (LinearLayout) view.findViewById(R.id.week_text);
        monthView.setDPMode(DPMode.SINGLE);
        // Both calendars take the one-based month; monthView also reports month changes and
        // paging, while weekView reports only picks.
        monthView.setDate(now.get(Calendar.YEAR), (now.get(Calendar.MONTH) + 1));
        monthView.setFestivalDisplay(true);
        monthView.setTodayDisplay(true);
        monthView.setDeferredDisplay(true);
        monthView.setOnDateChangeListener(this);
        monthView.setOnDatePickedListener(this);
        weekView.setDPMode(DPMode.SINGLE);
        weekView.setDate(now.get(Calendar.YEAR), (now.get(Calendar.MONTH) + 1));
        weekView.setFestivalDisplay(true);
        weekView.setTodayDisplay(true);
        weekView.setOnDatePickedListener(this);
        ib_setschedule = (ImageView) view.findViewById(R.id.ib_setschedule);
        tv_operationclass = (TextView) view.findViewById(R.id.tv_operationclass);
        class_tab_layout = (TabLayout) view.findViewById(R.id.class_tab_layout);
        tv_class1 = (TextView) view.findViewById(R.id.tv_class1);
        tv_class2 = (TextView) view.findViewById(R.id.tv_class2);
        tv_class3 = (TextView) view.findViewById(R.id.tv_class3);
        mHorizontalScrollView = (MyHorizontalScrollView) view
                .findViewById(R.id.horizontalScrollView);

        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler_total = (RecyclerView) view.findViewById(R.id.recycler_total);

        tv_operationclass.setOnClickListener(this);

        ib_setschedule.setOnClickListener(this);

        mSwipeRefreshWidget.setColorSchemeResources(
                R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        main_ScrollLayout.setSwipeRefreshWiew(mSwipeRefreshWidget);
        monthView.setSwipeRefreshWiew(mSwipeRefreshWidget);
        // A LayoutManager can be attached to only one RecyclerView at a time, so each list gets
        // its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), OrientationHelper
                .VERTICAL, false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(),
                OrientationHelper
                        .VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setHasFixedSize(true);
        recycler_total.setLayoutManager(layoutManager2);
        recycler_total.setItemAnimator(new DefaultItemAnimator());
        recycler_total.setHasFixedSize(true);

        mMessageAdapter = new ClassesNoticeListAdapter();
        personalTotalListAdapter = new PersonalTotalListAdapter();

        mRecycler.setAdapter(mMessageAdapter);
        recycler_total.setAdapter(personalTotalListAdapter);
        mMessageAdapter.setOnItemClickLitener(this);


        // The loading state disables pull-to-refresh until initCurrentData calls
        // setSwipeRefreshLoadedState.
        setIsShowHead();
        setSwipeRefreshLoadingState();

        // Queries the month before today's month through the end of the month after it.
        clickgetData(mSelecteDate);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }


    /**
     * Shows the spinner and disables the gesture so a second pull can't start during a load; both
     * state methods do nothing when the widget is null.
     */
    public void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshWidget != null) {
            mSwipeRefreshWidget.setRefreshing(true);
            mSwipeRefreshWidget.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshWidget != null) {
            mSwipeRefreshWidget.setRefreshing(false);
            mSwipeRefreshWidget.setEnabled(true);
        }
    }

    /**
     * A pull reloads all of the user's shifts through InitDataController instead of the range
     * query, and records an analytics event. The spinner clears only when initCurrentData runs. On
     * EVENTBUS_Q_ALLCLASS_SUCCESS_FORINIT the Integer background handler follows up with
     * clickgetData.
     */
    @Override
    public void onRefresh() {
        setSwipeRefreshLoadingState();
        InitDataController initDataController = new InitDataController(getActivity());
        initDataController.queryMyClassAll();
        MobclickAgent.onEventValue(appContext, "queryMyClassAll", null, 1);
    }


    /**
     * Keeps exactly one of the notice list and its placeholder visible; setShowTotalRecycler does
     * the same for the totals.
     */
    private void setShowRecycler(boolean isshow) {
        if (isshow) {
            mRecycler.setVisibility(View.VISIBLE);
            lly_nonotice.setVisibility(View.GONE);
        } else {
            mRecycler.setVisibility(View.GONE);
            lly_nonotice.setVisibility(View.VISIBLE);
        }

    }

    private void setShowTotalRecycler(boolean isshow) {
        if (isshow) {
            recycler_total.setVisibility(View.VISIBLE);
            lly_nototal.setVisibility(View.GONE);
        } else {
            recycler_total.setVisibility(View.GONE);
            lly_nototal.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the schedule button no matter the case; called at setup and on
     * EVENTBUS_ISNURSINGHEAD_SHOW.
     */
    private void setIsShowHead() {

            ib_setschedule.setVisibility(View.VISIBLE);

    }

    /**
     * Runs when the grid moves to another month: it re-enables pull-to-refresh, updates both
     * titles and stores the first of that month. Here month is one-based, as new LocalDate
     * requires, unlike Calendar.MONTH in initView.
     */
    @Override
    public void onDateChange(int year, int month) {
        mSwipeRefreshWidget.setEnabled(true);
        mRepleace_toolbar.setText((year) + "." + (month));
        title.setText((year) + "." + (month));
        mSwitchDate = new LocalDate(year, month, 1);
    }

    // Months paged away from the last loaded range; reload after two steps in one direction
    int forword = 0;

    /**
     * Each forward step adds one to forword, and the second step in a row queries two months from
     * the reported month, then resets the counter. Example: starting from month M, after
     * clickgetData loaded M-1 to M+1, two steps report M+2, so the query runs from the first of
     * M+2 to the last day of M+3. A step back in between cancels one forward step.
     */
    @Override
    public void onCommingNext(int year, int month) {

        if (myEmployesBean != null) {
            forword++;
            if (forword == 2) {
                LocalDate dt = new LocalDate(year, month, 1);
                classController.queryMyClassDetails("" + myEmployesBean.getId(), dt.toString
                                ("yyyyMMdd"),
                        dt.plusMonths(2).minusDays(1).
                                toString("yyyyMMdd"));
                forword = 0;
            }

        }
    }

    /**
     * Mirror of onCommingNext: the second backward step in a row queries the two months before the
     * reported month. Example: reported month 6 gives the first of month 4 through the last day of
     * month 5.
     */
    @Override
    public void onCommingPrev(int year, int month) {

        if (myEmployesBean != null) {
            forword--;
            if (forword == -2) {
                LocalDate dt = new LocalDate(year, month, 1);
                classController.queryMyClassDetails("" + myEmployesBean.getId(), dt.minusMonths
                                (2).toString("yyyyMMdd"),
                        dt.minusDays(1).toString("yyyyMMdd"));
                forword = 0;
            }


        }
    }

    /**
     * Parses the picked yyyy.MM.dd string, shows it with the weekday name of the default locale,
     * and moves mSelecteDate. On a parse failure the old date stays but the panels are still
     * rebuilt. runOnUiThread runs initCurrentData at once when already on the UI thread.
     */
    @Override
    public void onDatePicked(String date) {
        try {

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd");
            SimpleDateFormat format2 = new SimpleDateFormat("EEEE");
            Date choosedate = format1.parse(date);

            tv_classdate.setText("班次 (" + date + format2.format(choosedate) + ")");
            mSelecteDate = LocalDate.fromDateFields(choosedate);

        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initCurrentData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Without a stored department that has an id, shows a toast and switches the host
            // NA_MainActivity to tab index 2 instead of opening scheduling.
            case R.id.ib_setschedule:
                InitDataController initDataController = new InitDataController(getActivity());
                DepartmentBean departmentBean = initDataController.getDepartment();

                if (departmentBean == null || departmentBean.getId() == null) {
                    UIHelper.ToastMessageShow("请先创建或加入科室");
                    ((NA_MainActivity) getActivity()).onTabItemClick(2);
                    return;
                } else {
                    UIHelper.goScheduleClassActivity(getContext());
                }


                break;
            // Uses goClassOperation when the day has a worked shift and goClassExpectOperation
            // otherwise, passing the day as yyyy-MM-dd.
            case R.id.tv_operationclass:

                if (isCurrentHasClass) {
                    UIHelper.goClassOperation(getActivity(), mSelecteDate.toString
                            ("yyyy-MM-dd"));
                } else {
                    UIHelper.goClassExpectOperation(getActivity(), mSelecteDate.toString
                            ("yyyy-MM-dd"));
                }
                break;
        }
    }

    /**
     * Fills up to three shift labels for mSelecteDate and sets isCurrentHasClass, the operation
     * label and the listener result. Apart from clearing the labels, it does nothing while
     * myEmployesBean is null.
     */
    private void setMySchuleClass() {
        // Cleared first so names from the previously shown day never linger.
        tv_class1.setText("");
        tv_class2.setText("");
        tv_class3.setText("");
        if (myEmployesBean != null) {
            // The date is passed as its eight-digit yyyyMMdd string parsed to an int, the key
            // format the class queries use.
            todayClassDetails = classController.getClassDateByEmployeId(myEmployesBean.getId(),
                    Integer.parseInt(mSelecteDate.toString("yyyyMMdd")));
            if (todayClassDetails != null && todayClassDetails.size() > 0) {
                boolean ishas = false;
                for (ClassDetailsBean detailsBean : todayClassDetails) {
                    // Uses TextUtils.isEmpty, so a reason of "" counts as worked here, while the
                    // label checks below need the reason to be null. Example: records with reasons
                    // "" and null set ishas, leave tv_class1 blank and name tv_class2.
                    if (detailsBean != null && TextUtils.isEmpty(detailsBean.getReason())) {
                        ishas = true;
                    }
                }

                if (ishas) {
                    tv_operationclass.setText("申请调班");
                    tv_operationclass.setVisibility(View.VISIBLE);
                    isCurrentHasClass = true;
                    if(onHasClassListerner!=null){
                        onHasClassListerner.onHasClass(mSelecteDate, true);
                    }
                    // Each of the first three records gets a label only when its class id is set
                    // and its reason is null; positions 1 and 2 are also guarded by size and null
                    // checks.
                    if (todayClassDetails.get(0).getClassId() != null && (todayClassDetails.get(0)
                            .getReason() == null)) {
                        tv_class1.setText(todayClassDetails.get(0).getName());
                    }
                    if (todayClassDetails.size() >= 2 && todayClassDetails.get(1) != null &&
                            (todayClassDetails.get(1)
                                    .getReason() == null) &&
                            todayClassDetails
                                    .get(1).getClassId() != null) {
                        tv_class2.setText(todayClassDetails.get(1).getName());
                    }
                    if (todayClassDetails.size() >= 3 && todayClassDetails.get(2) != null &&
                            (todayClassDetails.get(2)
                                    .getReason() == null) &&
                            todayClassDetails
                                    .get(2).getClassId() != null) {
                        tv_class3.setText(todayClassDetails.get(2).getName());
                    }
                } else {
                    // Every record here has a non-empty reason, so the day holds only requests;
                    // the first record's class name is shown with a prefix, and the operation
                    // label is hidden.
                    if (classController.getClassBeanById(todayClassDetails.get(0).getClassId()) !=
                            null) {
                        tv_class1.setText("期望班次:" + classController.getClassBeanById
                                (todayClassDetails.get(0)
                                        .getClassId()).getName());
                    }
                    tv_operationclass.setText("期望班次");
                    tv_operationclass.setVisibility(View.GONE);
                    isCurrentHasClass = false;
                    if(onHasClassListerner!=null){
                        onHasClassListerner.onHasClass(mSelecteDate, false);
                    }

                }
            } else {
                // No records at all: the label is offered for entering an expected shift, and the
                // listener hears false.
                tv_operationclass.setVisibility(View.VISIBLE);
                tv_operationclass.setText("期望班次");
                isCurrentHasClass = false;
                if(onHasClassListerner!=null){
                    onHasClassListerner.onHasClass(mSelecteDate, false);
                }
            }
        }


    }


    /**
     * Rebuilds the class tabs for mSelecteDate, one per non-deleted class with an abstract name,
     * labelled with the day's count when it is non-zero. For example, a count of 3 shows as the
     * name, a colon and 3, and a count of 0 shows the bare name. tabClasses is filled in tab
     * order, so a tab position indexes its class.
     */
    private void setAllClassData() {
        // Clearing first keeps repeated calls from stacking duplicate tabs.
        class_tab_layout.removeAllTabs();

        final List<ClassBean> classlist = classController.getAllClassesExcDelete();
        if (classlist != null) {
            final List<ClassBean> tabClasses = new ArrayList<ClassBean>();
            for (ClassBean cb : classlist) {
                if (cb.getAbstractName() != null) {
                    tabClasses.add(cb);
                    int count = classController.getCountByClassId(cb.getId(), Integer.parseInt
                            (mSelecteDate.toString("yyyyMMdd")));
                    if (count != 0) {
                        // Tabs are added unselected, so building the list fires no selection; the
                        // select call below then fills the strip once.
                        class_tab_layout.addTab(class_tab_layout.newTab().setText(cb
                                .getAbstractName() + ":" + count), false);
                    } else {
                        class_tab_layout.addTab(class_tab_layout.newTab().setText(cb
                                .getAbstractName()), false);
                    }

                }
            }

            class_tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Holds employees of the tapped class whose record for the day has a null
                    // reason; unknown employee ids are dropped, so list positions match the
                    // strip's items.
                    final List<EmployesBean> employesBeanList = new ArrayList<EmployesBean>();
                    List<ClassDetailsBean> classDetails = classController.getClassDateByClassId
                            (tabClasses.get
                                    (tab
                                            .getPosition())
                                    .getId(), Integer.parseInt(mSelecteDate.toString("yyyyMMdd")));
                    if (classDetails != null && classDetails.size() > 0) {
                        for (ClassDetailsBean cb : classDetails) {
                            if (cb.getReason() == null) {
                                EmployesBean eb = employesController.getEmployesBeanById(cb
                                        .getEmployeId());
                                if (eb != null) {
                                    employesBeanList.add(eb);
                                }
                            }
                        }

                        if (employesBeanList.size() > 0) {
                            mHorizontalAdapter = new HorizontalScrollViewAdapter(getContext(),
                                    employesBeanList);
                            mHorizontalScrollView.initDatas(mHorizontalAdapter);
                            mHorizontalScrollView.setVisibility(View.VISIBLE);
                            mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView
                                    .OnItemClickListener() {
                                @Override
                                public void onClick(View view, int pos) {
                                    // Tapping a person opens a phone dialog only when a telephone
                                    // number is stored.
                                    EmployesBean eb = employesBeanList.get(pos);
                                    if (eb != null && eb.getTelephone() != null) {
                                        UIHelper.getTelDialog(getActivity(), eb.getTelephone())
                                                .show();
                                    }
                                }
                            });
                        } else {
                            // With nobody to show, the strip is hidden and its click listener
                            // removed, so taps can't reach the stale list.
                            mHorizontalScrollView.setVisibility(View.GONE);
                            mHorizontalScrollView.setOnItemClickListener(null);
                        }
                    } else {
                        mHorizontalScrollView.setVisibility(View.GONE);
                        mHorizontalScrollView.setOnItemClickListener(null);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Selecting the first tab fires onTabSelected for it, so the strip shows that class's
            // staff at once.
            if (class_tab_layout.getTabCount() > 0) {
                class_tab_layout.getTabAt(0).select();
            }
        }

    }


    /**
     * Refreshes myEmployesBean, then queries three months around clickdate's month: the month
     * before it through the end of the month after it. Example: a date in month 6 gives the first
     * of month 5 through the last day of month 7. It can run off the main thread via the Integer
     * background handler.
     */
    private void clickgetData(LocalDate clickdate) {
        myEmployesBean = employesController.getEmployeByUserId(appContext.getUserBean().getId());
        if (myEmployesBean != null) {
            LocalDate dt = new LocalDate(clickdate.getYear(), clickdate.getMonthOfYear(), 1);
            classController.queryMyClassDetails("" + myEmployesBean.getId(), dt.minusMonths(1)
                            .toString("yyyyMMdd"),
                    dt.plusMonths(2).minusDays(1).
                            toString("yyyyMMdd"));
        }
    }

    /**
     * EventBus calls this on a background thread for map events, but scheduleSwitchData also calls
     * it directly on the main thread. Unless the map marks a tab click on CLASSES_TAB_POSITION, a
     * yyyyMMdd integer under EVENTBUS_ADDDATA_TOMEMORY makes the month view cache that month and
     * the next two. Example: a date in month 11 loads months 11, 12 and month 1 of the next year,
     * because plusMonths rolls the year over.
     */
    public void onEventBackgroundThread(HashMap<Integer, Integer> event) {
        if (event.get(Common.MAIN_TAB_ONCLICK) == null || event.get(Common.MAIN_TAB_ONCLICK) !=
                Common.CLASSES_TAB_POSITION) {
            if (event.get(Common.EVENTBUS_ADDDATA_TOMEMORY) != null) {
                int d = event.get(Common.EVENTBUS_ADDDATA_TOMEMORY);
                String datestr = String.valueOf(d);
                if (datestr != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    try {
                        Date date = sdf.parse(datestr);
                        LocalDate ld = LocalDate.fromDateFields(date);
                        for (int i = 0; i < 3; i++) {
                            LocalDate tmp = ld.plusMonths(i);
                            monthView.mCManager.initMemoryData(tmp.getYear(), tmp
                                    .getMonthOfYear());
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * EventBus delivers these on the main thread. Common.referdata and EVENTBUS_Q_MYCLASSDETAILS
     * both rebuild the panels and refill the calendar cache for the viewed month.
     * EVENTBUS_ISNURSINGHEAD_SHOW only re-shows the schedule button.
     */
    public void onEventMainThread(Integer event) {

        if (Common.referdata == event) {
            initCurrentData();
            scheduleSwitchData();
        }
        if (Common.EVENTBUS_Q_MYCLASSDETAILS == event.intValue()) {
            initCurrentData();
            scheduleSwitchData();
        }
        if (Common.EVENTBUS_ISNURSINGHEAD_SHOW == event.intValue()) {
            setIsShowHead();
        }

    }

    /**
     * After a full load, clickgetData runs for mSwitchDate, so the range reloaded is centred on
     * the month being viewed, not on the selected day.
     */
    public void onEventBackgroundThread(Integer event) {
        if (Common.EVENTBUS_Q_ALLCLASS_SUCCESS_FORINIT == event.intValue()) {
            clickgetData(mSwitchDate);
        }
    }

    /**
     * Calls the map handler directly, so here the caching for mSwitchDate's month and the next two
     * runs on the calling thread; invalidate then redraws the grid with it.
     */
    private void scheduleSwitchData() {
        HashMap<Integer, Integer> hashMap = new HashMap<>();
        hashMap.put(Common.EVENTBUS_ADDDATA_TOMEMORY, Integer.parseInt(mSwitchDate.toString("yyyyMMdd")));
        onEventBackgroundThread(hashMap);
        monthView.invalidate();

    }

    /**
     * Ends the loading state, then redraws the shift labels, tabs and notices from local data.
     * Last, it requests the HTTP total from the first to the last day of mSelecteDate's month; for
     * example, a February day in a leap year gives ...0201 to ...0229.
     */
    private void initCurrentData() {
        setSwipeRefreshLoadedState();
        setMySchuleClass();
        setAllClassData();
        getNoticeData();
        if (myEmployesBean != null) {
            personalClassTotal("" + myEmployesBean.getId(), mSelecteDate.dayOfMonth()
                            .withMinimumValue().toString
                                    ("yyyyMMdd"),
                    mSelecteDate.dayOfMonth().withMaximumValue().toString
                            ("yyyyMMdd"));
        }
    }


    /**
     * Reads type 4000 messages from the start of mSelecteDate up to the start of the next day, as
     * millisecond times taken from midnights in the default time zone. The list is cleared and
     * notified first, so the old day's notices vanish even when nothing is found.
     */
    private void getNoticeData() {
        String start = mSelecteDate.toString("yyyyMMdd");
        String end = mSelecteDate.plusDays(1).toString("yyyyMMdd");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        Date startdate = null;
        Date enddate = null;
        try {
            startdate = format1.parse(start);
            enddate = format1.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<MessageBean> list = messageController.getMessageListByTypeId(4000, startdate
                .getTime(), enddate.getTime());

        mMessageAdapter.mDatas.clear();
        mMessageAdapter.notifyDataSetChanged();
        if (list != null && list.size() > 0) {
            setShowRecycler(true);
            mMessageAdapter.mDatas.addAll(list);
            mMessageAdapter.notifyDataSetChanged();
        } else {
            setShowRecycler(false);
        }
    }


    /**
     * Fetches this employee's shift totals for the date range. Without a stored department the
     * empty view is shown instead.
     */
    public void personalClassTotal(String employeId, String startDate, String endDate) {

        String url = URLs.personalClassTotal(getActivity());
        InitDataController initDataController = new InitDataController(getActivity());
        DepartmentBean departmentBean = initDataController.getDepartment();
        if (departmentBean == null) {
            setShowTotalRecycler(false);
            return;
        }
        // The access token, employee, department and the yyyyMMdd range are all sent as GET query
        // parameters.
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("employeId", employeId);
        rq.addQueryStringParameter("departmentId", "" + departmentBean.getId());
        rq.addQueryStringParameter("startDate", startDate);
        rq.addQueryStringParameter("endDate", endDate);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack
                (getActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessData(String data) {
                // A null body or the literal empty array shows the placeholder. Any other body is
                // parsed with the shared Gson setup and replaces the list contents.
                if (data != null && !data.equals("[]")) {
                    Gson gson = GsonBuilderUtil.create();
                    List<PersonalTotalBean> list = gson.fromJson(data, new TypeToken<List<PersonalTotalBean>>() {
                    }.getType());
                    personalTotalListAdapter.mDatas.clear();
                    if (list != null && list.size() > 0) {
                        personalTotalListAdapter.mDatas.addAll(list);
                        personalTotalListAdapter.notifyDataSetChanged();
                        setShowTotalRecycler(true);
                    }

                } else {
                    setShowTotalRecycler(false);
                }
            }

            // Any response this callback routes to onOtherStatusData hides the list behind its
            // placeholder.
            @Override
            public void onOtherStatusData(String excdata) {
                setShowTotalRecycler(false);
            }
        });

    }
      /**
       * Lets a host learn, for each rendered day, whether setMySchuleClass found a worked shift;
       * hasClass is false for days that have only requests or no records at all.
       */
      public interface  OnHasClassListerner{

          void onHasClass(LocalDate localDate, boolean hasClass);
         
      }
}
