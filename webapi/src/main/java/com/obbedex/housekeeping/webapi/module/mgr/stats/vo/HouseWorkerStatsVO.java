/*
 * Holds one worker's figures for a statistics view: identity, daily and monthly service duration,
 * order count and a set of money amounts. It is a plain holder with no logic. Every field starts
 * null and is filled and read only through its own setter and getter, so whoever fills it decides
 * how the amounts relate, for example how paymentMoney differs from actualPayment.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.vo;

public class HouseWorkerStatsVO {
	/**
	 * 保洁员ID
	 */
	private Long houseWorkerId;
	/**
	 * 保洁员姓名
	 */
	private String houseWorkerName;
	/**
	 * 保洁员手机号
	 */
	private String houseWorkerMobile;
	/**
	 * 今日服务时长
	 */
	private Long workTime4D;
	/**
	 * 本月服务时长
	 */
	private Integer workTime4M;
	/**
	 * 工单数量
	 */
	private Integer orderCount;
	/**
	 * 保洁费用
	 */
	private Double payment;
	/**
	 * 对外 服务金额(支付给保洁员的服务费)
	 */
	private Double outputPayment;
	/**
	 * 实收金额
	 */
	private Double actualPayment;
	/**
	 * 体验评级费用
	 */
	private Double commentMoney;
	/**
	 * 远程费用
	 */
	private Double distanceMoney;
	/**
	 * 技能费用
	 */
	private Double skillsMoney;
	/**
	 * 保洁员费用
	 */
	private Double workerPayment;
	/**
	 * 劳务费用
	 */
	private Double money;
	/**
	 * 收款金额（支持给保洁员的/跟实收不一样）
	 */
	private Double paymentMoney;
	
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
	/**
	 * The daily duration is a Long while the monthly one at workTime4M is an Integer; the class
	 * fixes no unit for either.
	 */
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
	/**
	 * All money amounts are Double and stay null until set, so code that adds them up has to
	 * handle null.
	 */
	public Double getPayment() {
		return payment;
	}
	public void setPayment(Double payment) {
		this.payment = payment;
	}
	/**
	 * The money accessors sit between payment and actualPayment although the field is declared
	 * last; the order has no effect.
	 */
	public Double getMoney() {
		return money;
	}
	public void setMoney(Double money) {
		this.money = money;
	}
	public Double getActualPayment() {
		return actualPayment;
	}
	public void setActualPayment(Double actualPayment) {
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
	public Double getWorkerPayment() {
		return workerPayment;
	}
	public void setWorkerPayment(Double workerPayment) {
		this.workerPayment = workerPayment;
	}
	public Double getPaymentMoney() {
		return paymentMoney;
	}
	public void setPaymentMoney(Double paymentMoney) {
		this.paymentMoney = paymentMoney;
	}
	/**
	 * outputPayment is set independently of actualPayment; nothing here derives one from the
	 * other.
	 */
	public Double getOutputPayment() {
		return outputPayment;
	}
	public void setOutputPayment(Double outputPayment) {
		this.outputPayment = outputPayment;
	}
}
