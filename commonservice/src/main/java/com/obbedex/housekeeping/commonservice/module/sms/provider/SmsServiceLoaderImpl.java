/*
 * Builds an SMS service for a configured account on demand. load looks the key up in the server
 * map, copies the element's type, URL, app key and app id into an SmsAccount, and picks an
 * implementation by type.
 */
package com.obbedex.housekeeping.commonservice.module.sms.provider;

import com.google.common.base.Preconditions;
import com.obbedex.basicservcie.common.ServiceLoader;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.commonservice.module.sms.config.SmsAccount;
import com.obbedex.housekeeping.commonservice.module.sms.config.xml.SmsElement;
import com.obbedex.housekeeping.commonservice.module.sms.config.xml.SmsGroup;
import com.obbedex.housekeeping.commonservice.module.sms.impl.SmsQQServiceImpl;

public class SmsServiceLoaderImpl extends ServiceLoader<ISMS> {
	private SmsGroup servers;
	private IRedis redis;
	/**
	 * The group and its map are checked for null at construction, so load can dereference them.
	 */
	public SmsServiceLoaderImpl(SmsGroup servers, IRedis redis) {
		Preconditions.checkNotNull(servers, "servers");
		Preconditions.checkNotNull(servers.getServers(), "servers.getServers");
		this.servers = servers;
		this.redis=redis;
	}

	@Override
	public ISMS load(String key) throws Exception {
		SmsElement server = this.servers.getServers().get(key);
		Preconditions.checkNotNull(server, "server is null");
		SmsAccount smsAccount = new SmsAccount(server.getType(), server.getCallUrl(), server.getAppKey(),
				server.getAppId());
		// Only the "qq" type has an implementation and any other type returns null, while an
		// unknown key fails the null check above with NullPointerException.
		if ("qq".equals(smsAccount.getType())) {
			return new SmsQQServiceImpl(smsAccount, redis);
		}

		return null;
	}
}
