/*
 * Lists join-department requests (local messages of type 3000) and carries out approving or
 * rejecting them. A refresh calls MessageController.getMessageData and then waits for an Integer
 * event of EVENTBUS_Q_MYMESSAGES_SUCCESS before reloading the list from local storage. An agree or
 * reject decision arrives as a Map event and starts a chain of server calls, and each step starts
 * only from the previous call's success callback. The agree chain is queryEmployeByUserId, then
 * JointhroughEmploye, then agreeMessage. The reject chain is deleteEmployeByDepartment, then
 * rejectMessage. Both chains end in AddMessage, which notifies the applicant, and in getData.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.JoinMessagesAdapter;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.NoticeBodyBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.dao.MessageController;
import com.ixdetra.nursing.expview.EmptyLayout;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入科申请
 */
public class TA_JoinMessages extends NA_ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener{

    @ViewInject(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @ViewInject(R.id.recycler)
    RecyclerView mRecycler;

    JoinMessagesAdapter mMessageAdapter;


    MessageController messageController;

    EmployesController employesController;

    @ViewInject(R.id.emptyLayout)
    protected EmptyLayout mErrorLayout=null;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mymessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("入科申请");
        setToolbarBackClose(R.mipmap.tab_back);
        // Registration must come before initData, because initData starts a refresh whose
        // completion arrives as an event.
        EventBus.getDefault().register(this);
        initData();
    }



