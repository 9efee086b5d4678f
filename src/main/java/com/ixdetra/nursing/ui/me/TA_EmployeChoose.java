/*
 * Screen for shift-scheduling settings: it shows an expandable list, opens the template and
 * custom-shift screens from two buttons, and reacts to EventBus events sent back from them. An
 * Integer event reloads the non-deleted classes from the local database and toggles the
 * empty-state label. A Hashtable event carries a template's classes, which are pushed onto the
 * shared stack and uploaded one by one, each POST starting only after the previous one succeeds.
 * The subscription is opened in onCreate and closed in onDestroy.
 */
package com.ixdetra.nursing.ui.me;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ClassBeanListAdapter;
import com.ixdetra.nursing.adapter.MyExpandableListViewAdapter;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_EmployeChoose extends NA_ToolbarActivity {
    @ViewInject(R.id.elv_record)
    ExpandableListView expandableListView;
    private MyExpandableListViewAdapter adapter;
    @ViewInject(R.id.iv_classset)
    Button iv_classset;
    @ViewInject(R.id.iv_import)
    Button iv_import;
    @ViewInject(R.id.tv_noset)
    TextView tv_noset;
    @ViewInject(R.id.fll_main)
    FrameLayout fll_main;

    ClassBeanListAdapter classBeanListAdapter;
    /**
     * Holds the classes still waiting to be uploaded; it is shared between the template event
     * handler and each request's success callback, and is replaced whenever a new template event
     * arrives.
     */
    Stack<ClassBean> stack;
    boolean isShowMenu;
    private List<ClassBean> list;
    MenuItem menuItem;

    @Override
    protected int getLayoutResource() {
        return R.layout.employchoose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("排班设置");
        setToolbarBackClose(R.mipmap.tab_back);
        getIntent();
        // Registering here lets the onEventMainThread methods receive results from the screens
        // opened by the buttons; onDestroy undoes it.
        EventBus.getDefault().register(this);

        list = new ArrayList<>();
        initdata();
        expandableListView.setGroupIndicator(null);
        adapter = new MyExpandableListViewAdapter(this);
        expandableListView.setAdapter(adapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // adapter.getItemList()是一个二维List，而且适配器adapter已经缓存了这个二维List的数据。可以根据groupPosition和childPosition得到具体的child数据
               if(adapter.getItemList().get(groupPosition).isEmpty()){
                   // Returning true consumes the click, so a group with no children never expands;
                   // groups with children fall through to the default expand behaviour.
                   return true;
               }else{
                   return false;
               }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                //获得二维list的数据，即child的数据
                Toast.makeText(TA_EmployeChoose.this, "group=" + groupPosition + "---child=" + childPosition +
                        "---" + adapter.getItemList().get(groupPosition).get(childPosition), Toast.LENGTH_SHORT).show();
                // Returning false leaves the click to the list's default handling after the toast
                // is shown.
                return false;
            }
        });
    }

    private void initdata(){
    }



    /**
     * Reads the classes anew on each call; the existing adapter, when one is set, gets the new
     * list, and either the main frame or the empty label is shown depending on whether any class
     * came back.
     */
    private void getData() {
        ClassController classController = new ClassController(this);
        list = classController.getAllClassesExcDelete();
        if (list != null && list.size() > 0) {
            if (classBeanListAdapter != null) {
                classBeanListAdapter.updateListView(list);
            }
            tv_noset.setVisibility(View.GONE);
            fll_main.setVisibility(View.VISIBLE);
        } else {
            tv_noset.setVisibility(View.VISIBLE);
            fll_main.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        menuItem = menu.findItem(R.id.action_save);
        // The add item is shown only when isShowMenu is true; otherwise the shared toolbar menu
        // item stays hidden.
        if (isShowMenu) {
            menuItem.setTitle("添加");
            menuItem.setIcon(getResources().getDrawable(R.mipmap.icon_add_my));
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // Only the item whose order is 0 closes the screen; every item still goes on to the
        // superclass.
        if (item.getOrder() == 0) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 引用模板
     */
    @OnClick(R.id.iv_import)
    public void iv_import(View view) {
        UIHelper.goTA_ReferenceTemplate(this);
    }

    /**
     * 自定义班次
     */
    @OnClick(R.id.iv_classset)
    public void iv_classset(View view) {
        UIHelper.goTA_AddClass(this);
    }

    public void onEventMainThread(Integer event) {
        // Only the add-class success code triggers a reload; any other Integer posted on the bus
        // is ignored here.
        if (Common.EVENTBUS_ADDClASS_SUCCESS == event) {
            getData();
        }
    }

    public void onEventMainThread(Hashtable<Integer, List<ClassBean>> hashTable) {
        if (hashTable != null) {
            // Only the list stored under the reference-template key is used; any other keys in the
            // table are ignored.
            List<ClassBean> models = hashTable.get(Common.EVENTBUS_REFERENCETEMPLATE_SUCCESS);
            if (models != null) {
                //排班科室集合
                stack = new Stack<>();
                // Pushing reverses the order: models A, B and C are uploaded as C, then B, then A.
                for (ClassBean bean : models) {
                    stack.push(bean);
                }
                // Clears the list held in the event's table itself, so a sender holding the same
                // list sees it emptied.
                models.clear();
                if (stack.isEmpty()) {
                    return;
                }
                // The first upload starts here; the rest are popped in the success callback.
                ClassBean cpb = stack.pop();
                if (cpb != null) {
                    AddClassDataByContinuity(cpb);
                }
            }
        }
    }

    /**
     * 从引用模板中剪切的班次连续添加
     *
     * @param cpb
     */
    private void AddClassDataByContinuity(final ClassBean cpb) {
        DepartmentBean departmentBean = new InitDataController(this).getDepartment();
        // The status is set to 1 and the id cleared before sending, so the server assigns the id,
        // and the class is filed under the local department.
        cpb.setStatus(1);
        cpb.setId(null);
        cpb.setDepartmentId(departmentBean.getId());
        Gson gson = GsonBuilderUtil.create();
        String jsonStr = gson.toJson(cpb);
        String url = URLs.createClass(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }
        // The access token goes in the query string, while the class itself travels as the JSON
        // body.
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq,
                new ReturnCallBack(this) {
                    @Override
                    public void onSuccessData(String data) {
                        // A null or empty-array reply ends the chain: this bean is not saved, and
                        // any classes left on the stack are not sent.
                        if (null == data || data.equals("[]"))
                            return;
                        int id;
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            // The id from the server replaces the cleared one; if the reply lacks
                            // it, the bean is saved with no id.
                            id = jsonObj.getInt("id");
                            cpb.setId(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            TA_EmployeChoose.this.appContext.getDbUtils().save(cpb);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Each success pops and sends the next class, so the requests go out one
                        // at a time; a null entry or an empty stack ends the chain with the toast
                        // and a reload through getData.
                        if (null != TA_EmployeChoose.this.stack && TA_EmployeChoose.this.stack.size() != 0) {
                            ClassBean cpb1 = TA_EmployeChoose.this.stack.pop();
                            if (cpb1 != null) {
                                TA_EmployeChoose.this.AddClassDataByContinuity(cpb1);
                            } else {
                                UIHelper.ToastMessage(TA_EmployeChoose.this, "添加成功!");
                                TA_EmployeChoose.this.getData();
                            }
                        } else {
                            UIHelper.ToastMessage(TA_EmployeChoose.this, "添加成功!");
                            TA_EmployeChoose.this.getData();
                        }

                    }

                    // Leaves the chain where it stopped: nothing is saved, and the remaining
                    // classes stay on the stack until a new template event replaces it.
                    @Override
                    public void onOtherStatusData(String excdata) {
                    }
                });
    }
}
