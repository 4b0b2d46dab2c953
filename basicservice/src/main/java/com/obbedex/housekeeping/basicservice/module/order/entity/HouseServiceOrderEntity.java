/*
 * Maps one housekeeping service order per row of t_order_houseservice, adding its own columns to
 * the org, comment and delete-time columns inherited from OrderInfoEntity, with every mapping
 * placed on a getter. It records the customer and address, the booked goods and price, payment,
 * dispatch, and three review tracks (audit, financial audit, financial verification), each as
 * reason, state, time and user columns. It fulfils the base class's abstract getCorpId by mapping
 * corpId to corp_id. People appear only as id numbers, some paired with a type code, never as JPA
 * associations, so loading an order loads none of them.
 */
package com.obbedex.housekeeping.basicservice.module.order.entity;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A booked housekeeping service order (t_order_houseservice). Money in fen, lat/lng scaled by GeoUtils.SCALE.
 */
@Entity
@Table(name = "t_order_houseservice")
public class HouseServiceOrderEntity extends OrderInfoEntity {

	/**
	 * actualPayment is Long but actualPrice is Integer, so actualPrice tops out at 2,147,483,647
	 * fen, about 21,474,836.47 yuan, while the Long fields reach far higher; values copied between
	 * them must allow for that limit.
	 */
	private Long actualPayment;
	private Integer actualPrice;
	/**
	 * auditReson, auditState, auditTime and auditUser together record one audit; each setter
	 * touches only its own field, so setting a state does not stamp a time or a user.
	 */
	private String auditReson;
	private Integer auditState;
	private Long auditTime;
	/**
	 * auditUser, like financialAuditUser and financialVerificationUser, is a bare id with no
	 * matching type field, unlike the create, customer and salesman user pairs.
	 */
	private Long auditUser;
	private Integer bookFrom;
	/**
	 * bookSureTime, bookTime and the other time fields are Long numbers, not date types, so no
	 * conversion happens on the way to or from the database; the unit is whatever the writer uses.
	 */
	private Long bookSureTime;
	private Long bookTime;
	private Long bpId;
	/**
	 * An Integer code rather than a boolean, so any number can be stored; the class fixes no set
	 * of allowed values.
	 */
	private Integer canModifyGoodsValue;
	private String clientDesc;
	private String code;
	/**
	 * Held as a whole number; how it turns into a fraction of a payment is not stated in this
	 * class.
	 */
	private Integer commissionRatio;
	private String contractNo;
	/**
	 * Backs the abstract getCorpId of OrderInfoEntity, so code that reads a corp id from any order
	 * gets this column's value for service orders.
	 */
	private Long corpId;
	private Long createTime;
	private Integer createUserType;
	/**
	 * createUserid pairs with createUserType to name who created the order.
	 */
	private Long createUserid;
	private String customerAddress;
	/**
	 * The address is kept both as the id customerAddressid and as text columns on this row; JPA
	 * ties them together in no way, so updating only one leaves them disagreeing.
	 */
	private Long customerAddressid;
	private String customerCity;
	private String customerCode;
	private String customerCommunity;
	private String customerDistrict;
	private String customerFormatAddress;
	/**
	 * Latitude and longitude are Long, so a degree value must be scaled up before storing and
	 * scaled back when read; a fractional degree cannot be set here directly.
	 */
	private Long customerLat;
	private Long customerLng;
	private String customerName;
	private String customerProvince;
	private String customerSurame;
	private String customerTelephone;
	/**
	 * customerUserId and customerUserType together name the customer account, separate from the
	 * customer name and telephone text columns.
	 */
	private Long customerUserId;
	private Integer customerUserType;
	/**
	 * bookFrom and dataFromType are Integer codes whose range this class does not check.
	 */
	private Integer dataFromType;
	private String desc1;
	private String dispatchDesc;
	/**
	 * dispatchTime, dispatchUserId and dispatchDesc are set one by one; nothing here keeps them in
	 * step.
	 */
	private Long dispatchTime;
	private Long dispatchUserId;
	private String eorderCode;
	/**
	 * estimatedServiceTime and serviceTime are Integer while stamps such as bookTime are Long; an
	 * Integer counting milliseconds would overflow after 2,147,483,647 ms, about 24.8 days.
	 */
	private Integer estimatedServiceTime;
	/**
	 * The financial audit fields mirror the audit group: a reason text, an Integer state, a Long
	 * time and a user id, each written by its own setter.
	 */
	private String financialAuditReson;
	private Integer financialAuditState;
	private Long financialAuditTime;
	private Long financialAuditUser;
	/**
	 * Financial verification is a third, separate track with the same four columns; its state is
	 * independent of auditState and financialAuditState in this class.
	 */
	private String financialVerificationReson;
	private Integer financialVerificationState;
	private Long financialVerificationTime;
	private Long financialVerificationUser;
	/**
	 * The goods category, expiration time, id, name, type, value and specs are columns on this
	 * order, so reading the order needs no further lookup by goodsId.
	 */
	private String goodsCategory;
	private Long goodsExpirationTime;
	private Long goodsId;
	private String goodsName;
	private Integer goodsType;
	/**
	 * goodsValue is a Long amount in fen, so it has the wide range that actualPrice lacks.
	 */
	private Long goodsValue;
	private Long intentionTime;
	/**
	 * orderProgress and orderSort are Integer codes stored as given; their meaning and ordering
	 * are not defined in this class.
	 */
	private Integer orderProgress;
	private Integer orderSort;
	/**
	 * payStatus and payType are Integer codes, while settlementMethod further down is free text.
	 */
	private Integer payStatus;
	private Integer payType;
	/**
	 * payment and actualPayment are separate Long columns and nothing here derives one from the
	 * other, so a gap between them is stored as given.
	 */
	private Long payment;
	private String perunit;
	private Integer pricePolicy;
	/**
	 * The salesman's name is a column beside the id and type, so reading it needs no lookup, but
	 * nothing here refreshes it from salesmanUserId.
	 */
	private Long salesmanUserId;
	private String salesmanUserName;
	private Integer salesmanUserType;
	private Integer serviceTime;
	private String settlementMethod;
	private String specs;
	private Integer workersCount;
	/**
	 * count is Long, while workersCount above and the count of OrderProductLinkEntity are Integer.
	 */
	private Long count;

