/*
 * Shows requests to join a department as message rows on top of ListBaseAdapter, with accept and
 * reject buttons. Each message's content is JSON that is parsed into a JoinMsgBodyBean to build
 * the name line, and its status picks between live buttons and a final label. Pressing a button
 * posts a map on the default EventBus, keyed "agree" or "reject", holding the message itself; the
 * subscriber does the actual accepting or rejecting. As in the department list, CurrentSelect
 * gives one view type for the whole list, and only ITEM mode binds anything.
 */
package com.ixdetra.nursing.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.JoinMsgBodyBean;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class JoinMessagesAdapter extends ListBaseAdapter<MessageBean> {

    public static final int HEADER = 1;

    public static final int ITEM = 0;

    String url;
    BitmapUtils bitmapUtils;
    /**
     * One mode for the whole list; getItemViewType returns it for every position.
     */
    public int CurrentSelect = ITEM;

    public int getCurrentSelect() {
        return CurrentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        CurrentSelect = currentSelect;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class's holder is returned for any view type other than ITEM.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent,viewType);

        url = URLs.getReportFile(mContext);
        bitmapUtils = new BitmapUtils(mContext);
        MessageViewHolder dataViewHolder = null;
        switch (viewType) {
            case ITEM:
                holder = new MessageViewHolder(getLayoutInflater(mContext).inflate(R.layout.join_messageitem, parent, false));
                dataViewHolder = (MessageViewHolder) holder;
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (getCurrentSelect() == ITEM) {
            return ITEM;
        }
        if (getCurrentSelect() == HEADER) {
            return HEADER;
        }
        return ITEM;
    }

    public JoinMessagesAdapter() {
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * 真实的View
     *
     * @param holder
     * @param position
     */
    @Override
    public void getRealView(RecyclerView.ViewHolder holder, int position) {
        int size;
        switch (getCurrentSelect()) {
            case HEADER:
                break;
            case ITEM:
                MessageViewHolder viewholder = null;
                if (holder instanceof MessageViewHolder) {
                    viewholder = (MessageViewHolder) holder;
                }
                size = mDatas.size();
                // A position equal to the data size is skipped, as is every position when the list
                // is empty.
                if (size != 0 && position != size) {
                    final MessageBean msgItem = (MessageBean) mDatas.get(position);
                    if(msgItem != null){
                        // A message without a creation time keeps whatever time text the row
                        // already had.
                        if (msgItem.getCreateTime() != null) {
                            viewholder.tv_createtime.setText(StringUtils.getLongDate(msgItem.getCreateTime()));
                        }
                        if(!TextUtils.isEmpty(msgItem.getContent())){
                            Gson gson = GsonBuilderUtil.create();
                            // The content is parsed again on every bind; Gson throws
                            // JsonSyntaxException if it is not valid JSON for JoinMsgBodyBean.
                            JoinMsgBodyBean applyClassBean = gson.fromJson(msgItem.getContent(), JoinMsgBodyBean.class);
                            if(applyClassBean != null){
                                // The name line shows the parsed content followed by a fixed
                                // phrase saying this person asks to join the department.
                                viewholder.tv_name.setText(applyClassBean.getContent() + " 申请加入科室");
                            }
                        }
                        // Status 0 means the request is still open, so both buttons are labelled
                        // and made active.
                        if(msgItem.getStatus() == 0){
                            viewholder.btn_agree.setText("同意");
                            viewholder.btn_reject.setText("拒绝");
                            viewholder.btn_agree.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The posted map holds the whole message under "agree", so the
                                    // subscriber gets its status and content as well.
                                    Map<String,MessageBean> map = new HashMap<String, MessageBean>();
                                    map.put("agree",msgItem);
                                    EventBus.getDefault().post(map);
                                }
                            });
                            viewholder.btn_reject.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String,MessageBean> map = new HashMap<String, MessageBean>();
                                    map.put("reject",msgItem);
                                    EventBus.getDefault().post(map);
                                }
                            });
                        }else{
                            // Listeners are cleared on a recycled row so a decided request cannot
                            // post events.
                            viewholder.btn_agree.setOnClickListener(null);
                            viewholder.btn_reject.setOnClickListener(null);
                            viewholder.btn_reject.setText("");
                            // Status 1 shows the agreed label and -1 the rejected label; any other
                            // nonzero status sets no agree label.
                            if(msgItem.getStatus() == 1){
                                viewholder.btn_agree.setText("已同意");
                            }else if(msgItem.getStatus() == -1){
                                viewholder.btn_agree.setText("已拒绝");
                            }
                        }
                    }
                }
                break;
        }
    }


    public class MessageViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.foot)
        RelativeLayout foot;
        @ViewInject(R.id.head_img)
        CircleImageView head_img;
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_changeclassperson)
        TextView tv_changeclassperson;
        @ViewInject(R.id.tv_changeclassreason)
        TextView tv_changeclassreason;
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_changenumber)
        TextView tv_changenumber;
        @ViewInject(R.id.tv_type_title)
        TextView tv_type_title;
        @ViewInject(R.id.tv_createtime)
        TextView tv_createtime;
        @ViewInject(R.id.text_checkresult)
        TextView text_checkresult;
        @ViewInject(R.id.btn_reject)
        TextView btn_reject;
        @ViewInject(R.id.btn_agree)
        TextView btn_agree;
        @ViewInject(R.id.rly_checkresult)
        RelativeLayout rly_checkresult;

        public MessageViewHolder(View view) {
            super(view);
            ViewUtils.inject(this, view);
        }
    }

}
