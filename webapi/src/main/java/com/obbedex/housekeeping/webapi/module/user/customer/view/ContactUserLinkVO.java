/*
 * Converts a user's contact link both ways between ContactUserLinkEntity and this view. The
 * constructor copies the six fields in, and toEntity copies the same six back out, so a round trip
 * keeps every field.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;

public class ContactUserLinkVO {
	private Long id;
	private Long userId;
	private Integer userType;
	/**
	 * Held as the raw Integer code, with no range check in either direction.
	 */
	private Integer contactRelationType;
	private String contactUserTel;
	private String contactUserName;

	public ContactUserLinkVO() {
	}

	/**
	 * A null entity throws NullPointerException at the first getter call.
	 */
	public ContactUserLinkVO(ContactUserLinkEntity entity) {
		this.id = entity.getId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.contactRelationType = entity.getContactRelationType();
		this.contactUserTel = entity.getContactUserTel();
		this.contactUserName = entity.getContactUserName();
	}

	/**
	 * Builds a new entity on each call rather than updating a stored one. Every field is set even
	 * when it is null, so a null id is passed through as null.
	 */
	public ContactUserLinkEntity toEntity() {
		ContactUserLinkEntity entity = new ContactUserLinkEntity();
		entity.setId(this.id);
		entity.setUserId(this.userId);
		entity.setUserType(this.userType);
		entity.setContactRelationType(this.contactRelationType);
		entity.setContactUserTel(this.contactUserTel);
		entity.setContactUserName(this.contactUserName);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Integer getContactRelationType() {
		return contactRelationType;
	}

	public void setContactRelationType(Integer contactRelationType) {
		this.contactRelationType = contactRelationType;
	}

	public String getContactUserTel() {
		return contactUserTel;
	}

	public void setContactUserTel(String contactUserTel) {
		this.contactUserTel = contactUserTel;
	}

	public String getContactUserName() {
		return contactUserName;
	}

	public void setContactUserName(String contactUserName) {
		this.contactUserName = contactUserName;
	}
}
