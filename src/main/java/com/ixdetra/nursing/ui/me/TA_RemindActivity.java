/*
 * Lets the user pick a daily alarm time for each shift returned by ClassController, and schedules
 * or cancels the matching AlarmManager broadcast to AlamrReceiver. A global switch, saved in
 * appContext.mCache under "alertischecked", enables the list adapter and attaches or detaches the
 * item click handler, so times can only be edited while it is on. Tapping a row opens a time
 * popup. Its setting callback saves the time on the ClassBean, caches it under the shift id joined
 * with the user id, and sets a repeating alarm; its clearing callback undoes all three. Rows and
 * alarms are paired by list position, which also gives the PendingIntent request code.
 */
package com.ixdetra.nursing.ui.me;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.expview.SwitchView;
import com.ixdetra.nursing.expview.widget.OnWheeSettingBtnListener;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.alertAlarm.AlamrReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TA_RemindActivity extends NA_ToolbarActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.settings)
    View settings;


    @ViewInject(R.id.switchButton)
    SwitchView switchButton;


    @ViewInject(R.id.lv_remind)
    ListView mListView;
    @ViewInject(R.id.tv_noset)
    TextView tv_noset;

    private RemindListAdapter mAdapter;

    /**
     * Shifts loaded by getData; onItemClick reads shift ids from it by the tapped position, so its
     * order has to match the adapter rows.
     */
    private List<ClassBean> list;

    private List<ClassBean> mList;

    /**
     * Cached switch state; null means it was never saved, which initDate treats as off.
     */
    Boolean alertischecked;


    @Override
    protected int getLayoutResource() {
        return R.layout.remind_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDate();
        initToolbar();


    }

    private void initDate() {
        list = new ArrayList<>();

        mAdapter = new RemindListAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        // 闹钟获取开关
        alertischecked = (Boolean) appContext.mCache.getAsObject("alertischecked");
        // Posting queues setChecked on the UI thread, so the state is applied after onCreate
        // returns rather than during setup.
        if (alertischecked == null) {
            // 没做过设置,默认为关，关闭点击事件
            switchButton.post(new Runnable() {
                @Override
                public void run() {
                    switchButton.setChecked(false);
                }
            });
            mListView.setOnItemClickListener(null);
        } else {
            // 设置过提醒
            switchButton.post(new Runnable() {
                @Override
                public void run() {
                    switchButton.setChecked(alertischecked);
                }
            });
            mListView.setOnItemClickListener(this);
        }

        // Saves the new value so the next launch restores it, then mirrors it into the adapter's
        // enabled flag and the click handler.
        switchButton.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                // 设置闹钟的全局开关
                appContext.mCache.put("alertischecked", isChecked);
                if (mAdapter != null) {
                    mAdapter.setEnable(isChecked);
                    mAdapter.notifyDataSetChanged();
                }

                if (isChecked) {
                    mListView.setOnItemClickListener(TA_RemindActivity.this);
                } else {
                    mListView.setOnItemClickListener(null);
                }
            }
        });

        // Runs after the adapter is attached, so updateListView fills the list already on screen.
        getData();
    }


    private void initToolbar() {

        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("闹铃设置");
        setToolbarBackClose(R.mipmap.tab_back);
    }

    private void getData() {

        ClassController classController = new ClassController(this);
        list = classController.getAllClassesExcDelete();

        // A null or empty result shows the tv_noset placeholder and hides the list.
        if (list != null && list.size() > 0) {

            // Applies the saved switch state before filling rows; when none was saved, the adapter
            // keeps its own default.
            if (alertischecked != null && mAdapter != null) {
                mAdapter.setEnable(alertischecked);
            }

            mAdapter.updateListView(list);

            tv_noset.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            tv_noset.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }


    /**
     * Lets a tap anywhere on the settings row flip the switch.
     */
    @OnClick(R.id.settings)
    public void settings(View view) {

        if (switchButton.isChecked()) {
            switchButton.setChecked(false);
        } else {
            switchButton.setChecked(true);
        }


    }


    public void onEventMainThread(Integer what) {
        if (Common.EVENTBUS_Q_ALLCLASS_SUCCESS == what) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes; auto-repeated events (repeat count above zero)
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // While the switch is off, the adapter reports disabled and taps do nothing, even if a
        // click handler is still attached.
        if (mAdapter.isEnable()) {
            ClassBean classBean = (ClassBean) parent.getItemAtPosition(position);
            final ClassBean finalclassBean = classBean;
            // The first callback sets a reminder and the second clears it; each dismisses the
            // popup first.
            UIHelper.timePopupwindow(this, view, new OnWheeSettingBtnListener() {
                        @Override
                        public void onclick(PopupWindow popupWindow, String hour, String minute) {
                            popupWindow.dismiss();
                            // Stored as "hour:minute", using the strings exactly as the popup
                            // passed them.
                            finalclassBean.setAlerttime(hour + ":" + minute);
                            try {
                                appContext.getDbUtils().saveOrUpdate(finalclassBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            Calendar c = Calendar.getInstance();

                            // Shift id taken from list at the same index as the tapped row, e.g.
                            // shift 12 with user 7 gives the cache key "127".
                            int shiftId = list.get(position).getId();

                            // 存到局部变量缓存
                            appContext.mCache.put(shiftId + "" + appContext.getUserBean().getId(), hour + ":" + minute);

                            // 启动定时器
                            Intent intent = new Intent(TA_RemindActivity.this, AlamrReceiver.class);
                            // The receiver class, this action and request code position + 10000
                            // identify the PendingIntent; the clearing callback rebuilds the same
                            // three to find it, and extras take no part in that match.
                            intent.setAction("nurse.com.alarm");
                            intent.putExtra("nursingShiftsId", shiftId);
                            intent.putExtra("userId", appContext.getUserBean().getId());
                            intent.putExtra("classbeanname", finalclassBean.getName() + " " + hour + ":" + minute);// 班次的名称
                            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this row, so
                            // the new time and name extras are the ones delivered.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(TA_RemindActivity.this, position + 10000, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                            // hour and minute must be decimal strings, otherwise parseInt throws
                            // NumberFormatException.
                            int hourInt = Integer.parseInt(hour);
                            int minutInt = Integer.parseInt(minute);

                            int nowHour = c.get(Calendar.HOUR_OF_DAY);
                            int nowminut = c.get(Calendar.MINUTE);

                            // Moves to tomorrow when the chosen time has passed. With now at
                            // 14:30, picking 09:00 gives 14 >= 9 with different hours, so
                            // tomorrow. Picking 14:20 gives equal hours and 30 > 20, so tomorrow.
                            // Picking 14:30 gives 30 > 30 false, so today.
                            if (nowHour >= hourInt && (nowHour != hourInt || nowminut > minutInt)) {
                                // 第二天的
                                c.setTimeInMillis(System.currentTimeMillis());
                                // Calendar is lenient by default, so day 31 + 1 rolls over to the
                                // first of the next month.
                                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DATE) + 1);
                                c.set(Calendar.HOUR_OF_DAY, hourInt);
                                c.set(Calendar.MINUTE, minutInt);
                                c.set(Calendar.SECOND, 0);
                            } else {
                                // 当天的
                                c.setTimeInMillis(System.currentTimeMillis());
                                c.set(Calendar.HOUR_OF_DAY, hourInt);
                                c.set(Calendar.MINUTE, minutInt);
                                c.set(Calendar.SECOND, 0);

                            }


                            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // RTC_WAKEUP wakes the device at the computed wall-clock time, then
                            // the alarm repeats at a one-day interval.
                            am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, new OnWheeSettingBtnListener() {
                        @Override
                        public void onclick(PopupWindow popupWindow, String hour, String minute) {
                            popupWindow.dismiss();

                            // Clears the saved time on the shift and writes it back to the
                            // database.
                            finalclassBean.setAlerttime("");
                            try {
                                appContext.getDbUtils().saveOrUpdate(finalclassBean);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            // 去掉缓存
                            appContext.mCache.remove(list.get(position).getId().toString() + appContext.getUserBean().getId());
                            // 取消闹钟
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            Intent intent = new Intent(TA_RemindActivity.this, AlamrReceiver.class);
                            intent.setAction("nurse.com.alarm");
                            // Flag 0 returns the existing PendingIntent for this row if one
                            // matches (creating one otherwise); cancelling it removes that row's
                            // alarm.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(TA_RemindActivity.this, position + 10000, intent, 0);
                            if (pendingIntent != null) {
                                alarmManager.cancel(pendingIntent);
                            }
                            mAdapter.notifyDataSetChanged();


                        }
                    }

            );
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
