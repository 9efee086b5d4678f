/*
 * Home tab of the main menu, built from the fragment_mainmenu layout. Once the view exists it
 * sends three independent GET requests (today's shift, the message list, tomorrow's shift), fills
 * the date label, and on the first run covers the screen with a hint image until it is tapped. The
 * two schedule responses are kept in fields that the click handlers read later, so alarm and
 * shift-change taps do nothing until the matching response has arrived. The alarm picker's confirm
 * branch schedules a broadcast to AlamrReceiver and caches the chosen time under a key built from
 * shift, user and date. The cancel branch clears that time and cancels the broadcast. An EventBus
 * Integer event or a matching activity result re-runs all three requests.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.ixdetra.nursing.bean.MessageModel;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.widget.OnWheeSettingBtnListener;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.ObjectRequestCallBack;
import com.ixdetra.nursing.ui.alertAlarm.AlamrReceiver;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NF_HomeMenuFragment extends BaseFragment {


    /**
     * Created eagerly when the class loads, so every caller of getInstance receives this same
     * fragment object and shares its fields.
     */
    private static NF_HomeMenuFragment ourInstance = new NF_HomeMenuFragment();
    NA_MainMenuActivity mMainActivity;
    private AppContext mApplication;
    Gson gson;

    public static NF_HomeMenuFragment getInstance() {
        return ourInstance;
    }
    @Override
    protected void onBack() {

    }
    /**
     * get main menu activity
     */
    private void getActivity(Activity activity) {
        // The host is stored only when it is NA_MainMenuActivity; with any other host
        // mMainActivity stays null.
        if (activity instanceof NA_MainMenuActivity) {
            this.mMainActivity = (NA_MainMenuActivity) getActivity();
        }
    }

    public Context mContext;

    @ViewInject(R.id.home_lly)
    private LinearLayout home_lly;
    @ViewInject(R.id.imgbtn_msg)
    private LinearLayout imgbtn_msg;//信息
    @ViewInject(R.id.homemenu_shift)
    private TextView mShift;// 班次
    @ViewInject(R.id.homemenu_shift_img)
    private ImageView mShiftImg;// 班次背底
    @ViewInject(R.id.homemenu_date)
    private TextView mDate;//日期
    @ViewInject(R.id.msg_content)
    private TextView msg_content;
    @ViewInject(R.id.msg_time)
    private TextView msg_time;
    @ViewInject(R.id.img_menu)
    private LinearLayout img_menu;//菜单
    @ViewInject(R.id.img_alert)//闹钟提醒
    private ImageView img_alert;
    @ViewInject(R.id.img_nurse_list)//护士档案
    private ImageView img_nurse_list;
    @ViewInject(R.id.img_schedule_class)//调班
    private ImageView img_schedule_class;
    @ViewInject(R.id.nursename)//未读消息名称
    private TextView nursename;
    @ViewInject(R.id.text_alert)//闹钟提醒时间
    private TextView text_alert;
    @ViewInject(R.id.text_tomorrowclass)//明日班次
    private TextView text_tomorrowclass;
    private ImageButton Ib_msg;
    private SharedPreferences preferences;
    /**
     * 0 is the default when the key is absent and means the hint overlay is still due; the
     * overlay's click listener stores 1.
     */
    private int IsOpenAppFirst=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mApplication is read only by getScheduleDate; the other requests use appContext.
        mApplication = (AppContext) getActivity().getApplicationContext();
        gson = GsonBuilderUtil.create();
        getActivity(getActivity());
        mContext = getActivity();
        // Mode 0 is Context.MODE_PRIVATE; the flag read here is written back by the overlay built
        // in addGuideImage.
        preferences =mContext.getSharedPreferences("openfirst",0);
        IsOpenAppFirst = preferences.getInt("IsOpenAppFirst",0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_mainmenu;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so each created view is registered exactly
        // once.
        EventBus.getDefault().register(this);
        // The three requests are asynchronous and each fills only its own views, so their
        // responses may arrive in any order.
        getScheduleDate();
        getData();
        getTomorrowData();
        mDate.setText(StringData());
        // The flag is read once in onCreate, so the overlay shows on each view creation until a
        // tap has stored 1.
        if(IsOpenAppFirst==0){
            addGuideImage(view, R.mipmap.bg_hint);
        }
    }

    public void addGuideImage(View view, int guideResourceId) {
        // The overlay is added only when the fragment's view sits directly in a FrameLayout and
        // the resource id is non-zero; otherwise the method does nothing.
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) viewParent;
            if (guideResourceId != 0) {
                final ImageView guideImage = new ImageView(mContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);//创建布局参数
                guideImage.setLayoutParams(params);

                // FIT_XY stretches the hint over the whole parent, so it covers the menu and takes
                // the first tap.
                guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                guideImage.setImageResource(guideResourceId);
                guideImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击后从FrameLayout中移除引导图
                        frameLayout.removeView(guideImage);
                        // The flag is written only after a tap removes the image, so leaving the
                        // screen without tapping shows the hint again next time.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("IsOpenAppFirst",1);
                        editor.commit();

                    }
                });
                frameLayout.addView(guideImage);

            }
        }
    }

    /**
     * Fetches today's schedule for the logged-in nurse, fills the shift label, background and
     * alarm text, and keeps the parsed model for img_alert.
     */
    private void getScheduleDate() {
        String url = URLs.get_UserSchedule(mContext);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", mApplication.getAccess_token());
        rq.addQueryStringParameter("nurseId", mApplication.getUserModel().getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(getActivity()) {
            @Override
            public void onOK(String responseInfo) {
                System.out.println("ssss:" + responseInfo);
                if (responseInfo != null) {
                    // Stored in the field so the alarm listeners can build the same cache key and
                    // the alarm date.
                    nurseDayScheduleDetailModel = gson.fromJson(responseInfo, NurseDayScheduleDetailModel.class);
                    if (nurseDayScheduleDetailModel != null) {
                        String schedule = nurseDayScheduleDetailModel == null ? null : nurseDayScheduleDetailModel.getCurrentShiftName();
                        // Shows the shift time first; when a shift id is present, this text is
                        // replaced below by a cached alarm time.
                        text_alert.setText(nurseDayScheduleDetailModel.getCurrentShiftTime() == null ? "" : "时间:" + nurseDayScheduleDetailModel.getCurrentShiftTime());
                        if (schedule == null) {
                            mShift.setText("未排班");
                            mShiftImg.setImageResource(R.mipmap.bg_other);
                        } else {
                            String time = nurseDayScheduleDetailModel.getCurrentShiftTime() ;
                            time= (time==null)?"":time;
                            mShift.setText(schedule + " " + time );
                            // Chooses the background by exact shift name; any name not listed, for
                            // example a new shift type, falls back to bg_other.
                            switch (schedule) {
                                case "白班":
                                    mShiftImg.setImageResource(R.mipmap.bg_morning);
                                    break;
                                case "晚班":
                                    mShiftImg.setImageResource(R.mipmap.bg_evening);
                                    break;
                                case "电脑班":
                                    mShiftImg.setImageResource(R.mipmap.bg_computer);
                                    break;
                                case "配药班":
                                    mShiftImg.setImageResource(R.mipmap.bg_medicine);
                                    break;
                                case "休息班":
                                    mShiftImg.setImageResource(R.mipmap.bg_rest);
                                    break;
                                default:
                                    mShiftImg.setImageResource(R.mipmap.bg_other);
                                    break;
                            }
                        }
                        // Only with a shift id is the id published to appContext and a saved alarm
                        // time looked up.
                        if (nurseDayScheduleDetailModel.getCurrentShiftId() != null) {
                            appContext.setCurrentShiftId(nurseDayScheduleDetailModel.getCurrentShiftId());

                            //读取已保存的闹钟提醒时间
                            String alerttimekey = nurseDayScheduleDetailModel.getCurrentShiftId() + appContext.getUserModel().getId() +nurseDayScheduleDetailModel.getDate();
                            String time = appContext.mCache.getAsString(alerttimekey);
                            if (!StringUtils.isEmpty(time)) {
                                text_alert.setText(time);
                            } else {
                                // Falls back to a key without the date, and either way replaces
                                // the shift-time text set above.
                                time = appContext.mCache.getAsString(nurseDayScheduleDetailModel.getCurrentShiftId() + appContext.getUserModel().getId());
                                text_alert.setText(time);
                            }
                        }
                    }
                }
            }


        });


    }
    /**
     * Loads the message list and shows one entry (sender, text, time) in the message area.
     */
    public void getData() {
        String url = "";
        RequestParams rq = new RequestParams();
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
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }

            @Override
            public void onOK(String responseInfo) {
                Gson gson = GsonBuilderUtil.create();
                List<MessageModel> list = gson.fromJson(responseInfo, new TypeToken<List<MessageModel>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    // Reversing makes the server's last entry the first, so for [a, b, c] message
                    // c is shown as the newest.
                    Collections.reverse(list);
                    MessageModel message = list.get(0);//获取最新的未读消息
                    // The colon is appended only when a sender name exists.
                    nursename.setText(message.getOriginateName() == null ? "" : message.getOriginateName() + ":");
                    msg_content.setText(message.getMessageContent() == null ? "" : message.getMessageContent());
                    msg_time.setText(message.getCreateTime() == null ? "" : getTranslateTime(message.getCreateTime()));
                } else {
                    // A null or empty list clears sender and time and shows the no-message
                    // placeholder.
                    nursename.setText("");
                    msg_time.setText("");
                    msg_content.setText("无消息!");
                }
            }
        });
    }

    /**
     * Loads tomorrow's shift into tomorrowClassmodel, which img_schedule_class needs before it
     * will open the apply screen.
     */
    public void getTomorrowData() {

        String url = URLs.tomorrowDayView(getActivity());
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addQueryStringParameter("nurseId", appContext.getUserModel().getId());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new  ObjectRequestCallBack(getActivity()){


            @Override
            public void onResModelExceptDate(ResModel resModel, String objData) {
                Gson gson = GsonBuilderUtil.create();

             // objData is the data part passed by ObjectRequestCallBack, parsed with the same
             // model type as today's schedule.
             tomorrowClassmodel = gson.fromJson(objData, NurseDayScheduleDetailModel.class);
                if(tomorrowClassmodel!=null && tomorrowClassmodel.getCurrentShiftName()!=null){
                    text_tomorrowclass.setText(tomorrowClassmodel.getCurrentShiftName());
                }else{
                    text_tomorrowclass.setText("未排班");
                }
            }


        });
    }


    /**
     * Returns null for a null date; otherwise month/day hour:minute on the 24-hour clock in the
     * device's default zone. A new formatter is made per call because SimpleDateFormat is not
     * thread-safe.
     */
    public static String getTranslateTime(Date dt) {
        if (dt == null) {
            return null;
        }
        SimpleDateFormat dateFormater = new SimpleDateFormat("MM/dd HH:mm");
        return  dateFormater.format(dt);
    }

    public String StringData() {
        Calendar c = Calendar.getInstance();
        // Month, day and weekday follow GMT+8 whatever the device zone is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.MONTH counts from 0, so January (0) is shown as 1.
        String mMonth = String.valueOf((c.get(Calendar.MONTH) + 1));// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the chain maps it to the
        // Chinese weekday character; 2 becomes the Monday character, and the result reads
        // month/day, two spaces, then the weekday.
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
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
        return mMonth + "/" + mDay + "  星期" + mWay;
    }

    @OnClick(R.id.imgbtn_msg)
    public void imgbtn_msg(View view) { //消息
        UIHelper.goNA_MainMessage(this);
        // Sets the slide-in transition for the screen just opened.
        getActivity ().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    @OnClick(R.id.img_nurse_list)
    public void img_nurse_list(View view) {//护士档案明天班次的护士
        Calendar cal = Calendar.getInstance();
        // Adds one day to the current time so the nurse list opens for tomorrow's date, formatted
        // by getStringDateShort.
        cal.add(Calendar.DAY_OF_MONTH, 1);//日期加1
        Date date = new Date();
        date.setTime(cal.getTimeInMillis());
        UIHelper.goNA_NurseScheduleCheckListActivity(getActivity(), StringUtils.getStringDateShort(date), "护士列表");
        getActivity ().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @OnClick(R.id.img_schedule_class)
    public void img_schedule_class(View view) {//申请班次（调班）
       // Before tomorrow's response arrives the tap does nothing; a loaded day with no shift id
       // shows a toast instead of opening the apply screen.
       if(tomorrowClassmodel !=null){
           if(tomorrowClassmodel.getCurrentShiftId() ==null){
               UIHelper.ToastMessage(getActivity(),"明天未排班，不能申请调班!");
           }else{
               UIHelper.goNA_ScheduleApply(mContext,tomorrowClassmodel);
           }

       }
    }

    @OnClick(R.id.msg_content)
    public void msg_content(View view) {
        UIHelper.goNA_MainMessage(this);getActivity ().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @OnClick(R.id.img_alert)
    public void img_alert(View view) {//闹钟提醒
        // The first listener handles confirming a time and the second handles clearing it; both
        // receive the picked hour and minute as strings.
        UIHelper.timePopupwindow(getActivity(), view, new OnWheeSettingBtnListener() {
            @Override
            public void onclick(PopupWindow popupwindow, final String hour, final String minute) {
                popupwindow.dismiss();
                // Needs today's schedule with a date and shift id, because both the alarm date and
                // the cache key come from it.
                if (nurseDayScheduleDetailModel == null || nurseDayScheduleDetailModel.getDate() == null
                        || nurseDayScheduleDetailModel.getCurrentShiftId() == null) {
                    return;
                }

                // The day's date plus the picked time is parsed by toShortDate; if parsing yields
                // null, nothing is scheduled or saved.
                String date = nurseDayScheduleDetailModel.getDate() + " " + hour + ":" + minute;

                //保存时间
                String alerttimekey = nurseDayScheduleDetailModel.getCurrentShiftId() + appContext.getUserModel().getId()+nurseDayScheduleDetailModel.getDate();
                // The time is saved only once the alarm has been scheduled, below.
                Date myDate = StringUtils.toShortDate(date);
                if(myDate!=null) {
                    /*闹钟提醒* */
                    Intent intent = new Intent(getActivity(), AlamrReceiver.class);
                    intent.setAction("nurse.com.alarm");
                    // Both ids must be numeric strings, since Integer.parseInt throws
                    // NumberFormatException otherwise.
                    intent.putExtra("nursingShiftsId", Integer.parseInt(nurseDayScheduleDetailModel.getCurrentShiftId()));
                    intent.putExtra("userId", Integer.parseInt(appContext.getUserModel().getId()));
                    // The request code comes from the cache key, as in the month view, so each
                    // shift and day has its own PendingIntent (extras are not compared), and the
                    // cancel branch can find it.
                    PendingIntent pi = PendingIntent.getBroadcast(getActivity(), alerttimekey.hashCode(), intent, 0);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(myDate.getTime());
                    // Hour and minute are set from the picker and seconds and milliseconds are
                    // zeroed, so the alarm fires at the start of the chosen minute whatever time
                    // part the parsed date had.
                    c.set(c.HOUR_OF_DAY, Integer.parseInt(hour));
                    c.set(c.MINUTE, Integer.parseInt(minute));

                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);

                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    Calendar newCalendar = Calendar.getInstance();
                    // A time already past only shows a toast: no alarm is set and the label and
                    // cache keep their old values.
                    if (newCalendar.getTimeInMillis() > c.getTimeInMillis()) {
                        UIHelper.ToastMessage(getActivity(), "请设置当前时间之后!");
                    } else {
                        // Action, component and request code match any earlier alarm for this key,
                        // so the same PendingIntent is reused and this set replaces that alarm.
                        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
                        appContext.mCache.put(alerttimekey, hour + ":" + minute);
                        // Posting queues the label update on the view's message queue.
                        text_alert.post(new Runnable() {
                            @Override
                            public void run() {
                                text_alert.setText(hour + ":" + minute);
                            }
                        });
                        UIHelper.ToastMessage(getActivity(), "设置完成");
                    }
                }
            }

        }, new OnWheeSettingBtnListener() {
            @Override
            public void onclick(PopupWindow popupwindow, final String hour, final String minute) {
                popupwindow.dismiss();
                // The label is cleared even when the schedule is missing and the method returns
                // early.
                text_alert.setText("");
                if (nurseDayScheduleDetailModel == null || nurseDayScheduleDetailModel.getDate() == null
                        || nurseDayScheduleDetailModel.getCurrentShiftId() == null) {
                    return;
                }

                String date = nurseDayScheduleDetailModel.getDate() + " " + hour + ":" + minute;

                //保存时间
                String alerttimekey = nurseDayScheduleDetailModel.getCurrentShiftId() + appContext.getUserModel().getId()+nurseDayScheduleDetailModel.getDate();
                // Removing the cached time means a later refresh falls back to the key without the
                // date.
                appContext.mCache.remove(alerttimekey);
                Date myDate = StringUtils.toShortDate(date);
                if(myDate!=null) {
                    /*取消闹钟提醒*/
                    Intent intent = new Intent(getActivity(), AlamrReceiver.class);
                    intent.setAction("nurse.com.alarm");
                    intent.putExtra("nursingShiftsId", Integer.parseInt(nurseDayScheduleDetailModel.getCurrentShiftId()));
                    intent.putExtra("userId", Integer.parseInt(appContext.getUserModel().getId()));
                    // Built with the same action, component and request code as in the confirm
                    // branch, so it matches the scheduled PendingIntent and cancel removes that
                    // alarm.
                    PendingIntent pi = PendingIntent.getBroadcast(getActivity(), alerttimekey.hashCode(), intent, 0);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(myDate.getTime());
                    c.set(c.HOUR_OF_DAY, Integer.parseInt(hour));
                    c.set(c.MINUTE, Integer.parseInt(minute));
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pi);
                }
            }

        });
    }

    /**
     * Today's schedule from getScheduleDate and tomorrow's from getTomorrowData; each stays null
     * until its response is parsed and is replaced on each refresh.
     */
    NurseDayScheduleDetailModel nurseDayScheduleDetailModel;
    NurseDayScheduleDetailModel tomorrowClassmodel;

    @OnClick(R.id.home_lly)
    public void home_lly(View view) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Called on the main thread for each posted Integer; only a value matching Common.referdata
     * triggers a refresh.
     */
    public void onEventMainThread(Integer data) {
        if (Common.referdata == data) {
            onClickRefresh();
        }
    }
    /**
     * Repeats the three requests from onViewCreated; the date label and hint overlay are not
     * redone.
     */
    public void onClickRefresh() {
        getScheduleDate();
        getData();
        getTomorrowData();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when both the request code and the result code are the referdata pair
        // from Common.
        if (requestCode == Common.REQUEST_CODE_referdata && resultCode == Common.REQUEST_RESULTCODE_referdata) {
            //刷新
            onClickRefresh();
        }
    }


}
