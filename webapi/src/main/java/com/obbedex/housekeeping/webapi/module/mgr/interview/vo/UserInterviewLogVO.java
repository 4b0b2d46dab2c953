/*
 * Carries an interview log between requests and UserInterviewLogEntity. The entity constructor and
 * toEntity map the same sixteen fields in opposite directions, while userName and orderview exist
 * only here: callers fill them through their setters after construction, and toEntity leaves them
 * out, so they never reach storage.
 */
package com.obbedex.housekeeping.webapi.module.mgr.interview.vo;

import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderBaseInfoVO;

public class UserInterviewLogVO {
	private Long id;
	private Long corpId;
	private Long orgId;
	private Integer orgType;
	private Long userId;
	private Integer userType;
	private Long orderId;
	private Integer orderType;
	private String typeTitle;
	private String reason;
	private String result;
	private Long nextTime;
	private Long kfUserId;
	private String kfUserName;
	private Long createTime;
	private Long updateTime;
	/**
	 * Not read from the entity; stays null unless setUserName is called.
	 */
	private String userName;
	/**
	 * Built by setOrderview from an order entity; the log itself keeps only orderId and orderType.
	 */
	private OrderBaseInfoVO orderview;

	public UserInterviewLogVO() {
	}

	/**
	 * A null entity throws NullPointerException at the first getter; userName and orderview are
	 * left null.
	 */
	public UserInterviewLogVO(UserInterviewLogEntity entity) {
		this.id = entity.getId();
		this.corpId = entity.getCorpId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.orderId = entity.getOrderId();
		this.orderType = entity.getOrderType();
		this.typeTitle = entity.getTypeTitle();
		this.reason = entity.getReason();
		this.result = entity.getResult();
		this.nextTime = entity.getNextTime();
		// kfUserId and kfUserName are copied separately, so the name is whatever the entity holds
		// and is not looked up from the id here.
		this.kfUserId = entity.getKfUserId();
		this.kfUserName = entity.getKfUserName();
		this.createTime = entity.getCreateTime();
		this.updateTime = entity.getUpdateTime();
	}

	/**
	 * Builds a new entity on each call and copies createTime and updateTime from this object as
	 * sent, so if a request omits them the entity gets null for both.
	 */
	public UserInterviewLogEntity toEntity() {
		UserInterviewLogEntity entity = new UserInterviewLogEntity();
		entity.setId(this.id);
		entity.setCorpId(this.corpId);
		entity.setOrgId(this.orgId);
		entity.setOrgType(this.orgType);
		entity.setUserId(this.userId);
		entity.setUserType(this.userType);
		entity.setOrderId(this.orderId);
		entity.setOrderType(this.orderType);
		entity.setTypeTitle(this.typeTitle);
		entity.setReason(this.reason);
		entity.setResult(this.result);
		// nextTime is passed through unchanged as a Long, with no comparison against createTime.
		entity.setNextTime(this.nextTime);
		entity.setKfUserId(this.kfUserId);
		entity.setKfUserName(this.kfUserName);
		entity.setCreateTime(this.createTime);
		entity.setUpdateTime(this.updateTime);
		return entity;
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

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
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

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public String getTypeTitle() {
		return typeTitle;
	}

	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Long getNextTime() {
		return nextTime;
	}

	public void setNextTime(Long nextTime) {
		this.nextTime = nextTime;
	}

	public Long getKfUserId() {
		return kfUserId;
	}

	public void setKfUserId(Long kfUserId) {
		this.kfUserId = kfUserId;
	}

	public String getKfUserName() {
		return kfUserName;
	}

	public void setKfUserName(String kfUserName) {
		this.kfUserName = kfUserName;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public OrderBaseInfoVO getOrderview() {
		return orderview;
	}

	/**
	 * Takes the order entity, not a view, and wraps it in a new OrderBaseInfoVO; passing null
	 * clears orderview instead of throwing. For example, a log whose order was not found can call
	 * setOrderview(null) and still be returned with orderview empty.
	 */
	public void setOrderview(OrderInfoEntity order) {
		this.orderview = order == null ? null : new OrderBaseInfoVO(order);
	}
}
