/*
 * Lets the user edit one field of the logged-in user's profile, chosen by the string extra "key".
 * onCreate injects the views. initData then reads the key and the UserBean from AppContext, and
 * initView titles the screen and prefills the EditText for that field; initData must come first
 * because initView switches on both values. Saving rejects empty input, copies the text into
 * userModel, and putScheduleDate posts a one-entry JSON object to the update-user URL. On a
 * success response the bean is passed back to AppContext and the screen closes.
 */
package com.ixdetra.nursing.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.ReturnCallBack;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NA_PersonalInfoItemActivity extends AppCompatActivity {
    /**
     * Intent extra name; its string value is a code from "1" to "6" that selects the field, and
     * the same code drives both initView and top_right.
     */
    private final static String KEY = "key";
    @ViewInject(R.id.info_item_tv)
    EditText info_item_tv;
    @ViewInject(R.id.top_layout_right)
    LinearLayout top_layout_right;
    @ViewInject(R.id.top_left)
    ImageView top_left;
    @ViewInject(R.id.top_textview)
    TextView top_textview;
    private String key;
    /**
     * top_right writes the edited value into this bean before the request is sent; it is passed
     * back to AppContext through setUserBean only in the success callback.
     */
    private UserBean userModel;
    private AppContext mApplication;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info_item_activity);
        ViewUtils.inject(this);
        initData();
        initView();
    }

    private void initData() {
        key = getIntent().getStringExtra(KEY);
        mApplication = (AppContext) getApplicationContext();
        userModel = mApplication.getUserBean();
    }

    private void initView() {
        // key must be non-null: a switch on a null String throws NullPointerException, so the
        // activity needs the KEY extra.
        switch (key) {
            case "1":
                top_textview.setText("姓名");
                info_item_tv.setText(userModel.getNickName());
                break;
            // Codes "2" and "4" set only the title and leave the field blank.
            case "2":
                top_textview.setText("医院");
                break;
            case "3":
                top_textview.setText("手机号");
                info_item_tv.setText(userModel.getTelephone());
                info_item_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "4":
                top_textview.setText("科室");
                break;
            case "6":
                top_textview.setText("设置Email");
                // Unlike name and phone, the email is prefilled only when it is non-null.
                if(userModel.getEmail()!=null){
                    info_item_tv.setText(userModel.getEmail());
                };
                info_item_tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
        // Puts the cursor after the prefilled text: a prefilled "abc" gives selection 3, and an
        // empty field gives 0.
        String content = info_item_tv.getText().toString();
        info_item_tv.setSelection(content.length());
        // Makes the right header area visible and swaps the left header icon.
        top_layout_right.setVisibility(View.VISIBLE);
        top_left.setImageResource(R.mipmap.tab_no);
    }

    /**
     * 清除
     *
     * @param v
     */
    @OnClick(R.id.img_info_eliminate)
    public void img_info_eliminate(View v) {
        info_item_tv.setText("");
    }

    /**
     * 保存修改资料
     */
    @OnClick(R.id.top_right)
    public void top_right(View v) {
        // TextUtils.isEmpty is true only for null or "", so input of a single space passes this
        // check and is saved.
        String content = info_item_tv.getText().toString();
        String key1 = null;
        String value = content;
        if (TextUtils.isEmpty(content)) {
            UIHelper.ToastMessage(this, "不能为空");
        } else {
            // Maps the code to the JSON field name: code "1" with input "Li" becomes
            // {"nickName":"Li"}.
            switch (key) {
                case "1":
                    key1 = "nickName";
                    value = content;
                    userModel.setNickName(content);
                    break;
                case "2":
                    break;
                case "3":
                    key1 = "telephone";
                    value = content;
                    userModel.setTelephone(content);
                    break;
                case "4":
                    break;
                case "5":
                    break;
                case "6":
                    key1 = "email";
                    value = content;
                    userModel.setEmail(content);
                    break;

            }
            // Runs after the switch whatever the code was.
            putScheduleDate(key1, value);
        }
    }

    /**
     * 退出
     */
    @OnClick(R.id.top_layout_left)
    public void top_layout_left(View v) {
        finish();
    }

    /**
     * Sends the profile change. The body is a JSON object holding one name/value pair, and the
     * access token goes in the query string. A JSONException is only printed, and the request is
     * sent with the object as built so far.
     */
    public void putScheduleDate(String key, String value) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = URLs.updateUser(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("accessToken", mApplication.getAccess_token());
        rq.addHeader("Content-Type", "application/json");
        try {
            // The body is encoded as UTF-8 so non-ASCII names reach the server intact. Every Java
            // platform must support UTF-8, so the catch below is not expected to run.
            StringEntity entity = new StringEntity(jo.toString(), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                // The response can arrive after the user has left. When the activity is finishing,
                // the bean is not stored and no toast is shown.
                if (!NA_PersonalInfoItemActivity.this.isFinishing()) {
                    mApplication.setUserBean(userModel);
                    UIHelper.ToastMessage(NA_PersonalInfoItemActivity.this, "修改成功");
                    finish();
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
        // Drops the references to the key, the bean and the application once the activity is
        // destroyed.
        userModel = null;
        mApplication = null;
        key = null;
    }
}
