/*
 * Guice provider for the named-resource service that hands out IWechatPay clients. Each get()
 * wraps the injected WechatPayGroup configuration in a new WeichatPayServiceLoaderImpl. It then
 * passes that loader to CommonNameResourceServiceImpl, which WechatPayService later asks for a
 * client by key.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.provider;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.common.CommonNameResourceServiceImpl;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceWechat;
import com.obbedex.housekeeping.commonservice.module.wechat.config.xml.WechatPayGroup;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWechatPay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatPayServiceProvider implements
		Provider<INameResourceService<IWechatPay>> {

	protected static final Logger logger = LoggerFactory
			.getLogger(WechatPayServiceProvider.class);

	@Inject
	@ServiceWechat
	private WechatPayGroup servers;

	/**
	 * Optional injection, so conf stays null when no binding exists. get() does not read this
	 * field.
	 */
	@Inject(optional = true)
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> conf;
	
	@Override
	public INameResourceService<IWechatPay> get() {

		WeichatPayServiceLoaderImpl wechatServiceLoader = new WeichatPayServiceLoaderImpl(
				servers);

		// The raw-type cast adapts the result to the declared generic return type, so the compiler
		// does not check it.
		return (INameResourceService) new CommonNameResourceServiceImpl(
				wechatServiceLoader);
	}

}
