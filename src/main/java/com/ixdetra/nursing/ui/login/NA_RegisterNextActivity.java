/*
 * Second registration step. It receives the UserModel built on the first screen through the
 * usermodelData extra, asks for a head nurse's phone number and looks that person up on the
 * server. When the response carries nurse data and reports success, both models go to the
 * confirmation screen and this activity finishes; otherwise the server's message is shown. The
 * submit button is bound to the phone field, and initData prepares a common dialog with an OK path
 * to login.
 */
package com.ixdetra.nursing.ui.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.LoginEditText;
import com.ixdetra.nursing.inner.ViewStyleUtil;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ObjectResModelRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NA_RegisterNextActivity extends NA_ToolbarActivity implements View.OnClickListener {

    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @ViewInject(R.id.loginButton) Button loginButton;
    @ViewInject(R.id.mobile) LoginEditText nurseheadphone;

    public static String REGIST_TIP = "注册 Acme 账号表示您已同意<font color=\"#3bbd79\">《Acme服务条款》</font>";
    @ViewInject(R.id.segment_control) Dialog alertDialog;

     /**
      * Data from the first screen, read from the intent in initData and passed on unchanged
      * together with the head nurse that was looked up.
      */
     UserModel userModel;
    @Override
    protected int getLayoutResource() {
        return R.layout.registernext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // Screen title goes on the replacement toolbar text, as on the first screen.
        mRepleace_toolbar.setText("护士长手机号");
        setToolbarBackClose(R.mipmap.tab_back);
        EventBus.getDefault().register(this);
        initData();
    }

    private void initData() {

        // Only the phone field is bound to the submit button on this screen.
        ViewStyleUtil.editTextBindButton(loginButton,nurseheadphone);

        // Builds the already-registered dialog with this activity as its listener, so its buttons
        // arrive in onClick.
        alertDialog = UIHelper.getCommonDialog(this,"该手机号已经注册Acme护士账号!",this,this);
        userModel = (UserModel)getIntent().getSerializableExtra("usermodelData");
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Integer value) {
        if (value != null && value == com.ixdetra.nursing.common.Common.referdata){
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean result = true;
        if(item.getItemId() == android.R.id.home) {
            setResult(Common.REQUEST_RESULTCODE_referdata);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onBackPressed() {
        setResult(com.ixdetra.nursing.common.Common.REQUEST_RESULTCODE_referdata);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }


    @OnClick(R.id.loginButton)
    public void loginButton(View view){

        getNurseByPhone();

    }


    /**
     * 根据手机号，获取护士信息
     */
    private void getNurseByPhone() {
        String url = URLs.HTTP_getNurseByPhone(this);
        final RequestParams rq = new RequestParams();
        // GET with the entered head nurse phone as the telphone query parameter.
        rq.addQueryStringParameter("telphone",nurseheadphone.getTextString());

        Client.getInstance().send(HttpRequest.HttpMethod.GET,url, rq,new ObjectResModelRequestCallBack(this) {
            @Override
            public void onResModelExceptDate(ResModel resModel, String objData) {
                UserModel nursehead = null;
                // objData is the raw JSON of the response's data part. When it is null, nursehead
                // stays null and the failure branch runs even if success is true.
                if (objData != null){
                    Gson gson = GsonBuilderUtil.create();
                    nursehead = gson.fromJson(objData, UserModel.class);
                }

                // Moving on needs both a parsed nurse and a success flag; finishing keeps back
                // from returning to this step.
                if (nursehead != null && resModel.getSuccess()){
                    UIHelper.enterRegisterOkActivity(NA_RegisterNextActivity.this,userModel,nursehead);
                    finish();
                }
                else{
                    // On failure the server message is shown, and dismissing it leaves the user
                    // here to correct the number.
                    new android.support.v7.app.AlertDialog.Builder(NA_RegisterNextActivity.this).setTitle("提示").setMessage(resModel.getMsg()) .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

    }

    /**
     * OK dismisses the dialog and opens login; cancel only dismisses it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                alertDialog.dismiss();
                UIHelper.enterLoginActivity(NA_RegisterNextActivity.this);

                break;
            case R.id.btn_cancel:
                alertDialog.dismiss();
                break;
        }
    }

    /**
     * Same SMS parsing as on the first screen, except that it only logs whether a four-digit code
     * was found and fills no field.
     */
    public class MySMSMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ((intent != null) && (intent.getAction() != null) && ("android.provider.Telephony.SMS_RECEIVED".compareToIgnoreCase(intent.getAction()) == 0)) {
                // Each pdus element is one raw PDU; their bodies are joined in order before the
                // four-digit search.
                Object[] pduArray = (Object[]) intent.getExtras().get("pdus");
                SmsMessage[] messages = new SmsMessage[pduArray.length];
                for (int i = 0; i < pduArray.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pduArray[i]);
                }

                StringBuilder sb = new StringBuilder();
                for (SmsMessage cur : messages) {
                    sb.append(cur.getDisplayMessageBody());
                }

                Log.d("MySMSMonitor", "SMS Message Received.");
                Pattern pattern = Pattern.compile("\\d{4}");
                Matcher matcher = pattern.matcher(sb.toString());
                if (matcher.find()) {
                    Log.d("MySMSMonitor", "code found.");
                }
                else {
                    Log.d("MySMSMonitor", "not find.");
                }
            }
        }
    }
}
