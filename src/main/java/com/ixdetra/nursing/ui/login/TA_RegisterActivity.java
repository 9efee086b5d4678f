/*
 * First registration step, where the user enters a mobile number. A text watcher shows the clear
 * icon whenever the field has text and enables the next button at 11 or more characters. Pressing
 * next validates the number with `InputCheck`, then asks the server whether it is already
 * registered. A free number opens the registration screen with that number. When that screen
 * reports `FINISH_OK` for `Common.REQUEST_CODE`, this activity finishes too, so the user does not
 * land back on it.
 */
package com.ixdetra.nursing.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.ui.TA_BaseActivity;
import com.ixdetra.nursing.utils.InputCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class TA_RegisterActivity extends TA_BaseActivity implements View.OnClickListener {


	@ViewInject(R.id.mobile)
	EditText mobile;

	@ViewInject(R.id.nextButton)
	Button nextButton;

	@ViewInject(R.id.tv_headName)
	TextView tv_headName;


	@ViewInject(R.id.image_head)
	ImageView image_head;

	@ViewInject(R.id.image_del)
	ImageView image_del;

	@Override
	protected int getLayoutResource() {
		return R.layout.registernext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {

		tv_headName.setText("注  册");
		mobile.setFocusable(true);
		InputMethodManager inputManager = (InputMethodManager) mobile
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling the soft input here brings the keyboard up as the screen opens.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//处理显示键盘


		mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				//显示删除按钮
				if (s.length() > 0) {
					image_del.setVisibility(View.VISIBLE);
				} else {
					//隐藏删除按钮
					image_del.setVisibility(View.INVISIBLE);
				}
				//下一步按钮不可用
				if (s.length() >= 11) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		});


		// Sets the button state for text already present when the screen opens, using a threshold
		// of 6 rather than the watcher's 11; an empty field starts disabled.
		if (mobile.getText().length() >= 6) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			setResult(Common.REQUEST_RESULTCODE_referdata);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);// set pop exit animation
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	@Override
	public void onBackPressed() {
		setResult(Common.REQUEST_RESULTCODE_referdata);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);// set pop exit animation
	}

	@OnClick(R.id.nextButton)
	public void nextButton(View view) {
		final String number = mobile.getText().toString().trim();
		// The server is only queried when `InputCheck.checkPhone` accepts the trimmed number.
		if (InputCheck.checkPhone(this, number)) {
			CheckPhoneNumberIsRegister(number);
		}
	}


	@OnClick(R.id.image_del)
	public void image_del(View view) {
		mobile.setText("");

	}

	//图标
	@OnClick(R.id.image_head)
	public void image_head(View view) {
		onBackPressed();
	}


	private void CheckPhoneNumberIsRegister(final String name) {
		String url = URLs.HTTP_verifyPhoneOnly(this);
		RequestParams rq = new RequestParams();
		// The phone number is sent under the parameter name `name`.
		rq.addQueryStringParameter("name", name);
		Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(this) {
			@Override
			public void onSuccessData(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// `getInt` throws if `success` is missing or not numeric; the catch only
					// prints the trace, so the user sees no toast and no navigation.
					int success = jsonObject.getInt("success");
					//success 为 1 表示该手机号已注册
					if (success == 1) {
						UIHelper.ToastMessage(TA_RegisterActivity.this, "该手机号已注册");
					} else {
						//跳转的注册界面
						UIHelper.goRegisterActivity(TA_RegisterActivity.this, name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onOtherStatusData(String excdata) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must match; a back-navigation result from the
		// next screen leaves this one open.
		if (requestCode == Common.REQUEST_CODE && resultCode == Common.FINISH_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only `btn_ok` is handled; it opens the login screen.
		switch (v.getId()){

			case R.id.btn_ok:
				UIHelper.enterLoginActivity(this);
				break;
		}
	}

}
