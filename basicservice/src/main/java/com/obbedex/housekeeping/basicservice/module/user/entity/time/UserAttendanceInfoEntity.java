/*
 * Maps one row of t_user_attendance_info through JPA: a user, named by id and type together, with
 * a day, a start and end value and an attendance type. The column mappings sit on the getters
 * rather than the fields. Every property is a wrapper type, so an unset value stays null and is
 * written as SQL NULL.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.time;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User attendance of a day
 */
@Entity
@Table(name = "t_user_attendance_info")
public class UserAttendanceInfoEntity extends AutoIdEntity {

	private Long userId;
	private Integer userType;
	private Long dayTime;
	/**
	 * startTime and endTime are Integer while dayTime is Long, so these two can't go past
	 * Integer.MAX_VALUE.
	 */
	private Integer startTime;
	private Integer endTime;
	private Integer attendanceType;

	@Column(name = "user_id")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_type")
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Column(name = "day_time")
	public Long getDayTime() {
		return dayTime;
	}

	public void setDayTime(Long dayTime) {
		this.dayTime = dayTime;
	}

	@Column(name = "start_time")
	public Integer getStartTime() {
		return startTime;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	@Column(name = "end_time")
	public Integer getEndTime() {
		return endTime;
	}

	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}

	@Column(name = "attendance_type")
	public Integer getAttendanceType() {
		return attendanceType;
	}

	public void setAttendanceType(Integer attendanceType) {
		this.attendanceType = attendanceType;
	}
}
