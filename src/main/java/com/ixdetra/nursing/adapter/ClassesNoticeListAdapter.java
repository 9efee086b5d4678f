/*
 * Binds notice messages into a RecyclerView on top of ListBaseAdapter, which supplies mContext,
 * mDatas and the layout inflater. Each MessageBean's content is JSON parsed into a NoticeBodyBean
 * for the body and send time; the sender's real name comes from an EmployesController lookup and
 * fills the title and a short badge. Tapping a row opens the notice details with the parsed body
 * and the message's content id. CurrentSelect controls both the view type reported and whether
 * getRealView binds anything; rows are bound only while it is 0.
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
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import java.util.List;

public class ClassesNoticeListAdapter extends ListBaseAdapter<MessageBean> {
	String url;
	BitmapUtils bitmapUtils;
	EmployesController controller;
	public static final int ITEM = 0;
	public static final int HEADER = 1;

	/**
	 * Mode value read by getItemViewType and getRealView; 0 is the normal message list and 1 turns
	 * every position into HEADER.
	 */
	public int CurrentSelect=0;
	
	public int getCurrentSelect() {
		return CurrentSelect;
	}
	public void setCurrentSelect(int currentSelect) {
		CurrentSelect = currentSelect;
	}

	/**
	 * The annotated fields are filled by xUtils ViewUtils.inject from their ids when the holder is
	 * built.
	 */
	public class MessageViewHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.tv_notice_content)
		TextView tv_notice_content;
		@ViewInject(R.id.tv_notice_time)
		TextView tv_notice_time;
		@ViewInject(R.id.tv_notice_title)
		TextView tv_notice_title;
		@ViewInject(R.id.headicon)
		TextView headicon;

		public MessageViewHolder(View view) {
			super(view);
			ViewUtils.inject(this, view);
		}
	}
	

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		super.onCreateViewHolder(parent, viewType);
		// These helpers are rebuilt on each holder creation, so the controller used in getRealView
		// exists once any holder has been made.
		url = URLs.getReportFile(mContext);
		bitmapUtils = new BitmapUtils(mContext);
		controller=new EmployesController(mContext);
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {

		// Only ITEM gets a holder here; for any other type this method returns null.
		case ITEM:
			viewHolder = new MessageViewHolder((getLayoutInflater(mContext)
					.inflate(R.layout.classes_notice_item, parent, false)));
			break;

		default:
			break;

		}

		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		// All positions share one type: HEADER when CurrentSelect is 1, otherwise ITEM.
		int type = ITEM;
		if(getCurrentSelect()!=0)
		{
			if(getCurrentSelect()==1)
			{
				type = HEADER;
			}
		}
			
		return type;
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	public void addBeanData(List<MessageBean> mDatas) {
		// Appends a page of messages; a null or empty page, or a null backing list, adds nothing
		// but still triggers a refresh.
		if (this.mDatas != null && mDatas != null && !mDatas.isEmpty()) {
			this.mDatas.addAll(mDatas);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void getRealView(RecyclerView.ViewHolder holder, int position) {
		
		// The switch is on the mode, not the holder type, so any mode other than 0 leaves the row
		// unbound.
		int type=getCurrentSelect();
		switch (type) {

		case 0:
			
			MessageViewHolder viewholder = null;
			if (holder instanceof MessageViewHolder) {
				viewholder = (MessageViewHolder) holder;
			}
			int num = mDatas.size();
			if (0 != num) {
				// A position equal to the data size has no message and is left unbound.
				if (position != num) {
					final MessageBean msgItem = (MessageBean) mDatas.get(position);
					if (msgItem != null) {
						if(!TextUtils.isEmpty(msgItem.getContent()))
						{
							Gson gson = GsonBuilderUtil.create();
							// The parsed bean, which may be null, is final so the click listener
							// below can capture it.
							final NoticeBodyBean noticeBodyBean = gson.fromJson(msgItem.getContent(), NoticeBodyBean.class);
						
							if (noticeBodyBean !=null) {
								viewholder.tv_notice_content.setText(noticeBodyBean
										.getContent());
								viewholder.tv_notice_time.setText(noticeBodyBean
										.getSendTime());
								
								
								String username = null;
								// Any exception from the lookup or from getRealName leaves the
								// title blank and username null, which also clears the badge.
								try {
									username=controller.getEmployeByUserId(msgItem.getFromUserId()).getRealName();
									viewholder.tv_notice_title.setText(username);

								} catch (Exception e) {
									viewholder.tv_notice_title.setText("");
								}
								
								// The badge uses the last two characters of names longer than one
								// character, e.g. "abcd" gives "cd"; a one-character name shows
								// itself; null or empty clears it.
								if (!TextUtils.isEmpty(username)) {
									// The inner length check is always true here, so the else
									// branch is not reached; a one-character name goes to the
									// outer else.
									if (username.length() > 1) {
										if (username.length() - 2 >= 0) {

											viewholder.headicon
													.setText(username
															.substring(
																	username.length() - 2,
																	username.length()));
										} else
											viewholder.headicon.setText(username
													.substring(0, 1));
									} else
										viewholder.headicon.setText(username
												.substring(0, 1));
								} else {
									viewholder.headicon.setText("");
								}

							}
							// The listener is set whenever content is non-empty, even if parsing
							// gave null, and is replaced on each bind so a recycled row opens its
							// current notice.
							viewholder.itemView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UIHelper.goTA_NoticeDetails(mContext, noticeBodyBean,msgItem.getContentId());
								}
							});
						}
						
					}
				}
			}
			break;
		}

	}

}
