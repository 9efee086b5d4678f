/*
 * Screen listing the nurses returned for a schedule date and shift, minus the logged-in nurse, so
 * the user can pick one. onCreate reads the date and shift id from the Intent, builds the views,
 * then issues a GET. The reply is wrapped with sort letters, sorted by PinyinComparator and stored
 * in SourceDateList before a new adapter is set. The side bar and filter box both act on that
 * adapter, so they do nothing until the first reply. Tapping a row posts its NurseShiftModel on
 * the default EventBus and finishes the activity.
 */
package com.ixdetra.nursing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NursesListAdapter;
import com.ixdetra.nursing.bean.NurseShiftModel;
import com.ixdetra.nursing.bean.NurseShiftModelBySort;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.expview.SideBar;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.PinyinComparator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NA_NursesListActivity extends NA_ToolbarActivity implements AdapterView.OnItemClickListener
{
    /**
     * Full sorted list from the latest reply; filterData always filters this list, and each reply
     * replaces it rather than updating it.
     */
    private List<NurseShiftModelBySort> SourceDateList = new ArrayList<>();
    /**
     * Raw models of the latest reply, cleared and refilled in onOK.
     */
    private List<NurseShiftModel> nurseShiftModels = new ArrayList<>();
    
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private ListView mNurseListView;
    private NursesListAdapter mAdapter;
    private ClearEditText mClearEditText;
    private AppContext mApplication;
    private TextView mDate;
    /**
     * Comes from the "date" extra; it is shown in the date view and sent as the date query
     * parameter.
     */
    private String mScheduleDate;
    
    private SideBar mSideBar;
    private TextView dialog;
    
    /**
     * Comes from the "nursingShiftId" extra and is sent unchanged as a query parameter.
     */
    private String nursingShiftId;
    
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_nurseslist;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setVisibility(View.VISIBLE);
        setToolbarBackClose(R.mipmap.tab_back);

        Intent intent = getIntent();
        mScheduleDate = intent.getStringExtra("date");
        nursingShiftId = intent.getStringExtra("nursingShiftId");
        
        mApplication = (AppContext)getApplication();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        
        initView();
        
        // Runs after initView so the list view exists when onOK sets the adapter.
        getNurseData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIHelper.cancelAllToast();
    }
    
    private void initView() {
        mDate = (TextView) findViewById(R.id.date);
        mNurseListView = (ListView)findViewById(R.id.nurselist);
        mNurseListView.setOnItemClickListener(this);
        
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
        
        mDate.setText(mScheduleDate);

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
        {

            @Override
            public void onTouchingLetterChanged(String s)
            {
                // Before the first reply there is no adapter, so touches on the side bar are
                // ignored.
                if(mAdapter == null){
                    return;
                }
                // Only the first character of the touched letter is used, e.g. "B" becomes 'B'; -1
                // means there is no section for it, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    mNurseListView.setSelection(position);
                }
                
            }
        });
        mClearEditText = (ClearEditText)findViewById(R.id.filter_edit);
        
        mClearEditText.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The list is refiltered on every change of the text, including when it becomes
                // empty.
                filterData(s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
               
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
        
        // Rows hold NurseShiftModelBySort wrappers; only the wrapped NurseShiftModel is posted,
        // then the screen closes.
        EventBus.getDefault().post(((NurseShiftModelBySort)parent.getItemAtPosition(position)).getNurseShiftModel());
        
        finish();
    }
    
    private void getNurseData()
    {
        String url = URLs.get_NurseList(this);
        RequestParams rq = new RequestParams();
        // The query carries the access token, the date, the shift id and the logged-in user's id.
        rq.addQueryStringParameter("access_token", mApplication.getAccess_token());
        rq.addQueryStringParameter("date", mScheduleDate);
        rq.addQueryStringParameter("nursingShiftId", nursingShiftId);
        rq.addQueryStringParameter("nurseId", mApplication.getUserModel().getId());
        
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new BaseRequestCallBack(this)
        {
            @Override
            public void onStart()
            {
                // Only calls super, so the progress dialog from BaseRequestCallBack still shows.
                super.onStart();
            }
            
            @Override
            public void onOK(String responseInfo)
            {
                if(nurseShiftModels != null){
                    nurseShiftModels.clear();
                }
                Gson gson = GsonBuilderUtil.create();
                // responseInfo is the reply's "data" string, or the whole body if there is none,
                // read as a JSON array. If Gson yields null, the old list and adapter stay, though
                // nurseShiftModels is already cleared.
                NurseShiftModel[] nurseShiftModel = gson.fromJson(responseInfo, NurseShiftModel[].class);
                if(nurseShiftModel != null){
                    nurseShiftModels.addAll(Arrays.asList(nurseShiftModel));
                    UserModel userModel = mApplication.getUserModel();
                    // Drop the logged-in nurse from the list
                    if(userModel != null){
                        NurseShiftModel shiftModel;
                        // Only the first model whose nurseId equals the user's id is removed. The
                        // break is required because removing through the list rather than the
                        // iterator would make the next iterator call throw
                        // ConcurrentModificationException.
                        for(Iterator<NurseShiftModel> iterator = nurseShiftModels.iterator(); iterator.hasNext();){
                            shiftModel = iterator.next();
                            if(shiftModel.getNurseId() != null && shiftModel.getNurseId().equals(userModel.getId())){
                                nurseShiftModels.remove(shiftModel);
                                break;
                            }
                        }
                    }
                    
                    SourceDateList = filledData(nurseShiftModels);
        
                    // Sorted once here; filterData sorts its result again with the same
                    // comparator.
                    Collections.sort(SourceDateList, pinyinComparator);
                    // A new adapter replaces any earlier one on each reply, and later filtering
                    // updates this adapter.
                    mAdapter = new NursesListAdapter(NA_NursesListActivity.this, SourceDateList);
                    mNurseListView.setAdapter(mAdapter);
                }
            }
        });
    }
    
    private void filterData(String filterStr){
        List<NurseShiftModelBySort> filterDateList = new ArrayList<>();
        
        // An empty filter reuses SourceDateList itself, so the sort below reorders it in place and
        // the adapter gets the full list.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(NurseShiftModelBySort nurseShiftModelBySort : SourceDateList){
                String name = nurseShiftModelBySort.getNurseShiftModel().getNurseName();
                // A row matches when filterStr occurs anywhere in the name or the name's
                // getSelling result starts with it. Both checks are case-sensitive, so "wa" does
                // not match "Wang" by substring. Rows with a null name never match.
                if(name != null && (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString()))){
                    filterDateList.add(nurseShiftModelBySort);
                }
            }
        }
        
        Collections.sort(filterDateList, pinyinComparator);
        if(mAdapter != null){
            mAdapter.updateListView(filterDateList);
        }
    }
    
    /**
     * Wraps each model with a sort letter in input order; null or empty input gives an empty list.
     */
    private List<NurseShiftModelBySort> filledData(List<NurseShiftModel> date){
        List<NurseShiftModelBySort> mSortList = new ArrayList<>();
        
        if(date != null && date.size() > 0){
            for(int i = 0; i < date.size(); i++){
                NurseShiftModelBySort nurseShiftModelBySort = new NurseShiftModelBySort();
                nurseShiftModelBySort.setNurseShiftModel(date.get(i));
                // A null or empty name sorts under "#".
                if(date.get(i).getNurseName()== null || date.get(i).getNurseName().equals("")){
                    nurseShiftModelBySort.setSortLetters("#");
                }else{
                    // Otherwise the letter is the uppercased first character of getSelling's
                    // result: "zhang" gives "Z", while a result starting with a digit or symbol
                    // gives "#".
                    String pinyin = characterParser.getSelling(date.get(i).getNurseName());
                    String sortString = pinyin.substring(0, 1).toUpperCase();
        
                    if(sortString.matches("[A-Z]")){
                        nurseShiftModelBySort.setSortLetters(sortString.toUpperCase());
                    }else{
                        nurseShiftModelBySort.setSortLetters("#");
                    }
                }
                mSortList.add(nurseShiftModelBySort);
            }
        }
        return mSortList;
    }
    
}
