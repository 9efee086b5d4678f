/*
 * Manages a department's staff groups. It loads the group list from the server and caches it in
 * the local database, then fetches each group's members one request at a time before showing the
 * list. Groups are created from a toolbar dialog. Delete and rename requests arrive as EventBus
 * map events, and each of these actions ends in a server call whose success handler updates
 * memberBeanList, the adapter and the database. memberBeanList is the single list shared by every
 * handler and handed to the adapter, so changes to it appear once the adapter is refreshed.
 */
package com.ixdetra.nursing.ui.me;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.GroupBeanListAdapter;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.bean.MemberBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_GroupSet extends NA_ToolbarActivity {

    @ViewInject(R.id.iv_classset)
    Button iv_classset;
    @ViewInject(R.id.iv_import)
    Button iv_import;
    @ViewInject(R.id.tv_noset)
    TextView tv_noset;
    @ViewInject(R.id.elv_record)
    ListView mlistview;
    /**
     * Groups currently shown: filled by getData, added to by CreateGroup, shrunk by deleteGroup
     * and edited in place by renameGroup. It must exist before getData runs because the success
     * callback appends to it.
     */
    private List<GroupBean> memberBeanList;
    /**
     * Stays null until setAdapter first finds a non-empty list; deleteGroup and renameGroup check
     * for null and fall back to setAdapter.
     */
    GroupBeanListAdapter groupBeanListAdapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.employgroup;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("人员分组");
        setToolbarBackClose(R.mipmap.tab_back);
        getIntent();
        // Registration lets the onEventMainThread handlers below receive delete, rename and
        // refresh events; it is undone in onDestroy.
        EventBus.getDefault().register(this);

        memberBeanList = new ArrayList<>();
        getData();
    }

    /**
     * Fetches the department's groups by accessToken and departmentId, with the department read
     * from InitDataController. A body of exactly "[]" or a non-success status shows the
     * empty-state text instead of the list.
     */
    private void getData() {
        String url = URLs.findGroup(this);
        RequestParams rq = new RequestParams();
        DepartmentBean departmentBean = new InitDataController(TA_GroupSet.this).getDepartment();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("departmentId", departmentBean.getId() + "");
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(this) {

            @Override
            public void onSuccessData(String data) {
                if (data != null && !data.equals("[]")) {
                    Gson gson = GsonBuilderUtil.create();
                    List<GroupBean> list = gson.fromJson(data, new TypeToken<List<GroupBean>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        memberBeanList.addAll(list);
                        //转换成堆栈
                        stack = new Stack<>();
                        for (GroupBean gb : list) {
                            stack.push(gb);
                        }
                        DbUtils db=appContext.getDbUtils();
                        try {
                            // Dropping the table before saveAll replaces every cached group with
                            // exactly the server's list rather than merging with older rows.
                            db.dropTable(GroupBean.class);
                            db.saveAll(list);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        // The list is not shown here; queryGroupMembers calls setAdapter once the
                        // stack is exhausted.
                        queryGroupMembers();

                    }

                } else {
                    tv_noset.setVisibility(View.VISIBLE);
                    mlistview.setVisibility(View.GONE);

                }
            }

            @Override
            public void onOtherStatusData(String excdata) {
                tv_noset.setVisibility(View.VISIBLE);
                mlistview.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter over memberBeanList each time it runs and switches between the list and
     * the empty-state text depending on whether memberBeanList has entries.
     */
    private void setAdapter() {
        if (memberBeanList.size() > 0) {
            groupBeanListAdapter = new GroupBeanListAdapter(this, memberBeanList);
            mlistview.setAdapter(groupBeanListAdapter);

            tv_noset.setVisibility(View.GONE);
            mlistview.setVisibility(View.VISIBLE);
        } else {
            tv_noset.setVisibility(View.VISIBLE);
            mlistview.setVisibility(View.GONE);

        }
    }

    /**
     * Groups whose members still have to be fetched; getData fills it and each queryGroupMembers
     * call pops one.
     */
    Stack<GroupBean> stack = null;

    // 逐个查询各分组的成员并存库，全部查完后再显示列表
    private void queryGroupMembers() {
        // This is the chain's end condition: with nothing left to pop, the list is finally
        // displayed. A null stack also lands here.
        if(stack==null||stack.size()==0){
            setAdapter();
            return;
        }
        // Only one request is in flight at a time, because the next call happens only inside this
        // request's callbacks.
        final GroupBean gb = stack.pop();
        String url = URLs.queryGroupMembers(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("groupId", gb.getId() + "");
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(this) {

            @Override
            public void onSuccessData(String data) {
                if (data != null && !data.equals("[]")) {
                    Gson gson = GsonBuilderUtil.create();
                    List<MemberBean> list = gson.fromJson(data, new TypeToken<List<MemberBean>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        DbUtils db=appContext.getDbUtils();
                        try {
                            // Members are appended with saveAll; unlike groups, the member table
                            // is not dropped first. A DbException is only printed and the chain
                            // still continues.
                            db.saveAll(list);

                        } catch (DbException e) {
                            e.printStackTrace();

                        }
                        // Every branch of onSuccessData recurses, so the chain always advances to
                        // the next group whatever the response holds.
                        queryGroupMembers();

                    }else{
                        queryGroupMembers();
                    }
                }else{
                    queryGroupMembers();
                }
            }

            // On a non-success status this group is skipped and the chain moves on to the next
            // group, so setAdapter is still reached.
            @Override
            public void onOtherStatusData(String excdata) {
                queryGroupMembers();
            }
        });
    }

    /**
     * Posts a new group as a JSON body built from a GroupBean holding the department id and the
     * entered name; the accessToken travels as a query parameter.
     */
    private void CreateGroup(String name) {
        DepartmentBean departmentBean = new InitDataController(TA_GroupSet.this).getDepartment();
        final GroupBean gb = new GroupBean();
        gb.setDepartmentId(departmentBean.getId());
        gb.setName(name);
        Gson gson = GsonBuilderUtil.create();
        String jsonStr = gson.toJson(gb);
        String url = URLs.createGroup(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
        }
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {

            @Override
            public void onSuccessData(String data) {
                if (data != null && !data.equals("[]")) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        // The server-assigned id is copied onto the bean so later delete and
                        // rename calls, which send getId(), address the right group.
                        int id = jo.getInt("id");
                        gb.setId(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DbUtils db=appContext.getDbUtils();
                    try {
                        db.save(gb);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Adding to the shared list and rebuilding the adapter shows the new group;
                    // setAdapter also hides the empty-state text when this is the first group.
                    memberBeanList.add(gb);
                    setAdapter();
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears a value held on the application object when the screen closes.
        appContext.setTempAlreadyMemberList(null);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the action_save item from menu_toolbar, retitled and given the add icon, as the
        // create-group button.
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        MenuItem menuItem = menu.findItem(R.id.action_save);
        menuItem.setTitle("添加");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_add_my);
        menuItem.setIcon(drawable);
        menuItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();
        if (item.getOrder() == 0) {
            finish();
        }
        // Opens a name dialog; on confirm an empty name only shows a toast, otherwise CreateGroup
        // is called with the text.
        if (id == R.id.action_save) {

            AlertDialog.Builder dig = new AlertDialog.Builder(TA_GroupSet.this);
            dig.setTitle("创建人员分组");
            final EditText editText = new EditText(TA_GroupSet.this);
            dig.setView(editText);
            dig.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        UIHelper.ToastMessageShow("请输入分组名称");
                    } else {
                        CreateGroup(editText.getText().toString());
                    }
                }
            });
            dig.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dig.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the group's id; on a success response the group is removed from the list and from the
     * local table by id.
     */
    private void deleteGroup(final GroupBean groupBean) {
        String url = URLs.deleteGroup(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("id", groupBean.getId() + "");
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                if (data != null && !data.equals("[]")) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        int success = jo.getInt("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // List.remove(Object) matches by GroupBean's equals, so the bean from the
                    // event must compare equal to the one in the list for it to disappear.
                    memberBeanList.remove(groupBean);
                    if (memberBeanList != null && memberBeanList.size() > 0) {
                        // With groups left, an existing adapter is just given the updated list; an
                        // empty list goes through setAdapter to show the empty-state text.
                        if (groupBeanListAdapter != null) {
                            groupBeanListAdapter.updateListView(memberBeanList);
                        } else {
                            setAdapter();
                        }
                    } else {
                        setAdapter();

                    }
                    DbUtils db=appContext.getDbUtils();
                    try {
                        db.deleteById(GroupBean.class,groupBean.getId());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {


            }
        });

    }

    /**
     * Sends the group id and new name; on success the name is applied to the passed bean, to the
     * list entry with the same id, and to the local table via saveOrUpdate.
     */
    private void renameGroup(final GroupBean groupBean, final String name) {
        String url = URLs.renameGroup(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        rq.addQueryStringParameter("id", groupBean.getId() + "");
        rq.addQueryStringParameter("name", name);
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                if (data != null && !data.equals("[]")) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        int success = jo.getInt("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    groupBean.setName(name);
                    if (groupBeanListAdapter != null) {
                        for(GroupBean gb:memberBeanList){
                            // Matching by id rather than by reference updates the displayed entry
                            // even when the event's bean is a different object from the one in
                            // memberBeanList.
                            if(gb.getId().equals(groupBean.getId())){
                                gb.setName(groupBean.getName());
                                break;
                            }
                        }
                        groupBeanListAdapter.updateListView(memberBeanList);
                    } else {
                        setAdapter();
                    }
                    DbUtils db=appContext.getDbUtils();
                    try {
                        db.saveOrUpdate(groupBean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {


            }
        });

    }

    /**
     * EventBus calls onEventMainThread methods on the main thread; an Integer matching
     * Common.REQUEST_RESULTCODE_referdata only redraws the current adapter without reloading data.
     */
    public void onEventMainThread(Integer event) {
        if (Common.REQUEST_RESULTCODE_referdata == event) {
            if (groupBeanListAdapter != null) {
                groupBeanListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The map key picks the operation: the delete entry goes straight to deleteGroup, while the
     * edit entry opens a dialog prefilled with the current name. Both are handled if a map carries
     * both keys.
     */
    public void onEventMainThread(Map<Integer, GroupBean> event) {
        if (event != null) {
            final GroupBean deleteBean = event.get(Common.EVENTBUS_GROUPOPERATION_DELETE);
            if (deleteBean != null) {
                deleteGroup(deleteBean);
            }
            final GroupBean editBean = event.get(Common.EVENTBUS_GROUPOPERATION_EDIT);
            if (editBean != null) {
                AlertDialog.Builder dig = new AlertDialog.Builder(TA_GroupSet.this);
                dig.setTitle("修改人员分组名称");
                final EditText editText = new EditText(TA_GroupSet.this);
                dig.setView(editText);
                editText.setText(editBean.getName());
                dig.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            UIHelper.ToastMessageShow("请输入分组名称");
                        } else {
                            // A rename request is sent only when the new name is non-empty and
                            // differs from the current one; otherwise a toast is shown.
                            if (editBean.getName().equals(editText.getText().toString())) {
                                UIHelper.ToastMessageShow("修改名字与之前相同");
                            } else {
                                renameGroup(editBean, editText.getText().toString());
                            }
                        }
                    }
                });
                dig.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dig.show();

            }
        }

    }
}
