/*
 * A fragment that shows a list of messages in a RecyclerView, with pull-to-refresh and an
 * EmptyLayout for empty or failed states. Pulling to refresh only puts the swipe layout into its
 * loading state. Loading ends when an Integer event reaches onEventMainThread through the default
 * EventBus. That handler calls getData on EVENTBUS_OK and sets error type 3 on EVENTBUS_FAIL. A
 * single instance is shared through getInstance and released when it is destroyed.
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
import com.ixdetra.nursing.adapter.MessagesReciverAdapter;
import com.ixdetra.nursing.bean.MessageModel;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.dao.MessageController;
import com.ixdetra.nursing.expview.EmptyLayout;
import com.ixdetra.nursing.ui.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NF_SendApproved extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private FragmentManager mFragmentManager;

    @ViewInject(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @ViewInject(R.id.recycler)
    RecyclerView mRecycler;

    MessagesReciverAdapter mMessageAdapter;


    MessageController messageController;

    @ViewInject(R.id.emptyLayout)
    protected EmptyLayout mErrorLayout = null;


    /**
     * Created on first use and cleared in onDestroy, so getInstance returns the same fragment object
     * until that fragment is destroyed.
     */
    private static NF_SendApproved ourInstance;

    public static NF_SendApproved getInstance() {
        if (ourInstance == null) {
            ourInstance = new NF_SendApproved();
        }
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
        this.mFragmentManager = getChildFragmentManager();
        // Registration here is paired with the unregister in onDestroy, and onEventMainThread
        // receives nothing until it is done.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMessageAdapter = null;
        EventBus.getDefault().unregister(this);
        // The identity check stops a destroyed older fragment from clearing a newer instance that
        // getInstance has already handed out.
        if (ourInstance == this) {
            ourInstance = null;
        }
    }

    private void initData() {

        // Type 3 is the same state that getData and the failure event use when there is nothing to
        // show, so the list starts in that state until data arrives.
        mErrorLayout.setErrorType(3);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mMessageAdapter = new MessagesReciverAdapter();
        mRecycler.setAdapter(mMessageAdapter);

        messageController = new MessageController(getActivity());


        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the layout to type 2 before starting the refresh, so the click itself
                // changes the visible state.
                mErrorLayout.setErrorType(2);
                onRefresh();

            }
        });


    }

    public void getData() {
        List<MessageModel> list = null;
        // The adapter is cleared and redrawn before any new items are considered, so each call
        // replaces the list instead of appending to it.
        mMessageAdapter.mDatas.clear();
        mMessageAdapter.notifyDataSetChanged();
        if (list != null && list.size() > 0) {
            mErrorLayout.setErrorType(4);
            List<MessageModel> newlist = new ArrayList<>();
            for (MessageModel msg : list) {
                if (msg.getChangeResult() != null)
                    newlist.add(msg);
            }
            if (newlist != null && newlist.size() > 0) {
                mMessageAdapter.mDatas.addAll(newlist);
                mMessageAdapter.notifyDataSetChanged();
            } else
                mErrorLayout.setErrorType(3);
        } else {
            mErrorLayout.setErrorType(3);
        }
    }

    public void setSwipeRefreshLoadingState() {
        // The null check lets these methods run before the layout has been injected without
        // throwing.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            // 防止多次重复刷新
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshLayout != null) {
            // Re-enabling undoes the disable done by the loading state, so the user can pull
            // again.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    public void initView(View view) {

        // mToolbar comes from BaseFragment and is hidden for this fragment.
        mToolbar.setVisibility(View.GONE);
    }


    @Override
    public void onRefresh() {
        // No request is started here. The spinner keeps running until an Integer event arrives at
        // onEventMainThread.
        setSwipeRefreshLoadingState();

    }

    @Override
    public void onClick(View v) {

    }

    public void onEventMainThread(Integer type_id) {
        // Loading ends for every Integer event, including null and values that match neither
        // constant below.
        setSwipeRefreshLoadedState();
        if (type_id != null && type_id == Common.EVENTBUS_OK) {
            getData();
        }
        if (type_id != null && type_id == Common.EVENTBUS_FAIL) {
            mErrorLayout.setErrorType(3);
        }
    }

}
