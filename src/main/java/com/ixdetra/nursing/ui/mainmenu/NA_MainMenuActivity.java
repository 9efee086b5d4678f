/*
 * Shows the main menu by putting a home fragment into the main frame according to the logged-in
 * user's type. For some types it also turns horizontal flings into opening the schedule screen.
 * onCreate reads the user model from the application and stores its type in NurseType, which
 * onTouchEvent and onRefresh then switch on. gestureDetector is created only for the types that
 * page by swiping. A back press has to be repeated within two seconds to close the screen.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.expview.CBSwipeRefreshLayout;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

public class NA_MainMenuActivity extends NA_ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {

    private FragmentManager mFragmentManager;
    private GestureDetector gestureDetector;
    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;
    @ViewInject(R.id.main_frame)
    public FrameLayout main_frame;
    /**
     * Stays 0 when there is no user model, so the switches take their default branches while
     * gestureDetector is still null.
     */
    private int NurseType;
    private UserModel mUserModel;
    private AppContext mApplication;
    @ViewInject(R.id.fragment_swiperefreshlayout)
    private CBSwipeRefreshLayout mSwipeRefreshWidget;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView uses mSwipeRefreshWidget without a null check, so the field must already be set
        // by this point, after super.onCreate.
        initView();
        mFragmentManager = getSupportFragmentManager();
        mApplication = (AppContext) getApplication();
        mUserModel = mApplication.getUserModel();
        // With no user model, no fragment is placed and no gesture detector exists.
        if (mUserModel != null) {
            NurseType = mUserModel.getUserType();
            // Types 1 and 3 get the head-nurse fragment with no paging; type 2 and any other value
            // get the homepage fragment plus swipe paging.
            switch (NurseType) {
                case 1:
                    initFragment(new NF_HomeMenuFragmentNurseHead(), "nurseHeadhomepage");
                    break;
                case 2:
                    initFragment(new NF_HomeMenuFragment(), "homepage");
                    gestureDetector = new GestureDetector(this, new MyGestureListener());
                    break;
                case 3:
                    initFragment(new NF_HomeMenuFragmentNurseHead(), "nurseHeadhomepage");
                    break;
                default:
                    initFragment(new NF_HomeMenuFragment(), "homepage");
                    gestureDetector = new GestureDetector(this, new MyGestureListener());
                    break;
            }
        }
    }

    /**
     * 初始化fragment
     * */
    private void initFragment(Fragment fragment, String tag) {
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        // replace removes whatever fragment is already in main_frame, so each call swaps in a
        // fresh instance instead of stacking one.
        mTransaction.replace(R.id.main_frame, fragment, tag);
        mTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Returns true only when the detector consumed the event; types 1 and 3 always return
        // false.
        switch (NurseType) {
            case 1:/*护士长没有翻页功能*/

                break;
            case 2:
                if (gestureDetector != null) {
                    result = gestureDetector.onTouchEvent(event);
                }
                break;
            case 3:/*护士长没有翻页功能*/

                break;
            default:
                if (gestureDetector != null) {
                    result = gestureDetector.onTouchEvent(event);
                }
                break;
        }
        return result;
    }

    /**
     * @Description 滑动翻页
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // A positive difference means the finger moved left, e.g. a fling from x=400 to x=200
            // gives 200, which opens the Month schedule. A move to the right beyond 120 opens
            // Week, and anything within ±120 is ignored; velocity is never checked.
            if ((e1.getX() - e2.getX()) > 120.0F) {
                UIHelper.go_MySchedule(NA_MainMenuActivity.this, Common.Month);
                // overridePendingTransition must follow the call that starts the next screen for
                // the animation to apply to it.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                result = true;
            } else if ((e1.getX() - e2.getX()) < -120.0F) {
                UIHelper.go_MySchedule(NA_MainMenuActivity.this, Common.Week);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                result = true;
            }
            return result;
        }
    }

    /**
     * @Description退出
     */

    public void doExitApp() {
        // For example, presses at 10000 and 11500 ms differ by 1500, so the second one finishes. A
        // press at 13000 after one at 10000 shows the toast again and resets the timer.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            UIHelper.ToastMessage(this, "再按一次退出程序!");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        doExitApp();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setColorSchemeResources(
                R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
    }

    /*
	 * 下拉刷新组件调用刷新
	 */
    public void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshWidget != null) {
            mSwipeRefreshWidget.setRefreshing(true);
            // Disabling the widget while loading keeps another pull from starting a second
            // refresh.
            mSwipeRefreshWidget.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshWidget != null) {
            mSwipeRefreshWidget.setRefreshing(false);
            mSwipeRefreshWidget.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        // Loading and loaded states are set in the same call, so the indicator resets as soon as
        // the replace is committed. Unlike onCreate, the default case swaps in no fragment.
        setSwipeRefreshLoadingState();
        switch (NurseType) {
            case 1:
                initFragment(new NF_HomeMenuFragmentNurseHead(), "nurseHeadhomepage");
                break;
            case 2:
                initFragment(new NF_HomeMenuFragment(), "homepage");
                gestureDetector = new GestureDetector(this, new MyGestureListener());
                break;
            case 3:
                initFragment(new NF_HomeMenuFragmentNurseHead(), "nurseHeadhomepage");
                break;
            default:
                break;
        }
        setSwipeRefreshLoadedState();
    }
}
