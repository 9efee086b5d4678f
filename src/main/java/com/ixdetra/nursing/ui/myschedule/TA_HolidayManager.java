/*
 * Shows, for one selected week, each employee's preRestManHour value and lets the user set it.
 * initView finds this week's Monday and fills the week spinner with 50 weeks on either side of it.
 * initRecycleView then sets up the list, picks the employee list once and calls getData. getData
 * fetches the department's rest-holiday records for the week and joins them to employesBeanList by
 * employee id, building adapterList for the adapter. Tapping a row opens a numeric dialog whose
 * value setRestholidayToServer sends as a create or update, then reloads via getData. currentDate,
 * the week picked in the spinner, is read by both requests.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.HolidayManagerItemAdapter;
import com.ixdetra.nursing.bean.DateTimeWeekInfo;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployeWeekRestHolidayDetails;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.RestHolidayBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.expview.CBSwipeRefreshLayout;
import com.ixdetra.nursing.expview.ninespinner.NiceSpinner;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TA_HolidayManager extends NA_ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.swipe_refresh_widget)
    CBSwipeRefreshLayout  swipe_refresh_widget;
    @ViewInject(R.id.recycle_view)
    RecyclerView recycle_view;
    @ViewInject(R.id.iv_nodata)
    protected ImageView iv_nodata;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    private HolidayManagerItemAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    DateTime mondaytime;
    DateTime weeklastday;
    DateTime currentDate;
    @ViewInject(R.id.currentWeekInfo)
    NiceSpinner currentWeekInfo;
    /**
     * Rebuilt on every successful load; a tapped row's position indexes into it, so it must match
     * what the adapter shows.
     */
    List<EmployeWeekRestHolidayDetails> adapterList;
    List<EmployesBean> employesBeanList;
    private   ImageView lly_nototal;


    /**
     * Weeks on each side of the current one, and also the spinner index of the current week:
     * indices 0 to 49 are 50 to 1 weeks back, and index 50 is this week.
     */
    int selecte=50;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_holidaymanager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("假期管理");
        setToolbarBackClose(R.mipmap.tab_back);

        initView();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void initView() {
        DateTime nowTime=new DateTime();
        // Joda numbers days 1 (Monday) to 7 (Sunday); on a Thursday the value is 4, so 3 days are
        // subtracted to reach Monday.
        int todayWeek=nowTime.dayOfWeek().get();

        if (todayWeek==1) {
            System.out.println("today is week 1");
            // mondaytime keeps the current time of day, which is why the check in initRecycleView
            // takes withTimeAtStartOfDay before comparing.
            mondaytime = DateTime.now();
        }else {
            int subday = todayWeek - 1;
            mondaytime = DateTime.now().minusDays(subday);
        }

        System.out.println("今天"+nowTime.toString("MM.dd"));
        System.out.println("这周开始日"+mondaytime.toString("MM.dd")+"周"+mondaytime.dayOfWeek().get());
        weeklastday=mondaytime.plusDays(6);

       currentDate=mondaytime;
        final ArrayList<DateTimeWeekInfo> toList = new ArrayList<>();
        // Counting i down from selecte adds the oldest week first, so the list runs in date order.
        for (int i = selecte; i >0; i--) {
            toList.add(new DateTimeWeekInfo(mondaytime.minusWeeks(i)));
        }

        // Starting at i = 0 puts this week at index selecte, giving 100 entries that reach 49
        // weeks ahead.
        for (int i = 0; i<selecte; i++) {
            toList.add(new DateTimeWeekInfo(mondaytime.plusWeeks(i)));
        }
        currentWeekInfo.attachDataSource(toList);


        currentWeekInfo.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every spinner pick moves currentDate and reloads only the holiday records.
                currentDate=toList.get(position).getDateTime();
                getData();
            }
        });

        currentWeekInfo.setSelectedIndexByListView(selecte);


        initRecycleView();

    }

    private void initRecycleView() {
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mSwipeRefreshWidget.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        lly_nototal = (ImageView) findViewById(R.id.lly_nototal);


        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new HolidayManagerItemAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new HolidayManagerItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Rows exist only after a successful load, so a tap before that does nothing.
                if (adapterList != null && adapterList.size() > 0) {

                    final  RestHolidayBean restHolidayBean = adapterList.get(position).getRestHolidayBean();

                    final EmployesBean employe =adapterList.get(position).getEmployesBean();


                    AlertDialog.Builder builder = new AlertDialog.Builder(TA_HolidayManager.this);


                    builder.setTitle("设置上周余假");


                    final EditText editText = new EditText(TA_HolidayManager.this);
                    // The key listener allows digits and one decimal point but no sign, and the
                    // length filter caps input at 5 characters, e.g. "12.5".
                    editText.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editText.setKeyListener(DigitsKeyListener.getInstance(false,true));
                    editText.setMaxEms(4);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    // An existing record's value is prefilled so the user edits it rather than
                    // typing it from scratch.
                    if (restHolidayBean!=null && restHolidayBean.getPreRestManHour() != null) {

                        editText.setText(restHolidayBean.getPreRestManHour() + "");

                    }

                    builder.setView(editText);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // AlertDialog closes on a button press, so an empty entry just closes
                            // the dialog without a request.
                            if (!TextUtils.isEmpty(editText.getText().toString())) {
                                float hour = 0;
                                try {
                                    // Input the key listener still lets through, such as a lone
                                    // ".", fails here and is rejected with a toast.
                                    hour = Float.parseFloat(editText.getText().toString());
                                } catch (Exception e) {
                                    UIHelper.ToastMessageShow("请输入数字");
                                    return;
                                }

                                // A null bean means the employee has no record for this week yet,
                                // and setRestholidayToServer then creates one instead of updating.
                                if (restHolidayBean == null) {

                                    setRestholidayToServer(restHolidayBean, employe, hour);
                                } else {
                                    setRestholidayToServer(restHolidayBean, employe, hour);
                                }

                            }
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    //设置光标至于文字末尾
                    editText.setSelection(editText.getText().length());

                    AlertDialog dialog= builder.create();

                    dialog.show();



                }

            }

        });


        EmployesController employesController=new EmployesController(this);
        // The employee list is chosen once, based on the current week. Picking another week in the
        // spinner does not pick the list again. The end point is the start of the day after the
        // week's Sunday, so it has not passed while the current week lasts.
        if (!mondaytime.plusDays(7).withTimeAtStartOfDay().isBeforeNow()) {
            // getEmployesList is used for the current week, and getEmployesAllList once the week
            // has passed.
            employesBeanList = employesController.getEmployesList();
        }else {
            employesBeanList = employesController.getEmployesAllList();
        }

        getData();

    }



    public void getData() {

        String url = URLs.restholiday(this);

        InitDataController initDataController=new InitDataController(appContext);
        DepartmentBean departmentBean=initDataController.getDepartment();

        EmployesController employesController=new EmployesController(this);

        employesController.getEmployeByUserId(appContext.getUserBean().getId());



        RequestParams rq = new RequestParams();

        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());


        // The department comes from locally stored init data, and its id scopes the records to one
        // department.
        rq.addQueryStringParameter("departmentId", departmentBean.getId()+ "");

        // Week 7 is padded to "07" and appended to the four-digit year, so weekOrder always has
        // six digits. getWeekyear is the ISO week-based year, so it always matches the ISO week.
        int year=currentDate.getWeekyear();
        String week=currentDate.getWeekOfWeekyear()+"";

        if (week.length()<2){
            week="0"+week;
        }
        rq.addQueryStringParameter("weekOrder",year+week);



        // onStart hides the footer and shows the refresh spinner until a success or failure
        // callback resets it.
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(appContext) {
            @Override
            public void onStart() {
                mAdapter.isShowFooter(false);
                setSwipeRefreshLoadingState();
            }

            @Override
            public void onSuccessData(String data) {

                    Gson gson = GsonBuilderUtil.create();

                    try {

                        adapterList = new ArrayList<EmployeWeekRestHolidayDetails>();

                        List<RestHolidayBean> newsList = null;

                        // A reply that is not a JSON list throws, which the catch turns into the
                        // load-failure path.
                        newsList = gson.fromJson(data, new TypeToken<List<RestHolidayBean>>() {
                        }.getType());



                        // One row per known employee, in list order, whether or not a record
                        // exists; records for employees not in the list are not shown.
                        if (employesBeanList != null && employesBeanList.size() > 0) {

                            for (EmployesBean eb : employesBeanList) {
                                EmployeWeekRestHolidayDetails restHolidayDetails = new EmployeWeekRestHolidayDetails();
                                restHolidayDetails.setEmployesBean(eb);

                                // If several records match one employee, the last one wins; a null
                                // parse result fails here only when there is at least one
                                // employee.
                                for (RestHolidayBean restHolidayBean : newsList) {
                                    // Comparing intValue() avoids comparing Integer objects by
                                    // identity; eb.getId() must not be null.
                                    if (restHolidayBean.getEmployeId() != null && restHolidayBean.getEmployeId().intValue() == eb.getId().intValue()) {
                                        restHolidayDetails.setRestHolidayBean(restHolidayBean);
                                    }
                                }
                                adapterList.add(restHolidayDetails);
                            }
                        }

                        mAdapter.isShowFooter(false);
                        mAdapter.setmDate(adapterList);

                        setSwipeRefreshLoadedState();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoadFailMsg();
                        setSwipeRefreshLoadedState();
                    }
            }

            @Override
            public void onOtherStatusData(String excdata) {
                showLoadFailMsg();
                setSwipeRefreshLoadedState();

            }
        });
    }



    /**
     * The previous rows stay in the adapter, and a failed load only hides the footer and redraws.
     */
    public void showLoadFailMsg() {

        mAdapter.isShowFooter(false);
        mAdapter.notifyDataSetChanged();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_classtotal, menu);
        // The export item from the shared menu is retitled and opens the holiday setting screen
        // through UIHelper.goHolidaySet.
        menu.findItem(R.id.action_export).setTitle("设置周工时");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.action_export) {
            UIHelper.goHolidaySet(this);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            // Leaving with the slide-right animation mirrors how the screen is closed from the
            // toolbar.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    @Override
    public void onRefresh() {
        setSwipeRefreshLoadingState();
        getData();
    }

    /**
     * Disabling the layout stops a second pull from starting another request while one is running.
     */
    public void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshWidget != null) {

            mSwipeRefreshWidget.setRefreshing(true);

            // Disable the SwipeRefreshLayout while loading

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
     * A create sends employeId, the value and the weekOrder of currentDate in the same six-digit
     * form as getData; an update sends only the record id and the value.
     */
    public void setRestholidayToServer(final RestHolidayBean restHolidayBean, final EmployesBean employe, float  manhour){
        new EmployesController(this);

        String url ;

        RequestParams rq = new RequestParams();

        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());


        if (restHolidayBean==null){
            url = URLs.restholidayCreate(this);

            rq.addQueryStringParameter("employeId",employe.getId()+"");
            // The float is sent as text, so 7.5f becomes "7.5" and 8f becomes "8.0".
            rq.addQueryStringParameter("preRestManHour",manhour+"");

            int year=currentDate.getWeekyear();
            String week=currentDate.getWeekOfWeekyear()+"";
            if (week.length()<2){
                week="0"+week;
            }
            rq.addQueryStringParameter("weekOrder",year+week);
        }else{
            url = URLs.restholidayUpdate(this);
            rq.addQueryStringParameter("id",restHolidayBean.getId()+"");
            rq.addQueryStringParameter("preRestManHour",manhour+"");
        }


        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(appContext) {
            @Override
            public void onStart() {
                mAdapter.isShowFooter(false);
                setSwipeRefreshLoadingState();
            }

            @Override
            public void onSuccessData(String data) {

                try {

                    UIHelper.ToastMessageShow("设置成功");
                    // Reloading shows the new value, and the integer posted on EventBus tells any
                    // other subscriber that a value changed.
                    getData();
                    setSwipeRefreshLoadedState();
                    EventBus.getDefault().post(20029);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {
                // On failure the current rows stay as they were, and only the spinner is reset and
                // a toast shown.
                showLoadFailMsg();
                setSwipeRefreshLoadedState();
                UIHelper.ToastMessageShow("设置失败");
            }
        });

    }

}
