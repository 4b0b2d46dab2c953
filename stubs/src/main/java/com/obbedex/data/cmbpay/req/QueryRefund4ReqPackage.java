// Stand-in for the maker's CMB pay data package: refund-by-date query request.
package com.obbedex.data.cmbpay.req;

import com.obbedex.data.cmbpay.cmbPackage;

public class QueryRefund4ReqPackage extends cmbPackage {
	private String dateTime;
	private String branchNo;
	private String merchantNo;
	private String beginDate;
	private String endDate;
	private String operatorNo;
	private String nextKeyValue;
	public String getDateTime() { return dateTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }
	public String getBranchNo() { return branchNo; }
	public void setBranchNo(String branchNo) { this.branchNo = branchNo; }
	public String getMerchantNo() { return merchantNo; }
	public void setMerchantNo(String merchantNo) { this.merchantNo = merchantNo; }
	public String getBeginDate() { return beginDate; }
	public void setBeginDate(String beginDate) { this.beginDate = beginDate; }
	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }
	public String getOperatorNo() { return operatorNo; }
	public void setOperatorNo(String operatorNo) { this.operatorNo = operatorNo; }
	public String getNextKeyValue() { return nextKeyValue; }
	public void setNextKeyValue(String nextKeyValue) { this.nextKeyValue = nextKeyValue; }
}
