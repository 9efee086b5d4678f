/*
 * Variant of the request callback that shows a progress dialog during a request and parses the
 * JSON reply's id, stringId, msg, success and data fields into a ResModel. It passes both the
 * model and the raw data string to the subclass. A false success flag shows msg in a toast and a
 * 404 shows a red toast. A transport failure shows a fixed red error toast rather than posting an
 * event.
 */
package com.ixdetra.nursing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.common.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ObjectRequestCallBack extends RequestCallBack 
{
	Dialog dialog;
	Context mContext;
	public ObjectRequestCallBack(Context mContext)
	{
		this.mContext = mContext;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		dialog = UIHelper.getProgressDialog(mContext);
		if(dialog!=null)
		dialog.show();
	}

	@Override
	public void onSuccess(ResponseInfo responseInfo) {		
		// Once the Activity is finishing, the dialog is dismissed while its window is still open
		// and the reply is dropped.
		if(mContext instanceof Activity ){
			Activity mActivity=(Activity) mContext;
			if(mActivity.isFinishing()){
				UIHelper.dismissIfAttached(dialog);
				return;
			}
			}
		if(dialog!=null)
		  dialog.dismiss();
		LogUtils.i("onSuccess result:"+responseInfo.result);
		// Status 0 counts as success with 200; statuses other than these and 404 are dropped
		// without a toast.
		if (responseInfo.statusCode == 200 || responseInfo.statusCode==0) {
			String result = (String) responseInfo.result;
			JSONObject jo = null;
			try {
				jo = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each field is read in its own try, so a missing key or a null jo leaves only that
			// field unset.
			ResModel model=new ResModel();

			try{
				model.setId(jo.getInt("id"));
			}catch(Exception e){
				e.printStackTrace();
				}
			
			try{
				model.setStringId(jo.getString("stringId"));
			}catch(Exception e){
				e.printStackTrace();}
			
			try{
				model.setMsg(jo.getString("msg"));
			}catch(Exception e){
				e.printStackTrace();}
			
			try{
				model.setSuccess(jo.getBoolean("success"));
			}catch(Exception e){
				e.printStackTrace();}
			String objdata=null;
			try {
				objdata = jo.getString("data");
			}catch(Exception e) {
				e.printStackTrace();
			}
			// objdata is null when "data" is absent; the subclass is called before the failure
			// toast is shown.
			onResModelExceptDate(model, objdata);
			if(model.getSuccess()!=null && model.getSuccess()==false){
				UIHelper.ToastMessageShow(model.getMsg(),
						R.drawable.supertoast_toast_n);
					}
		}else if(responseInfo.statusCode==404){
			UIHelper.ToastMessageShow("404",R.drawable.supertoast_red);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if(dialog!=null)
		dialog.dismiss();
		UIHelper.ToastMessageShow("网络错误,请检查IP地址!",
				R.drawable.supertoast_red);
	}

	public abstract void onResModelExceptDate(ResModel resModel,String objdata);

}
