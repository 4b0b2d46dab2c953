/*
 * Maps t_order_finance_info, the invoice request attached to one order by orderId and orderType.
 * It stores an isInvoice flag, an invoice amount, a description, and its own company name, tax
 * code, address and bank columns matching FinanceInvoiceInfoEntity, so later edits of an org's
 * invoice row do not change an order's row.
 */
package com.obbedex.housekeeping.basicservice.module.finance.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Finance (invoice) info of an order
 */
@Entity
@Table(name = "t_order_finance_info")
public class OrderFinanceInfoEntity extends AutoIdEntity {

	private Long orderId;
	private Integer orderType;
	/**
	 * isInvoice is an Integer flag, not a Boolean; its values are not defined here, and a null
	 * leaves the column NULL.
	 */
	private Integer isInvoice;
	/**
	 * Amount as a Long whole number; its unit is not set by this class and no range check is made.
	 */
	private Long invoiceMoney;
	private String corpName;
	private String taxCode;
	private String address;
	private String bankName;
	private String bankAccount;
	private String invoiceDesc;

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

	@Column(name = "invoice_desc")
	public String getInvoiceDesc() {
		return invoiceDesc;
	}

	public void setInvoiceDesc(String invoiceDesc) {
		this.invoiceDesc = invoiceDesc;
	}
}
