/*
 * Carries an order's id, its owning organization, its review data (comment text, score and comment
 * time) and its delete time as a flat bean. It is filled either from an OrderInfoEntity or field
 * by field through setters.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;

public class OrderBaseInfoVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private String comment;
	private Integer commentScore;
	private Long commentTime;
	private Long deleteTime;

	/**
	 * Used when the bean is filled through setters, so every field starts null.
	 */
	public OrderBaseInfoVO() {
	}

	/**
	 * Copies seven values from the entity as they are, with no conversion, so null values stay
	 * null. A null entity throws NullPointerException on the first getter call.
	 */
	public OrderBaseInfoVO(OrderInfoEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.comment = entity.getComment();
		this.commentScore = entity.getCommentScore();
		this.commentTime = entity.getCommentTime();
		this.deleteTime = entity.getDeleteTime();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getCommentScore() {
		return commentScore;
	}

	public void setCommentScore(Integer commentScore) {
		this.commentScore = commentScore;
	}

	public Long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(Long commentTime) {
		this.commentTime = commentTime;
	}

	public Long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Long deleteTime) {
		this.deleteTime = deleteTime;
	}
}
