/*
 * Lets the signed-in user change the password. The confirm button checks the typed old password
 * against the MD5 hex held in the user model, validates the new password and its repeat, then
 * sends the hashed new password to the change-password URL. The user model is read once from the
 * application context in onCreate and shared by the click handlers. It only keeps the new hash
 * after the server reports success. Two eye toggles switch the new and repeat fields between
 * masked and plain text.
 */
package com.ixdetra.nursing.ui.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

/**
 * 修改密码
 */
public class NA_ChangePasswordActivity extends AppCompatActivity {



	@ViewInject(R.id.top_textview)
	TextView top_textview;

	@ViewInject(R.id.top_left)
	ImageView top_left;
	@ViewInject(R.id.top_right)
	ImageView top_right;

	@ViewInject(R.id.bt_sure)
	private Button mSure;
	private boolean isNewPwdShow;
	private boolean isRePwdShow;
	/**
	 * Needs at least one letter, at least one digit and 6 to 16 ASCII letters or digits in all.
	 * For example "abc123" matches, while "abcdef" (no digit) and "abc12345678901234" (17
	 * characters) do not.
	 */
	private static final String PASSWORD_REGULAR= "(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]{6,16}";

	private String oldPwd;
	private String newPwd;
	private String rePwd;
	private AppContext appContext;
	private UserModel userModel;

