/*
 * Draws each template class as one row of the shared letter-sorted list: SortListAdapter inflates
 * the row, shows the letter header and then calls bindRow, which fills the name, the times and the
 * check mark from the wrapped ClassBean.
 */
package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.View;

import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.ClassBeanByPingyinSort;

import java.util.List;

/**
 * Template classes to copy: name, short name and times, with a check mark on the picked ones
 * (the list's item click toggles them).
 */
public class ClassBeanTemplateAdapter extends SortListAdapter<ClassBeanByPingyinSort> {

    public ClassBeanTemplateAdapter(Context context, List<ClassBeanByPingyinSort> list) {
        super(context, list);
    }

    @Override
    String getSortLetters(ClassBeanByPingyinSort item) {
        return item.getSortLetters();
    }

    @Override
    void bindRow(RowHolder holder, ClassBeanByPingyinSort item) {
        ClassBean classBean = item.getNurseUserModel();
        holder.name.setText(classBean.getAbstractName() == null ? classBean.getName()
                : classBean.getName() + " (" + classBean.getAbstractName() + ")");
        // Times show only when both ends are set; otherwise the text is cleared, because a reused
        // row may still hold another class's times.
        if (classBean.getStartTime() != null && classBean.getEndTime() != null) {
            holder.info.setText(classBean.getStartTime() + "-" + classBean.getEndTime());
        } else {
            holder.info.setText("");
        }
        holder.check.setVisibility(View.VISIBLE);
        holder.check.setChecked(item.isRadioChecked());
    }
}
