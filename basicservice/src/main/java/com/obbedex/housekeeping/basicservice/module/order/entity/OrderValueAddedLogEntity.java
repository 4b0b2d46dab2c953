/*
 * Maps one row of t_order_value_added_log to a JPA entity whose id comes from AutoIdEntity. The
 * class holds no logic, only boxed fields with getter/setter pairs, and each column name is
 * declared on the getter. A record ties a charge to an order through orderId and orderType, names
 * the charged customer by id, type and IP, and carries its own payment state in payStatus,
 * payTime, payTradeNo and payType. Every field is a wrapper type, so a column left null reads back
 * as null rather than zero, and callers must check it before unboxing.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A paid value-added service on an order (e.g. changing the booked time). Money in fen.
 */
@Entity
@Table(name = "t_order_value_added_log")
public class OrderValueAddedLogEntity extends AutoIdEntity {

	/**
	 * Both amounts are whole fen, so 1999 stands for 19.99 yuan. Each amount has its own setter,
	 * and the class derives neither amount from the other.
	 */
	private Long actualPayMoney;
	private Long corpId;
	private Long createTime;
	private Long customerUserId;
	/**
	 * The IP is kept as text, so any address format fits and nothing here parses or checks it.
	 */
	private String customerUserIp;
	private Integer customerUserType;
	/**
	 * data1, data2 and data3 carry no rule in this class; any Long, including null, is stored
	 * exactly as given.
	 */
	private Long data1;
	private Long data2;
	private Long data3;
	private Long orderId;
	private Integer orderType;
	private Long payMoney;
	/**
	 * payOrderType is stored apart from orderType, so the two may differ on one row.
	 */
	private Integer payOrderType;
	private Integer payStatus;
	private Long payTime;
	/**
	 * payTradeNo is free text, and nothing here ties it to payType or payStatus.
	 */
	private String payTradeNo;
	private Integer payType;
	private Integer valueAddedType;

	@Column(name = "actual_pay_money")
	public Long getActualPayMoney() {
		return actualPayMoney;
	}

	public void setActualPayMoney(Long actualPayMoney) {
		this.actualPayMoney = actualPayMoney;
	}

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Column(name = "customer_user_id")
	public Long getCustomerUserId() {
		return customerUserId;
	}

	public void setCustomerUserId(Long customerUserId) {
		this.customerUserId = customerUserId;
	}

	@Column(name = "customer_user_ip")
	public String getCustomerUserIp() {
		return customerUserIp;
	}

	public void setCustomerUserIp(String customerUserIp) {
		this.customerUserIp = customerUserIp;
	}

	@Column(name = "customer_user_type")
	public Integer getCustomerUserType() {
		return customerUserType;
	}

	public void setCustomerUserType(Integer customerUserType) {
		this.customerUserType = customerUserType;
	}

	@Column(name = "data1")
	public Long getData1() {
		return data1;
	}

	public void setData1(Long data1) {
		this.data1 = data1;
	}

	@Column(name = "data2")
	public Long getData2() {
		return data2;
	}

	public void setData2(Long data2) {
		this.data2 = data2;
	}

	@Column(name = "data3")
	public Long getData3() {
		return data3;
	}

	public void setData3(Long data3) {
		this.data3 = data3;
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

	@Column(name = "pay_money")
	public Long getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(Long payMoney) {
		this.payMoney = payMoney;
	}

	@Column(name = "pay_order_type")
	public Integer getPayOrderType() {
		return payOrderType;
	}

	public void setPayOrderType(Integer payOrderType) {
		this.payOrderType = payOrderType;
	}

	@Column(name = "pay_status")
	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
	}

	@Column(name = "pay_time")
	public Long getPayTime() {
		return payTime;
	}

	public void setPayTime(Long payTime) {
		this.payTime = payTime;
	}

	@Column(name = "pay_trade_no")
	public String getPayTradeNo() {
		return payTradeNo;
	}

	public void setPayTradeNo(String payTradeNo) {
		this.payTradeNo = payTradeNo;
	}

	@Column(name = "pay_type")
	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	@Column(name = "value_added_type")
	public Integer getValueAddedType() {
		return valueAddedType;
	}

	public void setValueAddedType(Integer valueAddedType) {
		this.valueAddedType = valueAddedType;
	}
}
