/*
 * Runs the main screen of a nursing scheduling app: four tab fragments (messages, schedule,
 * contacts, me) share one container and are swapped by hiding and showing, while a centre plus
 * button opens a popup of actions. The actions shown depend on the user's employee level and on
 * the date that the schedule fragment reports through onHasClass. On creation it starts a
 * department query through InitDataController, whose results come back as Integer events on
 * EventBus; onEventMainThread caches a flag for each result and may start the next query. It also
 * checks for a newer build, downloads it with a progress dialog, and checks the signer before
 * handing the APK to the installer.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.FirUpdateBean;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.expview.tipsview.TipsView;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.ui.me.NF_MeFragment;
import com.ixdetra.nursing.ui.mymessage.TF_MessagesTab;
import com.ixdetra.nursing.ui.myschedule.TF_MySchedule;
import com.ixdetra.nursing.utils.FileSizeUtil;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;
import com.ixdetra.nursing.utils.TDevice;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Implements the schedule fragment's listener so that TF_MySchedule, which receives this activity
 * in its constructor, can push the selected date and whether that date has a shift.
 */
public class NA_MainActivity extends FragmentActivity implements TF_MySchedule.OnHasClassListerner {


    /**
     * The plus button is kept out of the tabs array, so its clicks open the popup instead of
     * switching fragments.
     */
    ImageView tab2;
    /**
     * Written only by onHasClass; it picks btn_01's icon in setIsShowHead and which operation
     * screen btn_01 opens.
     */
    boolean isCurrentHasClass;
    private TipsView tipsView;
    private FragmentManager fManager;
    private FrameLayout viewPager;
    LinearLayout lly_mainbottom;
    /**
     * Stays null until the schedule fragment reports a date; while it is null, a user without an
     * employee record is sent to the contacts tab instead of seeing the popup.
     */
    LocalDate mSelecteDate;

    private AppContext mApplication;
    private UserBean mUserModel;

    /**
     * The index in this array is the position used by setFragment: 0 messages, 1 schedule, 2
     * contacts, 3 me.
     */
    private ImageView[] tabs = new ImageView[4];

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * The selected tab position, written by onTabItemClick, saved in onSaveInstanceState and read
     * back in onRestoreInstanceState.
     */
    private int mPosition = 0;

    TF_MessagesTab messagesTab;
    TF_MySchedule mySchedule;
    TF_ContactsMain contactsMain;
    NF_MeFragment meFragment;

    public InitDataController initDataController;

    /**
     * Built once in initViews and reused for every plus click; its fixed size is also used by
     * onSelectItem to place it.
     */
    PopupWindow popupWindow;

    ImageView btn_01;
    ImageView btn_02;
    ImageView btn_03;

    /**
     * Filled by the version-check callback; checkFirUpdate and the update dialog's confirm handler
     * both read it.
     */
    FirUpdateBean firUpdateBean;

    /**
     * Holds the running APK download so that the progress dialog's cancel button can stop it; it
     * stays null until UpdateApp starts a download.
     */
    HttpHandler handler;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initdata must run before xingeInit and before any plus click, because both read
        // mApplication, which initdata assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Added to the application's shared activity list here and removed in onDestroy, so the
        // list holds this screen only while it is alive.
        AppContext.sAllActivity.add(this);
        // Sends a broadcast with a fixed action; only receivers registered for that exact string
        // react to it.
        sendBroadcast(new Intent(" cn.goalwisdom.nurseapp.finish"));
        fManager = getSupportFragmentManager();
        initdata();
        initViews();
        // 注册EventBus
        EventBus.getDefault().register(this);

