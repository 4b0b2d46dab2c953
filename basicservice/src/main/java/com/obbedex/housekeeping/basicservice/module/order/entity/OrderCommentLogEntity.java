/*
 * Stores one comment per row of t_order_comment_log, mapped through JPA getter annotations. Each
 * row names its order by orderId plus orderType, the same pair OrderEventBean carries. It names
 * the commenting user and, where set, a house worker by id, along with text columns for their
 * name, head image and mobile. No field is a JPA association, so every link is resolved by
 * querying on these values.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A customer's comment on an order; the main comment has commentType all, sub comments rate single workers.
 */
@Entity
@Table(name = "t_order_comment_log")
public class OrderCommentLogEntity extends AutoIdEntity {

	private Long orderId;
	private Integer orderType;
	/**
	 * An Integer code; which value marks the main comment is not defined in this class, so readers
	 * must compare against the same value the writers use.
	 */
	private Integer commentType;
	/**
	 * An Integer with no range checked here; any value set is stored as given.
	 */
	private Integer score;
	private String comment;
	private Long userId;
	private Integer userType;
	private String userName;
	private String userHeadimg;
	/**
	 * The property is houseWorkerId but the column is houseworker_id, with no underscore between
	 * house and worker; the name and mobile columns follow the same spelling.
	 */
	private Long houseWorkerId;
	private String houseWorkerName;
	private String houseWorkerMobile;
	private Long createTime;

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

	@Column(name = "comment_type")
	public Integer getCommentType() {
		return commentType;
	}

	public void setCommentType(Integer commentType) {
		this.commentType = commentType;
	}

	@Column(name = "score")
	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	@Column(name = "comment")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	@Column(name = "user_headimg")
	public String getUserHeadimg() {
		return userHeadimg;
	}

	public void setUserHeadimg(String userHeadimg) {
		this.userHeadimg = userHeadimg;
	}

	@Column(name = "houseworker_id")
	public Long getHouseWorkerId() {
		return houseWorkerId;
	}

	public void setHouseWorkerId(Long houseWorkerId) {
		this.houseWorkerId = houseWorkerId;
	}

	@Column(name = "houseworker_name")
	public String getHouseWorkerName() {
		return houseWorkerName;
	}

	public void setHouseWorkerName(String houseWorkerName) {
		this.houseWorkerName = houseWorkerName;
	}

	@Column(name = "houseworker_mobile")
	public String getHouseWorkerMobile() {
		return houseWorkerMobile;
	}

	public void setHouseWorkerMobile(String houseWorkerMobile) {
		this.houseWorkerMobile = houseWorkerMobile;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
