/*
 * Messages tab fragment that shows a system-message row and an approval-message row, each opening
 * its own screen through UIHelper, under a swipe-to-refresh layout. One fragment object is shared
 * through getInstance and replaced once that object is destroyed. After the view is created,
 * initData sets up the toolbar and the refresh colours and creates the MessageController. A
 * pull-to-refresh shows the spinner, disables further pulls and asks the controller for data.
 * onCAEventMainThread then clears the loading state and updates the previews for the reported
 * result.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.MessageModel;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.dao.MessageController;
import com.ixdetra.nursing.expview.CBSwipeRefreshLayout;
import com.ixdetra.nursing.ui.BaseFragment;

import java.util.List;

/**
 * 我的消息
 */
public class NF_MyMessages extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.swiperefreshlayout)
    CBSwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.lly_system_message)
    LinearLayout lly_system_message;
    @ViewInject(R.id.lly_approv_message)
    LinearLayout lly_approv_message;
    @ViewInject(R.id.approv_content)
    TextView approv_content;
    @ViewInject(R.id.system_content)
    TextView system_content;
    @ViewInject(R.id.head_img)
    ImageView head_img;

    /**
     * Created eagerly; getInstance hands out this same fragment object until it is destroyed.
     */
    private static NF_MyMessages ourInstance = new NF_MyMessages();

    /**
     * Created in initData once the view exists and used by onRefresh; it is null before that.
     */
    MessageController messageController;

    public static NF_MyMessages getInstance() {
        return ourInstance;
    }

    /**
     * 当前 fragment 绑定的布局
     *
     * @return 布局
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mainmessage;
    }




    @Override
    protected void onBack() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the object that is still the shared one is replaced, so getInstance then returns a
        // fresh fragment. Destroying an older object leaves the current shared one alone.
        if (ourInstance == this) {
            ourInstance = new NF_MyMessages();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs here, after the view exists, because it sets up toolbar and refresh-layout
        // views.
        initData();
    }

    private void initData() {
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText(R.string.title_activity_na_message);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,R.color.swiperefresh_color2, R.color.swiperefresh_color3,R.color.swiperefresh_color4);
        messageController = new MessageController(getActivity());
    }




    @Override
    public void onResume() {
        super.onResume();
        getMessageData();
    }

    public void getMessageData(){
    }

    @OnClick(R.id.lly_system_message)
    public void lly_system_message(View v){
        UIHelper.goNA_MyMessage(getActivity());
    }
    @OnClick(R.id.lly_approv_message)
    public void lly_approv_message(View v){
        UIHelper.goNA_ApproveMessage(getActivity());
    }
    /**
     * The loading state is cleared first for every value, null included, so pulling is enabled
     * again. The null checks stop the Integer comparisons below from unboxing null.
     */
    public void onCAEventMainThread(Integer id) {
        setSwipeRefreshLoadedState();
        if(id!=null&&id==Common.EVENTBUS_OK){
            List<MessageModel> list=null;

            if (list!=null&&list.size()>0){
                    system_content.setText(list.get(0).getMessageContent());
            }else{
                system_content.setText("");
            }
            List<MessageModel> approvelist=null;
            if(approvelist!=null&&approvelist.size()>0){
                for(MessageModel msg:approvelist){
                    if (msg.getChangeResult()==null){
                        approv_content.setText(msg.getMessageContent());
                        head_img.setBackgroundResource(R.mipmap.aprov_icon_new);
                        break;
                    }else{
                        head_img.setBackgroundResource(R.mipmap.aprov_icon);
                        approv_content.setText("");
                    }
                }
            }else{
                head_img.setBackgroundResource(R.mipmap.aprov_icon);
                approv_content.setText("");
            }
        }
        // On EVENTBUS_FAIL both previews are blanked and the plain approval icon is restored.
        if(id!=null&&id==Common.EVENTBUS_FAIL){
            system_content.setText("");
            approv_content.setText("");
            head_img.setBackgroundResource(R.mipmap.aprov_icon);
            setSwipeRefreshLoadedState();
        }
    }

    @Override
    public void onRefresh() {
        // The loading state disables the layout, so a second pull cannot start another request
        // until setSwipeRefreshLoadedState runs.
        setSwipeRefreshLoadingState();
        messageController.getMessageData();
    }
    public void setSwipeRefreshLoadingState() {
        // The null check lets this run without error when the layout view is not set.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            // Prevent multiple requests
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        // Refreshing and enabled are both reset here, so this method undoes
        // setSwipeRefreshLoadingState.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }


}
