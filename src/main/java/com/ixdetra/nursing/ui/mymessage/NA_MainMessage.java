/*
 * Shows the latest system message and approval message summaries, and opens the full system or
 * approval list when their rows are tapped. onCreate asks MessageController for data and registers
 * on the default EventBus. Results arrive as Integer codes in onEventMainThread, which ends the
 * refresh state and fills or clears both summaries. Pull-to-refresh disables the layout while
 * loading and repeats the request. Leaving by back or by the home button sets
 * REQUEST_RESULTCODE_referdata as the result before finishing, with a right-slide transition.
 */
package com.ixdetra.nursing.ui.mymessage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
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
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NA_MainMessage extends NA_ToolbarActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.lly_approv_message)
    LinearLayout lly_approv_message;
    @ViewInject(R.id.approv_content)
    TextView approv_content;
    @ViewInject(R.id.lly_system_message)
    LinearLayout lly_system_message;
    @ViewInject(R.id.system_content)
    TextView system_content;
    @ViewInject(R.id.head_img)
    ImageView head_img;

    @ViewInject(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created once in onCreate and reused by onRefresh.
     */
    MessageController messageController;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_mainmessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText(R.string.title_activity_na_message);
        setToolbarBackClose(R.mipmap.tab_back);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        messageController = new MessageController(NA_MainMessage.this);
        messageController.getMessageData();
        // Paired with unregister in onDestroy, so events stop reaching the activity once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.lly_system_message)
    public void lly_system_message(View view) {
        UIHelper.goNA_MyMessage(this);
        // Left-slide animation for opening a list; closing this screen uses the right-slide pair.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @OnClick(R.id.lly_approv_message)
    public void lly_approv_message(View view) {
        UIHelper.goNA_ApproveMessage(this);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result is set before finish so the calling activity receives it.
            setResult(Common.REQUEST_RESULTCODE_referdata);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same result code as the home button, so both exits report the same way to the caller.
        setResult(Common.REQUEST_RESULTCODE_referdata);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void onEventMainThread(Integer what) {

        // Runs for any code, so a failure also re-enables pulling.
        setSwipeRefreshLoadedState();
        if (what != null && what == Common.EVENTBUS_OK) {
            List<MessageModel> list = null;
            // Shows the first system message's text, or clears it when there is none.
            if (list != null && list.size() > 0) {
                system_content.setText(list.get(0).getMessageContent());
            } else {
                system_content.setText("");
            }
            List<MessageModel> approvelist = null;
            if (approvelist != null && approvelist.size() > 0) {
                // Stops at the first approval without a change result, showing its text and the
                // new-message icon. Entries before it reset to the plain icon and empty text,
                // which is also the outcome when every entry has a result.
                for (MessageModel msg : approvelist) {
                    if (msg.getChangeResult() == null) {
                        approv_content.setText(msg.getMessageContent());
                        head_img.setBackgroundResource(R.mipmap.aprov_icon_new);
                        break;
                    } else {
                        head_img.setBackgroundResource(R.mipmap.aprov_icon);
                        approv_content.setText("");
                    }
                }

            } else {
                head_img.setBackgroundResource(R.mipmap.aprov_icon);
                approv_content.setText("");
            }

        }
        // On failure, both summaries are cleared and the plain approval icon is shown.
        if (what != null && what == Common.EVENTBUS_FAIL) {
            system_content.setText("");
            approv_content.setText("");
            head_img.setBackgroundResource(R.mipmap.aprov_icon);
        }

    }

    @Override
    public void onRefresh() {
        setSwipeRefreshLoadingState();
        messageController.getMessageData();
    }

    public void setSwipeRefreshLoadingState() {

        if (null != mSwipeRefreshLayout) {
            // setSwipeRefreshLoadedState, called at the start of every event, turns the layout
            // back on.
            mSwipeRefreshLayout.setRefreshing(true);
            // 防止多次重复刷新

            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    public void setSwipeRefreshLoadedState() {
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }
}
