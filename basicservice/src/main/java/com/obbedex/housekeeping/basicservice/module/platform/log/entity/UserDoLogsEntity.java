/*
 * Maps a t_user_do_logs row that records who acted (userId, userType, userName, userIp), for which
 * organisation (corpId, orgId, orgType), what was done (logclass, logs, reason) and when (time).
 * The class holds no logic. Each value is stored and returned as set by a getter/setter pair, with
 * the column name on the getter.
 */
package com.obbedex.housekeeping.basicservice.module.platform.log.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * User operation log
 */
@Entity
@Table(name = "t_user_do_logs")
public class UserDoLogsEntity extends AutoIdEntity {

	private Long corpId;
	private Long orgId;
	private Integer orgType;
	private Long userId;
	private Integer userType;
	/**
	 * userName and userIp are held in the row beside userId, so a log line can be shown without
	 * looking the user up.
	 */
	private String userName;
	private String userIp;
	private String logclass;
	/**
	 * logs and reason are free text, with no length or format rule in this class.
	 */
	private String logs;
	private String reason;
	/**
	 * time is a Long whose unit this class does not fix, and it is the only time column in the
	 * row.
	 */
	private Long time;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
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

	@Column(name = "user_name")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "user_ip")
	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	@Column(name = "logclass")
	public String getLogclass() {
		return logclass;
	}

	public void setLogclass(String logclass) {
		this.logclass = logclass;
	}

	@Column(name = "logs")
	public String getLogs() {
		return logs;
	}

	public void setLogs(String logs) {
		this.logs = logs;
	}

	@Column(name = "reason")
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Column(name = "time")
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}
}
