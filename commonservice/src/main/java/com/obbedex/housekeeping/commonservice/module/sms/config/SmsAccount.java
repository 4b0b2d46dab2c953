/*
 * Immutable record of the values an SMS gateway account needs: every field is final and set only
 * once, by the constructor.
 */
package com.obbedex.housekeeping.commonservice.module.sms.config;

/**
 * SMS gateway account an ISMS sends with.
 */
public class SmsAccount {

	private final String type;
	private final String callUrl;
	private final String appKey;
	private final String appId;

	public SmsAccount(String type, String callUrl, String appKey, String appId) {
		this.type = type;
		this.callUrl = callUrl;
		this.appKey = appKey;
		this.appId = appId;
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
}
