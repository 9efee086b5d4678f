/*
 * Holds one nurse's id, name and icon together with that day's shift id, name and time span, plus
 * a checked flag that is the only value that can be changed.
 */
package com.ixdetra.nursing.bean;

/**
 * A nurse with her shift on a day.
 */
public class NurseShiftModel extends BaseModel {
    private String nurseId;
    private String nurseName;
    private String nurseIcon;
    private String shiftId;  // null when not scheduled
    private String shiftName;
    private String shiftStartEnd;
    /**
     * This is a Boolean object, so it is null until set, and callers that unbox it must allow for
     * that.
     */
    private Boolean checked;

    public String getNurseId() {
        return nurseId;
    }

    public String getNurseName() {
        return nurseName;
    }

    public String getNurseIcon() {
        return nurseIcon;
    }

    public String getShiftId() {
        return shiftId;
    }

    public String getShiftName() {
        return shiftName;
    }

    public String getShiftStartEnd() {
        return shiftStartEnd;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
