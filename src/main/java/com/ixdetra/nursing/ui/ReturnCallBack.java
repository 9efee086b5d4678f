/*
 * Shows a progress dialog while an xUtils request runs and hands the outcome to subclasses as
 * plain text: the raw body goes to onSuccessData only when the status is 200, and the failure
 * message goes to onOtherStatusData. If the hosting Activity is finishing when the reply arrives,
 * the dialog is dismissed only if still attached and neither callback runs.
 */
package com.ixdetra.nursing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.ixdetra.nursing.common.UIHelper;

public abstract class ReturnCallBack extends RequestCallBack {

    Context mContext;

    public ReturnCallBack(Context context) {
        this.mContext = context;
    }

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
        // Any other status reaching onSuccess is logged and dropped, calling neither abstract
        // method.
        if (responseInfo.statusCode == 200) {
            String result = (String) responseInfo.result;
                onSuccessData(result);
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        if (dialog != null)
            dialog.dismiss();
        onOtherStatusData(s);
    }

    public abstract void onSuccessData(String result);
    public abstract void onOtherStatusData(String s);
}
