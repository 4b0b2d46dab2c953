/*
 * Pairs an order id with its order type so an event can name the order it concerns; both fields
 * stay mutable through setters.
 */
package com.obbedex.housekeeping.basicservice.module.order.bean;

/**
 * The order an order event is about.
 */
public class OrderEventBean {

	private Long orderId;
	private Integer orderType;

	/**
	 * Lets tools that build objects by reflection create an empty bean and fill it afterwards.
	 */
	public OrderEventBean() {
	}

	public OrderEventBean(Long orderId, Integer orderType) {
		this.orderId = orderId;
		this.orderType = orderType;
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
}
