/*
 * Shows a progress dialog while an xUtils request runs, then on status 200 or 0 maps the whole
 * body onto a ResModel with Gson and passes it to onOK. An unparsable or empty body yields no
 * model and a "no data" toast instead, and a 404 shows a red toast. A model whose success flag is
 * false is still passed to onOK, and its msg is then shown as a toast. Transport failures only
 * close the dialog.
 */
package com.ixdetra.nursing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.common.UIHelper;

public abstract class SimpleRequestCallBack extends RequestCallBack {

    Context mContext;
    public SimpleRequestCallBack(Context context) {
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
        if (responseInfo.statusCode == 200||responseInfo.statusCode == 0) {
            String result = (String) responseInfo.result;
            Gson gson = new Gson();
            ResModel userInfo = null;
            try {
                userInfo = (ResModel) gson.fromJson(result, ResModel.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // onOK runs before the success check, so subclasses see failed replies too and must
            // test getSuccess themselves.
            if ( userInfo != null) {
                    onOK(userInfo);
            }else  if ( userInfo== null)
                UIHelper.ToastMessageShow("没有数据!", R.drawable.supertoast_toast_n);
            // getSuccess is a Boolean that may be absent from the reply; the null check keeps the
            // comparison below from unboxing null.
            if(userInfo != null && userInfo.getSuccess()!=null) {
                    if (userInfo.getSuccess() == false) {
                        UIHelper.ToastMessageShow(userInfo.getMsg(), R.drawable.supertoast_toast_n);
                    }
                }
        }

        if (responseInfo.statusCode == 404) {
            UIHelper.ToastMessageShow("404", R.drawable.supertoast_red);
        }


    }

    @Override
    public void onFailure(HttpException e, String s) {
        if (dialog != null)
            dialog.dismiss();
    }

    public abstract void onOK(ResModel res);

}
