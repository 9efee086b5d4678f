/*
 * Runs an OAuth login inside a WebView and takes the user to the main menu once a token is caught.
 * At start it fetches the authorize page over HTTP with response_type=code and loads the returned
 * HTML into the WebView. The WebView's client watches each navigation for the configured redirect
 * URI carrying access_token. The token is stored on the application object. If the dictionary
 * tables are already initialised, the user record is fetched at once; otherwise dictionaries are
 * downloaded and saved, shifts are set up, and the user is fetched when the EventBus event
 * arrives. A server-setup dialog lets the address be changed, which resets the database and
 * restarts the login request.
 */
package com.ixdetra.nursing.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DictionaryModel;
import com.ixdetra.nursing.bean.TokenBean;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.NursingShiftsController;
import com.ixdetra.nursing.expview.ProgressWebView;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.mainmenu.NA_MainMenuActivity;

import de.greenrobot.event.EventBus;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

public class AuthorizePage extends AppCompatActivity implements View.OnClickListener,TextView.OnEditorActionListener{
	DbUtils db;
	private AppContext mApplication;
	private ProgressWebView webView;
	private ImageButton server_setup;
	private Dialog ctDialog;
	private Activity mActivity;
	private TextView textViewTitle;
	private EditText edt_server;
	private InputMethodManager imm;

