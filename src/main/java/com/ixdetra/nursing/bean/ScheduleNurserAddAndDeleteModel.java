/*
 * Pairs a NursingScheduleModel with an int ImageType code chosen by callers; the class is not
 * Serializable.
 */
package com.ixdetra.nursing.bean;

public class ScheduleNurserAddAndDeleteModel {
    private NursingScheduleModel nsModel;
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

    public NursingScheduleModel getNsModel() {
        return nsModel;
    }

    public void setNsModel(NursingScheduleModel nsModel) {
        this.nsModel = nsModel;
    }
}
