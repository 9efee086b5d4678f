/*
 * Lets the user ask to swap a shift with a nurse passed in through the "usermodelData" extra,
 * whose name is shown along with today's date. The date field opens a date picker. The shift field
 * opens a dialog listing the local shift table, which puts the shift name in the field and its id
 * in the field's tag. The toolbar's save item checks the reason and the shift, then posts a
 * NurseChangeShiftsModel as JSON. A successful reply shows the server's message and closes the
 * screen.
 */
package com.ixdetra.nursing.ui.nurselist;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NurseChangeShiftsModel;
import com.ixdetra.nursing.bean.NursingShiftsModel;
import com.ixdetra.nursing.bean.ResModel;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.NursingShiftsController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.SimpleRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * des:调班 with the nurse picked in the all-nurses list: a date, the shift wanted and a reason,
 * sent as a schedule change request with that nurse as the swap partner.
 */
public class NA_MoveshiftActivity extends NA_ToolbarActivity {

    @ViewInject(R.id.applyperson)
    TextView applyperson;

    @ViewInject(R.id.applydate)
    TextView applydate;

    @ViewInject(R.id.applyclass)
    EditText applyclass;

    @ViewInject(R.id.applyreason)
    EditText applyreason;

    //调班对象
    UserModel mGoalUser;

    @Override
    protected int getLayoutResource() {
        return R.layout.moveshift;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        // The title shows in mRepleace_toolbar, so the Toolbar's own title is blanked to keep it
        // from showing twice.
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("调班");
        setToolbarBackClose(R.mipmap.tab_back);

        // The extra must be present, since the next line reads the user's name at once.
        mGoalUser = (UserModel) getIntent().getSerializableExtra("usermodelData");
        applyperson.setText(mGoalUser.getName());
        // The default date uses the same yyyy-MM-dd form the picker writes, so the request always
        // gets one format.
        applydate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // The reason is checked before the shift, so with both empty only the reason prompt
            // shows. Each branch returns true so the menu item counts as handled and nothing is
            // sent.
            if (applyreason.getText().toString().trim().equals("")) {
                UIHelper.ToastMessage(this, "请输入调班原因!");
                return true;
            } else if (applyclass.getText().toString().trim().equals("")) {
                UIHelper.ToastMessage(this, "请选择申请班次!");
                return true;
            }
            applyScheduleChange();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.applydate)
    public void applydate(View v) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months count from 0, hence the +1. For example, year 2016, month 4
                // and day 3 give "2016-05-03".
                applydate.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The shifts come from the local shift table, as in NA_ScheduleApply.
     */
    @OnClick(R.id.applyclass)
    public void applyclass(View v) {
        // If the table gives null, no dialog opens and the field stays as it was.
        final List<NursingShiftsModel> list = new NursingShiftsController(this).getNursingShiftsList();
        if (list == null) {
            return;
        }
        // The arr and list arrays share indexes, so a tapped position i names and identifies the
        // same shift.
        final String[] arr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i).getShiftsName();
        }
        new AlertDialog.Builder(this).setTitle("请选择班次:")
                .setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        applyclass.setText(arr[i]);
                        // The tag, not the shown text, is what applyScheduleChange sends as the
                        // goal shift.
                        applyclass.setTag(list.get(i).getNursingShiftsId());
                    }
                }).show();
    }

    private void applyScheduleChange() {
        NurseChangeShiftsModel changeModel = new NurseChangeShiftsModel();
        changeModel.setChangeDate(applydate.getText().toString());
        // The requester is the logged-in user held by appContext; the goal user is the nurse this
        // screen was opened for.
        changeModel.setUserId(appContext.getUserModel().getId());
        changeModel.setGoalShift((String) applyclass.getTag());
        changeModel.setGoalUserId(mGoalUser.getId());
        changeModel.setReason(applyreason.getText().toString().trim());

        String url = URLs.get_applyScheduleChange(this);
        RequestParams rq = new RequestParams();
        // The token travels in the query string, the model as the JSON body.
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        // Java always supports UTF-8, so the catch does not run in practice and the body is always
        // set.
        try {
            StringEntity entity = new StringEntity(GsonBuilderUtil.create().toJson(changeModel), "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {}

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new SimpleRequestCallBack(this) {
            @Override
            public void onOK(ResModel responseInfo) {
                // isFinishing guards against a reply that arrives after the user left. When the
                // success flag is false, nothing happens here and the screen stays open.
                if (!isFinishing() && responseInfo.getSuccess()) {
                    UIHelper.ToastMessage(NA_MoveshiftActivity.this, responseInfo.getMsg());
                    finish();
                }
            }
        });
    }
}
