/*
 * Shows shift totals for the current department over one month in a pull-to-refresh list. The
 * month arrives as a formatted string argument, is parsed in onCreate, and bounds the GET request
 * made by getData(). onRefresh clears the shared mData before each request. The reply is appended
 * to mData and handed to DepartmentTotalAdapter, and an image is shown instead when nothing comes
 * back. While loading, swipe is disabled until a reply re-enables it.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.DepartmentTotalAdapter;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.DepartmentTotalBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TF_ClassTotalItem extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	private String date = "";
	private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;
    private DepartmentTotalAdapter mAdapter;

    private List<DepartmentTotalBean> mData;

    private SwipeRefreshLayout mSwipeRefreshWidget;
	private static final String TAG = "TF_ClassTotalItem";
	public AppContext appContext;
	DateTime currentDate;

	private ImageView lly_nototal;

	/**
	 * Stores the month label under the "type" key, which onCreate must be able to parse with the
	 * yyyy年MM月 pattern.
	 */
	public static TF_ClassTotalItem newInstance(String type){
		TF_ClassTotalItem contentFragment = new TF_ClassTotalItem();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		contentFragment.setArguments(bundle);
		return contentFragment;
	}
 
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        appContext = (AppContext)getActivity().getApplication();
        date = getArguments().getString("type", "");
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy年MM月");
        // DateTime.parse throws if the label does not match the pattern, and that includes the
        // empty default used when the argument is missing.
        currentDate = DateTime.parse(date, format);
	}
 
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_departmenttotal,null);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        // 为SwipeRefreshLayout添加颜色变换
        mSwipeRefreshWidget.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
		lly_nototal = (ImageView)view.findViewById(R.id.lly_nototal);

		mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new DepartmentTotalAdapter(getActivity().getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);
		// The first load starts here rather than in onCreate because the adapter, list and refresh
		// widget it touches exist only after this point.
		onRefresh();
		return view;
	}

    /**
     * Requests totals for the user's employee record and the stored department. onStart shows the
     * spinner, and both onSuccessData and onOtherStatusData clear it.
     */
    public void getData(){
        final String url = URLs.departmentClassTotal(getContext());
        DepartmentBean departmentBean = new InitDataController(appContext).getDepartment();
		EmployesController employesController = new EmployesController(getContext());
		EmployesBean eb = employesController.getEmployeByUserId(appContext.getUserBean().getId());
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
		rq.addQueryStringParameter("employeId", eb.getId()+"");
		rq.addQueryStringParameter("departmentId", departmentBean.getId()+"");
		// The range spans the whole month, from first day to last day formatted yyyyMMdd, so a
		// 30-day month runs from day 01 to day 30 and a leap February ends on 29.
		rq.addQueryStringParameter("startDate",currentDate.dayOfMonth().withMinimumValue().toString("yyyyMMdd"));// 开始日期
		rq.addQueryStringParameter("endDate",currentDate.dayOfMonth().withMaximumValue().toString("yyyyMMdd"));// 结束日期
		Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(appContext){
            @Override
            public void onStart() {
				mAdapter.isShowFooter(false);
                setSwipeRefreshLoadingState();
            }

            @Override
			public void onSuccessData(String data) {
                Gson gson = GsonBuilderUtil.create();
                try {
                    List<DepartmentTotalBean> newsList = gson.fromJson(data, new TypeToken<List<DepartmentTotalBean>>() {
					}.getType());
                    getData(newsList);
                    setSwipeRefreshLoadedState();
                }catch(Exception e){
                    e.printStackTrace();
                    showLoadFailMsg();
                    setSwipeRefreshLoadedState();
                }
                return;
			}

			@Override
			public void onOtherStatusData(String respCode) {
                showLoadFailMsg();
                setSwipeRefreshLoadedState();
			}
		});
    }

    /**
     * Appends the reply to mData instead of replacing it, so it relies on onRefresh having cleared
     * mData first. A null or empty reply leaves mData as is and shows the no-data image. The
     * adapter gets the same mData object each time.
     */
    public void getData(List<DepartmentTotalBean> newsList) {
		mAdapter.isShowFooter(false);  // 隐藏底部view

			if (mData == null) {
				mData = new ArrayList<DepartmentTotalBean>();
			}
			if (newsList == null || newsList.size() == 0) {
				mAdapter.isShowFooter(false);  // 隐藏底部view
				setShowTotalRecycler(false);
			}else{
            	mData.addAll(newsList);
				setShowTotalRecycler(true);
			}
			mRecyclerView.getRecycledViewPool().clear();
			mAdapter.setmDate(mData);
    }

	/**
	 * 设置是否显示列表内容
	 */
	private void setShowTotalRecycler(boolean isshow){
		if(isshow){
			mRecyclerView.setVisibility(View.VISIBLE);
			lly_nototal.setVisibility(View.GONE);
		}else{
			mRecyclerView.setVisibility(View.GONE);
			lly_nototal.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 显示加载失败时的布局
     */
    public void showLoadFailMsg() {
        // 隐藏底部布局
        mAdapter.isShowFooter(false);
        mAdapter.notifyDataSetChanged();
    }

    public void setSwipeRefreshLoadingState() {
        if (null != mSwipeRefreshWidget) {
            mSwipeRefreshWidget.setRefreshing(true);
            // 防止多次重复刷新
            mSwipeRefreshWidget.setEnabled(false);
        }
    }

    /**
     * Re-enables the swipe gesture that setSwipeRefreshLoadingState disabled; both methods check
     * for null because the widget exists only after onCreateView.
     */
    public void setSwipeRefreshLoadedState() {
        if (null != mSwipeRefreshWidget) {
            mSwipeRefreshWidget.setRefreshing(false);
            mSwipeRefreshWidget.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        if (mData != null) {
            mData.clear();
        }
        getData();
    }
}