	@ViewInject(R.id.et_oldpwd)
	private EditText mOldPwdEditText;
	@ViewInject(R.id.iv_newpwd)
	private ImageView mNewPwdImageView;
	@ViewInject(R.id.ll_newpwd)
	private LinearLayout mNewPwdLinearLayout;
	@ViewInject(R.id.et_newpwd)
	private EditText mNewPwdEditText;
	@ViewInject(R.id.et_repwd)
	private EditText mReNewPwdEditText;
	@ViewInject(R.id.iv_repwd)
	private ImageView mRePwdImageView;
	@ViewInject(R.id.ll_repwd)
	private LinearLayout mRePwdLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		ViewUtils.inject(this);
		// The handlers below read userModel, so it must be set here before any tap can arrive.
		appContext = (AppContext)AppContext.getApplication();
		userModel = appContext.getUserModel();
		initToolbar();
		initViews();

	}

	private void initViews() {
		mNewPwdLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each flag starts false, so the first tap shows the open eye with plain text and
				// the next tap returns to the closed eye with masked text.
				isNewPwdShow = !isNewPwdShow;
				if (isNewPwdShow) {
					mNewPwdImageView.setBackground(getResources().getDrawable(R.mipmap.icon_open));
					mNewPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mNewPwdImageView.setBackground(getResources().getDrawable(R.mipmap.icon_close));
					mNewPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		mRePwdLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRePwdShow = !isRePwdShow;
				if (isRePwdShow) {
					mRePwdImageView.setBackground(getResources().getDrawable(R.mipmap.icon_open));
					mReNewPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mRePwdImageView.setBackground(getResources().getDrawable(R.mipmap.icon_close));
					mReNewPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("zoomself","user id:"+userModel.getId());
				String et_oldPwd = mOldPwdEditText.getText().toString();
				// The old password is compared as lowercase MD5 hex, so the stored password must
				// be in that same form to match.
				oldPwd = string2Md5(et_oldPwd);

				newPwd = mNewPwdEditText.getText().toString();
				rePwd = mReNewPwdEditText.getText().toString();
				if(!StringUtils.isEmpty(et_oldPwd)){
					String pwd;
					// A missing stored hash becomes "", which no 32-character digest equals, so
					// the old-password check then fails.
					if(userModel.getPassword() == null){
						pwd = "";
					}else{
						pwd = userModel.getPassword();
					}
					// The checks run in a fixed order: old password, non-empty new fields,
					// pattern, repeat match. The first one that fails shows its toast and stops.
					if(oldPwd.equals(pwd)){
						if(!StringUtils.isEmpty(newPwd) && !StringUtils.isEmpty(rePwd)) {
							if(newPwd.matches(PASSWORD_REGULAR)){
								if(newPwd.equals(rePwd)) {
									newPwd = string2Md5(newPwd);
									final String hashedPwd = newPwd;
									final String prevPwd = userModel.getPassword();
									// The new hash is set only while the model is serialised and
									// is put back right after. The shared model therefore keeps
									// the old hash unless the request succeeds.
									userModel.setPassword(hashedPwd);
									// goto 修改密码
									ArrayList<UserModel> models = new ArrayList<UserModel>();
									models.add(userModel);
									Gson gson =  GsonBuilderUtil.create();
									String jsonStr = gson.toJson(models);
									userModel.setPassword(prevPwd);
									String url = URLs.getChangePassword(NA_ChangePasswordActivity.this);
									RequestParams params = new RequestParams();
									params.addQueryStringParameter("access_token", appContext.getAccess_token());
									// The request goes out as a POST that carries _method=put and
									// the access token in the query string.
									params.addQueryStringParameter("_method", "put");
									params.addHeader("Content-Type","application/json");
									try {
										StringEntity entity = new StringEntity(jsonStr,"UTF-8");
										params.setContentType("application/json;charset=utf-8");
										params.setBodyEntity(entity);
									}catch (UnsupportedEncodingException e )
									{

									}
									// The callback runs after the request returns. On success it
									// stores the new hash in the model and the application
									// context, then closes with a slide animation. The server
									// message is toasted whenever onOK is reached.
									Client.getInstance().send(HttpRequest.HttpMethod.POST, url, params, new SimpleRequestCallBack(NA_ChangePasswordActivity.this) {
										@Override
										public void onOK(ResModel resModel) {
											if(resModel.getSuccess()){
												userModel.setPassword(hashedPwd);
												appContext.setUserModel(userModel);
												NA_ChangePasswordActivity.this.finish();
												NA_ChangePasswordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
											}
											UIHelper.ToastMessage(NA_ChangePasswordActivity.this, resModel.getMsg());
										}
									});
								}else{
									UIHelper.ToastMessage(NA_ChangePasswordActivity.this, "新密码输入错误，请重新输入");
								}
							}else{
								UIHelper.ToastMessage(NA_ChangePasswordActivity.this, "请输入6-16位数字和字母组合");
							}
						}else{
							UIHelper.ToastMessage(NA_ChangePasswordActivity.this, "新密码或确认密码不能为空！");
						}
					}else{
						UIHelper.ToastMessage(NA_ChangePasswordActivity.this, "请重新输入旧密码");
						// A wrong old password clears that field so it can be typed again.
						mOldPwdEditText.setText("");
					}
				}else{
					UIHelper.ToastMessage(NA_ChangePasswordActivity.this, "请输入旧密码！");
				}

			}
		});

	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters. It returns null
	 * for null input or when hashing throws.
	 */
	private String string2Md5(String str) {
		if(str != null) {
			try {
				// Create MD5 Hash
				MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
				byte[] strByte = str.getBytes("UTF-8");
				byte[] md5byte = digest.digest(strByte);

				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < md5byte.length; i++) {
					// Masking turns a signed byte such as -1 into 255, so toHexString prints "ff"
					// rather than a long negative form.
					int temp = md5byte[i] &0xff;
					// Values below 16 get a leading zero so each byte gives two characters; for
					// example 0x0a becomes "0a", not "a".
					if (temp <16) {
						hexString.append("0");
					}
					hexString.append(Integer.toHexString(temp));
				}
				return hexString.toString();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void initToolbar() {
		top_textview.setText("修改密码");
		top_left.setImageResource(R.mipmap.tab_back);
		top_right.setVisibility(View.GONE);
	}

	/**
	 * The back arrow area just finishes; with no onKeyDown override here, the system back key
	 * keeps its default behaviour.
	 */
	@OnClick(R.id.top_layout_left)
	public void top_layout_left(View view) {
		this.finish();
	}
}
