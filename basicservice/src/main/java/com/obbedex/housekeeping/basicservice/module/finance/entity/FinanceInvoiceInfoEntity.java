/*
 * Maps t_finance_invoice_info, the invoice details kept for an org: company name, tax code,
 * address, bank name and bank account, all as plain strings. OrderFinanceInfoEntity has the same
 * five columns, so these values can be moved onto an order.
 */
package com.obbedex.housekeeping.basicservice.module.finance.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Invoice title of an org
 */
@Entity
@Table(name = "t_finance_invoice_info")
public class FinanceInvoiceInfoEntity extends AutoIdEntity {

	/**
	 * With orgType, names the owning org; no unique constraint is declared, so one org may have
	 * several rows.
	 */
	private Long orgId;
	private Integer orgType;
	private String corpName;
	/**
	 * Stored as given with no format check; taxCode and bankAccount are strings, so leading zeros
	 * are kept.
	 */
	private String taxCode;
	private String address;
	private String bankName;
	private String bankAccount;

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

	@Column(name = "corp_name")
	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	@Column(name = "tax_code")
	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	@Column(name = "address")
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Column(name = "bank_name")
	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	@Column(name = "bank_account")
	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
}
