/*
 * Schedule-setup screen with a toolbar title and two image buttons. One opens the screen that
 * UIHelper.goTA_AddContactPerson launches, and the other opens the screen that
 * UIHelper.goTA_ClassSet launches.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

public class TA_ClassFirstSet extends NA_ToolbarActivity {

    @ViewInject(R.id.iv_import)
    ImageView iv_import;
    @ViewInject(R.id.iv_classset)
    ImageView iv_classset;

    @Override
    protected int getLayoutResource() {
        return R.layout.firstclassset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("排班设置");
        setToolbarBackClose(R.mipmap.tab_back);
        getIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // A menu item with order 0 acts as the toolbar back action and closes the screen before
        // the event goes on to the superclass.
        if (item.getOrder() == 0) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.iv_import)
    public void iv_import(View view) {
        UIHelper.goTA_AddContactPerson(this);
    }

    @OnClick(R.id.iv_classset)
    public void iv_classset(View view) {
        UIHelper.goTA_ClassSet(this);
    }
}
