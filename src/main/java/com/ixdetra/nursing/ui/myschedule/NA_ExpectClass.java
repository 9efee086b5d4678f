/*
 * Lets a nurse see the shifts on a chosen day and apply for or cancel them. The day arrives as a
 * year-month-day string in the "currentClickDate" extra. It is shown above a month calendar grid
 * and drives getNurseExpectClassData, which loads that date's shifts into a list adapter. Picking
 * another day in the grid rewrites date and fetches again. After an apply or cancel request
 * succeeds, mHandler toasts the server's message and closes the screen, and a map keyed by
 * Common.referdata carries clickedDay to EventBus subscribers. Cancel requests arrive as String
 * events handled on a background thread.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ExpectClassAdapter;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.bean.NursingShiftsNCSModel;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.calendarview.CalendarAdapter;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NA_ExpectClass extends NA_ToolbarActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_expectclass;
    }
    private ListView mListView;
    private GridView mGridView;
    private LinearLayout mCalendarLL;
    private LinearLayout mCalendarLinear;
    private AppContext appContext;
    /**
     * onClick acts only when this is false. It then hides the calendar panel, restores the arrow
     * and sets this back to true.
     */
    private boolean isExpect = true;
    private TextView mCalendarTV;
    private CalendarAdapter mCalendarAdapter;
    private ImageView top_icon;
    private ExpectClassAdapter mExpectClassAdapter;
    private List<NursingShiftsNCSModel> mNursingShiftsModels;
    private String date;
    /**
     * year_c, month_c and day_c stay 0 when no date was passed and are handed to CalendarAdapter
     * as they are.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private Map<String, NurseDayScheduleDetailModel> map;
    private Bitmap bm;
    private NurseDayScheduleDetailModel mCurrentNurseDayModel;
    /**
     * Holds the day part of date as text, the third dash-separated part such as "07". It is sent
     * with the EventBus map after apply or cancel.
     */
    String clickedDay=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            date = intent.getStringExtra("currentClickDate");
            if (date!=null) {
                // The string needs at least two dashes; with fewer, index 2 is out of bounds and
                // this throws.
                clickedDay=date.split("-")[2];
            }
        }
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(R.string.title_activity_na__expectclass_apply);
        setToolbarBackClose(R.mipmap.tab_back);
        initView();
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
        }
        // A menu item with order 0 closes the screen with a slide-right transition.
        if (item.getOrder() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expectclass_calendar:

                if (!isExpect) {
                    mCalendarLinear.setVisibility(View.GONE);
                    top_icon.setImageBitmap(bm);
                    isExpect = true;
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only cells between the adapter's start and end positions belong to the shown month. Taps
        // on cells outside that range are ignored.
        int startPosition = mCalendarAdapter.getStartPositon();
        int endPosition = mCalendarAdapter.getEndPosition();
        if (startPosition <= position && position <= endPosition) {
            // The text before the first dot is the day. Single-digit day and month get a leading
            // zero so date keeps its shape: month "3" and day "7" give year-03-07.
            String scheduleDay = mCalendarAdapter.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
            String scheduleYear = mCalendarAdapter.getShowYear();
            String scheduleMonth = mCalendarAdapter.getShowMonth();
            if((scheduleDay+"").length()==1){
                scheduleDay="0"+scheduleDay;
            }
            String month=scheduleMonth+"";
            if((scheduleMonth+"").length()==1){
                month="0"+scheduleMonth;
            }
            mCalendarTV.setText(scheduleYear + "年" +month + "月" + scheduleDay+"日");
            date=scheduleYear+"-"+month+"-"+scheduleDay;
            clickedDay=scheduleDay;
            // date is updated before the fetch because getNurseExpectClassData reads it for its
            // query. Only then is the tapped cell highlighted.
            getNurseExpectClassData();
            mCalendarAdapter.setCurrentClick(position);
            mCalendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.expectclass_lv);
        mGridView = (GridView) findViewById(R.id.expectclass_gd);
        mCalendarLL = (LinearLayout) findViewById(R.id.expectclass_calendar);
        mCalendarLinear = (LinearLayout) findViewById(R.id.expectclass_calendar_ll);
        mCalendarTV = (TextView) findViewById(R.id.expectclass_calendar_tv);
        top_icon = (ImageView) findViewById(R.id.top_icon);
        // bm keeps the rotated arrow so onClick can restore it without decoding the resource
        // again.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.btn_up);
        Matrix matrix = new Matrix();
        matrix.postRotate(180);                             //旋转180度
        bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        top_icon.setImageBitmap(bm);
        setListener();
    }

    private void setListener() {
        mCalendarLL.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    private void initData() {
        initCalendar();
        getNurseExpectClassData();
    }

    private void initCalendar() {
        // With no date, the fields stay 0 and the title text is not set. Otherwise parseInt fills
        // them, and they are shown without the zero padding that onItemClick adds.
        if (date != null) {
            String[] splits = date.split("-");
            StringBuilder stringBuilder = new StringBuilder();
            year_c = Integer.parseInt(splits[0]);
            month_c = Integer.parseInt(splits[1]);
            day_c = Integer.parseInt(splits[2]);
            stringBuilder.append(year_c).append("年").append(month_c).append("月").append(day_c).append("日");
            mCalendarTV.setText(stringBuilder.toString());
        }
        // The calendar adapter receives the map shared through AppContext.
        map = appContext.getMap();
        mCalendarAdapter = new CalendarAdapter(this, getResources(), 0, 0, year_c, month_c, day_c,map);
        mGridView.setAdapter(mCalendarAdapter);
    }
    public static final int CANCEL_APPLAY = 1;
    public static final int SAVE_APPLAY = 2;
    /**
     * Both result codes toast the server message and close the activity. msg.obj must be non-null
     * because toString() is called on it.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CANCEL_APPLAY:
                    String result_cancel = msg.obj.toString();
                    UIHelper.ToastMessage(NA_ExpectClass.this, result_cancel);
                    finish();
                    break;
                case SAVE_APPLAY:
                    String result_save = msg.obj.toString();
                    UIHelper.ToastMessage(NA_ExpectClass.this, result_save);
                    finish();
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * EventBus delivers each posted String here on a background thread, and the String is used as
     * the nursingShiftsId to cancel.
     */
    public void onEventBackgroundThread( String cancelNursingShiftsId){
        cancelApplicationSchedule(cancelNursingShiftsId);
    }

    /**
     * Sends the access token, nurse id, schedule group id and the current date as query
     * parameters. The response must be a JSON array of NursingShiftsNCSModel.
     */
    public void getNurseExpectClassData() {
        String url = URLs.getNursingCycleSchedule(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addQueryStringParameter("nurseId", appContext.getUserModel().getId());
        rq.addQueryStringParameter("scheduleGroupId", appContext.getUserModel().getScheduleGroupId());
        rq.addQueryStringParameter("date", date);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(this) {
            @Override
            public void onOK(String responseInfo) {
                //这里使用 GsonBuilderUtil来创建Gson,你也可以直接使用new Gson()
                Gson gson = GsonBuilderUtil.create();
                Type listType = new TypeToken<List<NursingShiftsNCSModel>>() {
                }.getType();
                // A new adapter is set in both branches, so the previous day's list is always
                // replaced. When the result is empty or null, the adapter gets null data.
                if (mNursingShiftsModels!=null) {
                    mNursingShiftsModels.clear();
                }
                mNursingShiftsModels = gson.fromJson(responseInfo, listType);
                if (mNursingShiftsModels!=null && mNursingShiftsModels.size()>0) {
                    mExpectClassAdapter = new ExpectClassAdapter(NA_ExpectClass.this, mNursingShiftsModels, R.layout.activity_expectclass_item);
                    mListView.setAdapter(mExpectClassAdapter);
                }else {
                    mExpectClassAdapter = new ExpectClassAdapter(NA_ExpectClass.this, null, R.layout.activity_expectclass_item);
                    mListView.setAdapter(mExpectClassAdapter);
                }
            }
        });
    }

    //申请班次
    public void saveApplicationScheduleData(String nursingShiftsId, String reason) {
        String url = URLs.getNursingApplicationSchedule(this);
        // A form-encoded POST with utf-8 charset, so a free-text reason keeps its non-ASCII
        // characters.
        RequestParams rq = new RequestParams("utf-8");
        rq.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        rq.addBodyParameter("reason", reason);
        rq.addBodyParameter("access_token", appContext.getAccess_token());
        rq.addBodyParameter("nurseId", appContext.getUserModel().getId());
        rq.addBodyParameter("nursingShiftsId", nursingShiftsId);
        rq.addBodyParameter("date", date);
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new SimpleRequestCallBack(this) {
            @Override
            public void onOK(ResModel resModel) {
                if (resModel!=null) {
                    //从后台获得数据，向handler 发送消息
                    Message msg = mHandler.obtainMessage();
                    msg.obj = resModel.msg;
                    msg.what = SAVE_APPLAY;
                    mHandler.sendMessage(msg);
                    //发送通知  我的班次界面
                    HashMap<Integer,String> map=new HashMap<>();
                    map.put(Common.referdata,clickedDay);
                    EventBus.getDefault().post(map);
                }
            }
        });
    }

    //取消班次申请
    public void cancelApplicationSchedule(String nursingShiftsId) {
        String url = URLs.cancelNursingApplicationSchedule(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addQueryStringParameter("nurseId", appContext.getUserModel().getId());
        rq.addQueryStringParameter("nursingShiftsId", nursingShiftsId);
        rq.addQueryStringParameter("date", date);
        // As with the GET above, the parameters go in the query string, not in a body.
        Client.getInstance().send(HttpRequest.HttpMethod.DELETE, url, rq, new SimpleRequestCallBack(this) {
            @Override
            public void onOK(ResModel resModel) {
                if (resModel!=null) {
                    //从后台获得数据，向handler 发送消息
                    Message msg = mHandler.obtainMessage();
                    msg.obj = resModel.msg;
                    msg.what = CANCEL_APPLAY;
                    mHandler.sendMessage(msg);
                    //发送通知  我的班次界面
                    HashMap<Integer,String> map=new HashMap<>();
                    map.put(Common.referdata,clickedDay);
                    EventBus.getDefault().post(map);
                }
            }
        });
    }
}