    private void initData()
    {

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mMessageAdapter=new JoinMessagesAdapter();
        mRecycler.setAdapter(mMessageAdapter);

        messageController=new MessageController(this);
        employesController=new EmployesController(this);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the empty layout switches it to type 2 and runs the same refresh as a
                // pull.
                mErrorLayout.setErrorType(2);
                onRefresh();

            }
        });

        // The first load takes the same path as pull-to-refresh, so the spinner shows and the
        // gesture is disabled until the success event arrives.
        onRefresh();
    }
    public void setSwipeRefreshLoadingState()
    {
        if (mSwipeRefreshLayout != null)
        {
            mSwipeRefreshLayout.setRefreshing(true);
            // 防止多次重复刷新
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState()
    {
        if (mSwipeRefreshLayout != null)
        {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }
    @Override
    public void onRefresh()
    {
        setSwipeRefreshLoadingState();

        // The list is not updated here. It is reloaded only when onEventMainThread receives
        // EVENTBUS_Q_MYMESSAGES_SUCCESS.
        messageController.getMessageData();
    }

    public void onEventMainThread(Integer type_id)
    {
        // Only this value ends loading. Any other Integer leaves the spinner running and the swipe
        // gesture disabled.
        if(type_id!=null && type_id.intValue()==Common.EVENTBUS_Q_MYMESSAGES_SUCCESS)
        {
                setSwipeRefreshLoadedState();
                getData();
        }
    }

    /**
     * 处理同意或拒绝入科申请
     */
    public void onEventMainThread(Map<String, MessageBean> mm) {

        // "agree" is checked first, so a map that holds both keys is handled only as an approval.
        if (mm != null) {
            if (mm.get("agree") != null) {
                MessageBean mesg = mm.get("agree");
                queryEmployeByUserId(mesg);
            } else if (mm.get("reject") != null) {
                MessageBean mesg = mm.get("reject");
                deleteEmployeByDepartment(mesg);
            }
        }
    }

    /**
     * 同意申请消息
     *
     * @param mesg
     */
    private void agreeMessage(final MessageBean mesg) {

        String url = URLs.acceptMessage(this);
        RequestParams rq = new RequestParams();
        // The message id and the access token go in the query string, with no request body.
        rq.addQueryStringParameter("id", "" + mesg.getId());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // Status must be set before AddMessage, which chooses the approved text only when
                // status is 1. A DbException does not stop the notice or the reload.
                mesg.setStatus(1);
                try {
                    appContext.db.saveOrUpdate(mesg);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                AddMessage(mesg);
                getData();
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }

    /**
     * 拒绝申请消息
     *
     * @param mesg
     */
    private void rejectMessage(final MessageBean mesg) {
        String url = URLs.refuseMessage(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("id", "" + mesg.getId());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // Any status other than 1 makes AddMessage choose the rejected text, and -1 is
                // stored locally with the message.
                mesg.setStatus(-1);
                try {
                    appContext.db.saveOrUpdate(mesg);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                AddMessage(mesg);
                getData();
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }

    /**
     * 通过员工信息
     */
    private void JointhroughEmploye(final MessageBean mesg, final EmployesBean eb) {
        String url = URLs.throughEmploye(this);
        RequestParams rq = new RequestParams();
        // This call sends the employee record's id, not the message id.
        rq.addQueryStringParameter("id", "" + eb.getId());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                try {
                    // A failed local save is only printed, and the message is still accepted on
                    // the server afterwards.
                    eb.setStatus(1);
                    appContext.getDbUtils().saveOrUpdate(eb);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The message is accepted only after the server has approved the employee, so an
                // approved message always follows an approved employee.
                agreeMessage(mesg);
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });

    }

    /**
     * 通过用户id，在本科室查找员工
     *
     * @param mesg
     */
    private void queryEmployeByUserId(final MessageBean mesg) {
        String url = URLs.queryEmployeByUserId(this);
        RequestParams rq = new RequestParams();
        InitDataController initDataController = new InitDataController(this);
        // The lookup is scoped to the department that InitDataController returns, so a user from
        // another department is not found.
        DepartmentBean db = initDataController.getDepartment();
        rq.addQueryStringParameter("departmentId", "" + db.getId());
        rq.addQueryStringParameter("userid", "" + mesg.getFromUserId());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // Both null and the literal "[]" lead to the no-employee toast. For example,
                // "[{...},{...}]" passes this check, and only its first element is used.
                if (data != null && !data.equals("[]")) {
                    Gson gson = GsonBuilderUtil.create();
                    EmployesBean[] db = null;
                    try {
                        db = gson.fromJson(data, EmployesBean[].class);
                    } catch (Exception ee) {

                    }
                    if (db != null && db.length > 0) {
                        // Only the first match is used. It is saved locally with status 1
                        // once the server call that follows succeeds.
                        JointhroughEmploye(mesg, db[0]);
                    } else {
                        UIHelper.ToastMessageShow("没有这个员工");
                    }
                } else {
                    UIHelper.ToastMessageShow("没有这个员工");
                }

            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }

    /**
     * 删除员工
     */
    private void deleteEmployeByDepartment(final MessageBean mesg) {
        String url = URLs.removeEmploye(this);
        RequestParams rq = new RequestParams();
        // The sender must already have a local employee record, because eb is used below without a
        // check.
        final EmployesBean eb = employesController.getEmployeByUserId(mesg.getFromUserId());

        rq.addQueryStringParameter("id", "" + eb.getId());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                try {
                    // The local row is deleted by the same id that was sent to the server, and
                    // then the message itself is rejected.
                    appContext.getDbUtils().deleteById(EmployesBean.class, eb.getId());
                } catch (DbException e) {
                    e.printStackTrace();
                }
                rejectMessage(mesg);
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getData returns early when the adapter is null, so network callbacks that finish after
        // destroy do not touch the list.
        mMessageAdapter = null;
        EventBus.getDefault().unregister(this);
    }

    public void getData() {
        if (mMessageAdapter == null) {
            return;
        }
        // Only messages of type 3000 are shown here.
        List<MessageBean> list = messageController.getMessageListByTypeId(3000);
        if (list != null && list.size() > 0) {
            // Type 4 is used when there are items and type 3 when the list is empty. When it is
            // empty the adapter is left as it was.
            mErrorLayout.setErrorType(4);
            mMessageAdapter.mDatas.clear();
            mMessageAdapter.mDatas.addAll(list);
            mMessageAdapter.notifyDataSetChanged();
        } else {
            mErrorLayout.setErrorType(3);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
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
        setResult(Common.REQUEST_RESULTCODE_referdata.intValue());
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void AddMessage(MessageBean bean) {
        NoticeBodyBean bodyBean = new NoticeBodyBean();
        // Status 1 selects the approved text and any other status the rejected text. The title is
        // the same in both cases.
        if (bean.getStatus() == 1) {
            bodyBean.setTitle("入科审批通知");
            bodyBean.setContent("您的入科审批已同意");
        } else {
            bodyBean.setTitle("入科审批通知");
            bodyBean.setContent("您的入科审批被拒绝了");
        }
        bodyBean.setSendTime(StringUtils.getTime(new Date()));

        JSONArray ja = new JSONArray();
        // The recipient array holds only the applicant, taken from the message's fromUserId.
        ja.put(bean.getFromUserId());

        Gson gson = GsonBuilderUtil.create();
        String content = gson.toJson(bodyBean);

        JSONObject jo = new JSONObject();
        try {
            jo.put("msgType", "1000");
            // content is bodyBean serialized to a JSON string, so it is sent as a string field
            // inside the outer object, not as a nested object.
            jo.put("content", content);
            jo.put("toUserIds", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = URLs.sendMessage(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            entity = new StringEntity(jo.toString(), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {

        }
        // The token goes in the query string while the payload travels as the JSON body.
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        // AddMessage returns before this request completes, so the getData call that follows in
        // agreeMessage and rejectMessage does not wait for it.
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {


            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });

    }

}
