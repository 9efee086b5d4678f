/*
 * Pairs a MemberBean with an int ImageType code chosen by callers; the class does not extend
 * BaseModel, so it is not Serializable.
 */
package com.ixdetra.nursing.bean;

public class GroupEmployesAndDeleteModel {
	private MemberBean nsModel;
	/**
	 * A primitive int, so it reads 0 until set, never null.
	 */
	private int ImageType;

	public int getImageType() {
		return ImageType;
	}

	public void setImageType(int imageType) {
		ImageType = imageType;
	}

	public MemberBean getNsModel() {
		return nsModel;
	}

	public void setNsModel(MemberBean nsModel) {
		this.nsModel = nsModel;
	}
}
