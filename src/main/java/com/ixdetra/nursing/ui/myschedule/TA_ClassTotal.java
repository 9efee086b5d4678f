/*
 * Shows a per-month schedule summary in a ViewPager and lets the user email an Excel export.
 * initView builds 40 month pages around the current month, each a TF_ClassTotalItem created from
 * its month title, and the same title text is parsed back into currentDate whenever the page
 * changes. The prev and next buttons and swiping both move selecte, the shown page index. The
 * export menu opens a dialog prefilled from currentDate and the stored email, and on confirm
 * exportExcel posts the chosen range, email and the paged year and month to the server.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TA_ClassTotal extends NA_ToolbarActivity {

    @ViewInject(R.id.viewpager)
    ViewPager mViewPager;

    @ViewInject(R.id.currentMonth)
    TextView currentMonth;

    /**
     * Index of the shown page, and at setup also the number of months built on each side of today;
     * 20 puts the current month at index 20 of 40 pages.
     */
    int selecte = 20;
    LocalDate todayDate;
    /**
     * Month used for the export dialog's defaults and the year and month parameters; it starts as
     * now and becomes the first day of the shown month after each page change.
     */
    DateTime currentDate;
    @ViewInject(R.id.iv_nodata)
    protected ImageView iv_nodata;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_classtotal;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)mRepleace_toolbar).setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        ((TextView)mRepleace_toolbar).setText("班表统计");
        setToolbarBackClose(R.mipmap.tab_back);

        initView();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 上个月刷新事件
     *
     * @param v
     */
    @OnClick(R.id.prev)
    public void prevMonth(View v) {
        // Stops at index 0, which is the page 20 months before the current one.
        if (selecte > 0) {
            mViewPager.setCurrentItem(--selecte);
        }
    }

    /**
     * 下个月刷新事件
     *
     * @param v
     */
    @OnClick(R.id.next)
    public void nextMonth(View v) {
        // Upper bound is getCount() - 1, which is 39 when 20 months are built on each side.
        if (selecte < mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setCurrentItem(++selecte);
        }
    }

    public void initView() {
        // 員工Dao
        EmployesController dao = new EmployesController(this);
        // todayDate为当前日期
        todayDate = new LocalDate();
        currentDate = todayDate.toDateTimeAtCurrentTime();
        currentMonth.setText(todayDate.toString("yyyy年MM月"));
        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        // Adds the past months oldest first: i = 20 becomes index 0 (today minus 20 months) and i
        // = 1 becomes index 19 (last month).
        for (int i = selecte; i > 0; i--) {
            String title = todayDate.minusMonths(i).toString("yyyy年MM月");
            adapter.addFragment(TF_ClassTotalItem.newInstance(title), title);
        }
        // Then the current month and the 19 after it: i = 0 lands at index 20, which is why
        // setCurrentItem(selecte) below opens on this month.
        for (int i = 0; i < selecte; i++) {
            String title = todayDate.plusMonths(i).toString("yyyy年MM月");
            adapter.addFragment(TF_ClassTotalItem.newInstance(title), title);
        }
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(selecte);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The title is parsed with the same pattern it was built with; the pattern has no
                // day, so currentDate lands on the first of that month at midnight.
                String date = (String) adapter.getPageTitle(position);
                DateTimeFormatter format = DateTimeFormat.forPattern("yyyy年MM月");
                currentDate = DateTime.parse(date,format);
                currentMonth.setText(date);
                // Keeps selecte in step after a swipe, so the prev and next buttons continue from
                // the page actually shown.
                selecte = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_classtotal, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_export) {
            //Create alert dialog object via builder
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.outclass_excel_dialog, null);

            final EditText beginnicespinner = (EditText) promptView.findViewById(R.id.beginnicespinner);

            DateTime now = new DateTime();
            // Both pickers below refuse dates earlier than one year before now.
            DateTime minDate = now.minusYears(1);

            // Start field defaults to day 1 of the shown month, whatever day currentDate holds.
            beginnicespinner.setText(currentDate.dayOfMonth().withMinimumValue().toString("yyyy-MM-dd"));
            // Start-date picker; its callback writes the choice as yyyy-MM-dd, the same form as
            // the prefill, which the confirm handler relies on when it strips the dashes.
            final TimePickerDialog time1 = new TimePickerDialog.Builder()
                    .setCancelStringId("取消")
                    .setSureStringId("确认")
                    .setTitleStringId("开始日期")
                    .setCyclic(false)
                    .setMinMillseconds(minDate.getMillis())
                    .setSelectorMillseconds(currentDate.dayOfMonth().withMinimumValue().getMillis())
                    .setThemeColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setType(Type.YEAR_MONTH_DAY)
                    .setWheelItemTextSize(12)
                    .setCallBack(new OnDateSetListener() {
                        @Override
                        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                            Date d = new Date(millseconds);
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                            beginnicespinner.setText(sf.format(d));
                        }
                    })
                    .build();

            final EditText endnicespinner = (EditText) promptView.findViewById(R.id.endnicespinner);

            // Same setup as time1 but writes into the end field; it also opens on day 1 of the
            // month, while the end field's default is the last day.
            final TimePickerDialog time2 = new TimePickerDialog.Builder()
                    .setCancelStringId("取消")
                    .setSureStringId("确认")
                    .setTitleStringId("结束日期")
                    .setCyclic(false)
                    .setMinMillseconds(minDate.getMillis())
                    .setSelectorMillseconds(currentDate.dayOfMonth().withMinimumValue().getMillis())
                    .setThemeColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setType(Type.YEAR_MONTH_DAY)
                    .setWheelItemTextSize(12)
                    .setCallBack(new OnDateSetListener() {
                        @Override
                        public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                            Date d = new Date(millseconds);
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                            endnicespinner.setText(sf.format(d));
                        }
                    })
                    .build();

            beginnicespinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    time1.show(getSupportFragmentManager(), "year_month");
                }
            });

            endnicespinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    time2.show(getSupportFragmentManager(), "year_month");
                }
            });

            // End field defaults to the last day of the shown month, so day 28, 29, 30 or 31
            // depending on that month.
            endnicespinner.setText(currentDate.dayOfMonth().withMaximumValue().toString("yyyy-MM-dd"));

            final EditText email_et = (EditText) promptView.findViewById(R.id.email_et);

            // Prefills the stored email, or an empty field when none is stored.
            if (appContext.getUserBean().getEmail() != null) {
                email_et.setText(appContext.getUserBean().getEmail());
            } else {
                email_et.setText("");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("导出排班统计Excel到邮箱");

            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String startdate = beginnicespinner.getText().toString();
                    String enddate = endnicespinner.getText().toString();
                    String email = email_et.getText().toString();

                    // Removing the dashes turns yyyy-MM-dd into the yyyyMMdd form sent as
                    // startDate and endDate.
                    startdate = startdate.replace("-", "");
                    enddate = enddate.replace("-", "");

                    boolean isEmail = StringUtils.isEmail(email);


                    // Only a valid address is saved back into the user bean and used for the
                    // export; otherwise a toast is shown and nothing is sent, while the dialog
                    // still closes as AlertDialog buttons dismiss it.
                    if (isEmail) {
                        UserBean userBean = appContext.getUserBean();
                        userBean.setEmail(email);
                        appContext.setUserBean(userBean);
                        // Year and month come from currentDate, the paged month, not from the
                        // range typed in the dialog.
                        exportExcel(startdate, enddate, email,"" + currentDate.getYear(),"" + currentDate.getMonthOfYear());
                    } else {
                        UIHelper.ToastMessageShow("Email地址不合法");
                    }
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setView(promptView);
            dialog.show();
            return true;
        } else if (item.getItemId() == android.R.id.home) {//actionbar Up
            // Up closes the screen with a slide-out animation.
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the access token, the department id, email, start and end dates and the year and month
     * as query parameters; the outcome is reported only as a toast.
     */
    private void exportExcel(String startDate,String endDate, String email, String year,String month){
        String url = URLs.exportClassTotal(this);

        RequestParams rq = new RequestParams();
        InitDataController initDataController = new InitDataController(this);
        // The department id comes from locally stored init data, not from the shown page.
        DepartmentBean departmentBean =  initDataController.getDepartment();
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());
        rq.addQueryStringParameter("departmentId",""+departmentBean.getId());
        rq.addQueryStringParameter("email",email);
        rq.addQueryStringParameter("startDate",startDate);
        rq.addQueryStringParameter("endDate",endDate);
        rq.addQueryStringParameter("year",year);
        rq.addQueryStringParameter("month",month);


        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessage(TA_ClassTotal.this,"导出成功!");
            }

            @Override
            public void onOtherStatusData(String excdata) {
                UIHelper.ToastMessage(TA_ClassTotal.this,"导出失败!");
            }
        });



    }

    /**
     * Keeps every page fragment and its title in two parallel lists, so index i in one matches
     * index i in the other. Pages are added through addFragment, and initView adds all of them
     * before setAdapter.
     */
    public static class MyPagerAdapter extends
            FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<Fragment>();
        private final List<String> mFragmentTitles = new ArrayList<String>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the month title that onPageSelected parses back into currentDate.
            return mFragmentTitles.get(position);
        }
    }

}
