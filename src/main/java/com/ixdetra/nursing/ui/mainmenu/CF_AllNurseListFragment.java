/*
 * Shows the contact list: it fetches all nurses from the server, drops the logged-in user, wraps
 * each remaining user in a sort item carrying an initial letter taken from the pinyin of the name,
 * and shows them in a ListView. A side letter bar jumps to the first row of the touched section,
 * the search box filters the loaded list on every change, and pull-to-refresh repeats the fetch.
 * SourceDateList keeps the full loaded list and filterData only hands subsets of it to the
 * adapter, so clearing the search shows everyone again. The swipe widget is disabled while a
 * request runs and enabled again when the request succeeds or fails.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NursesListAllAdapter;
import com.ixdetra.nursing.bean.NurseListModelBySort;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.CBSwipeRefreshLayout;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.expview.SideBar;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.nurselist.NA_MoveshiftActivity;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.PinyinUserComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CF_AllNurseListFragment extends BaseFragment  implements
AdapterView.OnItemClickListener,
SwipeRefreshLayout.OnRefreshListener {

    /**
     * The full unfiltered list; it is replaced after each successful load and read by filterData.
     */
    private List<NurseListModelBySort> SourceDateList = new ArrayList<>();

    private ListView mNurseListView;
    private ClearEditText mClearEditText;

    private NursesListAllAdapter mAdapter;

    private SideBar mSideBar;
    private TextView dialog;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Raw users from the latest response; the same list is cleared and refilled on each load.
     */
    private List<UserModel> nurseUserModels = new ArrayList<>();

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinUserComparator pinyinComparator;
    private CBSwipeRefreshLayout mSwipeRefreshWidget;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_nurseslist_all;
    }

    @Override
    protected void onBack() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("联系人");

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinUserComparator();

        initView(view);

        // Only starts the asynchronous request; the list is filled later in onOK.
        getDate();

        initView(view);

    }

    public void initView(View view) {

        mNurseListView = (ListView) view.findViewById(R.id.nurselist);
        mNurseListView.setOnItemClickListener(this);
        // The layout's swipe widget starts disabled (the other screens of this layout have no
        // refresh); the loaded state enables it here.
        mSwipeRefreshWidget = (CBSwipeRefreshLayout) view.findViewById(R.id.cbrefer);
        if (mSwipeRefreshWidget != null) {
            mSwipeRefreshWidget.setOnRefreshListener(this);
        }

        mSideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Returns -1 before the first load, when no adapter exists yet, or when no row
                // starts with that letter; for example, touching "K" with no K names leaves the
                // list where it is.
                int position = mAdapter == null ? -1 : mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mNurseListView.setSelection(position);
                }

            }
        });

        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every change, including deletion back to empty text, which restores the
                // full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the spinner and disables the pull gesture so a second refresh cannot start while a
     * request is running.
     */
    public void setSwipeRefreshLoadingState() {
        if (mSwipeRefreshWidget != null) {
            mSwipeRefreshWidget.setRefreshing(true);
            mSwipeRefreshWidget.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshWidget != null) {
            mSwipeRefreshWidget.setRefreshing(false);
            mSwipeRefreshWidget.setEnabled(true);
        }
    }

    public void getDate() {
        final String url = URLs.get_NurseListAll(getActivity());
        RequestParams rq = new RequestParams();
        // The access token goes in the query string of the POST.
        rq.addQueryStringParameter("access_token", appContext.getAccess_token()); //请求key
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq,
                new BaseRequestCallBack(getActivity()) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        setSwipeRefreshLoadingState();
                    }

                    @Override
                    public void onOK(String responseInfo) {

                        setSwipeRefreshLoadedState();

                        // Clearing before the refill keeps a refresh from adding duplicate
                        // entries.
                        if (nurseUserModels != null) {
                            nurseUserModels.clear();
                        }

                        Gson gson = GsonBuilderUtil.create();
                        // The body is expected to be a JSON array of users; if parsing yields
                        // null, the earlier adapter and list stay as they were.
                        UserModel[] names = gson.fromJson(responseInfo, UserModel[].class);

                        if (names != null) {
                            nurseUserModels.addAll(Arrays.asList(names));

                            // The logged-in user is removed before sort items are built, so they
                            // never appear in their own contact list.
                            deletelistByUserSelf(nurseUserModels);

                            SourceDateList = filledData(nurseUserModels);
                            // A new adapter is built on each load, which replaces the one the side
                            // bar and the filter use.
                            mAdapter = new NursesListAllAdapter(getActivity(), SourceDateList);
                            mNurseListView.setAdapter(mAdapter);
                            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                            // Image loading continues during a normal scroll and pauses only
                            // during a fling.
                            mNurseListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                          // Failures also restore the loaded state, so the user can pull to try
                          // again.
                          setSwipeRefreshLoadedState();
                    }
                });


    }

    // 移除列表中登录用户自己
    private void deletelistByUserSelf(List<UserModel> nurseShiftModels) {
        // Removing through the iterator allows entries to be deleted during the walk without a
        // concurrent modification error; entries are matched by id with equals.
        Iterator<UserModel> iter = nurseShiftModels.iterator();
        while (iter.hasNext()) {
            UserModel s = iter.next();
            if (s.getId().equals(appContext.getUserModel().getId())) {
                iter.remove();
            }
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<NurseListModelBySort> filterDateList = new ArrayList<NurseListModelBySort>();

        // An empty filter passes SourceDateList itself; otherwise an entry is kept if its name
        // contains the text or the getSelling pinyin of the name starts with it. Entries with a
        // null name are never kept by a non-empty filter.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (NurseListModelBySort nurseListModelBySort : SourceDateList) {

                String name = nurseListModelBySort.getNurseUserModel().getName();
                if (null != name) {
                    if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(nurseListModelBySort);
                    }
                }
            }
        }

        if (mAdapter != null)
            mAdapter.updateListView(filterDateList);
    }

    // 为ListView填充数据
    private List<NurseListModelBySort> filledData(List<UserModel> date) {
        List<NurseListModelBySort> mSortList = new ArrayList<NurseListModelBySort>();

        if (date != null && date.size() > 0) {

            for (int i = 0; i < date.size(); i++) {

                NurseListModelBySort nurseListModelBySort = new NurseListModelBySort();
                nurseListModelBySort.setNurseUserModel(date.get(i));

                // The sort letter is the upper-cased first character of the pinyin when it is A to
                // Z, and "#" otherwise: pinyin "wang" gives "W", a pinyin starting with "3" gives
                // "#", and a null or empty name gives "#".
                if (date.get(i).getName() != null && !date.get(i).getName().equals("")) {
                    // 汉字转换成拼音
                    String pinyin = characterParser.getSelling(date.get(i).getName());
                    String sortString = pinyin.substring(0, 1).toUpperCase();

                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        nurseListModelBySort.setSortLetters(sortString.toUpperCase());
                    } else {
                        nurseListModelBySort.setSortLetters("#");
                    }
                } else {
                    nurseListModelBySort.setSortLetters("#");
                }

                mSortList.add(nurseListModelBySort);
            }
        }

        return mSortList;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, which holds the currently filtered list,
        // so the tapped row and the opened user match even while a filter is active.
        NurseListModelBySort bySort = (NurseListModelBySort) parent.getItemAtPosition(position);

        Intent intent = new Intent(getActivity(), NA_MoveshiftActivity.class);
        // The whole UserModel is passed as the "usermodelData" extra for the next screen to read.
        intent.putExtra("usermodelData", bySort.getNurseUserModel());
        startActivity(intent);

    }

    @Override
    public void onRefresh() {
        // A pull gesture simply repeats the full fetch, which rebuilds the list from scratch.
        getDate();
    }
}
