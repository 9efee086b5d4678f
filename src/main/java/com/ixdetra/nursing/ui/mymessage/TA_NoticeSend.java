/*
 * Composes a notice with a title and content, collects recipients, and posts it to the server.
 * Chosen employees arrive as a Hashtable event and are appended to the list the grid adapter
 * shows. The save menu item runs checkInfo, which validates both fields and the recipients before
 * AddMessage builds a JSON body of message type 4000 and sends it. On success the screen shows a
 * toast, posts EVENTBUS_REFERNOTICE, records a usage event and closes. On failure it stays open
 * with the input kept.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NoticeChooseEmployesAdapter;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.NoticeBodyBean;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_NoticeSend extends NA_ToolbarActivity {

    @ViewInject(R.id.tv_smalltitle)
    protected EditText tv_smalltitle;
    @ViewInject(R.id.tv_content)
    protected EditText tv_content;
    @ViewInject(R.id.employe_item_gridview)
    protected GridView employe_item_gridview;
    NoticeChooseEmployesAdapter chooseEmployesAdapter;
    /**
     * Backing list handed to chooseEmployesAdapter; each employee event appends to it.
     */
    ArrayList<EmployesBean> beanArrayList=new ArrayList<EmployesBean>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_noticesend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(android.view.View.VISIBLE);
        mToolbar.setVisibility(android.view.View.VISIBLE);
        mToolbar.setTitle("");//去掉该标题信息
        mRepleace_toolbar.setText("公告");
        setToolbarBackClose(R.mipmap.tab_back);
        initData();

        // Registered after initData, so the adapter that onEventMainThread uses already exists.
        EventBus.getDefault().register(this);
    }

    /**
     * 选择选取人员
     *
     * @param view
     */
    public void iv_addemploye(View view) {
        UIHelper.goTA_EmployesList(this,null);
    }

    private void initData() {

            chooseEmployesAdapter=new NoticeChooseEmployesAdapter(TA_NoticeSend.this,beanArrayList);
            employe_item_gridview.setAdapter(chooseEmployesAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save only validates and maybe sends; the screen closes later, on a successful response.
        if (item.getItemId() == R.id.action_save) {
            checkInfo();
        }
        // Any item whose order is 0 closes the screen; this is checked separately from the save
        // branch above, so both can apply to one item.
        if (item.getOrder() == 0) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // 检查录入的信息
    private void checkInfo() {
        String title = tv_smalltitle.getText().toString().trim();
        String content = tv_content.getText().toString().trim();

        View focusView=null;
        boolean cancel=false;
        // The else-if shows only one field error at a time; a blank title hides a blank content
        // until the title is filled.
        if (TextUtils.isEmpty(title)) {
            tv_smalltitle.setError("请录入标题");
            focusView=tv_smalltitle;
            cancel=true;
        }
        else if (TextUtils.isEmpty(content)) {
            tv_content.setError("请输入通知内容");
            focusView=tv_content;
            cancel=true;
        }

        if(cancel){
            focusView.requestFocus();
        }
        else {
            // Recipients are checked only after both texts pass; with none chosen, the error is
            // shown on the content field.
            if(chooseEmployesAdapter!=null&&chooseEmployesAdapter.getList().size()>0){
                AddMessage(title,content);
            }
            else{
                tv_content.setError("请选择发送的人员");
                tv_content.requestFocus();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(TA_NoticeSend.this);
    }
    @Override
    public void onBackPressed() {
        setResult(Common.REQUEST_RESULTCODE_referdata);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 事件
     *
     * @param event
     */
    public void onEventMainThread(Hashtable<Integer, List<EmployesBean>> event) {
        // Chosen employees are added to those already in the list without a duplicate check, then
        // the adapter is given the combined list.
        if (event!= null) {
            // 人员
            List<EmployesBean> models = event.get(Common.EVENTBUS_KEY_SEND_EMPLOYES);
            if (models != null) {
                beanArrayList.addAll(models);
                chooseEmployesAdapter.updateListView(beanArrayList);
                chooseEmployesAdapter.setNurserShiftDate();
                chooseEmployesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 发送留言
     */
    public void AddMessage(String title,String content){
        final NoticeBodyBean bodyBean=new NoticeBodyBean();
        bodyBean.setTitle(title);
        bodyBean.setContent(content);
        bodyBean.setSendTime(StringUtils.getTime(new Date()));

        JSONArray ja=new JSONArray();
        List<EmployesBean> employesBeans=chooseEmployesAdapter.getList();
        for (EmployesBean eb:employesBeans) {
            // Employees without a user id are left out of the recipients.
            if(eb.getUserId()!=null) {
                ja.put(eb.getUserId());
            }
        }
        // The sender's own id is always appended last, so the sender also receives the notice;
        // e.g. choosing users 7 and 9 while logged in as user 3 sends [7,9,3].
        ja.put(appContext.getUserBean().getId());//自己先收到
        //需要将body转化成json

        Gson gson= GsonBuilderUtil.create();
        // The body is serialized to a JSON string and stored as the string value of "content", so
        // the server receives JSON nested inside a string field.
        String s=gson.toJson(bodyBean);
        JSONObject jo=new JSONObject();
        try {
            // 4000 is the type TA_NoticeMessages reads back through getMessageListByTypeId.
            jo.put("msgType",4000);
            jo.put("content",s);
            jo.put("toUserIds",ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url= URLs.sendMessage(this);
        RequestParams rq=new RequestParams();
        rq.addHeader("Content-Type","application/json");
        try {
            StringEntity entity=new StringEntity(jo.toString(),"UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }
        // The access token goes in the query string while the notice itself is in the JSON body.
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {

            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessageShow("发送成功!");
                // Posted on the default bus so any screen listening for EVENTBUS_REFERNOTICE can
                // reload its notices.
                EventBus.getDefault().post(Common.EVENTBUS_REFERNOTICE);
                MobclickAgent.onEventValue(appContext, "sendNoticeMessage", null, 1);//统计
                finish();

            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });

    }
}
