/*
 * Lets a nurse request a shift change for one day. It shows the day's date and current shift from
 * the model passed in the launching intent, and lets the user pick a target shift from the locally
 * stored shift list and, optionally, a nurse to swap with. It then posts the request as JSON. The
 * chosen shift id and the chosen nurse id are kept in the tags of the applyclass and applyperson
 * views, and those tags become fields of the request body. The picked nurse arrives as an EventBus
 * NurseShiftModel event, so the screen registers in onCreate and unregisters in onDestroy; a
 * successful response posts a refresh map and closes the screen.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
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

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * des:申请
 */
public class NA_ScheduleApply extends NA_ToolbarActivity {

    @ViewInject(R.id.applyreason)
    EditText applyreason;

    @ViewInject(R.id.applydate)
    TextView applydate;

    @ViewInject(R.id.currentclass)
    TextView currentclass;

    @ViewInject(R.id.applyclass)
    EditText applyclass;

    @ViewInject(R.id.applyperson)
    EditText applyperson;

    @ViewInject(R.id.applyperson_img)
    ImageView applyperson_img;



    /**
     * Read from the "NurseDayModel" intent extra; its date is expected to be hyphen-separated,
     * with the day of month as the third part.
     */
    NurseDayScheduleDetailModel mCurrentNurseDayModel;

    /**
     * Rebuilt from storage on each tap of applyclass; mJustMaterialDialog is rebuilt each time
     * matchClass finds a mismatch.
     */
    AlertDialog.Builder mMaterialDialog;
    AlertDialog.Builder mJustMaterialDialog;
    //调班对象的班次名
    String mReceivPersonShiftName;

    //当前选中的几号
    String clickedDay=null;

