/*
 * Shows and edits one day's nursing shift schedule. It takes a date string from the launching
 * intent, fills the header labels, fetches the shifts for the user's schedule group on that date,
 * and lists them through an adapter built on the same modelList instance. Map events from
 * EventBus, handled on the main thread, add or remove nurses on a shift and adjust its
 * alreadyNurse count. The save menu item flattens every shift's nurse assignments into one JSON
 * array, POSTs it, and closes the screen on success.
 */
package com.ixdetra.nursing.ui.setschedule;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.DayScheduleListViewAdapter;
import com.ixdetra.nursing.bean.NursingScheduleModel;
import com.ixdetra.nursing.bean.NursingShiftsNCSModel;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.bean.UserNCSModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 排班系统
 */
public class NA_DayScheduleApply extends NA_ToolbarActivity {

    @ViewInject(R.id.apply_date)
    TextView applyDate;
    @ViewInject(R.id.apply_weekday)
    TextView applyWeekday;
    @ViewInject(R.id.currentWeek)
    TextView currentWeek;
    @ViewInject(R.id.apply_schdule)
    ObservableListView applySchdule;

    /**
     * One entry per shift from the server; the select_pos values in events are used directly as
     * indexes into this list.
     */
    List<NursingShiftsNCSModel> modelList = new ArrayList<>();
    DayScheduleListViewAdapter dayScheduleListViewAdapter;

    /**
     * Expected as three dash-separated numeric parts (year-month-day); it is sent to the server
     * and used for the labels.
     */
    private String mDate;
    private String scheduleGroupId;
    private UserModel mUserModel;
    private AppContext mApplication;

