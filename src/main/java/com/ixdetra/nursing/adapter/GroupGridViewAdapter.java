/*
 * Renders the members of one group as a grid of letter avatars, followed by an add tile and, when
 * the group has members, a tile that toggles delete mode. setNurserShiftDate flattens the member
 * list into mList, which drives getCount, getItemViewType and getView. The add tile opens the
 * employee picker for the group, and the toggle flips IsDelete so every avatar shows a cross.
 * Tapping a cross posts a removal to the server, and success updates the local database, the
 * member list, the shared set on AppContext and the parent group adapter.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.bean.GroupEmployesAndDeleteModel;
import com.ixdetra.nursing.bean.MemberBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.ui.ReturnCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分组成员GridView的Adapter
 */
public class GroupGridViewAdapter extends BaseAdapter {

    /**
     * Rebuilt from list only by setNurserShiftDate, which runs in the constructor and after a
     * successful deletion.
     */
    private List<GroupEmployesAndDeleteModel> mList = new ArrayList<GroupEmployesAndDeleteModel>();
    private List<MemberBean> list;
    /**
     * 控制是否删除标记
     */
    private Boolean IsDelete = false;
    public Context mContext;
    private int mPosition;
    private GroupBean bean;
    AppContext appContext;
    GroupBeanListAdapter parentAdapter;

    /**
     * 头像背景色
     */
    String[] colors = new String[]{"#4EFE37", "#030F7B", "#69548E", "#AD5311", "#2CAE2B", "#4A9C89", "#FE3961"};

    EmployesController controller;

    public GroupGridViewAdapter(Context context, List<MemberBean> model, GroupBean bean, int position,GroupBeanListAdapter parentAdapter) {
        mContext = context;
        appContext = (AppContext) mContext.getApplicationContext();
        list = model;
        this.bean = bean;
        mPosition = position;
        controller=new EmployesController(mContext);
        this.parentAdapter=parentAdapter;
        setNurserShiftDate();
    }

    /**
     * 给Adapter绑定数据
     */
    public void setNurserShiftDate() {
        // Clears earlier entries so that a rebuild after a deletion does not append duplicates.
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        if (list != null && list.size() > 0) {
            // Loops two past the member count: with 3 members, i = 0 to 2 become avatars (type 1),
            // i = 3 the add tile (type 2) and i = 4 the delete toggle (type 3), giving 5 entries.
            for (int i = 0; i < list.size() + 2; i++) {
                GroupEmployesAndDeleteModel model = new GroupEmployesAndDeleteModel();
                if (i == list.size()) {
                    model.setImageType(2);              //添加按钮
                    model.setNsModel(null);
                } else if (i == list.size()  + 1) {
                    model.setImageType(3);              //删除按钮
                    model.setNsModel(null);
                } else {
                    model.setImageType(1);              //头像
                    model.setNsModel(list.get(i));
                }
                mList.add(model);
            }

        } else {
            // With no members, only the add tile is shown, so there is no toggle and delete mode
            // cannot be entered.
            GroupEmployesAndDeleteModel model = new GroupEmployesAndDeleteModel();
            model.setImageType(2);                     //添加按钮
            model.setNsModel(null);
            mList.add(model);
        }
    }

    /**
     * 更新控件的时候调用此方法
     */
    public void updateListView(List<MemberBean> list) {
        // Replaces the member reference and redraws; the tiles themselves come from mList, which
        // setNurserShiftDate builds.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 单位转换
     */
    private int getdpSize(int size, Context context) {
        // Converts dp to pixels using the screen density; for example, 56 dp at density 2.0 gives
        // 112 pixels, and the int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) size,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps image types 1, 2 and 3 to view types 0, 1 and 2, which must stay below the count of
        // 3 above so recycled views match their tile kind.
        return mList.get(position).getImageType() - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_grid_item, null);
            // Each tile is fixed at 56 by 76 dp whatever sizes the inflated layout declares.
            convertView.setLayoutParams(new AbsListView.LayoutParams(getdpSize(56, mContext), getdpSize(76, mContext)));
            viewholder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
            viewholder.tv_emname = (TextView) convertView.findViewById(R.id.tv_emname);
            viewholder.gridview_item_deleteButton = (ImageView) convertView.findViewById(R.id.gridview_item_deleteButton);
            viewholder.gridview_item_deletelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_item_deletelayout);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        final GroupEmployesAndDeleteModel nsad = mList.get(position);
        final MemberBean model = nsad.getNsModel();

