/*
 * Holds one row of a payment report keyed by district, community name and booking date. Each row
 * carries fee totals, the order count, the audited actual receipts and the worker count. It is a
 * plain holder, and every field is null until its setter is called.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.vo;

public class OrderPaymentStatsVO2 {
	/**
	 * 区域
	 */
	private String district;
	/**
	 * 小区
	 */
	private String communityName;
	/**
	 * 日期
	 */
	private Long bookTime;
	/**
	 * 保洁费用
	 */
	private Double payment;
	/**
	 * 对外服务金额(支付给保洁员的服务费)
	 */
	private Double actualPayment;
	/**
	 * 工单数量
	 */
	private Long orderCount;
	/**
	 * 实收金额(实收项)
	 */
	private Double actualPaymentByAudit;
	/**
	 * 保洁员数量
	 */
	private Integer houseWorkerCount;
	
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getCommunityName() {
		return communityName;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	/**
	 * bookTime is a Long; this class does not fix its unit or granularity.
	 */
	public Long getBookTime() {
		return bookTime;
	}
	public void setBookTime(Long bookTime) {
		this.bookTime = bookTime;
	}
	public Double getPayment() {
		return payment;
	}
	public void setPayment(Double payment) {
		this.payment = payment;
	}
	public Double getActualPayment() {
		return actualPayment;
	}
	public void setActualPayment(Double actualPayment) {
		this.actualPayment = actualPayment;
	}
	/**
	 * orderCount is a Long while houseWorkerCount is an Integer, so the two counts are not
	 * interchangeable without conversion.
	 */
	public Long getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(Long orderCount) {
		this.orderCount = orderCount;
	}
	public Double getActualPaymentByAudit() {
		return actualPaymentByAudit;
	}
	public void setActualPaymentByAudit(Double actualPaymentByAudit) {
		this.actualPaymentByAudit = actualPaymentByAudit;
	}
	public Integer getHouseWorkerCount() {
		return houseWorkerCount;
	}
	public void setHouseWorkerCount(Integer houseWorkerCount) {
		this.houseWorkerCount = houseWorkerCount;
	}
}
