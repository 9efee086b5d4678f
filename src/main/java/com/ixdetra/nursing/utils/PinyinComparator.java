package com.ixdetra.nursing.utils;

import com.ixdetra.nursing.bean.NurseShiftModelBySort;

import java.util.Comparator;

/**
 * Orders nurses by their sort letter, A to Z, with "#" (no letter) last.
 */
public class PinyinComparator implements Comparator<NurseShiftModelBySort> {

    @Override
    public int compare(NurseShiftModelBySort o1, NurseShiftModelBySort o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }

    /**
     * A to Z; "#" and a missing letter come after every letter.
     */
    static int compareLetters(String l1, String l2) {
        boolean other1 = l1 == null || "#".equals(l1);
        boolean other2 = l2 == null || "#".equals(l2);
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return l1.compareTo(l2);
    }
}
