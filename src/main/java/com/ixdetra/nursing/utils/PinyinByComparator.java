package com.ixdetra.nursing.utils;

import com.ixdetra.nursing.bean.UserNCSModelBySort;

import java.util.Comparator;

/**
 * Orders nurses by their sort letter, A to Z, with "#" (no letter) last.
 */
public class PinyinByComparator implements Comparator<UserNCSModelBySort> {

    @Override
    public int compare(UserNCSModelBySort o1, UserNCSModelBySort o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
