/*
 * Completes phone-number registration: it takes the mobile number passed in the launching intent,
 * lets the user enter a verification code and a password typed twice, and posts the new account to
 * the register endpoint. The code field can also be filled in automatically: a receiver registered
 * in onCreate and unregistered in onDestroy scans each incoming SMS for the first run of four
 * digits. The mobile number is shared by the code-sending view, the JSON body and the query
 * string, and the token held by the code-sending view is sent with the code. A successful
 * registration returns FINISH_OK to the caller, while leaving by back or the home arrow returns
 * REQUEST_RESULTCODE_referdata.
 */
package com.ixdetra.nursing.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.ValidePhoneView;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;
import com.ixdetra.nursing.ui.TA_BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

public class TA_RegisterOkActivity extends TA_BaseActivity implements
		View.OnClickListener {
	/**
	 * Receives the mobile number in initData and supplies the telephoneToken that registerAccount
	 * sends with the code.
	 */
	@ViewInject(R.id.sendCode)
	ValidePhoneView sendCode;
	@ViewInject(R.id.tv_headName)
	TextView tv_headName;
	@ViewInject(R.id.image_head)
	ImageView image_head;

	@ViewInject(R.id.code)
	TextView code;
	@ViewInject(R.id.password)
	TextView password;
	@ViewInject(R.id.repassword)
	TextView repassword;
	@ViewInject(R.id.loginButton)
	Button loginButton;
	/**
	 * Read once from the "mobile" intent extra and used as both the account name and the
	 * telephone.
	 */
	String mobile;

	/**
	 * The system's SMS-received broadcast action, used both as the receiver's filter and as the
	 * case-insensitive check inside onReceive.
	 */
	public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	MySMSMonitor smsReceiver;

	public class MySMSMonitor extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (null != intent) {
				if (null != intent.getAction()
						&& ACTION.compareToIgnoreCase(intent.getAction()) == 0) {
					// Each element of the "pdus" extra is the byte[] of one message part; a long
					// SMS arrives as several parts, which are joined in order below so the code is
					// searched in the whole body.
					Object[] pduArray = (Object[]) intent.getExtras().get("pdus");
					SmsMessage[] messages = new SmsMessage[pduArray.length];
					for (int i = 0; i < pduArray.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) pduArray[i]);
					}

					StringBuilder sb = new StringBuilder();
					for (SmsMessage cur : messages) {
						sb.append(cur.getDisplayMessageBody());
					}

					Log.d("MySMSMonitor", "SMS Message Received.");
					// Takes the first four consecutive digits anywhere in the body, for example
					// "code 5821, valid 10 min" gives "5821", and a longer run such as "123456"
					// gives "1234".
					Pattern pattern = Pattern.compile("\\d{4}");
					Matcher matcher = pattern.matcher(sb.toString());
					if (matcher.find()) {
						Log.d("MySMSMonitor", "code found.");
						// 这里可以用Handle，或者start new Activity等与主线程交互的方式。
						code.setText(matcher.group());
					} else {
						Log.d("MySMSMonitor", "not find.");
					}
				}
			}
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.registerok;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initData();

		smsReceiver = new MySMSMonitor();
		// Stays registered for the whole life of the activity and is paired with
		// unregisterReceiver in onDestroy.
		registerReceiver(smsReceiver, new IntentFilter(ACTION));
	}

	private void initData() {
		tv_headName.setText("注  册");
		mobile = getIntent().getStringExtra("mobile");

		sendCode.setPhoneString(mobile);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsReceiver != null) {
			// 取消注册短信广播
			unregisterReceiver(smsReceiver);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The result is set before finish so the calling screen receives it.
			setResult(Common.REQUEST_RESULTCODE_referdata.intValue());

			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		setResult(Common.REQUEST_RESULTCODE_referdata.intValue());
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@OnClick(R.id.image_head)
	public void image_head(View v) {
		onBackPressed();
	}

	@OnClick(R.id.loginButton)
	public void loginButton(View v) {

		// Checks in order: any trimmed field empty, then trimmed passwords unequal ("abc " and
		// "abc" count as equal); registration is requested only when both checks pass.
		if (TextUtils.isEmpty(code.getText().toString().trim())
				|| TextUtils.isEmpty(password.getText().toString().trim())
				|| TextUtils.isEmpty(repassword.getText().toString().trim())) {
			UIHelper.ToastMessage(this, "验证码或密码不能为空");
		} else if (!password.getText().toString().trim()
				.equals(repassword.getText().toString().trim())) {
			UIHelper.ToastMessage(this, "两次密码不一致");
		} else {
			registerAccount();
		}

	}

	/**
	 * Builds a JSON body from a UserBean whose name and telephone are both the mobile number, and
	 * adds code, telephone and telephoneToken as query parameters of the same POST.
	 */
	private void registerAccount() {

		String url = URLs.HTTP_register(this);

		RequestParams rq = new RequestParams();
		UserBean bean = new UserBean();
		bean.setName(mobile);
		//mobile是用户名，同手机号码
		bean.setTelephone(mobile);
		bean.setPassword(password.getText().toString().trim());

		try {
			StringEntity entity = new StringEntity(gson.toJson(bean), "UTF-8");
			rq.setContentType("application/json;charset=utf-8");
			rq.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
		}

		rq.addQueryStringParameter("code", code.getText().toString().trim());
		rq.addQueryStringParameter("telephone", mobile);
		rq.addQueryStringParameter("telephoneToken", sendCode.getTelephoneToken());

		// On success it shows a toast, records a "register" analytics event with value 1, returns
		// FINISH_OK and closes; any other status is reported to the user as a wrong verification
		// code.
		Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq,
				new ReturnCallBack(this) {
					@Override
					public void onSuccessData(String data) {
						UIHelper.ToastMessage(TA_RegisterOkActivity.this,
								"注册成功!");
						// 统计注册曲线
						MobclickAgent.onEventValue(TA_RegisterOkActivity.this.appContext, "register", null,
								1);
						TA_RegisterOkActivity.this.setResult(Common.FINISH_OK.intValue());
						TA_RegisterOkActivity.this.finish();
					}

					@Override
					public void onOtherStatusData(String otherStatusData) {
						UIHelper.ToastMessage(TA_RegisterOkActivity.this,
								"您输入的验证码不正确！");
					}
				});

	}

	/**
	 * Posts a request with only JSON content headers to the registerMaster endpoint; when the
	 * response reports success it shows the server's message in a dialog whose button closes the
	 * activity.
	 */
	private void RegisterAccount() {

		String url = URLs.HTTP_registerMaster(this);

		RequestParams rq = new RequestParams();
		rq.addHeader("Content-Type", "application/json");
		rq.setContentType("application/json;charset=utf-8");

		Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq,
				new SimpleRequestCallBack(this) {
					@Override
					public void onOK(ResModel resModel) {
						if (resModel.getSuccess()) {
							new AlertDialog.Builder(TA_RegisterOkActivity.this)
									.setTitle("提示").setMessage(resModel.getMsg())
									.setNegativeButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													TA_RegisterOkActivity.this.finish();
												}
											}).show();
						}
					}
				});

	}

	// 检查号码是否注册过了
	private void CheckPhoneNumberIsRegister() {
		// Asks the server whether the number is already registered; an id of 1 leads to
		// RegisterAccount, while a null id or an id of 0 does nothing further.
		String url = URLs.HTTP_verifyPhoneOnly(this);

		RequestParams rq = new RequestParams();
		Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq,
				new SimpleRequestCallBack(this) {
					@Override
					public void onOK(ResModel resModel) {
						if (resModel.getId() != null) {
							if (resModel.getId().intValue() == 1) {
								RegisterAccount();
							}
							if (resModel.getId().intValue() == 0) {
							}
						}
					}
				});

	}

	/**
	 * Only btn_ok is handled, opening the login screen; clicks on any other view are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			UIHelper.enterLoginActivity(this);
			break;
		default:
			break;
		}

	}
}
