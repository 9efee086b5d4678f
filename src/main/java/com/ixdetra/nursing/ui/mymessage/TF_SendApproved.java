/*
 * Shows the user's sent messages with type id 2001 in a pull-to-refresh list. onViewCreated builds
 * the list and starts a refresh. onRefresh locks the swipe control, asks MessageController to
 * fetch sent messages and records an analytics event. The result comes back later as an Integer
 * posted on EventBus; onEventMainThread then reloads the adapter from the controller or switches
 * the empty layout. The fragment registers with EventBus in onCreate and unregisters in onDestroy,
 * and only between those calls does it receive those results.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.MessagesSendAdapter;
import com.ixdetra.nursing.bean.MessageSendBean;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.dao.MessageController;
import com.ixdetra.nursing.expview.EmptyLayout;
import com.ixdetra.nursing.ui.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TF_SendApproved extends BaseFragment implements View.OnClickListener
        ,SwipeRefreshLayout.OnRefreshListener{

    private FragmentManager mFragmentManager;;
    @ViewInject(R.id.emptyLayout)
    protected EmptyLayout mErrorLayout;
    MessageController messageController;

    @ViewInject(R.id.recycler)
    RecyclerView mRecycler;
    @ViewInject(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    MessagesSendAdapter mMessageAdapter;

    /**
     * One instance is created when the class loads, and getInstance returns that same object every
     * time.
     */
    private static TF_SendApproved ourInstance = new TF_SendApproved();

    public static TF_SendApproved getInstance() {
        return ourInstance;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_approvedmessage;
    }

    @Override
    protected void onBack() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getChildFragmentManager();
        //在Fragment中添加如下代码即可注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化View
        initView(view);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released here, and unregistering right after stops further
        // onEventMainThread calls from reaching it.
        mMessageAdapter=null;
        //注销事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after the injected views exist, so it is called from onViewCreated. It also creates
     * messageController, which onRefresh needs.
     */
    private void initData() {
        mErrorLayout.setErrorType(3);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mMessageAdapter = new MessagesSendAdapter();
        mRecycler.setAdapter(mMessageAdapter);
        messageController=new MessageController(getActivity());
        // Tapping the error layout sets it to state 2 and retries the same fetch as a pull-down.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                onRefresh();
            }
        });
        // Loads the list once at start, without waiting for the user to pull.
        onRefresh();
    }
    /**
     * Pairs with setSwipeRefreshLoadedState, which turns the spinner off and enables the layout
     * again.
     */
    public void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            // 防止多次重复刷新
            mSwipeRefreshLayout.setEnabled(false);
        }

    }

    public void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }
    /*初始化View*/
    public void initView(View view) {
        // mToolbar comes from BaseFragment; this screen hides it.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        setSwipeRefreshLoadingState();
        // The fetch is asynchronous, so the list is filled only when the success code is posted
        // back on EventBus.
        messageController.getMySendMessage();
        MobclickAgent.onEventValue(appContext,"mySendMessage",null,1);
    }

    //触发动作一定要按照驼峰命名
    public void onEventMainThread(Integer requestcode) {
        // EventBus calls this on the main thread for every posted Integer. Any code other than
        // EVENTBUS_Q_MYSENDMESSAGES_SUCCESS is ignored, so only that code resets the swipe state.
        if (requestcode != null) {
            if (Common.EVENTBUS_Q_MYSENDMESSAGES_SUCCESS == requestcode) {
                setSwipeRefreshLoadedState();
                // After success, the list is taken from messageController filtered by type id
                // 2001, not from the event itself.
                List<MessageSendBean> messageList= messageController.getSendMessageListByTypeId(2001);
                if (messageList!=null && messageList.size()>0 ) {
                    mErrorLayout.setErrorType(4);
                    // Clears and then refills the adapter's own list, so old rows are replaced
                    // rather than appended. A null or empty result leaves the adapter untouched
                    // and changes only the error layout.
                    mMessageAdapter.mDatas.clear();
                    mMessageAdapter.mDatas.addAll(messageList);
                    mMessageAdapter.notifyDataSetChanged();
                }else {
                    mErrorLayout.setErrorType(3);
                }
            }
        }
    }
}
