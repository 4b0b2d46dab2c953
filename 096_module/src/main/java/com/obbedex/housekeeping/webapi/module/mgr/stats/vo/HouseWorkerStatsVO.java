/*
 * Holds one house worker's statistics row: the worker's id, name and mobile, two work-time
 * figures, an order count, several fee and income amounts, and two amounts whose comments mark
 * them as returned to the APP. It has only getters and setters and no logic of its own.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.vo;

public class HouseWorkerStatsVO {

	private Long houseWorkerId;
	private String houseWorkerName;
	private String houseWorkerMobile;
	/**
	 * Unlike workTime4M, this is a Long, so moving a value between the two time fields needs an
	 * explicit conversion.
	 */
	private Long workTime4D;//时长（小时）
	private Integer workTime4M;//时长（天）
	private Integer orderCount;//订单数
	
	/**
	 * The fee fields are Long and the three per-factor income fields are Double, so any arithmetic
	 * across them goes through double; this class does none of that arithmetic.
	 */
	private Long payment;//服务费
	private Long actualPayment;//平台实际服务费
	private Double commentMoney;//服务评价人员收入
	private Double distanceMoney;//服务距离--个人收入
	private Double skillsMoney;//服务技能--个人收入
	private Long workerPayment;//服务工人收入
	
	/**
	 * Every field is a wrapper type and stays null until its setter is called, so callers must
	 * null-check before unboxing or adding.
	 */
	private Long money;//APP返回
	private Long paymentMoney;//APP返回 客户支付款
	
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
	public Long getWorkTime4D() {
		return workTime4D;
	}
	public void setWorkTime4D(Long workTime4D) {
		this.workTime4D = workTime4D;
	}
	public Integer getWorkTime4M() {
		return workTime4M;
	}
	public void setWorkTime4M(Integer workTime4M) {
		this.workTime4M = workTime4M;
	}
	public Integer getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(Integer orderCount) {
		this.orderCount = orderCount;
	}
	public Long getPayment() {
		return payment;
	}
	public void setPayment(Long payment) {
		this.payment = payment;
	}
	public Long getMoney() {
		return money;
	}
	public void setMoney(Long money) {
		this.money = money;
	}
	public Long getPaymentMoney() {
		return paymentMoney;
	}
	public void setPaymentMoney(Long paymentMoney) {
		this.paymentMoney = paymentMoney;
	}
	public Long getWorkerPayment() {
		return workerPayment;
	}
	public void setWorkerPayment(Long workerPayment) {
		this.workerPayment = workerPayment;
	}
	public Long getActualPayment() {
		return actualPayment;
	}
	public void setActualPayment(Long actualPayment) {
		this.actualPayment = actualPayment;
	}
	public Double getCommentMoney() {
		return commentMoney;
	}
	public void setCommentMoney(Double commentMoney) {
		this.commentMoney = commentMoney;
	}
	public Double getDistanceMoney() {
		return distanceMoney;
	}
	public void setDistanceMoney(Double distanceMoney) {
		this.distanceMoney = distanceMoney;
	}
	public Double getSkillsMoney() {
		return skillsMoney;
	}
	public void setSkillsMoney(Double skillsMoney) {
		this.skillsMoney = skillsMoney;
	}
	
	
}
