/*
 * A tap reads the number from the bound LoginEditText when one is set, otherwise from the string
 * given to setPhoneString, and shows a prompt toast if the number is empty. Otherwise it disables
 * the button, starts a 60 s countdown shown on the button's text, and posts the number as the
 * telephone parameter. A successful answer's telephoneToken is kept for getTelephoneToken. An
 * unreadable or non-success answer shows a failure toast. The public onStop cancels the countdown
 * and restores the button.
 */
package com.ixdetra.nursing.expview;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.ReturnCallBack;

import org.json.JSONObject;

/**
 * "Send code" button. A tap asks the server (power/user/telephone) to text a verification code to
 * the phone number, keeps the telephoneToken it answers with, and blocks the button for a 60 s
 * countdown. The number comes from the bound phone field, or from setPhoneString.
 */
public class ValidePhoneView extends Button implements View.OnClickListener {

    private static final String SEND_TEXT = "获取验证码";

    private LoginEditText mEditPhone;
    private String mPhone;
    /**
     * Null until a server answer carrying telephoneToken has been read. Each later successful
     * answer overwrites it.
     */
    private String mTelephoneToken;
    private CountDownTimer mTimer;

    public ValidePhoneView(Context context) {
        this(context, null);
    }

    public ValidePhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(SEND_TEXT);
        setOnClickListener(this);
    }

    public void setEditPhone(LoginEditText editPhone) {
        mEditPhone = editPhone;
    }

    public void setPhoneString(String phone) {
        mPhone = phone;
    }

    public String getTelephoneToken() {
        return mTelephoneToken;
    }

    @Override
    public void onClick(View v) {
        // The bound field wins over setPhoneString when both are set.
        String phone = mEditPhone != null ? mEditPhone.getTextString() : mPhone;
        if (TextUtils.isEmpty(phone)) {
            UIHelper.ToastMessage(getContext(), "请输入手机号码");
            return;
        }
        // The button is disabled before the request goes out, so taps during the countdown cannot
        // send another code.
        startCountDown();
        sendCode(phone);
    }

    private void sendCode(String phone) {
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("telephone", phone);
        Client.getInstance().send(HttpRequest.HttpMethod.POST, URLs.usersendTelPhoneVerify(getContext()), rq,
                new ReturnCallBack(getContext()) {
                    @Override
                    public void onSuccessData(String result) {
                        try {
                            mTelephoneToken = new JSONObject(result).getString("telephoneToken");
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIHelper.ToastMessage(getContext(), "验证码发送失败");
                            onStop();
                        }
                    }

                    @Override
                    public void onOtherStatusData(String s) {
                        UIHelper.ToastMessage(getContext(), "验证码发送失败");
                        onStop();
                    }
                });
    }

    private void startCountDown() {
        setEnabled(false);
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left; for example, 45300 ms remaining reads as 45.
                setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(SEND_TEXT);
            }
        };
        mTimer.start();
    }

    /**
     * Stops the countdown, for the screen's onStop, and frees the button for a new request.
     */
    public void onStop() {
        if (mTimer != null) {
            mTimer.cancel();
            // Dropping the reference lets a later onStop skip the cancel. The button is reset
            // either way.
            mTimer = null;
        }
        setEnabled(true);
        setText(SEND_TEXT);
    }
}
