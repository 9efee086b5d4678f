/*
 * Runs the registration form for two roles picked with a segment control: index 0 sends the full
 * form, including hospital and department, straight to the register endpoint, while any other
 * index first checks the SMS code with the server and then carries the entered data to a follow-up
 * screen. A broadcast receiver, registered in onCreate and released in onDestroy, watches incoming
 * SMS and fills the code field automatically. The submit button checks the password rule before
 * either request is sent. Both requests go through the shared Client, and their callbacks act only
 * when the server reports success. A common dialog whose buttons land in onClick offers to go to
 * login when a phone number is already registered.
 */
package com.ixdetra.nursing.ui.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.ixdetra.nursing.expview.ValidePhoneView;
import com.ixdetra.nursing.expview.segmentcontrol.SegmentControl;
import com.ixdetra.nursing.inner.ViewStyleUtil;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NA_RegisterActivity extends NA_ToolbarActivity implements View.OnClickListener {

    /**
     * Broadcast action for incoming SMS, used to build the receiver's IntentFilter in onCreate.
     */
    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * HTML shown in the clause line through Html.fromHtml, so the font tag colours the terms
     * title.
     */
    public static String REGIST_TIP = "注册账号表示您已同意<font color=\"#3bbd79\">《服务条款》</font>";

    MySMSMonitor smsReceiver;

    @ViewInject(R.id.nursename) LoginEditText nursename;
    @ViewInject(R.id.emailEdit) LoginEditText emailEdit;
    @ViewInject(R.id.captchaEdit) LoginEditText captchaEdit;
    @ViewInject(R.id.setPassword) LoginEditText setPassword;
    @ViewInject(R.id.sendCode) ValidePhoneView sendCode;
    @ViewInject(R.id.loginButton) Button loginButton;
    @ViewInject(R.id.textClause) TextView textClause;

    @ViewInject(R.id.hospitalname) LoginEditText hospitalname;
    @ViewInject(R.id.depatmentname) LoginEditText depatmentname;

    @ViewInject(R.id.segment_control) SegmentControl segment_control; // 切换控件

    /**
     * Role chosen in the segment control, holding the last clicked index; 0 sends the submit
     * button to RegisterAccount and any other value sends it to NurseRegisterAccount.
     */
    private int nurseType = 0;
    /**
     * Already-registered prompt built in initData; this activity is passed as its listener, so its
     * buttons reach onClick.
     */
    Dialog alertDialog;
    /**
     * Pulls a verification code out of incoming SMS and writes it into captchaEdit; as an inner
     * class it reaches the activity's views directly.
     */
    public class MySMSMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Compares the action ignoring case, and skips a null intent or a null action.
            if ((intent != null) && (intent.getAction() != null) && ("android.provider.Telephony.SMS_RECEIVED".compareToIgnoreCase(intent.getAction()) == 0)) {
                // Each element of the pdus extra is one raw PDU, and a long message can arrive as
                // several, so all are decoded and their bodies joined in order before the search.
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
                // Takes the first run of four consecutive digits anywhere in the text; for a body
                // such as "code 5821, valid for 5 min" the match is 5821. With no match the field
                // is left as it was.
                Pattern pattern = Pattern.compile("\\d{4}");
                Matcher matcher = pattern.matcher(sb.toString());
                if (matcher.find()) {
                    Log.d("MySMSMonitor", "code found.");
                    captchaEdit.setText(matcher.group());
                }
                else {
                    Log.d("MySMSMonitor", "not find.");
                }
            }
        }
    }




    @Override
    protected int getLayoutResource() {
        return R.layout.register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the toolbar with an empty built-in title and puts the screen title in the
        // replacement text view instead.
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mRepleace_toolbar.setText(R.string.title_activity_na_register);
        setToolbarBackClose(R.mipmap.tab_back);
        // Registered here and unregistered in onDestroy; the SMS receiver below follows the same
        // pairing.
        EventBus.getDefault().register(this);
        initData();

        smsReceiver = new MySMSMonitor();
        registerReceiver(smsReceiver, new IntentFilter(ACTION));


    }

    private void initData() {
        textClause.setText(Html.fromHtml(REGIST_TIP));
        // The send-code view gets emailEdit as its phone source; that field's text is what both
        // requests send as the phone number.
        sendCode.setEditPhone(emailEdit);

        // Switching roles rebinds the submit button to the fields needed in that mode: index 0
        // includes hospital and department and labels the button 注册, while any other index hides
        // those two fields, leaves them out of the binding and labels it 下一步.
        segment_control.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                nurseType = index;
                segment_control.setSelectedIndex(index);
                if (index == 0){
                    ViewStyleUtil.editTextBindButton(loginButton,emailEdit, nursename,captchaEdit, setPassword,hospitalname,depatmentname);
                    hospitalname.setVisibility(View.VISIBLE);
                    depatmentname.setVisibility(View.VISIBLE);
                    loginButton.setText("注册");

                }else{
                    ViewStyleUtil.editTextBindButton(loginButton,emailEdit, nursename,captchaEdit, setPassword);
                    loginButton.setText("下一步");
                    hospitalname.setVisibility(View.GONE);
                    depatmentname.setVisibility(View.GONE);
                }
            }
        });
        // Starts on index 0, which matches nurseType's initial value.
        segment_control.setSelectedIndex(0);

        alertDialog = UIHelper.getCommonDialog(this,"该手机号已经注册Acme护士账号!",this,this);
    }


    @Override
    public void onStop() {
        // Forwarded before super so the send-code view can stop its own work when the screen is no
        // longer visible.
        sendCode.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null){
            unregisterReceiver(smsReceiver);
        }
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
        if (nurseType == -1) {
            UIHelper.ToastMessage(this, "请选择您的角色");
            return;
        }

        // Accepts 6 to 16 letters and digits with at least one of each; "abc123" and "a1b2c3" pass,
        // all-letter input fails.
        if (!setPassword.getText().toString().matches("(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{6,16}")) {
            UIHelper.ToastMessage(this, "密码请输入6-16位数字和字母组合");
            return;
        }
        // 0 registers directly; every other value goes through code verification and the next
        // screen.
        if (nurseType == 0){
            RegisterAccount();
        }
        else{
            NurseRegisterAccount();
        }
    }

    /**
     * 护士用户注册
     */
    private void NurseRegisterAccount() {

        // GET with only the SMS code and the phone number as query parameters; the rest of the
        // form is held back until the next screen.
        String url = URLs.HTTP_verificationCodes(this);
        final RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("msgContent",captchaEdit.getTextString());
        rq.addQueryStringParameter("telphone", emailEdit.getTextString());

        Client.getInstance().send(HttpRequest.HttpMethod.GET,url, rq,new SimpleRequestCallBack(this) {
            @Override
            public void onOK(ResModel resModel) {
                // On success the whole form is packed into a UserModel and handed to the next
                // screen. That includes hospital and department, which are hidden in this mode and
                // carry whatever text they last held. Finishing afterwards keeps back from
                // returning to this form.
                if (resModel.getSuccess()){
                    // 下一步
                    UserModel userModel = new UserModel();
                    userModel.setDepartment(depatmentname.getTextString());
                    userModel.setTelephone(emailEdit.getTextString());
                    userModel.setPassword(setPassword.getTextString());
                    userModel.setCode(captchaEdit.getTextString());
                    userModel.setHospitalName(hospitalname.getTextString());
                    userModel.setName(nursename.getTextString());

                    UIHelper.enterRegisterNextActivity(NA_RegisterActivity.this,userModel);
                    finish();
                }
            }
        });

    }

    /**
     * 护士长用户注册
     */
    private void RegisterAccount() {
        String url = URLs.HTTP_registerMaster(this);
        final RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        rq.setContentType("application/json;charset=utf-8");
        rq.addQueryStringParameter("msgContent", captchaEdit.getText().toString());
        rq.addQueryStringParameter("telPhone", emailEdit.getText().toString());
        rq.addQueryStringParameter("password", setPassword.getText().toString());
        // Free-text fields are URL-encoded as UTF-8 before being added. If encoding throws, the
        // remaining fields in this block are not added and the request still goes out.
        try {
            rq.addQueryStringParameter("hospital", URLEncoder.encode(hospitalname.getTextString(), "UTF-8"));
            rq.addQueryStringParameter("department", URLEncoder.encode(depatmentname.getTextString(), "UTF-8"));
            rq.addQueryStringParameter("name", URLEncoder.encode(nursename.getTextString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new SimpleRequestCallBack(this) {
            @Override
            public void onOK(ResModel resModel) {
                // Success shows the server message in a dialog, and only its 确定 button finishes
                // the activity and returns to the previous screen.
                if (resModel.getSuccess()) {

                    new android.support.v7.app.AlertDialog.Builder(NA_RegisterActivity.this).setTitle("提示").setMessage(resModel.getMsg()) .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            // 返回上一层
                            finish();
                        }
                    }).show();

                }
            }
        });
    }

    /**
     * Asks the server whether the phone number is free: id 1 goes on to RegisterAccount, id 0
     * shows the already-registered dialog, and a null or any other id does nothing.
     */
    private void CheckPhoneNumberIsRegister() {

        String url = URLs.HTTP_verifyPhoneOnly(this);
        final RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("telphone", emailEdit.getText().toString().trim());

        Client.getInstance().send(HttpRequest.HttpMethod.GET,url, rq,new SimpleRequestCallBack(this) {
            @Override
            public void onOK(ResModel resModel) {

                if (resModel.getId() != null) {
                    if (resModel.getId() == 1) {
                        RegisterAccount();
                    }
                    if (resModel.getId() == 0) {
                        // 已经注册
                        alertDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 阅读服务条款
     */
    @OnClick(R.id.textClause)
    public void textClause(View view){
        // Opens the terms screen with a slide-in-from-left transition.
        UIHelper.goCA_TermsActivity(this);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }



    /**
     * Handles the common dialog's buttons: OK dismisses it and opens login, cancel only dismisses
     * it, and other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                alertDialog.dismiss();
                UIHelper.enterLoginActivity(NA_RegisterActivity.this);

                break;
            case R.id.btn_cancel:
                alertDialog.dismiss();
                break;
        }

    }
}
