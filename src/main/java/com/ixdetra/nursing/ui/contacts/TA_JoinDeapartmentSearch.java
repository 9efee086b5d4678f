/*
 * Searches departments as the user types. Each text change resets a delayed message on mHandler,
 * whose handler sends a GET with the trimmed text and fills the RecyclerView adapter from the
 * reply. Tapping a row opens the add screen for that department. The screen closes on the cancel
 * button, an order-0 menu item or the join-finished EventBus event.
 */
package com.ixdetra.nursing.ui.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.JoinDepartmentListAdapter;
import com.ixdetra.nursing.adapter.ListBaseAdapter;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TA_JoinDeapartmentSearch extends NA_ToolbarActivity implements ListBaseAdapter.OnViewClickLitener {

    @ViewInject(R.id.filter_edit)
    ClearEditText filter_edit;

    @ViewInject(R.id.iv_departname)
    ImageView iv_departname;

    @ViewInject(R.id.recycler)
    RecyclerView mRecycler;

    @ViewInject(R.id.btn_cancel)
    Button btn_cancel;

    String mReceivPersonShiftName;

    JoinDepartmentListAdapter joinDepartmentListAdapter;
    /**
     * Message code used both to schedule a delayed search and to cancel a pending one.
     */
    private final int messageid = 1;

    /** Counts searches sent, so only the latest request's reply fills the list. */
    private int mSearchSeq;

    @Override
    protected int getLayoutResource() {
        return R.layout.contacts_join_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("");
        setToolbarBackClose(R.mipmap.tab_no);
        getIntent();
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mReceivPersonShiftName = null;
    }

    private void initData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        joinDepartmentListAdapter = new JoinDepartmentListAdapter();
        // This activity is the adapter's click listener, so row taps arrive at onViewClick with
        // their position.
        joinDepartmentListAdapter.setOnViewClickLitener(this);
        mRecycler.setAdapter(joinDepartmentListAdapter);

        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: search only after typing pauses for 500 ms
                mHandler.removeMessages(messageid);

                // Empty text schedules nothing, so clearing the field cancels a pending search but
                // leaves the current list shown. Text of only spaces is non-empty, so it still
                // queries, with an empty string after trim.
                if (s.length() > 0)
                {
                    Message message = new Message();
                    message.what = messageid;
                    // The trimmed text is captured when the delay starts. Typing "ic" and then
                    // "icu" within the delay cancels the first message, so only "icu" is searched.
                    message.obj = filter_edit.getText().toString().trim();
                    mHandler.sendMessageDelayed(message, 500);
                }
            }
        });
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

    /**
     * Created without a Looper argument while the activity is constructed, so handleMessage runs
     * on the main thread, where adapter updates are allowed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageid:
                    SearchDepartment((String) msg.obj);
                    break;
                default:
                    break;

            }
        }
    };

    private void SearchDepartment(String key) {
        // The list is emptied and redrawn before the request goes out, so old results vanish at
        // once even if no reply arrives.
        joinDepartmentListAdapter.mDatas.clear();
        final int seq = ++mSearchSeq;
        joinDepartmentListAdapter.notifyDataSetChanged();
        String searchdepartmentUrl = URLs.queryDepartMent(this);
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("accessToken", appContext.getAccess_token());
        requestParams.addQueryStringParameter("query", key);
        // Both the access token and the search key go as query-string parameters of this GET.
        Client.getInstance().send(HttpRequest.HttpMethod.GET, searchdepartmentUrl, requestParams, new ReturnCallBack(this) {
            @Override
            public void onOtherStatusData(String excdata) {

            }

            @Override
            public void onSuccessData(String data) {
                // Trace: searches for "a" and "ab" get seq 1 and 2; if the reply for 1 arrives
                // last, 1 differs from mSearchSeq 2 and is dropped. A body of exactly "[]" is not
                // parsed, so the list stays empty.
                if (seq == mSearchSeq && data != null && !data.equals("[]")) {
                    Gson gson = GsonBuilderUtil.create();
                    List<DepartmentBean> departmentBeanList = gson.fromJson(data, new TypeToken<List<DepartmentBean>>() {
                    }.getType());
                    // Gson yields null for a JSON null body, and this check skips that case.
                    if (departmentBeanList != null) {
                        joinDepartmentListAdapter.mDatas.addAll(departmentBeanList);
                        joinDepartmentListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @OnClick(R.id.btn_cancel)
    public void btn_cancel(View view) {
        this.finish();
    }

    /**
     * Closes this screen once joining a department has completed.
     */
    public void onEventMainThread(Integer event) {
        if (Common.EVENTBUS_FINISH_JOINDEPARTMENTADD == event.intValue()) {
            this.finish();
        }
    }

    @Override
    public void onViewClick(View view, int position) {
        if (joinDepartmentListAdapter != null) {
            // The position indexes the adapter's data list, and the DepartmentBean found there is
            // passed to the add screen through UIHelper.
            DepartmentBean departmentBean = (DepartmentBean) joinDepartmentListAdapter.getData().get(position);
            UIHelper.goJoinDepartmentAdd(TA_JoinDeapartmentSearch.this, departmentBean);
        }
    }
}
