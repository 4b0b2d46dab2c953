// Stand-in for the maker's CMB pay data package: sign (agreement) notice data sent by the bank.
package com.obbedex.data.cmbpay.rsp;

public class SignNotice4RspData {
	private String rspCode;
	public String getRspCode() { return rspCode; }
	public void setRspCode(String rspCode) { this.rspCode = rspCode; }
}
