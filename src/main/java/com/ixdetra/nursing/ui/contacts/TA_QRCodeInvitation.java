/*
 * Shows a QR code image generated from a fixed string and hosts a shift-change request flow.
 * Tapping applyclass loads stored shifts into a single-choice dialog, whose taps fill tempClass
 * and tempClassID. The save menu action then posts a change for the date of mCurrentNurseDayModel.
 * On a successful reply it shows a toast, posts a HashMap over EventBus and finishes. From
 * onCreate to onDestroy the activity is registered on EventBus, where NurseShiftModel events
 * update mReceivPersonShiftName.
 */
package com.ixdetra.nursing.ui.contacts;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NurseChangeShiftsModel;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.bean.NurseShiftModel;
import com.ixdetra.nursing.bean.NursingShiftsModel;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.NursingShiftsController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.QrCodeUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class TA_QRCodeInvitation extends NA_ToolbarActivity {

    @ViewInject(R.id.iv_qrcode)
    ImageView iv_qrcode;

    @ViewInject(R.id.tv_hosname)
    TextView tv_hosname;

    /**
     * Day whose shift change is requested; applyScheduleChange sends nothing while it is null.
     */
    NurseDayScheduleDetailModel mCurrentNurseDayModel;

    AlertDialog.Builder mMaterialDialog;

    String mReceivPersonShiftName;

    AlertDialog.Builder mJustMaterialDialog;

    String clickedDay = null;

    /**
     * Name and id of the shift last tapped in the dialog. Both stay null until a row is tapped,
     * even though row 0 is shown checked.
     */
    String tempClass = null;

    String tempClassID = null;


    @Override
    protected int getLayoutResource() {
        return R.layout.qrcode_number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("二维码邀请");
        setToolbarBackClose(R.mipmap.tab_no);
        getIntent();
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the last received shift name once events stop arriving.
        mReceivPersonShiftName = null;
    }

    private void initData() {
        try {
            // Encodes a fixed string into a QR bitmap; on WriterException the image is left unset.
            Bitmap bm = QrCodeUtils.Create2DCode("tdkkwelcome");
            iv_qrcode.setImageBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the builder on every call from the locally stored shifts in list order, so dialog
     * index i matches list.get(i).
     */
    private void initClassDialog() {
        NursingShiftsController nursingShiftsController = new NursingShiftsController(this);
        final List<NursingShiftsModel> list = nursingShiftsController.getNursingShiftsList();
        // With a null list the field keeps its earlier builder. The first click then shows
        // nothing, and later clicks show the previously loaded list.
        if (list != null) {
            final String[] arr = new String[list.size()];
            int i = 0;
            for (NursingShiftsModel shiftmodel : list) {
                arr[i] = shiftmodel.getShiftsName();
                i++;
            }
            mMaterialDialog = new AlertDialog.Builder(this);
            mMaterialDialog.setTitle("请选择班次:");
            mMaterialDialog.setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    tempClass = arr[i];
                    tempClassID = list.get(i).getNursingShiftsId();
                }
            }).create();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save action sends the schedule change; the order check below still runs for the same
        // item afterwards.
        if (id == R.id.action_save) {
            applyScheduleChange();
        }
        int itemOrder = item.getOrder();
        if (itemOrder == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts a JSON change request built from the day's date, the current user's id and
     * tempClassID, with the token as an access_token query parameter.
     */
    private void applyScheduleChange() {
        if (mCurrentNurseDayModel == null) {
            return;
        }
        NurseChangeShiftsModel changeShiftsModel = new NurseChangeShiftsModel();
        changeShiftsModel.setChangeDate(mCurrentNurseDayModel.getDate());
        changeShiftsModel.setUserId(appContext.getUserModel().getId());
        changeShiftsModel.setGoalShift(tempClassID);
        Gson gson = GsonBuilderUtil.create();
        String jsonstr = gson.toJson(changeShiftsModel);
        String applyScheCh = URLs.get_applyScheduleChange(this);
        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jsonstr, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }
        Client.getInstance().send(HttpRequest.HttpMethod.POST, applyScheCh, rq, new SimpleRequestCallBack(this) {
            @Override
            public void onOK(ResModel responseInfo) {
                // The reply is acted on only while this screen is not finishing and the server
                // reports success. Then the server's message is shown in a toast, a map keyed by
                // Common.referdata carrying clickedDay is posted, and the screen closes.
                if (!TA_QRCodeInvitation.this.isFinishing() && responseInfo.getSuccess()) {
                    UIHelper.ToastMessage(TA_QRCodeInvitation.this, responseInfo.getMsg());
                    HashMap<Integer, String> hashMap = new HashMap<>();
                    hashMap.put(Common.referdata, clickedDay);
                    EventBus.getDefault().post(hashMap);
                    finish();
                }

            }
        });
    }

    @OnClick(R.id.applyclass)
    public void applyclass(View view) {
        // The dialog is built fresh on each click, so it reflects the currently stored shifts.
        initClassDialog();
        if (this.mMaterialDialog != null) {
            mMaterialDialog.show();
        }
    }

    @OnClick(R.id.applyperson_img)
    public void applyperson_img(View view) {

    }

    /**
     * Runs on the main thread for each posted NurseShiftModel, storing its shift name and passing
     * it to matchClass.
     */
    public void onEventMainThread(NurseShiftModel model) {
        mReceivPersonShiftName = model.getShiftName();
        matchClass(mReceivPersonShiftName);
    }

    private void matchClass(String mReceivPersonShiftName) {

    }

}
