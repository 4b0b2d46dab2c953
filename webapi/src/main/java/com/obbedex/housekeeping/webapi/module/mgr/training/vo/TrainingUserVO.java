/*
 * Identifies a user by the pair userId and userType; both are boxed, so either is null when a
 * request leaves it out.
 */
package com.obbedex.housekeeping.webapi.module.mgr.training.vo;


public class TrainingUserVO {
	private Long userId;
	private Integer userType;

	public TrainingUserVO() {
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}
}
