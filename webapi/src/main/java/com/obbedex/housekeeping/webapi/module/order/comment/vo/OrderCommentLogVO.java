/*
 * Carries one order comment between the web layer and OrderCommentLogEntity. The entity
 * constructor reads fourteen fields for display, and update writes edits back onto an entity the
 * caller already holds; there is no toEntity. update never touches id, orderId, orderType, userId,
 * userType or createTime, so an edit cannot move a comment to another order or author, or change
 * when it was made.
 */
package com.obbedex.housekeeping.webapi.module.order.comment.vo;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;

public class OrderCommentLogVO {
	private Long id;
	private Long orderId;
	private Integer orderType;
	private Integer commentType;
	/**
	 * score is a nullable Integer, and update writes whatever value is sent, zero or negative
	 * included, with no range check.
	 */
	private Integer score;
	private String comment;
	private Long userId;
	private Integer userType;
	private String userName;
	private String userHeadimg;
	private Long houseWorkerId;
	private String houseWorkerName;
	private String houseWorkerMobile;
	private Long createTime;

	public OrderCommentLogVO() {
	}

	/**
	 * A null entity throws NullPointerException at the first getter.
	 */
	public OrderCommentLogVO(OrderCommentLogEntity entity) {
		this.id = entity.getId();
		this.orderId = entity.getOrderId();
		this.orderType = entity.getOrderType();
		this.commentType = entity.getCommentType();
		this.score = entity.getScore();
		this.comment = entity.getComment();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.userName = entity.getUserName();
		this.userHeadimg = entity.getUserHeadimg();
		this.houseWorkerId = entity.getHouseWorkerId();
		this.houseWorkerName = entity.getHouseWorkerName();
		this.houseWorkerMobile = entity.getHouseWorkerMobile();
		this.createTime = entity.getCreateTime();
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Integer getCommentType() {
		return commentType;
	}

	public void setCommentType(Integer commentType) {
		this.commentType = commentType;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHeadimg() {
		return userHeadimg;
	}

	public void setUserHeadimg(String userHeadimg) {
		this.userHeadimg = userHeadimg;
	}

	public Long getHouseWorkerId() {
		return houseWorkerId;
	}

	public void setHouseWorkerId(Long houseWorkerId) {
		this.houseWorkerId = houseWorkerId;
	}

	public String getHouseWorkerName() {
		return houseWorkerName;
	}

	public void setHouseWorkerName(String houseWorkerName) {
		this.houseWorkerName = houseWorkerName;
	}

	public String getHouseWorkerMobile() {
		return houseWorkerMobile;
	}

	public void setHouseWorkerMobile(String houseWorkerMobile) {
		this.houseWorkerMobile = houseWorkerMobile;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	/** Writes the fields sent with an edit onto the stored record; absent fields are kept. */
	public void update(OrderCommentLogEntity entity) {
		// Each null check means a field left out of the request keeps its stored value, and also
		// that this method can never set a field to null; an empty string is not null and does
		// overwrite. For example, sending score 5 with comment absent sets score to 5 and keeps
		// the old comment.
		if (this.commentType != null) entity.setCommentType(this.commentType);
		if (this.score != null) entity.setScore(this.score);
		if (this.comment != null) entity.setComment(this.comment);
		if (this.userName != null) entity.setUserName(this.userName);
		if (this.userHeadimg != null) entity.setUserHeadimg(this.userHeadimg);
		// The three worker fields are written independently, so sending only houseWorkerId changes
		// the id while the old name and mobile stay beside it.
		if (this.houseWorkerId != null) entity.setHouseWorkerId(this.houseWorkerId);
		if (this.houseWorkerName != null) entity.setHouseWorkerName(this.houseWorkerName);
		if (this.houseWorkerMobile != null) entity.setHouseWorkerMobile(this.houseWorkerMobile);
	}
}