	@Column(name = "actual_payment")
	public Long getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(Long actualPayment) {
		this.actualPayment = actualPayment;
	}

	@Column(name = "actual_price")
	public Integer getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(Integer actualPrice) {
		this.actualPrice = actualPrice;
	}

	/**
	 * The column name audit_reson must match the table as written; changing its spelling here
	 * alone would point JPA at a column the table lacks.
	 */
	@Column(name = "audit_reson")
	public String getAuditReson() {
		return auditReson;
	}

	public void setAuditReson(String auditReson) {
		this.auditReson = auditReson;
	}

	@Column(name = "audit_state")
	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
	}

	@Column(name = "audit_time")
	public Long getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(Long auditTime) {
		this.auditTime = auditTime;
	}

	@Column(name = "audit_user")
	public Long getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(Long auditUser) {
		this.auditUser = auditUser;
	}

	@Column(name = "book_from")
	public Integer getBookFrom() {
		return bookFrom;
	}

	public void setBookFrom(Integer bookFrom) {
		this.bookFrom = bookFrom;
	}

	@Column(name = "book_sure_time")
	public Long getBookSureTime() {
		return bookSureTime;
	}

	public void setBookSureTime(Long bookSureTime) {
		this.bookSureTime = bookSureTime;
	}

	@Column(name = "book_time")
	public Long getBookTime() {
		return bookTime;
	}

	public void setBookTime(Long bookTime) {
		this.bookTime = bookTime;
	}

	@Column(name = "bp_id")
	public Long getBpId() {
		return bpId;
	}

	public void setBpId(Long bpId) {
		this.bpId = bpId;
	}

	@Column(name = "can_modify_goods_value")
	public Integer getCanModifyGoodsValue() {
		return canModifyGoodsValue;
	}

	public void setCanModifyGoodsValue(Integer canModifyGoodsValue) {
		this.canModifyGoodsValue = canModifyGoodsValue;
	}

	@Column(name = "client_desc")
	public String getClientDesc() {
		return clientDesc;
	}

	public void setClientDesc(String clientDesc) {
		this.clientDesc = clientDesc;
	}

	@Column(name = "code")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "commission_ratio")
	public Integer getCommissionRatio() {
		return commissionRatio;
	}

	public void setCommissionRatio(Integer commissionRatio) {
		this.commissionRatio = commissionRatio;
	}

	@Column(name = "contract_no")
	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	/**
	 * The only corp mapping for service orders, since OrderInfoEntity declares getCorpId abstract
	 * without a column of its own.
	 */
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

	@Column(name = "create_user_type")
	public Integer getCreateUserType() {
		return createUserType;
	}

	public void setCreateUserType(Integer createUserType) {
		this.createUserType = createUserType;
	}

	/**
	 * The column is create_userid, with no underscore before id, unlike customer_user_id; it must
	 * match the table as written.
	 */
	@Column(name = "create_userid")
	public Long getCreateUserid() {
		return createUserid;
	}

	public void setCreateUserid(Long createUserid) {
		this.createUserid = createUserid;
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

	@Column(name = "customer_format_address")
	public String getCustomerFormatAddress() {
		return customerFormatAddress;
	}

	public void setCustomerFormatAddress(String customerFormatAddress) {
		this.customerFormatAddress = customerFormatAddress;
	}

	@Column(name = "customer_lat")
	public Long getCustomerLat() {
		return customerLat;
	}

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

	/**
	 * customer_surame is the exact column name; respelling it here without changing the table
	 * breaks the mapping.
	 */
	@Column(name = "customer_surame")
	public String getCustomerSurame() {
		return customerSurame;
	}

	public void setCustomerSurame(String customerSurame) {
		this.customerSurame = customerSurame;
	}

	@Column(name = "customer_telephone")
	public String getCustomerTelephone() {
		return customerTelephone;
	}

	public void setCustomerTelephone(String customerTelephone) {
		this.customerTelephone = customerTelephone;
	}

	@Column(name = "customer_user_id")
	public Long getCustomerUserId() {
		return customerUserId;
	}

	public void setCustomerUserId(Long customerUserId) {
		this.customerUserId = customerUserId;
	}

	@Column(name = "customer_user_type")
	public Integer getCustomerUserType() {
		return customerUserType;
	}

	public void setCustomerUserType(Integer customerUserType) {
		this.customerUserType = customerUserType;
	}

	@Column(name = "data_from_type")
	public Integer getDataFromType() {
		return dataFromType;
	}

	public void setDataFromType(Integer dataFromType) {
		this.dataFromType = dataFromType;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "dispatch_desc")
	public String getDispatchDesc() {
		return dispatchDesc;
	}

	public void setDispatchDesc(String dispatchDesc) {
		this.dispatchDesc = dispatchDesc;
	}

	@Column(name = "dispatch_time")
	public Long getDispatchTime() {
		return dispatchTime;
	}

	public void setDispatchTime(Long dispatchTime) {
		this.dispatchTime = dispatchTime;
	}

	@Column(name = "dispatch_user_id")
	public Long getDispatchUserId() {
		return dispatchUserId;
	}

	public void setDispatchUserId(Long dispatchUserId) {
		this.dispatchUserId = dispatchUserId;
	}

	/**
	 * eorderCode is the only camel-case column name among snake-case ones, so the table column
	 * must carry exactly that name.
	 */
	@Column(name = "eorderCode")
	public String getEorderCode() {
		return eorderCode;
	}

	public void setEorderCode(String eorderCode) {
		this.eorderCode = eorderCode;
	}

	@Column(name = "estimated_service_time")
	public Integer getEstimatedServiceTime() {
		return estimatedServiceTime;
	}

	public void setEstimatedServiceTime(Integer estimatedServiceTime) {
		this.estimatedServiceTime = estimatedServiceTime;
	}

	@Column(name = "financial_audit_reson")
	public String getFinancialAuditReson() {
		return financialAuditReson;
	}

	public void setFinancialAuditReson(String financialAuditReson) {
		this.financialAuditReson = financialAuditReson;
	}

	@Column(name = "financial_audit_state")
	public Integer getFinancialAuditState() {
		return financialAuditState;
	}

	public void setFinancialAuditState(Integer financialAuditState) {
		this.financialAuditState = financialAuditState;
	}

	@Column(name = "financial_audit_time")
	public Long getFinancialAuditTime() {
		return financialAuditTime;
	}

	public void setFinancialAuditTime(Long financialAuditTime) {
		this.financialAuditTime = financialAuditTime;
	}

	@Column(name = "financial_audit_user")
	public Long getFinancialAuditUser() {
		return financialAuditUser;
	}

	public void setFinancialAuditUser(Long financialAuditUser) {
		this.financialAuditUser = financialAuditUser;
	}

	@Column(name = "financial_verification_reson")
	public String getFinancialVerificationReson() {
		return financialVerificationReson;
	}

	public void setFinancialVerificationReson(String financialVerificationReson) {
		this.financialVerificationReson = financialVerificationReson;
	}

	@Column(name = "financial_verification_state")
	public Integer getFinancialVerificationState() {
		return financialVerificationState;
	}

	public void setFinancialVerificationState(Integer financialVerificationState) {
		this.financialVerificationState = financialVerificationState;
	}

	@Column(name = "financial_verification_time")
	public Long getFinancialVerificationTime() {
		return financialVerificationTime;
	}

	public void setFinancialVerificationTime(Long financialVerificationTime) {
		this.financialVerificationTime = financialVerificationTime;
	}

	@Column(name = "financial_verification_user")
	public Long getFinancialVerificationUser() {
		return financialVerificationUser;
	}

	public void setFinancialVerificationUser(Long financialVerificationUser) {
		this.financialVerificationUser = financialVerificationUser;
	}

	@Column(name = "goods_category")
	public String getGoodsCategory() {
		return goodsCategory;
	}

	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

	@Column(name = "goods_expiration_time")
	public Long getGoodsExpirationTime() {
		return goodsExpirationTime;
	}

	public void setGoodsExpirationTime(Long goodsExpirationTime) {
		this.goodsExpirationTime = goodsExpirationTime;
	}

	@Column(name = "goods_id")
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_name")
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "goods_value")
	public Long getGoodsValue() {
		return goodsValue;
	}

	public void setGoodsValue(Long goodsValue) {
		this.goodsValue = goodsValue;
	}

	@Column(name = "intention_time")
	public Long getIntentionTime() {
		return intentionTime;
	}

	public void setIntentionTime(Long intentionTime) {
		this.intentionTime = intentionTime;
	}

	@Column(name = "order_progress")
	public Integer getOrderProgress() {
		return orderProgress;
	}

	public void setOrderProgress(Integer orderProgress) {
		this.orderProgress = orderProgress;
	}

	@Column(name = "order_sort")
	public Integer getOrderSort() {
		return orderSort;
	}

	public void setOrderSort(Integer orderSort) {
		this.orderSort = orderSort;
	}

	@Column(name = "pay_status")
	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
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

	public void setPayment(Long payment) {
		this.payment = payment;
	}

	@Column(name = "perunit")
	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	@Column(name = "price_policy")
	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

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

	@Column(name = "service_time")
	public Integer getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(Integer serviceTime) {
		this.serviceTime = serviceTime;
	}

	@Column(name = "settlement_method")
	public String getSettlementMethod() {
		return settlementMethod;
	}

	public void setSettlementMethod(String settlementMethod) {
		this.settlementMethod = settlementMethod;
	}

	@Column(name = "specs")
	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Column(name = "workers_count")
	public Integer getWorkersCount() {
		return workersCount;
	}

	public void setWorkersCount(Integer workersCount) {
		this.workersCount = workersCount;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
