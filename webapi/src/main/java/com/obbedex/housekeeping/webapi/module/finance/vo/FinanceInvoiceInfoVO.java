/*
 * Carries an organization's invoice details, meaning company name, tax code, address, bank name
 * and bank account, between requests and FinanceInvoiceInfoEntity. The entity constructor and
 * toEntity map the same eight fields in opposite directions, so an entity turned into this object
 * and back keeps every value.
 */
package com.obbedex.housekeeping.webapi.module.finance.vo;

import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceInvoiceInfoEntity;

public class FinanceInvoiceInfoVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private String corpName;
	private String taxCode;
	private String address;
	private String bankName;
	private String bankAccount;

	public FinanceInvoiceInfoVO() {
	}

	/**
	 * Reads all eight fields straight from the entity with no null handling, so a null entity
	 * throws NullPointerException at the first getter; null fields inside the entity simply stay
	 * null here.
	 */
	public FinanceInvoiceInfoVO(FinanceInvoiceInfoEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.corpName = entity.getCorpName();
		this.taxCode = entity.getTaxCode();
		this.address = entity.getAddress();
		this.bankName = entity.getBankName();
		this.bankAccount = entity.getBankAccount();
	}

	/**
	 * Builds a new entity on each call and sets id as well, so whatever id the request carried,
	 * null included, reaches the entity unchanged.
	 */
	public FinanceInvoiceInfoEntity toEntity() {
		FinanceInvoiceInfoEntity entity = new FinanceInvoiceInfoEntity();
		entity.setId(this.id);
		entity.setOrgId(this.orgId);
		entity.setOrgType(this.orgType);
		entity.setCorpName(this.corpName);
		entity.setTaxCode(this.taxCode);
		entity.setAddress(this.address);
		entity.setBankName(this.bankName);
		entity.setBankAccount(this.bankAccount);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
}
