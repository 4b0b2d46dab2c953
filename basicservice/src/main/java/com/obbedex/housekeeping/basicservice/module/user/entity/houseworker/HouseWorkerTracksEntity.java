/*
 * Maps t_houseworker_tracks, a row saying which user, by id and type, was recorded at what time.
 * It holds no position or order, unlike UserTracksEntity.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.houseworker;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * House worker tracks
 */
@Entity
@Table(name = "t_houseworker_tracks")
public class HouseWorkerTracksEntity extends AutoIdEntity {

	private Long userId;
	private Integer userType;
	/**
	 * Boxed Long, so a null must be checked before unboxing or comparing.
	 */
	private Long time;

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

	@Column(name = "time")
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}
}
