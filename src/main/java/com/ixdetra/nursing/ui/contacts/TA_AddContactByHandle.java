/*
 * Collects a name, phone number and position for a new department member, checks the locally
 * stored employees for the same number, and posts the new member to the server. A save tap in the
 * toolbar runs the duplicate check first, then checkInfo for empty fields, then AddNurseData.
 * AddNurseData normalizes the number, builds an EmployesBean and sends it as JSON. The bean is
 * written to the local database, an event is broadcast to other screens and the activity closes
 * only after the server replies with an id.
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

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TA_AddContactByHandle extends NA_ToolbarActivity {


    @ViewInject(R.id.et_name)
    EditText et_name;

    @ViewInject(R.id.et_mobile)
    EditText et_mobile;

    /**
     * The selected position is sent unchanged as the member's level, so the first entry gives
     * level 0.
     */
    @ViewInject(R.id.sp_position)
    AppCompatSpinner sp_position;


    @Override
    protected int getLayoutResource() {
        return R.layout.add_number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the text title view and blanks the toolbar's own title, so the fixed heading set
        // below is the only title displayed.
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("添加护士");
        setToolbarBackClose(R.mipmap.tab_no);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {

            // The whole locally stored employee list is loaded on every save tap to look for an
            // entry with the same number.
            EmployesController employesController = new EmployesController(this);
            List<EmployesBean> mEmployeBeans = employesController.getEmployesAllList();

            // Compares the trimmed text, with +86, spaces and dashes stripped as in AddNurseData,
            // with each stored telephone.
            String input = et_mobile.getText().toString().trim();
            if (input.startsWith("+86")) {
                input = input.substring(3);
            }
            // Example: "+86 123-4567" becomes "1234567" here, the same form AddNurseData stores,
            // so the same number typed with or without the prefix or separators is caught.
            input = input.replace(" ", "").replace("-", "");
            boolean isexist = false;
            // A null list from the controller is treated as having no contacts, so the check
            // passes.
            if (mEmployeBeans != null) {
                for (EmployesBean eb : mEmployeBeans) {
                    if (eb.getTelephone() != null && eb.getTelephone().equals(input)) {
                        isexist = true;
                        break;
                    }
                }
            }

            // A match shows an information dialog and stops there; neither the form check nor any
            // request runs.
            if (isexist) {
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
                alertdialog.setMessage("该用户已在联系人列表中，不能重复添加!");
                alertdialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertdialog.show();

            } else {
                checkInfo();
            }

        }
        // Checked separately from the save branch, so any item whose order is 0 finishes the
        // activity whether or not it was the save item.
        if (item.getOrder() == 0) {
            finish();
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

        // Only the first empty field gets an error: with both fields empty, just the name field is
        // marked and focused. The number is passed on with its separators, and AddNurseData
        // normalizes it.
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
            AddNurseData(name, mobile);
        }

    }


    /////////////////////数据部分/////////////////////


    private void AddNurseData(final String name, final String mobile) {


        // The new member is attached to the department stored locally, and that department's id
        // goes into the request body.
        DepartmentBean departmentBean = new InitDataController(this).getDepartment();

        final EmployesBean bean = new EmployesBean();
        bean.setDepartmentId(departmentBean.getId());
        bean.setRealName(name);

        String s = mobile;
        if (mobile.startsWith("+86")) {
            s = mobile.substring(3, mobile.length());
        }
        s = s.replace(" ", "").replace("-", "");

        // parseLong throws on any remaining non-digit, and on values too large for a long. The
        // number is stored as typed, so "0571" keeps its leading zero.
        try {
            Long num = Long.parseLong(s);
            bean.setTelephone(s);
        } catch (Exception e) {
            UIHelper.ToastMessageShow("联系人号码格式不对，请在手机通讯录中修改。");
            return;
        }

        // Level comes from the spinner position, while jobLevel is always 200 and status always 1
        // for members added on this screen.
        bean.setLevel(sp_position.getSelectedItemPosition());
        bean.setJobLevel(200);
        bean.setStatus(1);

        // The bean is serialized with the app's shared Gson configuration and sent as a UTF-8 JSON
        // body. The access token travels as a query parameter, not in the body.
        Gson gson = GsonBuilderUtil.create();
        String jsonStr = gson.toJson(bean);

        String url = URLs.addEmploye(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {

        }
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // The reply must be a JSON object with an integer "id", which becomes both the
                // local id and orderId. If it is missing or the database save throws, the
                // exception is only printed, and the event, analytics count and finish are
                // skipped, though the success toast has already shown.
                UIHelper.ToastMessage(TA_AddContactByHandle.this, "添加成功!");

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int id = jsonObject.getInt("id");
                    bean.setId(id);
                    bean.setOrderId(id);
                    TA_AddContactByHandle.this.appContext.getDbUtils().save(bean);
                    EventBus.getDefault().post(Common.EVENTBUS_ADDNURSE_SUCCESS);
                    MobclickAgent.onEventValue(TA_AddContactByHandle.this.appContext, "addEmploye", null, 1);
                    TA_AddContactByHandle.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onOtherStatusData(String excdata) {


            }
        });

    }


}
