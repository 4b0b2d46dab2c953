/*
 * Copies the comment, rating and deletion fields of an order entity into a view object for API
 * responses, and records in the inherited selfType which of three order kinds it came from. orgId,
 * orgType and selfType are not declared here, so they come from BaseVO. The no-argument
 * constructor leaves the fields declared here null, to be filled through the setters.
 */
package com.obbedex.housekeeping.webapi.common.vo;

import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;

public class OrderInfoVO extends BaseVO {
	protected Long id;
	protected String comment;// 订单评论
	protected Integer commentScore;
	protected Long commentTime;
	protected Long deleteTime;

	public OrderInfoVO() {

	}

	/**
	 * The order must not be null, because its getters are called at once. selfType is chosen by
	 * the entity's concrete class, and the first matching check wins. An order of any other class
	 * leaves selfType as BaseVO initializes it.
	 */
	public OrderInfoVO(OrderInfoEntity order) {
		id = order.getId();
		orgId = order.getOrgId();
		orgType = order.getOrgType();
		commentScore = order.getCommentScore();
		commentTime = order.getCommentTime();
		comment = order.getComment();
		deleteTime = order.getDeleteTime();
		if (order instanceof OrgElectricalOrderEntity) {
			selfType = OrderTypeEnum.eshop.getIndex();
		} else if (order instanceof HouseServiceOrderEntity) {
			selfType = OrderTypeEnum.service.getIndex();
		} else if (order instanceof HouseWorkerOrderLinkEntity) {
			selfType = OrderTypeEnum.houseworker.getIndex();
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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
