/*
 * Hosts the schedule calendar, switching between a month child fragment and a week child fragment
 * in calendarcontent by showing one and hiding the other. The next view to show is stored as the
 * "select_pos" string in appContext.mCache: "2" makes the next switch show month, and any other
 * value shows week. Each switch writes the opposite value, so the tab button toggles. The first
 * view comes from the activity's "select_pos" intent extra. A refresh button posts
 * Common.refercurrent on EventBus, a schedule button opens the scheduling activity, and
 * destruction posts Common.referdata.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.setschedule.NA_SetScheduleActivity;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * des:日历课表
 */
public class NF_MySchedule extends BaseFragment implements View.OnClickListener {

    /**
     * Created when the class loads; getInstance returns this same object on every call.
     */
    private static NF_MySchedule ourInstance = new NF_MySchedule();

    @ViewInject(R.id.lly_refer)
    LinearLayout lly_refer;
    @ViewInject(R.id.lly_schedule)
    LinearLayout lly_schedule;

    private ImageButton id_tab_knock;
    private FrameLayout calendarcontent;

    /**
     * Used only when the cache holds no value; "1" makes setTabSelect show the week view.
     */
    private String mCurrentTabSelect = "1";

    public NF_MyScheduleForMonth myScheduleForMonth;
    public NF_MyScheduleForWeek myScheduleForWeek;
    private FragmentManager mFragmentManager;

    /**
     * Defaults to month; onCreate overwrites it from the intent extra.
     */
    int selectpos=Common.Month.intValue();
    // 定义手势检测器实例
    private GestureDetector gestureDetector;

    private UserModel mUserModel;



    public static NF_MySchedule getInstance() {
        return ourInstance;
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_myschedule;
    }

    @Override
    protected void onBack() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentManager= getChildFragmentManager();
        // After recreation the child fragments may already exist, and finding them by the tags
        // that showFragment uses keeps a second copy from being added.
        myScheduleForMonth = (NF_MyScheduleForMonth) mFragmentManager.findFragmentByTag("monthfragment");
        myScheduleForWeek = (NF_MyScheduleForWeek) mFragmentManager.findFragmentByTag("weekfragment");
        selectpos=getActivity().getIntent().getIntExtra("select_pos",Common.Month.intValue());

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();

    }

    public void initView(View view) {
        mToolbar.setVisibility(View.GONE);
        id_tab_knock = (ImageButton) view.findViewById(R.id.id_tab_knock);
        calendarcontent = (FrameLayout) view.findViewById(R.id.calendarcontent);
        mUserModel=appContext.getUserModel();
        // With no user model, the schedule button keeps the visibility set in the layout; types 1
        // and 3 show it, and every other type hides it.
        if (mUserModel!=null){
            int NurseType = mUserModel.getUserType();
            switch (NurseType){
                case 1:
                    lly_schedule.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    lly_schedule.setVisibility(View.GONE);
                    break;
                case 3:
                    lly_schedule.setVisibility(View.VISIBLE);
                    break;
                default:
                    lly_schedule.setVisibility(View.GONE);
                    break;
            }
        }
    }



    /**
     * Subscribers to Common.refercurrent do the actual reload.
     */
    @OnClick(R.id.lly_refer)
    public void lly_refer(View v){
        //刷新数据
        EventBus.getDefault().post(Common.refercurrent);

    }

    @OnClick(R.id.lly_schedule)
    public void lly_schedule(View v){
        //跳转到排班页面
        Intent intent=new Intent(getActivity(), NA_SetScheduleActivity.class);
        startActivity(intent);
    }



    private void initData() {
        setListener();

        // The value is the opposite of the view wanted, because setTabSelect flips it: Month
        // writes "2", so the next call shows month and stores "1".
        if (selectpos==Common.Month){
            appContext.mCache.put("select_pos","2");
        }else {
            appContext.mCache.put("select_pos","1");
        }
        setTabSelect();
    }

    private void setListener() {
        id_tab_knock.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_tab_knock:
                setTabSelect();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets other subscribers refresh once this calendar is gone.
        EventBus.getDefault().post(Common.referdata);
    }

    //设置tab被选中的效果
    private void setTabSelect() {
        // Example: "2" shows month and stores "1"; the next tap reads "1", shows week and stores
        // "2".
        String pos= appContext.mCache.getAsString("select_pos");
        if (StringUtils.isEmpty(pos)){
            pos=mCurrentTabSelect;
        }
        if (pos.equals("2")) {
            id_tab_knock.setImageResource(R.mipmap.tab_calendar_n);
            appContext.mCache.put("select_pos","1");
            showFragment(1);
        } else {
            id_tab_knock.setImageResource(R.mipmap.tab_calendar_h);
            appContext.mCache.put("select_pos","2");
            showFragment(2);
        }
    }

    /**
     * Forces the week view while leaving the cache set so that the next toggle shows month.
     */
    public void setTabSelectOnWeek(){
        id_tab_knock.setImageResource(R.mipmap.tab_calendar_h);
        appContext.mCache.put("select_pos","2");
        showFragment(2);
    }
    /**
     * Forces the month view while leaving the cache set so that the next toggle shows week.
     */
    public void setTabSelectOnMonth(){
        id_tab_knock.setImageResource(R.mipmap.tab_calendar_n);
        appContext.mCache.put("select_pos","1");
        showFragment(1);
    }


    private void gotoFragment(Fragment fragment, FragmentManager fragmentManager, String tag) {
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.calendarcontent, fragment, tag);
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }





    public void showFragment(int index) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Hiding both first ensures only the one shown below is visible; an index other than 1 or
        // 2 commits with both hidden.
        hideFragments(ft);
        switch (index) {
            case 1:
                if (myScheduleForMonth != null) {
                    ft.show(myScheduleForMonth);
                } else {
                    // The first visit creates the fragment and adds it under a fixed tag, so later
                    // visits only show it and its state is kept.
                    myScheduleForMonth = new NF_MyScheduleForMonth();
                    ft.add(R.id.calendarcontent, myScheduleForMonth, "monthfragment");
                }
                break;
            case 2:
                if (myScheduleForWeek != null) {
                    ft.show(myScheduleForWeek);
                } else {
                    myScheduleForWeek = new NF_MyScheduleForWeek();
                    ft.add(R.id.calendarcontent, myScheduleForWeek, "weekfragment");
                }
                break;
        }
        // commit runs the transaction asynchronously, so the change appears on a later pass of the
        // main thread.
        ft.commit();
    }

    public void hideFragments(FragmentTransaction ft) {
        if (myScheduleForMonth != null) {
            ft.hide(myScheduleForMonth);
        }
        if (myScheduleForWeek != null) {
            ft.hide(myScheduleForWeek);
        }
    }

    // 自定义手势检测类
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               final float velocityX, final float velocityY) {
            // A vertical fling of more than 160 pixels, up or down, toggles the view; horizontal
            // movement alone returns false.
            final int FLING_MIN_DISTANCE = 160;
            if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE)
            {
                setTabSelect();
                return true;
            } else if (e1.getY() - e2.getY() < -FLING_MIN_DISTANCE)
            {
                setTabSelect();
                return true;
            }
            return false;
        }
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

}
