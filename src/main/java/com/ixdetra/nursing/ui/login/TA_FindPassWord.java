package com.ixdetra.nursing.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.expview.LoginEditText;
import com.ixdetra.nursing.expview.ValidePhoneView;
import com.ixdetra.nursing.inner.ViewStyleUtil;
import com.ixdetra.nursing.ui.TA_BaseActivity;

/**
 * First step of password recovery: the phone number and the SMS code sent to it. The next step,
 * TA_FindPasswordFinish, takes the new password and submits all of it.
 */
public class TA_FindPassWord extends TA_BaseActivity {

	@ViewInject(R.id.tv_headName)
	TextView tv_headName;

	@ViewInject(R.id.mobile)
	LoginEditText mobile;

	@ViewInject(R.id.code)
	LoginEditText code;

	@ViewInject(R.id.sendCode)
	ValidePhoneView sendCode;

	@ViewInject(R.id.nextButton)
	Button nextButton;

	@Override
	protected int getLayoutResource() {
		return R.layout.findpassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_headName.setText("找回密码");
		// The code is sent to the number in the phone field.
		sendCode.setEditPhone(mobile);
		ViewStyleUtil.editTextBindButton(nextButton, mobile, code);
	}

	@Override
	protected void onDestroy() {
		sendCode.onStop();
		super.onDestroy();
	}

	//图标
	@OnClick(R.id.image_head)
	public void image_head(View view) {
		onBackPressed();
	}

	@OnClick(R.id.nextButton)
	public void nextButton(View view) {
		UIHelper.goSetPasswordActivity(this, mobile.getTextString(), code.getTextString(),
				sendCode.getTelephoneToken());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new password is set: this step closes too, back to login.
		if (requestCode == Common.REQUEST_CODE && resultCode == Common.FINISH_OK) {
			finish();
		}
	}
}
