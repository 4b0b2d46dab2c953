/*
 * Supplies the columns shared by every order type through @MappedSuperclass, so each subclass's
 * table gets org, comment and delete-time columns while this class has no table of its own.
 * Subclasses must implement getCorpId, so shared code can read a corp id from any order without
 * knowing its concrete type.
 */
package com.obbedex.housekeeping.basicservice.module.order.base;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Columns shared by every order table (service order, house worker order, e-shop order).
 */
@MappedSuperclass
public abstract class OrderInfoEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private String comment;
	private Integer commentScore;
	private Long commentTime;
	/**
	 * Stored as a plain value; no JPA filter here hides rows where it is set, so queries must test
	 * it themselves.
	 */
	private Long deleteTime;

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

	@Column(name = "comment")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Column(name = "comment_score")
	public Integer getCommentScore() {
		return commentScore;
	}

	public void setCommentScore(Integer commentScore) {
		this.commentScore = commentScore;
	}

	@Column(name = "comment_time")
	public Long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(Long commentTime) {
		this.commentTime = commentTime;
	}

	@Column(name = "delete_time")
	public Long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Long deleteTime) {
		this.deleteTime = deleteTime;
	}

	/**
	 * Abstract, so the corp column is declared by each subclass; HouseServiceOrderEntity maps it
	 * to corp_id.
	 */
	public abstract Long getCorpId();
}
