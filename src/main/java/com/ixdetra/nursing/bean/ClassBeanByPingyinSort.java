/*
 * Serializable holder that pairs one ClassBean with its sort letters and a selection flag, so a
 * list can be ordered and grouped by letter while tracking which entry is checked.
 */
package com.ixdetra.nursing.bean;

public class ClassBeanByPingyinSort extends BaseModel {
	private String sortLetters; // 显示数据拼音的首字母
	private ClassBean nurseUserModel;
	/**
	 * Defaults to false; the setter writes it directly because the parameter name differs from the
	 * field name.
	 */
	private boolean isRadioChecked;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public ClassBean getNurseUserModel() {
		return nurseUserModel;
	}

	public void setNurseUserModel(ClassBean nurseUserModel) {
		this.nurseUserModel = nurseUserModel;
	}

	public boolean isRadioChecked() {
		return isRadioChecked;
	}

	public void setRadioChecked(boolean radioChecked) {
		isRadioChecked = radioChecked;
	}
}