        if (nsad.getImageType() == 1) {
            if (model != null) {
                viewholder.tv_icon.setVisibility(View.VISIBLE);
                viewholder.gridview_item_deleteButton.setVisibility(View.GONE);

                EmployesBean employesBean = null;
                // The name comes from the employee record found by the member's employee id; if no
                // record is found, the name and icon are left blank.
                employesBean = controller.getEmployesBeanById(model.getEmployeId());
                String emName = null;
                if(employesBean!=null) {
                    emName=employesBean.getRealName();
                }

                viewholder.tv_emname.setVisibility(View.VISIBLE);
                if (emName != null) {
                    viewholder.tv_emname.setText(emName);
                    // The avatar shows the first character of the name, or nothing for an empty
                    // name.
                    viewholder.tv_icon.setText(emName.isEmpty() ? "" : emName.substring(0, 1));
                } else {
                    viewholder.tv_emname.setText("");
                    viewholder.tv_icon.setText("");
                }

                //设置初始颜色，这里是随机分配头像的背景色
                Random random = new Random();
                GradientDrawable drawable = (GradientDrawable) viewholder.tv_icon.getBackground();
                // Picks an index from 0 to colors.length - 1 on each bind, so a member's color can
                // change when the grid redraws. The cast requires the icon background to be a
                // GradientDrawable.
                drawable.setColor(Color.parseColor(colors[random.nextInt(colors.length)]));//图片背景色

                // In delete mode the whole cell layout takes the tap and deletes this member.
                // Leaving delete mode removes the listener and clickability, so a recycled cell
                // cannot trigger a deletion for a previous member.
                if (IsDelete) {
                    viewholder.gridview_item_deleteButton.setVisibility(View.VISIBLE);
                    viewholder.gridview_item_deletelayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteGroup(model, position);
                        }
                    });
                } else {
                    viewholder.gridview_item_deleteButton.setVisibility(View.GONE);
                    viewholder.gridview_item_deletelayout.setOnClickListener(null);
                    viewholder.gridview_item_deletelayout.setClickable(false);
                }
            }
        } else if (nsad.getImageType() == 2) {
            viewholder.gridview_item_deleteButton.setVisibility(View.GONE);
            viewholder.tv_emname.setVisibility(View.GONE);
            viewholder.tv_icon.setVisibility(View.VISIBLE);
            viewholder.tv_icon.setText("");
            viewholder.tv_icon.setBackgroundResource(R.mipmap.icon_add);
            //添加按钮
            viewholder.tv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves delete mode and redraws before opening the employee list for this
                    // group.
                    IsDelete = false;
                    notifyDataSetChanged();
                    UIHelper.goTA_EmployesList(mContext, bean);
                }
            });
        } else if (nsad.getImageType() == 3) {
            //删除按钮
            viewholder.gridview_item_deleteButton.setVisibility(View.GONE);
            viewholder.tv_emname.setVisibility(View.GONE);
            if (list != null) {
                viewholder.tv_icon.setVisibility(View.VISIBLE);
                viewholder.tv_icon.setBackgroundResource(R.drawable.apply_schedule_gridview_deleteimage_bg);
                viewholder.tv_icon.setText("");
                // Each tap flips IsDelete and redraws the grid, so every avatar shows or hides its
                // cross together.
                viewholder.tv_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (IsDelete) {
                            IsDelete = false;
                        } else {
                            IsDelete = true;
                        }
                        notifyDataSetChanged();
                    }

                });
            }
        }
        return convertView;
    }

    static class ViewHolder {
        /**
         * 字母组成的icon 姓名
         * 叉号按钮 及叉点击布局
         */
        public TextView tv_icon;
        public TextView tv_emname;
        public ImageView gridview_item_deleteButton;
        public RelativeLayout gridview_item_deletelayout;
    }

    /**
     * 删除分组成员
     */
    private void deleteGroup(final MemberBean  memberBean, final int position) {

        // Sends the member's row id and the current access token as query parameters of a POST to
        // the member deletion endpoint.
        String url= URLs.deleteMember(mContext);
        RequestParams rq=new RequestParams();
        rq.addQueryStringParameter("accessToken",appContext.getAccess_token());
        rq.addQueryStringParameter("id",""+memberBean.getId());

        // The non-success callback is empty, so a rejected request leaves the grid and local data
        // unchanged.
        Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq, new ReturnCallBack(mContext) {
            @Override
            public void onOtherStatusData(String excdata) {

            }

            @Override
            public void onSuccessData(String data) {
               // A null body or the literal [] is ignored. Any other body must be a JSON object
               // whose success field equals 1; a missing field or malformed text raises
               // JSONException, which is only printed.
               if(data!=null&&!data.equals("[]")){
                   try {
                       JSONObject json=new JSONObject(data);
                       if(json.getInt("success")==1){
                           try {
                               // A local database failure is printed, and the in-memory removal
                               // still goes ahead.
                               appContext.getDbUtils().deleteById(MemberBean.class,memberBean.getId());
                           } catch (DbException e) {
                               e.printStackTrace();
                           }
                           // Removes the member from list, mList and the shared set, then rebuilds
                           // mList from the shorter list and redraws both grids. For example, 3
                           // members drop to 2, so the grid shrinks from 5 tiles to 4 and the
                           // parent row count updates.
                           if (list != null && list.size() > 0) {
                               list.remove(memberBean);
                               mList.remove(position);
                               if(appContext.getTempAlreadyMemberList()!=null){
                                   appContext.getTempAlreadyMemberList().remove(memberBean);
                               }
                               if(parentAdapter!=null){
                                   parentAdapter.notifyDataSetChanged();
                               }
                               setNurserShiftDate();
                               notifyDataSetChanged();
                           }
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
            }
        });
    }
}
