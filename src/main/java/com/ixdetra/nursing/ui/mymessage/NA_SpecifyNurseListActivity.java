/*
 * Loads the nurses linked to one schedule-change id, lets the user pick one nurse or the "no
 * specific nurse" radio option, and sends an agree request for that choice. onCreate reads the
 * change id from the intent, wires the side bar, search box and radio in initView, then
 * getNurseData fetches the list. The response is parsed, stripped of the current user unless the
 * user type is 1, wrapped with a sort letter, sorted by pinyin and handed to a new adapter. The
 * three tab buttons and the search box each rebuild the adapter's list from SourceDateList on
 * their own, so one filter does not carry over into the other. The save menu item calls
 * agreeMessage, whose success posts Common.referdata on EventBus and closes the screen.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NurseSpecifyListAdapter;
import com.ixdetra.nursing.bean.NurseShiftModel;
import com.ixdetra.nursing.bean.NurseShiftModelBySort;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.expview.SideBar;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ObjectRequestCallBack;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.PinyinComparator;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NA_SpecifyNurseListActivity extends NA_ToolbarActivity {
    /**
     * Read from the "nursingShiftId" intent extra and sent as the "changeId" parameter by both
     * getNurseData and agreeMessage.
     */
    private String nursingShiftId;

    /**
     * Filled from the response message, which is treated as a date string, followed by two spaces
     * and the weekday from StringUtils.getWeekOfDate.
     */
    private TextView mDate;
// adapter
    private NurseSpecifyListAdapter mAdapter;
// listview控件
    private ListView mNurseListView;
    private SideBar mSideBar;

    /** 汉字转换成拼音的类 */
    private CharacterParser characterParser;

    // 根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;

    private TextView dialog;

