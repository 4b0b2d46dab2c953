/*
 * Maps a row of t_eshop_org_order onto an entity that extends OrderInfoEntity and adds customer,
 * address, salesman, audit and payment columns as getter/setter pairs, with the column names
 * declared on the getters. The class holds no logic. Each value is a wrapper type that is stored
 * and returned as set, so null stands for an unset column and must be checked before unboxing.
 * Three amounts, originPayment, payment and actualPayment, are kept as separate fen values, and
 * none is derived from another here. getCount is the only getter without an explicit @Column.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An e-shop (electrical) order of a customer (t_eshop_org_order). Money in fen, lat/lng scaled by GeoUtils.SCALE.
 */
@Entity
@Table(name = "t_eshop_org_order")
public class OrgElectricalOrderEntity extends OrderInfoEntity {

	/**
	 * Amounts are whole fen, so an actualPayment of 12800 is 128.00 yuan. A Long holds totals
	 * above Integer.MAX_VALUE fen, which is about 21.47 million yuan.
	 */
	private Long actualPayment;
	/**
	 * auditCancleState and auditState are separate Integer codes, and a row can carry one without
	 * the other. auditDesc is stored beside them with no check that it matches either.
	 */
	private Integer auditCancleState;
	private String auditDesc;
	private Integer auditState;
	private Long bookDeliveryTime;
	private Long bpId;
	private String clientIp;
	private String code;
	private Long corpId;
	private Long createTime;
	private String customerAddress;
	/**
	 * customerAddressid is a plain Long, not a JPA relation. The address text is held in this
	 * row's own columns from customerProvince to customerAddress, so reading it needs no join.
	 */
	private Long customerAddressid;
	private String customerCity;
	private String customerCode;
	private String customerCommunity;
	private String customerDistrict;
	private Long customerId;
	/**
	 * customerLat and customerLng are whole numbers stored already multiplied by the scale. A
	 * reader must divide by the same scale to get degrees.
	 */
	private Long customerLat;
	private Long customerLng;
	private String customerName;
	private String customerProvince;
	/**
	 * customerSurName and customerName are independent strings, and neither is built from the
	 * other here.
	 */
	private String customerSurName;
	private String customerTelephone;
	private Integer customerType;
	private String desc1;
	private Long fetchMoneyDocs;
	/**
	 * openid and weixinAppid are plain strings stored as given, and this class does not check that
	 * they belong together.
	 */
	private String openid;
	private Integer orderProgress;
	private Integer orderStatus;
	/**
	 * originPayment, payment and actualPayment are three separate fen amounts. The entity enforces
	 * no order among them, so any difference between them is left for callers to compute.
	 */
	private Long originPayment;
	private String outOrderInfo;
	private String outTrade;
	private Integer payStatus;
	private Long payTime;
	private Integer payType;
	private Long payment;
	private Long promotionUser;
	private Long salesmanUserId;
	private String salesmanUserName;
	private Integer salesmanUserType;
	private String weixinAppid;
	private Long count;

	@Column(name = "actual_payment")
	public Long getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(Long actualPayment) {
		this.actualPayment = actualPayment;
	}

	@Column(name = "audit_cancle_state")
	public Integer getAuditCancleState() {
		return auditCancleState;
	}

	public void setAuditCancleState(Integer auditCancleState) {
		this.auditCancleState = auditCancleState;
	}

	@Column(name = "audit_desc")
	public String getAuditDesc() {
		return auditDesc;
	}

	public void setAuditDesc(String auditDesc) {
		this.auditDesc = auditDesc;
	}

