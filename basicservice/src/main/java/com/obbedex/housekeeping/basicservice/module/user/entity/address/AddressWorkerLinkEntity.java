/*
 * Maps t_address_worker_link, a link row tying one address id to one user, given by id and type,
 * plus a link type. Nothing here checks that the address or user exists.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.address;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Address - worker link
 */
@Entity
@Table(name = "t_address_worker_link")
public class AddressWorkerLinkEntity extends AutoIdEntity {

	private Long addressId;
	private Long userId;
	private Integer userType;
	/**
	 * Integer code whose values are set by callers; adding a new value needs no change to this
	 * class.
	 */
	private Integer linkType;

	@Column(name = "address_id")
	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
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

	@Column(name = "link_type")
	public Integer getLinkType() {
		return linkType;
	}

	public void setLinkType(Integer linkType) {
		this.linkType = linkType;
	}
}
