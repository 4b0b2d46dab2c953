/*
 * Carries one attendance record between the app and the entity layer: the entity constructor
 * copies fields in and toEntity copies them back. Besides the day and work times it holds three
 * numbered check points and an offline point, each a time with a latitude and longitude pair, all
 * as Long values. Two fields, iswork and timeoNow, exist only in this view: neither conversion
 * touches them, so they are set through their setters and dropped when converting to an entity.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo;

import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceLogEntity;

/**
 * [工作人员考勤]
 */
public class UserAttendanceLogVO {

    private Long id;

    private Long orgId;

    private Integer orgType;

    private Integer userType;

    private Long userId;

    /**
     * dayTime and workTime pass through both conversions unchanged; this view does no date
     * arithmetic on them.
     */
    private Long dayTime;

    private Long workTime;

    /**
     * Coordinates are Long, so they carry whole numbers only; this view applies no scaling and
     * passes the values through unchanged.
     */
    private Long workLat;

    private Long workLng;

    /**
     * check1, check2 and check3 repeat the same time, latitude, longitude triple; the constructor
     * and toEntity copy each group in that order.
     */
    private Long check1Time;

    private Long check1Lat;

    private Long check1Lng;

    private Long check2Time;

    private Long check2Lat;

    private Long check2Lng;

    private Long check3Time;

    private Long check3Lat;

    private Long check3Lng;

    /**
     * The offline triple follows the same pattern as the check points.
     */
    private Long offlineTime;

    private Long offlineLat;

    private Long offlineLng;

    /**
     * Starts at 0 on every instance, including those built from an entity, because the entity
     * constructor never assigns it.
     */
    private Integer iswork=0;

    private String workaddress;

    /**
     * Stays null unless setTimeoNow is called; no conversion reads or writes it.
     */
    private Long timeoNow;

    /**
     * Leaves every field null except iswork, which keeps its initializer value 0.
     */
    public UserAttendanceLogVO() {
    }

    /**
     * Copies 22 fields from the entity; a null entity throws NullPointerException on the first
     * getter call.
     */
    public UserAttendanceLogVO(UserAttendanceLogEntity entity) {
        this.id = entity.getId();
        this.orgId = entity.getOrgId();
        this.orgType = entity.getOrgType();
        this.userType = entity.getUserType();
        this.userId = entity.getUserId();
        this.dayTime = entity.getDayTime();
        this.workTime = entity.getWorkTime();
        this.workLat = entity.getWorkLat();
        this.workLng = entity.getWorkLng();
        this.check1Time = entity.getCheck1Time();
        this.check1Lat = entity.getCheck1Lat();
        this.check1Lng = entity.getCheck1Lng();
        this.check2Time = entity.getCheck2Time();
        this.check2Lat = entity.getCheck2Lat();
        this.check2Lng = entity.getCheck2Lng();
        this.check3Time = entity.getCheck3Time();
        this.check3Lat = entity.getCheck3Lat();
        this.check3Lng = entity.getCheck3Lng();
        this.offlineTime = entity.getOfflineTime();
        this.offlineLat = entity.getOfflineLat();
        this.offlineLng = entity.getOfflineLng();
        this.workaddress = entity.getWorkaddress();
    }

