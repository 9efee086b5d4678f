/*
 * Reads phone numbers from the device contacts, shows them sorted by initial letter with a side
 * index and a search box, and adds the checked contacts as employees of the current department.
 * Loading waits for the READ_CONTACTS permission: onCreate or the permission callback calls
 * getDate, which fills mContactList, wraps and sorts it into SourceDateList and builds the
 * adapter. Tapping a row toggles its checked flag. The save item collects the checked contacts
 * into the stack field and uploads them one at a time, each upload started from the previous one's
 * success callback, until the stack is empty and the screen closes.
 */
package com.ixdetra.nursing.ui.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ContactsListByMobileAdapter;
import com.ixdetra.nursing.bean.ContactBeanByPingyinSort;
import com.ixdetra.nursing.bean.ContactPersonBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.expview.SideBar;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.PinyinUserComparator;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import static android.Manifest.permission.READ_CONTACTS;

public class TA_AddByContactList extends NA_ToolbarActivity implements AdapterView.OnItemClickListener
{
    // 联系人列表
    private ListView mNurseListView;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    //分组索引ListView
    private SideBar mSideBar;
    //分组索引Text
    private TextView dialog;
    //分组索引Adapter
    private ContactsListByMobileAdapter mAdapter;
    //汉字转换成拼音的类
    private CharacterParser characterParser;
    // 根据拼音来排列ListView里面的数据类
    private List<ContactBeanByPingyinSort> SourceDateList = new ArrayList<ContactBeanByPingyinSort>();
    private PinyinUserComparator pinyinComparator;
    private AppContext mApplication;
    private TextView mDate;
    private ClearEditText mClearEditText;
    /**
     * Contacts still waiting to be uploaded; the save handler pops the first one and each success
     * callback pops the next.
     */
    Stack<ContactPersonBean> stack;

    // 通讯录
    private List<ContactPersonBean> mContactList = new ArrayList<ContactPersonBean>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_nurseslist_all;
    }
