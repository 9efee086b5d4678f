package com.ixdetra.nursing.adapter;

import android.content.Context;
import android.view.View;

import com.ixdetra.nursing.bean.ContactBeanByPingyinSort;
import com.ixdetra.nursing.bean.ContactPersonBean;
import com.ixdetra.nursing.dao.EmployesController;

import java.util.List;

/**
 * The phone's contacts: name and number. A contact whose number already belongs to a staff member
 * shows "已添加"; the others show a check mark the list's item click toggles.
 */
public class ContactsListByMobileAdapter extends SortListAdapter<ContactBeanByPingyinSort> {
    private final EmployesController controller;

    public ContactsListByMobileAdapter(Context context, List<ContactBeanByPingyinSort> list) {
        super(context, list);
        controller = new EmployesController(context);
    }

    @Override
    String getSortLetters(ContactBeanByPingyinSort item) {
        return item.getSortLetters();
    }

    @Override
    void bindRow(RowHolder holder, ContactBeanByPingyinSort item) {
        ContactPersonBean contact = item.getNurseUserModel();
        holder.name.setText(contact.getContactName());
        holder.info.setText(contact.getContactNumber());
        boolean added = contact.getContactNumber() != null && controller.isExistTelephone(contact.getContactNumber());
        holder.added.setVisibility(added ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(added ? View.GONE : View.VISIBLE);
        holder.check.setChecked(item.isRadioChecked());
    }
}
