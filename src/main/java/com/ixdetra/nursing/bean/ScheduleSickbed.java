/*
 * Links one sick bed, by its index id, to a nursing schedule through nursingScheduleId, under its
 * own Integer id. Both String setters trim whitespace and pass null through, so ids match the
 * trimmed ids used by NursingSchedule. The class is not Serializable.
 */
package com.ixdetra.nursing.bean;

public class ScheduleSickbed {
    /**
     * Boxed, so null until set; its setter stores the value unchanged.
     */
    private Integer scheduleSickbedId;

    private String nursingScheduleId;

    private String sickbedIndexId;

    public Integer getScheduleSickbedId() {
        return scheduleSickbedId;
    }

    public void setScheduleSickbedId(Integer scheduleSickbedId) {
        this.scheduleSickbedId = scheduleSickbedId;
    }

    public String getNursingScheduleId() {
        return nursingScheduleId;
    }

    public void setNursingScheduleId(String nursingScheduleId) {
        // Trimming keeps this comparable with NursingSchedule.nursingScheduleId, which is trimmed
        // the same way; for example " a1 " is stored as "a1".
        this.nursingScheduleId = nursingScheduleId == null ? null : nursingScheduleId.trim();
    }


    public String getSickbedIndexId() {
        return sickbedIndexId;
    }

    public void setSickbedIndexId(String sickbedIndexId) {
        // A blank string becomes an empty string after the trim, not null.
        this.sickbedIndexId = sickbedIndexId == null ? null : sickbedIndexId.trim();
    }
}