        // The version check runs asynchronously; the update dialog appears later from its
        // callback, if it appears at all.
        getCheckUpdate();
        xingeInit();
    }


    private void xingeInit() {
        XGPushConfig.enableDebug(this, true);
        // Registers for push under an account built from the user id, e.g. user 42 becomes
        // "id_42"; this needs a non-null user bean.
        XGPushManager.registerPush(mApplication, "id_" + mApplication.getUserBean().getId());
    }

    /**
     * Selecting the saved tab goes through setFragment, which first looks fragments up by tag, so
     * instances the fragment manager restored are reused instead of created again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mPosition = savedInstanceState.getInt("position");
        onTabItemClick(mPosition);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab position is stored; every other field is rebuilt in onCreate.
        outState.putInt("position", mPosition);
    }

    private void initdata() {
        mApplication = (AppContext) getApplication();
        mUserModel = mApplication.getUserBean();
        initAllData();
    }

    //隐藏所有Fragment
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (messagesTab != null) {
            fragmentTransaction.hide(messagesTab);
        }
        if (mySchedule != null) {
            fragmentTransaction.hide(mySchedule);
        }
        if (contactsMain != null) {
            fragmentTransaction.hide(contactsMain);
        }
        if (meFragment != null) {
            fragmentTransaction.hide(meFragment);
        }

    }

    //根据position选中Fragment
    public void setFragment(int id) {
        FragmentTransaction fTransaction = fManager.beginTransaction();
        hideAllFragment(fTransaction);

        switch (id) {
            case 0:
                if (messagesTab == null) {
                    // A tag lookup finds an instance that the fragment manager kept across
                    // recreation while the field was reset to null.
                    messagesTab = (TF_MessagesTab) getSupportFragmentManager().findFragmentByTag("message");
                    if (messagesTab == null) {
                        messagesTab = new TF_MessagesTab();
                    }
                    fTransaction.add(R.id.viewpager_container, messagesTab, "message");
                } else {
                    fTransaction.show(messagesTab);
                }
                break;
            case 1:
                if (mySchedule == null) {
                    mySchedule = (TF_MySchedule) getSupportFragmentManager().findFragmentByTag("schedule");
                    if (mySchedule == null) {
                        // The schedule fragment receives this activity so it can call onHasClass
                        // when the user picks a date.
                        mySchedule = new TF_MySchedule(this);
                    }
                    fTransaction.add(R.id.viewpager_container, mySchedule, "schedule");
                } else {
                    fTransaction.show(mySchedule);
                }
                break;
            case 2:
                if (contactsMain == null) {
                    contactsMain = (TF_ContactsMain) getSupportFragmentManager().findFragmentByTag("contact");
                    if (contactsMain == null) {
                        contactsMain = new TF_ContactsMain();
                    }
                    fTransaction.add(R.id.viewpager_container, contactsMain, "contact");
                } else {
                    fTransaction.show(contactsMain);
                }
                break;
            case 3:
                if (meFragment == null) {
                    meFragment = (NF_MeFragment) getSupportFragmentManager().findFragmentByTag("mefragment");
                    if (meFragment == null) {
                        meFragment = new NF_MeFragment();
                    }
                    fTransaction.add(R.id.viewpager_container, meFragment, "mefragment");
                } else {
                    fTransaction.show(meFragment);
                }
                break;
            default:
                break;
        }

        // Commits even if the activity's state has already been saved; in that case the tab switch
        // can be lost on recreation instead of throwing.
        fTransaction.commitAllowingStateLoss();

    }

    /**
     * Starts the department query chain; its outcomes come back as Integer events handled in
     * onEventMainThread.
     */
    public void initAllData() {
        initDataController = new InitDataController(this);
        initDataController.QueryMyDepartment();
    }

    public void initViews() {
        lly_mainbottom = (LinearLayout) findViewById(R.id.lly_mainbottom);
        viewPager = (FrameLayout) findViewById(R.id.viewpager_container);

        tipsView = (TipsView) findViewById(R.id.tip);

        initTabs();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated with no parent, and its three buttons share the
        // itemsOnClick listener.
        View mMenuView = inflater.inflate(R.layout.pop_alert_main, null);

        btn_01 = (ImageView) mMenuView.findViewById(R.id.btn_01);
        btn_02 = (ImageView) mMenuView.findViewById(R.id.btn_02);
        btn_03 = (ImageView) mMenuView.findViewById(R.id.btn_03);
        //添加监听事件
        btn_01.setOnClickListener(itemsOnClick);
        btn_02.setOnClickListener(itemsOnClick);
        btn_03.setOnClickListener(itemsOnClick);

        LinearLayout layout = new LinearLayout(this);
        layout.addView(mMenuView);
        // The popup size is fixed at 420 by 320 pixels; onSelectItem subtracts these same values
        // to place it above the plus button.
        popupWindow = new PopupWindow(layout, 420, 320);
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true);
        // Giving the popup a background lets touches outside it and the back key dismiss it,
        // together with the focusable and outside-touchable flags.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    //初始化底部导航
    public void initTabs() {
        ImageView tab0 = (ImageView) findViewById(R.id.tab0);
        ImageView tab1 = (ImageView) findViewById(R.id.tab1);
        tab2 = (ImageView) findViewById(R.id.tab2);
        ImageView tab3 = (ImageView) findViewById(R.id.tab3);
        ImageView tab4 = (ImageView) findViewById(R.id.tab4);

        tabs[0] = tab0;
        tabs[1] = tab1;
        // The view tab3 becomes index 2 and tab4 becomes index 3, because tab2 (the plus button)
        // sits between them in the layout.
        tabs[2] = tab3;
        tabs[3] = tab4;

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectItem();
            }
        });

        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each listener keeps its own index instead of the loop
            // variable.
            final int position = i;
            ImageView itemView = tabs[i];
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabItemClick(position);
                }
            });
        }

        tabs[0].setSelected(true);
        // Selecting tab 0 here also adds the messages fragment, so the container is never empty
        // after creation.
        onTabItemClick(0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计分析
        MobclickAgent.onResume(this);

        // Checked on every resume, so the prompt comes back each time the user returns without a
        // connection.
        if (!TDevice.hasInternet()) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("未检测到网络")
                    .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // API levels above 10 open the general settings screen; older ones
                            // open the wireless settings screen.
                            if (Build.VERSION.SDK_INT > 10) {
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                            } else {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        //统计分析
        MobclickAgent.onPause(this);
    }

    /**
     * Decides whether the popup may open. With an employee record, the buttons are refreshed for
     * the user's level. Without one and with no date reported, a toast is shown and the contacts
     * tab opens. Without a record but with a date, the popup opens with its buttons unchanged.
     */
    private void onSelectItem() {
        EmployesController controller = new EmployesController(this);
        EmployesBean eb = controller.getEmployeByUserId(mApplication.getUserBean().getId());
        if (eb != null) {
            setIsShowHead();
        } else {
            if (mSelecteDate == null) {
                UIHelper.ToastMessageShow("请先创建或加入科室");
                onTabItemClick(2);
                return;
            }
        }

        //获取加号在屏幕中的位置，据此调整弹出窗口的位置
        int[] location = new int[2];
        tab2.getLocationOnScreen(location);
        int i = Build.VERSION.SDK_INT;
        // Centres the popup horizontally over the plus button. For example, a button at x=500 with
        // width 100 gives 500 - 420/2 + 100/2 = 340.
        location[0] = (location[0] - popupWindow.getWidth() / 2) + tab2.getWidth() / 2;
        // Moves the popup up by its own height, so its bottom edge meets the top of the plus
        // button.
        location[1] = location[1] - popupWindow.getHeight();

        // 显示窗口
        popupWindow.showAtLocation(lly_mainbottom, Gravity.NO_GRAVITY,
                location[0], location[1]); // 设置layout在PopupWindow中显示的位置
    }

    //PopupWindow 响应实现类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏弹出窗口
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_01:

                    // isNursing comes from the last setIsShowHead run and is false until then, so
                    // before that first run btn_01 opens the new-schedule screen.
                    if (isNursing) {
                        if (mSelecteDate != null) {
                            // The selected date is passed as yyyy-MM-dd text. A date that has a
                            // shift opens the class operation screen; otherwise the expected-class
                            // screen opens.
                            if (isCurrentHasClass) {
                                UIHelper.goClassOperation(NA_MainActivity.this, mSelecteDate.toString("yyyy-MM-dd"));
                            } else {
                                UIHelper.goClassExpectOperation(NA_MainActivity.this, mSelecteDate.toString("yyyy-MM-dd"));
                            }
                        } else {
                            UIHelper.ToastMessageShow("请先创建或加入科室");
                            onTabItemClick(2);
                        }
                    } else {
                        //新建排班
                        UIHelper.goScheduleClassActivity(NA_MainActivity.this);

                    }

                    break;
                case R.id.btn_02:
                    UIHelper.goTA_NoticeSend(NA_MainActivity.this);
                    break;
                case R.id.btn_03:

                    // Builds the export dialog: start and end date fields each open their own
                    // picker, and an email field is prefilled from the stored user.
                    final View view = LayoutInflater.from(NA_MainActivity.this).inflate(R.layout.outclass_excel_dialog, null);

                    final EditText beginnicespinner = (EditText) view.findViewById(R.id.beginnicespinner);
                    // Both pickers allow dates from one year ago onward. The start text begins
                    // seven days back, its picker opens on six days back, and the end field and
                    // its picker start today.
                    final DateTime dateTime = new DateTime().minusYears(1);
                    final DateTime dateTime1 = new DateTime();
                    beginnicespinner.setText(dateTime1.minusDays(7).toString("yyyy-MM-dd"));
                    final TimePickerDialog time1 = new TimePickerDialog.Builder()
                            .setCancelStringId("取消")
                            .setSureStringId("确认")
                            .setTitleStringId("开始日期")
                            .setCyclic(false)
                            .setMinMillseconds(dateTime.getMillis())
                            .setSelectorMillseconds(dateTime1.minusDays(6).getMillis())
                            .setThemeColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                            .setType(Type.YEAR_MONTH_DAY)
                            .setWheelItemTextSize(12)
                            .setCallBack(new OnDateSetListener() {
                                @Override
                                public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                    Date d = new Date(millseconds);
                                    // Uses the shared sf field to turn the picked milliseconds
                                    // into the same yyyy-MM-dd text the fields start with.
                                    beginnicespinner.setText(sf.format(d));
                                }
                            })
                            .build();
                    final EditText endnicespinner = (EditText) view.findViewById(R.id.endnicespinner);
                    final TimePickerDialog time2 = new TimePickerDialog.Builder()
                            .setCancelStringId("取消")
                            .setSureStringId("确认")
                            .setTitleStringId("结束日期")
                            .setCyclic(false)
                            .setMinMillseconds(dateTime.getMillis())
                            .setSelectorMillseconds(dateTime1.getMillis())
                            .setThemeColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                            .setType(Type.YEAR_MONTH_DAY)
                            .setWheelItemTextSize(12)
                            .setCallBack(new OnDateSetListener() {
                                @Override
                                public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                    Date d = new Date(millseconds);
                                    endnicespinner.setText(sf.format(d));
                                }
                            })
                            .build();

                    beginnicespinner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both pickers are shown under the same fragment tag.
                            time1.show(getSupportFragmentManager(), "year_month");
                        }
                    });

                    endnicespinner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            time2.show(getSupportFragmentManager(), "year_month");
                        }
                    });

                    endnicespinner.setText(dateTime1.toString("yyyy-MM-dd"));
                    final EditText email_et = (EditText) view.findViewById(R.id.email_et);
                    // A missing stored email leaves the field empty instead of showing the text
                    // "null".
                    if (mApplication.getUserBean().getEmail() != null) {
                        email_et.setText(mApplication.getUserBean().getEmail());
                    } else {
                        email_et.setText("");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(NA_MainActivity.this);
                    builder.setTitle("导出排班Excel到邮箱");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String startdate = beginnicespinner.getText().toString();
                            String enddate = endnicespinner.getText().toString();
                            String email = email_et.getText().toString();
                            // Removing the dashes turns yyyy-MM-dd into yyyyMMdd, the form sent to
                            // exportExcel.
                            startdate = startdate.replace("-", "");
                            enddate = enddate.replace("-", "");
                            // Only a valid address is written back to the stored user and used for
                            // the export. An invalid one only shows a toast, and the dialog still
                            // closes because the positive button dismisses it.
                            if (StringUtils.isEmail(email)) {
                                UserBean userBean = mApplication.getUserBean();
                                userBean.setEmail(email);
                                mApplication.setUserBean(userBean);
                                exportExcel(startdate, enddate, email);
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
                    // The custom view is attached to the created dialog before it is shown, so the
                    // fields wired above are the ones the user sees.
                    dialog.setView(view);
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Shared by both date pickers' callbacks to format picked dates.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Asks the server to email a schedule export for the user's department. Everything is sent as
     * query parameters on a POST. The department returned by getDepartment must be non-null, since
     * its id is read directly.
     */
    private void exportExcel(String startDate, String endDate, String email) {
        String url = URLs.exportExcel(this);
        RequestParams rq = new RequestParams();

        DepartmentBean departmentBean = new InitDataController(this).getDepartment();
        rq.addQueryStringParameter("accessToken", mApplication.getAccess_token());
        rq.addQueryStringParameter("departmentId", "" + departmentBean.getId());
        rq.addQueryStringParameter("email", email);
        rq.addQueryStringParameter("startDate", startDate);
        rq.addQueryStringParameter("endDate", endDate);

        // ReturnCallBack sorts the reply into success data or another status, and each case shows
        // its own toast.
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {


            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessage(NA_MainActivity.this, "导出成功!");

                // Records one export in the analytics events, only after a successful reply.
                MobclickAgent.onEventValue(mApplication, "exportExcel", null, 1);
            }

            @Override
            public void onOtherStatusData(String excdata) {
                UIHelper.ToastMessage(NA_MainActivity.this, "导出失败!");
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate, so no events are delivered to a destroyed
        // screen.
        AppContext.sAllActivity.remove(this);
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    //对Tab的点击事件进行处理
    public void onTabItemClick(int postion) {
        for (ImageView item : tabs) {
            item.setSelected(false);
        }
        tabs[postion].setSelected(true);
        setFragment(postion);
        mPosition = postion;

        // A new map is posted each time, keyed by the tab-click constant, so EventBus subscribers
        // for HashMap learn which tab was chosen.
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(Common.MAIN_TAB_ONCLICK, postion);
        EventBus.getDefault().post(map);
    }

    /**
     * Runs the department lookup as a chain. If the user has a department, the flag is cached and
     * the chain stops. If not, a query for created pending departments follows, and if that is
     * empty too, a query for joined pending departments follows. At most three queries run, and
     * each result is cached as "1" or "0".
     */
    public void onEventMainThread(Integer event) {

        if (event != null && event == Common.E_Q_MYDEAPRTMENT_HASDATA) {
            //设置自己有科室
            mApplication.setCacheStringValue("isHasMyDepartment", "1");
        } else if (event != null && event == Common.E_Q_MYDEAPRTMENT_NODATA) {
            //设置自己没有科室
            mApplication.setCacheStringValue("isHasMyDepartment", "0");
            // A fresh controller starts the next query; the initDataController field is left
            // untouched.
            InitDataController idc = new InitDataController(this);
            idc.queryMyCreateWaitDepartment();
        } else if (event != null && event == Common.E_Q_MYCREATE_DEPARTMENT_HASDATA) {
            mApplication.setCacheStringValue("isCreateWaitDepartment", "1");
        } else if (event != null && event == Common.E_Q_MYCREATE_DEPARTMENT_NODATA) {
            mApplication.setCacheStringValue("isCreateWaitDepartment", "0");
            InitDataController initDataController = new InitDataController(this);
            initDataController.queryMyAddWaitDepartment();
        } else if (event != null && event == Common.E_Q_MYJOIN_DEAPRTMENT_HASDATA) {
            mApplication.setCacheStringValue("isJoinWaitDepartment", "1");
        } else if (event != null && event == Common.E_Q_MYJOIN_DEAPRTMENT_NODATA) {
            mApplication.setCacheStringValue("isJoinWaitDepartment", "0");
        }
    }

    /**
     * True when the user is not level 1; read by itemsOnClick to choose what btn_01 does.
     */
    boolean isNursing;

    //根据自己的级别设置弹出菜单中显示的按钮
    private void setIsShowHead() {
        EmployesController controller = new EmployesController(this);
        EmployesBean eb = controller.getEmployeByUserId(mApplication.getUserBean().getId());
        if (eb != null && eb.getLevel() != null && eb.getLevel() == 1) {
            isNursing = false;
            btn_01.setImageResource(R.mipmap.icon_pai);
            btn_02.setImageResource(R.mipmap.icon_announcement);

            btn_01.setVisibility(View.VISIBLE);
            btn_02.setVisibility(View.VISIBLE);
            btn_03.setVisibility(View.VISIBLE);
        } else {
            isNursing = true;
            if (isCurrentHasClass) {
                btn_01.setImageResource(R.mipmap.icon_apply);
            } else {
                btn_01.setImageResource(R.mipmap.icon_forward);
            }

            btn_01.setVisibility(View.VISIBLE);
            btn_02.setVisibility(View.GONE);
            btn_03.setVisibility(View.GONE);
        }
        btn_01.setOnClickListener(itemsOnClick);
        btn_02.setOnClickListener(itemsOnClick);
        btn_03.setOnClickListener(itemsOnClick);
    }

    //记录所选日期及该日是否有班次

    @Override
    public void onHasClass(LocalDate selectLocal, boolean isHasClass) {
        isCurrentHasClass = isHasClass;
        mSelecteDate = selectLocal;
    }

    //检查是否有新版本
    PackageInfo info = null;

    /**
     * Runs the remote version check. On success the JSON is parsed into firUpdateBean and
     * checkFirUpdate(true) runs; any parse or later exception inside that block is swallowed, so
     * no dialog appears.
     */
    private void getCheckUpdate() {
        String firToken = "YOUR_FIR_API_TOKEN";
        FIR.checkForUpdateInFIR(firToken, new VersionCheckCallback() {
            @Override
            public void onSuccess(String versionJson) {
                Log.i("fir", "check from fir.im success! \n" + versionJson);
                if (versionJson != null) {
                    Gson gson = GsonBuilderUtil.create();
                    try {
                        firUpdateBean = gson.fromJson(versionJson, FirUpdateBean.class);
                        checkFirUpdate(true);
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onFail(Exception exception) {
                Log.i("fir", "check fir.im fail! \n" + exception.getMessage());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });


    }

    /**
     * Reads the remote version as an integer build number and compares it with the installed
     * versionCode. A remote "15" against an installed 14 shows the dialog, while an equal or lower
     * number does nothing. A non-numeric version throws, is caught and printed, and shows nothing.
     */
    private void checkFirUpdate(boolean isOnclick) {
        FirUpdateBean firUpdateBean2 = firUpdateBean;
        try {
            if (firUpdateBean2 != null) {
                info = this.getPackageManager().getPackageInfo(
                        this.getPackageName(), 0);

                int vcode = Integer.parseInt(firUpdateBean2.getVersion());

                if (vcode > info.versionCode && isOnclick) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(firUpdateBean2.getName());
                    String s = "";
                    if (firUpdateBean2.getChangelog() != null) {
                        s = firUpdateBean2.getChangelog();
                    }

                    // The message shows the installed version name, an arrow, the remote short
                    // version, then the changelog, or nothing after the newline if there is none.
                    builder.setMessage("有新版本，是否更新?" + info.versionName + "->" + firUpdateBean2.getVersionShort() + "\n" + s);
                    // Not cancelable, so the user has to choose update or cancel.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    // The APK always goes to files/tdkk/IxdeTra.apk, and any
                                    // previous copy is deleted first. If the folder cannot be
                                    // created, the install URL opens in the browser instead.
                                    File folder = new File(getFilesDir(), "tdkk");
                                    if (folder.exists() && folder.isDirectory()) {
                                        File apkfile = new File(folder, "IxdeTra.apk");
                                        if (apkfile.exists()) {
                                            apkfile.delete();
                                        }
                                        UpdateApp(firUpdateBean.getInstallUrl(), apkfile);

                                    } else {
                                        boolean success = folder.mkdirs();
                                        if (success) {
                                            File apkfile = new File(folder, "IxdeTra.apk");
                                            UpdateApp(firUpdateBean.getInstallUrl(), apkfile);
                                        } else {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(firUpdateBean.getInstallUrl()));
                                            startActivity(i);
                                        }
                                    }
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the APK into the given file while a horizontal progress dialog updates. When the
     * byte count reaches the total, it checks the signer and opens the installer; a failure opens
     * the URL in the browser.
     */
    private void UpdateApp(String apkUrl, final File file) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setTitle("正在下载");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back cannot dismiss the progress dialog, so the only way out is its button, which also
        // cancels the download.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (handler != null)
                    handler.cancel();
            }
        });
        mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null)
                    handler.cancel();
                dialog.dismiss();
            }
        });
        File parent = file.getParentFile();
        if (parent != null) {
            // Makes the parent folder executable for all users, so the installer, running as
            // another app, can reach the file inside this app's storage.
            parent.setExecutable(true, false);
        }
        HttpUtils http = Client.getInstance();
        // The returned handler is kept in the field so that the cancel button can stop this
        // download.
        handler = http.download(apkUrl, file.getAbsolutePath(), true, false, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                mProgressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                try {
                    // The byte counts are cast to int for the dialog, which takes int values.
                    mProgressDialog.setMax((int) total);
                    mProgressDialog.setProgress((int) current);
                    mProgressDialog.setTitle("正在下载 " + FileSizeUtil.FormetFileSize(current) + "/" + FileSizeUtil.FormetFileSize(total));
                } catch (Exception e) {
                }
                // Completion is detected here, when current equals total, and the install starts
                // from this point; onSuccess only closes the dialog.
                if (current == total) {
                    mProgressDialog.dismiss();
                    // A file whose package or signature differs from the installed app is deleted
                    // and never offered to the installer; the browser opens the URL instead.
                    if (!isSameSigner(file)) {
                        file.delete();
                        UIHelper.ToastMessageShow("下载出错,浏览器重新下载");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(apkUrl));
                        startActivity(i);
                        return;
                    }
                    // Made readable by all users so that the installer can open the file.
                    file.setReadable(true, false);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A file URI with the APK MIME type hands the download to the system package
                    // installer.
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Any download failure falls back to opening the install URL in the browser.
                UIHelper.ToastMessageShow("下载出错,浏览器重新下载");
                mProgressDialog.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(apkUrl));
                startActivity(i);
            }
        });
    }

    /**
     * Returns true only if the archive parses, names this app's package, carries at least one
     * signature, and its signature array equals the installed one element by element in order. Any
     * exception, including an unreadable file, returns false.
     */
    private boolean isSameSigner(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
}
