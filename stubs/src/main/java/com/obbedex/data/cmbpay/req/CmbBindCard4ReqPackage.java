// Stand-in for the maker's CMB pay data package: bind-card request.
package com.obbedex.data.cmbpay.req;

import com.obbedex.data.cmbpay.cmbPackage;

public class CmbBindCard4ReqPackage extends cmbPackage {
	private String dateTime;
	private String merchantSerialNo;
	private String agrNo;
	private String branchNo;
	private String merchantNo;
	private String mobile;
	private String userID;
	private String lat;
	private String lon;
	private String riskLevel;
	private String noticeUrl;
	private String noticePara;
	private String returnUrl;
	public String getDateTime() { return dateTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }
	public String getMerchantSerialNo() { return merchantSerialNo; }
	public void setMerchantSerialNo(String merchantSerialNo) { this.merchantSerialNo = merchantSerialNo; }
	public String getAgrNo() { return agrNo; }
	public void setAgrNo(String agrNo) { this.agrNo = agrNo; }
	public String getBranchNo() { return branchNo; }
	public void setBranchNo(String branchNo) { this.branchNo = branchNo; }
	public String getMerchantNo() { return merchantNo; }
	public void setMerchantNo(String merchantNo) { this.merchantNo = merchantNo; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getUserID() { return userID; }
	public void setUserID(String userID) { this.userID = userID; }
	public String getLat() { return lat; }
	public void setLat(String lat) { this.lat = lat; }
	public String getLon() { return lon; }
	public void setLon(String lon) { this.lon = lon; }
	public String getRiskLevel() { return riskLevel; }
	public void setRiskLevel(String riskLevel) { this.riskLevel = riskLevel; }
	public String getNoticeUrl() { return noticeUrl; }
	public void setNoticeUrl(String noticeUrl) { this.noticeUrl = noticeUrl; }
	public String getNoticePara() { return noticePara; }
	public void setNoticePara(String noticePara) { this.noticePara = noticePara; }
	public String getReturnUrl() { return returnUrl; }
	public void setReturnUrl(String returnUrl) { this.returnUrl = returnUrl; }
}
