/*
 * Maps t_userfetch_order_link, a link row tying one cash fetch, by userFetchId, to one order, by
 * orderId and orderType. Several rows can share one userFetchId, which lets one fetch cover many
 * orders.
 */
package com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Fetch cash - order link
 */
@Entity
@Table(name = "t_userfetch_order_link")
public class FetchOrderLinkEntity extends AutoIdEntity {

	private Long userFetchId;
	private Long orderId;
	/**
	 * Keeps the order type beside the order id, as UserTracksEntity does, so lookups should filter
	 * on both.
	 */
	private Integer orderType;

	@Column(name = "user_fetch_id")
	public Long getUserFetchId() {
		return userFetchId;
	}

	public void setUserFetchId(Long userFetchId) {
		this.userFetchId = userFetchId;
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
}