// 搜索框
    private ClearEditText mClearEditText;
    private AppContext mApplication;

    @ViewInject(R.id.radioButton)
    protected RadioButton radioButton;
    @ViewInject(R.id.btn_all)
    protected Button btn_all;
    @ViewInject(R.id.btn_notschedule)
    protected Button btn_notschedule;
    @ViewInject(R.id.btn_already)
    protected Button btn_already;
    @ViewInject(R.id.nurse_nospecify)
    protected TextView nurse_nospecify;
    @ViewInject(R.id.lly_radioButton)
    protected LinearLayout lly_radioButton;

    /**
     * The full sorted list from the last response. It is replaced, not changed in place, on each
     * load, and it is the only source for both the tab filter and the text filter.
     */
    private List<NurseShiftModelBySort> SourceDateList = new ArrayList<>();
    /**
     * Raw models parsed from the response; cleared and refilled on every response before they are
     * wrapped into SourceDateList.
     */
    private List<NurseShiftModel> nurseShiftModels = new ArrayList<>();
    /**
     * Current tab: 1 all, 2 not yet scheduled (null shift id), 3 already scheduled. The radio
     * listener reads it to refresh the same tab again.
     */
    private int currentpos=1;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_nursespecifylist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        // Must be read before getNurseData runs below, because the request sends it as changeId.
        nursingShiftId = getIntent().getStringExtra("nursingShiftId");
        mRepleace_toolbar.setText(R.string.title_activity_na_nurselist);

        setToolbarBackClose(R.mipmap.tab_no);

        mApplication = (AppContext) getApplication();

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        initView();

        getNurseData();
        // Registers for onEventMainThread; the matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mDate = (TextView) findViewById(R.id.date);
        mNurseListView = (ListView) findViewById(R.id.nurselist);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
        // On check, every entry's radio flag is cleared, so a nurse choice and the "no specific
        // nurse" option are never both set. The current tab is then re-run so the adapter redraws
        // the cleared rows. Unchecking does nothing here.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                if(isChecked){
                    if (SourceDateList!=null){
                        for(NurseShiftModelBySort sort:SourceDateList){
                            sort.setRadioChecked(false);
                        }
                    }
                    // The tab handlers ignore their View argument, so null is passed.
                    if (currentpos==1){
                        btn_all(null);
                    }else if (currentpos==2){
                        btn_notschedule(null);
                    }else if (currentpos==3)
                    {
                        btn_already(null);
                    }
                }
            }
        });
        // 设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mAdapter == null ? -1 : mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mNurseListView.setSelection(position);
                }
            }
        });

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // Every text change re-filters at once. onTextChanged is the only callback used.
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the screen is closed and the slide-out animation is
        // played.
        finish();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A checked nurse row wins over the radio. With no row checked, the radio sends the
        // request without a nurse id. With neither, only an alert is shown.
        if (item.getItemId() == R.id.action_save) {
            NurseShiftModel model=getSelectedModel();
            if (model!=null){
                agreeMessage(model.getNurseId(),nursingShiftId);
            }else{
                if (radioButton.isChecked()){
                    agreeMessage(null,nursingShiftId);
                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(this);
                    builder.setMessage("没有选中任何记录");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }

            }
        }
        // Any item with order 0 closes the screen. This check runs after the save branch above, so
        // a request that is already sent keeps running.
        if (item.getOrder() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Scans only the adapter's current list, which may be filtered, and returns the first entry
     * whose radio flag is set. Returns null when there is no adapter, the list is empty, or
     * nothing is checked.
     */
    private NurseShiftModel getSelectedModel(){
        if (mAdapter==null||mAdapter.getList()==null||mAdapter.getList().size()<=0){
            return null;
        }
        NurseShiftModel selectedModel=null;
        for (NurseShiftModelBySort model:mAdapter.getList()){
            if (model.isRadioChecked()){
                selectedModel=model.getNurseShiftModel();
                break;
            }
        }
        return selectedModel;
    }
    /**
     * Only changes the selected state of the three tab buttons. Values other than 1 to 3 leave
     * them unchanged.
     */
    private void setSelectButton(int i){
        if (i==1){
            btn_all.setSelected(true);
            btn_notschedule.setSelected(false);
            btn_already.setSelected(false);
        }
        if (i==2){
            btn_all.setSelected(false);
            btn_notschedule.setSelected(true);
            btn_already.setSelected(false);
        }
        if (i==3){
            btn_all.setSelected(false);
            btn_notschedule.setSelected(false);
            btn_already.setSelected(true);
        }
    }


    /**
     * Each tab handler records the tab, highlights its button and, once the list has loaded, swaps
     * the adapter's list for the matching subset of SourceDateList.
     */
    @OnClick(R.id.btn_all)
    public void btn_all(View v)
    {
       currentpos=1;
        setSelectButton(1);
       if (mAdapter!=null) mAdapter.updateListView(filterDataBySelectPosition(1));
    }
    @OnClick(R.id.btn_notschedule)
    public void btn_notschedule(View v)
    {
        currentpos=2;
        setSelectButton(2);
       if (mAdapter!=null) mAdapter.updateListView(filterDataBySelectPosition(2));
    }
    @OnClick(R.id.btn_already)
    public void btn_already(View v)
    {
       currentpos=3;
        setSelectButton(3);
        if (mAdapter!=null) mAdapter.updateListView(filterDataBySelectPosition(3));
    }
    @OnClick(R.id.nurse_nospecify)
    public void nurse_nospecify(View v)
    {
        // This handler and the next two only check the radio; the change listener in initView does
        // the rest.
        radioButton.setChecked(true);
    }
    @OnClick(R.id.lly_checkbox)
    public void lly_checkbox(View v)
    {
        radioButton.setChecked(true);
    }
    @OnClick(R.id.radioButton)
    public void radioButton(View v)
    {
        radioButton.setChecked(true);
    }
    /**
     * For Common.EVENTBUS_SELECT_NURSE the radio is unchecked. Any other value is ignored.
     */
    public void onEventMainThread(Integer id) {
        if(id==Common.EVENTBUS_SELECT_NURSE){
            radioButton.setChecked(false);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tab 1 returns SourceDateList itself, or a new empty list when it has no entries. Tab 2 keeps
     * entries whose shift id is null, tab 3 keeps the rest, and any other value returns null.
     * Example: shift ids [null, "s1", null] give two entries for tab 2 and one for tab 3. The
     * search text is not applied.
     */
    public List<NurseShiftModelBySort> filterDataBySelectPosition(int position){
        List<NurseShiftModelBySort> filterDateList=new ArrayList<>();
        if (position==1&&SourceDateList.size()>0){
            filterDateList=SourceDateList;
        }
        else if(position==2) {
            for(NurseShiftModelBySort UserNCSModelBySort : SourceDateList){
                String flag= UserNCSModelBySort.getNurseShiftModel().getShiftId();
                if (flag==null){
                    filterDateList.add(UserNCSModelBySort);
                }
            }
        }
        else if (position==3){
            for(NurseShiftModelBySort UserNCSModelBySort : SourceDateList){
                String flag= UserNCSModelBySort.getNurseShiftModel().getShiftId();
                if (flag!=null){
                    filterDateList.add(UserNCSModelBySort);
                }
            }
        }else{
            filterDateList=null;
        }
        return filterDateList;
    }
    private void getNurseData() {
        String url = URLs.nurseListInScheduleChange(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", mApplication.getAccess_token());
        rq.addQueryStringParameter("changeId", nursingShiftId);
        // The GET sends the access token and the change id. Only onResModelExceptDate is handled,
        // receiving the wrapper model and the raw data JSON.
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ObjectRequestCallBack(this) {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onResModelExceptDate(ResModel resModel, String objData) {
                if (resModel != null) {
                    mDate.setText(resModel.getMsg() + "  " + StringUtils.getWeekOfDate(resModel.getMsg()));
                }
                if (nurseShiftModels!=null){
                    nurseShiftModels.clear();
                }

                Gson gson = GsonBuilderUtil.create();

                // objData must be a JSON array of NurseShiftModel. If it parses to null, the
                // cleared list stays empty and SourceDateList and the adapter keep their old
                // contents.
                NurseShiftModel[] nurseShiftModel = gson.fromJson(objData, NurseShiftModel[].class);
                if (nurseShiftModel != null) {
                    nurseShiftModels.addAll(Arrays.asList(nurseShiftModel));
                    // For any user type other than 1, the entry whose nurse id equals the current
                    // user's id is removed before sorting.
                    if(appContext.getUserModel().getUserType()!=1){//护士去除本人
                        deletelistByUserSelf(nurseShiftModels);
                    }
                    // Each response builds a fresh adapter and resets the tab to "all". Row checks
                    // and any active search text are not kept.
                    SourceDateList = filledData(nurseShiftModels);
                    Collections.sort(SourceDateList, pinyinComparator);
                    mAdapter = new NurseSpecifyListAdapter(NA_SpecifyNurseListActivity.this, SourceDateList);
                    mNurseListView.setAdapter(mAdapter);
                    setSelectButton(1);
                    currentpos=1;
                }
            }
        });

    }
    /**
     * Removes through the iterator, because removing from the list inside a for-each loop would
     * throw ConcurrentModificationException.
     */
    private void deletelistByUserSelf(List<NurseShiftModel> nurseShiftModels) {
        Iterator<NurseShiftModel> iter = nurseShiftModels.iterator();
        while (iter.hasNext()) {
            NurseShiftModel s = iter.next();
            if(s.getNurseId().equals(appContext.getUserModel().getId()))
                iter.remove();
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Empty text restores the whole SourceDateList. Otherwise it keeps names that contain the
        // text, or whose pinyin from getSelling starts with it. It ignores the current tab, so
        // typing leaves the highlighted tab and the shown rows out of step.
        List<NurseShiftModelBySort> filterDateList = new ArrayList<NurseShiftModelBySort>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (NurseShiftModelBySort nurseShiftModelBySort : SourceDateList) {
                String name = nurseShiftModelBySort.getNurseShiftModel().getNurseName();
                if (name != null
                        && (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name)
                        .startsWith(filterStr.toString()))) {
                    filterDateList.add(nurseShiftModelBySort);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        if (mAdapter != null) {
            mAdapter.updateListView(filterDateList);
        }
    }

    /**
     * Wraps each model and sets its sort letter to the first pinyin character in upper case when
     * that is A to Z, or "#" otherwise. A null or empty name also gets "#". Example: pinyin
     * "zhang" gives "Z", and pinyin starting with "3" gives "#".
     */
    private List<NurseShiftModelBySort> filledData(List<NurseShiftModel> date) {
        List<NurseShiftModelBySort> mSortList = new ArrayList<>();
        if (date != null && date.size() > 0) {
            for (int i = 0; i < date.size(); i++) {
                NurseShiftModelBySort nurseShiftModelBySort = new NurseShiftModelBySort();
                nurseShiftModelBySort.setNurseShiftModel(date.get(i));
                // 汉字转换成拼音
                if (date.get(i).getNurseName() != null && !date.get(i).getNurseName().equals("")) {
                    String pinyin = characterParser.getSelling(date.get(i).getNurseName());
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        nurseShiftModelBySort.setSortLetters(sortString.toUpperCase());
                    } else {
                        nurseShiftModelBySort.setSortLetters("#");
                    }
                } else {
                    nurseShiftModelBySort.setSortLetters("#");
                }
                mSortList.add(nurseShiftModelBySort);
            }
        }
        return mSortList;
    }

    /**
     * 同意调班
     *
     * @param id
     * @param changeid
     */
    private void agreeMessage(String id, String changeid) {
        // "userId" is added only for a non-null id, so the "no specific nurse" choice sends just
        // the token and the change id.
        String url = URLs.scheduleChangeAgree(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        if(id!=null){
            rq.addQueryStringParameter("userId", id);
        }
        rq.addQueryStringParameter("changeId", changeid);
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new SimpleRequestCallBack(this)
        {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                super.onFailure(e, msg);
            }
            // Only a success result shows the server message, posts Common.referdata and closes
            // the screen. A failed result leaves the screen open with nothing shown here.
            @Override
            public void onOK(ResModel resModel) {
                if (resModel.getSuccess()){
                    UIHelper.ToastMessage(NA_SpecifyNurseListActivity.this, resModel.getMsg());
                    EventBus.getDefault().post(Common.referdata);
                    finish();
                }
            }

        });
    }


}
