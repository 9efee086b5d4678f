/*
 * Serializable holder that pairs one EmployesBean with its sort letters and a radio-selection
 * flag, in the same shape as the other sort wrappers.
 */
package com.ixdetra.nursing.bean;

public class EmployesBeanByPingyinSort extends BaseModel{
    private String sortLetters;  //显示数据拼音的首字母
    /**
     * Holds an EmployesBean under the nurseUserModel name shared with the other wrappers; it is
     * null until set.
     */
    private EmployesBean nurseUserModel;
    /**
     * Starts false; only the setter changes it.
     */
    private boolean isRadioChecked;

    public boolean isRadioChecked() {
        return isRadioChecked;
    }

    public void setRadioChecked(boolean radioChecked) {
        isRadioChecked = radioChecked;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public EmployesBean getNurseUserModel() {
        return nurseUserModel;
    }

    public void setNurseUserModel(EmployesBean nurseUserModel) {
        this.nurseUserModel = nurseUserModel;
    }
}
