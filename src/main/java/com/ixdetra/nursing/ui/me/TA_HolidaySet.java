/*
 * Shows the department's weekly man-hour figure in an edit field and saves a changed value to the
 * server from the toolbar. The department record comes from InitDataController both when the
 * screen opens and again at save time, and the local copy is only updated after the server reports
 * success.
 */
package com.ixdetra.nursing.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;

/**
 * 描述: 假期设置
 */
public class TA_HolidaySet extends NA_ToolbarActivity {

    @ViewInject(R.id.et_hour)
    protected EditText et_hour;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_holidayset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("假期设置");
        setToolbarBackClose(R.mipmap.tab_back);
        /**获取部门信息*/
        DepartmentBean departmentBean = new InitDataController(TA_HolidaySet.this)
                .getDepartment();
        // With no department or no stored value, the field stays empty.
        if (departmentBean != null) {
            if (departmentBean.getWeekManHour() != null) {
                et_hour.setText(departmentBean.getWeekManHour() + "");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action_export item of menu_classtotal is reused as the save button.
        getMenuInflater().inflate(R.menu.menu_classtotal, menu);
        MenuItem menuItem = menu.findItem(R.id.action_export);
        menuItem.setTitle("保存");

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The save item is reported as handled without calling super; every other item goes to the
        // parent activity's handler.
        boolean b = true;
        if (id == R.id.action_export) {
            // An empty field only shows a toast, and nothing is sent.
            if (TextUtils.isEmpty(et_hour.getText().toString())) {
                UIHelper.ToastMessageShow("请输入周工时");
            } else {
                saveToServer(et_hour.getText().toString());
            }
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Sends the department id and the entered text as weekManHour; on success the figure is parsed
     * as a float, stored on the bean and written back with saveOrUpdate so later reads of the
     * department see the new value.
     */
    private void saveToServer(final String weekManHour) {
        String url = URLs.setweekmanhour(this);
        RequestParams rq = new RequestParams();
        /**获取部门信息*/
        final DepartmentBean departmentBean = new InitDataController(TA_HolidaySet.this)
                .getDepartment();
        // Without a department record there is no id to send, so the save fails locally before any
        // request is made.
        if (departmentBean == null) {
            UIHelper.ToastMessage(TA_HolidaySet.this, "保存失败!");
            return;
        }
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("id", departmentBean.getId() + "");
        rq.addQueryStringParameter("weekManHour", weekManHour);
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq,
                new ReturnCallBack(this) {
                    @Override
                    public void onSuccessData(String data) {
                        UIHelper.ToastMessage(TA_HolidaySet.this, "保存成功!");
                        departmentBean.setWeekManHour(Float.parseFloat(weekManHour));
                        try {
                            appContext.getDbUtils().saveOrUpdate(departmentBean);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {
                        // A non-success status leaves the local department record unchanged and
                        // only shows a failure toast.
                        UIHelper.ToastMessage(TA_HolidaySet.this, "保存失败!");
                    }
                });
    }
}