    //中间存储班次名,班次id
    String tempClass=null;
    /**
     * Together with tempClass, this holds the last pick from the shift dialog until the warning
     * dialog in matchClass commits it to applyclass; cancelling that warning leaves the pick
     * pending here.
     */
    String tempClassID=null;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_schedule_apply;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar.setVisibility(View.VISIBLE);
        setToolbarBackClose(R.mipmap.btn_close);
        mCurrentNurseDayModel = (NurseDayScheduleDetailModel) getIntent().getSerializableExtra("NurseDayModel");
        // Must happen before the nurse list can reply, because the chosen nurse is delivered only
        // to registered subscribers.
        EventBus.getDefault().register(this);

        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mReceivPersonShiftName=null;
    }

    private void initData() {
        if (mCurrentNurseDayModel != null) {
            String date = mCurrentNurseDayModel.getDate();
            // A value shaped like YYYY-MM-DD gives "DD", which is later sent as the refresh key's
            // value; the date needs at least two hyphens, or index 2 does not exist.
            if (date!=null) clickedDay=date.split("-")[2];
            applydate.setText(date);
            currentclass.setText(mCurrentNurseDayModel.getCurrentShiftName());
            // The tag holds the current shift id, which the shift dialog compares with the id of
            // each picked shift.
            currentclass.setTag(mCurrentNurseDayModel.getCurrentShiftId());  //当前班次Id
        }
    }


    private void initClassDialog() {
        NursingShiftsController nursingShiftsController = new NursingShiftsController(this);
        // When this is null, no new builder is made and mMaterialDialog keeps its earlier value,
        // so the tap shows the previous list or nothing.
        final List<NursingShiftsModel> list = nursingShiftsController.getNursingShiftsList();
        if (list != null) {
            // Names are filled in list order, so arr[i] and list.get(i) describe the same shift
            // inside the click listener.
            final String[] arr = new String[list.size()];
            int i = 0;
            for (NursingShiftsModel shiftmodel : list) {
                arr[i] = shiftmodel.getShiftsName();
                i++;
            }

            mMaterialDialog = new AlertDialog.Builder(this);
            mMaterialDialog.setTitle("请选择班次:");
            // Item 0 is only pre-checked; the listener runs only when the user taps an item.
            mMaterialDialog.setSingleChoiceItems(arr, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            tempClass =  arr[i];
                            tempClassID=list.get(i).getNursingShiftsId();
                            // Picking the shift already worked clears both the target shift and
                            // the swap partner, since no change is needed; the tag is compared
                            // with equals, so it must hold the same type of id as
                            // getNursingShiftsId.
                            if (currentclass.getTag()!=null&&currentclass.getTag().equals(list.get(i).getNursingShiftsId())){
                                applyclass.setText("");
                                applyperson.setText("");
                                applyperson.setTag(null);
                                UIHelper.ToastMessage(NA_ScheduleApply.this,"当前班次和申请班次一致，无需申请!");
                                dialogInterface.dismiss();
                            }else {    dialogInterface.dismiss();
                                // With a partner already chosen, the pick is not written at once:
                                // matchClass warns only if it differs from the shift shown, and
                                // confirming replaces the shift and drops the partner.
                                if (!applyperson.getText().toString().equals("")) {
                                        matchClass(tempClass);
                                }else{
                                    applyclass.setText( arr[i]);
                                    applyclass.setTag(list.get(i).getNursingShiftsId());
                                }

                            }
                        }
                    });

            // Only builds the dialog; the click handler for applyclass shows it.
            mMaterialDialog.create();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving needs a reason and a target shift; the partner is optional, so goalUserId may be
        // sent as null.
        if (item.getItemId() == R.id.action_save) {
            if (applyreason.getText().toString().trim().equals("")){
                UIHelper.ToastMessage(this,"请输入调班原因!");
                return true;
            }else if(applyclass.getText().toString().trim().equals("")) {
                UIHelper.ToastMessage(this,"请选择申请班次!");
                return true;
            }
            applyScheduleChange();
        }
        // This check is separate from the save branch, so any item whose order is 0 closes the
        // screen with a right-slide animation.
        if (item.getOrder() == 0) {
            finish();
            // 动画显示后退效果
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }


    private void applyScheduleChange(){

        NurseChangeShiftsModel changeModel=new NurseChangeShiftsModel();
        // Unlike initData, this dereferences the model without a null check, so the screen must be
        // launched with the extra.
        changeModel.setChangeDate(mCurrentNurseDayModel.getDate());
        changeModel.setUserId(appContext.getUserModel().getId());

        // Set from getNursingShiftsId in the shift dialog; the cast assumes those ids are Strings.
        String sid= (String) applyclass.getTag();
        changeModel.setGoalShift(sid);
        String gid= (String) applyperson.getTag();
        changeModel.setGoalUserId(gid);
        changeModel.setReason(applyreason.getText().toString().trim());

        Gson gson= GsonBuilderUtil.create();
        String  jsonStr=gson.toJson(changeModel);

        String url = URLs.get_applyScheduleChange(this);
        RequestParams rq = new RequestParams();
        // The token travels in the query string while the change model goes in the JSON body.
        rq.addQueryStringParameter("access_token",appContext.getAccess_token());
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {}

        Client.getInstance().send(HttpRequest.HttpMethod.POST,url,rq,new SimpleRequestCallBack(NA_ScheduleApply.this){
            @Override
            public void onOK(ResModel responseInfo) {
                // Skips the toast, event and finish when the screen is already closing.
                if( !isFinishing()){
                    if (responseInfo.getSuccess()){
                        UIHelper.ToastMessage(NA_ScheduleApply.this,responseInfo.getMsg());
                        HashMap<Integer,String> map=new HashMap<>();
                        // Subscribers that take a HashMap receive the day of month under
                        // Common.referdata; it is null when the model had no date.
                        map.put(Common.referdata,clickedDay);
                        EventBus.getDefault().post(map);
                        finish();
                    }
                }
            }
        });

    }



    @OnClick({R.id.applyclass})
    public void applyclass(View v) {
        // The dialog is rebuilt on each tap, so the choices reflect the currently stored shifts.
        initClassDialog();
        if (mMaterialDialog != null) {
            mMaterialDialog.show();
        }
    }

    /**
     * 申请人
     *
     * @param v
     */
    @OnClick({R.id.applyperson_img})
    public void applyperson_img(View v) {
        // The nurse list is filtered by date and target shift id, so a shift has to be chosen
        // first.
        if (applyclass.getText().toString().trim().equals("")){
            UIHelper.ToastMessage(this,"请先选择申请班次!");
        }else {
            String sid= (String) applyclass.getTag();
            UIHelper.goNA_NursesListActivity(this,mCurrentNurseDayModel.getDate(),sid);
        }
    }


    /**
     * Under greenrobot EventBus's naming convention this runs on the main thread, so it can update
     * the views directly.
     */
    public void onEventMainThread(NurseShiftModel model){
        applyperson.setTag(model.getNurseId());
        applyperson.setText(model.getNurseName());

        //提示
        mReceivPersonShiftName=model.getShiftName();
        // Compares the partner's shift name with the target shift shown, and warns when they
        // differ.
        matchClass(mReceivPersonShiftName);

    }



    /**
     * 判断当前选择的班次和接收班次是否相同,不相同初始化中间变量,清空人名
     * @param mReceivPersonShiftName
     */
    private void matchClass(String mReceivPersonShiftName) {
            // The comparison uses displayed names, not ids, and needs both to be present: a target
            // of "A" with a partner on "B" warns, while equal names or an empty target do nothing.
            if (mReceivPersonShiftName!=null&&!applyclass.getText().toString().equals("")&&!mReceivPersonShiftName.equals(applyclass.getText().toString())){
                mJustMaterialDialog=new AlertDialog.Builder(this);
                mJustMaterialDialog.setTitle("提醒:");
                mJustMaterialDialog.setMessage("调班对象不在您所申请的班次之内,是否继续?");
                mJustMaterialDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // From the partner path, tempClass usually equals the shift already shown,
                        // so this branch rewrites the same text and id.
                        if (tempClass!=null) {
                            applyclass.setText(tempClass);
                            applyclass.setTag(tempClassID);
                        }

                        // Reset after committing, so a later confirm without a new pick keeps the
                        // shift already shown.
                        tempClass=null;
                        tempClassID=null;

                        // Confirming always drops the partner, so a partner on a different shift
                        // is never kept; cancelling leaves both fields as they are.
                        applyperson.setText("");
                        applyperson.setTag(null);
                    }

                });
                mJustMaterialDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                mJustMaterialDialog.create();
                mJustMaterialDialog.show();
            }
    }


}
