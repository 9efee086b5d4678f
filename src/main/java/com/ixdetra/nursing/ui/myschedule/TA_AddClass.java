/*
 * Form for creating a new class (班次, a work shift) from a name, a short name, start and end times,
 * a maximum member count and man-hours. Both the toolbar save action and the save-and-continue
 * button run checkInfo. It requires the name and short name and then passes all values to
 * AddClassData, which builds a ClassBean for the locally stored department and posts it as JSON.
 * On a successful reply the bean gets the returned id, is saved in the local database and is
 * announced over EventBus. isClickOptions records which control started the save, so only the
 * toolbar action closes the screen once the reply arrives.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_AddClass extends NA_ToolbarActivity {
    @ViewInject(R.id.btn_saveaddcontuinue)
    Button btn_saveaddcontuinue;
    @ViewInject(R.id.et_classname)
    EditText et_classname;
    @ViewInject(R.id.et_subname)
    EditText et_subname;
    @ViewInject(R.id.et_starttime)
    EditText et_starttime;
    @ViewInject(R.id.et_endtime)
    EditText et_endtime;
    @ViewInject(R.id.et_maxnumber)
    EditText et_maxnumber;
    @ViewInject(R.id.et_manhour)
    EditText et_manhour;
    /**
     * True when the save came from the toolbar action and false for the save-and-continue button;
     * the reply callback reads it to decide whether to finish.
     */
    boolean isClickOptions;

    @Override
    protected int getLayoutResource() {
        return R.layout.add_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("添加班次");
        setToolbarBackClose(R.mipmap.tab_no);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);//解析这个menu
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            isClickOptions=true;
            checkInfo();
        }
        // Closing depends on the item's menu order, not its id, so any item with order 0 finishes
        // the activity here.
        if (item.getOrder() == 0) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkInfo() {
        String name = et_classname.getText().toString().trim();
        String subname = et_subname.getText().toString().trim();
        String starttime = et_starttime.getText().toString().trim();
        String endtime = et_endtime.getText().toString().trim();
        String maxnumber = et_maxnumber.getText().toString().trim();
        String manhour = et_manhour.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;

        // The checks use else-if with the name first, so when both fields are empty only the name
        // field is marked and focused; the other four fields are optional and are passed on even
        // when empty.
        if (TextUtils.isEmpty(name)) {
            et_classname.setError("班次名称不能为空");
            focusView = et_classname;
            cancel = true;
        } else if (TextUtils.isEmpty(subname)) {
            et_subname.setError("班次简称不能为空");
            focusView = et_subname;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            AddClassData(name, subname, starttime, endtime, maxnumber, manhour);

        }
    }


    @OnClick(R.id.btn_saveaddcontuinue)
    public void btn_saveaddcontuinue(View v) {
        isClickOptions=false;
        checkInfo();
    }

    private void AddClassData(String name, String subname, String starttime, String endtime, String maxnumber, String manhour) {
        InitDataController mcontroller = new InitDataController(this);
        // The department comes from local data through InitDataController, and the new class is
        // tied to that department's id.
        DepartmentBean departmentBean = mcontroller.getDepartment();
        final ClassBean bean = new ClassBean();
        bean.setDepartmentId(departmentBean.getId());
        bean.setName(name);
        bean.setAbstractName(subname);
        // Empty optional fields are left unset, keeping the bean's defaults; non-empty count and
        // man-hour text is parsed as int and float.
        if (!TextUtils.isEmpty(starttime)) {
            bean.setStartTime(starttime);
        }
        if (!TextUtils.isEmpty(endtime)) {
            bean.setEndTime(endtime);
        }
        if (!TextUtils.isEmpty(maxnumber)) {
            bean.setMemeberCount(Integer.parseInt(maxnumber));
        }
        if (!TextUtils.isEmpty(manhour)) {
            bean.setManHour(Float.parseFloat(manhour));
        }

        bean.setStatus(1);

        Gson gson = GsonBuilderUtil.create();
        String jsonStr = gson.toJson(bean);
        String url = URLs.createClass(this);
        RequestParams rq = new RequestParams();
        // The bean is sent as a UTF-8 JSON body, while the token goes in the accessToken query
        // parameter.
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // A null or empty-array reply saves nothing, though a toolbar save still closes
                // the screen below.
                if (data != null && !data.equals("[]")) {
                    try {
                        // If the reply has no integer id, the exception is logged and the bean is
                        // still saved locally without the server id.
                        int id = new JSONObject(data).getInt("id");
                        bean.setId(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        appContext.getDbUtils().save(bean);
                        UIHelper.ToastMessage(TA_AddClass.this, "添加成功!");
                        // Only the name is cleared, so the other fields stay filled for entering
                        // the next class with the same settings.
                        et_classname.setText("");
                        // Subscribers are told that a class was added, and the analytics event
                        // counts one creation.
                        EventBus.getDefault().post(Common.EVENTBUS_ADDClASS_SUCCESS);
                        MobclickAgent.onEventValue(appContext, "createClass", null, 1);
                    } catch (DbException e) {
                        e.printStackTrace();
                        UIHelper.ToastMessage(TA_AddClass.this, "本地保存失败!");
                    }
                }
                if(isClickOptions){
                    TA_AddClass.this.finish();
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });

    }
}
