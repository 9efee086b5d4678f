/*
 * Serves as the application object that sets up shared services when the process starts and then
 * keeps session state used across screens. onCreate records the instance behind the static
 * getApplication, opens the local xUtils database, turns down logging and starts the update and
 * feedback SDKs; the token methods rely on that database already being open. User data and the
 * head-nurse flag go through ACache, while the database-initialised flag lives in a properties
 * file under a private app directory that get and setProps read and rewrite as a whole.
 * sAllActivity lets exit and exitToRegister finish every tracked activity.
 */
package com.ixdetra.nursing.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.ixdetra.nursing.bean.MemberBean;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.bean.TokenBean;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.utils.ACache;
import com.ixdetra.nursing.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import im.fir.sdk.FIR;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 全局基类Application
 * 由于该类可跨线程或者生命周期，在该类里面的方法逻辑中必须保证其线程的安全。
 */
public class AppContext extends Application{
	private static final String APP_CONFIG = "config";
	public ACache mCache;
	public DbUtils db;
	public String access_token;
	public static final String CONF_INIT_DBSUCCESS = "initdbsuccess";

    /**
     * Being a TreeSet, it keeps members ordered and drops any member that compares equal to one
     * already present, so duplicate checks follow the set's comparison rather than equals.
     */
    TreeSet<MemberBean> tempAlreadyMemberList;//选择组员时候，存储已经加入的成员

	Map<String,NurseDayScheduleDetailModel> map;
	/**
	 * Static, so it outlives any single activity; exit and exitToRegister walk it to finish each
	 * registered activity.
	 */
	public static List<Activity> sAllActivity = new LinkedList<Activity>();

	private String userModel_key="userModel";//存储个人的信息
	private boolean isInitDataFinish;
	private String currentShiftId;//用户当前班次ID
	private String headnurse_key="headnurse";
	private boolean isHeadNurse;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before get or setProps runs, since both reach the config directory through
		// getApplication.
		instance=this;
		mCache = ACache.get(this);
		// Opens the database here because setAccess_token and getAccess_token use the db field
		// directly without calling getDbUtils.
		getDbUtils();
		initlogOut();

		/**
		 * 自动更新
		 */
		FIR.init(this);

		FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");
	}

	/**
	 * 全局上下文环境的实例
	 */
	private static Context instance;

	/**
	 * 获取全局上下文环境的实例
	 */
	public static Context getApplication() {
		return instance;
	}

	public String getCurrentShiftId() {
		return currentShiftId;
	}

	public void setCurrentShiftId(String currentShiftId) {
		this.currentShiftId = currentShiftId;
	}

	public Map<String, NurseDayScheduleDetailModel> getMap() {
		return map;
	}

	public void setMap(Map<String, NurseDayScheduleDetailModel> map) {
		this.map = map;
	}

	/**
	 *  判断上次本地存储的身份标示
	 * @return
	 */
	public boolean isHeadNurse() {
		// A missing key or any stored value other than "1" gives false, so with nothing stored yet
		// the user reads as not a head nurse.
		String state = getACacheStringValue(headnurse_key);
		// setHeadNurse 存储的是 "1"/"0"
		return "1".equals(state);
	}

	public void setHeadNurse(boolean headNurse) {
		if(headNurse){
			setCacheStringValue(headnurse_key,"1");
		}else{
			setCacheStringValue(headnurse_key,"0");
		}
	}

	public boolean isInitDataFinish() {
		return isInitDataFinish;
	}

	public void setInitDataFinish(boolean initDataFinish) {
		isInitDataFinish = initDataFinish;
	}

	public TreeSet<MemberBean> getTempAlreadyMemberList() {
		return tempAlreadyMemberList;
	}

	public void setTempAlreadyMemberList(TreeSet<MemberBean> tempAlreadyMemberList) {
		this.tempAlreadyMemberList = tempAlreadyMemberList;
	}

	public DbUtils getDbUtils(){
		// Created on the first call and reused afterwards; later calls return the same DbUtils.
		if(db==null){
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
			config.setDbName("tdkk_nurse");
			config.setDbVersion(9);

			db = DbUtils.create(config);
			db.configAllowTransaction(true);
		}
		return db;
	}
	private void initlogOut(){
		LogUtils.customTagPrefix = "TDKK_LOG";
		// Debug and info output are switched off, so the LogUtils.d call below prints nothing.
		LogUtils.allowD = false;
		LogUtils.allowI = false;
		LogUtils.d("initlogOut");
	}

	/**
	 * 存储Token(Token变量存储在数据库中)
	 */
	public void setAccess_token(String access_token){
		TokenBean tb=new TokenBean();
		tb.setId(1);
		tb.setToken(access_token);
		// Stores the current session cookie next to the token, as read from the shared HTTP client
		// at this moment.
		tb.setCookie(getCookie());
		try {
			// Dropping the table before saving keeps at most one row, id 1, which getAccess_token
			// reads back; a DbException is only printed, not rethrown.
			db.dropTable(TokenBean.class);
			db.save(tb);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取Cookie
	 * @return
	 */
	public String getCookie(){
		String cookie=null;
		// Assumes the shared HttpUtils is backed by a DefaultHttpClient, as Client also assumes.
		DefaultHttpClient dh = (DefaultHttpClient) Client.getInstance().getHttpClient();  //获取httpclient对象
		dh.getCookieStore();
		CookieStore cs= dh.getCookieStore();
		List<Cookie> cookies=cs.getCookies();    //获取所有Cookies对象
		for(int i=0;i<cookies.size();i++){
			// Only the JSESSIONID cookie is taken; if none is present the method returns null and
			// does not reconfigure the client's cookie store.
			if("JSESSIONID".equals(cookies.get(i).getName())){  //过滤Cookie
				cookie=cookies.get(i).getValue();     //获取Cookie的值
				Client.getInstance().configCookieStore(cs);
				break;
			}
		}
		return cookie;
	}

	/**
	 * 获取Token
	 * @return
	 */
	public String getAccess_token() {
		String s = null;
		try {
			// Reads the single row with id 1 written by setAccess_token; a missing row, a null
			// token or a DbException all give null.
			TokenBean entity = db.findById(TokenBean.class,1);
			if (entity!=null && entity.getToken() != null) {
				s=entity.getToken();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 获取用户信息
	 * @return
	 */
	public UserModel getUserModel(){
		// getUserModel and getUserBean share one key; each reads the other one's type as a copy.
		Object user = getACacheSeriValue(userModel_key);
		// The key may hold either a UserBean or a UserModel; a UserBean is wrapped in a new
		// UserModel, and a null entry passes through the cast as null.
		return user instanceof UserBean ? new UserModel((UserBean) user) : (UserModel) user;
	}

	/**
	 * 设置用户信息
	 */
	public void setUserModel(UserModel userModel){
		setACacheSeriValue(userModel_key,userModel);
	}

	/**
	 * 获取用户信息
	 * @return
	 */
	public UserBean getUserBean(){
		Object user = getACacheSeriValue(userModel_key);
		// Mirrors getUserModel: a stored UserModel is converted, anything else is cast, so any
		// other stored type would throw ClassCastException here.
		return user instanceof UserModel ? new UserBean((UserModel) user) : (UserBean) user;
	}

	/**
	 * 设置用户信息
	 */
	public void setUserBean(UserBean userModel){
		setACacheSeriValue(userModel_key,userModel);
	}

	/**
	 * ACache的getAsObject方法(根据键获取值)
	 *
	 * @param key
	 * @return
	 */
	public Object getACacheSeriValue(String key) {
		if (mCache == null) {
			mCache = ACache.get(this);
		}
		if (mCache == null)
			return null;
		else {
			return mCache.getAsObject(key);
		}

	}

	/**
	 * ACache的put方法(将key和value存入缓存)
	 *
	 * @param key
	 * @param value
	 */
	public void setACacheSeriValue(String key, Serializable value) {
		if (mCache == null) {
			mCache = ACache.get(this);
		}
		mCache.put(key, value);
	}

	/**
	 * ACache的getAsString方法(根据键获取值)
	 *
	 * @param key
	 * @return
	 */
	public String getACacheStringValue(String key) {
		if (mCache == null) {
			mCache = ACache.get(this);
		}
		if (mCache == null)
			return null;
		else {
			return mCache.getAsString(key);
		}

	}

	/**
	 * ACache的put方法(将key和value存入缓存)
	 *
	 * @param key
	 * @param value
	 */
	public void setCacheStringValue(String key, String value) {
		if (mCache == null) {
			mCache = ACache.get(this);
		}
		mCache.put(key, value);
	}

	/**
	 * 判断APP是否初始化数据库成功
	 *
	 * @return true 或 false
	 */
	public boolean isInitDBSuccess() {
		boolean res = false;
		// True when the stored value is non-empty as StringUtils.isEmpty judges it;
		// setInitDBSuccess writes "true" and setResetDB writes an empty string to clear it.
		String perf_frist = getProperty(CONF_INIT_DBSUCCESS);
		if (StringUtils.isEmpty(perf_frist)) {
			res = false;
		} else {
			res = true;
		}
		return res;
	}

	/**
	 * 标识初始化数据库数据
	 */
	public void setInitDBSuccess() {
		// Reads the whole file first so that writing it back keeps every other property.
		Properties props = get();
		props.setProperty(CONF_INIT_DBSUCCESS, "true");
		setProps(props);
	}

	/**
	 * 重置初始化数据库数据
	 */
	public void setResetDB() {
		Properties props = get();
		props.setProperty(CONF_INIT_DBSUCCESS, "");
		setProps(props);
	}

	/**
	 * 获取配置项
	 *
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}

	/**
	 * 从配置文件读配置属性
	 *
	 * @return
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取app_config目录下的config
			File dirConf = getApplication().getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);

			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				// If opening failed, fis is still null and the resulting exception is caught here.
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			// 把config建在(自定义)app_config的目录下
			File dirConf = getApplication().getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);

			// Rewrites the whole file from p, so any key missing from p is lost.
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 应用程序退出
	 */
	public void exit() {
		// Finishes every tracked activity, empties the list, reports the process kill to the
		// analytics SDK, then ends the process with status 0.
		for (Activity activity : sAllActivity) {
			activity.finish();
		}
		sAllActivity.clear();
		MobclickAgent.onKillProcess(this);
		System.exit(0);
	}

	public void exitToRegister() {
		// Unlike exit, leaves sAllActivity as it is and keeps the process running.
		for (Activity activity : sAllActivity) {
			activity.finish();
		}
	}

}
