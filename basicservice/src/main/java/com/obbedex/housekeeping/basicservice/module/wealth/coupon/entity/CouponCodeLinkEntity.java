/*
 * Maps a row of t_coupon_code_link that ties a code string to a coupon by its id and, through
 * userId and userType, to a user, with an is_give value and a give time. Mappings are on the
 * getters, and every value is a nullable wrapper, so a code row can be stored before any user is
 * set on it.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Code of a coupon and the user it was given to
 */
@Entity
@Table(name = "t_coupon_code_link")
public class CouponCodeLinkEntity extends AutoIdEntity {

	private Long couponId;
	private String code;
	/**
	 * isGive is stored as an Integer rather than a boolean, and nothing in this class limits it to
	 * two values.
	 */
	private Integer isGive;
	private Long giveTime;
	private Long userId;
	private Integer userType;

	@Column(name = "coupon_id")
	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	@Column(name = "code")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "is_give")
	public Integer getIsGive() {
		return isGive;
	}

	public void setIsGive(Integer isGive) {
		this.isGive = isGive;
	}

	@Column(name = "give_time")
	public Long getGiveTime() {
		return giveTime;
	}

	public void setGiveTime(Long giveTime) {
		this.giveTime = giveTime;
	}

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
}
