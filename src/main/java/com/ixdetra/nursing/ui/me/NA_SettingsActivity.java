/*
 * Settings screen that also checks for app updates. On creation it starts a background version
 * check through the FIR SDK, and it shows a working-hours switch only to an employee whose level
 * is 1. The switch reads and writes the isShowManHour flag of the locally stored DepartmentBean
 * and posts to the show or hide URL, restoring the flag and the switch if the server reports
 * another status. The version check leaves a FirUpdateBean in a field that checkFirUpdate reads
 * later, so the check-update row does nothing until that callback has arrived. Other rows open the
 * password, about, feedback and share screens, or log out.
 */
package com.ixdetra.nursing.ui.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.FirUpdateBean;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.expview.SwitchView;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.FileSizeUtil;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import java.io.File;

/**
 * 系统设置界面
 *
 */
public class NA_SettingsActivity extends NA_ToolbarActivity {
	// 账号管理
	@ViewInject(R.id.modifypassword)
	protected RelativeLayout modifypassword;
	@ViewInject(R.id.checkupdate)
	protected RelativeLayout checkupdate;
	@ViewInject(R.id.setmanhours)
	protected RelativeLayout setmanhours;
	@ViewInject(R.id.about)
	protected RelativeLayout about;
	@ViewInject(R.id.rll_share)
	protected RelativeLayout rll_share;
	@ViewInject(R.id.loginOut)
	protected Button loginOut;
	private Dialog settings_Dialog;
	@ViewInject(R.id.iv_new_sys)
	protected ImageView iv_new_sys;
	@ViewInject(R.id.switchButton)
	SwitchView switchButton;

	private AppContext mAppContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Handle of the running APK download, kept so the progress dialog's cancel button can stop it.
	 */
	HttpHandler handler;
	private Dialog checkupdate_Dialog;
	/**
	 * Null until the FIR check succeeds; checkFirUpdate does nothing while it is null.
	 */
	FirUpdateBean firUpdateBean;

	/**
	 * Loaded from the local database by setManHours. The switch listener and updateManhour read
	 * and change this same object.
	 */
	DepartmentBean departmentBean;

	private UserBean mUserModel;

	@Override
	protected int getLayoutResource() {
		return R.layout.settings_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRepleace_toolbar.setVisibility(View.VISIBLE);
		mToolbar.setVisibility(View.VISIBLE);
		mToolbar.setTitle("");
		mRepleace_toolbar.setText("设置");
		this.setToolbarBackClose(R.mipmap.tab_back);
		// Starts the asynchronous version check. Its result only shows or hides the new-version
		// marker.
		getCheckUpdate();
		EmployesController controller = new EmployesController(this);
		EmployesBean eb = controller.getEmployeByUserId(appContext.getUserBean().getId());
		// getLevel returns an object, so it is null-checked before the comparison with 1, because
		// unboxing null would throw NullPointerException.
		if(eb!=null&&eb.getLevel()!=null&&eb.getLevel() == 1){
			setmanhours.setVisibility(View.VISIBLE);
			// 实际工时显示开关
			setManHours();
		}else{
			setmanhours.setVisibility(View.GONE);
		}

	}

