/*
 * Carries one attendance record for display and converts it between two time forms. The entity
 * stores start and end as whole-second offsets from dayTime, while this view holds them as
 * absolute millisecond timestamps. The constructor converts from entity form to view form, and
 * update writes the view's values back into an existing entity. toEntity builds a new entity
 * holding only identity and type, and copyUserInfo fills in the display name.
 */
package com.obbedex.housekeeping.webapi.module.user.times.vo;

import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;

import java.util.concurrent.TimeUnit;

/**
 * 人员考勤管理
 */
public class UserAttendanceInfoVO {
	
	private Long id;
	
	private Integer userType;
	
	private Long userId;
	
	private String userName;
	
	private Long dayTime;
	
	private Integer attendanceType;
	
	private Long startTime;
	
	private Long endTime;

	public UserAttendanceInfoVO() {
		super();
	}

	public UserAttendanceInfoVO(UserAttendanceInfoEntity entity) {
		this.id = entity.getId();
		this.userType = entity.getUserType();
		this.userId = entity.getUserId();
		this.dayTime = entity.getDayTime();
		this.attendanceType = entity.getAttendanceType();
		
		// An offset that is null or below 1 becomes 0; otherwise the result is dayTime plus the
		// offset in millis. For example, an offset of 3600 gives dayTime + 3,600,000. The entity's
		// dayTime must be non-null whenever an offset is set.
		this.startTime = (entity.getStartTime() !=null && entity.getStartTime() >=1)? 
				(entity.getDayTime() + (TimeUnit.SECONDS.toMillis(1) * entity.getStartTime())) :0L;
		
		this.endTime = (entity.getEndTime() !=null && entity.getEndTime() >=1)? 
				(entity.getDayTime() + (TimeUnit.SECONDS.toMillis(1) * entity.getEndTime())) :0L;
	}

	/**
	 * Only id, userType, userId and attendanceType are copied; dayTime and both times stay unset
	 * on the new entity.
	 */
	public UserAttendanceInfoEntity toEntity(){
		UserAttendanceInfoEntity entity = new UserAttendanceInfoEntity();
		entity.setId(id);
		entity.setUserType(userType);
		entity.setUserId(userId);
		entity.setAttendanceType(attendanceType);
		return entity;
	}
	
	/**
	 * A null user leaves userName as it was.
	 */
	public void copyUserInfo(OrgUserEntity user){
		if(user==null){
			return;
		}
		this.userName = user.getUserName();
	}
	
	/**
	 * This reverses the constructor's conversion using this view's dayTime. For example, dayTime +
	 * 3,600,000 becomes (3,600,000 / 1000) = 3600; integer division drops any leftover
	 * milliseconds. Null or sub-1 times are stored as 0.
	 */
	public void update(UserAttendanceInfoEntity entity){
		if(entity==null){
			return;
		}
		
		entity.setAttendanceType(attendanceType);
		
		if(getStartTime()!=null && getStartTime()>=1){
			entity.setStartTime((int)((getStartTime() -dayTime)/TimeUnit.SECONDS.toMillis(1)));
			
		}else{
			entity.setStartTime(0);
		}
		
		if(getEndTime()!=null && getEndTime()>=1){
			entity.setEndTime((int)((getEndTime() -dayTime)/TimeUnit.SECONDS.toMillis(1)));
		}else{
			entity.setEndTime(0);
		}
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
