/*
 * Pairs an EmployesBean with an int ImageType code chosen by callers; the class is not
 * Serializable.
 */
package com.ixdetra.nursing.bean;

public class NoticeEmployesAndDeleteModel {
	private EmployesBean nsModel;
	/**
	 * A primitive int, so it reads 0 until set.
	 */
	private int ImageType;

	public int getImageType() {
		return ImageType;
	}

	public void setImageType(int imageType) {
		ImageType = imageType;
	}

	public EmployesBean getNsModel() {
		return nsModel;
	}

	public void setNsModel(EmployesBean nsModel) {
		this.nsModel = nsModel;
	}
}
