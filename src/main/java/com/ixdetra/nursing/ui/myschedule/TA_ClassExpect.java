/*
 * Lets the signed-in employee ask for a preferred shift on the date passed in the
 * "currentClickDate" intent extra. onCreate looks up the user's employee record and loads the
 * shift list, whose names fill a spinner in list order. The apply button runs checkInfo, which
 * requires a reason before applyData posts a ClassDetailsBean as JSON. On success the server id is
 * copied into the bean, the bean is saved to the local database, Common.referdata is posted on
 * EventBus, an analytics event is logged and the screen closes. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.NurseShiftModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.entity.StringEntity;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_ClassExpect extends NA_ToolbarActivity {
    @ViewInject(R.id.et_expecttime)
    EditText et_expecttime;
    @ViewInject(R.id.et_expectreason)
    EditText et_expectreason;
    @ViewInject(R.id.et_expectclass)
    AppCompatSpinner et_expectclass;
    ClassController classController;
    EmployesController employesController;
    EmployesBean myEmployesBean;
    /**
     * Same order as the spinner items, so the spinner's selected position indexes directly into
     * this list in applyData.
     */
    List<ClassBean> classBeans;
    /**
     * Raw date string from the intent. It is shown unchanged and parsed again by Joda DateTime in
     * applyData, so it must be in a form DateTime.parse accepts.
     */
    String localdate;
    @ViewInject(R.id.btn_apply)
    Button btn_apply;

    @Override
    protected int getLayoutResource() {
        return R.layout.expect_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("期望班次");
        setToolbarBackClose(R.mipmap.tab_back);
        localdate = getIntent().getStringExtra("currentClickDate");
        et_expecttime.setText(localdate);
        classController = new ClassController(this);
        employesController = new EmployesController(this);
        // The employee's id and department id are read from this record when the request is built.
        myEmployesBean = employesController.getEmployeByUserId(appContext.getUserBean().getId());
        classBeans = classController.getStartAllClasses();
        if (classBeans != null) {
            ListIterator<ClassBean> iter = classBeans.listIterator();
            // The array is sized from the list, so the name at index i belongs to
            // classBeans.get(i).
            String[] mItems = new String[classBeans.size()];
            int i = 0;
            while (iter.hasNext()) {
                mItems[i] = iter.next().getName();
                i++;
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            et_expectclass.setAdapter(adapter);
            // Selection changes need no handling here; the chosen position is read only at submit
            // time through getSelectedItemPosition.
            et_expectclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        // Registration makes onEventMainThread receive NurseShiftModel events; it is paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // A menu item with order 0 is treated as the toolbar back action; the event still goes on
        // to the superclass afterwards.
        if (item.getOrder() == 0) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void applyData() {
        final ClassDetailsBean cdb = new ClassDetailsBean();
        // With no shifts loaded there is no valid spinner position, so no request is sent and a
        // toast is shown instead.
        if (classBeans != null && classBeans.size() > 0) {
            cdb.setClassId(classBeans.get(et_expectclass.getSelectedItemPosition()).getId());
            // Converts a yyyy-MM-dd style date into an eight-digit yyyyMMdd integer, the form the
            // class date is stored in.
            cdb.setClassDate(Integer.parseInt((DateTime.parse(localdate).toString("yyyyMMdd"))));
            cdb.setEmployeId(myEmployesBean.getId());
            cdb.setDepartmentId(myEmployesBean.getDepartmentId());
            cdb.setReason(et_expectreason.getText().toString());
            Gson gson = GsonBuilderUtil.create();
            RequestParams rq = new RequestParams();
            String url = URLs.applyClass(this);
            String jsonStr = gson.toJson(cdb);
            // The body is the bean serialised by Gson, sent as UTF-8 JSON.
            rq.addHeader("Content-Type", "application/json");
            try {
                StringEntity entity = new StringEntity(jsonStr, "UTF-8");
                rq.setContentType("application/json;charset=utf-8");
                rq.setBodyEntity(entity);
            } catch (UnsupportedEncodingException e) {
            }
            // The access token goes in the query string, not in the JSON body.
            rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
            Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
                @Override
                public void onSuccessData(String data) {
                    UIHelper.ToastMessage(TA_ClassExpect.this, "提交成功!");
                    try {
                        // The response is expected to be a JSON object with an "id". If parsing
                        // fails, the bean is still saved locally, but without that id.
                        JSONObject jo = new JSONObject(data);
                        int id = jo.getInt("id");
                        cdb.setId(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        appContext.getDbUtils().save(cdb);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Tells other EventBus subscribers to reload their schedule data.
                    EventBus.getDefault().post(Common.referdata);
                    MobclickAgent.onEventValue(appContext, "applyClass", null, 1);
                    finish();
                }

                @Override
                public void onOtherStatusData(String excdata) {

                }
            });
        } else {
            UIHelper.ToastMessageShow("没有可选班次");
        }
    }

    @OnClick(R.id.btn_apply)
    public void btn_apply(View v) {
        checkInfo();
    }

    private void checkInfo() {
        // Trimming rejects reasons made only of spaces. applyData still sends the untrimmed text.
        if (TextUtils.isEmpty(et_expectreason.getText().toString().trim())) {
            et_expectreason.setError("请输入原因");
        } else {
            applyData();
        }
    }


    /**
     * Called by EventBus on the main thread for each NurseShiftModel event posted while this
     * screen is registered.
     */
    public void onEventMainThread(NurseShiftModel model) {

    }
}
