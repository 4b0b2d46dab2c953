/*
 * Holds one user's attendance record for the web API layer. The entity constructor copies the
 * stored fields and turns the start and end offsets into absolute timestamps based on the day.
 * userName is not in the entity and is filled afterwards through copyUserInfo. toEntity and update
 * write back only a subset of fields.
 */
package com.obbedex.housekeeping.webapi.module.user.times.vo;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;

import java.util.concurrent.TimeUnit;

public class UserAttendanceInfoVO {

	private Long id;

	/**
	 * 用户类型
	 */
	private Integer userType;
	/**
	 * 用户id(雇员)
	 */
	private Long userId;
	/**
	 * 用户姓名
	 */
	private String userName;
	/**
	 * 签到时间（时间戳 精确到天）
	 */
	private Long dayTime;

	/**
	 * 签到类型
	 */
	private Integer attendanceType;
	/**
	 * 签到开始时间(实际签到开始时间)
	 */
	private Long startTime;
	/**
	 * 签到截止时间（实际签到截止时间）
	 */
	private Long endTime;

	public UserAttendanceInfoVO() {

	}

	/**
	 * userName stays null here until copyUserInfo is called.
	 */
	public UserAttendanceInfoVO(UserAttendanceInfoEntity entity) {
		this.id = entity.getId();
		this.userType = entity.getUserType();
		this.userId = entity.getUserId();
		this.dayTime = entity.getDayTime();
		this.attendanceType = entity.getAttendanceType();
		// A stored offset in seconds becomes milliseconds added to dayTime, e.g. dayTime 86400000
		// with start 3600 gives 90000000. The product is computed as long because toMillis returns
		// long. A null offset yields 0.
		this.startTime = entity.getStartTime() == null ? 0 : entity.getDayTime() + entity.getStartTime().intValue() * TimeUnit.SECONDS.toMillis(1);
		this.endTime = entity.getEndTime() == null ? 0 : entity.getDayTime() + entity.getEndTime().intValue() * TimeUnit.SECONDS.toMillis(1);
	}

	/**
	 * Builds a new entity with only id, userType, userId and attendanceType. dayTime, startTime
	 * and endTime are left unset.
	 */
	public UserAttendanceInfoEntity toEntity() {
		UserAttendanceInfoEntity entity = new UserAttendanceInfoEntity();
		entity.setId(id);
		entity.setUserType(userType);
		entity.setUserId(userId);
		entity.setAttendanceType(attendanceType);
		return entity;
	}

	/**
	 * A null user leaves userName unchanged.
	 */
	public void copyUserInfo(OrgUserEntity userEntity) {
		if (userEntity == null) {
			return;
		}
		this.userName = userEntity.getUserName();
	}

	/**
	 * Copies only attendanceType onto the given entity and does nothing when it is null.
	 */
	public void update(UserAttendanceInfoEntity entity) {
		if (entity == null) {
			return;
		}
		entity.setAttendanceType(attendanceType);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getDayTime() {
		return dayTime;
	}

	public void setDayTime(Long dayTime) {
		this.dayTime = dayTime;
	}

	public Integer getAttendanceType() {
		return attendanceType;
	}

	public void setAttendanceType(Integer attendanceType) {
		this.attendanceType = attendanceType;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
}
