/*
 * Keeps the local table of shift definitions in line with the server and reads it back.
 * setNursingShifts fetches the shift list, drops the local table, saves each returned shift, then
 * posts EVENTBUS_OK. When the list is empty or cannot be parsed, it instead shows a toast and
 * posts EVENTBUS_FAIL. updateNursingShifts runs the same drop-and-save with a list the caller
 * supplies, with no request and no event. The two getters read the table by id or in full.
 */
package com.ixdetra.nursing.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.bean.NursingShiftsModel;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 排班设置班次业务层，主要负责班次的获取，设置等
 */
public class NursingShiftsController extends BaseController {
    public NursingShiftsController(Context context) {
        super(context);
    }

    /**
     * 请求服务器
     * 设置并更新班次信息
     */
    public void setNursingShifts() {
        String url = URLs.getNursingShiftsList(context);
        RequestParams rq = new RequestParams();
        // The token parameter here is named access_token, while the other controllers send
        // accessToken.
        rq.addQueryStringParameter("access_token", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq,
                new BaseRequestCallBack(context) {
                    @Override
                    public void onOK(String responseInfo) {
                        Gson gson = GsonBuilderUtil.create();
                        NursingShiftsModel[] conditionSubs = null;
                        try {
                            // If parsing fails, conditionSubs stays null, and the reply then takes
                            // the failure branch below.
                            conditionSubs = gson.fromJson(responseInfo, NursingShiftsModel[].class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }


                        try {
                            // The table is dropped before the reply is checked, so an empty or
                            // unparsable reply still clears the stored shifts.
                            appContext.db.dropTable(NursingShiftsModel.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        if(conditionSubs !=null && conditionSubs.length >0){
                            for (NursingShiftsModel item :
                                    conditionSubs) {
                                try {
                                    // Each shift is saved on its own. A failed item is logged, the
                                    // rest are still saved, and EVENTBUS_OK is posted in any case.
                                    appContext.db.saveOrUpdate(item);
                                } catch (DbException dbe) {
                                    dbe.printStackTrace();
                                }
                            }
                            EventBus.getDefault().post(Common.EVENTBUS_OK);
                        }else {
                            // The toast tells the user that no shifts are set and that they should
                            // log in again after the head nurse sets shifts on the web.
                            UIHelper.ToastMessage(context,"没有设置班次，请护士长在web端设置班次后重新登陆!");
                            EventBus.getDefault().post(Common.EVENTBUS_FAIL);
                        }

                    }
                });
    }

    /**
     * 本地更新排班
     * #注意这里是更新而不是新增
     * @param conditionSubs
     */
    public void updateNursingShifts(List<NursingShiftsModel> conditionSubs){
        try {
            // conditionSubs must be non-null. The table is dropped first, so a null list would
            // throw only after the stored shifts were already gone.
            appContext.db.dropTable(NursingShiftsModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // An empty list leaves the table empty. A failed item is logged and the remaining items
        // are still saved.
        for (NursingShiftsModel item :
                conditionSubs) {
            try {
                appContext.db.saveOrUpdate(item);
            } catch (DbException dbe) {
                dbe.printStackTrace();
            }
        }
    }


    /**
     * 根据id获取班次名称
     * @param id
     * @return
     */
    public String getNursingShiftsName(String id){
        String result =null;
        try {
            // Looks the shift up by its string id. The result is null when there is no such row,
            // when its name is null, or when the read throws.
            NursingShiftsModel model = db.findById(NursingShiftsModel.class,id);
            if(model!=null && model.getShiftsName()!=null){
                result = model.getShiftsName();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns every stored shift, or null when the read throws.
     */
    public List<NursingShiftsModel> getNursingShiftsList(){
        List<NursingShiftsModel> list = null;
        try {
            list = db.findAll(NursingShiftsModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

}
