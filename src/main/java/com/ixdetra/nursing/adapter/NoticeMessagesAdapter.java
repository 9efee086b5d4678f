/*
 * Binds notice messages into a RecyclerView, where each message's content field holds a JSON
 * notice body. On bind, that body is parsed into title, content, and send, start and end times.
 * Both the view type and the binding branch follow CurrentSelect rather than the position, so one
 * selection value governs the whole list. Item data and the layout inflater come from
 * ListBaseAdapter. Tapping a bound row opens the notice detail screen with the parsed body and the
 * message's content id.
 */
package com.ixdetra.nursing.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.NoticeBodyBean;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

/**
 * 通知消息列表
 */
public class NoticeMessagesAdapter extends ListBaseAdapter<MessageBean> {

    public final static int ITEM = 0;
    public final static int HEADER = 1;
    /**
     * Selection that picks the layout for every row. A value of 0 binds message rows, and 1 makes
     * every row a HEADER, which getRealView leaves unbound.
     */
    public int CurrentSelect = 0;

    public int getCurrentSelect() {
        return CurrentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        CurrentSelect = currentSelect;
    }

    String url;
    BitmapUtils bitmapUtils;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // The superclass holder is the default, and only the ITEM case below replaces it with a
        // message holder.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        url = URLs.getReportFile(mContext);
        bitmapUtils = new BitmapUtils(mContext);
        // Only ITEM inflates a layout here. Other view types keep the footer holder.
        switch (viewType) {
            case ITEM:
                holder = new MessageViewHolder(getLayoutInflater(mContext).inflate(
                        R.layout.notice_messageitem, parent, false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored here. For example, a CurrentSelect of 2 still yields ITEM.
        if (getCurrentSelect() == 0) {
            return ITEM;
        } else {
            if (getCurrentSelect() == 1) {
                return HEADER;
            }else {
                return ITEM;
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void getRealView(RecyclerView.ViewHolder holder, final int position) {
        // Switching on CurrentSelect against the type constants means 0 binds and 1 does nothing.
        // Any other value, such as 2, matches neither case, so those rows are created as message
        // holders but left unbound.
        switch (getCurrentSelect()) {
            case HEADER:
                break;
            case ITEM:
                MessageViewHolder viewholder = null;
                if (holder instanceof MessageViewHolder) {
                    viewholder = (MessageViewHolder) holder;
                }
                int size = mDatas.size();
                // A position equal to the data count has no message behind it and is skipped.
                if (size != 0 && (position != size)) {
                    final MessageBean msgItem = (MessageBean) mDatas.get(position);
                    if (msgItem != null) {
                        if (msgItem.getCreateTime() != null) {
                            viewholder.tv_createtime.setText(StringUtils.getLongDate(msgItem.getCreateTime()));
                        }
                        if (!TextUtils.isEmpty(msgItem.getContent())) {
                            Gson gson = GsonBuilderUtil.create();

                            // Gson throws on malformed JSON and the exception is not caught here,
                            // so a bad content string stops the bind.
                            final NoticeBodyBean noticeBodyBean = gson.fromJson(msgItem.getContent(), NoticeBodyBean.class);

                            if (noticeBodyBean != null) {
                                viewholder.tv_title.setText(noticeBodyBean.getTitle());
                                viewholder.tv_content.setText(noticeBodyBean.getContent());
                                viewholder.tv_sendtime.setText(noticeBodyBean.getSendTime());
                                viewholder.tv_startime.setText(noticeBodyBean.getStartTime() != null ? noticeBodyBean.getStartTime() : "");
                                viewholder.tv_endtime.setText(noticeBodyBean.getEndTime() != null ? noticeBodyBean.getEndTime() : "");
                            }
                            // Set on every bind because holders are reused and must point at this
                            // row's message and content id.
                            viewholder.foot.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIHelper.goTA_NoticeDetails(mContext, noticeBodyBean, msgItem.getContentId());
                                }
                            });
                        } else {
                            // Clears every notice field and the click handler, so a reused holder
                            // keeps no text or navigation from an earlier message.
                            viewholder.tv_title.setText("");
                            viewholder.tv_content.setText("");
                            viewholder.tv_sendtime.setText("");
                            viewholder.tv_startime.setText("");
                            viewholder.tv_endtime.setText("");
                            viewholder.foot.setOnClickListener(null);
                        }
                    }
                }
                break;
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.foot)
        View foot;
        @ViewInject(R.id.tv_title)
        TextView tv_title;
        @ViewInject(R.id.tv_createtime)
        TextView tv_createtime;
        @ViewInject(R.id.tv_content)
        TextView tv_content;
        @ViewInject(R.id.tv_starttime)
        TextView tv_startime; // 开始日期
        @ViewInject(R.id.tv_endtime)
        TextView tv_endtime; //结束日期
        @ViewInject(R.id.tv_sendtime)
        TextView tv_sendtime; // 发送时间

        public MessageViewHolder(View view) {
            super(view);
            // Fills the @ViewInject fields by looking up each id in view. It must run before
            // getRealView touches the fields, which would otherwise be null.
            ViewUtils.inject(this, view);
        }
    }
}
