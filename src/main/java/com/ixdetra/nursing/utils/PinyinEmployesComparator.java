package com.ixdetra.nursing.utils;

import com.ixdetra.nursing.bean.EmployesBeanByPingyinSort;

import java.util.Comparator;

/**
 * Orders employees by their sort letter, A to Z, with "#" (no letter) last.
 */
public class PinyinEmployesComparator implements Comparator<EmployesBeanByPingyinSort> {

    @Override
    public int compare(EmployesBeanByPingyinSort o1, EmployesBeanByPingyinSort o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
