/*
 * Read-only listing row built from a stored operation log entity. The constructor copies every
 * field except orgName, and only orgName and userName have setters, so the caller can fill or
 * replace them with looked-up display names after construction.
 */
package com.obbedex.housekeeping.webbase.module.platform.log.vo;

import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;

/**
 * An operation log line as listed to the admin web, with the names of its org and user.
 */
public class DologView {
	private Long id;
	private Long orgId;
	private Integer orgType;
	/**
	 * Stays null until setOrgName is called, because the constructor copies no org name from the
	 * entity.
	 */
	private String orgName;
	private Long userId;
	private Integer userType;
	/**
	 * Starts as the name stored on the log entity; setUserName can overwrite it.
	 */
	private String userName;
	private String userIp;
	private String logclass;
	private String logs;
	private String reason;
	/**
	 * Copied as a Long without conversion, so its unit is whatever the log entity stores.
	 */
	private Long time;

	/**
	 * Each field is read straight from the entity, so a null entity fails on the first getter.
	 */
	public DologView(UserDoLogsEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.userName = entity.getUserName();
		this.userIp = entity.getUserIp();
		this.logclass = entity.getLogclass();
		this.logs = entity.getLogs();
		this.reason = entity.getReason();
		this.time = entity.getTime();
	}

	public Long getId() {
		return id;
	}

	public Long getOrgId() {
		return orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public Long getUserId() {
		return userId;
	}

	public Integer getUserType() {
		return userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIp() {
		return userIp;
	}

	public String getLogclass() {
		return logclass;
	}

	public String getLogs() {
		return logs;
	}

	public String getReason() {
		return reason;
	}

	public Long getTime() {
		return time;
	}
}
