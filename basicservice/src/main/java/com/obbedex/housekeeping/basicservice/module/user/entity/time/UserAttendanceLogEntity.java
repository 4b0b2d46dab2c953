/*
 * Maps one attendance record of a user in an organisation onto table t_user_attendance_log. Each
 * record is keyed by organisation, organisation type, user type, user and a day value, then holds
 * up to five punches: a work punch with time, position and address, three check punches with time
 * and position, and an offline punch with time and position. Only the key columns and the day are
 * mapped as non-null, so a record can be saved before any punch is made and filled in by later
 * updates through the setters.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.time;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * <p>
 * 用户考勤表
 * </p>
 */
@Entity
@Table(name = "t_user_attendance_log")
public class UserAttendanceLogEntity extends AutoIdEntity {
    /**
     * 机构ID
     */
    private Long orgId;
    /**
     * 机构类型
     */
    private Integer orgType;
    /**
     * 用户类型
     */
    private Integer userType;
    /**
     * 用户ID
     */
    private Long userId;

    /**
     * Identifies the day the record covers; its unit is not fixed here, but it is the only time
     * column mapped as non-null.
     */
    private Long dayTime;
    /**
     * 打卡时间
     */
    private Long workTime;
    /**
     * 上班打卡纬度
     */
    private Long workLat;
    /**
     * 上班打卡经度
     */
    private Long workLng;
    /**
     * 上班打卡地址
     */
    private String workaddress;

    /**
     * First of three numbered check slots; each has its own time, latitude and longitude columns,
     * and none records an address.
     */
    private Long check1Time;
    /**
     * 签到打卡纬度
     */
    private Long check1Lat;
    /**
     * 签到打卡经度
     */
    private Long check1Lng;

    private Long check2Time;
    /**
     * 签到打卡纬度
     */
    private Long check2Lat;
    /**
     * 签到打卡经度
     */
    private Long check2Lng;

    private Long check3Time;
    /**
     * 签到打卡纬度
     */
    private Long check3Lat;
    /**
     * 签到打卡经度
     */
    private Long check3Lng;


    /**
     * The last punch of the day, with its own time and position columns.
     */
    private Long offlineTime;
    /**
     * 下班打卡纬度
     */
    private Long offlineLat;
    /**
     * 下班打卡经度
     */
    private Long offlineLng;


    /**
     * JPA needs a public or protected no-argument constructor to create instances when loading
     * rows.
     */
    public UserAttendanceLogEntity() {
    }

    /**
     * The four identity columns here are mapped with nullable=false, so each saved record must
     * carry organisation, organisation type, user type and user.
     */
    @Column(name = "org_id", nullable = false)
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    @Column(name = "org_type", nullable = false)
    public Integer getOrgType() {
        return orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    @Column(name = "user_type", nullable = false)
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    @Column(name = "user_id", nullable = false)
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }


    @Column(name = "day_time", nullable = false)
    public Long getDayTime() {
        return dayTime;
    }

    public void setDayTime(Long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Every punch column from here on is nullable, so an absent punch is simply a null value.
     */
    @Column(name = "work_time")
    public Long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(Long workTime) {
        this.workTime = workTime;
    }

    @Column(name = "work_lat")
    public Long getWorkLat() {
        return workLat;
    }

    public void setWorkLat(Long workLat) {
        this.workLat = workLat;
    }

    @Column(name = "work_lng")
    public Long getWorkLng() {
        return workLng;
    }

    public void setWorkLng(Long workLng) {
        this.workLng = workLng;
    }

    @Column(name = "check1_time")
    public Long getCheck1Time() {
        return check1Time;
    }

    public void setCheck1Time(Long check1Time) {
        this.check1Time = check1Time;
    }

    @Column(name = "check1_lat")
    public Long getCheck1Lat() {
        return check1Lat;
    }

    public void setCheck1Lat(Long check1Lat) {
        this.check1Lat = check1Lat;
    }

    @Column(name = "check1_lng")
    public Long getCheck1Lng() {
        return check1Lng;
    }

    public void setCheck1Lng(Long check1Lng) {
        this.check1Lng = check1Lng;
    }

    @Column(name = "check2_time")
    public Long getCheck2Time() {
        return check2Time;
    }

    public void setCheck2Time(Long check2Time) {
        this.check2Time = check2Time;
    }

    @Column(name = "check2_lat")
    public Long getCheck2Lat() {
        return check2Lat;
    }

    public void setCheck2Lat(Long check2Lat) {
        this.check2Lat = check2Lat;
    }

    @Column(name = "check2_lng")
    public Long getCheck2Lng() {
        return check2Lng;
    }

    public void setCheck2Lng(Long check2Lng) {
        this.check2Lng = check2Lng;
    }

    @Column(name = "check3_time")
    public Long getCheck3Time() {
        return check3Time;
    }

    public void setCheck3Time(Long check3Time) {
        this.check3Time = check3Time;
    }

    @Column(name = "check3_lat")
    public Long getCheck3Lat() {
        return check3Lat;
    }

    public void setCheck3Lat(Long check3Lat) {
        this.check3Lat = check3Lat;
    }

    @Column(name = "check3_lng")
    public Long getCheck3Lng() {
        return check3Lng;
    }

    public void setCheck3Lng(Long check3Lng) {
        this.check3Lng = check3Lng;
    }

    @Column(name = "offline_time")
    public Long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(Long offlineTime) {
        this.offlineTime = offlineTime;
    }

    @Column(name = "offline_lat")
    public Long getOfflineLat() {
        return offlineLat;
    }

    public void setOfflineLat(Long offlineLat) {
        this.offlineLat = offlineLat;
    }

    @Column(name = "offline_lng")
    public Long getOfflineLng() {
        return offlineLng;
    }

    public void setOfflineLng(Long offlineLng) {
        this.offlineLng = offlineLng;
    }

    /**
     * The field is spelled workaddress while the column is work_address; the address is capped at
     * 128 characters and exists only for the work punch.
     */
    @Column(name = "work_address", length = 128)
    public String getWorkaddress() {
        return workaddress;
    }

    public void setWorkaddress(String workaddress) {
        this.workaddress = workaddress;
    }
}
