/*
 * Pairs a UserModel with the letter it is grouped under in a sorted list. Neither field is
 * checked, so either may be null.
 */
package com.ixdetra.nursing.bean;

/**
 * Wraps a UserModel with the letter it is sorted under.
 */
public class NurseListModelBySort extends BaseModel {
    private String sortLetters;
    private UserModel nurseUserModel;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public UserModel getNurseUserModel() {
        return nurseUserModel;
    }

    public void setNurseUserModel(UserModel nurseUserModel) {
        this.nurseUserModel = nurseUserModel;
    }
}
