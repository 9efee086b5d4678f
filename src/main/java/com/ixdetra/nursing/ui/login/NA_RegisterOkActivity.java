/*
 * Final confirmation step of joining a head nurse's group during registration. The screen reads
 * two `UserModel` objects from the intent: the new user's data and the head nurse's data. It shows
 * the head nurse's hospital, department and name. The confirm button posts a registration request
 * that mixes fields from both models. On success, the server's message appears in a dialog, and
 * that dialog closes the screen. The activity registers with `EventBus` in `onCreate` and
 * unregisters in `onDestroy`, and both back paths return `REQUEST_RESULTCODE_referdata` to the
 * caller.
 */
package com.ixdetra.nursing.ui.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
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
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NA_RegisterOkActivity extends NA_ToolbarActivity implements View.OnClickListener {


	@ViewInject(R.id.hospitalname)
	TextView hospitalname;

	@ViewInject(R.id.depatmentname)
	TextView depatmentname;

	@ViewInject(R.id.name)
	TextView name;

	UserModel userModel;
	UserModel userheadModel;
	Dialog alertDialog;


	@Override
	protected int getLayoutResource() {
		return R.layout.registerok;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRepleace_toolbar.setVisibility(View.VISIBLE);
		mToolbar.setVisibility(View.VISIBLE);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		mRepleace_toolbar.setText("请确认是否加入");
		setToolbarBackClose(R.mipmap.tab_back);


		// Must stay paired with the `unregister` call in `onDestroy`, or the bus keeps a reference
		// to this finished activity.
		EventBus.getDefault().register(this);
		initData();
	}

	private void initData() {
		// The activity is passed as both click listeners, so taps on the dialog's `btn_ok` and
		// `btn_cancel` arrive in `onClick` below.
		alertDialog = UIHelper.getCommonDialog(this,"该手机号已经注册格尔护士账号!",this,this);
		// Both extras are `null` if the launching intent omitted them; `RegisterAccount` then
		// refuses to send.
		userModel = (UserModel) getIntent().getSerializableExtra("usermodelData");
		userheadModel = (UserModel) getIntent().getSerializableExtra("nurseheadmodelData");

		// Without a head model, the three text views keep whatever text the layout gives them.
		if(userheadModel!=null) {
			// A `null` hospital name is shown as an empty string rather than passed to `setText`.
			hospitalname.setText(userheadModel.getHospitalName() != null ? userheadModel.getHospitalName() : "");
			depatmentname.setText(userheadModel != null ? userheadModel.getDepartment() : "");
			name.setText(userheadModel != null ? userheadModel.getName() : "");
		}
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
		// The result is set before `super.onBackPressed()` finishes the activity, so the caller
		// receives it.
		setResult(Common.REQUEST_RESULTCODE_referdata);
		super.onBackPressed();
		finish();
	}


	@OnClick(R.id.buttonOK)
	public void loginButton(View view) {
		RegisterAccount();
	}


	private void RegisterAccount() {
		// Both models are required; if either is missing, the button tap sends nothing and shows
		// nothing.
		if(userheadModel!=null&&userModel!=null){
			String url = URLs.HTTP_register(this);
			RequestParams rq = new RequestParams();
			rq.addQueryStringParameter("flag","2");
			rq.addQueryStringParameter("msgContent",userModel.getCode());//code
			rq.addQueryStringParameter("telPhone",userModel.getTelephone());
			rq.addQueryStringParameter("password",userModel.getPassword());
			rq.addQueryStringParameter("scheduleGroupId",userheadModel.getScheduleGroupId());
			rq.addQueryStringParameter("nurseHeadId",userheadModel.getId());

			try {
				// The name is URL-encoded as UTF-8 before being added; if encoding throws, the
				// `name` parameter is left out and the request is still sent.
				rq.addQueryStringParameter("name", URLEncoder.encode(userModel.getName(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// `onOK` receives the parsed `ResModel`; its message is shown in a dialog whose button
			// both dismisses it and finishes this screen, so the user reads the result before
			// leaving.
			Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new SimpleRequestCallBack(this) {

				@Override
				public void onOK(ResModel resModel) {
					new android.support.v7.app.AlertDialog.Builder(NA_RegisterOkActivity.this)
							.setTitle("提示")
							.setMessage(resModel.getMsg())
							.setNegativeButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									NA_RegisterOkActivity.this.finish();
								}
							}).show();
				}
			});
		}
	}
	/**
	 * Asks the server whether the phone is free, with an empty parameter set. A returned `id` of 1
	 * goes on to `RegisterAccount`, 0 shows the "already registered" dialog, and `null` or any
	 * other value leaves the screen unchanged.
	 */
	private void CheckPhoneNumberIsRegister() {
		String url = URLs.HTTP_verifyPhoneOnly(this);
		RequestParams rq = new RequestParams();
		Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new SimpleRequestCallBack(this) {
			//0.已被注册;
			//1.验证成功

			@Override
			public void onOK(ResModel resModel) {
				if(resModel.getId()!=null) {
					if (resModel.getId() == 1) {
						RegisterAccount();
					}
					if (resModel.getId() == 0) {
						alertDialog.show();
					}
				}


			}
		});
	}


	/**
	 * Handles the two buttons of `alertDialog`. OK dismisses it and opens login; cancel only
	 * dismisses.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()){

			case R.id.btn_ok:
				alertDialog.dismiss();
				UIHelper.enterLoginActivity(this);
				break;

			case R.id.btn_cancel:
				alertDialog.dismiss();
				break;
		}
	}
}
