/*
 * Presents one coupon code link and, once a caller supplies the linked user, that user's view. The
 * entity constructor copies the stored fields, and copyUserInfo or setUserVO attaches the user
 * afterwards.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public class CouponCodeLinkVO {
	private Long id;
	private Long couponId;
	private String code;
	private Integer isGive;
	private Long giveTime;
	private Long userId;
	private Integer userType;
	private OrgUserVO userVO;

	public CouponCodeLinkVO() {
	}

	/**
	 * Copies the seven stored fields and leaves userVO null. A null entity throws
	 * NullPointerException.
	 */
	public CouponCodeLinkVO(CouponCodeLinkEntity entity) {
		this.id = entity.getId();
		this.couponId = entity.getCouponId();
		this.code = entity.getCode();
		this.isGive = entity.getIsGive();
		this.giveTime = entity.getGiveTime();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getIsGive() {
		return isGive;
	}

	public void setIsGive(Integer isGive) {
		this.isGive = isGive;
	}

	public Long getGiveTime() {
		return giveTime;
	}

	public void setGiveTime(Long giveTime) {
		this.giveTime = giveTime;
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

	public OrgUserVO getUserVO() {
		return userVO;
	}

	public void setUserVO(OrgUserVO userVO) {
		this.userVO = userVO;
	}

	/**
	 * A null orgUser leaves the current userVO as it is, so a failed user lookup does not erase a
	 * view already set. Otherwise a new OrgUserVO built from the entity replaces the current one.
	 */
	public void copyUserInfo(OrgUserEntity orgUser) {
		if (orgUser == null) return;
		this.userVO = new OrgUserVO(orgUser);
	}
}