	private Context mContext;
	private Dialog server_cfgDialog;
	private WebSettings webSetting;
	private SQLiteDatabase dbWriter;
	Gson gson;
	/**
	 * Runs UI work on the thread that created the activity: message 1 shows the progress dialog, 2
	 * hides it, and 3 loads the HTML string in obj into the WebView. The isFinishing checks keep a
	 * dialog from being shown or dismissed on an activity that is being torn down.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!isFinishing()) {
					if (ctDialog != null && !ctDialog.isShowing()) {
						ctDialog.show();
					}
					
				}
				break;
			case 2:
				if (!isFinishing()) {
					if (ctDialog != null && ctDialog.isShowing()) {
						ctDialog.dismiss();
					}
				}
				break;
			case 3:
				String content = (String) msg.obj;
				// The server host is the base URL, so relative links and resources in the fetched
				// login page resolve against the server.
				webView.loadDataWithBaseURL(URLs.URL_HOST(AuthorizePage.this), content, "text/html", "utf-8", "");
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so no more Integer events are delivered to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		// Open dialogs are cancelled so their windows do not outlive the activity.
		if (ctDialog != null && ctDialog.isShowing()) {
			ctDialog.cancel();
		}
		if (server_cfgDialog != null && server_cfgDialog.isShowing()) {
			server_cfgDialog.cancel();
		}
        if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused and resumed together with the activity.
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorizepage);
		// Registration here is what lets onEventMainThread receive the event that follows the
		// dictionary download.
		EventBus.getDefault().register(this);
		mApplication = (AppContext) AuthorizePage.this.getApplication();
		// 隐藏actionBar
		if (android.os.Build.VERSION.SDK_INT > 11) {
			getSupportActionBar().hide();
		}
		gson = GsonBuilderUtil.create();
		db = mApplication.getDbUtils();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		webView = (ProgressWebView) findViewById(R.id.webview_id);
		server_setup = (ImageButton) findViewById(R.id.server_setup);
		server_setup.setOnClickListener(this);
		webSetting = webView.getSettings();
		// 设置编码格式
		webSetting.setDefaultTextEncodingName("UTF-8");
		webSetting.setBuiltInZoomControls(false);
		// 标准视图（不能缩放）
		webSetting.setSupportZoom(false);
		webSetting.setAllowFileAccessFromFileURLs(true);
		webSetting.setAllowContentAccess(true);
		

		webSetting.setJavaScriptEnabled(true);

		// 清除数据
		webView.clearFormData();
		// Cache, history and find matches are cleared along with the form data, so nothing from an
		// earlier session remains before the login page is requested.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearMatches();
        
		ctDialog = UIHelper.getProgressDialog(this);
		ctDialog.setCancelable(true);
		server_cfgDialog = UIHelper.getServerSetupDialog(AuthorizePage.this,this);
		edt_server = (EditText) server_cfgDialog.findViewById(R.id.edt_server);
		// Both the Done key in this field and the R.id.btn_ok case in onClick end in setUrlOK.
		edt_server.setOnEditorActionListener(this);
		// The field is pre-filled with the stored server address, so the user edits the current
		// value.
		String add=URLs.getServerAdd(this);
		edt_server.setText(add);
		try {
			TokenBean entity = db.findById(TokenBean.class, 1);
			if (entity!=null) {
				entity.getCookie();
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// The request is asynchronous; its HTML reaches the WebView later through mHandler.
		login();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = true;
				LogUtils.d("reload url:" + url);
				// 判断是否为目标url
				if (url.contains("access_token=")) {
					System.out.println("reload url contains");
					int s = url.indexOf("access_token");
                    // s > 0 excludes a URL that begins with access_token. Only a redirect to the
                    // configured redirect URI is handled here, and true is returned so the WebView
                    // does not load it. Any other URL falls through to the default handling.
                    if (s > 0 && isRedirectUrl(url)) {
						Uri uri = Uri.parse(url);
						String accessToken = uri.getQueryParameter("access_token");
						LogUtils.d("accessToken received");
						mApplication.setAccess_token(accessToken);
						
						// When the dictionary is already loaded, the user request is sent straight
						// away. Otherwise the dictionaries are fetched first, and the user request
						// follows through onEventMainThread.
						boolean isSuccess = mApplication.isInitDBSuccess();
						if (isSuccess) {
							getUser_2();
						} else {
							getDictionary();
						}
						return override;
					}
				}
				override = super.shouldOverrideUrlLoading(view, url);
				return override;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Page start and finish drive the progress dialog through mHandler messages 1 and
				// 2.
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				System.out.println("reload request:" + request.getUrl());
				// A load error of the main document replaces the page with the bundled 404 page
				// after clearing the cache.
				if (request.isForMainFrame()) {
					view.stopLoading();
					view.clearCache(true);
					view.loadUrl("file:///android_asset/404.html");
				}
			}
		});

	}

	private boolean isRedirectUrl(String url) {
		Uri target = Uri.parse(url);
		Uri redirect = Uri.parse(URLs.redirect_uri(this));
		return redirect.getScheme() != null && redirect.getScheme().equalsIgnoreCase(target.getScheme())
				&& redirect.getEncodedAuthority() != null
				&& redirect.getEncodedAuthority().equalsIgnoreCase(target.getEncodedAuthority())
				&& TextUtils.equals(redirect.getEncodedPath(), target.getEncodedPath());
	}

	/**
	 * Requests the user record with the stored token as the accessToken query parameter. A
	 * non-null parsed UserModel is stored on the application and opens the main menu; a null parse
	 * leaves this page in place.
	 */
	private void getUser_2() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("accessToken", mApplication.getAccess_token());
		String url = URLs.HTTP_getUser(this);
		LogUtils.d("get user :" + url);
		Client.getInstance().send(HttpRequest.HttpMethod.GET, url, params,new BaseRequestCallBack(AuthorizePage.this){
			@Override
			public void onOK(String responseInfo) {
				UserModel entity = gson.fromJson(responseInfo,UserModel.class);
				if (entity!=null) {
					mApplication.setUserModel(entity);
					EnterMainPage();
				}
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		Log.i("xx", "onBackPressed");
		AuthorizePage.this.setResult(RESULT_CANCELED);// 无返回值

		super.onBackPressed();
		finish();
		System.exit(0); // 完全退出程序
	}

	/**
	 * Back steps through the WebView's history first and finishes the activity only when there is
	 * nothing left to go back to. Other keys and key-up actions keep the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) { // 按下
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 返回键
				if (webView.canGoBack()) { // 表示按返回键时的操作
					webView.goBack(); // 后退
				} else {
					finish();
				}
				return true; // 已处理
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isHandled=false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			setUrlOK();
			isHandled=true;
		}
		return isHandled;
	}
    
	
	/**
	 * Hides the keyboard, then accepts the trimmed text only when it is non-empty and passes
	 * StringUtils.IsCheckUrl. Otherwise a toast reports the bad URL and nothing is changed.
	 */
	private void setUrlOK(){

		imm.hideSoftInputFromWindow(edt_server.getWindowToken(),0);
		String url = edt_server.getText().toString().trim();
		if (!url.equals("") && StringUtils.IsCheckUrl(url)) {
			// The address is stored before login() runs, so the new request is built through URLs
			// after the change, and the database is reset for the new server.
			URLs.saveServerAdd(this,url);
			if (server_cfgDialog !=null && server_cfgDialog.isShowing()) {
				server_cfgDialog.cancel();
			}
			mApplication.setResetDB();
			clearCookie();
			login();
		} else {
			UIHelper.ToastMessage(this, "您输入的URL地址不正确");
		}
	}
    
	//重启App
	public void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);// 告诉intent不使用动画
		overridePendingTransition(0, 0);
		startActivity(intent);
		System.exit(0);
	}

