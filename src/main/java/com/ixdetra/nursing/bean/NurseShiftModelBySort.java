/*
 * Pairs a NurseShiftModel with its sort letter and a radio flag. This lets a sorted single-choice
 * list keep its grouping and its selection beside the wrapped nurse data.
 */
package com.ixdetra.nursing.bean;

/**
 * Wraps a NurseShiftModel with the letter it is sorted under and a radio-selection flag.
 */
public class NurseShiftModelBySort extends BaseModel {
    private String sortLetters;
    private NurseShiftModel nurseShiftModel;
    /**
     * This is a primitive, so it starts false. It is separate from the wrapped model's own checked
     * flag, which may be null.
     */
    private boolean radioChecked;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public NurseShiftModel getNurseShiftModel() {
        return nurseShiftModel;
    }

    public void setNurseShiftModel(NurseShiftModel nurseShiftModel) {
        this.nurseShiftModel = nurseShiftModel;
    }

    public boolean isRadioChecked() {
        return radioChecked;
    }

    public void setRadioChecked(boolean radioChecked) {
        this.radioChecked = radioChecked;
    }
}
