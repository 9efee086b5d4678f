/*
 * Shows one notice passed in through the launching intent and, when a message content id also came
 * with it, fetches from the server whom the notice was sent to and shows those people in a grid.
 * onCreate reads both intent extras before calling initData, which fills the text views. Only when
 * the notice is present and the id is not -1 does initData go on to call getReceiverUser. The
 * server's read-state records carry recipient user ids, which are matched against locally stored
 * employees. Both exit paths set the same result code before closing with a right-slide animation.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NoticeReceiverEmployesAdapter;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.MessageReadState;
import com.ixdetra.nursing.bean.NoticeBodyBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.dao.InitDataController;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import java.util.ArrayList;
import java.util.List;

public class TA_NoticeDetails extends NA_ToolbarActivity {

    @ViewInject(R.id.tv_title)
    protected TextView tv_title;
    @ViewInject(R.id.tv_smalltitle)
    protected TextView tv_smalltitle;
    @ViewInject(R.id.tv_content)
    protected TextView tv_content;
    @ViewInject(R.id.tv_starttime)
    protected TextView tv_starttime;
    @ViewInject(R.id.tv_endtime)
    protected TextView tv_endtime;
    /**
     * Deserialized from the "noticebody" extra; when it is null, initData leaves every text view
     * as laid out and makes no receiver request.
     */
    NoticeBodyBean noticeBodyBean;
    @ViewInject(R.id.employe_item_gridview)
    protected GridView employe_item_gridview;

    /**
     * -1 is the default when the "message_contentid" extra is missing, and it is the value
     * initData checks to skip the receiver lookup.
     */
    private int contentId;//消息内容ID
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_noticedetails;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");//去掉该标题信息
        mRepleace_toolbar.setText("通知");
        setToolbarBackClose(R.mipmap.tab_back);
        // Both extras are read before initData, which depends on them.
        noticeBodyBean = (NoticeBodyBean) getIntent().getSerializableExtra("noticebody");
        contentId = getIntent().getIntExtra("message_contentid",-1);
        initData();
    }

    private void initData() {

        InitDataController initDataController = new InitDataController(this);
        DepartmentBean departmentBean = initDataController.getDepartment();


        if (noticeBodyBean != null) {
            tv_title.setText(noticeBodyBean.getTitle());
            tv_content.setText(noticeBodyBean.getContent());
            // Any exception while building the subtitle, including one from a null department, is
            // swallowed so the start and end times are still filled; the subtitle then keeps its
            // layout text.
            try {
                if (departmentBean.getHospitalName() != null) {
                    // Hospital name, two spaces, department name, one space, send time; e.g.
                    // hospital "H", department "D" and time "T" give "H  D T".
                    tv_smalltitle.setText(departmentBean.getHospitalName() + "  " + departmentBean.getName() + " " + noticeBodyBean.getSendTime());
                }
            } catch (Exception e) {
            }
            tv_starttime.setText(noticeBodyBean.getStartTime());
            tv_endtime.setText(noticeBodyBean.getEndTime());

            if(contentId!=-1){
                //获得通知人消息
                getReceiverUser(contentId);

            }
        }


    }


    /**
     * 获得通知人消息
     */
    private void getReceiverUser(int contentId) {
        // The access token and content id both go in the query string of a GET; the reply is
        // handled in the ReturnCallBack below.
        String url= URLs.getMessageReceiver(this);
        RequestParams rq=new RequestParams();
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());
        rq.addQueryStringParameter("contentId",contentId+"");

        Client.getInstance().send(HttpRequest.HttpMethod.GET, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {

                // A null body or a literal empty JSON array ends here without touching the grid.
                if(data==null||data.equals("[]")){
                    return;
                }
                Gson gson=GsonBuilderUtil.create();
                List<MessageReadState> list=gson.fromJson(data,new TypeToken<List<MessageReadState>>(){}.getType());
                if(list!=null&&list.size()>0){

                        List<EmployesBean> elist=new ArrayList<EmployesBean>();
                        EmployesController ec=new EmployesController(TA_NoticeDetails.this);
                        // Each record's recipient id is looked up in local employee storage, and
                        // ids with no stored employee are dropped, so the grid can show fewer
                        // people than the server listed.
                        for (MessageReadState mrs:list) {
                            EmployesBean eb=ec.getEmployeByUserId(mrs.getToUserId());
                            if(eb!=null){
                                elist.add(eb);
                            }
                        }
                        // The adapter is set only when at least one recipient matched; with no
                        // matches the grid is left as it was.
                        if(elist.size()>0) {


                            NoticeReceiverEmployesAdapter chooseEmployesAdapter = new NoticeReceiverEmployesAdapter(TA_NoticeDetails.this, elist);
                            employe_item_gridview.setAdapter(chooseEmployesAdapter);
                        }

                }
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Same result code as onBackPressed, so the caller sees one outcome however the screen
            // is left.
            setResult(Common.REQUEST_RESULTCODE_referdata);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(Common.REQUEST_RESULTCODE_referdata);
        super.onBackPressed();
        finish();
        // The transition is overridden right after finishing so the right-slide animation replaces
        // the default exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
