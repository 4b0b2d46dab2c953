/*
 * Moves a user's suggestion record from UserSuggestionsInfoEntity into a view with getters and
 * setters. The entity constructor copies seven fields. userName has no source in the entity here
 * and is filled only through its setter.
 */
package com.obbedex.housekeeping.webapi.module.user.business.vo;

import com.obbedex.housekeeping.basicservice.module.user.entity.UserSuggestionsInfoEntity;

public class UserSuggestionsInfoVO {
	private Long id;
	private Long corpId;
	private Long userId;
	private Integer userType;
	private Long time;
	private String contactInfo;
	private String text;
	/**
	 * Stays null after the entity constructor; a caller must set it if the name is to appear.
	 */
	private String userName;

	public UserSuggestionsInfoVO() {
	}

	/**
	 * A null entity throws NullPointerException at the first getter call. Null values are copied
	 * as they are.
	 */
	public UserSuggestionsInfoVO(UserSuggestionsInfoEntity entity) {
		this.id = entity.getId();
		this.corpId = entity.getCorpId();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		// Copied as the entity's Long with no unit change.
		this.time = entity.getTime();
		this.contactInfo = entity.getContactInfo();
		this.text = entity.getText();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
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

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
