/*
 * JPA entity for one row of t_contract_info, mapped by property access: each @Column sits on a
 * getter, so the provider reads and writes values through the getter and setter pairs. Renaming a
 * getter without keeping its @Column name changes the mapping. Every field is a boxed type, so a
 * newly built contract holds null in each column until it is set. Code that unboxes a getter, for
 * example getPayment() - getActualPayment(), throws NullPointerException on an unset value. The
 * columns fall into groups: owners, customer and address, money and invoice, salesman, schedule
 * and progress, creation, and three separate audit tracks.
 */
package com.obbedex.housekeeping.basicservice.module.contract.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Service contract of a customer with a corp; money in cents, times in epoch ms. count is only filled by aggregate queries.
 */
@Entity
@Table(name = "t_contract_info")
public class ContractInfoEntity extends AutoIdEntity {

	/**
	 * corpId, bpId and orgId are three separate owner keys. orgId is read together with orgType,
	 * as the same pair is read in the activity and app version entities.
	 */
	private Long corpId;
	private Long bpId;
	private Long orgId;
	private Integer orgType;
	/**
	 * Nothing in this class checks code for uniqueness or emptiness.
	 */
	private String code;
	private String title;
	/**
	 * The customer is identified by userId together with userType, and userAddressId points at a
	 * stored address. The country through address fields below hold the address text on this row
	 * itself, so reading them needs no join.
	 */
	private Long userId;
	private Integer userType;
	private Long userAddressId;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;
	private String address;
	private String sniper;
	/**
	 * contractState and signedState are two separate Integer columns, so setting one leaves the
	 * other unchanged.
	 */
	private Integer contractState;
	private Integer signedState;
	private Integer commissionRatio;
	/**
	 * payment, actualPayment and invoiceMoney are Long amounts in cents, so 12345 stands for
	 * 123.45. Long holds far more than the Integer limit of 2,147,483,647 cents, which is
	 * 21,474,836.47.
	 */
	private Long payment;
	private Long actualPayment;
	private String settlementMethod;
	/**
	 * invoiceMoney and invoiceDesc are independent columns, and this class does not tie them to
	 * isInvoice.
	 */
	private Integer isInvoice;
	private Long invoiceMoney;
	private String invoiceDesc;
	/**
	 * salesmanUserName is stored as text next to salesmanUserId and salesmanUserType, so the name
	 * can be listed without looking the user up.
	 */
	private Long salesmanUserId;
	private Integer salesmanUserType;
	private String salesmanUserName;
	/**
	 * startTime, endTime and actualEndTime are epoch milliseconds. A contract running one day has
	 * endTime - startTime = 86,400,000. actualEndTime is a separate column, so setting it does not
	 * touch endTime.
	 */
	private Long startTime;
	private Long endTime;
	private Long actualEndTime;
	private String desc1;
	/**
	 * totalWorkTimes and finishedTimes are two Integer counters. With 10 and 4, the remaining
	 * count is 10 - 4 = 6.
	 */
	private Integer totalWorkTimes;
	private Integer finishedTimes;
	private Integer dataFromType;
	/**
	 * createUserid pairs with createUserType. Its column is create_userid, with no underscore
	 * before id, unlike user_id above, so keep that exact spelling when editing the annotation.
	 */
	private Long createTime;
	private Long createUserid;
	private Integer createUserType;
	/**
	 * deleteTime is a nullable Long, so a row whose value is null can be told apart from one that
	 * holds a time.
	 */
	private Long deleteTime;
	/**
	 * Three audit tracks follow: general, financial and info. Each has a state, a reason, a time
	 * and an acting user id. They are independent columns, so setting one track leaves the other
	 * two unchanged.
	 */
	private Integer auditState;
	private String auditReson;
	private Long auditTime;
	private Long auditUser;
	private Integer financialAuditState;
	private String financialAuditReson;
	private Long financialAuditTime;
	private Long financialAuditUser;
	private Integer infoAuditState;
	private String infoAuditReson;
	private Long infoAuditTime;
	private Long infoAuditUser;
	private Long count;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "bp_id")
	public Long getBpId() {
		return bpId;
	}

	public void setBpId(Long bpId) {
		this.bpId = bpId;
	}

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	@Column(name = "code")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "user_id")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_type")
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Column(name = "user_address_id")
	public Long getUserAddressId() {
		return userAddressId;
	}

	public void setUserAddressId(Long userAddressId) {
		this.userAddressId = userAddressId;
	}

	@Column(name = "country")
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Column(name = "province")
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	@Column(name = "city")
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Column(name = "district")
	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Column(name = "community")
	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	@Column(name = "address")
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Column(name = "sniper")
	public String getSniper() {
		return sniper;
	}

	public void setSniper(String sniper) {
		this.sniper = sniper;
	}

	@Column(name = "contract_state")
	public Integer getContractState() {
		return contractState;
	}

	public void setContractState(Integer contractState) {
		this.contractState = contractState;
	}

	@Column(name = "signed_state")
	public Integer getSignedState() {
		return signedState;
	}

	public void setSignedState(Integer signedState) {
		this.signedState = signedState;
	}

	@Column(name = "commission_ratio")
	public Integer getCommissionRatio() {
		return commissionRatio;
	}

	public void setCommissionRatio(Integer commissionRatio) {
		this.commissionRatio = commissionRatio;
	}

	@Column(name = "payment")
	public Long getPayment() {
		return payment;
	}

	public void setPayment(Long payment) {
		this.payment = payment;
	}

	@Column(name = "actual_payment")
	public Long getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(Long actualPayment) {
		this.actualPayment = actualPayment;
	}

	@Column(name = "settlement_method")
	public String getSettlementMethod() {
		return settlementMethod;
	}

	public void setSettlementMethod(String settlementMethod) {
		this.settlementMethod = settlementMethod;
	}

	@Column(name = "is_invoice")
	public Integer getIsInvoice() {
		return isInvoice;
	}

	public void setIsInvoice(Integer isInvoice) {
		this.isInvoice = isInvoice;
	}

	@Column(name = "invoice_money")
	public Long getInvoiceMoney() {
		return invoiceMoney;
	}

	public void setInvoiceMoney(Long invoiceMoney) {
		this.invoiceMoney = invoiceMoney;
	}

	@Column(name = "invoice_desc")
	public String getInvoiceDesc() {
		return invoiceDesc;
	}

	public void setInvoiceDesc(String invoiceDesc) {
		this.invoiceDesc = invoiceDesc;
	}

	@Column(name = "salesman_user_id")
	public Long getSalesmanUserId() {
		return salesmanUserId;
	}

	public void setSalesmanUserId(Long salesmanUserId) {
		this.salesmanUserId = salesmanUserId;
	}

	@Column(name = "salesman_user_type")
	public Integer getSalesmanUserType() {
		return salesmanUserType;
	}

	public void setSalesmanUserType(Integer salesmanUserType) {
		this.salesmanUserType = salesmanUserType;
	}

	@Column(name = "salesman_user_name")
	public String getSalesmanUserName() {
		return salesmanUserName;
	}

	public void setSalesmanUserName(String salesmanUserName) {
		this.salesmanUserName = salesmanUserName;
	}

	@Column(name = "start_time")
	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	@Column(name = "end_time")
	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	@Column(name = "actual_end_time")
	public Long getActualEndTime() {
		return actualEndTime;
	}

	public void setActualEndTime(Long actualEndTime) {
		this.actualEndTime = actualEndTime;
	}

	@Column(name = "desc1")
	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	@Column(name = "total_work_times")
	public Integer getTotalWorkTimes() {
		return totalWorkTimes;
	}

	public void setTotalWorkTimes(Integer totalWorkTimes) {
		this.totalWorkTimes = totalWorkTimes;
	}

	@Column(name = "finished_times")
	public Integer getFinishedTimes() {
		return finishedTimes;
	}

	public void setFinishedTimes(Integer finishedTimes) {
		this.finishedTimes = finishedTimes;
	}

	@Column(name = "data_from_type")
	public Integer getDataFromType() {
		return dataFromType;
	}

	public void setDataFromType(Integer dataFromType) {
		this.dataFromType = dataFromType;
	}

	@Column(name = "create_time")
	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	@Column(name = "create_userid")
	public Long getCreateUserid() {
		return createUserid;
	}

	public void setCreateUserid(Long createUserid) {
		this.createUserid = createUserid;
	}

	@Column(name = "create_user_type")
	public Integer getCreateUserType() {
		return createUserType;
	}

	public void setCreateUserType(Integer createUserType) {
		this.createUserType = createUserType;
	}

	@Column(name = "delete_time")
	public Long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Long deleteTime) {
		this.deleteTime = deleteTime;
	}

	@Column(name = "audit_state")
	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
	}

	@Column(name = "audit_reson")
	public String getAuditReson() {
		return auditReson;
	}

	public void setAuditReson(String auditReson) {
		this.auditReson = auditReson;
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

	/**
	 * Financial audit columns mirror the general audit ones but are written separately. A caller
	 * that records a financial decision must set its state, reason, time and user itself.
	 */
	@Column(name = "financial_audit_state")
	public Integer getFinancialAuditState() {
		return financialAuditState;
	}

	public void setFinancialAuditState(Integer financialAuditState) {
		this.financialAuditState = financialAuditState;
	}

	@Column(name = "financial_audit_reson")
	public String getFinancialAuditReson() {
		return financialAuditReson;
	}

	public void setFinancialAuditReson(String financialAuditReson) {
		this.financialAuditReson = financialAuditReson;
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

	/**
	 * Info audit columns form the third independent track, with the same four parts as the other
	 * two.
	 */
	@Column(name = "info_audit_state")
	public Integer getInfoAuditState() {
		return infoAuditState;
	}

	public void setInfoAuditState(Integer infoAuditState) {
		this.infoAuditState = infoAuditState;
	}

	@Column(name = "info_audit_reson")
	public String getInfoAuditReson() {
		return infoAuditReson;
	}

	public void setInfoAuditReson(String infoAuditReson) {
		this.infoAuditReson = infoAuditReson;
	}

	@Column(name = "info_audit_time")
	public Long getInfoAuditTime() {
		return infoAuditTime;
	}

	public void setInfoAuditTime(Long infoAuditTime) {
		this.infoAuditTime = infoAuditTime;
	}

	@Column(name = "info_audit_user")
	public Long getInfoAuditUser() {
		return infoAuditUser;
	}

	public void setInfoAuditUser(Long infoAuditUser) {
		this.infoAuditUser = infoAuditUser;
	}

	@Transient
	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
