// Stand-in for the maker's CMB pay data package: H5 pay request (signed, returned to the page as JSON).
package com.obbedex.data.cmbpay.req;

import com.obbedex.data.cmbpay.cmbPackage;

public class CmbPay4ReqPackage extends cmbPackage {
	private String dateTime;
	private String branchNo;
	private String merchantNo;
	private String date;
	private String orderNo;
	private double amount;
	private int expireTimeSpan;
	private String payNoticeUrl;
	private String payNoticePara;
	private String returnUrl;
	private String clientIP;
	private String cardType;
	private String agrNo;
	private String merchantSerialNo;
	private String userID;
	private String mobile;
	private String signNoticeUrl;
	private String signNoticePara;
	private String sign;
	private String signType;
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
	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }
	public int getExpireTimeSpan() { return expireTimeSpan; }
	public void setExpireTimeSpan(int expireTimeSpan) { this.expireTimeSpan = expireTimeSpan; }
	public String getPayNoticeUrl() { return payNoticeUrl; }
	public void setPayNoticeUrl(String payNoticeUrl) { this.payNoticeUrl = payNoticeUrl; }
	public String getPayNoticePara() { return payNoticePara; }
	public void setPayNoticePara(String payNoticePara) { this.payNoticePara = payNoticePara; }
	public String getReturnUrl() { return returnUrl; }
	public void setReturnUrl(String returnUrl) { this.returnUrl = returnUrl; }
	public String getClientIP() { return clientIP; }
	public void setClientIP(String clientIP) { this.clientIP = clientIP; }
	public String getCardType() { return cardType; }
	public void setCardType(String cardType) { this.cardType = cardType; }
	public String getAgrNo() { return agrNo; }
	public void setAgrNo(String agrNo) { this.agrNo = agrNo; }
	public String getMerchantSerialNo() { return merchantSerialNo; }
	public void setMerchantSerialNo(String merchantSerialNo) { this.merchantSerialNo = merchantSerialNo; }
	public String getUserID() { return userID; }
	public void setUserID(String userID) { this.userID = userID; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getSignNoticeUrl() { return signNoticeUrl; }
	public void setSignNoticeUrl(String signNoticeUrl) { this.signNoticeUrl = signNoticeUrl; }
	public String getSignNoticePara() { return signNoticePara; }
	public void setSignNoticePara(String signNoticePara) { this.signNoticePara = signNoticePara; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public String getSignType() { return signType; }
	public void setSignType(String signType) { this.signType = signType; }
}
