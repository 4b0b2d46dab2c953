// Stand-in for the maker's CMB pay data package: single order query request.
package com.obbedex.data.cmbpay.req;

import com.obbedex.data.cmbpay.cmbPackage;

public class QuerySingleOrder4ReqPackage extends cmbPackage {
	private String dateTime;
	private String branchNo;
	private String merchantNo;
	private String type;
	private String bankSerialNo;
	private String date;
	private String orderNo;
	private String operatorNo;
	public String getDateTime() { return dateTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }
	public String getBranchNo() { return branchNo; }
	public void setBranchNo(String branchNo) { this.branchNo = branchNo; }
	public String getMerchantNo() { return merchantNo; }
	public void setMerchantNo(String merchantNo) { this.merchantNo = merchantNo; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getBankSerialNo() { return bankSerialNo; }
	public void setBankSerialNo(String bankSerialNo) { this.bankSerialNo = bankSerialNo; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getOrderNo() { return orderNo; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public String getOperatorNo() { return operatorNo; }
	public void setOperatorNo(String operatorNo) { this.operatorNo = operatorNo; }
}
