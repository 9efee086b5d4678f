/*
 * Base xUtils request callback that shows a progress dialog while a request runs, parses a JSON
 * reply with id, stringId, msg, success and data fields, and hands the data string to the
 * subclass's onOK. A false success flag raises a toast with msg, and a 404 raises a red toast. A
 * transport failure posts Common.EVENTBUS_FAIL on the default EventBus instead of calling onOK.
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
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestCallBack extends RequestCallBack 
{
	Dialog dialog;
	Context mContext;
	public BaseRequestCallBack(Context mContext)
	{
		this.mContext = mContext;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each show and dismiss of the dialog is null-guarded.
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
		// Status 0 is accepted as success alongside 200; any status other than these and 404 is
		// ignored without a toast.
		if (responseInfo.statusCode == 200 || responseInfo.statusCode==0) {
			String result = (String) responseInfo.result;
			JSONObject jo = null;
			try {
				// If the body is not JSON, jo stays null, each lookup below throws and is caught,
				// and onOK gets the raw body.
				jo = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ResModel model=new ResModel();
			try{
				model.setId(jo.getInt("id"));
			}catch(Exception e){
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
			try{
					objdata=jo.getString("data");
			}catch(Exception e){
				e.printStackTrace();
				}
			// onOK receives the "data" field as a string when present, otherwise the whole body;
			// it runs before any failure toast.
			if(objdata!=null)
			  onOK(objdata);
			else if(objdata==null)
			  onOK(result);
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
		EventBus.getDefault().post(Common.EVENTBUS_FAIL);
	}

	public abstract void onOK(String objdata);

}
