/*
 * Shows the locally stored messages of type 2001 as a pull-to-refresh list and acts on agree or
 * reject choices that arrive as EventBus events. A refresh asks MessageController to fetch
 * messages; a later Integer event ends the spinner and, on the success code, reloads the list from
 * the store. An agree or reject posts the decision to the server, saves the new status locally,
 * reloads the list and passes the message to AddMessage. AddMessage parses the message content as
 * an ApplyClassBean and, depending on the current employee's level, sends notices, updates
 * schedule entries or forwards the request to the department leader.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.MessagesReciverAdapter;
import com.ixdetra.nursing.bean.ApplyClassBean;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.NoticeBodyBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.dao.MessageController;
import com.ixdetra.nursing.expview.EmptyLayout;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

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
 * Acts as its own refresh listener, and receives EventBus events only between registration in
 * onCreate and unregistration in onDestroy.
 */
public class TF_ReceiverApproval extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created eagerly when the class loads; getInstance returns this same object on every call, so
     * all callers share one fragment and its fields.
     */
    private static TF_ReceiverApproval ourInstance = new TF_ReceiverApproval();
    private FragmentManager mFragmentManager;
    @ViewInject(R.id.recycler)
    RecyclerView mRecycler;
    @ViewInject(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.emptyLayout)
    protected EmptyLayout mErrorLayout;
    MessagesReciverAdapter mMessageAdapter;
    MessageController messageController;
    ClassController classController;
    EmployesController emplyoesController;
    /**
     * The current user's employee record, read once in onCreate; its level picks the branch in
     * AddMessage, and AddMessage does nothing while it is null.
     */
    EmployesBean employeBean;

    public static TF_ReceiverApproval getInstance() {

        return ourInstance;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_reciverapprove;
    }

    @Override
    protected void onBack() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getChildFragmentManager();
        //注册eventbus
        EventBus.getDefault().register(this);
        emplyoesController=new EmployesController(getActivity());
        classController=new ClassController(getActivity());
        // Read only here, so changes to the stored employee after creation are not seen by
        // AddMessage.
        employeBean=emplyoesController.getMySelfEmployeInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run after the views are injected because it configures mRecycler and
        // mSwipeRefreshLayout and starts the first refresh.
        initView(view);
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the adapter cleared, setData returns at once for any load result still delivered
        // before unregistering.
        mMessageAdapter = null;
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mMessageAdapter = new MessagesReciverAdapter();
        mRecycler.setAdapter(mMessageAdapter);
        // Must be created before onRefresh is first called below, since onRefresh uses it to start
        // the fetch.
        messageController = new MessageController(getActivity());
        // Tapping the empty/error layout switches it to state 2 and retries the same refresh a
        // pull would start.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                onRefresh();
            }
        });
        onRefresh();
    }

    /**
     * EventBus picks this overload by the Map parameter type; when both keys are present only
     * "agree" is handled, and a map with neither key does nothing.
     */
    public void onEventMainThread(Map<String, MessageBean> map) {
        if (map != null) {
            if (map.get("agree") != null) {
                MessageBean mesg = map.get("agree");
                agreeMessage(mesg);
            } else if (map.get("reject") != null) {
                MessageBean mesg = map.get("reject");
                rejectMessage(mesg);
            }
        }
    }

    //设置下拉刷新加载状态，表示正在加载
    public void setSwipeRefreshLoadingState() {
        // Disabling the layout while loading stops a second pull from starting another fetch until
        // the Integer result event re-enables it.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setEnabled(false);
        }

    }

    //设置下滑刷新加载状态，表示加载完成
    public void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    public void initView(View view) {
        // The toolbar is inherited from BaseFragment and hidden here.
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * 同意
     *
     * @param mesg
     */
    private void agreeMessage(final MessageBean mesg) {
        // The id is sent as a decimal string and the access token as a query parameter;
        // onOtherStatusData is empty, so a non-success reply leaves the message status and the
        // list unchanged.
        String url = URLs.acceptMessage(getActivity());
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("id", "" + mesg.getId());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(getActivity()) {
            @Override
            public void onSuccessData(String data) {
                // Status 1 is what AddMessage tests to take its agree branches.
                mesg.setStatus(1);
                try {
                    // The status is stored before setData so the reloaded list shows it; a
                    // DbException does not stop the reload or the notices.
                    appContext.db.saveOrUpdate(mesg);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                setData();
                AddMessage(mesg);
            }

            @Override
            public void onOtherStatusData(String excdata) {
            }
        });
    }

    /**
     * 拒绝
     *
     * @param mesg
     */
    private void rejectMessage(final MessageBean mesg) {
        String url = URLs.refuseMessage(getActivity());
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("id", "" + mesg.getId());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(getActivity()) {
            @Override
            public void onSuccessData(String data) {
                // Any status other than 1 sends AddMessage into its reject branches, so -1
                // produces the rejection notice.
                mesg.setStatus(-1);
                try {
                    appContext.db.saveOrUpdate(mesg);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                setData();
                AddMessage(mesg);
            }

            @Override
            public void onOtherStatusData(String excdata) {
            }
        });
    }


    //  下拉刷新
    @Override
    public void onRefresh() {
        // The spinner stays on until the fetch result arrives as an Integer event; each refresh
        // also counts one analytics event.
        setSwipeRefreshLoadingState();
        //刷新数据
        messageController.getMessageData();
        MobclickAgent.onEventValue(appContext, "myMessage", null, 1);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The loaded state is restored for every Integer event, success or not; only the success code
     * reloads the list.
     */
    public void onEventMainThread(Integer id) {
        setSwipeRefreshLoadedState();
        if (id != null && id == Common.EVENTBUS_Q_MYMESSAGES_SUCCESS) {
            setData();
        }
    }

    private void setData() {
        if (mMessageAdapter == null) {
            return;
        }
        // For example three stored messages of type 2001 set state 4 and replace the adapter's
        // items with those three; an empty or null result sets state 3 and leaves the previous
        // items in the adapter.
        List<MessageBean> list = messageController.getMessageListByTypeId(2001);
        if (list != null && list.size() > 0) {
            mErrorLayout.setErrorType(4);
            mMessageAdapter.mDatas.clear();
            mMessageAdapter.mDatas.addAll(list);
            mMessageAdapter.notifyDataSetChanged();
        } else {
            mErrorLayout.setErrorType(3);
        }
    }

    /**
     * 是否成功了调班
     * @param bean
     */
    public void AddMessage(MessageBean bean) {
        // Returns early without a current employee because every branch below names the current
        // user or reads their level.
        if (employeBean == null) {
            return;
        }
        ApplyClassBean applyClassBean = null;
        // Content is parsed only when non-empty; otherwise applyClassBean stays null for the
        // branches below.
        if(!TextUtils.isEmpty(bean.getContent())) {

            Gson gson = GsonBuilderUtil.create();
            applyClassBean = gson.fromJson(
                    bean.getContent(), ApplyClassBean.class);
        }
        // Level 1 takes the final-approval path; any other level, including null, takes the path
        // that forwards the request onward.
        if(employeBean!=null&&employeBean.getLevel()!=null&&employeBean.getLevel()==1){//护士长审核
            NoticeBodyBean bodyBean = new NoticeBodyBean();
            bodyBean.setSendTime(StringUtils.getTime(new Date()));
            if(bean.getStatus()==1){
                bodyBean.setTitle("调班审批通知");
                // A fromUserId inside the content marks a swap between two employees: both get a
                // notice naming both classes, then their schedule entries on the apply date
                // exchange classes.
                if(applyClassBean.getFromUserId()!=null){//如果是跟员工调班的，员工同意后，双方都班次为对方的班次
                    EmployesBean realEmp=emplyoesController.getEmployeByUserId(applyClassBean.getFromUserId());//原始员工信息
                    EmployesBean applyEmp=emplyoesController.getEmployeByUserId(bean.getFromUserId());//申请员工信息
                    // Hyphens are stripped and the rest parsed as an int to look up schedule
                    // entries; a value with other non-digit characters makes Integer.parseInt
                    // throw NumberFormatException.
                    String date=applyClassBean.getApplyDate().replace("-","");
                    // Only the first entry of each looked-up list is used below.
                    List<ClassDetailsBean> cdb=classController.getClassDateByEmployeId(applyEmp.getId(), Integer.parseInt(date));//获取申请调班员工的班次详情
                    if(cdb!=null) {
                        bodyBean.setContent("护士长" + employeBean.getRealName() + " 同意了你与" + applyEmp.getRealName() + " " + applyClassBean.getApplyDate() + "申请" + classController.getClassBeanById(cdb.get(0).getClassId()).getName() + "调班审批。您的班次 " + classController.getClassBeanById(applyClassBean.getApplyClassId()).getName() + " 调整为 " + classController.getClassBeanById(cdb.get(0).getClassId()).getName());
                        SendMessage(bodyBean, applyClassBean.getFromUserId());

                        NoticeBodyBean otherbodybean = new NoticeBodyBean();
                        otherbodybean.setTitle("调班审批通知");
                        otherbodybean.setSendTime(StringUtils.getTime(new Date()));
                        otherbodybean.setContent("护士长" + employeBean.getRealName() + " 同意了" + realEmp.getRealName() + " 与你 " + applyClassBean.getApplyDate() + "申请" + classController.getClassBeanById(cdb.get(0).getClassId()).getName() + "调班审批。您的班次 " + classController.getClassBeanById(cdb.get(0).getClassId()).getName() + " 调整为 " + classController.getClassBeanById(applyClassBean.getApplyClassId()).getName());
                        SendMessage(otherbodybean, bean.getFromUserId());


                        List<ClassDetailsBean> readcbd = classController.getClassDateByEmployeId(realEmp.getId(), Integer.parseInt(date));//获取原始员工的班次详情
                        if(readcbd!=null){
                            // The applicant's class is copied from cdb.get(0) here before
                            // applyempdetail, which is that same object, is changed below;
                            // swapping the order would give both employees the requested class.
                            ClassDetailsBean realcdb=readcbd.get(0);
                            realcdb.setClassId(cdb.get(0).getClassId());
                            updateScheduleClass(realcdb);
                        }

                        ClassDetailsBean applyempdetail=cdb.get(0);
                        applyempdetail.setClassId(applyClassBean.getApplyClassId());
                        // Each changed entry is posted separately; the local copy is updated only
                        // when that request succeeds.
                        updateScheduleClass(applyempdetail);
                    }
                }else{
                        // Without a second employee the request changes only the applicant's own
                        // class on the apply date, after a notice showing old and new class names.
                        bodyBean.setTitle("调班审批通知");
                        String date=applyClassBean.getApplyDate().replace("-","");
                        EmployesBean  realEmp=emplyoesController.getEmployeByUserId(bean.getFromUserId());//申请员工信息
                        if(realEmp.getId()!=null) {
                            List<ClassDetailsBean> cdb = classController.getClassDateByEmployeId(realEmp.getId(), Integer.parseInt(date));//获取申请调班员工的班次详情
                            if(cdb!=null) {
                                bodyBean.setContent("护士长" + employeBean.getRealName() + " 同意了你的调班审批," + applyClassBean.getApplyDate() + "班次:" + classController.getClassBeanById(cdb.get(0).getClassId()).getName() + " 修改为 " + classController.getClassBeanById(applyClassBean.getApplyClassId()).getName());
                                SendMessage(bodyBean, bean.getFromUserId());
                                ClassDetailsBean applyempdetail=cdb.get(0);
                                applyempdetail.setClassId(applyClassBean.getApplyClassId());
                                updateScheduleClass(applyempdetail);
                            }
                        }
                    }
            }else{
                // Rejection by level 1 sends one notice to the applicant and changes no schedule
                // entries.
                bodyBean.setTitle("调班审批通知");
                bodyBean.setContent(employeBean.getRealName()+" 拒绝了你"+applyClassBean.getApplyDate()+"的调班审批。");
                SendMessage(bodyBean, bean.getFromUserId());
            }
        }else{ //当前护士申请调班，需要护士长确认
            // Here the current user is the other party of a swap: the applicant is notified and,
            // on agreement, a new request is sent to the department leader.
            NoticeBodyBean bodyBean = new NoticeBodyBean();
            bodyBean.setSendTime(StringUtils.getTime(new Date()));
            if(bean.getStatus()==1){
                bodyBean.setTitle("调班审批通知");
                ClassBean cb=classController.getClassBeanById(applyClassBean.getApplyClassId());
                if(cb!=null) {
                    // If the class lookup returns null the content stays unset, but the notice is
                    // still sent.
                    bodyBean.setContent(employeBean.getRealName() + " 同意了你" + applyClassBean.getApplyDate() + "申请" + cb.getName() + "调班审批," + "请等待护士长审批。");
                }
                SendMessage(bodyBean, bean.getFromUserId());
                EmployesBean applyEmp=emplyoesController.getEmployeByUserId(bean.getFromUserId());//申请员工信息
                // The forwarded request keeps the apply date, names both employees in its reason,
                // records the current employee as applicant, carries the applicant's current class
                // on that date, and keeps the original applicant as fromUserId.
                ApplyClassBean toheadBean=new ApplyClassBean();
                toheadBean.setApplyDate(applyClassBean.getApplyDate());
                toheadBean.setApplyReason(employeBean.getRealName()+" 同意了与"+applyEmp.getRealName()+"调班。"+applyEmp.getRealName()+"的原因是:"+applyClassBean.getApplyReason()) ;
                toheadBean.setApplyEmployeId(employeBean.getId());
                String date=applyClassBean.getApplyDate().replace("-","");
                List<ClassDetailsBean> cdb=classController.getClassDateByEmployeId(applyEmp.getId(), Integer.parseInt(date));//获取申请调班员工的班次详情
                if(cdb!=null) {
                    // The forwarded request is sent only when the applicant has a schedule entry
                    // on that date.
                    toheadBean.setApplyClassId(cdb.get(0).getClassId());

                    toheadBean.setFromUserId(bean.getFromUserId());
                    applyData(toheadBean);
                }
            }else{
                bodyBean.setTitle("调班审批通知");
                bodyBean.setContent(employeBean.getRealName()+" 拒绝了你"+applyClassBean.getApplyDate()+"的调班审批。");
                SendMessage(bodyBean, bean.getFromUserId());
            }
        }
    }

    /**
     * 修改班次详情
     * @param classDetailsBean
     */
    private void updateScheduleClass(final ClassDetailsBean classDetailsBean) {
        // Posts classId, entry id and employee id as a JSON body, with the access token as a query
        // parameter.
        String url= URLs.updateScheduleClass(getActivity());
        RequestParams rq=new RequestParams();
        JSONObject jo=new JSONObject();
        try {
            jo.put("classId", classDetailsBean.getClassId());
            jo.put("id", classDetailsBean.getId());
            jo.put("employeId",classDetailsBean.getEmployeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both the header and the request content type are set to JSON before the body entity is
        // attached.
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
        }
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(getActivity()) {
            @Override
            public void onSuccessData(String data) {
                try {
                    // The stored row is re-read by id and only its classId is overwritten, so
                    // other stored fields of the entry are kept as they are in the database.
                    ClassDetailsBean cdb=appContext.getDbUtils().findById(ClassDetailsBean.class , classDetailsBean.getId());
                    cdb.setClassId(classDetailsBean.getClassId());
                    appContext.getDbUtils().saveOrUpdate(cdb);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }


    /**
     * 发送给科室主任的信息
     *
     * @param sendContent
     */
    private void applyData(ApplyClassBean sendContent) {
        // The recipient list holds only the department's leader id taken from InitDataController.
        JSONArray ja = new JSONArray();
        InitDataController initDataController = new InitDataController(
                getActivity());
        ja.put(initDataController.getDepartment().getLeaderId());
        Gson gson = GsonBuilderUtil.create();
        // The request is serialized to a JSON string and placed in "content" as a string value,
        // not as a nested object.
        String content = gson.toJson(sendContent);
        JSONObject jo = new JSONObject();
        try {
            // Type 2001 is the same type setData lists, so the forwarded request is sent with that
            // type.
            jo.put("msgType", 2001);
            jo.put("content", content);
            jo.put("toUserIds", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = URLs.sendMessage(getActivity());
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
        }
        rq.addQueryStringParameter("accessToken",
                appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq,
                new ReturnCallBack(getActivity()) {
                    @Override
                    public void onSuccessData(String data) {
                        // Success is reported to the user by a toast; other statuses are ignored.
                        UIHelper.ToastMessageShow("提交成功,请等待审核!");
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {

                    }
                });

    }

    /***
     * 发送一般消息
     *
     */
    private void SendMessage(NoticeBodyBean bodyBean, int toUserId) {
        // Sends one notice to a single user as a type 1000 message; the serialized NoticeBodyBean
        // goes in "content" as a string.
        JSONArray ja = new JSONArray();
        ja.put(toUserId);
        Gson gson = GsonBuilderUtil.create();
        String content = gson.toJson(bodyBean);
        JSONObject jo = new JSONObject();
        try {
            jo.put("msgType", 1000);
            jo.put("content", content);
            jo.put("toUserIds", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = URLs.sendMessage(getActivity());
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
        }
        rq.addQueryStringParameter("accessToken",
                appContext.getAccess_token());
        // Both callbacks are empty, so the outcome of sending a notice is not reported or retried.
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq,
                new ReturnCallBack(getActivity()) {
                    @Override
                    public void onSuccessData(String data) {
                    }

                    @Override
                    public void onOtherStatusData(String excdata) {

                    }
                });

    }

}
