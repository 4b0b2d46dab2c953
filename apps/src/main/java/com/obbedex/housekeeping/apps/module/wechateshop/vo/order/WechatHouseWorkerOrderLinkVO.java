/*
 * One worker's share of a service order copied from a HouseWorkerOrderLinkEntity for the
 * customer's view. The entity constructor copies every field one to one with no conversion or
 * check.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

/**
 * A worker's part of a service order as shown to the customer.
 */
public class WechatHouseWorkerOrderLinkVO {
	private Long id;
	private String orderCode;
	private Long houseWorkerId;
	private String houseWorkerName;
	private String houseWorkerMobile;
	/**
	 * Integer flag copied from the entity as is.
	 */
	private Integer chief;
	private Integer workState;
	private Integer orderProgress;
	/**
	 * bookTime, startWorkTime and completeWorkTime are all copied unchanged, so they keep whatever
	 * Long form and null state the entity has; a work step not yet reached stays as the entity
	 * holds it.
	 */
	private Long bookTime;
	private Long startWorkTime;
	private Long completeWorkTime;

	public WechatHouseWorkerOrderLinkVO() {
	}

	/**
	 * Copies eleven fields; a null entity throws NullPointerException.
	 */
	public WechatHouseWorkerOrderLinkVO(HouseWorkerOrderLinkEntity entity) {
		this.id = entity.getId();
		this.orderCode = entity.getOrderCode();
		this.houseWorkerId = entity.getHouseWorkerId();
		this.houseWorkerName = entity.getHouseWorkerName();
		this.houseWorkerMobile = entity.getHouseWorkerMobile();
		this.chief = entity.getChief();
		this.workState = entity.getWorkState();
		this.orderProgress = entity.getOrderProgress();
		this.bookTime = entity.getBookTime();
		this.startWorkTime = entity.getStartWorkTime();
		this.completeWorkTime = entity.getCompleteWorkTime();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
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

	public Integer getChief() {
		return chief;
	}

	public void setChief(Integer chief) {
		this.chief = chief;
	}

	public Integer getWorkState() {
		return workState;
	}

	public void setWorkState(Integer workState) {
		this.workState = workState;
	}

	public Integer getOrderProgress() {
		return orderProgress;
	}

	public void setOrderProgress(Integer orderProgress) {
		this.orderProgress = orderProgress;
	}

	public Long getBookTime() {
		return bookTime;
	}

	public void setBookTime(Long bookTime) {
		this.bookTime = bookTime;
	}

	public Long getStartWorkTime() {
		return startWorkTime;
	}

	public void setStartWorkTime(Long startWorkTime) {
		this.startWorkTime = startWorkTime;
	}

	public Long getCompleteWorkTime() {
		return completeWorkTime;
	}

	public void setCompleteWorkTime(Long completeWorkTime) {
		this.completeWorkTime = completeWorkTime;
	}
}
