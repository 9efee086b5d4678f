/*
 * Lists notice messages, meaning those stored with message type 4000, in a pull-to-refresh list. A
 * refresh shows the spinner, disables further pulls and asks MessageController to load messages,
 * but it does not fill the list itself. The list is filled when an Integer event equal to
 * EVENTBUS_Q_MYMESSAGES_SUCCESS arrives on the main thread. The handler then resets the spinner,
 * and getData rereads the stored messages of that type into the adapter. The empty layout shows
 * whether anything was found, and tapping it starts another refresh.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NoticeMessagesAdapter;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.dao.MessageController;
import com.ixdetra.nursing.expview.EmptyLayout;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TA_NoticeMessages extends NA_ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.emptyLayout)
    protected EmptyLayout mErrorLayout;
    @ViewInject(R.id.recycler)
    RecyclerView mRecycler;
    @ViewInject(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    NoticeMessagesAdapter mMessageAdapter;

    MessageController messageController;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mymessage;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");//去掉该标题信息
        mRepleace_toolbar.setText("通知");
        setToolbarBackClose(R.mipmap.tab_back);
        // Registered before initData, whose final onRefresh starts the load, so the completion
        // event can reach onEventMainThread.
        EventBus.getDefault().register(this);
        initData();

    }

    private void initData() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mMessageAdapter=new NoticeMessagesAdapter();
        mRecycler.setAdapter(mMessageAdapter);
        messageController=new MessageController(this);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the empty layout to type 2 before reloading; getData later replaces it with
                // 4 or 3.
                mErrorLayout.setErrorType(2);
                onRefresh();
            }
        });
        // Loads once on open, without the user having to pull.
        onRefresh();
    }
    public void setSwipeRefreshLoadingState() {
        // Paired with setSwipeRefreshLoadedState, which re-enables pulling only once the success
        // event arrives; until then the layout stays disabled.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            // 防止多次重复点击
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {

        setSwipeRefreshLoadingState();
        messageController.getMessageData();
    }


    /**
     * Every Integer posted on the default bus arrives here; other values are ignored, so only a
     * finished message load ends the refresh.
     */
    public void onEventMainThread(Integer id) {
        if(id!=null&&id.intValue()==Common.EVENTBUS_Q_MYMESSAGES_SUCCESS){
            setSwipeRefreshLoadedState();
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bus is unregistered in the same call, so no main-thread event can reach getData
        // after the adapter is dropped.
        mMessageAdapter=null;
        EventBus.getDefault().unregister(this);
    }

    public void getData(){
        // 4000 is the msgType TA_NoticeSend posts with, so notices sent from there show here after
        // a reload.
        List<MessageBean> list=messageController.getMessageListByTypeId(Integer.valueOf(4000));
        // Clearing and notifying before adding means a reload with no results leaves the list
        // empty instead of showing the previous messages.
        mMessageAdapter.mDatas.clear();
        mMessageAdapter.notifyDataSetChanged();
        if(list!=null&&list.size()>0){
            // Type 4 is set when messages were found, type 3 when the list came back null or
            // empty.
            mErrorLayout.setErrorType(4);
            mMessageAdapter.mDatas.addAll(list);
            mMessageAdapter.notifyDataSetChanged();
        }
        else{
            mErrorLayout.setErrorType(3);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Common.REQUEST_RESULTCODE_referdata);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(Common.REQUEST_RESULTCODE_referdata);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