	@Column(name = "audit_state")
	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
	}

	@Column(name = "book_delivery_time")
	public Long getBookDeliveryTime() {
		return bookDeliveryTime;
	}

	public void setBookDeliveryTime(Long bookDeliveryTime) {
		this.bookDeliveryTime = bookDeliveryTime;
	}

	@Column(name = "bp_id")
	public Long getBpId() {
		return bpId;
	}

	public void setBpId(Long bpId) {
		this.bpId = bpId;
	}

	@Column(name = "client_ip")
	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	@Column(name = "code")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	@Column(name = "customer_address")
	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	@Column(name = "customer_addressid")
	public Long getCustomerAddressid() {
		return customerAddressid;
	}

	public void setCustomerAddressid(Long customerAddressid) {
		this.customerAddressid = customerAddressid;
	}

	@Column(name = "customer_city")
	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	@Column(name = "customer_code")
	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	@Column(name = "customer_community")
	public String getCustomerCommunity() {
		return customerCommunity;
	}

	public void setCustomerCommunity(String customerCommunity) {
		this.customerCommunity = customerCommunity;
	}

	@Column(name = "customer_district")
	public String getCustomerDistrict() {
		return customerDistrict;
	}

	public void setCustomerDistrict(String customerDistrict) {
		this.customerDistrict = customerDistrict;
	}

	@Column(name = "customer_id")
	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	@Column(name = "customer_lat")
	public Long getCustomerLat() {
		return customerLat;
	}

	/**
	 * The setter stores the scaled value as is. Passing raw degrees would store a number that is
	 * off by the scale factor.
	 */
	public void setCustomerLat(Long customerLat) {
		this.customerLat = customerLat;
	}

	@Column(name = "customer_lng")
	public Long getCustomerLng() {
		return customerLng;
	}

	public void setCustomerLng(Long customerLng) {
		this.customerLng = customerLng;
	}

	@Column(name = "customer_name")
	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	@Column(name = "customer_province")
	public String getCustomerProvince() {
		return customerProvince;
	}

	public void setCustomerProvince(String customerProvince) {
		this.customerProvince = customerProvince;
	}

	@Column(name = "customer_sur_name")
	public String getCustomerSurName() {
		return customerSurName;
	}

	public void setCustomerSurName(String customerSurName) {
		this.customerSurName = customerSurName;
	}

	@Column(name = "customer_telephone")
	public String getCustomerTelephone() {
		return customerTelephone;
	}

	public void setCustomerTelephone(String customerTelephone) {
		this.customerTelephone = customerTelephone;
	}

	@Column(name = "customer_type")
	public Integer getCustomerType() {
		return customerType;
	}

	public void setCustomerType(Integer customerType) {
		this.customerType = customerType;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "fetch_money_docs")
	public Long getFetchMoneyDocs() {
		return fetchMoneyDocs;
	}

	public void setFetchMoneyDocs(Long fetchMoneyDocs) {
		this.fetchMoneyDocs = fetchMoneyDocs;
	}

	@Column(name = "openid")
	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	@Column(name = "order_progress")
	public Integer getOrderProgress() {
		return orderProgress;
	}

	public void setOrderProgress(Integer orderProgress) {
		this.orderProgress = orderProgress;
	}

	/**
	 * orderProgress, orderStatus and payStatus are independent Integer codes, and setting one
	 * never changes another.
	 */
	@Column(name = "order_status")
	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	@Column(name = "origin_payment")
	public Long getOriginPayment() {
		return originPayment;
	}

	public void setOriginPayment(Long originPayment) {
		this.originPayment = originPayment;
	}

	@Column(name = "out_order_info")
	public String getOutOrderInfo() {
		return outOrderInfo;
	}

	public void setOutOrderInfo(String outOrderInfo) {
		this.outOrderInfo = outOrderInfo;
	}

	@Column(name = "out_trade")
	public String getOutTrade() {
		return outTrade;
	}

	public void setOutTrade(String outTrade) {
		this.outTrade = outTrade;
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

	@Column(name = "pay_type")
	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	@Column(name = "payment")
	public Long getPayment() {
		return payment;
	}

	/**
	 * payment is set on its own, so changing originPayment or actualPayment does not update it.
	 */
	public void setPayment(Long payment) {
		this.payment = payment;
	}

	@Column(name = "promotion_user")
	public Long getPromotionUser() {
		return promotionUser;
	}

	public void setPromotionUser(Long promotionUser) {
		this.promotionUser = promotionUser;
	}

	/**
	 * salesmanUserName and salesmanUserType are held in this row beside salesmanUserId, so showing
	 * them needs no lookup by that id.
	 */
	@Column(name = "salesman_user_id")
	public Long getSalesmanUserId() {
		return salesmanUserId;
	}

	public void setSalesmanUserId(Long salesmanUserId) {
		this.salesmanUserId = salesmanUserId;
	}

	@Column(name = "salesman_user_name")
	public String getSalesmanUserName() {
		return salesmanUserName;
	}

	public void setSalesmanUserName(String salesmanUserName) {
		this.salesmanUserName = salesmanUserName;
	}

	@Column(name = "salesman_user_type")
	public Integer getSalesmanUserType() {
		return salesmanUserType;
	}

	public void setSalesmanUserType(Integer salesmanUserType) {
		this.salesmanUserType = salesmanUserType;
	}

	@Column(name = "weixin_appid")
	public String getWeixinAppid() {
		return weixinAppid;
	}

	public void setWeixinAppid(String weixinAppid) {
		this.weixinAppid = weixinAppid;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
