/*
 * Lets the user pick nurses to add to one shift on one date. The activity reads the date, the
 * shift id and the ids already on that shift from its Intent. It fetches the group's nurses for
 * that date and shift over HTTP and wraps each one in a sort model with an index letter. The
 * sorted SourceDateList feeds the adapter; the three tab buttons narrow it by shift flag, and the
 * search box narrows the current tab by name or pinyin. currentpos records the active tab so
 * filterData can apply the search on top of it. Saving posts the checked, still-enabled nurses on
 * the default EventBus, keyed by shift id, and then closes the screen.
 */
package com.ixdetra.nursing.ui.setschedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NurseHeadAddNurseListAdapter;
import com.ixdetra.nursing.bean.UserNCSModel;
import com.ixdetra.nursing.bean.UserNCSModelBySort;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.NursingShiftsController;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.expview.SideBar;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.PinyinByComparator;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NA_NurseHeadAddListActivity extends NA_ToolbarActivity {
    private ListView mNurseListView;
    private NurseHeadAddNurseListAdapter mAdapter;
    private TextView mDate;
    private String mScheduleDate;
    private String nursingShiftsId;
    /**
     * Full list built from the last server response. It is replaced on each load, sorted in place,
     * and is the base for every tab and search filter.
     */
    private List<UserNCSModelBySort> SourceDateList = new ArrayList<>();
    /**
     * Raw models from the last response; they are cleared before each parse and then passed to
     * filledData.
     */
    private List<UserNCSModel> nurseShiftModels = new ArrayList<>();
    /**
     * Ids matched against each nurse's id in filledData, where a match marks that row checked and
     * disabled. This is null when the extra is absent, and then no row is preset.
     */
    private ArrayList<String>  nurselist;//班次所有的护士列表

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

    @ViewInject(R.id.btn_all)
    protected Button btn_all;
    @ViewInject(R.id.btn_notschedule)
    protected Button btn_notschedule;
    @ViewInject(R.id.btn_already)
    protected Button btn_already;

    /**
     * Set by each tab button and by a successful load; filterData reads it to choose the base
     * list.
     */
    private int currentpos = 1;//当前显示列表：1：全部2：未排班3：已排班

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_nurseheadaddlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        // The extras must be read before initView and getNurseData, which use mScheduleDate and
        // nursingShiftsId for the header and the request.
        Intent intent = getIntent();
        mScheduleDate = intent.getStringExtra("date");
        nursingShiftsId = intent.getStringExtra("nursingShiftId");
        nurselist = intent.getStringArrayListExtra("ScheduleListData");
        mRepleace_toolbar.setText(new NursingShiftsController(this).getNursingShiftsName(nursingShiftsId));
        setToolbarBackClose(R.mipmap.tab_back);
        // mApplication has to be set before getNurseData, which reads the access token and the
        // user's schedule group id from it.
        mApplication = (AppContext) getApplication();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinByComparator();
        // Views are bound before the request starts so the callback can set the adapter on
        // mNurseListView.
        initView();
        getNurseData();
    }


    private void initView(){
        mDate = (TextView) findViewById(R.id.date);
        mNurseListView = (ListView) findViewById(R.id.nurselist);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
        // The header shows the raw date string, then two spaces, then the weekday that StringUtils
        // derives from that string.
        mDate.setText(mScheduleDate+"  "+ StringUtils.getWeekOfDate(mScheduleDate));

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (mAdapter == null) {
                    // mAdapter stays null until the first response is parsed, so touching the side
                    // bar before then does nothing.
                    return;
                }
                // The adapter maps the touched letter's first character to the first row in that
                // section. A result of -1 means no row has that letter, and the list is left where
                // it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mNurseListView.setSelection(position);
                }

            }
        });


        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            // Runs on every edit, including clearing the box; each call rebuilds the visible list
            // from the current tab, not from what is already shown.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save posts a map whose single key EVENTBUS_ADD_NURSE holds a map from nursingShiftsId to
        // the selected nurses, then closes the screen.
        if(item.getItemId() == R.id.action_save){
            List<UserNCSModel> list = getSelectedList();
            // getSelectedList returns null rather than an empty list when nothing qualifies, so
            // both checks lead to the alert.
            if(list != null && list.size()>0) {
                HashMap<String,List<UserNCSModel>> map = new HashMap<String,List<UserNCSModel>>();
                map.put(nursingShiftsId,list);
                Map<String, Object> realmap = new HashMap<String, Object>();
                realmap.put("EVENTBUS_ADD_NURSE",map);
                EventBus.getDefault().post(realmap);
                finish();
            }
            else{
                AlertDialog.Builder builder1 = new AlertDialog.Builder(NA_NurseHeadAddListActivity.this);
                builder1.setMessage("没有选中任何记录");
                builder1.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder1.show();
            }
        }
        // An item with order 0 also closes the screen, with the right-slide transition.
        if (item.getOrder()  == 0) {
            this.finish();
            this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only 1, 2 and 3 change the buttons; any other value leaves their selected states as they
     * were.
     */
    private  void setSelectButton(int position){
        //1：全部2：未排班3：已排班
        if(position == 1){
            btn_all.setSelected(true);
            btn_notschedule.setSelected(false);
            btn_already.setSelected(false);
        }
        if(position == 2){
            btn_all.setSelected(false);
            btn_notschedule.setSelected(true);
            btn_already.setSelected(false);
        }
        if(position == 3){
            btn_all.setSelected(false);
            btn_notschedule.setSelected(false);
            btn_already.setSelected(true);
        }
    }

    @OnClick(R.id.btn_all)
    public void btn_all(View view ){
        // currentpos is set first so a later search applies to this tab. The list shown here does
        // not apply any text already in the search box.
        currentpos = 1;
        setSelectButton(1);
        if (mAdapter != null) {
            // Tab 1 hands the adapter SourceDateList itself, not a copy.
            mAdapter.updateListView(filterDataBySelectPosition(1));
        }
    }

    @OnClick(R.id.btn_notschedule)
    public void btn_notschedule(View view ){
        currentpos = 2;
        setSelectButton(2);
        if (mAdapter != null) {
            // Tab 2 shows only nurses whose shift flag is 2.
            mAdapter.updateListView(filterDataBySelectPosition(2));
        }
    }

    @OnClick(R.id.btn_already)
    public void btn_already(View view ){
        currentpos = 3;
        setSelectButton(3);
        if (mAdapter != null) {
            // Tab 3 shows only nurses whose shift flag is 1.
            mAdapter.updateListView(filterDataBySelectPosition(3));
        }
    }

    private void getNurseData(){
        String url = URLs.getAllNurseByGroupId(this);

        // All four parameters go in the query string of a GET request.
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", mApplication.getAccess_token());
        rq.addQueryStringParameter("date", mScheduleDate);
        rq.addQueryStringParameter("scheduleGroupId", mApplication.getUserModel().getScheduleGroupId());
        rq.addQueryStringParameter("nursingShiftsId", nursingShiftsId);


        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq,new BaseRequestCallBack(this){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onOK(String responseInfo) {
                if(nurseShiftModels != null){
                    // Old models are dropped before parsing, so a repeated load does not duplicate
                    // rows.
                    nurseShiftModels.clear();

                }

                Gson gson = GsonBuilderUtil.create();
                // The body must be a JSON array of UserNCSModel. A null result leaves
                // SourceDateList, the adapter and the active tab as they were.
                UserNCSModel[] nurseShiftModel = gson.fromJson(responseInfo,UserNCSModel[].class);

                if(nurseShiftModel != null){
                    nurseShiftModels.addAll(Arrays.asList(nurseShiftModel));
                    // filledData assigns the index letters and marks nurses already on the shift.
                    // The result is sorted in place with pinyinComparator before the adapter is
                    // built on it.
                    SourceDateList = filledData(nurseShiftModels);
                    Collections.sort(SourceDateList, pinyinComparator);
                    mAdapter = new NurseHeadAddNurseListAdapter(NA_NurseHeadAddListActivity.this,SourceDateList);
                    mNurseListView.setAdapter(mAdapter);
                    // A fresh load always shows tab 1, so both the buttons and currentpos are
                    // reset.
                    setSelectButton(1);
                    currentpos = 1;
                }


            }
        });
    }

    /**
     * Removes, through the iterator so the loop stays valid, every model whose id equals the
     * logged-in user's id taken from appContext.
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
                // Only rows that are both checked and enabled count. Nurses preset from nurselist
                // are checked but disabled, so they are left out and only new picks are returned.
                if(model.isChecked()&&model.isEnable()){
                    list.add(model.getNurseShiftModel());
                }
            }
            if(list.size()>0){
                return list;
            }
        }
        // Returns null when there is no adapter, when the list is empty, or when no row qualifies.
        return null;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<UserNCSModelBySort> filterDateList = new ArrayList<>();
        filterDateList.clear();
        List<UserNCSModelBySort> tempDateList = new ArrayList<>();;
        // The base list comes from the active tab, so a search only narrows what that tab shows.
        if (currentpos == 1) {
             tempDateList = filterDataBySelectPosition(1);
        }else if (currentpos == 2)
        {
             tempDateList = filterDataBySelectPosition(2);
        } else if (currentpos == 3)
        {
             tempDateList = filterDataBySelectPosition(3);
        }
        // An empty filter keeps every row with a non-null name, since indexOf of an empty string
        // is 0 and any string starts with it. Otherwise a name matches if it contains the text or
        // its getSelling result starts with it; for example "zh" matches a name whose getSelling
        // result begins with "zh". Rows with a null name are dropped.
        for (UserNCSModelBySort sortModel : tempDateList) {
            String name = sortModel.getNurseShiftModel().getName();
            if (name != null) {
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // With no adapter no response has arrived yet, so there is nothing to show.
        if(mAdapter != null){
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
            mAdapter.updateListView(filterDateList);
        }

    }

    //1：全部2：未排班3：已排班
    public List<UserNCSModelBySort> filterDataBySelectPosition(int position){
        // Position 1 returns SourceDateList itself. Positions 2 and 3 build new lists of the rows
        // whose shift flag is 2 or 1, skipping null flags. Any other position returns null.
        List<UserNCSModelBySort> filterDateList = new ArrayList<>();
        if (position == 1) {
            filterDateList = SourceDateList;
        } else if (position == 2) {
            for (UserNCSModelBySort sortModel  : SourceDateList) {
                Integer flag = sortModel.getNurseShiftModel().getShiftFlag();
                if(flag != null&&flag.intValue() == 2){
                    filterDateList.add(sortModel);
                }
            }
        } else if(position == 3)
        {
            for (UserNCSModelBySort sortModel  : SourceDateList) {
                Integer flag = sortModel.getNurseShiftModel().getShiftFlag();
                if(flag != null&&flag.intValue() == 1){
                    filterDateList.add(sortModel);
                }
            }
        }else{
            // The callers in this class pass only 1 to 3, so this null does not reach the adapter
            // or the loop in filterData.
            return null;
        }
        return  filterDateList;

    }



    /**
     * 为ListView填充数据
     */
    private List<UserNCSModelBySort> filledData(List<UserNCSModel> date) {
        // Builds one sort model per input model, in input order; null or empty input gives an
        // empty list.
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

                // Each id in nurselist equal to this nurse's id presets the row as checked and
                // disabled, so it shows as already chosen but getSelectedList skips it. A null id
                // on either side never matches.
                if(nurselist != null){//如果已经有排班
                    for(String nurseid : nurselist){
                        if(nurseid != null&& date.get(i).getId()!= null &&date.get(i).getId().equals(nurseid)){
                            sortModel.setEnable(false);
                            sortModel.setChecked(true);
                       }
                   }
                }
                mSortList.add(sortModel);
            }
        }
        return mSortList;



    }
}
