/*
 * Hosts the NF_MySchedule fragment and turns horizontal flings into month/week switches or leaving
 * the screen. The "select_pos" extra sets the starting view and defaults to Common.Month. The
 * starting view decides which fling direction exits. Every exit path sets the result
 * Common.REQUEST_RESULTCODE_referdata before finishing.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

public class NA_ScheduleActivity extends NA_ToolbarActivity
{

    NF_MySchedule nf_mySchedule;
    int selectpos=Common.Month;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_schedule;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is looked up by id, and onFling uses it without a null check.
        nf_mySchedule = (NF_MySchedule) getSupportFragmentManager().findFragmentById(R.id.NF_MySchedule);

        try {
            selectpos = this.getIntent().getIntExtra("select_pos", Common.Month);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The detector sees only touches that reach the activity's onTouchEvent, that is, ones no
        // child view consumed.
        gestureDetector = new GestureDetector(this, new MyGestureListener(this));

    }
    private GestureDetector gestureDetector;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        FragmentActivity activity;

        public MyGestureListener(FragmentActivity activity) {
            this.activity = activity;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,  float velocityX, float velocityY) {
            // 水平滑动超过120像素时切换月/周视图或返回
            if (selectpos==Common.Month) {
                // In month mode, dx is start x minus end x. If dx > 120 (right to left), the week
                // tab is selected. If dx < -120, the month view is shown when it exists and is
                // hidden; otherwise the screen is left.
                if (e1.getX() - e2.getX() > 120) {
                    nf_mySchedule.setTabSelectOnWeek();
                } else if (e1.getX() - e2.getX() < -120) {
                    if (nf_mySchedule.myScheduleForMonth != null) {
                        if (nf_mySchedule.myScheduleForMonth.isHidden()) {
                            nf_mySchedule.setTabSelectOnMonth();
                            return true;
                        }
                    }
                    setbackAnimation();
                } else {
                    // A fling of 120 px or less in either direction returns false, so it is not
                    // reported as handled.
                    return false;
                }
                return true;
            } else {
                // Week mode mirrors month mode. With dx = 150, the week tab is selected when the
                // month view is showing, and the screen is left when it is hidden. With dx = -150,
                // the month tab is selected.
                if (e1.getX() - e2.getX() > 120) {
                    if (nf_mySchedule.myScheduleForMonth != null) {
                        if (!nf_mySchedule.myScheduleForMonth.isHidden()) {
                            nf_mySchedule.setTabSelectOnWeek();
                            return true;
                        }
                    }
                    setbackAnimation();
                } else if (e1.getX() - e2.getX() < -120) {
                    nf_mySchedule.setTabSelectOnMonth();

                } else {
                    return false;
                }
                return true;
            }
        }
    }
    /**
     * The exit slides right when the screen opened on the month view and left otherwise.
     */
    public void setbackAnimation() {
        if (selectpos==Common.Month) {
            this.setResult(Common.REQUEST_RESULTCODE_referdata);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            this.setResult(Common.REQUEST_RESULTCODE_referdata);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, so it is in place when the activity
        // finishes.
        this.setResult(Common.REQUEST_RESULTCODE_referdata);
        super.onBackPressed();
        finish();
    }
}
