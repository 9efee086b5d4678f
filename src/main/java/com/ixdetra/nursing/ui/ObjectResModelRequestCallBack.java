/*
 * Wraps an xUtils request with a progress dialog that opens in onStart and closes when the reply
 * or a failure arrives. On status 200 or 0 the body is read as a JSON object, and its id,
 * stringId, msg and success keys are copied into a ResModel one at a time. The model and the
 * "data" value, as a string, then go to the subclass through onResModelExceptDate. A 404 only
 * shows a red toast, and a transport failure shows a network-error toast without calling the
 * subclass.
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

public abstract  class ObjectResModelRequestCallBack extends RequestCallBack {

    Context mContext;
    public ObjectResModelRequestCallBack(Context context) {
        this.mContext = context;
    }
    /**
     * Set in onStart and may be null when UIHelper returns no dialog, hence the null checks before
     * each dismiss.
     */
    Dialog dialog;
    @Override
    public void onStart() {
        super.onStart();
        dialog = UIHelper.getProgressDialog(mContext);
        if (dialog != null)
            dialog.show();
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        // Once the hosting Activity is finishing, the progress dialog is dismissed while its window is
        // still open, and the reply is dropped.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                UIHelper.dismissIfAttached(dialog);
                return;
            }
        }
        if (dialog != null)
            dialog.dismiss();

        LogUtils.i("onSuccess result:" + responseInfo.result);
        // Status 0 is accepted alongside 200 and parsed the same way.
        if (responseInfo.statusCode == 200||responseInfo.statusCode == 0) {
            String result = (String) responseInfo.result;
            // If the body is not valid JSON, jo stays null, each read below throws and is caught,
            // and the subclass still runs with a default ResModel and a null data string.
            JSONObject jo = null;
            try {
                    jo = new JSONObject(result);
                } catch (JSONException e) {
                   e.printStackTrace();
                }
               ResModel rm = new ResModel();
                // Each key sits in its own try, so a missing or mistyped key leaves only that
                // field unset.
                try {
                    rm.setId(jo.getInt("id"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            try {
                rm.setStringId(jo.getString("stringId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                rm.setMsg(jo.getString("msg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                rm.setSuccess(jo.getBoolean("success"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String obj = null;
            try {
                obj = jo.getString("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
                onResModelExceptDate(rm,obj);

        }

        if (responseInfo.statusCode == 404) {
            UIHelper.ToastMessageShow("404", R.drawable.supertoast_red);
        }


    }

    @Override
    public void onFailure(HttpException e, String s) {
        if (dialog != null)
            dialog.dismiss();
        UIHelper.ToastMessageShow("网络错误,请检查IP地址!", R.drawable.supertoast_red);
    }

    public abstract void onResModelExceptDate(ResModel rm,String obj);
}
