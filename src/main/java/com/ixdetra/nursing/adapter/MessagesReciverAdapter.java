/*
 * Shows received request messages whose content is JSON parsed as ApplyClassBean, each with
 * approve and reject buttons. onCreateViewHolder lets the base class set mContext first, builds
 * the employee and class lookups from it, and inflates the message row for ITEM. getRealView fills
 * a row only while CurrentSelect is 0: it parses the content, resolves names through the
 * controllers, and shows either the buttons or a status label. The buttons post a one-entry map on
 * the default EventBus, for a subscriber to act on.
 */
package com.ixdetra.nursing.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.ixdetra.nursing.bean.MessageBean;
import com.ixdetra.nursing.bean.MessageReceiverBean;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class MessagesReciverAdapter extends ListBaseAdapter<MessageReceiverBean> {

    /**
     * View types returned by getItemViewType. ITEM also equals the CurrentSelect value for which
     * getRealView fills rows.
     */
    public static final int HEADER=1;
    public static final int ITEM=0;

    /**
     * Sets the mode for all rows at once. getItemViewType maps 1 to HEADER and any other value to
     * ITEM, while getRealView fills rows only for 0. Changing it does not rebind any row by
     * itself.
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
        // Every call rebuilds these four objects from mContext, replacing the ones used before.
        // getRealView relies on the two controllers, and a holder always exists before any bind.
        url= URLs.getReportFile(mContext);
        bitmapUtils=new BitmapUtils(mContext);
        employesController=new EmployesController(mContext);
        classController=new ClassController(mContext);
        // Only ITEM gets its own holder here; HEADER keeps the footer holder.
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
        // The position is ignored, so every row shares one type. With CurrentSelect 1, each row
        // gets the footer holder and only the base class bind acts on it.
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
                // While CurrentSelect is 0, every row has type ITEM, so the holder here is a
                // MessageViewHolder.
                if (holder instanceof MessageViewHolder) {
                    viewholder = (MessageViewHolder) holder;
                }
                int size = mDatas.size();
                // Bound positions run from 0 to size-1. With size 3, positions 0, 1 and 2 are
                // filled.
                if (size != 0 && position != size) {
                    // Each element of mDatas must be a MessageBean; any other BaseModel throws
                    // ClassCastException here.
                    final MessageBean msgItem = (MessageBean) mDatas.get(position);
                    // Starts from the pending layout; the status branch further down sets the
                    // final visibility.
                    viewholder.foot.setVisibility(View.VISIBLE);
                    viewholder.rll_status.setVisibility(View.GONE);

                    // The shadow's background must be a LayerDrawable whose shape_id layer is a
                    // RotateDrawable around a GradientDrawable, or the casts throw
                    // ClassCastException. The inner shape's fill colour is then set on every bind.
                    LayerDrawable ld = (LayerDrawable) viewholder.shadow.getBackground();
                    RotateDrawable rd = (RotateDrawable) ld.findDrawableByLayerId(R.id.shape_id);
                    GradientDrawable gd = (GradientDrawable) (GradientDrawable) rd.getDrawable();

                    if (gd!=null) {
                        gd.setColor(Color.parseColor("#F5A623"));
                    }

                    if (msgItem.getCreateTime() != null) {
                        viewholder.tv_createtime.setText(StringUtils.getLongDate(msgItem.getCreateTime()));
                    }
                    // Clears the request fields first, so a recycled row shows none of the
                    // previous message's text when parsing or a lookup fails.
                    viewholder.tv_name.setText("");
                    viewholder.tv_changeclassreason.setText("");
                    viewholder.tv_changeclassperson.setText("");
                    viewholder.tv_changenumber.setText("");
                    viewholder.tv_time.setText("");
                    if (!TextUtils.isEmpty(msgItem.getContent())) {
                        Gson gson = GsonBuilderUtil.create();

                        ApplyClassBean applyClassBean = null;
                        // Unparsable content is swallowed and applyClassBean stays null, so the
                        // row shows only its creation time, buttons or status.
                        try {
                            applyClassBean = gson.fromJson(msgItem.getContent(), ApplyClassBean.class);
                        } catch (Exception e) {

                        }
                        if (applyClassBean != null) {
                            viewholder.tv_changeclassreason.setText(applyClassBean.getApplyReason());

                            // Any failed lookup, such as a missing employee or class, stops the
                            // rest of this block. Fields set before the failure keep their values,
                            // and later ones stay blank.
                            try {
                                EmployesBean eb = employesController.getEmployeByUserId(msgItem.getFromUserId());
                                viewholder.tv_name.setText(eb.getRealName() + "的调班申请");
                                // The counterpart is chosen in this order: the bean's fromUserId,
                                // else its applyEmployeId looked up by employee id, else the
                                // message's toUserId.
                                if (applyClassBean.getFromUserId() != null) {
                                    EmployesBean toeb = employesController.getEmployeByUserId(applyClassBean.getFromUserId());
                                    viewholder.tv_changeclassperson.setText(toeb.getRealName());
                                } else if (applyClassBean.getApplyEmployeId() != null) {
                                    EmployesBean toeb = employesController.getEmployesBeanById(applyClassBean.getApplyEmployeId());
                                    viewholder.tv_changeclassperson.setText(toeb.getRealName());
                                } else {
                                    EmployesBean toeb = employesController.getEmployeByUserId(msgItem.getToUserId());
                                    viewholder.tv_changeclassperson.setText(toeb.getRealName());
                                }

                                ClassBean cb = classController.getClassBeanById(applyClassBean.getApplyClassId());
                                viewholder.tv_changenumber.setText(cb.getName());
                            } catch (Exception e) {
                                //一些转换错误
                            }

                            // Sits outside the try, so the apply date shows even when a lookup
                            // above failed.
                            viewholder.tv_time.setText(applyClassBean.getApplyDate());
                        }
                    }

                    // Both listeners are replaced on every bind and capture msgItem, so a recycled
                    // row posts its current message. A subscriber receives a map whose only key,
                    // agree or reject, names the action.
                    viewholder.btn_agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, MessageBean> map = new HashMap<String, MessageBean>();
                            map.put("agree", msgItem);
                            EventBus.getDefault().post(map);
                        }
                    });

                    viewholder.btn_reject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, MessageBean> map = new HashMap<String, MessageBean>();
                            map.put("reject", msgItem);
                            EventBus.getDefault().post(map);
                        }
                    });

                    // Status 0 (pending) shows the buttons. Any other value shows the status area,
                    // and only 1 and -1 set its text; other values leave it empty.
                    if(msgItem.getStatus()== 0){
                        viewholder.foot.setVisibility(View.VISIBLE);
                        viewholder.rll_status.setVisibility(View.GONE);
                    }else{
                        viewholder.foot.setVisibility(View.GONE);
                        viewholder.rll_status.setVisibility(View.VISIBLE);
                        viewholder.tv_state.setText("");
                        if(msgItem.getStatus()== 1){
                            viewholder.tv_state.setText("已同意");
                        }else if(msgItem.getStatus()== -1){
                            viewholder.tv_state.setText("已拒绝");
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

        @ViewInject(R.id.shadow)
        ImageView shadow;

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
