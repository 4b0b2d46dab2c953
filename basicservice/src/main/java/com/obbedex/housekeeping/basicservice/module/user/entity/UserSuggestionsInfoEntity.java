/*
 * Maps one row of t_user_suggestions_info, a suggestion sent by a user, holding the sender's corp,
 * id and type, when it was sent, a contact field and the text. The row id comes from AutoIdEntity,
 * each column is bound by the @Column on its getter, and the setters only store the value.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User suggestions
 */
@Entity
@Table(name = "t_user_suggestions_info")
public class UserSuggestionsInfoEntity extends AutoIdEntity {

	private Long corpId;
	/**
	 * Read together with userType below, since a user id alone does not say which user table the
	 * sender belongs to.
	 */
	private Long userId;
	private Integer userType;
	/**
	 * No unit is fixed here, so everyone who writes or reads the time column must use the same
	 * one.
	 */
	private Long time;
	private String contactInfo;
	private String text;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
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

	@Column(name = "time")
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	@Column(name = "contact_info")
	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	@Column(name = "text")
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
