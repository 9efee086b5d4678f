/*
 * Last step of password recovery. The mobile number, verification code and `telephoneToken` arrive
 * through the intent. The user enters a new password twice, and both entries must be non-empty and
 * equal after trimming. The password is then posted to the modify-password URL. On success the
 * screen toasts, returns `Common.FINISH_OK` and finishes. The header image and system back both
 * return `REQUEST_RESULTCODE_referdata` with a slide-out animation.
 */
package com.ixdetra.nursing.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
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

import de.greenrobot.event.EventBus;

public class TA_FindPasswordFinish extends TA_BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.password)
	EditText password;

	@ViewInject(R.id.repassword)
	EditText repassword;

	@ViewInject(R.id.finishButton)
	Button finishButton;

	//上一步已经获取了
	String mobile;
	String code;
	String telephoneToken;

	@ViewInject(R.id.tv_headName)
	TextView tv_headName;
	@ViewInject(R.id.image_head)
	ImageView image_head;

	@ViewInject(R.id.image_del)
	ImageView image_del;

	@Override
	protected int getLayoutResource() {
		return R.layout.resetpassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		initData();
	}

	private void initData() {
		tv_headName.setText("找回密码");

		// These extras are `null` if absent, and `ModifyPassWord` sends them as they are.
		mobile = getIntent().getStringExtra("mobile");
		code = getIntent().getStringExtra("mobile_code");
		telephoneToken = getIntent().getStringExtra("telephoneToken");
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

	public void onEventMainThread(Integer id) {
		if (id == null){
			return;
		}
		if (id == Common.referdata) {
		}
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
		// The result is set before the activity finishes so the launching screen receives it; the
		// transition is overridden afterwards to play the right-slide exit.
		setResult(Common.REQUEST_RESULTCODE_referdata);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);// set pop exit animation
	}

	@OnClick(R.id.finishButton)
	public void finishButton(View view) {
		// Both fields are trimmed before checking, so "abc " and "abc" count as equal. An empty
		// first field and an empty second field show the same toast.
		if (!TextUtils.isEmpty(password.getText().toString().trim())) {
			if (!TextUtils.isEmpty(repassword.getText().toString().trim())) {
				if (password.getText().toString().trim().equals(repassword.getText().toString().trim())) {
					ModifyPassWord();
				} else {
					UIHelper.ToastMessage(this, "两次密码不一致");
				}
			} else {
				UIHelper.ToastMessage(this, "密码不能为空");
			}
		} else {
			UIHelper.ToastMessage(this, "密码不能为空");
		}

	}
	//图标
	@OnClick(R.id.image_head)
	public void image_head(View view) {
		onBackPressed();
	}

	private void ModifyPassWord() {
		String url = URLs.HTTP_modifyPassword(this);
		RequestParams rq = new RequestParams();
		// The mobile number is sent both as `name` and as `telephone`. The code, number and token
		// go in the query string, while the new password goes in the request body.
		rq.addQueryStringParameter("code", code);
		rq.addQueryStringParameter("name", mobile);
		rq.addQueryStringParameter("telephone", mobile);
		rq.addQueryStringParameter("telephoneToken", telephoneToken);
		rq.addBodyParameter("newPassword", password.getText().toString().trim());
		// `onSuccessData` runs for a successful response; other statuses reach
		// `onOtherStatusData`, which leaves the screen as it is.
		Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
			@Override
			public void onSuccessData(String data) {

				UIHelper.ToastMessage(TA_FindPasswordFinish.this, "修改成功");
				// 成功后。返回登录界面
				setResult(Common.FINISH_OK);
				finish();
			}

			@Override
			public void onOtherStatusData(String excdata) {

			}
		});

	}


	/**
	 * Only `btn_ok` is handled; it opens the login screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.btn_ok:
				UIHelper.enterLoginActivity(this);
				break;
		}
	}

}