	/**
	 * 实际工时显示开关
	 *
	 */
	private void setManHours() {
		// The switch is set from the stored flag before the listener is attached, so this first
		// setChecked cannot start a request. A null flag leaves the switch in its layout state.
		InitDataController initDataController = new InitDataController(this);
		departmentBean = initDataController.getDepartment();
		if(departmentBean!=null&&departmentBean.getIsShowManHour()!=null){
			if(departmentBean.getIsShowManHour()==1){
				switchButton.setChecked(true);
			}else{
				switchButton.setChecked(false);
			}
		}

		// Without a department the switch stays visible but no listener is attached, so toggling
		// it sends nothing.
		if(departmentBean==null){
			return;
		}
		switchButton.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				int showManhour;
				if(isChecked){
					showManhour = 1;
				}else{
					showManhour = 0;
				}
				// A null flag counts as 0. When the new state already matches the stored flag, no
				// request is sent; this also stops the rollback setChecked in onOtherStatusData
				// from posting again, if the switch reports changes made in code.
				if((departmentBean.getIsShowManHour()==null?0:departmentBean.getIsShowManHour())==showManhour){
					return;
				}
				updateManhour(showManhour);
			}
		});

	}

	private void updateManhour(final int showManhour) {
		// The old value, which may be null, is kept for rollback. The flag is set before the
		// request so the success toast can read the new state.
		final Integer oldShowManhour = departmentBean.getIsShowManHour();
		String url;
		if(showManhour==1){
			departmentBean.setIsShowManHour(1);
			url = URLs.showmanhour(this);
		}else{
			departmentBean.setIsShowManHour(0);
			url = URLs.hidemanhour(this);
		}
		RequestParams rq = new RequestParams();
		rq.addQueryStringParameter("accessToken",appContext.getAccess_token());
		// The department id and the new flag travel as query parameters, along with the token.
		rq.addQueryStringParameter("id", "" + departmentBean.getId());
		rq.addQueryStringParameter("isShowManHour",""+showManhour);
		Client.getInstance().send(HttpRequest.HttpMethod.POST,url,rq,new ReturnCallBack(this){
			@Override
			public void onSuccessData(String data) {

				if(departmentBean.getIsShowManHour() == 1){
					UIHelper.ToastMessage(NA_SettingsActivity.this,"实际差异工时显示");
				}else{
					UIHelper.ToastMessage(NA_SettingsActivity.this,"实际差异工时隐藏");
				}

				// Stores the changed department locally so the next setManHours reads the new
				// state.
				try {
					appContext.getDbUtils().saveOrUpdate(departmentBean);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onOtherStatusData(String excdata) {
				// Rollback: a failed switch-on (showManhour 1) puts the flag back to its old value
				// and unchecks the switch.
				departmentBean.setIsShowManHour(oldShowManhour);
				switchButton.setChecked(showManhour != 1);
				UIHelper.ToastMessage(NA_SettingsActivity.this,"设置失败!");
			}
		});
	}

	private void getCheckUpdate() {
		String firToken = "YOUR_FIR_API_TOKEN";
		FIR.checkForUpdateInFIR(firToken, new VersionCheckCallback() {
			@Override
			public void onSuccess(String versionJson) {
				Log.i("fir", "check from fir.im success! \n" + versionJson);
				Gson gson = GsonBuilderUtil.create();
				// Parses the response into firUpdateBean. isOnclick is false here, so only the
				// marker is updated, with no dialog or toast.
				firUpdateBean = gson.fromJson(versionJson,FirUpdateBean.class);
				checkFirUpdate(false);
			}

			@Override
			public void onFail(Exception e) {
				Log.i("fir", "check fir.im fail! \n" + e.getMessage());
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Package info of the installed app, refreshed on each checkFirUpdate call.
	 */
	PackageInfo info = null;

	private void checkFirUpdate(boolean isOnclick){
		if(firUpdateBean!=null){
			try {
				info = getPackageManager().getPackageInfo(getPackageName(), 0);
				// The remote version must be an integer string. A value such as "1.2" throws
				// NumberFormatException, which the catch below swallows, so nothing changes. With
				// remote "12" and installed versionCode 10, 12 > 10, so the marker shows, and a
				// tap also opens the dialog.
				int vcode = Integer.parseInt(firUpdateBean.getVersion());
				if (vcode>info.versionCode) {
					iv_new_sys.setVisibility(View.VISIBLE);
					if(isOnclick){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(firUpdateBean.getName());
						// A null changelog becomes "" so the message does not end in "null".
						String s = firUpdateBean.getChangelog()!=null ? firUpdateBean.getChangelog() : "";
						builder.setMessage("有新版本，是否更新?"+info.versionName+"->"+firUpdateBean.getVersionShort()+"\n"+s);
						builder.setCancelable(false);
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								// The APK goes to tdkk/IxdeTra.apk under external storage, and any
								// old file is deleted first so the download starts fresh. If the
								// folder cannot be created, the install URL opens in a browser
								// instead.
								String dir = Environment.getExternalStorageDirectory().getPath();
								File folder = new File(dir, "tdkk");
								if(folder.exists()&&folder.isDirectory()){
									File apkfile = new File(folder,
											"IxdeTra.apk");
									if(apkfile.exists()){
										apkfile.delete();
									}
									UpdateApp(firUpdateBean.getInstallUrl(),apkfile);
								}else {
									boolean success = folder.mkdirs();
									if (success) {
										File apkfile = new File(folder,
												"IxdeTra.apk");
										UpdateApp(firUpdateBean.getInstallUrl(),apkfile);
									}else{
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(firUpdateBean.getInstallUrl()));
										startActivity(intent);
									}
								}
							}
						});
						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 关闭dialog
								dialog.dismiss();
							}
						});
						builder.create().show();
					}

				} else {
					iv_new_sys.setVisibility(View.GONE);
					if(isOnclick){
						UIHelper.ToastMessage(this, "已经是最新版本!");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads the APK into file with a horizontal progress dialog. The installer is launched
	 * from onLoading once the byte count is complete; onSuccess only dismisses the dialog, and a
	 * failure falls back to opening apkUrl in a browser.
	 */
	private void UpdateApp(String apkUrl, final File file) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setTitle("正在下载");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (handler != null) {
					handler.cancel();
				}
			}
		});
		mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (handler != null) {
							handler.cancel();
						}
						dialog.dismiss();

					}
				});
		HttpUtils http = Client.getInstance();
		handler = http.download(apkUrl, file.getAbsolutePath(), true, false,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						mProgressDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						try {
							// Byte counts are cast to int for the dialog. Any exception from these
							// updates is ignored so the completion check below still runs.
							mProgressDialog.setMax((int) total);
							mProgressDialog.setProgress((int) current);
							mProgressDialog.setTitle("正在下载 "
									+ FileSizeUtil.FormetFileSize(current) + "/"
									+ FileSizeUtil.FormetFileSize(total));
						} catch (Exception e) {
						}
						// Progress hits current == total at completion, for example 5242880 of
						// 5242880 bytes, so the installer starts here rather than in onSuccess.
						if (current == total) {
							mProgressDialog.dismiss();
							// 赋予执行权限
							String[] command = { "chmod", "777",
									file.getAbsolutePath() };
							try {
								ProcessBuilder builder = new ProcessBuilder(
										command);
								builder.start();
							} catch (Exception e) {
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(file
									.getAbsolutePath())),
									"application/vnd.android.package-archive");
							startActivity(intent);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						mProgressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Download errors send the user to the browser with the same URL.
						UIHelper.ToastMessageShow("下载出错,浏览器重新下载");
						mProgressDialog.dismiss();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(apkUrl));
						startActivity(i);

					}

				});
	}

	@OnClick(R.id.modifypassword)
	public void modifypassword(View v) {
		Intent intent2 = new Intent(this, NA_ChangePasswordActivity.class);
		startActivity(intent2);
	}

	@OnClick(R.id.about)
	public void about(View v) {
		Intent intent2 = new Intent(this, NA_AboutUsActivity.class);
		startActivity(intent2);
	}

	@OnClick(R.id.helpfeedback)
	public void helpfeedback(View v) {
		FeedbackAPI.openFeedbackActivity();

	}
	/*分享*/
	@OnClick(R.id.rll_share)
	public void rll_share(View v) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT,this.getResources().getString(R.string.sharecontent));
		shareIntent.putExtra(Intent.EXTRA_TITLE,"分享");
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(shareIntent, "请选择"));
	}

	@OnClick(R.id.loginOut)
	public void loginOut(View v) {
		// Removes the cached login password before the app exits.
		appContext.mCache.remove("loginpassword");
		appContext.exit();
	}

	@OnClick(R.id.checkupdate)
	public void checkupdate(View v) {
		// A tap passes isOnclick true, so the user gets either the update dialog or an up-to-date
		// toast. Neither appears while firUpdateBean is still null.
		checkFirUpdate(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		final int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				NA_SettingsActivity.this.finish();
				// Closes with the slide-right animation, matching the toolbar back icon.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

}
