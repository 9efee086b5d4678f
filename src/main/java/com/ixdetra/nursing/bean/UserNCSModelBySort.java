package com.ixdetra.nursing.bean;

/**
 * Wraps a UserNCSModel with the letter it is sorted under, a checked flag and whether it can
 * be checked.
 */
public class UserNCSModelBySort extends BaseModel {
    private String sortLetters;
    private UserNCSModel nurseShiftModel;
    private boolean checked;
    private boolean enable = true;  // false for a nurse who may not be picked (already on the shift)

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public UserNCSModel getNurseShiftModel() {
        return nurseShiftModel;
    }

    public void setNurseShiftModel(UserNCSModel nurseShiftModel) {
        this.nurseShiftModel = nurseShiftModel;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
