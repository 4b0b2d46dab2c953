/*
 * Read-only view of one merchant account entry, filled by JAXB with FIELD access, so element names
 * equal field names and no setters exist. It carries the secret, the pay signing key, the merchant
 * number, certificate data, device info, and the partner and sub ids for the account.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.config.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One <server> of wechat/wechatpay-servers.xml: a merchant account, keyed by accountId (appid).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WechatPayElement {

	private String accountId;
	private String secret;
	private String paySignKey;
	private String mchId;
	private String certificateKey;
	private String certificateFile;
	private String deviceInfo;
	private String partnerId;
	private String subId;
	private String subMchId;

	public String getAccountId() {
		return accountId;
	}

	public String getSecret() {
		return secret;
	}

	public String getPaySignKey() {
		return paySignKey;
	}

	public String getMchId() {
		return mchId;
	}

	public String getCertificateKey() {
		return certificateKey;
	}

	public String getCertificateFile() {
		return certificateFile;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getSubId() {
		return subId;
	}

	public String getSubMchId() {
		return subMchId;
	}
}
