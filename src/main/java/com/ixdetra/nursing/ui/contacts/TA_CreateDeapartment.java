/*
 * Lets the user apply to create a new hospital department from a form with hospital name,
 * department name, department phone and the applicant's real name. The button runs checkInfo,
 * which hands valid input to applyData. applyData posts the fields as a JSON DepartmentBean to the
 * server. On success the user is told the request awaits review, other screens are notified
 * through EventBus and the activity closes. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.ixdetra.nursing.ui.contacts;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.bean.NurseShiftModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class TA_CreateDeapartment extends NA_ToolbarActivity {


    @ViewInject(R.id.btn_reviewed)
    Button btn_reviewed;

    @ViewInject(R.id.et_hospitalname)
    EditText et_hospitalname;

    @ViewInject(R.id.et_department_name)
    EditText et_department_name;

    @ViewInject(R.id.et_department_tel)
    EditText et_department_tel;

    @ViewInject(R.id.et_realname)
    EditText et_realname;


    NurseDayScheduleDetailModel mCurrentNurseDayModel;

    AlertDialog.Builder mMaterialDialog;

    AlertDialog.Builder mJustMaterialDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.create_department;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("创建科室");
        setToolbarBackClose(R.mipmap.tab_no);

        getIntent();
        // This registration is paired with the unregister in onDestroy; without it the bus would
        // keep a reference to the finished activity.
        EventBus.getDefault().register(this);

        // The phone field is prefilled with the logged-in user's number when one is stored, and
        // the user can still edit or clear it.
        if (appContext.getUserBean().getTelephone() != null) {
            et_department_tel.setText(appContext.getUserBean().getTelephone());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Greenrobot EventBus 2 refuses to register a subscriber that has no public onEvent methods,
     * so this empty handler lets the register call in onCreate succeed. Incoming NurseShiftModel
     * events are ignored.
     */
    public void onEventMainThread(NurseShiftModel model) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // Any item with order 0 closes the screen; every item is then passed on to the base class.
        if (item.getOrder() == 0) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 请求医院信息 姓名；设备编号
     *
     * @param hosname
     * @param departName
     * @param depart_tel
     * @param realName
     */
    private void applyData(final String hosname, final String departName, final String depart_tel, final String realName) {

        // Device is fixed to "Android", and the leader name is the applicant's real name from the
        // form.
        DepartmentBean bean = new DepartmentBean();
        bean.setHospitalName(hosname);
        bean.setName(departName);
        bean.setTelephone(depart_tel);
        bean.setLeaderName(realName);
        bean.setDevice("Android");

        Gson gson = GsonBuilderUtil.create();
        String jsonStr = gson.toJson(bean);


        String url = URLs.createDeapartment(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {

        }
        // The JSON goes in the UTF-8 body and the access token goes in as a query parameter.
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // The reply data is not read; reaching this callback alone counts as a submitted
                // application.
                UIHelper.ToastMessage(TA_CreateDeapartment.this, "提交成功,请等待审核!");
                EventBus.getDefault().post(Common.EVENTBUS_CREATEDEPARTMENT_SUCCESS);
                MobclickAgent.onEventValue(TA_CreateDeapartment.this.appContext, "createDeapartment", null, 1);

                TA_CreateDeapartment.this.finish();

            }

            @Override
            public void onOtherStatusData(String excdata) {


            }
        });

    }

    @OnClick(R.id.btn_reviewed)
    public void btn_reviewed(View v) {

        checkInfo();

    }


    /**
     * check info
     */
    private void checkInfo() {

        final String hosName = et_hospitalname.getText().toString().trim();
        final String departName = et_department_name.getText().toString().trim();
        final String departTel = et_department_tel.getText().toString().trim();
        final String realName = et_realname.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Fields are checked in the order hospital, department, real name, and only the first
        // empty one is marked and focused. The department phone is never checked, so it may be
        // sent as an empty string.
        if (TextUtils.isEmpty(hosName)) {
            et_hospitalname.setError("医院名称不能为空");
            focusView = et_hospitalname;
            cancel = true;
        } else if (TextUtils.isEmpty(departName)) {
            et_department_name.setError("科室名称不能为空");
            focusView = et_department_name;
            cancel = true;
        } else if (TextUtils.isEmpty(realName)) {
            et_realname.setError("真实姓名不能为空");
            focusView = et_realname;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            applyData(hosName, departName, departTel, realName);

        }

    }


}
