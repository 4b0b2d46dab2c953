/*
 * JAXB fills the private fields directly because of FIELD access, so the class needs no setters.
 * Each child element is matched by its field name: accountId, type, callUrl, appKey and appId.
 */
package com.obbedex.housekeeping.commonservice.module.sms.config.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One <server> of sms/sms-servers.xml: an SMS gateway account, keyed by accountId.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SmsElement {

	private String accountId;
	private String type;
	private String callUrl;
	private String appKey;
	private String appId;

	public String getAccountId() {
		return accountId;
	}

	public String getType() {
		return type;
	}

	public String getCallUrl() {
		return callUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppId() {
		return appId;
	}
}
