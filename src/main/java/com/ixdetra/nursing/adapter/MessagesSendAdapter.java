/*
 * Shows sent request messages in the same row layout as the received list, but read-only: the
 * approve and reject buttons are hidden and the status area is always shown. Rows are filled only
 * while CurrentSelect is 0. Each message's content is parsed as an ApplyClassBean, names are
 * filled through the employee and class lookups, and the status is mapped to a label.
 * onCreateViewHolder keeps the same order as the received list, with the base call setting
 * mContext before the lookups are built.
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
import com.ixdetra.nursing.bean.ApplyClassBean;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.MessageSendBean;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessagesSendAdapter extends ListBaseAdapter<MessageSendBean> {

    /**
     * ITEM also equals the CurrentSelect value for which getRealView fills rows.
     */
    public static final int HEADER=1;
    public static final int ITEM=0;

    /**
     * Applies to every row at once; changing it affects only later view-type queries and binds.
     */
    public int CurrentSelect=0;

    public int getCurrentSelect() {
        return CurrentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        CurrentSelect = currentSelect;
    }

    String url;

    BitmapUtils bitmapUtils;

    EmployesController employesController;

    ClassController classController;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The super call sets mContext, which the lines below need. Its footer holder is kept for
        // HEADER, which has no layout of its own.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Rebuilt from mContext every time a holder is created; getRealView uses the two
        // controllers.
        url= URLs.getReportFile(mContext);
        bitmapUtils=new BitmapUtils(mContext);
        employesController=new EmployesController(mContext);
        classController=new ClassController(mContext);
        switch (viewType) {
            case HEADER:
                break;
            case ITEM:
                holder = new MessageViewHolder(getLayoutInflater(mContext).inflate(R.layout.list_messageitem, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored. A value of 1 gives HEADER (the footer holder); anything else
        // gives ITEM.
        if(getCurrentSelect()==0){
            return ITEM;
        }else if(getCurrentSelect()==1) {
            return HEADER;
        }else{
            return ITEM;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public void getRealView(RecyclerView.ViewHolder holder, final int position) {
        MessageViewHolder viewholder;

        switch (getCurrentSelect()){
            case ITEM: {
                viewholder = null;
                // With CurrentSelect 0, every row has type ITEM, so this holder is a
                // MessageViewHolder.
                if (holder instanceof MessageViewHolder) {
                    viewholder = (MessageViewHolder) holder;
                }
                int size = mDatas.size();
                // Bound positions run from 0 to size-1. With size 2, positions 0 and 1 are filled.
                if (size != 0 && position != size) {
                    // Each element of mDatas must be a MessageSendBean; any other BaseModel throws
                    // ClassCastException.
                    final MessageSendBean msgItem = (MessageSendBean) mDatas.get(position);

                    if (msgItem.getCreateTime() != null) {
                        viewholder.tv_createtime.setText(StringUtils.getLongDate(msgItem.getCreateTime()));
                    }
                    // Sent requests never show the approve and reject buttons; every bound row
                    // shows the status area instead.
                    viewholder.foot.setVisibility(View.GONE);
                    viewholder.rll_status.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(msgItem.getContent())) {
                        Gson gson = GsonBuilderUtil.create();

                        // Content that is not valid JSON for ApplyClassBean throws out of this
                        // bind, because only the lookups below sit inside a try.
                        ApplyClassBean applyClassBean = gson.fromJson(msgItem.getContent(), ApplyClassBean.class);
                        if (applyClassBean != null) {
                            viewholder.tv_changeclassreason.setText(applyClassBean.getApplyReason());

                            // Cleared before the lookups, so a failed lookup leaves blanks rather
                            // than another row's names.
                            viewholder.tv_name.setText("");
                            viewholder.tv_changeclassperson.setText("");
                            viewholder.tv_changenumber.setText("");
                            // Any failed lookup ends this block. Fields already set keep their
                            // text, and the later ones stay blank.
                            try {
                                EmployesBean eb = employesController.getEmployeByUserId(msgItem.getFromUserId());
                                viewholder.tv_name.setText(eb.getRealName() + "的调班申请");
                                // The counterpart is chosen in this order: the bean's fromUserId,
                                // else its applyEmployeId looked up by employee id, else a fixed
                                // label saying there is no target.
                                if (applyClassBean.getFromUserId() != null) {
                                    EmployesBean toeb = employesController.getEmployeByUserId(applyClassBean.getFromUserId());
                                    viewholder.tv_changeclassperson.setText(toeb.getRealName());
                                } else if (applyClassBean.getApplyEmployeId() != null) {
                                    EmployesBean toeb = employesController.getEmployesBeanById(applyClassBean.getApplyEmployeId());
                                    viewholder.tv_changeclassperson.setText(toeb.getRealName());
                                } else {
                                    viewholder.tv_changeclassperson.setText("无调班对象");
                                }

                                ClassBean cb = classController.getClassBeanById(applyClassBean.getApplyClassId());
                                viewholder.tv_changenumber.setText(cb.getName());
                            } catch (Exception e) {
                                //一些转换错误
                            }

                            // Sits outside the try, so the apply date is shown even when a lookup
                            // failed.
                            viewholder.tv_time.setText(applyClassBean.getApplyDate());
                        }
                    }

                    // A null status, or one other than 0, -1 or 1, leaves tv_state empty.
                    viewholder.tv_state.setText("");
                    // The null check has to come first, because the == comparisons below unbox the
                    // status.
                    if (msgItem.getStatus() != null) {
                        if (msgItem.getStatus() == 0) {
                            viewholder.tv_state.setText("待审核");
                        } else if (msgItem.getStatus() == -1) {
                            viewholder.tv_state.setText("已拒绝");
                        } else if (msgItem.getStatus() == 1) {
                            viewholder.tv_state.setText("已同意");
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * ViewUtils fills each annotated field from the list_messageitem view when the holder is
     * built; getRealView reads these fields without null checks.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.rly_checkresult)
        RelativeLayout rly_checkresult;

        @ViewInject(R.id.text_checkresult)
        TextView text_checkresult;

        @ViewInject(R.id.btn_reject)
        TextView btn_reject;

        @ViewInject(R.id.btn_agree)
        TextView btn_agree;

        @ViewInject(R.id.foot)
        RelativeLayout foot;

        @ViewInject(R.id.rll_status)
        RelativeLayout rll_status;

        @ViewInject(R.id.tv_name)
        TextView tv_name;

        @ViewInject(R.id.tv_time)
        TextView tv_time;

        @ViewInject(R.id.tv_createtime)
        TextView tv_createtime;

        @ViewInject(R.id.head_img)
        CircleImageView head_img;

        @ViewInject(R.id.tv_state)
        TextView tv_state;

        @ViewInject(R.id.tv_changeclassperson)
        TextView tv_changeclassperson;

        @ViewInject(R.id.tv_changeclassreason)
        TextView tv_changeclassreason;

        @ViewInject(R.id.tv_changenumber)
        TextView tv_changenumber;

        @ViewInject(R.id.tv_type_title)
        TextView tv_type_title;

        public MessageViewHolder(View view) {
            super(view);
            ViewUtils.inject(this, view); //使用ViewUtils完成注解绑定
        }
    }
}
