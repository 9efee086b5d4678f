/*
 * An activity that hosts two tabs in a ViewPager, for received approvals and sent approvals, using
 * TA_ClassTotal.MyPagerAdapter. It shows its title in the replacement toolbar text and registers
 * on the default EventBus for the activity's lifetime. Both the toolbar home button and the back
 * key set REQUEST_RESULTCODE_referdata as the result before finishing, and both use a right-slide
 * animation.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.ui.myschedule.TA_ClassTotal;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.expview.ViewPagerFixed;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

import de.greenrobot.event.EventBus;

public class TA_ApproveMessage extends NA_ToolbarActivity {

    @ViewInject(R.id.viewpager)
    ViewPagerFixed mViewPager;

    TA_ClassTotal.MyPagerAdapter mAdapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        // The toolbar's own title is emptied so that only the text in mRepleace_toolbar shows.
        mToolbar.setTitle("");
        mRepleace_toolbar.setText(R.string.title_activity_na_approvlmessage);

        setToolbarBackClose(R.mipmap.tab_back);
        EventBus.getDefault().register(this);
        initData();
    }


    private void initData() {

        // mTabLayout is an inherited field that is assigned here from this layout.
        mTabLayout = (TabLayout) findViewById(R.id.tabs);


        mAdapter = new TA_ClassTotal.MyPagerAdapter(getSupportFragmentManager());

        TF_ReceiverApproval newInstance = new TF_ReceiverApproval();


        // The order of the addFragment calls sets the tab order: the received tab first, at
        // position 0, and the sent tab second.
        mAdapter.addFragment(newInstance, "我收到的");
        mAdapter.addFragment(new TF_SendApproved(), "我发出的");

        mViewPager.setAdapter(mAdapter);
        // The adapter must be set before setupWithViewPager so the tabs can take their titles and
        // count from it.
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate either one.
        mViewPager.setOffscreenPageLimit(2);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    public void onEventMainThread(Integer type_id) {

        if (type_id != null && type_id == Common.referdata) {

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // The result is set before finish so the calling activity receives this code.
            setResult(Common.REQUEST_RESULTCODE_referdata.intValue());
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            result = true;

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the code is still
        // delivered.
        setResult(Common.REQUEST_RESULTCODE_referdata.intValue());
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


}
