/*
 * Lists nursing shifts a nurse can ask for, showing each shift's name, nurse limit and applicant
 * count, plus an icon whose role depends on whether the shift is already applied for. On applied
 * rows (flag 1), tapping the icon posts the shift id on the EventBus. On other rows, tapping it
 * opens a shared dialog whose OK button hands the shift id and typed reason to the hosting
 * NA_ExpectClass activity. The constructor decides once whether every shift has flag 2, and that
 * result controls whether apply icons are visible.
 */
package com.ixdetra.nursing.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NursingShiftsNCSModel;
import com.ixdetra.nursing.ui.myschedule.NA_ExpectClass;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ExpectClassAdapter extends MyBaseAdapter<NursingShiftsNCSModel> {

    private Dialog dialog;
    //当前对话框对应的班次
    private NursingShiftsNCSModel dialogModel;
    private int resource;
    private Context context;

    private List<NursingShiftsNCSModel> datalist;
    /**
     * Computed only in the constructor; later changes to the list contents do not recompute it.
     */
    boolean isAllEmpty=false;

    public ExpectClassAdapter(Context context, List<NursingShiftsNCSModel> item, int resource) {
        super(context, item, resource);
        this.context = context;
        this.datalist = item;
        this.resource = resource;
        if(datalist!=null){
            // Counts shifts whose applicationFlag is 2. For example, flags 2, 2 and null give x =
            // 2 for a size of 3, so isAllEmpty stays false. An empty list gives x = 0 = size,
            // which sets it to true.
            int x=0;
            for(int i=0;i<datalist.size();i++){
                NursingShiftsNCSModel model=datalist.get(i);
                if(model.getApplicationFlag()!=null&&model.getApplicationFlag()==2)
                    x++;
            }
            if(x==datalist.size()){
                isAllEmpty=true;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(resource, null);
            holder.expectclass_class = (TextView) convertView.findViewById(R.id.expectclass_class);
            holder.expectclass_peopleCount = (TextView) convertView.findViewById(R.id.expectclass_peopleCount);
            holder.expectclass_peopleApply = (TextView) convertView.findViewById(R.id.expectclass_peopleApply);
            holder.expectclass_apply = (TextView) convertView.findViewById(R.id.expectclass_apply);
            holder.expectclass_icon = (ImageView) convertView.findViewById(R.id.expectclass_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NursingShiftsNCSModel model = datalist.get(position);

        if (model != null) {

            holder.expectclass_class.setText((model.getShiftsName() != null) ? model.getShiftsName() : "");
            holder.expectclass_peopleCount.setText((model.getNursesCountLimit() != null) ? "" + model.getNursesCountLimit() : "");
            holder.expectclass_peopleApply.setText(model.getApplicationNurse() + "");

            //是否申请过班次
            if (model.getApplicationFlag() != null && model.getApplicationFlag() == 1) {

                //已申请,显示取消按钮
                holder.expectclass_apply.setText("已申请");
                holder.expectclass_apply.setVisibility(View.VISIBLE);
                holder.expectclass_icon.setVisibility(View.VISIBLE);
                holder.expectclass_icon.setImageResource(R.drawable.expectcancel_selected);
                holder.expectclass_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The raw shift id itself is the event object, so subscribers must be
                        // registered for that id's type to receive the cancel request.
                        EventBus.getDefault().post(model.getNursingShiftsId());
                    }
                });
            } else {
                //未申请，显示申请按钮
                holder.expectclass_apply.setVisibility(View.INVISIBLE);
                holder.expectclass_icon.setImageResource(R.drawable.expectapplay_selected);
                // Apply icons on unapplied rows are visible only when the constructor found every
                // shift with flag 2; otherwise they are hidden.
                if(isAllEmpty){
                    holder.expectclass_icon.setVisibility(View.VISIBLE);
                }else{
                    holder.expectclass_icon.setVisibility(View.INVISIBLE);
                }
                holder.expectclass_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getExceptClassApplayDialog(model);
                    }
                });
            }
        }
        return convertView;
    }

    class ViewHolder {
        public TextView expectclass_class;
        public TextView expectclass_peopleCount;
        public TextView expectclass_peopleApply;
        public TextView expectclass_apply;
        public ImageView expectclass_icon;
    }

    /**
     * The dialog is built on the first call and reused afterwards. dialogModel is overwritten on
     * every call, so the single OK listener made on the first call always saves against the shift
     * that most recently opened the dialog.
     */
    public void getExceptClassApplayDialog(final NursingShiftsNCSModel model) {
        dialogModel = model;
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            final View view = LayoutInflater.from(context).inflate(R.layout.expectclassdialog, null);
            final TextView ok = (TextView) view.findViewById(R.id.expectDialog_ok);
            final TextView cancel = (TextView) view.findViewById(R.id.expectDialog_cancel);
            // Because the same dialog view is reused, the reason field keeps its previous text
            // between openings.
            final EditText content = (EditText) view.findViewById(R.id.expect_content);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The save call casts the adapter's context to NA_ExpectClass, so the adapter
                    // must be created with that activity, or the cast throws ClassCastException.
                    String reson = content.getText().toString();
                    //保存申请信息
                    ((NA_ExpectClass) context).saveApplicationScheduleData(dialogModel.getNursingShiftsId(), reson);
                    if(dialog.isShowing()){
                        dialog.cancel();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dialog.isShowing()){
                        dialog.cancel();
                    }
                }
            });

            // Runs only when the dialog is first created, so the inflated view is attached to it
            // once.
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
    }
}
