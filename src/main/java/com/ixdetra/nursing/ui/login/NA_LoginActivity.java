/*
 * Runs the login screen. It sends the entered name and password to the login endpoint, stores the
 * returned token and user, and then opens the main screen. It also hosts a server-address dialog:
 * the dialog's OK button and the keyboard Done action both lead to setUrlOK, which saves the
 * address and drops and reopens the local database. Before each login request, the listed local
 * tables are dropped, and a successful response writes the user table back. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, so onEventMainThread only receives
 * events while the screen exists.
 */
package com.ixdetra.nursing.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.DictionaryModel;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.bean.MemberBean;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.NursingShiftsController;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;
import com.ixdetra.nursing.utils.TDevice;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two text links and for the server dialog's btn_ok, since the
 * dialog is built with this activity as its listener. It also handles keyboard actions from the
 * server field.
 */
public class NA_LoginActivity extends AppCompatActivity implements OnClickListener,
        TextView.OnEditorActionListener {

    private EditText mNameView;//用户名
    private EditText mPasswordView;//密码
    private EditText edt_server;
    /**
     * Built once in onCreate by UIHelper; edt_server is looked up inside this dialog, not in the
     * activity layout.
     */
    private Dialog server_cfgDialog;
    private AppContext mApplication;
    private TextView forget_password;
    private TextView register_new;
    private InputMethodManager imm;
    private TextView tv_alertinfo;
    private ImageButton server_setup;
    ImageView image_head;
    Gson gson;
    DbUtils db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        mApplication = (AppContext) getApplication();

        // Hides the support action bar on API levels above 11, so the login layout shows without a
        // title bar.
        if (Build.VERSION.SDK_INT > 11) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        }
        gson = GsonBuilderUtil.create();
        db = mApplication.getDbUtils();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mNameView = (EditText) findViewById(R.id.username);
        mPasswordView = (EditText) findViewById(R.id.password);
        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }

        });

        forget_password = (TextView)findViewById(R.id.forget_password);
        register_new = (TextView) findViewById(R.id.register_new);
        tv_alertinfo = (TextView) findViewById(R.id.tv_alertinfo);
        server_setup = (ImageButton) findViewById(R.id.server_setup);
        image_head = (ImageView)findViewById(R.id.image_head);
        // The dialog receives this activity as both context and click listener, so a click on its
        // btn_ok arrives in onClick below.
        server_cfgDialog = UIHelper.getServerSetupDialog(this,this);
        edt_server = (EditText)server_cfgDialog.findViewById(R.id.edt_server);
        edt_server.setOnEditorActionListener(this);
        // Pre-fills the server field with the currently stored address, so the dialog opens
        // showing what is in use.
        String add = URLs.getServerAdd(this);
        edt_server.setText(add);
        forget_password.setOnClickListener(this);
        register_new.setOnClickListener(this);
        server_setup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the dialog: shows it when hidden, and cancels it when it is already
                // showing.
                if (server_cfgDialog != null && !server_cfgDialog.isShowing()) {
                    server_cfgDialog.show();
                } else if (server_cfgDialog != null && server_cfgDialog.isShowing()) {
                    server_cfgDialog.cancel();
                }
            }
        });
        mApplication.mCache.getAsString("first_enter");
        // Without this registration onEventMainThread never fires; it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Pre-fills the name from the cache key "loginmobile", which a successful login writes.
        mNameView.setText(mApplication.mCache.getAsString("loginmobile"));
        image_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NA_LoginActivity.this.finish();
            }
        });
    }

    /**
     * Passes the raw, untrimmed text of both fields straight to login.
     */
    private void attemptLogin() {
        String email = mNameView.getText().toString();
        String password = mPasswordView.getText().toString();
        login(email,password);
    }

    /**
     * Any non-empty string passes; for example "a" is accepted and "" is rejected.
     */
    private boolean isEmailValid(String email) {
        return email.length() > 0;
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password:
                UIHelper.goFindPassWord(this);
                break;
            case R.id.register_new:
                UIHelper.enterRegister(this);
                break;
            // btn_ok sits in the server dialog, not in the login layout.
            case R.id.btn_ok:
                setUrlOK();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action saves the address; returning false for other actions leaves them to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            setUrlOK();
            return true;
        }
        return false;
    }

    /**
     * 服务器URL输入
     */
    private void setUrlOK() {
        // Hides the keyboard first, so it closes whether or not the address is accepted.
        imm.hideSoftInputFromWindow(edt_server.getWindowToken(), 0); //强制隐藏键盘
        String url = edt_server.getText().toString().trim();
        // The trimmed address must be non-empty and pass StringUtils.IsCheckUrl. Otherwise only a
        // toast is shown and nothing is saved or dropped.
        if(!url.equals("") && StringUtils.IsCheckUrl(url)){
            URLs.saveServerAdd(this, url);
            if (server_cfgDialog != null && server_cfgDialog.isShowing()) {
                server_cfgDialog.cancel();
            }
            // Dropping the database after switching servers discards data fetched from the
            // previous server. A failure is only logged, and the reset below still runs.
            try{
                mApplication.db.dropDb();
            }catch(Exception e){
                e.printStackTrace();
            }
            mApplication.getDbUtils();
            mApplication.setResetDB();
        }else{
            UIHelper.ToastMessage(this, "您输入的URL地址不正确");
        }
    }

    private void login(String username, String password) {
        // Tables are dropped before the request is sent, so they end up empty even when the login
        // fails.
        deleteLocalDatabase();
        RequestParams rq = new RequestParams();
        // The name goes as a query-string parameter and the password in the form-encoded body.
        rq.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        rq.addQueryStringParameter("name",username);
        rq.addBodyParameter("password",password);
        String loginUrl = URLs.HOST_LOGIN(this);
        LogUtils.d("loginUrl"+loginUrl);
        Client.getInstance().send(HttpRequest.HttpMethod.POST,loginUrl ,rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String objData) {
                // Ignores a response that arrives while the activity is finishing, so a closing
                // screen does not navigate.
                if(isFinishing()) return;
                JSONObject jo = null;
                // An unparsable response ends handling here with no message to the user.
                try {
                    jo = new JSONObject(objData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // A missing accessToken is only logged; handling continues, so a user can still be
                // stored without a token.
                try {
                    String token = jo.getString("accessToken");
                    mApplication.setAccess_token(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // user stays null when the "user" key is missing, and then nothing is stored or
                // opened and the screen stays as it is.
                UserBean user = null;
                try {
                    user = gson.fromJson(jo.getString("user"),UserBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (user != null) {
                    mApplication.setUserBean(user);
                    mApplication.isInitDBSuccess();
                    // The UserBean table is dropped again, so after saveOrUpdate it holds only the
                    // user who just logged in.
                    try {
                        mApplication.db.dropTable(UserBean.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (user != null) {
                        try {
                            // The stored name is what onCreate reads back into the name field on
                            // the next launch.
                            mApplication.mCache.put("loginmobile", user.getName());
                            mApplication.mCache.put("loginpassword", password);
                            mApplication.db.saveOrUpdate(user);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // The main screen opens even if saving the user failed, because the
                    // DbException is caught above.
                    UIHelper.enterMainActivity(NA_LoginActivity.this);
                }

            }

            @Override
            public void onOtherStatusData(String resModel) {
                // Every non-success status is shown as a wrong name or password, whatever the
                // server reported.
                tv_alertinfo.setText("用户名或密码错误");
            }
        });
    }
    /**
     * All drops share one try block. For example, if dropping DepartmentBean throws, ClassBean
     * through UserBean stay undropped.
     */
    private void deleteLocalDatabase(){
        DbUtils db = mApplication.getDbUtils();
        try {
            db.dropTable(EmployesBean.class);
            db.dropTable(DepartmentBean.class);
            db.dropTable(ClassBean.class);
            db.dropTable(ClassDetailsBean.class);
            db.dropTable(MemberBean.class);
            db.dropTable(GroupBean.class);
            db.dropTable(MessageBean.class);
            db.dropTable(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the dictionary list, saves each entry to the local database, and then triggers the
     * nursing-shift setup.
     */
    private void getDictionary() {
        String url = URLs.HOST_dictionaryByCode(this);
        Client.getInstance().send(HttpRequest.HttpMethod.GET,url , new BaseRequestCallBack(this) {
            @Override
            public void onStart(){
                super.onStart();
                // Shows the database-initialisation notice as soon as the request starts.
                UIHelper.ToastMessage(NA_LoginActivity.this,getResources().getString(R.string.initdbalert));
            }
            @Override
            public void onOK(String responseInfo) {
                DictionaryModel[] conditionSubs = gson.fromJson(responseInfo,
                        DictionaryModel[].class);
                // Each entry is saved on its own, so one failure is logged and the loop continues.
                // An empty array saves nothing, but the shift setup still runs.
                for (DictionaryModel model: conditionSubs) {
                    try {
                        db.saveOrUpdate(model);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Runs only after the whole loop has finished, so the shift setup sees every
                // dictionary entry that saved.
                new NursingShiftsController(NA_LoginActivity.this).setNursingShifts();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog before the activity is destroyed, so its window does not
        // outlive the activity.
        if (server_cfgDialog != null && server_cfgDialog.isShowing()) {
            server_cfgDialog.dismiss();
        }
        super.onDestroy();
        UIHelper.cancelAllToast();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when a message is posted
     */
    public void onEventMainThread(Integer event) {
        // EVENTBUS_OK marks database initialisation as successful before opening the main screen.
        // EVENTBUS_FAIL opens it without marking, and other values are ignored.
        if (event == Common.EVENTBUS_OK) {//初始化数据成功，进入主页
            mApplication.setInitDBSuccess();
            UIHelper.enterMainActivity(NA_LoginActivity.this);
        }else if (event == Common.EVENTBUS_FAIL) {
            UIHelper.enterMainActivity(NA_LoginActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels pending toasts on pause, so they do not stay over the next screen.
        UIHelper.cancelAllToast();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks connectivity on every resume, so coming back from settings still offline shows
        // the prompt again.
        if (!TDevice.hasInternet()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setMessage("未检测到网络")
                    .setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Above API level 10 the button opens the general settings screen;
                            // otherwise it opens the wireless settings screen.
                            if (Build.VERSION.SDK_INT > 10) {
                                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            } else {
                                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                // Cancel only closes the prompt and leaves the login screen usable offline.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }

            }).create().show();
        }
    }

}
