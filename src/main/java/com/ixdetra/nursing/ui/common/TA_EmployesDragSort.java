/*
 * Lets the user reorder the department's employees and save the new order. initView loads
 * employees from the local controller, numbers them from 0 in the order returned and hands that
 * list to the drag view through DragListAdapter. On the save menu item, getOrdersModels renumbers
 * the adapter's list by current position into id/order pairs and keeps the list in tempdata.
 * updateEmplyoesOrder then posts those pairs as JSON. Only on a successful reply does it write
 * tempdata to the local database, post an event and close the screen.
 */
package com.ixdetra.nursing.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * @说明: 人员排序
 */
public class TA_EmployesDragSort extends NA_ToolbarActivity{


    // 拖拽列表
    @ViewInject(R.id.dragView)
    DragView dragView;
    @ViewInject(R.id.iv_nodata)
    protected ImageView iv_nodata;
    // 适配器
    private DragListAdapter mAdapter;
    /**
     * Set by getOrdersModels just before the upload and read in the success callback to persist
     * the renumbered beans; it refers to the adapter's own list object.
     */
    private  List<EmployesBean> tempdata;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_example;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("人员排序");
        setToolbarBackClose(R.mipmap.tab_back);
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * A null list shows the no-data image and hides the drag view; an empty but non-null list
     * still takes the adapter branch. Order ids start at 0 in the order the controller returns, so
     * three employees get 0, 1 and 2.
     */
    public void initView(){
        EmployesController ec=new EmployesController(this);
        List<EmployesBean> list=ec.getEmployesList();
        if(list!=null){
        int i=0;
        for(EmployesBean eb:list){
            eb.setOrderId(i++);
        }
        mAdapter = new DragListAdapter(this, list);
        dragView.setAdapter(mAdapter);
            iv_nodata.setVisibility(View.GONE);
            dragView.setVisibility(View.VISIBLE);
        }else{
            iv_nodata.setVisibility(View.VISIBLE);
            dragView.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Saving with nothing to send shows a dialog instead of making a request; the home arrow
        // closes the screen with a slide-out animation.
        if (item.getItemId() == R.id.action_save) {
           List<EmployesOrder> selectlist=  getOrdersModels();
            if (selectlist !=null&&selectlist.size()>0) {
                updateEmplyoesOrder(selectlist);
            }else{
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
               builder1.setMessage("没有可提交的数据");
                builder1.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                        return;
                    }
                });
                builder1.show();
            }
           returnValue = true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            returnValue = true;
        }
        else  {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
    /**
     * Returns null when there is no adapter or its list is empty, which the menu handler reports
     * as nothing to submit. Each bean's orderId is overwritten with its current position, so the
     * beans saved later match the pairs sent: a list dragged into the order C, A, B yields (C.id,
     * 0), (A.id, 1), (B.id, 2).
     */
    private ArrayList<EmployesOrder> getOrdersModels() {
        ArrayList<EmployesOrder> eolist=null;
         if (mAdapter != null && mAdapter.getList() != null && mAdapter.getList().size() > 0) {
              eolist = new ArrayList<EmployesOrder>();
             int i=0;
              for (EmployesBean model : mAdapter.getList()) {
                  model.setOrderId(i);
                  EmployesOrder eb = new EmployesOrder(model.getId(),i++);
                  eolist.add(eb);
              }
             tempdata= mAdapter.getList();
          }
        return eolist;
     }
    /**
     * The body is the Gson JSON array of EmployesOrder items; the department id and access token
     * go as query parameters. The local database is written only after the server reports success,
     * although the in-memory beans already carry their new orderIds from getOrdersModels.
     */
    private void updateEmplyoesOrder(List<EmployesOrder> selectlist) {
        DepartmentBean departmentBean = new InitDataController(this).getDepartment();
        Gson gson = GsonBuilderUtil.create();
        String shift = gson.toJson(selectlist);
        String url = URLs.sortEmployes(this);
        RequestParams rq = new RequestParams();
        rq.addHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(shift,
                    "UTF-8");
            rq.setContentType("application/json;charset=utf-8");
            rq.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 始终受支持
        }
        rq.addQueryStringParameter("departmentId", "" + departmentBean.getId());
        rq.addQueryStringParameter("accessToken", appContext.getAccess_token());
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                try {
                    // A failed local save is only printed; the success toast, the event and finish
                    // still follow.
                    appContext.getDbUtils().saveOrUpdateAll(tempdata);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UIHelper.ToastMessageShow("保存成功");
                // Posts the bare integer 20029 on the default EventBus for any subscriber of that
                // value, then closes the activity.
                EventBus.getDefault().post(20029);
                finish();
            }
            @Override
            public void onOtherStatusData(String excdata) {
                UIHelper.ToastMessageShow("保存失败");
            }
        });
    }
    ////////////////////////////////////////////////////////////
    // 拖拽列表适配器
    ////////////////////////////////////////////////////////////
    public class DragListAdapter extends ArrayAdapter<EmployesBean>{

        List<EmployesBean> list;
        public DragListAdapter( Context context, List<EmployesBean> objects) {
            super(context, 0, objects);
            this.list=objects;
        }
        public List<EmployesBean> getList(){
            return list;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on each call. The label is the zero-based position followed by
            // the name, so the row at position 2 reads "2、 " and then the name.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dragsortitem,null);
            TextView headText =(TextView)view.findViewById(R.id.headtext);
            headText.setText(position+"、 "+getItem(position).getRealName());
            return view;
        }
    }
    /**
     * One entry of the sort request body; its two fields are what Gson writes for each employee
     * sent.
     */
    public class EmployesOrder {
        private int id;
        private int orderId;
        public EmployesOrder(int id,int orderId){
            this.id=id;
            this.orderId=orderId;
        }
    }
}
