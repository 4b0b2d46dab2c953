// Stand-in for the maker's CMB pay data package: refund request.
package com.obbedex.data.cmbpay.req;

import com.obbedex.data.cmbpay.cmbPackage;

public class CmbDoRefund4ReqPackage extends cmbPackage {
	private String dateTime;
	private String branchNo;
	private String merchantNo;
	private String date;
	private String orderNo;
	private String refundSerialNo;
	private double amount;
	private String desc;
	private String operatorNo;
	private String encrypType;
	private String pwd;
	public String getDateTime() { return dateTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }
	public String getBranchNo() { return branchNo; }
	public void setBranchNo(String branchNo) { this.branchNo = branchNo; }
	public String getMerchantNo() { return merchantNo; }
	public void setMerchantNo(String merchantNo) { this.merchantNo = merchantNo; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getOrderNo() { return orderNo; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public String getRefundSerialNo() { return refundSerialNo; }
	public void setRefundSerialNo(String refundSerialNo) { this.refundSerialNo = refundSerialNo; }
	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getOperatorNo() { return operatorNo; }
	public void setOperatorNo(String operatorNo) { this.operatorNo = operatorNo; }
	public String getEncrypType() { return encrypType; }
	public void setEncrypType(String encrypType) { this.encrypType = encrypType; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
}
