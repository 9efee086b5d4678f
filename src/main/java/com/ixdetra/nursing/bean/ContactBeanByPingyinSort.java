/*
 * Serializable holder that pairs one ContactPersonBean with its sort letters and a radio-selection
 * flag, mirroring the other sort wrappers field for field.
 */
package com.ixdetra.nursing.bean;

public class ContactBeanByPingyinSort extends BaseModel {

    private String sortLetters; // 显示数据拼音的首字母
    /**
     * Holds a ContactPersonBean, although it keeps the nurseUserModel name that the other sort
     * wrappers also use; it is null until set.
     */
    private ContactPersonBean nurseUserModel;
    /**
     * Starts false.
     */
    private boolean isRadioChecked;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public ContactPersonBean getNurseUserModel() {
        return nurseUserModel;
    }

    public void setNurseUserModel(ContactPersonBean nurseUserModel) {
        this.nurseUserModel = nurseUserModel;
    }

    public boolean isRadioChecked() {
        return isRadioChecked;
    }

    public void setRadioChecked(boolean radioChecked) {
        isRadioChecked = radioChecked;
    }

}
