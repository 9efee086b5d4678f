/*
 * Edits one ClassBean that arrives in the intent, shows its fields in text boxes and a stop
 * checkbox, then saves the changes. onCreate reads the serializable "classbean" extra, and iniData
 * copies it into the views. The checkbox listener writes the status straight back into that same
 * bean. The save menu item runs checkInfo, which requires the name and abbreviation, and then
 * updataClassData copies the texts into the bean and POSTs it as JSON. On a non-empty reply the
 * bean is stored in the local database, the screen closes and a success event is posted on
 * EventBus.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class TA_EditClass extends NA_ToolbarActivity {

    @ViewInject(R.id.et_classname)
    EditText et_classname;

    @ViewInject(R.id.rll_classstop)
    RelativeLayout rll_classstop;

    @ViewInject(R.id.et_subname)
    EditText et_subname;

    @ViewInject(R.id.et_starttime)
    EditText et_starttime;

    @ViewInject(R.id.et_endtime)
    EditText et_endtime;

    @ViewInject(R.id.et_maxnumber)
    EditText et_maxnumber;
    @ViewInject(R.id.et_manhour)
    EditText et_manhour;
    @ViewInject(R.id.rb_classstop)
    CheckBox rb_classstop;




    /**
     * The single bean being edited: the checkbox listener and updataClassData both change it in
     * place, and that same object is serialized to JSON and saved to the database.
     */
    ClassBean classBean;
    @Override
    protected int getLayoutResource() {
        return R.layout.edit_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("班次编辑");
        setToolbarBackClose(R.mipmap.tab_no);
        try {
            classBean=  (ClassBean)getIntent().getSerializableExtra("classbean");
            iniData();
        }catch (Exception e){}


    }

    private void iniData(){
        et_classname.setText(classBean.getName());
        et_subname.setText(classBean.getAbstractName());
        et_starttime.setText(classBean.getStartTime());
        et_endtime.setText(classBean.getEndTime());
        // Member count and man-hour are boxed values that may be null; a null leaves the field as
        // the layout set it, otherwise + "" turns e.g. a man-hour of 8f into "8.0".
        if (classBean.getMemeberCount()!=null){
            et_maxnumber.setText(classBean.getMemeberCount() + "");
        }
        if (classBean.getManHour()!=null){
            et_manhour.setText(classBean.getManHour() + "");
        }
        // Status 1 leaves the box unchecked, any other non-null value (e.g. 0) checks it, and null
        // leaves it unchecked.
        if (classBean.getStatus()!=null){
            rb_classstop.setChecked((classBean.getStatus()!=1));
        }else {
            rb_classstop.setChecked(false);
        }
        // The listener is attached only after the initial setChecked, so loading the screen does
        // not write a status; afterwards checked maps to 0 and unchecked to 1.
        rb_classstop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    classBean.setStatus(0);
                }else {
                    classBean.setStatus(1);
                }
            }
        });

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

        // Save only starts validation; the request itself is sent from updataClassData.
        if (item.getItemId()==R.id.action_save){
            checkInfo();
        }

        // Any item whose order is 0 closes the screen.
        if (item.getOrder()==0){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private  void  checkInfo(){
        String username=    et_classname.getText().toString().trim();
        String pass_first=    et_subname.getText().toString().trim();
        String pass_second=    et_starttime.getText().toString().trim();
        String pass_third=    et_endtime.getText().toString().trim();
        String pass_forth=    et_maxnumber.getText().toString().trim();
        String pass_five=    et_manhour.getText().toString().trim();


        boolean cancel = false;
        View focusView = null;
        // Only the first empty required field gets an error, because the abbreviation is checked
        // only when the name is filled; times, member count and man-hour may be empty.
        if (TextUtils.isEmpty(username)) {
            et_classname.setError("班次名称不能为空");
            focusView = et_classname;
            cancel = true;
        }else if (TextUtils.isEmpty(pass_first)) {
            et_subname.setError("班次简称不能为空");
            focusView = et_subname;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            updataClassData(username,pass_first,pass_second,pass_third,pass_forth,pass_five);

        }
    }


    private void  updataClassData(String username,String pass_first,String pass_second,String pass_third,String pass_forth,String pass_five){
        classBean.setName(username);
        classBean.setAbstractName(pass_first);
        classBean.setStartTime(pass_second);
        classBean.setEndTime(pass_third);
        // Each value is parsed in its own try, so an empty field such as "" keeps only its own
        // earlier value.
        try
        {
            classBean.setMemeberCount(Integer.parseInt(pass_forth));
        }catch (Exception e){
        }
        try
        {
            classBean.setManHour(Float.parseFloat(pass_five));
        }catch (Exception e){

        }

        // The bean is serialized only after all fields are copied in, so the JSON also carries the
        // status set through the checkbox.
        Gson gson = GsonBuilderUtil.create();

        String jsonStr = gson.toJson(classBean);

        String url = URLs.updateClass(this);

        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type","application/json");
        StringEntity entity = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so the body keeps non-ASCII
            // names intact and the catch is not reached in practice.
            entity = new StringEntity(jsonStr,"UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }

        // The access token goes in the query string, not in the JSON body.
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());


        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // A null or "[]" reply saves nothing and leaves the screen open.
                if (data != null && !data.equals("[]")) {

                    try{
                        // A database failure is only printed; the toast, finish and event still
                        // follow.
                        appContext.getDbUtils().saveOrUpdate(classBean);
                    }catch (DbException e) {
                        e.printStackTrace();
                    }

                    UIHelper.ToastMessage(TA_EditClass.this,"编辑成功!");

                    finish();
                    // The event goes out through EventBus, which does not depend on this activity,
                    // so it is still delivered after finish().
                    EventBus.getDefault().post(Common.EVENTBUS_ADDClASS_SUCCESS);
                }
            }

            @Override
            public void onOtherStatusData(String excdata) {
            }
        });


    }

}
