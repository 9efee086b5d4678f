/*
 * Head-nurse home screen: once its view exists it sends two GET requests carrying the access
 * token, one for messages and one for today's shift list, and writes today's month, day and
 * weekday into the header. The message callback fills the sender, content and time labels from a
 * single message. The schedule callback refills ncslist in place, which is the same list the grid
 * adapter was built over, so a notify redraws the grid. Clicks on the schedule icon, the message
 * text and the home layout open other screens, and a matching activity result reloads the message.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.DayScheduleGridViewAdapter;
import com.ixdetra.nursing.bean.MessageModel;
import com.ixdetra.nursing.bean.NursingShiftsNCSModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.setschedule.NA_SetScheduleActivity;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NF_HomeMenuFragmentNurseHead extends BaseFragment {

    /**
     * Today's shift entries shown in the grid. getScheduleForDay keeps at most six, and the
     * adapter holds this same instance, so the list is only cleared and refilled, never replaced.
     */
    List<NursingShiftsNCSModel> ncslist = new ArrayList<NursingShiftsNCSModel>();
    ;
    Gson gson;
    public Context mContext;
    NA_MainMenuActivity mMainActivity;
    DayScheduleGridViewAdapter mDayScheduleGridViewAdapter;

    /**
     * Created once when the class loads; getInstance returns this one fragment every time.
     */
    private static NF_HomeMenuFragmentNurseHead ourInstance = new NF_HomeMenuFragmentNurseHead();

    public static NF_HomeMenuFragmentNurseHead getInstance() {
        return ourInstance;
    }

    @ViewInject(R.id.homemenu_date)
    private TextView mDate;
    @ViewInject(R.id.nursename)
    private TextView nursename;
    @ViewInject(R.id.msg_time)
    private TextView msg_time;
    @ViewInject(R.id.msg_content)
    private TextView msg_content;

    @ViewInject(R.id.gridview)
    private GridView gridview;
    @ViewInject(R.id.img_schedule_class)
    private ImageView img_schedule_class;
    @ViewInject(R.id.home_lly)
    private LinearLayout home_lly;
    @ViewInject(R.id.img_menu)
    private LinearLayout img_menu;
    @ViewInject(R.id.imgbtn_msg)
    private LinearLayout imgbtn_msg;


    @Override
    protected void onBack() {

    }

    /**
     * Stores the host as mMainActivity only when it is an NA_MainMenuActivity; any other host
     * leaves the field null.
     */
    private void getActivity(Activity activity) {
        if (activity instanceof NA_MainMenuActivity) {
            mMainActivity = (NA_MainMenuActivity) getActivity();
        }
    }


    /**
     * Fragment onCreate runs before onViewCreated, so mContext and gson are already set when the
     * requests and the adapter are built there.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = GsonBuilderUtil.create();
        getActivity(getActivity());
        mContext = getActivity();

    }

    public void onResume() {
        super.onResume();

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mainmenunursehead;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both requests are issued first and the adapter is attached right after; the schedule
        // callback refills ncslist and notifies this adapter.
        getData();
        getScheduleForDay();
        mDayScheduleGridViewAdapter = new DayScheduleGridViewAdapter(mContext, ncslist);
        gridview.setAdapter(mDayScheduleGridViewAdapter);
        mDate.setText(StringData());


    }


    //获取最新消息
    public void getData() {
        String url = "";
        RequestParams rq = new RequestParams();
        // Both requests identify the caller with the app-wide access token; this one also sends
        // the logged-in user's id as nurseId.
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addQueryStringParameter("nurseId", appContext.getUserModel().getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(getActivity()) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                super.onFailure(e, s);
            }

            @Override
            public void onOK(String responseInfo) {
                // Parses the response as a JSON array of MessageModel; a null or empty result
                // falls to the else branch, which clears the sender and time and shows the
                // no-message text.
                Gson gson = GsonBuilderUtil.create();
                List<MessageModel> list = gson.fromJson(responseInfo, new TypeToken<List<MessageModel>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    // Reversing and then taking index 0 shows the last element the server sent:
                    // for [a, b, c] the labels show c.
                    Collections.reverse(list);
                    MessageModel message = list.get(0);
                    // The colon is appended only to a non-null sender name; a null name clears the
                    // label rather than showing a bare colon.
                    nursename.setText(message.getOriginateName() == null ? "" : message.getOriginateName() + ":");
                    msg_content.setText(message.getMessageContent() == null ? "" : message.getMessageContent());
                    msg_time.setText(message.getCreateTime() == null ? "" : getTranslateTime(message.getCreateTime()));
                } else {
                    nursename.setText("");
                    msg_time.setText("");
                    msg_content.setText("无消息!");

                }
            }
        });

    }


    //获取今天排班列表
    public void getScheduleForDay() {
        String url = URLs.getSchedulTableViewByDay(mContext);
        // Today's date from StringUtils is sent as the date parameter, so the list covers the
        // current day.
        String date = StringUtils.getNowToday();
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addQueryStringParameter("date", date);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(getActivity()) {
            @Override
            public void onOK(String responseInfo) {
                Gson gson = GsonBuilderUtil.create();
                NursingShiftsNCSModel[] models = gson.fromJson(responseInfo, NursingShiftsNCSModel[].class);
                // At most six shifts are kept: 9 parsed models copy only models[0] to models[5],
                // while 4 models copy all 4. A null parse leaves both the list and the grid
                // untouched.
                int length = 6;
                if (models != null) {
                    if (models.length <= 6) {
                        length = models.length;
                    }
                    ncslist.clear();
                    for (int i = 0; i < length; i++) {
                        ncslist.add(models[i]);
                    }

                    mDayScheduleGridViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    //信息创建时间
    public static String getTranslateTime(Date date) {
        // Formats in the default time zone as zero-padded month/day hour:minute, so month 3, day 5
        // at 14:07 becomes "03/05 14:07"; a null date returns null.
        SimpleDateFormat dateFormater = null;
        dateFormater = new SimpleDateFormat("MM/dd HH:mm");
        return date == null ? null : dateFormater.format(date);
    }

    //日期
    public String StringData() {
        Calendar c = null;
        String mMonth = "";
        String mDay = "";
        String mWay = "";
        c = Calendar.getInstance();
        // The calendar is pinned to GMT+8, so month, day and weekday follow that zone whatever the
        // device setting.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar months count from 0, hence the +1. No zero padding is added, so month index 0
        // with day 3 gives "1/3".
        mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value is swapped
        // for the Chinese weekday character appended after 星期.
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }

        // A slash joins month and day, and two spaces separate them from the weekday, giving for
        // example "1/3  星期三" on a Wednesday.
        return mMonth + "/" + mDay + "  星期" + mWay;
    }

    @OnClick({R.id.img_schedule_class})
    public void img_schedule_class(View v) {
        switch (v.getId()) {
            case R.id.img_schedule_class:
                Date date = new Date();
                // Opens the nurse schedule list for today's date in StringUtils short form, with
                // the list title as the last argument, then slides the new screen in from the
                // left.
                UIHelper.goNA_NurseScheduleCheckListActivity(getActivity(), StringUtils.getStringDateShort(date), "护士列表");
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }


    @OnClick({R.id.msg_content})
    public void msg_content(View v) {
        switch (v.getId()) {
            case R.id.msg_content:
                // Passes the fragment rather than the activity to the helper, then applies the
                // same slide-left transition as the schedule icon.
                UIHelper.goNA_MainMessage(this);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @OnClick({R.id.home_lly})
    public void home_lly(View v) {
        switch (v.getId()) {
            case R.id.home_lly:
                Intent intent = new Intent(getActivity(), NA_SetScheduleActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the referdata request and result pair reloads the latest message; other results get
        // just the base handling.
        if (requestCode == Common.REQUEST_CODE_referdata && resultCode == Common.REQUEST_RESULTCODE_referdata) {
            getData();
        }
    }
}
