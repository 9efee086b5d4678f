/*
 * Launch splash screen: shortly after creation it plays an entrance animation on the background
 * image, and when that ends next() either logs in again with the name and password kept in the app
 * cache or hands over to the guide screen. The login request first drops the local tables. On
 * success it stores the access token and user in the app context, the cache and the local
 * database, then enters the main activity. Unparseable replies, a missing user and other statuses
 * route to the guide screen, and a request failure shows an error toast first.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.bean.MemberBean;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 *
 */
public class TA_EntranceActivity extends Activity implements Handler.Callback {
	private static final int HANDLER_MESSAGE_ANIMATION = 0;
	private static final int HANDLER_MESSAGE_NEXT_ACTIVITY = 1;

	@ViewInject(R.id.image)
	ImageView image;
	@ViewInject(R.id.logo)
	View logo;
	@ViewInject(R.id.logotitle)
	TextView logotitle;

	@ViewInject(R.id.foreMask)
	View foreMask;

	Uri background = null;

	private AppContext mApplication;
	WeakRefHander mWeakRefHandler;
	Gson gson;
	DbUtils db;
	boolean mNeedUpdateUser = false;

	Animation entrance;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entrance_image);
		mApplication = (AppContext) getApplication();
		gson = GsonBuilderUtil.create();
		db = mApplication.getDbUtils();
		AppContext.sAllActivity.add(this);
		// Views must be injected before init, which writes to logotitle and image.
		ViewUtils.inject(this);
		init();
	}

	void init() {
		logotitle.setText("@示例护理");
		settingBackground();

		mWeakRefHandler = new WeakRefHander(this);

		// An AnimationSet with no child animations; its end callback is what calls next(), so the
		// login or guide hop waits on it.
		entrance = new AnimationSet(true);

		entrance.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				next();

				if (mNeedUpdateUser) {
				} else {
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Asks the weak-reference handler to deliver the animation message after a delay of 800;
		// handleMessage then plays the set.
		mWeakRefHandler.start(HANDLER_MESSAGE_ANIMATION, 800);
	

	}

	private void settingBackground() {
		image.setImageResource(R.mipmap.entrance1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == HANDLER_MESSAGE_ANIMATION) {
			playAnimator1();
		} else if (msg.what == HANDLER_MESSAGE_NEXT_ACTIVITY) {
			next();
		}
		// Returning true marks every message as handled, including codes that match neither
		// branch.
		return true;
	}

	private void playAnimator1() {
		image.startAnimation(entrance);

	}

	void next() {
			// Auto-login needs both cached values; if either key is absent the guide screen is
			// shown instead.
			String username = mApplication.mCache.getAsString("loginmobile");
			String loginpassword = mApplication.mCache.getAsString("loginpassword");
			if (username != null && loginpassword != null) {
				login(username, loginpassword);
			} else {
				nextGuideSplash();
			}

	}
 
	/**
	 * 删除本地数据库
	 */
	private void deleteLocalDatabase(){
		DbUtils db = mApplication.getDbUtils();
		// All eight drops share one try, so the first DbException skips the remaining drops and
		// leaves those tables in place.
		try {
			db.dropTable(EmployesBean.class);
			db.dropTable(DepartmentBean.class);
			db.dropTable(ClassBean.class);
			db.dropTable(ClassDetailsBean.class);
			db.dropTable(MemberBean.class);
			db.dropTable(GroupBean.class);
			db.dropTable(MessageBean.class);
			db.dropTable(UserBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动登陆请求
	 * @param username
	 * @param password
	 */
	private void login(final String username, final String password) {
		// Local tables are dropped before the request is sent, so they are gone whatever the login
		// outcome.
		deleteLocalDatabase();
		RequestParams rq = new RequestParams();
		rq.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		// The name goes in the query string and the password in the form-encoded body.
		rq.addQueryStringParameter("name", username);
		rq.addBodyParameter("password", password);
		String loginUrl = URLs.HOST_LOGIN(this);

		Client.getInstance().send(HttpRequest.HttpMethod.POST, loginUrl, rq,new ReturnCallBack(this) {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccessData(String objData) {
				// Nothing is done once the activity is finishing, so a late reply cannot open
				// another screen.
				if(!isFinishing()){
					JSONObject jo = null;
					try {
						jo = new JSONObject(objData);
					} catch (JSONException e) {
						e.printStackTrace();
						nextGuideSplash();
						return;
					}
					try {
						// A missing accessToken is only logged; the flow continues and still
						// enters the main screen if a user object parses.
						String token = jo.getString("accessToken");
						mApplication.setAccess_token(token);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserBean user = null;
					try {
						user = gson.fromJson(jo.getString("user"), UserBean.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (user != null) {
						mApplication.setUserBean(user);

						mApplication.isInitDBSuccess();
						// The UserModel table is dropped before the new user is saved.
						try {
							mApplication.db.dropTable(UserModel.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						if (user != null) {
							try {
								// The cached login name is the name the server returned, not the
								// one sent, and the password is cached as sent; both feed next()
								// on the following launch.
								mApplication.mCache.put("loginmobile", user.getName());
								mApplication.mCache.put("loginpassword", password);
								mApplication.db.saveOrUpdate(user);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						UIHelper.enterMainActivity(TA_EntranceActivity.this);
					} else {
						nextGuideSplash();
					}
				}


			}
			@Override
			public void onOtherStatusData(String resModel) {
				nextGuideSplash();
			}
			@Override
			public void onFailure(HttpException e, String s) {
				// Unlike nextGuideSplash, this path shows a toast and opens the guide screen with
				// no custom transition and without finishing this activity.
				UIHelper.ToastMessageShow("用户名或密码错误");
				UIHelper.goNA_GuideSplashActivity(TA_EntranceActivity.this);
			}

		});
	}

	/**
	 * 进入引导界面
	 */
	public void nextGuideSplash() {
		UIHelper.goNA_GuideSplashActivity(this);
		overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
		// finish() takes the splash off the back stack, so Back from the guide screen does not
		// return here.
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		AppContext.sAllActivity.remove(this);
	}


}
