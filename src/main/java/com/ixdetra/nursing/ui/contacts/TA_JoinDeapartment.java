/*
 * Entry screen for joining a department. It shows a titled toolbar and makes the filter field open
 * the department search screen through UIHelper. It stays registered on EventBus from onCreate to
 * onDestroy, so the join-finished Integer event can close it.
 */
package com.ixdetra.nursing.ui.contacts;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

import de.greenrobot.event.EventBus;

public class TA_JoinDeapartment extends NA_ToolbarActivity {

    @ViewInject(R.id.filter_edit)
    ClearEditText filter_edit;
    @ViewInject(R.id.iv_hosname)
    ImageView iv_hosname;
    @ViewInject(R.id.iv_departname)
    ImageView iv_departname;
    @ViewInject(R.id.iv_departperson)
    ImageView iv_departperson;
    @Override
    protected int getLayoutResource() {
        return R.layout.contacts_join;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("加入科室");
        setToolbarBackClose(R.mipmap.tab_no);
        getIntent();
        // Registration must happen before any join completes, or the finish event posted by the
        // add screen would not reach this activity.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; EventBus keeps registered
        // subscribers, so skipping it would keep delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void initData(){
        // The field works as a button here: a tap opens the search screen, where the typing and
        // querying happen.
        filter_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.goSearchDepartment(TA_JoinDeapartment.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        int itemOrder = item.getOrder();
        // Any item with order 0 closes the screen with a right-slide transition; every item still
        // goes on to the superclass handler.
        if (itemOrder == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes this screen once joining a department has completed.
     */
    public void onEventMainThread(Integer event) {
        if (Common.EVENTBUS_FINISH_JOINDEPARTMENTADD == event.intValue()) {
            this.finish();
        }
    }

    @OnClick(R.id.iv_hosname)
    public void iv_hosname(View view){

    }

    @OnClick(R.id.iv_departname)
    public void iv_departname(View view){

    }

    @OnClick(R.id.iv_departperson)
    public void iv_departperson(View view){

    }

}
