/*
 * Lets the user pick shift templates from a list and copy them into the current department on the
 * server. On start it shows two locally built entries. A GET then replaces them with the server's
 * templates, each wrapped in ClassBeanByPingyinSort, given a sort letter and sorted by
 * PinyinClassBeanComparator. Typing in the filter box narrows the rows by name or spelling, and
 * tapping a row toggles its check mark. The save action sends the checked templates one POST at a
 * time through the shared stack, saving each reply locally before popping the next, and when none
 * remain it toasts, posts EVENTBUS_ADD_CLASS_FINISH on EventBus and closes.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ClassBeanTemplateAdapter;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassBeanByPingyinSort;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.PinyinClassBeanComparator;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_ReferenceTemplate extends NA_ToolbarActivity implements AdapterView.OnItemClickListener {
    /**
     * Wrapped rows that the adapter and filter start from; it is reassigned to a new list when the
     * server replies, so the two local entries are dropped at that point.
     */
    private List<ClassBeanByPingyinSort> SourceDateList = new ArrayList<ClassBeanByPingyinSort>();
    /**
     * Raw templates from the last server reply; it is cleared before each reply is added so
     * repeated loads do not pile up.
     */
    private List<ClassBean> mContactList = new ArrayList<ClassBean>();
    private ClassBeanTemplateAdapter mAdapter;
    private ListView mNurseListView;
    private ClearEditText mClearEditText;
    private CharacterParser characterParser;
    private PinyinClassBeanComparator pinyinComparator;
    private TextView mDate;

    private AppContext mApplication;
    /**
     * Checked templates still waiting to be posted. onOptionsItemSelected fills it and
     * AddClassDataByContinuity pops from it after each success, so only one POST is in flight at a
     * time.
     */
    Stack<ClassBean> stack;

    @Override
    protected int getLayoutResource() {
        return R.layout.class_templatelist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("引用模版");
        setToolbarBackClose(R.mipmap.tab_back);
        getIntent();
        mApplication = (AppContext) getApplication();
        this.characterParser = CharacterParser.getInstance();
        this.pinyinComparator = new PinyinClassBeanComparator();
        // initView must run before getDate, because getDate sets the adapter on the ListView that
        // initView looks up.
        initView();
        getDate();
    }

    public void initView() {
        mNurseListView = (ListView) findViewById(R.id.classlist);
        mNurseListView.setOnItemClickListener(this);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSucesss = false;
        // Save always returns true. If nothing is checked, or getSelectedSubModels returns null
        // because the adapter has no rows, it shows a dialog instead of sending. Only the first
        // template is popped here; the rest follow from the success callback.
        if (item.getItemId() == R.id.action_save) {
            stack = getSelectedSubModels();
            if (stack != null && stack.size() > 0) {
                ClassBean cpb = stack.pop();
                if (cpb != null) {
                    AddClassDataByContinuity(cpb);
                }
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("没有选中任何记录");
                builder1.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder1.show();
            }
            isSucesss = true;
        } else {
            isSucesss = super.onOptionsItemSelected(item);
        }

        return isSucesss;
    }


    /**
     * Posts one template as a new class and, on a reply other than null or "[]", chains to the
     * next template in stack. The bean is changed in place: status set to 1, id cleared so the
     * server assigns one, and department id taken from the locally stored department.
     */
    private void AddClassDataByContinuity(final ClassBean cpb) {
        final DepartmentBean departmentBean = new InitDataController(this).getDepartment();
        cpb.setStatus(1);
        cpb.setId(null);
        cpb.setDepartmentId(departmentBean.getId());
        String json;
        Gson gson = GsonBuilderUtil.create();
        json = gson.toJson(cpb);

        final String url = URLs.createClass(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        StringEntity e;
        try {
            e = new StringEntity(json, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(e);
        } catch (UnsupportedEncodingException e1) {
        }
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // A null or "[]" reply ends the chain here with no message, leaving the activity
                // open and the remaining templates unsent; the empty onOtherStatusData does the
                // same for other statuses.
                if (data != null && !data.equals("[]")) {
                    //解析 retData
                    try {
                        // The server's id is copied onto the bean before the local save so the
                        // stored row carries it; if parsing fails the id stays null and the bean
                        // is still saved.
                        JSONObject jsonObject = new JSONObject(data);
                        int id = jsonObject.getInt("id");
                        cpb.setId(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        appContext.getDbUtils().save(cpb);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Finish only when no templates remain; otherwise recurse with the next one,
                    // whose own callback repeats this check. For example, three checked rows give
                    // three POSTs in a row and one toast at the end.
                    if (stack == null || stack.size() == 0) {
                        UIHelper.ToastMessage(TA_ReferenceTemplate.this, "添加成功!");
                        EventBus.getDefault().post(Common.EVENTBUS_ADD_CLASS_FINISH);
                        TA_ReferenceTemplate.this.finish();
                    } else {
                        // This cpb shadows the parameter and is the next template to send.
                        ClassBean cpb = stack.pop();
                        if (cpb != null) {
                            AddClassDataByContinuity(cpb);
                        } else {
                            UIHelper.ToastMessage(TA_ReferenceTemplate.this, "添加成功!");
                            EventBus.getDefault().post(Common.EVENTBUS_ADD_CLASS_FINISH);
                            TA_ReferenceTemplate.this.finish();
                        }
                    }
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }

    /**
     * Collects the checked wrapper rows from the adapter's list; returns null, not an empty list,
     * when the adapter is missing or has no rows.
     */
    private ArrayList<ClassBeanByPingyinSort> getSelectedModels() {
        ArrayList<ClassBeanByPingyinSort> selectedModels = null;
        if (mAdapter != null && mAdapter.getList() != null && mAdapter.getList().size() > 0) {
            selectedModels = new ArrayList<>();
            for (ClassBeanByPingyinSort model : mAdapter.getList()) {
                if (model.isRadioChecked()) {
                    selectedModels.add(model);
                }
            }
        }
        return selectedModels;
    }

    /**
     * Pushes the inner ClassBean of each checked row. Because pop takes the last one pushed,
     * templates are posted in reverse list order: checked rows A, B, C send C, then B, then A.
     */
    private Stack<ClassBean> getSelectedSubModels() {
        Stack<ClassBean> selectedModels = null;
        if (mAdapter != null && mAdapter.getList() != null && mAdapter.getList().size() > 0) {
            selectedModels = new Stack<>();
            for (ClassBeanByPingyinSort model : mAdapter.getList()) {
                if (model.isRadioChecked()) {
                    selectedModels.add(model.getNurseUserModel());
                }
            }
        }
        return selectedModels;
    }

    /**
     * Shows two locally built entries right away so the list is not blank, then requests the
     * server's templates.
     */
    public void getDate() {
        ClassBeanByPingyinSort c1 = new ClassBeanByPingyinSort();
        ClassBean c1u = new ClassBean("白班");
        c1.setNurseUserModel(c1u);

        ClassBeanByPingyinSort c2 = new ClassBeanByPingyinSort();
        ClassBean c2u = new ClassBean("晚班");
        c2.setNurseUserModel(c2u);

        this.SourceDateList.add(c1);
        this.SourceDateList.add(c2);
        this.mAdapter = new ClassBeanTemplateAdapter(this, this.SourceDateList);
        this.mNurseListView.setAdapter(this.mAdapter);

        final String url = URLs.queryClassTemplate(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", mApplication.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                if (mContactList != null) {
                    mContactList.clear();
                }
                Gson gson = GsonBuilderUtil.create();
                ClassBean[] userModels;
                userModels = gson.fromJson(data, ClassBean[].class);
                // A null parse result, as from an empty body, leaves the current list and adapter
                // as they are.
                if(userModels != null){
                    mContactList.addAll(Arrays.asList(userModels));
                    SourceDateList = filledData(mContactList);
                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    // A fresh adapter is set because SourceDateList now refers to a different list
                    // object than the old adapter holds.
                    mAdapter = new ClassBeanTemplateAdapter(TA_ReferenceTemplate.this, SourceDateList);
                    mNurseListView.setAdapter(mAdapter);
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }

    /**
     * Removes every entry whose id equals the logged-in user's id, using the iterator's remove so
     * the list can change during the walk without ConcurrentModificationException.
     */
    private void deletelistByUserSelf(List<UserModel> nurseShiftModels) {
        Iterator<UserModel> iter = nurseShiftModels.iterator();
        while (iter.hasNext()) {
            UserModel s = iter.next();
            if (s.getId().equals(appContext.getUserModel().getId())) {
                iter.remove();
            }
        }
    }

    /**
     * An empty filter shows the whole SourceDateList, which is then sorted in place since it is
     * the same object. Otherwise a row matches when its name contains the text anywhere or its
     * getSelling string starts with it. The prefix test is case-sensitive, and rows with a null
     * name never match.
     */
    private void filterData(String filterStr) {
        List<ClassBeanByPingyinSort> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (ClassBeanByPingyinSort nurseListModelBySort : SourceDateList) {
                String name = nurseListModelBySort.getNurseUserModel().getName();
                if (name != null)
                    if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(nurseListModelBySort);
                    }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.updateListView(filterDateList);
    }

    /**
     * Wraps each template and takes its sort letter from the first character of its getSelling
     * string, upper-cased: a string beginning "b" gives "B", while one beginning "3" fails the
     * [A-Z] test and gives "#". A null or empty name also gives "#", and null or empty input
     * returns an empty list.
     */
    private List<ClassBeanByPingyinSort> filledData(List<ClassBean> date) {
        List<ClassBeanByPingyinSort> mSortList = new ArrayList<ClassBeanByPingyinSort>();

        if (date != null && date.size() > 0) {
            for (int i = 0; i < date.size(); i++) {
                ClassBeanByPingyinSort nurseListModelBySort = new ClassBeanByPingyinSort();
                nurseListModelBySort.setNurseUserModel(date.get(i));

                if (date.get(i).getName() != null && !date.get(i).getName().equals("")) {
                    //汉字转换成拼音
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
        ClassBeanByPingyinSort classBeanByPingyinSort = (ClassBeanByPingyinSort) parent.getItemAtPosition(position);
        if (classBeanByPingyinSort.isRadioChecked()) {
            classBeanByPingyinSort.setRadioChecked(false);
        } else {
            classBeanByPingyinSort.setRadioChecked(true);
        }
        mAdapter.notifyDataSetChanged();
    }


}
