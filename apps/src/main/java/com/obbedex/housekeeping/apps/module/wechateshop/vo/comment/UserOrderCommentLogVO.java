/*
 * Converts in both directions between OrderCommentLogEntity and this view. Reading builds one flat
 * view per entity through the constructor. Writing splits one view into a main entity, always
 * marked with the all comment type, and one entity per sub comment, each stamped with the parent's
 * author. Only one level of sub comments is read; subs of a sub are ignored. createTime goes out
 * to the view but is never written back to an entity.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.comment;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import java.util.List;

/**
 * A user's comment on an order, with optional comments on its sub orders (e.g. each worker's order).
 */
public class UserOrderCommentLogVO {
	private Long orderId;
	private Integer orderType;
	private Integer commentType;
	private Integer score;
	private String comment;
	private Long userId;
	private Integer userType;
	private String userName;
	private String userHeadimg;
	private Long createTime;
	/**
	 * Not filled by the entity constructor; it is only read by toSubEntity.
	 */
	private List<UserOrderCommentLogVO> subCommentList;

	public UserOrderCommentLogVO() {
	}

	/**
	 * Copies ten fields, including createTime; subCommentList stays null.
	 */
	public UserOrderCommentLogVO(OrderCommentLogEntity entity) {
		this.orderId = entity.getOrderId();
		this.orderType = entity.getOrderType();
		this.commentType = entity.getCommentType();
		this.score = entity.getScore();
		this.comment = entity.getComment();
		this.userId = entity.getUserId();
		this.userType = entity.getUserType();
		this.userName = entity.getUserName();
		this.userHeadimg = entity.getUserHeadimg();
		this.createTime = entity.getCreateTime();
	}

	/**
	 * The view's own commentType is copied by toEntity and then replaced, so whatever the caller
	 * sent, the main entity is always typed as CommentTypeEnum.all.
	 */
	public OrderCommentLogEntity toMainEntity() {
		OrderCommentLogEntity entity = toEntity(this);
		entity.setCommentType(CommentTypeEnum.all.getIndex());
		return entity;
	}

	/**
	 * A null subCommentList gives an empty list rather than null. Each sub keeps its own order,
	 * type, score and comment, but its user fields are overwritten with the parent's: a parent
	 * with userId 7 and a sub with userId null or 9 both give a sub entity with userId 7. A null
	 * element in the list throws NullPointerException inside toEntity.
	 */
	public List<OrderCommentLogEntity> toSubEntity() {
		List<OrderCommentLogEntity> list = Lists.newArrayList();
		if (subCommentList == null) {
			return list;
		}
		for (UserOrderCommentLogVO sub : subCommentList) {
			OrderCommentLogEntity entity = toEntity(sub);
			entity.setUserId(userId);
			entity.setUserType(userType);
			entity.setUserName(userName);
			entity.setUserHeadimg(userHeadimg);
			list.add(entity);
		}
		return list;
	}

	/**
	 * Shared by both write paths; copies nine fields but not createTime or subCommentList, so the
	 * entity's createTime stays as its own constructor leaves it.
	 */
	private static OrderCommentLogEntity toEntity(UserOrderCommentLogVO vo) {
		OrderCommentLogEntity entity = new OrderCommentLogEntity();
		entity.setOrderId(vo.orderId);
		entity.setOrderType(vo.orderType);
		entity.setCommentType(vo.commentType);
		entity.setScore(vo.score);
		entity.setComment(vo.comment);
		entity.setUserId(vo.userId);
		entity.setUserType(vo.userType);
		entity.setUserName(vo.userName);
		entity.setUserHeadimg(vo.userHeadimg);
		return entity;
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

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public List<UserOrderCommentLogVO> getSubCommentList() {
		return subCommentList;
	}

	public void setSubCommentList(List<UserOrderCommentLogVO> subCommentList) {
		this.subCommentList = subCommentList;
	}
}
