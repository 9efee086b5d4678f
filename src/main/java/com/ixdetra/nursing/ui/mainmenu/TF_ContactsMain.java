/*
 * Shows the logged-in user's department contacts as a pinyin-sorted, searchable list. When the
 * user has no department, it shows either an entry panel for creating or joining one, or a
 * pending-review notice. referData picks one of the three panels from cached flags and the locally
 * stored department. For the list, it reads employees from EmployesController, drops the current
 * user, tags each with a sort letter, sorts them and hands them to the adapter, while the search
 * box and side bar filter and scroll that same SourceDateList. Pull-to-refresh and EventBus events
 * start reloads through InitDataController, and the screen is redrawn when their completion events
 * arrive; while the review notice is up, a Handler loop keeps calling the host activity's
 * initAllData.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.EmployesListAllAdapter;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.EmployesBeanByPingyinSort;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.expview.CBSwipeRefreshLayout;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.expview.SideBar;
import com.ixdetra.nursing.expview.swipemenulistview.SwipeMenu;
import com.ixdetra.nursing.expview.swipemenulistview.SwipeMenuCreator;
import com.ixdetra.nursing.expview.swipemenulistview.SwipeMenuItem;
import com.ixdetra.nursing.expview.swipemenulistview.SwipeMenuListView;
import com.ixdetra.nursing.ui.BaseFragment;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.PinyinEmployesComparator;
import com.ixdetra.nursing.utils.StringUtils;
import com.ixdetra.nursing.utils.TDevice;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own list click listener, which dials a contact, and as its pull-to-refresh listener.
 * The instance is retained across configuration changes, so its fields, including the loaded list,
 * outlive a recreated view.
 */
