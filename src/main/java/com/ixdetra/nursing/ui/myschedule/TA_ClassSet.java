/*
 * Shows the list of classes, opens a tapped row for editing, deletes a row through a swipe button,
 * and offers buttons to add a class or import one from a template. onCreate sets up an empty
 * adapter, registers on the EventBus and starts a query through ClassController. The list is drawn
 * only by getData, which runs from onEventMainThread when an add, query-all or add-finish event
 * arrives. A delete goes to the server first; only on success is the local record marked with
 * status -1 and the list reloaded.
 */
package com.ixdetra.nursing.ui.myschedule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.ClassBeanListAdapter;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.expview.swipemenulistview.SwipeMenu;
import com.ixdetra.nursing.expview.swipemenulistview.SwipeMenuCreator;
import com.ixdetra.nursing.expview.swipemenulistview.SwipeMenuItem;
import com.ixdetra.nursing.expview.swipemenulistview.SwipeMenuListView;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.ui.ReturnCallBack;
import com.ixdetra.nursing.utils.TDevice;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TA_ClassSet extends NA_ToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Swipe list backed by classBeanListAdapter; it is hidden whenever getData finds nothing to
     * show.
     */
    @ViewInject(R.id.classlist)
    SwipeMenuListView classlist;
    @ViewInject(R.id.iv_classset)
    Button iv_classset;

    @ViewInject(R.id.iv_import)
    Button iv_import;

    /**
     * Placeholder shown in place of classlist when getData gets a null or empty result.
     */
    @ViewInject(R.id.tv_noset)
    TextView tv_noset;

    /**
     * Replaced with a new list on each getData call; the adapter starts on the empty list created
     * in onCreate.
     */
    private List<ClassBean> list;

    ClassBeanListAdapter classBeanListAdapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.classset;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)mRepleace_toolbar).setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        ((TextView)mRepleace_toolbar).setText("班次列表");
        setToolbarBackClose(R.mipmap.tab_back);

        getIntent();

        // Registered before the query below is started, so an event posted as a result of that
        // query can reach onEventMainThread.
        EventBus.getDefault().register(this);

        list = new ArrayList<>();
        classBeanListAdapter = new ClassBeanListAdapter(this,list);
        classlist.setAdapter(classBeanListAdapter);
        classlist.setOnItemClickListener(this);

        setWipeMenuEvent();

        ClassController classController = new ClassController(this);
        // The query's result is not read here; the list is filled only when getData runs from
        // onEventMainThread.
        classController.queryClassAll();
    }

    /**
     * Reloads from the local store. A non-empty result goes to the adapter and shows the list;
     * null or empty shows tv_noset and hides the list.
     */
    private void getData(){
        ClassController classController = new ClassController(this);
        list = classController.getAllClassesExcDelete();
        if(list!=null&&list.size()>0){
            classBeanListAdapter.updateListView(list);
            tv_noset.setVisibility(View.GONE);
            classlist.setVisibility(View.VISIBLE);
        }else{
            tv_noset.setVisibility(View.VISIBLE);
            classlist.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the register in onCreate so the bus no longer holds this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 此处设置滑动事件
     */
    private void setWipeMenuEvent(){
        // Each row gets exactly one menu item, so the index passed to onMenuItemClick below is 0
        // for the delete button.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(appContext);

                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));


                // 90 dp is converted to pixels so the button keeps the same physical width on
                // screens of any density.
                deleteItem.setWidth(TDevice.dp2px(90));

                deleteItem.setTitle("删除");

                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        classlist.setMenuCreator(creator);
        classlist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Position indexes the adapter's current data, so this is the class shown in the
                // swiped row.
                ClassBean item = ((ClassBean) classBeanListAdapter.getItem(position));
                switch (index) {
                    case 0: //删除
                        deleteClassData(item);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends the class id and access token to the server; the local record and the list change only
     * inside onSuccessData.
     */
    private void deleteClassData(final ClassBean item) {
        String url = URLs.deleteClass(this);

        RequestParams rq = new RequestParams();
        rq.addQueryStringParameter("id", "" + item.getId());
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());

        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(this) {
            @Override
            public void onSuccessData(String data) {
                UIHelper.ToastMessage(TA_ClassSet.this, "删除成功!");
                DbUtils db = appContext.getDbUtils();
                try {
                    // The row stays in the database with status -1 instead of being removed. A
                    // DbException is only printed, so the toast, event and reload below still run.
                    item.setStatus(-1);
                    db.saveOrUpdate(item);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Broadcasts the deletion on the bus for any subscriber.
                EventBus.getDefault().post(Common.EVENTBUS_DELETE_CLASS_FINISH);
                MobclickAgent.onEventValue(appContext,"deleteClass",null,1);
                // Reloads so the list reflects the changed record.
                getData();
            }

            @Override
            public void onOtherStatusData(String excdata) {

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any menu item whose order is 0 closes the screen; the call still goes on to the
        // superclass.
        if (item.getOrder() == 0) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @OnClick(R.id.iv_import)
    public void iv_import(View view){
        UIHelper.goTA_ReferenceTemplate(this);
    }

    @OnClick(R.id.iv_classset)
    public void iv_classset(View view) {
        UIHelper.goTA_AddClass(this);
    }

    /**
     * Each of these three event codes causes the same reload; any other Integer event is ignored.
     */
    public void onEventMainThread(Integer event) {
        if (Common.EVENTBUS_ADDClASS_SUCCESS == event) {
            getData();
        }
        if(Common.EVENTBUS_Q_ALLCLASS_SUCCESS == event){
            getData();
        }
        if(Common.EVENTBUS_ADD_CLASS_FINISH == event){
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the edit screen with the tapped class.
        ClassBean item = (ClassBean)parent.getItemAtPosition(position);
        UIHelper.goTA_EditClass(this,item);
    }
}
