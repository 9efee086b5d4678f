/*
 * Shows the nurses in the logged-in user's schedule group for one date, leaving out the user. The
 * date comes from the Intent and the nurses come from one GET request. Each nurse is wrapped with
 * an index letter, sorted into SourceDateList and shown through the adapter. The side bar jumps to
 * a letter's first row, and the search box narrows the list by name or pinyin, always starting
 * from the full SourceDateList.
 */
package com.ixdetra.nursing.ui.setschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NurseScheduleCheckListAdapter;
import com.ixdetra.nursing.bean.UserNCSModel;
import com.ixdetra.nursing.bean.UserNCSModelBySort;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.expview.SideBar;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.PinyinByComparator;
import com.ixdetra.nursing.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NA_NurseScheduleCheckListActivity extends NA_ToolbarActivity {
    private ListView mNurseListView;
    private NurseScheduleCheckListAdapter mAdapter;
    private TextView mDate;
    private String mScheduleDate;
    /**
     * Full sorted list from the last load; when the search is empty, this same list is handed to
     * the adapter.
     */
    private List<UserNCSModelBySort> SourceDateList = new ArrayList<>();
    private List<UserNCSModel> nurseShiftModels = new ArrayList<>();


    private AppContext mApplication;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinByComparator pinyinComparator;
    private ClearEditText mClearEditText;


    private SideBar mSideBar;
    private TextView dialog;




    @Override
    protected int getLayoutResource() {
        return R.layout.activity_nurseschedulechecklist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        Intent intent = getIntent();
        mScheduleDate = intent.getStringExtra("date");
        // Only whether the title extra is present matters. Its value is never shown, and a
        // non-null extra picks the first fixed title.
        String title = intent.getStringExtra("title");
        if(title!=null){
            mRepleace_toolbar.setText("护士列表");
        }
        else{
            mRepleace_toolbar.setText("查看当前排班");
        }
        setToolbarBackClose(R.mipmap.tab_back);
        mApplication = (AppContext) getApplication();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinByComparator();
        // initView runs first so mNurseListView and the side bar exist when the response callback
        // sets the adapter.
        initView();
        getNurseData();
    }


    private void initView(){
        mDate = (TextView) findViewById(R.id.date);
        mNurseListView = (ListView) findViewById(R.id.nurselist);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
        mDate.setText(mScheduleDate+"  "+ StringUtils.getWeekOfDate(mScheduleDate));

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (mAdapter == null) {
                    // There is no adapter until the response arrives, so early touches are
                    // ignored.
                    return;
                }
                // A result of -1 from the adapter means no row is under that letter, and the list
                // stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mNurseListView.setSelection(position);
                }

            }
        });


        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            // Every edit, including clearing the box, rebuilds the list from SourceDateList.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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



    private void getNurseData(){
        String url = URLs.getAllNurseByGroupId(this);

        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", mApplication.getAccess_token());
        rq.addQueryStringParameter("date", mScheduleDate);
        // Unlike the add screen, no shift id is sent, so the query covers only the date and the
        // group.
        rq.addQueryStringParameter("scheduleGroupId", mApplication.getUserModel().getScheduleGroupId());


        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq,new BaseRequestCallBack(this){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onOK(String responseInfo) {
                if(nurseShiftModels != null){
                    // Cleared so a repeated load does not keep old rows.
                    nurseShiftModels.clear();

                }

                Gson gson = GsonBuilderUtil.create();
                // Expects a JSON array of UserNCSModel; a null result leaves the current list and
                // adapter unchanged.
                UserNCSModel[] nurseShiftModel = gson.fromJson(responseInfo,UserNCSModel[].class);

                if(nurseShiftModel != null){
                    nurseShiftModels.addAll(Arrays.asList(nurseShiftModel));
                    // The current user is removed before wrapping, so they never get a row or an
                    // index letter.
                    deletelistByUserSelf(nurseShiftModels);
                    SourceDateList = filledData(nurseShiftModels);
                    // Sorted in place with pinyinComparator before the adapter is built on it.
                    Collections.sort(SourceDateList, pinyinComparator);
                    mAdapter = new NurseScheduleCheckListAdapter(NA_NurseScheduleCheckListActivity.this,SourceDateList);
                    mNurseListView.setAdapter(mAdapter);
                }


            }
        });
    }

    /**
     * Iterator.remove keeps the loop valid while deleting. Each model whose id equals the
     * logged-in user's id from appContext is dropped, so every duplicate of that id goes.
     */
    private void deletelistByUserSelf(List<UserNCSModel> nurseShiftModels){
        Iterator<UserNCSModel> iter = nurseShiftModels.iterator();
        while (iter.hasNext()) {
            UserNCSModel s = iter.next();
            if(s.getId().equals(appContext.getUserModel().getId())){
                iter.remove();
            }
        }
    }


    /**
     * 获取当前选中的
     */
    private List<UserNCSModel> getSelectedList(){
        List<UserNCSModel> list = null;
        if(mAdapter != null&& mAdapter.getList() != null && mAdapter.getList().size()>0){
            list = new ArrayList<UserNCSModel>();
            for(UserNCSModelBySort model : mAdapter.getList()){
                // Only the checked flag is tested. The result is null, never empty, when the
                // adapter is missing or nothing is checked.
                if(model.isChecked()){
                    list.add(model.getNurseShiftModel());
                }
            }
            if(list.size()>0){
                return list;
            }
        }
        return null;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<UserNCSModelBySort> filterDateList = new ArrayList<>();
        // An empty search shows SourceDateList itself, so the sort below reorders the source list
        // in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (UserNCSModelBySort sortModel : SourceDateList) {
                String name = sortModel.getNurseShiftModel().getName();
                if (name != null) {
                    // A row matches when its name contains the text or its getSelling result
                    // starts with it; rows with a null name never match.
                    if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(sortModel);
                    }
                }
            }
        }
        // With no adapter yet there is nothing to update, and the filtered list is discarded.
        if(mAdapter != null){
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            mAdapter.updateListView(filterDateList);
        }

    }

    /**
     * 为ListView填充数据
     */
    private List<UserNCSModelBySort> filledData(List<UserNCSModel> date) {
        // Creates one sort model per nurse, in input order; null or empty input gives an empty
        // list.
        List<UserNCSModelBySort> mSortList = new ArrayList<UserNCSModelBySort>();
        if(date != null&& date.size()>0){
            for (int i = 0; i < date.size(); i++) {
                UserNCSModelBySort sortModel = new UserNCSModelBySort();
                sortModel.setNurseShiftModel(date.get(i));
                //汉字转换成拼音
                if(date.get(i).getName() != null && !(date.get(i).getName().equals(""))){
                    String pinyin = characterParser.getSelling(date.get(i).getName());
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if(sortString.matches("[A-Z]")){
                        sortModel.setSortLetters(sortString.toUpperCase());
                    }else{
                        sortModel.setSortLetters("#");
                    }
                }else{
                    sortModel.setSortLetters("#");
                }
                // Unlike filledData on the add screen, this method presets no row as checked or
                // disabled.
                mSortList.add(sortModel);
            }
        }
        return mSortList;



    }
}
