// Stand-in for the maker's CMB pay data package: H5 pay notice data sent by the bank.
package com.obbedex.data.cmbpay.rsp;

public class PayNotice4RespData {
	private Double amount;
	private String bankSerialNo;
	private String merchantPara;
	private String orderNo;
	public Double getAmount() { return amount; }
	public void setAmount(Double amount) { this.amount = amount; }
	public String getBankSerialNo() { return bankSerialNo; }
	public void setBankSerialNo(String bankSerialNo) { this.bankSerialNo = bankSerialNo; }
	public String getMerchantPara() { return merchantPara; }
	public void setMerchantPara(String merchantPara) { this.merchantPara = merchantPara; }
	public String getOrderNo() { return orderNo; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
}
