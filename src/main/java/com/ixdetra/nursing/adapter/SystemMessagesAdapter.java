/*
 * Lists system messages in a RecyclerView through ListBaseAdapter, which supplies the data list,
 * the context and a default holder. The CurrentSelect field decides both the view type and whether
 * getRealView binds anything: only when it is 0 or unset are message rows built and filled. Each
 * filled row shows the creation time in long date form and the content text taken from the
 * message's JSON body.
 */
package com.ixdetra.nursing.adapter;

import android.support.v7.widget.RecyclerView;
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
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class SystemMessagesAdapter extends ListBaseAdapter<MessageBean> {

    public final static int ITEM = 0;
    public final static int HEADER = 1;

    BitmapUtils bitmapUtils;
    String url;
    /**
     * Public selector read by getItemViewType and getRealView; 0 is the message list mode.
     */
    public int CurrentSelect = 0;

    public int getCurrentSelect() {
        return CurrentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        CurrentSelect = currentSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The report file URL and the bitmap loader are rebuilt each time a holder is created and
        // are not read anywhere else in this adapter.
        url = URLs.getReportFile(mContext);

        bitmapUtils=new BitmapUtils(mContext);
        // Only ITEM builds a holder, and any other view type gets the footer holder.
        switch (viewType) {
            case ITEM:
                holder = new MessageViewHolder(getLayoutInflater(mContext).inflate(
                        R.layout.system_messageitem, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // Returns HEADER only when the selector is 1; every other value, including 0, gives ITEM.
        if (getCurrentSelect() == 0)
            return ITEM;

        if (getCurrentSelect() == 1)
            return HEADER;
        return ITEM;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void getRealView(RecyclerView.ViewHolder holder, final int position) {

        // Binding also follows the selector, not the holder's type, so when it is 1 no row is
        // filled at all.
        switch (getCurrentSelect()){

            case ITEM:
                MessageViewHolder viewholder = null;
                if (holder instanceof MessageViewHolder) {
                    viewholder = (MessageViewHolder) holder;
                }
                int size = mDatas.size();
                // Stops for an empty list and for the position just past the data, which has no
                // message behind it.
                if (size == 0 || position == size) {
                    return;
                }

                MessageBean msgItem = (MessageBean) mDatas.get(position);

                if (msgItem == null)
                    return;
                if (msgItem.getCreateTime() != null) {
                    viewholder.tv_createtime.setText(StringUtils.getLongDate(msgItem.getCreateTime()));
                }
                Gson gson = GsonBuilderUtil.create();
                // The message content is a JSON string parsed into a NoticeBodyBean; if the parse
                // gives null the content view keeps its previous text.
                NoticeBodyBean applyClassBean = gson.fromJson(msgItem.getContent(), NoticeBodyBean.class);

                if (applyClassBean != null) {
                    viewholder.tv_content.setText(applyClassBean.getContent());
                }

                break;
        }
    }

    public class MessageViewHolder   extends RecyclerView.ViewHolder{
        @ViewInject(R.id.head_img)
        CircleImageView head_img;
        @ViewInject(R.id.tv_content)
        TextView tv_content;
        @ViewInject(R.id.tv_createtime)
        TextView tv_createtime;

        public MessageViewHolder(View view) {
            super(view);
            // Fills the fields marked with @ViewInject by looking up their ids in the row view.
            ViewUtils.inject(this, view);
        }
    }


}
