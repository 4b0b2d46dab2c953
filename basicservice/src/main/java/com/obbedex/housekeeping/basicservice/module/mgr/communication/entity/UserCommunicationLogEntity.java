/*
 * Maps t_mgr_user_communication_log, one note per talk with a user: the user by corpId, userId and
 * userType, the text in content, the kfUserId and kfUserName who wrote it, and a logTime.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.communication.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A note of a service agent's talk with a user.
 */
@Entity
@Table(name = "t_mgr_user_communication_log")
public class UserCommunicationLogEntity extends AutoIdEntity {

	private Long corpId;
	private Long userId;
	private Integer userType;
	private String content;
	/**
	 * kfUserName is stored beside kfUserId, and nothing in this class refreshes it if that user's
	 * name changes.
	 */
	private Long kfUserId;
	private String kfUserName;
	private Long logTime;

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

	@Column(name = "content")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Column(name = "kf_user_id")
	public Long getKfUserId() {
		return kfUserId;
	}

	public void setKfUserId(Long kfUserId) {
		this.kfUserId = kfUserId;
	}

	@Column(name = "kf_user_name")
	public String getKfUserName() {
		return kfUserName;
	}

	public void setKfUserName(String kfUserName) {
		this.kfUserName = kfUserName;
	}

	@Column(name = "log_time")
	public Long getLogTime() {
		return logTime;
	}

	public void setLogTime(Long logTime) {
		this.logTime = logTime;
	}
}
