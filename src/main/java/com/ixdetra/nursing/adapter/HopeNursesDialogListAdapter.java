/*
 * Lists the nurses who asked for a shift in a dialog, each with a checkbox. getView ticks the box
 * when the nurse's name is already in the schedule list or the row's flag is 1, then listens for
 * toggles. Each toggle builds a new schedule model from the row and posts a map on the default
 * EventBus, keyed "yes_select" or "no_select" according to the new state, with the adapter's fixed
 * position under "select_pos". The subscriber of those events decides what a selection changes.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NurseHopeShiftsModel;
import com.ixdetra.nursing.bean.NursingScheduleModel;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HopeNursesDialogListAdapter extends BaseAdapter{

    private Context mContext;
    private List<NurseHopeShiftsModel> nurseHopeShiftsModels;
    private List<NursingScheduleModel> nsModelList;
    /**
     * Position given by the creator; every event from this adapter carries this same value under
     * "select_pos", whichever row was toggled.
     */
    private int mPosition;

    public HopeNursesDialogListAdapter(Context context, List<NurseHopeShiftsModel> nurseHopeShiftsModels,
                                       List<NursingScheduleModel> nsModelList, int position){
        this.mContext = context;
        this.nurseHopeShiftsModels = nurseHopeShiftsModels;
        this.nsModelList = nsModelList;
        this.mPosition = position;
    }

    public class ViewHolder {
        private TextView apply_schdule_hopeperson_dg_name;
        private CheckBox apply_schdule_hopeperson_dg_checkbox;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null, since count and items are read from
        // it directly.
        return nurseHopeShiftsModels.size();
    }

    @Override
    public Object getItem(int position) {
        return nurseHopeShiftsModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Row views are reused: a new view gets its holder stored as the tag, and a recycled one
        // gets it back from there.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.day_hopepersondialog_item, null);
            holder.apply_schdule_hopeperson_dg_name = (TextView) convertView.findViewById(R.id.apply_schdule_hopeperson_dg_name);
            holder.apply_schdule_hopeperson_dg_checkbox = (CheckBox) convertView.findViewById(R.id.apply_schdule_hopeperson_dg_checkbox);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final NurseHopeShiftsModel model = nurseHopeShiftsModels.get(position);

        if(model != null){
            // Decides the initial checkbox state; it depends on both the schedule list and the
            // row's flag.
            Boolean IsHas = false;
            holder.apply_schdule_hopeperson_dg_name.setText(model.getUserName());
            if(nsModelList != null){
                // Example: schedule names [A, B] and a row for C with flag 1 give true at the
                // first entry, with flag 0 they give false; an empty non-null list runs no pass
                // and stays false even when the flag is 1.
                for(NursingScheduleModel NSmodel : nsModelList){
                    if(model.getUserName().equals(NSmodel.getNurseName())){
                        IsHas = true;
                        break;
                    }else if(model.getFlag() != null){
                        if(model.getFlag().intValue() == 1){
                            IsHas = true;
                            break;
                        }else{
                            IsHas = false;
                        }
                    }else{
                        IsHas = false;
                    }
                }
            }else if(model.getFlag() != null){
                if(model.getFlag().intValue() == 1){
                    IsHas = true;
                }else{
                    IsHas = false;
                }
            }else{
                IsHas = false;
            }
            // drop the listener of a recycled row so setChecked doesn't post events for its old item
            holder.apply_schdule_hopeperson_dg_checkbox.setOnCheckedChangeListener(null);
            holder.apply_schdule_hopeperson_dg_checkbox.setChecked(IsHas);

            // The listener is attached only after setChecked, so the initial state posts no event;
            // only user toggles do.
            holder.apply_schdule_hopeperson_dg_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The payload is a new schedule model carrying the row's shift id, user id and
                    // name, not an entry from nsModelList.
                    NursingScheduleModel mNSmodel = new NursingScheduleModel();
                    mNSmodel.setNursingShiftsId(model.getNursingShiftsId());
                    mNSmodel.setNurseUserId(model.getUserId());
                    mNSmodel.setNurseName(model.getUserName());

                    if(isChecked){
                        Map<String, Object> map = new HashMap<>();
                        map.put("yes_select", mNSmodel);
                        map.put("select_pos", mPosition);
                        EventBus.getDefault().post(map);
                    }else{
                        Map<String, Object> map = new HashMap<>();
                        map.put("no_select", mNSmodel);
                        map.put("select_pos", mPosition);
                        EventBus.getDefault().post(map);
                    }
                }
            });
        }

        return convertView;
    }
}
