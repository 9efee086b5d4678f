package com.ixdetra.nursing.utils;

import com.ixdetra.nursing.bean.ClassBeanByPingyinSort;

import java.util.Comparator;

/**
 * Orders classes by their sort letter, A to Z, with "#" (no letter) last.
 */
public class PinyinClassBeanComparator implements Comparator<ClassBeanByPingyinSort> {

    @Override
    public int compare(ClassBeanByPingyinSort o1, ClassBeanByPingyinSort o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
