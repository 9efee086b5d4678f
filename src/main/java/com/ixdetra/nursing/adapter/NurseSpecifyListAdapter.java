/*
 * Lists nurses grouped under letter headers, each row showing the name, the current shift or a red
 * unscheduled label, an avatar and a single-choice radio button. Selection lives in the
 * radioChecked flag of each NurseShiftModelBySort. Clicking the row or the radio clears every
 * flag, sets the clicked one, posts Common.EVENTBUS_SELECT_NURSE on the default EventBus and
 * redraws. A header appears only at the first row whose letter matches that row's section, so the
 * list is expected sorted by sort letters.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NurseShiftModel;
import com.ixdetra.nursing.bean.NurseShiftModelBySort;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Common;
import com.ixdetra.nursing.common.URLs;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NurseSpecifyListAdapter extends BaseAdapter implements
        SectionIndexer {
    private Context mContext;
    /**
     * Public and shared with callers. The radio flags are stored on these same objects, so callers
     * can read the selection from them.
     */
    public List<NurseShiftModelBySort> list = null;

    String url;
    public NurseSpecifyListAdapter(Context mContext,
                                   List<NurseShiftModelBySort> list) {
        this.mContext = mContext;
        this.list = list;
        // Base file URL, fetched once, to which the avatar query string is appended.
        url = URLs.getReportFile(mContext);
        // Only the list given here starts with every radio cleared. Lists passed to updateListView
        // keep their flags as they are.
        if (list != null) {
            for (NurseShiftModelBySort sort : list) {
                sort.setRadioChecked(false);
            }
        }
    }

    public void updateListView(List<NurseShiftModelBySort> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (list != null && list.size() > 0) {
            return this.list.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final NurseShiftModelBySort mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.nursespecifylist_item, null);
            viewHolder.tvLetter = (TextView) view
                    .findViewById(R.id.catalog);
            viewHolder.lly_checkbox = (LinearLayout) view.findViewById(R.id.lly_checkbox);
            viewHolder.lly_item = (LinearLayout) view.findViewById(R.id.lly_item);
            viewHolder.tvName = (TextView) view.findViewById(R.id.nursename_item);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.scheduletime_item);
            viewHolder.tvImg = (CircleImageView) view.findViewById(R.id.nursepng_item);
            viewHolder.checkbox = (RadioButton) view.findViewById(R.id.checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Example with sort letters B, B, C: row 0 has section 66 and the first B is at 0, so its
        // header shows. Row 1 also maps to 0, so its header is hidden. Row 2 is the first C and
        // shows one.
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        final NurseShiftModelBySort modelBySort = list.get(position);
        final NurseShiftModel userNCSModel = list.get(position).getNurseShiftModel();
        if (userNCSModel != null) {
            viewHolder.tvName.setText(list.get(position).getNurseShiftModel().getNurseName());
            // A null shift id marks an unscheduled nurse. The color is set in both branches
            // because rows are reused.
            if(userNCSModel.getShiftId() == null  ){
                viewHolder.tvDate.setText("未排班");
                viewHolder.tvDate.setTextColor(Color.RED);
            }else{
                viewHolder.tvDate.setTextColor(Color.BLACK);
                // Joins shift name and time range with a colon, so name A and range X read A:X.
                // Without a range, only the name shows.
                viewHolder.tvDate.setText(list.get(position).getNurseShiftModel().getShiftName()+(list.get(position).getNurseShiftModel().getShiftStartEnd() !=null?":"+list.get(position).getNurseShiftModel().getShiftStartEnd():""));
            }
            /**
             * 改变单选按钮状态
             */
            if (modelBySort.isRadioChecked()) {
                viewHolder.checkbox.setChecked(true);
                // A set checked flag acts as a preselection. It forces the radio on and is then
                // cleared, so later binds follow radioChecked alone.
                if (userNCSModel.getChecked() != null && userNCSModel.getChecked()) {
                    viewHolder.checkbox.setChecked(true);
                    userNCSModel.setChecked(false);
                }
            } else {
                viewHolder.checkbox.setChecked(false);
                // When this row was not selected, the preselection also sets radioChecked, making
                // it the tracked choice.
                if (userNCSModel.getChecked() != null && userNCSModel.getChecked()) {
                    viewHolder.checkbox.setChecked(true);
                    modelBySort.setRadioChecked(true);
                    userNCSModel.setChecked(false);
                }
            }
            /**
             * 点击事件
             */
            viewHolder.lly_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing all flags first keeps one row selected at a time, and the redraw
                    // then shows the new choice.
                    for (NurseShiftModelBySort sort : list) {
                        sort.setRadioChecked(false);
                    }
                    modelBySort.setRadioChecked(true);
                    EventBus.getDefault()
                            .post(Common.EVENTBUS_SELECT_NURSE);
                    notifyDataSetChanged();
                }
            });

            /**
             * 点击事件
             */
            viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same selection steps as a row click, so tapping the radio itself behaves
                    // identically.
                    for (NurseShiftModelBySort sort : list) {
                        sort.setRadioChecked(false);
                    }
                    modelBySort.setRadioChecked(true);
                    EventBus.getDefault()
                            .post(Common.EVENTBUS_SELECT_NURSE);
                    notifyDataSetChanged();
                }
            });

            if (userNCSModel.getNurseIcon() != null) {
                // A new BitmapUtils is created for each bind that has an icon. The URL names the
                // photo in the userPhoto namespace and adds the current access token.
                BitmapUtils bitmapUtils = new BitmapUtils(mContext);
                AppContext appContext = (AppContext) mContext.getApplicationContext();
                bitmapUtils.display(viewHolder.tvImg, url + "?namespace=userPhoto&fileName=" + userNCSModel.getNurseIcon() + "&access_token=" + appContext.getAccess_token());
            } else {
                // Falls back to the default head image so a reused row does not keep another
                // nurse's photo.
                viewHolder.tvImg.setImageResource(R.mipmap.shape_head_s);
            }
        }
        return view;

    }

    final static class ViewHolder {
        LinearLayout lly_item;
        LinearLayout lly_checkbox;
        TextView tvLetter;
        TextView tvName;
        TextView tvDate;
        CircleImageView tvImg;
        RadioButton checkbox;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the char code of the first sort letter as written, so B gives 66. An empty sort
        // string throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类首字母的Char ASCII值获取其第一次出现的位置
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Upper-cases before comparing, so a lowercase b gives a section of 98 that never
            // matches here. The method then returns -1 and no header shows for that row.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // Returns -1 when no row starts with that letter, including when the list is null or
        // empty.
        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // For example, " li" trims to "li" and gives L, while a name starting with a digit gives
        // #. A blank string throws on substring.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }

    }

    public List<NurseShiftModelBySort> getList() {
        return list;
    }
}
