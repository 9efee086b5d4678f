/*
 * Edits or removes an existing department member passed in through the intent extra "employebean".
 * onCreate reads that bean and the locally stored department, and initData fills the form, mapping
 * the stored jobLevel (100 to 700 in steps of 100) to a spinner position. Saving validates the
 * fields, then saveEmployes posts the changes and writes the updated bean to the local database
 * once the server accepts them. The remove row asks for confirmation before
 * deleteEmployeByDepartment asks the server to drop the member and deletes the local row. Both
 * paths post the same EventBus event so list screens can refresh, then close.
 */
package com.ixdetra.nursing.ui.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class TA_EditContactPerson extends NA_ToolbarActivity {


    /**
     * This is null when the activity starts without the extra, and initData, saveEmployes and the
     * remove handler then each do nothing.
     */
    EmployesBean mEmployBean;


    /**
     * Read once in onCreate; only its name is used, for display.
     */
    DepartmentBean departmentBean;

    @ViewInject(R.id.et_name)
    EditText et_name;

    @ViewInject(R.id.et_mobile)
    EditText et_mobile;

    @ViewInject(R.id.sp_position)
    AppCompatSpinner sp_position;


    @ViewInject(R.id.tv_department)
    TextView tv_department;


    @ViewInject(R.id.rl_setnuserhead)
    RelativeLayout rl_setnuserhead;


    @ViewInject(R.id.rl_cullmember)
    RelativeLayout rl_cullmember;


    @Override
    protected int getLayoutResource() {
        return R.layout.edit_number;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("编辑护士");
        setToolbarBackClose(R.mipmap.tab_no);

        // The extra must hold a serializable EmployesBean; a value of another type would fail this
        // cast.
        mEmployBean = (EmployesBean) getIntent().getSerializableExtra("employebean");
        departmentBean = new InitDataController(this).getDepartment();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        if (mEmployBean != null) {
            et_name.setText(mEmployBean.getRealName());
            et_mobile.setText(mEmployBean.getTelephone());

            // Example: jobLevel 300 selects position 2. Any value outside 100..700 or not a
            // multiple of 100, such as 250, falls back to position 0.
            if (mEmployBean.getJobLevel() == 100) {
                sp_position.setSelection(0);
            } else if (mEmployBean.getJobLevel() == 200) {
                sp_position.setSelection(1);
            } else if (mEmployBean.getJobLevel() == 300) {
                sp_position.setSelection(2);
            } else if (mEmployBean.getJobLevel() == 400) {
                sp_position.setSelection(3);
            } else if (mEmployBean.getJobLevel() == 500) {
                sp_position.setSelection(4);
            } else if (mEmployBean.getJobLevel() == 600) {
                sp_position.setSelection(5);
            } else if (mEmployBean.getJobLevel() == 700) {
                sp_position.setSelection(6);
            } else {
                sp_position.setSelection(0);
            }
            // The department name is shown only when a member bean was passed.
            tv_department.setText(departmentBean.getName());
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
            checkInfo();
        }
        // Any item with order 0 closes the screen with a slide-right animation. This check is
        // separate from the save branch.
        if (item.getOrder() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * check info
     */
    private void checkInfo() {

        String name = et_name.getText().toString().trim();
        String mobile = et_mobile.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Only the first empty field is flagged. The phone is passed on as typed, with no prefix
        // or separator stripping.
        if (TextUtils.isEmpty(name)) {
            et_name.setError("姓名不能为空");
            focusView = et_name;
            cancel = true;
        } else if (TextUtils.isEmpty(mobile)) {
            et_mobile.setError("电话号码不能为空");
            focusView = et_mobile;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            saveEmployes(name, mobile);
        }

    }


    /** 获取选择的职位
     * @param position
     * @return
     */
    private int getSelectNumber(int position) {
        // Inverse of the mapping in initData: position 4 gives 500. Any position outside 0..6,
        // including -1 when nothing is selected, gives 100.
        switch (position) {
            case 0:
                return 100;
            case 1:
                return 200;
            case 2:
                return 300;
            case 3:
                return 400;
            case 4:
                return 500;
            case 5:
                return 600;
            case 6:
                return 700;
            default:
                return 100;
        }
    }


    /**
     * 保存修改护士信息
     *
     * @param name
     * @param mobile
     */
    private void saveEmployes(final String name, final String mobile) {

        if (mEmployBean == null) {
            return;
        }
        // Only id, realName, telephone and level are sent. Level is the raw spinner position, so
        // position 3 sends level 3 while the local bean gets jobLevel 400 from getSelectNumber.
        JsonObject jo = new JsonObject();
        jo.addProperty("id", mEmployBean.getId());
        jo.addProperty("realName", name);
        jo.addProperty("telephone", mobile);
        jo.addProperty("level", Integer.valueOf(sp_position.getSelectedItemPosition()));

        // The in-memory bean is changed before the request is sent, but the database is written
        // only in onSuccessData, so a failed request leaves the stored row as it was.
        mEmployBean.setRealName(name);
        mEmployBean.setTelephone(mobile);
        mEmployBean.setJobLevel(getSelectNumber(sp_position.getSelectedItemPosition()));

        String url = URLs.updataEmploye(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {

        }
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                try {
                    // saveOrUpdate writes the bean under its id, inserting it if no row exists. A
                    // database error is only printed, and the toast, event and finish still run.
                    TA_EditContactPerson.this.appContext.getDbUtils().saveOrUpdate(mEmployBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UIHelper.ToastMessage(TA_EditContactPerson.this, "保存成功!");
                EventBus.getDefault().post(Common.EVENTBUS_ADDNURSE_SUCCESS);
                TA_EditContactPerson.this.finish();

            }

            @Override
            public void onOtherStatusData(String excdata) {


            }
        });
    }


    @OnClick({R.id.rl_cullmember})
    public void rl_cullmember(View v) {

        if (mEmployBean == null) {
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("提示");
        // The confirmation names the member, and Cancel just closes the dialog.
        builder1.setMessage("是否确认将 " + mEmployBean.getRealName() + " 移出科室，移出后将无法再给该成员排班？");
        builder1.setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder1.setPositiveButton(
                "确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        // The numeric id is sent as a string query value.
                        deleteEmployeByDepartment("" + mEmployBean.getId());
                    }
                });

        builder1.show();
    }


    /**
     * 删除科室成员
     */
    private void deleteEmployeByDepartment(final String id) {

        String url = URLs.removeEmploye(this);
        RequestParams params = new RequestParams();
        // Removal sends no JSON body; the id and the access token both go in as query parameters.
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, params, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessageShow("移出成功!");
                try {
                    // The local row is deleted only after the server confirms. A database error is
                    // printed and the screen still closes.
                    TA_EditContactPerson.this.appContext.getDbUtils().deleteById(EmployesBean.class, id);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(Common.EVENTBUS_ADDNURSE_SUCCESS);
                TA_EditContactPerson.this.finish();
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }

        });

    }

}
