/*
 * Maps t_mgr_user_interview_log, a follow-up visit record with the same links as a complaint log:
 * corp, org, user and order, a typeTitle, a reason and the handling kfUserId and kfUserName. It
 * adds a result text, a nextTime, and both createTime and updateTime.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.interview.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A return visit to a user about an order.
 */
@Entity
@Table(name = "t_mgr_user_interview_log")
public class UserInterviewLogEntity extends AutoIdEntity {

	private Long corpId;
	private Long orgId;
	private Integer orgType;
	private Long userId;
	private Integer userType;
	/**
	 * orderId and orderType go together; the mapping declares no unique constraint, so one order
	 * can have several visit rows.
	 */
	private Long orderId;
	private Integer orderType;
	/**
	 * typeTitle is free text; no type id is stored, so it is not tied to any type table.
	 */
	private String typeTitle;
	private String reason;
	private String result;
	/**
	 * nextTime is a nullable Long; nothing here checks that it is later than createTime.
	 */
	private Long nextTime;
	/**
	 * kfUserName is stored beside kfUserId and is not refreshed by this class.
	 */
	private Long kfUserId;
	private String kfUserName;
	/**
	 * createTime and updateTime are plain columns the caller sets; nothing in this class fills
	 * them on insert or update.
	 */
	private Long createTime;
	private Long updateTime;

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

	@Column(name = "order_id")
	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	@Column(name = "order_type")
	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	@Column(name = "type_title")
	public String getTypeTitle() {
		return typeTitle;
	}

	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}

	@Column(name = "reason")
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Column(name = "result")
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Column(name = "next_time")
	public Long getNextTime() {
		return nextTime;
	}

	public void setNextTime(Long nextTime) {
		this.nextTime = nextTime;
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

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Column(name = "update_time")
	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
}
