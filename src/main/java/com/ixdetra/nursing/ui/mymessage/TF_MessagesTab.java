package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ApplyClassBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.JoinMsgBodyBean;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.NoticeBodyBean;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.dao.MessageController;
import com.ixdetra.nursing.expview.CBSwipeRefreshLayout;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 消息主页
 */
public class TF_MessagesTab extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * One instance is shared: getInstance always returns this same object, although the public
     * constructor still allows others to be created.
     */
    private static TF_MessagesTab ourInstance = new TF_MessagesTab();

    public static TF_MessagesTab getInstance() {
        return ourInstance;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mainmessage;
    }

    /**
     * A {@link android.support.v4.widget.SwipeRefreshLayout} for this fragment.
     */
    @ViewInject(R.id.swiperefreshlayout)
    CBSwipeRefreshLayout mSwipeRefreshLayout;


    @ViewInject(R.id.system_content)
    TextView system_content;

    @ViewInject(R.id.tv_sysmsgdate)
    TextView tv_sysmsgdate;

    @ViewInject(R.id.approv_content)
    TextView approv_content;

    @ViewInject(R.id.tv_approdate)
    TextView tv_approdate;

    @ViewInject(R.id.tv_rukecontent)
    TextView tv_rukecontent;

    @ViewInject(R.id.tv_rukedate)
    TextView tv_rukedate;

    @ViewInject(R.id.tv_notice_content)
    TextView tv_notice_content;

    @ViewInject(R.id.tv_noticedate)
    TextView tv_noticedate;

    @ViewInject(R.id.iv_new_sys)
    ImageView iv_new_sys;

    @ViewInject(R.id.iv_new_approve)
    ImageView iv_new_approve;

    @ViewInject(R.id.iv_new_in)
    ImageView iv_new_in;

    @ViewInject(R.id.iv_new_notice)
    ImageView iv_new_notice;

    @ViewInject(R.id.lly_notice)
    LinearLayout lly_notice;

    @ViewInject(R.id.lly_ruke_message)
    LinearLayout lly_ruke_message;

    @ViewInject(R.id.lly_system_message)
    LinearLayout lly_system_message;

    @ViewInject(R.id.lly_approv_message)
    LinearLayout lly_approv_message;

    @ViewInject(R.id.lly_update_message)
    LinearLayout lly_update_message;

    @ViewInject(R.id.iv_new_update)
    ImageView iv_new_update;

    @ViewInject(R.id.head_img)
    ImageView head_img;

    MessageController messageController;

    public TF_MessagesTab(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the fragment instance, so messageController and mHandler survive when the
        // activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with each view (a retained instance gets a new view without onCreate), as
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onBack() {

    }

    private void initData()
    {
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText(R.string.title_activity_na_message);
        // Set up any additional UI configuration here (e.g. colors, size)
        // or add listener
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        messageController = new MessageController(getActivity());
        // The first load runs at once; the 20026 message below queues another refresh one minute
        // later.
        onRefresh();
        //启动1分钟刷新一次
        mHandler.sendEmptyMessageDelayed(Common.HANDLER_MESSAGE_SEND_REPEAT,60000);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void getMessageData()
    {

    }

    @OnClick(R.id.lly_system_message)
    public void lly_system_message(View view)
    {
        UIHelper.goNA_MyMessage(getActivity());
    }

    @OnClick(R.id.lly_ruke_message)
    public void lly_ruke_message(View view)
    {
        UIHelper.goJoinMessagesActivity(getActivity());
    }

    @OnClick(R.id.lly_approv_message)
    public void lly_approv_message(View view)
    {
        UIHelper.goNA_ApproveMessage(getActivity());
    }

    @OnClick(R.id.lly_notice)
    public void lly_notice(View view)
    {
        UIHelper.goTA_NoticeMessages(getActivity());
    }


    private void setIsShowHead(){
        EmployesController controller = new EmployesController(getActivity());
        EmployesBean eb = controller.getEmployeByUserId(appContext.getUserBean().getId());
        // The join-request row is shown only when the employee's level is exactly 1; a missing
        // record or a null level hides it.
        if(eb != null && eb.getLevel() != null && eb.getLevel() == 1){
            lly_ruke_message.setVisibility(View.VISIBLE);
        }
        else {
            lly_ruke_message.setVisibility(View.GONE);
        }
    }
    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // Swiping stays disabled until event 20018 or 20020 reports that the load finished; if
        // neither arrives, both the spinner and the one-minute polling stop.
        setSwipeRefreshLoadingState();
        messageController.getMessageData();
    }

    public void setSwipeRefreshLoadingState() {
        // Show the refreshing animation and block further swipes while loading.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        // Stop the refreshing animation and allow swiping again.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Polling loop: each finished load posts 20025, which schedules 20026 after 60000 ms (one
     * minute), and 20026 starts the next load.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case Common.HANDLER_MESSAGE_SEND:
                    //延时刷新消息
                    mHandler.sendEmptyMessageDelayed(Common.HANDLER_MESSAGE_SEND_REPEAT,60000);
                    break;
                case Common.HANDLER_MESSAGE_SEND_REPEAT:
                    onRefresh();
                    break;
            }
        }
    };

    //获取到新的消息
    public void onEventMainThread(Integer paramID){
        // 20018 means new data was loaded: re-enable swiping, update the rows, then queue the next
        // poll.
        if(Common.EVENTBUS_Q_MYMESSAGES_SUCCESS == paramID){
            setSwipeRefreshLoadedState();
            checkNewMessage();
            //延时启动，而不是立即
            mHandler.sendEmptyMessage(Common.HANDLER_MESSAGE_SEND);
        }
        // 20020 ends the load without touching the rows but still keeps the one-minute poll going.
        if(Common.EVENTBUS_Q_MYMESSAGES_FAIL == paramID){
            setSwipeRefreshLoadedState();
            //延时刷新消息
            mHandler.sendEmptyMessage(Common.HANDLER_MESSAGE_SEND);
        }
        // 20024 re-evaluates whether the join-request row is visible.
        if(Common.EVENTBUS_ISNURSINGHEAD_SHOW == paramID){
            setIsShowHead();
        }
        // 20030 forces an immediate refresh outside the one-minute cycle.
        if(Common.EVENTBUS_REFERNOTICE == paramID){
            onRefresh();

        }
    }
    /**
     * 检索未读消息
     */
    private void checkNewMessage()
    {
        //调班申请
        if(messageController.isExistNewMessage(2001)){
            iv_new_approve.setVisibility(View.VISIBLE);
            MessageBean mb =  messageController.getLatestMessageByTypeId(2001);
            if(mb != null){
                Gson gson = GsonBuilderUtil.create();
                ApplyClassBean applyClassBean=null;
                // Malformed content is ignored: the bean stays null, the row keeps its previous
                // text, and the date below is still updated.
                try{
                    applyClassBean = gson.fromJson(mb.getContent(), ApplyClassBean.class);
                }catch (Exception e){

                }
                if (applyClassBean != null){
                    EmployesController employesController = new EmployesController(getActivity());
                    EmployesBean eb = employesController.getEmployeByUserId(mb.getFromUserId());
                    // Without a local employee name the row shows only the reason; otherwise a
                    // name "A" and a reason "B" give "A的调班申请 原因:B".
                    if(eb != null && eb.getRealName() != null){
                        approv_content.setText(eb.getRealName()+"的调班申请 原因:"+applyClassBean.getApplyReason());
                    }
                    else {
                        approv_content.setText(applyClassBean.getApplyReason());
                    }
                }
                tv_approdate.setText(StringUtils.friendly_time(mb.getCreateTime()));

            }
            else {
                tv_approdate.setText("");
            }
        }
        else{
            iv_new_approve.setVisibility(View.GONE);
        }

        if(messageController.isExistNewMessage(3000)){
            iv_new_in.setVisibility(View.VISIBLE);
            MessageBean mb =  messageController.getLatestMessageByTypeId(3000);
            if(mb != null){
                JoinMsgBodyBean applyClassBean=null;
                try{
                    Gson gson = GsonBuilderUtil.create();
                    applyClassBean = gson.fromJson(mb.getContent(), JoinMsgBodyBean.class);
                }catch (Exception e){

                }
                if (applyClassBean != null){
                    tv_rukecontent.setText(applyClassBean.getContent()+" 申请加入科室");
                }
                tv_rukedate.setText(StringUtils.friendly_time(mb.getCreateTime()));

            }
            else {
                // Unlike the other rows, this branch clears the content and leaves the date as it
                // was.
                tv_rukecontent.setText("");
            }
        }
        else{
            iv_new_in.setVisibility(View.GONE);
        }

        if(messageController.isExistNewMessage(1000)){
            iv_new_sys.setVisibility(View.VISIBLE);
            MessageBean mb =  messageController.getLatestMessageByTypeId(1000);
            if(mb != null){
                Gson gson = GsonBuilderUtil.create();
                NoticeBodyBean noticeBodyBean=null;
                try{
                    noticeBodyBean = gson.fromJson(mb.getContent(), NoticeBodyBean.class);
                }catch (Exception e){

                }
                if (noticeBodyBean != null){
                    system_content.setText(noticeBodyBean.getContent());
                }
                tv_sysmsgdate.setText(StringUtils.friendly_time(mb.getCreateTime()));

                //收到系统消息时，若本地没有当前用户的员工信息，就刷新token
                EmployesController employesController = new EmployesController(getActivity());
                EmployesBean eb = employesController.getEmployeByUserId(appContext.getUserBean().getId());
                // If there is no local employee record for the current user, a token refresh is
                // requested through InitDataController.
                if(eb == null){
                    InitDataController initDataController = new InitDataController(getActivity());
                    initDataController.referToken();
                }

            }
            else {
                tv_sysmsgdate.setText("");
            }
        }
        else{
            iv_new_sys.setVisibility(View.GONE);
        }
        if(messageController.isExistNewMessage(4000)){
            iv_new_notice.setVisibility(View.VISIBLE);
            MessageBean mb =  messageController.getLatestMessageByTypeId(4000);
            if(mb != null){
                Gson gson = GsonBuilderUtil.create();
                NoticeBodyBean noticeBodyBean=null;
                try{
                    noticeBodyBean = gson.fromJson(mb.getContent(), NoticeBodyBean.class);
                }catch (Exception e){

                }
                if (noticeBodyBean != null){
                    // The notice row shows the title, while the system row above shows the content
                    // field of the same bean type.
                    tv_notice_content.setText(noticeBodyBean.getTitle());
                }
                tv_noticedate.setText(StringUtils.friendly_time(mb.getCreateTime()));
            }
            else {
                tv_noticedate.setText("");
            }
        }
        else{
            iv_new_notice.setVisibility(View.GONE);
        }

        if(messageController.isExistNewMessage(5000)){
            iv_new_update.setVisibility(View.VISIBLE);
        }
        else{
            iv_new_update.setVisibility(View.GONE);
        }
    }
}
