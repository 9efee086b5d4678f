/*
 * Lets the user pick employees from the local employee table in one of two modes, chosen by the
 * "groupBean" extra. Without a group, the user's own entry is removed, a select-all row is shown,
 * and saving posts the checked list on EventBus and closes. With a group, employees already in the
 * cached member set are marked added so taps ignore them. Saving then sends each checked employee
 * to the add-member endpoint one request at a time, storing each accepted member locally before
 * posting a refresh event and a summary toast. getSelectedSubModels fills the stack field that
 * addMember then drains.
 */
package com.ixdetra.nursing.ui.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ChooseEmployesAdapter;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.bean.MemberBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeSet;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class TA_EmployesChooseList extends NA_ToolbarActivity implements AdapterView.OnItemClickListener {


    private ListView mNurseListView;
    private ChooseEmployesAdapter mAdapter;
    @ViewInject(R.id.iv_nodata)
    protected ImageView iv_nodata;
    @ViewInject(R.id.ckb_all)
    protected CheckBox ckb_all;
    @ViewInject(R.id.lly_all)
    protected LinearLayout lly_all;

    /**
     * Null selects the pick-and-return mode; non-null selects the add-to-group mode and supplies
     * the group id for each member sent.
     */
    GroupBean groupBean;
    @ViewInject(R.id.tv_review_lert)
    protected TextView tv_review_lert;
    @ViewInject(R.id.tv_hosname)
    protected TextView tv_hosname;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_employeslist;
    }

    /**
     * Rebuilt on every save press, so a second press starts a fresh batch from the current checks.
     */
    Stack<EmployesBean> stack = null;//待提交的人员
    /**
     * Counts requests whose transport failed in the current batch; reset just before addMember
     * starts.
     */
    int failedCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        // An absent extra leaves groupBean null, which switches the screen to pick-and-return mode
        // with the generic title.
        groupBean = (GroupBean) getIntent().getSerializableExtra("groupBean");
        if (groupBean != null) {
            mRepleace_toolbar.setText(groupBean.getName());
        } else {
            mRepleace_toolbar.setText("人员选择");
        }
        setToolbarBackClose(R.mipmap.tab_back);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void initView() {
        mNurseListView = (ListView) findViewById(R.id.nurselist);
        mNurseListView.setOnItemClickListener(this);
        EmployesController controller = new EmployesController(this);
        List<EmployesBean> employesList = controller.getEmployesList();
        // A null list shows the no-data image; an empty but non-null list still shows an empty
        // list view.
        if (employesList != null) {

            if (groupBean != null) {
                // 已在组内的人员标记为已添加
                TreeSet<MemberBean> selectlist = appContext.getTempAlreadyMemberList();
                if (selectlist != null && selectlist.size() > 0) {
                    for (EmployesBean eb : employesList) {
                        for (MemberBean mb : selectlist) {
                            if (eb.getId().equals(mb.getEmployeId())) {
                                eb.setAdded(true);
                            }
                        }
                    }
                }
            } else {
                deletelistByUserSelf(employesList);
            }
            mAdapter = new ChooseEmployesAdapter(this, employesList);
            mNurseListView.setAdapter(mAdapter);
            iv_nodata.setVisibility(View.GONE);
            mNurseListView.setVisibility(View.VISIBLE);
        } else {
            iv_nodata.setVisibility(View.VISIBLE);
            mNurseListView.setVisibility(View.GONE);
        }
        if (groupBean == null) {
            lly_all.setVisibility(View.VISIBLE);
            // Applies the check state to every row of the adapter's list and refreshes, so the
            // select-all box overrides individual taps.
            ckb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (mAdapter != null) {
                            List<EmployesBean> employesBeanList = mAdapter.getList();
                            for (EmployesBean bean : employesBeanList) {
                                bean.setChecked(true);
                            }
                            mAdapter.updateListView(employesBeanList);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (mAdapter != null) {
                            List<EmployesBean> employesBeanList = mAdapter.getList();
                            for (EmployesBean bean : employesBeanList) {
                                bean.setChecked(false);
                            }
                            mAdapter.updateListView(employesBeanList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            // Tapping anywhere on the row flips the checkbox, which fires the listener above.
            lly_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (ckb_all.isChecked()) {
                        ckb_all.setChecked(false);
                    } else {
                        ckb_all.setChecked(true);
                    }
                }
            });
        } else {
            lly_all.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            List<EmployesBean> selectlist = getSelectedSubModels();
            // The stack holds the same rows as the returned list, so a non-empty stack means at
            // least one row is checked.
            if (stack != null && stack.size() > 0) {
                if (groupBean == null) {
                    Hashtable<Integer, List<EmployesBean>> event = new Hashtable<>();
                    // Subscribers receive a Hashtable with the checked list under
                    // EVENTBUS_KEY_SEND_EMPLOYES; this mode makes no request.
                    event.put(Common.EVENTBUS_KEY_SEND_EMPLOYES, selectlist);
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    // Reset before the first request so counts from an earlier batch do not carry
                    // over.
                    failedCount = 0;
                    addMember();
                }
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(TA_EmployesChooseList.this);
                builder1.setMessage("没有选中任何记录");
                builder1.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                builder1.show();
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar back arrow closes without saving and plays the slide-out animation.
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Returns null when there is no adapter or its list is empty, but always replaces the stack.
     * Rows are pushed in list order and popped in reverse, so with rows A, B and C checked,
     * addMember sends C, then B, then A.
     */
    private ArrayList<EmployesBean> getSelectedSubModels() {
        stack = new Stack<>();
        ArrayList<EmployesBean> list = null;
        if (mAdapter != null) {
            if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                list = new ArrayList<>();
                for (EmployesBean model : mAdapter.getList()) {
                    if (model.isChecked()) {
                        list.add(model);
                        stack.push(model);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Removes only the first row whose userId equals the logged-in user's id, then stops; rows
     * with a null userId are skipped.
     */
    private void deletelistByUserSelf(List<EmployesBean> nurseShiftModels) {
        Iterator<EmployesBean> iter = nurseShiftModels.iterator();
        while (iter.hasNext()) {
            EmployesBean s = iter.next();
            if (s.getUserId() != null) {
                if (s.getUserId().equals(appContext.getUserBean().getId())) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap flips the checked flag on the bean itself, which getSelectedSubModels later
        // reads.
        EmployesBean sortBean = (EmployesBean) parent.getItemAtPosition(position);
        // Rows already in the group cannot be toggled, so they can never join the selection.
        if (!sortBean.isAdded()) {
            if (sortBean.isChecked()) {
                sortBean.setChecked(false);
            } else {
                sortBean.setChecked(true);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    //弹出一条记录提交到服务器，成功后保存到数据库，再处理下一条
    private void addMember() {

        // Each call pops one member, and the next one is sent only from the success callback, so
        // requests run one at a time. A failure goes to onOtherStatusData, which counts it and
        // moves on to the next member.
        if (stack != null && stack.size() != 0) {
            // Captured as final so the callbacks below can fill in and save this same member.
            final EmployesBean gb = stack.pop();
            final MemberBean mb = new MemberBean();
            InitDataController idc = new InitDataController(this);
            // The department id comes from the locally stored department, not from the employee.
            DepartmentBean departmentBean = idc.getDepartment();
            mb.setDepartmentId(departmentBean.getId());
            mb.setEmployeId(gb.getId());
            mb.setGroupId(groupBean.getId());
            final String url = URLs.addMember(this);
            Gson gson = GsonBuilderUtil.create();
            String jsonStr = gson.toJson(mb);
            RequestParams rq = new RequestParams();
            rq.addHeader("Content-Type", "application/json");
            try {
                StringEntity entity = new StringEntity(jsonStr, "UTF-8");
                rq.setContentType("application/json;charset=utf-8");
                rq.setBodyEntity(entity);
            } catch (UnsupportedEncodingException e) {
            }
            // The access token travels as a query parameter while the member is sent as a JSON
            // body.
            rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
            Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
                @Override
                public void onSuccessData(String data) {

                    // A null or "[]" reply is neither saved nor counted in failedCount; the chain
                    // simply moves on.
                    if (data != null && !data.equals("[]")) {

                        try {
                            // The server id is copied onto the member before the local save so the
                            // stored row carries it; if the reply has no id, the member is saved
                            // without one.
                            int id = new JSONObject(data).getInt("id");
                            mb.setId(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A failed local save is only logged; the member stays added on the
                            // server and the chain continues.
                            appContext.getDbUtils().save(mb);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        addMember();
                    } else {
                        addMember();
                    }
                }

                @Override
                public void onOtherStatusData(String excdata) {
                    failedCount++;
                    addMember();
                }
            });
        } else {
            //刷新数据
            EventBus.getDefault().post(Common.REQUEST_RESULTCODE_referdata);
            // failedCount covers only transport failures, so with 3 selected and 1 transport
            // failure the toast reports 1, and an empty reply still counts as added.
            if (failedCount > 0) {
                UIHelper.ToastMessageShow("有" + failedCount + "人添加失败");
            } else {
                UIHelper.ToastMessageShow("添加成功");
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