	public void clearCookie() {
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The setup button toggles the dialog between shown and cancelled.
		case R.id.server_setup:
			if (server_cfgDialog !=null && !server_cfgDialog.isShowing()) {
				server_cfgDialog.show();
			}else if (server_cfgDialog !=null && server_cfgDialog.isShowing()) {
				server_cfgDialog.cancel();
			}
			break;
		case R.id.btn_ok:
			setUrlOK();
			break;
		default:
			break;
		}
	}


   
	/**
	 * Asks the server for the authorize page with the code response type, the client id and the
	 * redirect URI that isRedirectUrl later matches against.
	 */
	private void login() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("response_type", "code"); // 授权使用的oauth类型
		params.addQueryStringParameter("client_id", "YOUR_CLIENT_ID");
		params.addQueryStringParameter("redirect_uri", URLs.redirect_uri(this)); // 跳转的重定向地址
		String loginUrl = URLs.HTTP_authorize(this);
		System.out.println("登录 params:" + params);
		System.out.println("登录uris:" + loginUrl);
		Client.getInstance().send(HttpRequest.HttpMethod.GET, loginUrl, params,
				new BaseRequestCallBack(AuthorizePage.this) {

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						super.onSuccess(responseInfo);
						System.out.println("content:" + responseInfo.result);
						// A status of 200 or 0 counts as the page, and its HTML goes to mHandler
						// as message 3 to be loaded there. A 404 shows the bundled 404 page after
						// clearing the WebView. Other codes leave the WebView as it is.
						if (responseInfo.statusCode == 200 || responseInfo.statusCode==0) {
							Message msg = new Message();
							msg.what = 3;
							msg.obj=responseInfo.result;
							mHandler.sendMessage(msg);
						} else if (responseInfo.statusCode == 404) {
							webView.clearFormData();
							webView.clearCache(true);
							webView.clearHistory();
							webView.loadUrl("file:///android_asset/404.html");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						// A failed request shows the bundled 404 page after the same clearing as a
						// 404.
						if (webView != null) {
							webView.clearFormData();
							webView.clearCache(true);
							webView.clearHistory();
							webView.loadUrl("file:///android_asset/404.html");
						}
					}

					@Override
					public void onOK(String responseInfo) {

						
					}


				});
	}

	/**
	 * 进入主页面
	 */
	private void EnterMainPage() {
		Intent intent = new Intent();
		intent.setClass(AuthorizePage.this, NA_MainMenuActivity.class);
		startActivity(intent);
		// Finishing removes the login page from the back stack, so pressing back from the main
		// menu does not return here.
		finish(); 
	}
	
	/**
	 * 初始化服务器字典表数据
	 */
	private void getDictionary() {
		String url = URLs.HOST_dictionaryByCode(this);
		RequestParams params = new RequestParams();
		Client.getInstance().send(HttpRequest.HttpMethod.GET, url, new BaseRequestCallBack(AuthorizePage.this){
			@Override
			public void onStart() {
				super.onStart();
				UIHelper.ToastMessage(AuthorizePage.this, getResources().getString(R.string.initdbalert));
			}
			@Override
			public void onOK(String responseInfo) {
				DictionaryModel [] dictionarProps = gson.fromJson(responseInfo,DictionaryModel[].class); 
				// Each entry is saved separately. A DbException on one is printed and the loop
				// goes on, so the init flag below is set even if some entries failed.
				for (DictionaryModel pro:dictionarProps) {
					try {
						db.saveOrUpdate(pro);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				// The flag makes later logins skip this download. The user request is not made
				// here; it waits for the EventBus event.
				mApplication.setInitDBSuccess();
				new NursingShiftsController(AuthorizePage.this).setNursingShifts();
			}
			
		});
	}
	
		
	/** The shifts are stored (or could not be): then the user is fetched, as NA_LoginActivity goes on. */
	public void onEventMainThread(Integer event) {
		// Both the success and failure codes continue to the user request, so a shift failure does
		// not stop the login. Any other Integer is ignored.
		if (event == Common.EVENTBUS_OK || event == Common.EVENTBUS_FAIL) {
			getUser_2();
		}
	}
}