public class TF_ContactsMain extends BaseFragment implements
        AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{


    /**
     * These fields are filled by xUtils' ViewUtils.inject. initView injects from the list header
     * view, so fields found there are set only after initView has run.
     */
    @ViewInject(R.id.lly_operationbody)
    protected LinearLayout lly_operationbody;
    @ViewInject(R.id.tv_hosname)
    protected TextView tv_hosname;
    @ViewInject(R.id.lly_contactslist)
    protected LinearLayout lly_contactslist;
    @ViewInject(R.id.lly_departmentmain)
    protected LinearLayout lly_departmentmain;
    @ViewInject(R.id.lly_reviewed)
    protected LinearLayout lly_reviewed;
    @ViewInject(R.id.tv_review_lert)
    protected TextView tv_review_lert;
    @ViewInject(R.id.img_noperson)
    protected ImageView img_noperson;
    @ViewInject(R.id.rl_createDepartment)
    protected  RelativeLayout rl_createDepartment;
    @ViewInject(R.id.rl_joinDepartment)
    protected  RelativeLayout rl_joinDepartment;
    @ViewInject(R.id.rl_addbyhandle)
    protected  RelativeLayout rl_addbyhandle;
    @ViewInject(R.id.rl_addbycontacts)
    protected  RelativeLayout rl_addbycontacts;
    @ViewInject(R.id.rl_addbyQrCode)
    protected  RelativeLayout rl_addbyQrCode;


    /**
     * Request code sent with the CALL_PHONE permission request in mayRequestContacts.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    //视图相关
    private SwipeMenuListView mNurseListView;
    private CBSwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Handed to the side bar through setTextView, so the side bar can show the touched letter in
     * it.
     */
    private TextView dialog;
    private SideBar mSideBar;
    private ClearEditText mClearEditText;
    private EmployesListAllAdapter mAdapter;
    /**
     * Local employee store. It is created in initView before the first referData, which reads
     * through it.
     */
    EmployesController controller;
    //用来处理字符的拼音码，以便进行排序
    private CharacterParser characterParser;
    private PinyinEmployesComparator pinyinComparator;

    /**
     * Full sorted list behind the adapter. filterData always filters from this list, so a data
     * change must rebuild it through getAllEmployes rather than narrow it.
     */
    private List<EmployesBeanByPingyinSort> SourceDateList=new ArrayList<>();
    /**
     * Department last read by referData or by the 20036 event. It may be null.
     */
    DepartmentBean departmentBean;

    @Override
    protected int getLayoutResource() {

        return R.layout.contacts;
    }

    @Override
    protected void onBack() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment gets onCreate and onDestroy only once per instance, which keeps this
        // single EventBus registration paired with the unregister in onDestroy.
        this.setRetainInstance(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
         // Shows the replacement title view with the screen name and blanks the toolbar's own
         // title.
         mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("联系人");
        //实例化汉字转拼音类

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinEmployesComparator();

        initView(view);

    }

    @Override
    public void onResume() {
        super.onResume();
       // Hides any soft keyboard the search box left open. This relies on initView having set
       // mClearEditText.
       closeInputMethod();
    }

    /**
     * Wires every view and listener first and calls referData last, so the header fields and
     * listeners exist before any panel or data is shown.
     */
    public void initView(View view)
    {

        mSwipeRefreshWidget = (CBSwipeRefreshLayout) view.findViewById(R.id.cbrefer);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mNurseListView = (SwipeMenuListView) view.findViewById(R.id.nurselist);
        mNurseListView.setOnItemClickListener(this);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        mSideBar.setTextView(dialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mAdapter != null) {

                        // getPositionForSection gives the adapter index of the first contact with
                        // this sort letter, or -1 when there is none. The header count is added
                        // because ListView positions include the header row: a first 'L' entry at
                        // adapter index 4 with one header selects list position 5.
                        int position = mAdapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            mNurseListView.setSelection(position + mNurseListView.getHeaderViewsCount());
                        }

                }
            }
        });
        mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);

        // Each keystroke re-filters from the full list, and clearing the box restores the whole
        // list.
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //添加headview
        View headview=LayoutInflater.from(getActivity()).inflate(R.layout.contact_headview,null);
        // Binds annotated fields and @OnClick handlers whose views live in the header. This must
        // happen before referData, which sets their visibility.
        ViewUtils.inject(this,headview);
        // Exactly one header is added here, which is why onItemClick skips position 0 and the side
        // bar offsets by getHeaderViewsCount.
        mNurseListView.addHeaderView(headview);
        controller =new EmployesController(getActivity());
        referData();

    }

    /**
     * Installs a two-item swipe menu on every row: index 0 edits the contact and index 1 deletes
     * it. It is called from setIsShowHeadBody only for level 1 users, and again on each reload for
     * them.
     */
    private void setWipeMenuEvent()
    {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        appContext);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth(TDevice.dp2px(90));
                // set item title
                openItem.setTitle("编辑");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        appContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(TDevice.dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mNurseListView.setMenuCreator(creator);


        // listener item click event
        mNurseListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index follows the order items were added in create, so 0 is the edit item and 1
                // the delete item.
                EmployesBeanByPingyinSort item = (EmployesBeanByPingyinSort)mAdapter.getItem(position);
                switch (index) {
                    case 0:
                        UIHelper.goEditContactPerson(getActivity(),item.getNurseUserModel());
                        break;
                    case 1:
                        // The row position is passed on so the success callback can remove that
                        // same row from the adapter list.
                        RemoveNurseData(item.getNurseUserModel(),position);
                        break;
                }
            }
        });
    }

    /**
     * Hides all three panels, then shows one: 1 is the create/join panel, 2 the contacts list and
     * 3 the review notice; any other value leaves all three hidden. Panels 1 and 2 cancel the
     * handler's polling messages, while 3 leaves them so referData can start or keep the loop.
     */
    private void setShowView(int i)
    {
        lly_departmentmain.setVisibility(View.GONE);
        lly_contactslist.setVisibility(View.GONE);
        lly_reviewed.setVisibility(View.GONE);

        switch (i)
        {
           case 1:lly_departmentmain.setVisibility(View.VISIBLE);
               handle.removeMessages(2000);
               handle.removeMessages(2001);
                break;
            case 2:lly_contactslist.setVisibility(View.VISIBLE);
                handle.removeMessages(2000);
                handle.removeMessages(2001);
                break;
            case 3: lly_reviewed.setVisibility(View.VISIBLE);
                break;

        }
    }



    /**
     * Decides from the current user's own employee record whether the operations header and swipe
     * menu appear. A missing record hides the header and triggers a token refresh.
     */
    private void setIsShowHeadBody()
    {
        EmployesBean eb= controller.getEmployeByUserId(appContext.getUserBean().getId());
        if(eb==null) {
            InitDataController initDataController = new InitDataController(getActivity());
            initDataController.referToken();
        }
        // getLevel is null-checked before unboxing. A null or non-1 level, or no record, hides the
        // header.
        if(eb!=null&&eb.getLevel()!=null&&eb.getLevel()==1)
        {
            lly_operationbody.setVisibility(View.VISIBLE);
            setWipeMenuEvent();
        }
        else
        {
            lly_operationbody.setVisibility(View.GONE);

        }

    }

    /**
     * Disabling the widget while loading blocks a second pull until setSwipeRefreshLoadedState
     * runs on EVENTBUS_QUERYEMPLOYES_SUCCESS.
     */
    public void setSwipeRefreshLoadingState() {
        if(mSwipeRefreshWidget!=null) {
            mSwipeRefreshWidget.setRefreshing(true);
            mSwipeRefreshWidget.setEnabled(false);
        }

    }

    public void setSwipeRefreshLoadedState() {
        if(mSwipeRefreshWidget!=null) {
            mSwipeRefreshWidget.setRefreshing(false);
            mSwipeRefreshWidget.setEnabled(true);
        }

    }



    /**
     * Rebuilds the list from the local store: it refreshes header rights, drops the current user,
     * tags and sorts the rest, then replaces the adapter. A null list shows the no-person image;
     * an empty but non-null list shows an empty list with the image hidden.
     */
    public void getAllEmployes()
    {
        setIsShowHeadBody();
        List<EmployesBean> employesList= controller.getEmployesList();
        if(employesList!=null) {
            img_noperson.setVisibility(View.GONE);
            deletelistByUserSelf(employesList);
            SourceDateList=filledData(employesList);
            Collections.sort(SourceDateList, pinyinComparator);
            // A fresh adapter is built on each call, so text already in the search box is not
            // reapplied until it changes again.
            mAdapter=new EmployesListAllAdapter(getActivity(),SourceDateList);
            mNurseListView.setAdapter(mAdapter);
            mNurseListView.setVisibility(View.VISIBLE);
            img_noperson.setVisibility(View.GONE);
        }
        else {
            mNurseListView.setVisibility(View.GONE);
            img_noperson.setVisibility(View.VISIBLE);
        }
    }

    //像登录用户自己的信息过滤掉
    private void deletelistByUserSelf(List<EmployesBean> nurseShiftModels)
    {
        // The iterator's remove drops entries in place during the loop without a
        // ConcurrentModificationException. Records with a null user id are kept.
        Iterator<EmployesBean> iter=nurseShiftModels.iterator();
        while(iter.hasNext())
        {
            EmployesBean eb=iter.next();
            if(eb.getUserId()!=null&&eb.getUserId().equals(appContext.getUserBean().getId()))
            {iter.remove();}
        }
    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr){
        // An empty filter reuses SourceDateList itself. Otherwise a row matches when its real name
        // contains the text or its getSelling spelling starts with it, and startsWith is
        // case-sensitive against what getSelling returns. Rows without a real name never match a
        // non-empty filter, and nothing updates until an adapter exists.
        List<EmployesBeanByPingyinSort> filterDateList = new ArrayList<EmployesBeanByPingyinSort>();

        if(TextUtils.isEmpty(filterStr)){
            filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(EmployesBeanByPingyinSort nurseListModelBySort : SourceDateList){
                String name = nurseListModelBySort.getNurseUserModel().getRealName();
                if(name==null) continue;

                if(name.indexOf(filterStr.toString()) != -1 ||
                        characterParser.getSelling(name).startsWith(filterStr.toString())){
                    filterDateList.add(nurseListModelBySort);
                }
            }
        }

        if(mAdapter!=null)
        mAdapter.updateListView(filterDateList);
    }

    /**
     * 为ListView填充数据
     * @param date
     * @return
     */
    private List<EmployesBeanByPingyinSort> filledData(List<EmployesBean> date){
        // Wraps each employee with a sort letter: the upper-cased first character of the name's
        // getSelling spelling if it is A–Z, otherwise '#'. For example, a spelling starting with
        // 'w' gives 'W' and one starting with a digit gives '#'. Null or empty names also get '#',
        // and a null or empty input returns an empty list.
        List<EmployesBeanByPingyinSort> mSortList = new ArrayList<EmployesBeanByPingyinSort>();
        if(date!=null&&date.size()>0) {
            for (int i = 0; i < date.size(); i++) {
                EmployesBeanByPingyinSort nurseListModelBySort = new EmployesBeanByPingyinSort();
                nurseListModelBySort.setNurseUserModel(date.get(i));
            if(date.get(i).getRealName()!=null&&!date.get(i).getRealName().equals("")) {
                //汉字转换成拼音
                String pinyin = characterParser.getSelling(date.get(i).getRealName());
                // Upper-casing here lets a lower-case spelling pass the [A-Z] test below.
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    nurseListModelBySort.setSortLetters(sortString.toUpperCase());
                } else {
                    nurseListModelBySort.setSortLetters("#");
                }
            }
                else
            {
            nurseListModelBySort.setSortLetters("#");
            }
                mSortList.add(nurseListModelBySort);
            }
        }
        return mSortList;
    }






    /**
     * Each entry-panel and header action only opens another screen through UIHelper and changes no
     * state here.
     */
    @OnClick(R.id.rl_createDepartment)
   public void rl_createDepartment(View v)
    {

        UIHelper.goCreateDeapartment(getActivity());
    }

    @OnClick(R.id.rl_joinDepartment)
    public void rl_joinDepartment(View v)
    {
        UIHelper.goJoinDeapartment(getActivity());
    }

    @OnClick(R.id.rl_addbyhandle)
    public void rl_addbyhandle(View v)
    {
        UIHelper.goAddContactsByHandle(getActivity());
    }


    @OnClick(R.id.rl_addbycontacts)
    public void rl_addbycontacts(View v)
    {
        UIHelper.goTA_AddContactPerson(getActivity());
    }

    @OnClick(R.id.rl_addbyQrCode)
    public void rl_addbyQrCode(View v)
    {
        UIHelper.goTA_QRCodeInvitation(getActivity());
    }

    /**
     * 处理点击人员列表，发起打电话
    * **/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header view added in initView, which has no contact bean.
        if(position==0)return;
        // getItemAtPosition on the parent goes through the header-aware wrapper adapter, so the
        // position maps to the contact without subtracting the header.
        EmployesBeanByPingyinSort sortBean=(EmployesBeanByPingyinSort)parent.getItemAtPosition(position);
        // When this returns false, the dial dialog has already been shown, or will be shown from
        // the Snackbar's OK, so showing it here too would open it twice.
        if(mayRequestContacts(sortBean)) {
            if(sortBean.getNurseUserModel().getTelephone()!=null)
                UIHelper.getTelDialog(getActivity(), sortBean.getNurseUserModel().getTelephone()).show();
        }
    }



    /**
     * Returns true below Android M or when CALL_PHONE is already granted. Otherwise it requests
     * the permission, directly or after the user taps OK on an indefinite Snackbar when a
     * rationale should be shown. It then shows the dial dialog right after issuing the request,
     * without waiting for the result, and returns false.
     */
    private boolean mayRequestContacts(final EmployesBeanByPingyinSort sortBean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                Snackbar.make(mNurseListView, "请给予拨打联系人权限", Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            // requestPermissions needs API 23, and this listener only exists past
                            // the SDK check above.
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onClick(View v) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_READ_CONTACTS);
                                if(sortBean.getNurseUserModel().getTelephone()!=null)
                                    UIHelper.getTelDialog(getActivity(), sortBean.getNurseUserModel().getTelephone()).show();
                            }
                        }).show();
            } else {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_READ_CONTACTS);
                if(sortBean.getNurseUserModel().getTelephone()!=null)
                    UIHelper.getTelDialog(getActivity(), sortBean.getNurseUserModel().getTelephone()).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending 2000 or 2001 polling message, so the loop cannot keep calling the
        // activity after the fragment is gone.
        handle.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
    private void closeInputMethod()
    {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Starts a network reload of employees. The list is redrawn and the spinner cleared when
     * EVENTBUS_QUERYEMPLOYES_SUCCESS arrives in onEventMainThread.
     */
    @Override
    public void onRefresh() {
        setSwipeRefreshLoadingState();
        InitDataController employesController=new InitDataController(getActivity());
        employesController.getAllEmployes();
    }



    /**
     * Each check runs independently. Create and join completions start the matching
     * pending-department query, a token refresh starts QueryMyDepartment, employee changes rebuild
     * the list from the local store, and refercurrent re-chooses the panel.
     */
    public void onEventMainThread(Integer event)
    {
        if(event!=null&&event==Common.EVENTBUS_CREATEDEPARTMENT_SUCCESS)
        {
            InitDataController initDataController =new InitDataController(getActivity());
            initDataController.queryMyCreateWaitDepartment();
        }

        if(event!=null&&event== Common.EVENTBUS_ADDNURSE_SUCCESS)
        {
            getAllEmployes();
        }

        if(event!=null&&event==Common.refercurrent)
        {
            referData();
        }

        if(event!=null&&event==Common.EVENTBUS_FINISH_JOINDEPARTMENTADD)
        {
            InitDataController initDataController =new InitDataController(getActivity());
            initDataController.queryMyAddWaitDepartment();
        }
        if(Common.EVENTBUS_REFERTOKEN==event)
        {
            InitDataController initDataController =new InitDataController(getActivity());
            initDataController.QueryMyDepartment();
        }
        if(Common.EVENTBUS_QUERYEMPLOYES_SUCCESS==event)
        {
            setSwipeRefreshLoadedState();
            getAllEmployes();
        }

        if(20036==event)
        {
            departmentBean=new InitDataController(getActivity()).getDepartment();
            // Re-runs referData only when a department exists and its status is null or not 0. For
            // example, status 0 keeps the current panel, while status 1 refreshes it.
            if(departmentBean!=null&&(departmentBean==null||departmentBean.getStatus()==null||departmentBean.getStatus()!=0))
            {
                referData();
            }
        }

    }

    /**
     * Map events are keyed by event type. A tab click whose value equals CONTACTS_TAB_POSITION
     * re-chooses the panel, and an EVENTBUS_ADD_NURSE_FINISH key mapped to that same constant
     * reloads the list; missing keys give null and are skipped.
     */
    public void onEventMainThread(HashMap<Integer,Integer> event)
    {
        if(event.get(Common.MAIN_TAB_ONCLICK)!=null&&event.get(Common.MAIN_TAB_ONCLICK)==Common.CONTACTS_TAB_POSITION)
        {
            referData();
        }

        if(event.get(Common.EVENTBUS_ADD_NURSE_FINISH)!=null&& event.get(Common.EVENTBUS_ADD_NURSE_FINISH)==Common.EVENTBUS_ADD_NURSE_FINISH)
        {
            getAllEmployes();
        }
    }


    /**
     * Deletes a contact on the server with a POST carrying the id and access token as query
     * parameters. Any other response status is ignored, so the row stays.
     */
    private  void RemoveNurseData(final EmployesBean bean, final int position )
    {
        String url= URLs.removeEmploye(getActivity());
        RequestParams rq=new RequestParams();
        rq.addQueryStringParameter("id",""+bean.getId());
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(getActivity())
        {
            @Override
            public void onSuccessData(String data)
            {
                UIHelper.ToastMessage(getActivity(),"删除成功!");
                try {
                    // Marks the local record with status -1 instead of deleting it. A database
                    // failure is only logged, and the row is still removed from the screen.
                    bean.setStatus(-1);
                    appContext.getDbUtils().saveOrUpdate(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removes the row at position from the adapter's list, then removes that same
                // object from SourceDateList, so a later filter does not bring it back.
                SourceDateList.remove(mAdapter.getList().remove(position));
                mAdapter.notifyDataSetChanged();
                MobclickAgent.onEventValue(appContext,"removeEmploye", null, 1);
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }


    /**
     * 定时处理类
     */
    Handler handle=new Handler()
    {
        // Two messages form a loop. 2001 waits 10 s and posts 2000, and 2000 calls the host
        // activity's initAllData and posts 2001 after 1 s, so initAllData runs about every 11 s.
        // Each step first removes the other pending code, keeping one message queued, and the loop
        // stops only through setShowView(1 or 2) or onDestroy.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 2000:
                    NA_MainActivity a=(NA_MainActivity)getActivity();
                    if(a!=null)
                        a.initAllData();
                    handle.removeMessages(2001);
                    Message m=new Message();
                    m.what=2001;
                    handle.sendMessageDelayed(m,1000);
                    break;
                case 2001:
                    handle.removeMessages(2000);
                    Message me=new Message();
                    me.what=2000;
                    handle.sendMessageDelayed(me,10*1000);
                    break;
            }
        };
    };



    /**
     * Chooses the panel from cached flags. 'isHasMyDepartment' equal to '1' shows the list with
     * the department name and reloads it. Otherwise 'isCreateWaitDepartment' or
     * 'isJoinWaitDepartment' equal to '1' shows the review notice and may start polling, and with
     * neither set the create/join panel is shown.
     */
    private void referData()
    {
        departmentBean=new InitDataController(getActivity()).getDepartment();
        String has= appContext.getACacheStringValue("isHasMyDepartment");
        if(has!=null&&has.equals("1")) {
            setShowView(2);
            if(departmentBean!=null&&departmentBean.getName()!=null) {
                tv_hosname.setText( departmentBean.getName());
            }
            getAllEmployes();

        }  else     {
            has= appContext.getACacheStringValue("isCreateWaitDepartment");
            String hasjoin= appContext.getACacheStringValue("isJoinWaitDepartment");
            if(has!=null&&has.equals("1")){
                setShowView(3);
                if(departmentBean!=null&&departmentBean.getName()!=null) {
                    // The notice fills a format string with the short creation date and the
                    // hospital name plus department name, then renders it as HTML.
                    String sInfoFormat =getResources().getString(R.string.contacts_reviewed);
                    String sFinalInfo = String.format(sInfoFormat, StringUtils.getShortDate(departmentBean.getCreateTime()), departmentBean.getHospitalName()+" "+departmentBean.getName());
                    tv_review_lert.setText(Html.fromHtml(sFinalInfo));
                }
                // For a created department, polling starts only when there is no department yet or
                // its status is 0; a null or other status leaves it off. Removing 2001 first keeps
                // only one message queued.
                if(departmentBean==null||departmentBean!=null&&departmentBean.getStatus()!=null&&departmentBean.getStatus()==0) {
                    handle.removeMessages(2001);
                    handle.sendEmptyMessage(2001);
                }
            }
            else  if(hasjoin!=null&&hasjoin.equals("1")){
                setShowView(3);
                if(departmentBean!=null&&departmentBean.getName()!=null) {
                    String sInfoFormat =getResources().getString(R.string.contacts_reviewed_add);
                    String sFinalInfo = String.format(sInfoFormat, StringUtils.getShortDate(departmentBean.getCreateTime()), departmentBean.getHospitalName()+" "+departmentBean.getName());
                    tv_review_lert.setText(Html.fromHtml(sFinalInfo));
                }
                    // For a join request, polling always starts, whatever the department's status.
                    handle.removeMessages(2001);
                    handle.sendEmptyMessage(2001);
            }
            else   {
                setShowView(1);

            }
        }
    }





}
