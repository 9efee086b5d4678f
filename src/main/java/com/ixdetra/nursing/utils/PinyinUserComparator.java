package com.ixdetra.nursing.utils;

import com.ixdetra.nursing.bean.ContactBeanByPingyinSort;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter, A to Z, with "#" (no letter) last.
 */
public class PinyinUserComparator implements Comparator<ContactBeanByPingyinSort> {

    @Override
    public int compare(ContactBeanByPingyinSort o1, ContactBeanByPingyinSort o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
