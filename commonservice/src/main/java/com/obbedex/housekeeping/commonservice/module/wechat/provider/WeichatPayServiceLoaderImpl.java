/*
 * ServiceLoader subclass that turns one entry of the payment configuration group into an
 * IWechatPay client. load looks up the key in the group's server map and copies that entry's
 * credentials into a WeixinPayAccount. It wraps the account in a WeixinPayProxy and returns a new
 * WechatPayImpl built on that proxy.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.provider;

import com.foxinmy.weixin4j.model.WeixinPayAccount;
import com.foxinmy.weixin4j.payment.WeixinPayProxy;
import com.google.common.base.Preconditions;
import com.obbedex.basicservcie.common.ServiceLoader;
import com.obbedex.housekeeping.commonservice.module.wechat.config.xml.WechatPayElement;
import com.obbedex.housekeeping.commonservice.module.wechat.config.xml.WechatPayGroup;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatPay;
import com.obbedex.housekeeping.commonservice.module.wechat.service.impl.WechatPayImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeichatPayServiceLoaderImpl extends ServiceLoader<IWechatPay> {

	protected static final Logger logger = LoggerFactory
			.getLogger(WeichatPayServiceLoaderImpl.class);

	private final WechatPayGroup servers;

	/**
	 * Fails fast with a NullPointerException when the group or its server map is null, so load can
	 * index the map without checking it.
	 */
	public WeichatPayServiceLoaderImpl(WechatPayGroup servers) {
		super();
		Preconditions.checkNotNull(servers,"servers");
		Preconditions.checkNotNull(servers.getServers(),"servers.getServers");
		this.servers = servers;
	}

	@Override
	public IWechatPay load(String key) throws Exception {

		WechatPayElement server = servers.getServers().get(key);

		// A key with no config entry throws a NullPointerException whose message is the key
		// followed by " server is null".
		Preconditions.checkNotNull(server, key+" server is null");

		// The arguments are positional and must stay in the parameter order of the
		// WeixinPayAccount constructor. Swapping two string fields would still compile.
		WeixinPayAccount _payAccount = new WeixinPayAccount(
				server.getAccountId(), server.getSecret(),
				server.getPaySignKey(), server.getMchId(),
				server.getCertificateKey(), server.getCertificateFile(),
				server.getDeviceInfo(), server.getPartnerId(),
				server.getSubId(), server.getSubMchId());
		
		WeixinPayProxy _weixinPayProxy = new WeixinPayProxy(_payAccount);
		
		// only non-secret identifiers are logged; the config holds keys and secrets
		logger.info("{} accountId={} mchId={}", key, server.getAccountId(), server.getMchId());
		return new WechatPayImpl(_weixinPayProxy);
	}

}