/**
 * initView must run before the permission check, because the rationale Snackbar is anchored on
 * mNurseListView.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mRepleace_toolbar.setVisibility(View.VISIBLE);
    mToolbar.setVisibility(View.VISIBLE);
    mToolbar.setTitle("");
    mRepleace_toolbar.setText("查看手机通讯录");
    setToolbarBackClose(R.mipmap.tab_back);
    getIntent();
    mApplication = (AppContext) getApplication();
    // 实例化汉字转拼音类
    characterParser = CharacterParser.getInstance();
    pinyinComparator = new PinyinUserComparator();
    initView();
    if (mayRequestContacts()) {
        getDate();
    }

}

    /**
     * Returns true below Android 6.0 or when permission is already granted, so onCreate loads
     * contacts at once. Otherwise it requests permission and returns false; the contacts are
     * loaded once the user grants it, in onRequestPermissionsResult.
     */
    private boolean mayRequestContacts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(READ_CONTACTS)) {
            Snackbar.make(mNurseListView, "请给予读取浏览联系人权限", Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(View v) {
                            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since READ_CONTACTS is the only permission requested;
        // a denial leaves the screen without an adapter or rows.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getDate();
        }
    }
    /**
     * Wires views and listeners only; the adapter does not exist until getDate runs, which both
     * the letter listener and filterData allow for.
     */
    public void initView(){
       mNurseListView = (ListView) findViewById(R.id.nurselist);
        mNurseListView.setOnItemClickListener(this);
        // 分组索引[A-Z]排序
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (mAdapter == null) {
                    return;
                }
                // A result of -1 means no row has that letter, so the list does not move.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mNurseListView.setSelection(position);
                }

            }
        });
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        if (item.getItemId() == R.id.action_save) {
             // The stack is stored in a field so that the success callback can continue the chain
             // after the first popped contact. Contacts are pushed in list order, so the last
             // checked row in the list is uploaded first.
             stack = getSelectedSubModels();
            if (stack != null && stack.size() > 0) {
                ContactPersonBean cpb= stack.pop();

                if (cpb != null) {
                    AddNurseData(cpb.getContactName(), cpb.getContactNumber());
                }

            }else{
                // Shown both when no list is loaded (a null stack) and when no row is checked (an
                // empty stack).
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("没有选中任何记录");
                builder1.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        return;
                    }
                });
                builder1.show();
            }

            returnValue = true;
        }  else  {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    /**
     * Builds an employee in the current department from a contact's name and number, posts it, and
     * on success stores it locally and moves on to the next stacked contact. An invalid number
     * ends here with a toast, so any contacts still stacked are not sent.
     */
    private void AddNurseData(String name,String mobile){
        final EmployesBean bean=new EmployesBean();
        DepartmentBean departmentBean = new InitDataController(this).getDepartment();
        bean.setDepartmentId(departmentBean.getId());
        bean.setRealName(name);
        // Normalises the number: a leading +86 is removed, then all spaces and hyphens, so "+86
        // 123-4567 8901" becomes "12345678901".
        String   strPhone=  mobile.startsWith("+86")?mobile.substring(3,mobile.length()):mobile;
         strPhone=strPhone.replace(" ","");
         strPhone=strPhone.replace("-","");
         try {
             // The parse serves only as a digit check: letters, a plus sign, brackets or more
             // digits than a long can hold make it throw and skip the request, and the parsed
             // value is not used.
             Long num = Long.parseLong(strPhone);
             bean.setTelephone(strPhone);
         }catch (Exception e){
             UIHelper.ToastMessageShow("联系人号码格式不对，请在手机通讯录中修改。");
             return;
         }
        // Every contact added here gets the same fixed level and job level.
        bean.setLevel(0);
        bean.setJobLevel(200);
        Gson gson = GsonBuilderUtil.create();
        String jsonStr = gson.toJson(bean);
        String url = URLs.addEmploye(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jsonStr,
                    "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 始终受支持
        }
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {

                try {
                    // The server's id becomes both the employee id and its orderId. If the reply
                    // lacks an integer id, the exception is only printed, nothing is saved locally
                    // and the chain still goes on.
                    JSONObject obj = new JSONObject(data);
                    int id=obj.getInt("id");
                    bean.setId(id);
                    bean.setOrderId(id);
                    bean.setStatus(1);
                    appContext.db.save(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 继续添加下一个选中的联系人
                if (stack!=null&&stack.size() != 0) {
                    ContactPersonBean cpb = stack.pop();
                    if (cpb != null) {
                        AddNurseData(cpb.getContactName(), cpb.getContactNumber());
                    } else {
                        UIHelper.ToastMessage(TA_AddByContactList.this, "添加完成!");
                        MobclickAgent.onEventValue(appContext, "ExportEmploye",null, 1);
                        //需要重新获取提示
                        HashMap<Integer,Integer> hmap=new HashMap<Integer, Integer>();
                        hmap.put(Common.EVENTBUS_ADD_NURSE_FINISH,Common.EVENTBUS_ADD_NURSE_FINISH);
                        EventBus.getDefault().post(hmap);
                        //重新获取人员
                        EventBus.getDefault().post(  Common.EVENTBUS_ADDNURSE_SUCCESS );
                        finish();
                    }
                }else {
                    // Same completion steps as the branch above, reached when the stack is empty
                    // after the last upload; this branch logs no analytics event.
                    UIHelper.ToastMessage(TA_AddByContactList.this, "添加完成!");
                    //需要重新获取提示
                    HashMap<Integer,Integer> hmap=new HashMap<Integer, Integer>();
                    hmap.put(Common.EVENTBUS_ADD_NURSE_FINISH,Common.EVENTBUS_ADD_NURSE_FINISH);
                    EventBus.getDefault().post(hmap);
                    //重新获取人员
                    EventBus.getDefault().post(  Common.EVENTBUS_ADDNURSE_SUCCESS );
                    finish();
                }


            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });

    }
    //返回被选中的人员对象。
    private ArrayList<ContactBeanByPingyinSort> getSelectedModels() {
        ArrayList<ContactBeanByPingyinSort> selectlist=null;
        if (mAdapter != null && mAdapter.getList() != null && mAdapter.getList().size() > 0) {

            selectlist = new ArrayList<ContactBeanByPingyinSort>();
            for (ContactBeanByPingyinSort model : mAdapter.getList()) {
                if(model.isRadioChecked()){
                    selectlist.add( model);}
            }
        }
        return selectlist;
    }
    //返回被选中的人员对象。
    private Stack<ContactPersonBean> getSelectedSubModels() {
        Stack<ContactPersonBean> selectlist=null;
        if (mAdapter != null && mAdapter.getList() != null && mAdapter.getList().size() > 0) {

            selectlist = new Stack<ContactPersonBean>();
            for (ContactBeanByPingyinSort model : mAdapter.getList()) {
                if(model.isRadioChecked()){
                    selectlist.push( model.getNurseUserModel());}
            }
        }
        return selectlist;
    }
    /**
     * @请求手机联系人
     */
    private  void getPhoneContacts() {
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = null;
        try {
              // The projection order fixes the column indexes read below, with 1 the display name
              // and 2 the number. If the query throws, for example without permission, the toast
              // is shown and the cursor stays null, so nothing is added.
              phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        }catch (Exception e){
            UIHelper.ToastMessageShow("您未授权访问，请在设置应用设置中给予读取权限");
        }
        String strPhoneNumber=null;
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(2);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                // 得到联系人名称
                String contactName = phoneCursor.getString(1);
                ContactPersonBean mContactsPhonePerson = new ContactPersonBean();
                mContactsPhonePerson.setContactName(contactName);
                mContactsPhonePerson.setContactNumber(phoneNumber);
                //与上一条电话号码一样，不插入
                if(strPhoneNumber==null||(!strPhoneNumber.equals(phoneNumber))){
                    strPhoneNumber=phoneNumber;

                    // 联系人
                    mContactList.add(mContactsPhonePerson);}

            }


            // 关闭游标
            phoneCursor.close();
        }

    }

    public void getDate(){
        //1.去获得手机端的手机通讯
        getPhoneContacts();
        //2.数据加载列表
        //排序，先按A-Z，再按#
//*************数据源排序******************
//SourceDateList数据源
        SourceDateList = filledData(mContactList);
        Collections.sort(SourceDateList, pinyinComparator);
        mAdapter = new ContactsListByMobileAdapter(this, SourceDateList);
       mNurseListView.setAdapter(mAdapter);
        //滚动时暂停加载图片
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // Image loading is paused during a fling but not during an ordinary scroll.
        mNurseListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
    }

    /**
     * Removes every entry whose id equals the logged-in user's id, going through the iterator so
     * the list can be changed in the middle of the loop.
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
     * @根据输入框中的值来过滤SourceDateList 数据
     */
    private void filterData(String filterStr) {
        // An empty query reuses SourceDateList itself. Otherwise a row matches if its name
        // contains the query or if its converted spelling starts with the query, so a prefix of
        // the spelling finds a name with no shared characters; both checks are case-sensitive.
        List<ContactBeanByPingyinSort> filterDateList = new ArrayList<ContactBeanByPingyinSort>();

        if (TextUtils.isEmpty(filterStr)) {

            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (ContactBeanByPingyinSort nurseListModelBySort : SourceDateList) {
                String name = nurseListModelBySort.getNurseUserModel().getContactName();
                if(name!=null) {
                    if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(nurseListModelBySort);
                    }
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
     * Null or empty input gives an empty list. A contact with no name, or whose converted spelling
     * does not start with A–Z after upper-casing, is indexed under "#"; a spelling that starts
     * with "l" is indexed under "L".
     */
    private List<ContactBeanByPingyinSort> filledData(List<ContactPersonBean> date){
        List<ContactBeanByPingyinSort> mSortList = new ArrayList<ContactBeanByPingyinSort>();
        if(date!=null&&date.size()>0){
        for (int i = 0; i < date.size(); i++) {
            ContactBeanByPingyinSort nurseListModelBySort = new ContactBeanByPingyinSort();
            nurseListModelBySort.setNurseUserModel(date.get(i));
            if(date.get(i).getContactName()!=null && !date.get(i).getContactName().equals("")){
                //汉字转换成拼音
                String pinyin = characterParser.getSelling(date.get(i).getContactName());

                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    nurseListModelBySort.setSortLetters(sortString.toUpperCase());
                } else {
                    nurseListModelBySort.setSortLetters("#");
                }
            } else {
                nurseListModelBySort.setSortLetters("#");
            }
            mSortList.add(nurseListModelBySort);
        }}
        return mSortList;

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose tv_aAdd view is showing cannot be toggled.
        if( view.findViewById(R.id.tv_aAdd).getVisibility()==View.VISIBLE){return;}
        // Flips the checked flag on the row's wrapper and refreshes the list; the save handler
        // later collects the rows that are still checked.
        ContactBeanByPingyinSort classBeanByPingyinSort=(ContactBeanByPingyinSort)parent.getItemAtPosition( position);
        if(classBeanByPingyinSort.isRadioChecked()){
            classBeanByPingyinSort.setRadioChecked(false);
        } else{
            classBeanByPingyinSort.setRadioChecked(true);
        }

        mAdapter.notifyDataSetChanged();
    }
}