    /**
     * Creates a new entity holding the same 22 fields; iswork and timeoNow have no counterpart
     * here, so a value set on them is dropped.
     */
    public UserAttendanceLogEntity toEntity() {
        UserAttendanceLogEntity entity = new UserAttendanceLogEntity();
        entity.setId(this.id);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setUserType(this.userType);
        entity.setUserId(this.userId);
        entity.setDayTime(this.dayTime);
        entity.setWorkTime(this.workTime);
        entity.setWorkLat(this.workLat);
        entity.setWorkLng(this.workLng);
        entity.setCheck1Time(this.check1Time);
        entity.setCheck1Lat(this.check1Lat);
        entity.setCheck1Lng(this.check1Lng);
        entity.setCheck2Time(this.check2Time);
        entity.setCheck2Lat(this.check2Lat);
        entity.setCheck2Lng(this.check2Lng);
        entity.setCheck3Time(this.check3Time);
        entity.setCheck3Lat(this.check3Lat);
        entity.setCheck3Lng(this.check3Lng);
        entity.setOfflineTime(this.offlineTime);
        entity.setOfflineLat(this.offlineLat);
        entity.setOfflineLng(this.offlineLng);
        entity.setWorkaddress(this.workaddress);
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Integer getOrgType() {
        return orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getDayTime() {
        return dayTime;
    }

    public void setDayTime(Long dayTime) {
        this.dayTime = dayTime;
    }

    public Long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(Long workTime) {
        this.workTime = workTime;
    }

    public Long getWorkLat() {
        return workLat;
    }

    public void setWorkLat(Long workLat) {
        this.workLat = workLat;
    }

    public Long getWorkLng() {
        return workLng;
    }

    public void setWorkLng(Long workLng) {
        this.workLng = workLng;
    }

    public Long getCheck1Time() {
        return check1Time;
    }

    public void setCheck1Time(Long check1Time) {
        this.check1Time = check1Time;
    }

    public Long getCheck1Lat() {
        return check1Lat;
    }

    public void setCheck1Lat(Long check1Lat) {
        this.check1Lat = check1Lat;
    }

    public Long getCheck1Lng() {
        return check1Lng;
    }

    public void setCheck1Lng(Long check1Lng) {
        this.check1Lng = check1Lng;
    }

    public Long getCheck2Time() {
        return check2Time;
    }

    public void setCheck2Time(Long check2Time) {
        this.check2Time = check2Time;
    }

    public Long getCheck2Lat() {
        return check2Lat;
    }

    public void setCheck2Lat(Long check2Lat) {
        this.check2Lat = check2Lat;
    }

    public Long getCheck2Lng() {
        return check2Lng;
    }

    public void setCheck2Lng(Long check2Lng) {
        this.check2Lng = check2Lng;
    }

    public Long getCheck3Time() {
        return check3Time;
    }

    public void setCheck3Time(Long check3Time) {
        this.check3Time = check3Time;
    }

    public Long getCheck3Lat() {
        return check3Lat;
    }

    public void setCheck3Lat(Long check3Lat) {
        this.check3Lat = check3Lat;
    }

    public Long getCheck3Lng() {
        return check3Lng;
    }

    public void setCheck3Lng(Long check3Lng) {
        this.check3Lng = check3Lng;
    }

    public Long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(Long offlineTime) {
        this.offlineTime = offlineTime;
    }

    public Long getOfflineLat() {
        return offlineLat;
    }

    public void setOfflineLat(Long offlineLat) {
        this.offlineLat = offlineLat;
    }

    public Long getOfflineLng() {
        return offlineLng;
    }

    public void setOfflineLng(Long offlineLng) {
        this.offlineLng = offlineLng;
    }

    /**
     * Returns 0 unless setIswork has changed it, since no conversion fills this field.
     */
    public Integer getIswork() {
        return iswork;
    }

    /**
     * Accepts null, after which getIswork returns null; toEntity ignores this field whatever its
     * value.
     */
    public void setIswork(Integer iswork) {
        this.iswork = iswork;
    }
    /**
     * The address is copied by both conversions, unlike the two view-only fields around it.
     */
    public String getWorkaddress() {
        return workaddress;
    }

    public void setWorkaddress(String workaddress) {
        this.workaddress = workaddress;
    }

    /**
     * Returns null on instances built by either constructor until setTimeoNow is called.
     */
    public Long getTimeoNow() {
        return timeoNow;
    }

    public void setTimeoNow(Long timeoNow) {
        this.timeoNow = timeoNow;
    }
}
