/*
 * Shows the department passed from the search screen and applies to join it through two chained
 * POSTs. Tapping the apply button first sends a message of type 3000 with the typed text to the
 * department leader, and the join request goes out only when that succeeds. A successful join
 * shows a toast and posts EVENTBUS_FINISH_JOINDEPARTMENTADD so the other join screens close. It
 * then records an analytics event and finishes this screen.
 */
package com.ixdetra.nursing.ui.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.JoinMsgBodyBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_JoinDeapartmentAdd extends NA_ToolbarActivity {

    @ViewInject(R.id.btn_applyadd)
    Button btn_applyadd;

    @ViewInject(R.id.tv_departmentName)
    TextView tv_departmentName;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_info)
    TextView tv_info;

    /**
     * Department chosen on the search screen. It is null when the extra is absent; then the labels
     * stay empty and applying sends nothing.
     */
    DepartmentBean departmentBean;

    @Override
    protected int getLayoutResource() {
        return R.layout.contacts_join_addname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("加入科室");
        setToolbarBackClose(R.mipmap.tab_no);
        departmentBean = (DepartmentBean) this.getIntent().getSerializableExtra("departmentbean");
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every Integer event, including the finish event this screen posts on success, and
     * takes no action.
     */
    public void onEventMainThread(Integer model) {

    }

    private void initData() {
        if (departmentBean != null) {
            // Example: hospital name "A" and department "B" show as "A B", with the leader's name
            // below.
            tv_departmentName.setText(departmentBean.getHospitalName() + " " + departmentBean.getName());
            tv_name.setText(departmentBean.getLeaderName());
        } else {
            tv_departmentName.setText("");
            tv_name.setText("");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        int itemOrder = item.getOrder();
        if (itemOrder == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btn_applyadd)
    public void btn_applyadd(View view) {
        // The emptiness test uses the untrimmed text, so input of only spaces passes and
        // AddMessage receives an empty string after trim.
        if (TextUtils.isEmpty(tv_info.getText().toString())) {
            tv_info.setError("请输入您的身份信息");
            tv_info.requestFocus();
        } else {
            AddMessage(tv_info.getText().toString().trim());
        }
    }

    /**
     * Second request of the chain, sent only after the leader message succeeds. The JSON body
     * carries the department id, the current user's id, a real name and a telephone, and the
     * access token goes as a query parameter.
     */
    private void applyAddDepartment(DepartmentBean departmentBean) {
        String url_departmentJoinApply = URLs.applyAddDepartment(this);
        RequestParams rq = new RequestParams();
        JsonObject jo = new JsonObject();
        jo.addProperty("departmentId", departmentBean.getId());
        jo.addProperty("userId", appContext.getUserBean().getId());

        // Trace: typed "  " trims to empty, so the user's nickname is sent as realName instead.
        if (TextUtils.isEmpty(tv_info.getText().toString().trim())) {
            jo.addProperty("realName", appContext.getUserBean().getNickName());
        } else {
            jo.addProperty("realName", tv_info.getText().toString().trim());
        }
        jo.addProperty("telephone", appContext.getUserBean().getTelephone());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url_departmentJoinApply, rq, new ReturnCallBack(this) {

            @Override
            public void onOtherStatusData(String excdata) {
            }

            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessage(TA_JoinDeapartmentAdd.this, "加入成功!");
                // The int constant is boxed to Integer, so each registered
                // onEventMainThread(Integer) handler that checks for it, such as those of the
                // entry and search screens, closes its screen too.
                EventBus.getDefault().post(Common.EVENTBUS_FINISH_JOINDEPARTMENTADD);
                String event = "applyAddDepartment";
                // Counts one successful application in Umeng analytics under the
                // applyAddDepartment event name.
                MobclickAgent.onEventValue(TA_JoinDeapartmentAdd.this.appContext, event, null, 1);
                TA_JoinDeapartmentAdd.this.finish();

            }
        });
    }

    /**
     * First request of the chain: builds a message body with the typed text and the current time,
     * addressed only to the department leader, and posts it to the send-message URL.
     */
    public void AddMessage(String content) {
        JoinMsgBodyBean joinMsgBodyBean = new JoinMsgBodyBean();
        joinMsgBodyBean.setContent(content);
        joinMsgBodyBean.setSendTime(StringUtils.getTime((new Date())));
        if (departmentBean != null) {
            JSONArray ja = new JSONArray();
            ja.put(departmentBean.getLeaderId());

            Gson gson = GsonBuilderUtil.create();
            // The body bean is serialized to a JSON string and stored as a text value under
            // "content", so the server receives JSON nested inside a string field.
            String res = gson.toJson(joinMsgBodyBean);
            JSONObject jo = new JSONObject();
            try {
                jo.put("msgType", "3000");
                jo.put("content", res);
                jo.put("toUserIds", ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url_sendMessage = URLs.sendMessage(this);
            RequestParams rq = new RequestParams();

            rq.addHeader("Content-Type", "application/json");
            try {
                StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
                rq.setContentType("application/json;charset=utf-8");
                rq.setBodyEntity(entity);
            } catch (UnsupportedEncodingException e) {
            }
            rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
            Client.getInstance().send(HttpRequest.HttpMethod.POST, url_sendMessage, rq, new ReturnCallBack(this) {
                @Override
                public void onOtherStatusData(String excdata) {
                }

                @Override
                public void onSuccessData(String data) {
                    // The join request waits for this success callback; if the message call ends
                    // in onOtherStatusData, nothing more is sent.
                    applyAddDepartment(departmentBean);
                }
            });
        }
    }

}
