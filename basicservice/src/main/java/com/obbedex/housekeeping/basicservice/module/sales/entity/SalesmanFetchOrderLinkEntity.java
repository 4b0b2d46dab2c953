/*
 * Maps one row tying a withdrawal log to an order, through fetchLogId and the order's id and type,
 * with the amount drawn for that order. Several rows can share one fetchLogId, because the mapping
 * declares no uniqueness or foreign key on it.
 */
package com.obbedex.housekeeping.basicservice.module.sales.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Salesman fetch - order link
 */
@Entity
@Table(name = "t_salesman_fetch_order_link")
public class SalesmanFetchOrderLinkEntity extends AutoIdEntity {

	private Long fetchLogId;
	private Long orderId;
	private Integer orderType;
	private Long fetchMoney;

	@Column(name = "fetch_log_id")
	public Long getFetchLogId() {
		return fetchLogId;
	}

	public void setFetchLogId(Long fetchLogId) {
		this.fetchLogId = fetchLogId;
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

	@Column(name = "fetch_money")
	public Long getFetchMoney() {
		return fetchMoney;
	}

	public void setFetchMoney(Long fetchMoney) {
		this.fetchMoney = fetchMoney;
	}
}