    @Override
    protected int getLayoutResource() {
        return R.layout.day_schedule_apply_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setVisibility(View.VISIBLE);
        setToolbarBackClose(R.mipmap.btn_close);
        // Registered here and unregistered in onDestroy, so the screen receives selection events
        // only while it exists.
        EventBus.getDefault().register(this);
        // A missing extra leaves this null, and the split below then throws; callers must supply
        // the date.
        mDate = getIntent().getStringExtra("select_date");
        mApplication = (AppContext) getApplication();
        mUserModel = mApplication.getUserModel();
        scheduleGroupId = mUserModel.getScheduleGroupId();
        String weekday = StringUtils.getWeekOfDate(mDate);
        // Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException.
        String[] date = mDate.split("-");
        int year = Integer.parseInt(date[0]);
        int mouth = Integer.parseInt(date[1]);
        int day = Integer.parseInt(date[2]);
        // Parsing drops leading zeros, so a month part "03" appears as 3 in the label.
        applyDate.setText(mouth + "月" + day + "日");
        applyWeekday.setText(weekday);
        currentWeek.setText(year + "年" + mouth + "月" + day + "日");
        // The adapter gets the same list object that the fetch and the event handler later change,
        // followed by notifyDataSetChanged.
        dayScheduleListViewAdapter = new DayScheduleListViewAdapter(this, modelList, mDate);
        applySchdule.setAdapter(dayScheduleListViewAdapter);
        // Runs only after the adapter is attached, so the fetched shifts can be shown as soon as
        // they arrive.
        getDataByDaySchedule();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This branch does not return, so the order check below also runs for the same click.
        if (item.getItemId() == R.id.action_save) {
            SetDayApply();
        }
        //返回箭头
        if (item.getOrder() == 0) {
            // Any item with order 0 closes the screen with a slide-out animation, whatever its id.
            NA_DayScheduleApply.this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 日排班表
     */
    public void getDataByDaySchedule() {
        String url = URLs.getNursingCycleSchedulTableViewByDay(this);
        RequestParams rq = new RequestParams();
        // appContext comes from the base activity and is not the mApplication field set in
        // onCreate.
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addQueryStringParameter("scheduleGroupId", scheduleGroupId);
        rq.addQueryStringParameter("date", mDate);
        Client.getInstance().send(HttpRequest.HttpMethod.GET,
                url,
                rq, new BaseRequestCallBack(this) {
                    @Override
                    public void onOK(String responseInfo) {
                        Gson gson = GsonBuilderUtil.create();
                        // The body is read as a JSON array of shifts; Gson returns null for an
                        // empty body, and that case is skipped.
                        NursingShiftsNCSModel[] models = gson.fromJson(responseInfo, NursingShiftsNCSModel[].class);
                        if (models != null) {
                            // Results are appended to the existing list rather than replacing it,
                            // then the adapter redraws.
                            modelList.addAll(Arrays.asList(models));
                            dayScheduleListViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );
    }

    /**
     * 修改保存日排班
     */
    public void SetDayApply() {
        // Flattens all shifts: for example, shifts holding 2 and 1 nurses give 3 entries, and
        // shifts with a null or empty list add nothing, so the body can be "[]".
        ArrayList<NursingScheduleModel> nursingScheduleModels = new ArrayList<>();
        if (modelList != null && modelList.size() > 0) {
            for (NursingShiftsNCSModel model : modelList) {
                if (model != null) {
                    List<NursingScheduleModel> ms = model.getNsModelList();
                    if (ms != null && ms.size() > 0) {
                        for (NursingScheduleModel m : ms) {
                            nursingScheduleModels.add(m);
                        }
                    }
                }
            }
        }
        Gson gson = GsonBuilderUtil.create();
        String jsonStr = gson.toJson(nursingScheduleModels);

        String url = URLs.getSaveAllnursingSchedule(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addQueryStringParameter("scheduleGroupId", scheduleGroupId);
        // The day goes in the query string as shiftsTime, and the assignments go in the JSON body.
        rq.addQueryStringParameter("shiftsTime", mDate);
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }

        Client.getInstance().send(HttpRequest.HttpMethod.POST,
                url,
                rq, new SimpleRequestCallBack(this) {
                    @Override
                    public void onOK(ResModel resModel) {
                        // The response can arrive after the user has left, so the toast and finish
                        // are skipped then.
                        if (NA_DayScheduleApply.this.isFinishing()) {
                            return;
                        }
                        // On failure nothing happens and the screen stays open for another
                        // attempt.
                        if (resModel.getSuccess()) {
                            UIHelper.ToastMessage(NA_DayScheduleApply.this, resModel.getMsg());
                            NA_DayScheduleApply.this.finish();
                        }
                    }
                }
        );
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(Map<String, Object> event) {
        if (event == null) {
            return;
        }

        for (String key : event.keySet()) {
            switch (key) {
                // Adds the selected nurse to the shift at select_pos unless a nurse with the same
                // name is already there.
                case "yes_select":
                    int position = (int) event.get("select_pos");
                    NursingScheduleModel model = (NursingScheduleModel) event.get("yes_select");
                    List<NursingScheduleModel> nsModelList = modelList.get(position).getNsModelList();
                    if (nsModelList != null && nsModelList.size() > 0) {
                        // The loop exits with false on the first name match and otherwise ends
                        // true: with [A, B], adding C gives true and adding B gives false.
                        boolean isHas = false;
                        for (NursingScheduleModel m : nsModelList) {
                            if (m.getNurseName().equals(model.getNurseName())) {
                                isHas = false;
                                break;
                            } else {
                                isHas = true;
                            }
                        }
                        if (isHas) {
                            modelList.get(position).getNsModelList().add(model);
                            // A null count is treated as 0 before it is incremented.
                            int alreadyNurseNum = (modelList.get(position).getAlreadyNurse() != null) ? modelList.get(position).getAlreadyNurse() : 0;
                            modelList.get(position).setAlreadyNurse(alreadyNurseNum + 1);
                            dayScheduleListViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A shift with a null or empty list gets a new list holding just this
                        // nurse, and its count is incremented.
                        List<NursingScheduleModel> Nsmodels = new ArrayList<>();
                        Nsmodels.add(model);
                        modelList.get(position).setNsModelList(Nsmodels);
                        int alreadyNurseNum = (modelList.get(position).getAlreadyNurse() != null) ? modelList.get(position).getAlreadyNurse() : 0;
                        modelList.get(position).setAlreadyNurse(alreadyNurseNum + 1);
                        dayScheduleListViewAdapter.notifyDataSetChanged();
                    }

                    break;

                // Removes the first nurse on the shift at select_pos whose name matches, and
                // lowers the count.
                case "no_select":
                    int pos = (int) event.get("select_pos");
                    NursingScheduleModel model1 = (NursingScheduleModel) event.get("no_select");
                    List<NursingScheduleModel> nsModelList1 = modelList.get(pos).getNsModelList();
                    if (nsModelList1 != null && nsModelList1.size() > 0) {
                        for (NursingScheduleModel m : nsModelList1) {
                            if (m.getNurseName().equals(model1.getNurseName())) {
                                // The break right after remove ends the for-each loop, so the
                                // iterator never advances over the changed list.
                                modelList.get(pos).getNsModelList().remove(m);
                                int alreadyNurseNum = (modelList.get(pos).getAlreadyNurse() != null) ? modelList.get(pos).getAlreadyNurse() : 0;
                                // The count is clamped at zero: 3 becomes 2, and 0 stays 0.
                                alreadyNurseNum = (alreadyNurseNum - 1) >= 0 ? (alreadyNurseNum - 1) : 0;
                                modelList.get(pos).setAlreadyNurse(alreadyNurseNum);
                                dayScheduleListViewAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;

                // The map's keys are shift ids and its values are users to add; each user becomes
                // a new schedule entry without any duplicate-name check.
                case "EVENTBUS_ADD_NURSE":
                    HashMap<String, List<UserNCSModel>> realmap = (HashMap<String, List<UserNCSModel>>) event.get("EVENTBUS_ADD_NURSE");
                    if (realmap != null) {
                        for (String realkey : realmap.keySet()) {
                            for (int i = 0; i < modelList.size(); i++) {
                                // Only the first shift with a matching id is filled; keys that
                                // match no shift are ignored.
                                if (modelList.get(i).getNursingShiftsId().equals(realkey)) {
                                    List<UserNCSModel> userNCSModelList = realmap.get(realkey);
                                    if (userNCSModelList != null) {
                                        for (int m = 0; m < userNCSModelList.size(); m++) {
                                            NursingScheduleModel scheduleModel = new NursingScheduleModel();
                                            scheduleModel.setNurseUserId(userNCSModelList.get(m).getId());
                                            scheduleModel.setNursingShiftsId(realkey);
                                            scheduleModel.setNurseName(userNCSModelList.get(m).getName());
                                            // Creates the list the first time a nurse is added to
                                            // a shift that has none.
                                            if (modelList.get(i).getNsModelList() == null) {
                                                List<NursingScheduleModel> newlist = new ArrayList<>();
                                                newlist.add(scheduleModel);
                                                modelList.get(i).setNsModelList(newlist);
                                            } else {
                                                modelList.get(i).getNsModelList().add(scheduleModel);
                                            }
                                            // Counts each added user, so adding three users raises
                                            // a count of 1 to 4.
                                            int i1 = (modelList.get(i).getAlreadyNurse() != null) ? modelList.get(i).getAlreadyNurse() : 0;
                                            modelList.get(i).setAlreadyNurse(i1 + 1);
                                        }
                                        // Refreshes once per shift after all of its users are
                                        // added, not once per user.
                                        dayScheduleListViewAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }

                    }


                    break;

            }

        }


    }
}
