/*
 * A department row stored by xUtils with a caller-set id; besides names and contacts it holds
 * weekly hours, whether actual hours are shown, and the latest publish date.
 */
package com.ixdetra.nursing.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A department (ward); the current one is the first row of its table.
 */
public class DepartmentBean extends BaseModel {
    /**
     * Has only a getter; with NoAutoIncrement the stored id is the one the object carries, not one
     * the database makes.
     */
    @Id
    @NoAutoIncrement
    private Integer id;
    private String name;
    private String hospitalName;
    private String telephone;
    private Integer leaderId;  // the head nurse's user id
    private String leaderName;
    private String device;
    private Integer status;  // 0 awaiting review, 1 active
    /**
     * Milliseconds since the epoch as a Long; it may be null, so check before unboxing.
     */
    private Long createTime;  // epoch ms
    /**
     * A Float, so a fractional week such as 37.5 hours fits; null when unset.
     */
    private Float weekManHour;
    /**
     * An Integer flag, not a boolean: compare with 1, and check for null first, since unboxing
     * null throws.
     */
    private Integer isShowManHour;  // 1 show actual hours, 0 hide
    /**
     * Same yyyyMMdd integer form as schedule entry dates, so the two compare directly.
     */
    private Integer latestPublishDate;  // yyyyMMdd

    public Integer getId() {
        return id;
    }

    public Integer getLatestPublishDate() {
        return latestPublishDate;
    }

    public void setLatestPublishDate(Integer latestPublishDate) {
        this.latestPublishDate = latestPublishDate;
    }

    public Float getWeekManHour() {
        return weekManHour;
    }

    public void setWeekManHour(Float weekManHour) {
        this.weekManHour = weekManHour;
    }

    public Integer getIsShowManHour() {
        return isShowManHour;
    }

    public void setIsShowManHour(Integer isShowManHour) {
        this.isShowManHour = isShowManHour;
    }

    public Integer getLeaderId() {
        return leaderId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
