/*
 * Base class for REST controllers. It supplies injected WeChat and user services, the injector and
 * the global config. It adds a helper that logs every request header and query parameter as JSON,
 * and helpers that build a WeChat OAuth authorization URI. The five-argument
 * getAuthorURLByCompnent rewrites the request URL to the configured host, then delegates to the
 * four-argument form, which asks the component proxy for the URL.
 */
package com.obbedex.housekeeping.wechat.common.controller;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.mycommon.utils.JSONUtil;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseController {
	private static final Logger logger = LoggerFactory.getLogger(BaseController.class);

	@Inject
	protected IWechatService _wechatLogic;

	@Inject
	protected IOrgUser4WeixinService _weixinUserService;

	@Inject
	protected Injector _injector;
	
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;	

	/**
	 * 打印所有参数请求
	 * @param request
	 */
	protected void log(HttpRequest request) {
		MultivaluedMap<String, String> rhs = request.getHttpHeaders().getRequestHeaders();
		for(Map.Entry<String, List<String>> entry:rhs.entrySet()) {
			logger.info("header: {} -> {}", entry.getKey(), JSONUtil.obj2Json(entry.getValue()));
		}
		MultivaluedMap<String, String> rps = request.getUri().getQueryParameters();
		for(Map.Entry<String, List<String>> entry:rps.entrySet()) {
			logger.info("parameter: {} -> {}", entry.getKey(), JSONUtil.obj2Json(entry.getValue()));
		}
	}

	/**
	 * 支持根据当前代理的URL转换成自己的应用url
	 * @param request
	 * @param componetAppId
	 * @param authAppId
	 * @param host
	 * @param scope
	 * @return
	 * @throws Exception
	 */
	protected URI getAuthorURLByCompnent(HttpRequest request, String componetAppId, String authAppId, String host, String scope) throws Exception {
		URI requesturi = request.getUri().getRequestUri();
		// An empty host falls back to the config key weixin.server.host, and to "wechat.example"
		// if that key is absent.
		if(StringUtils.isEmpty(host)) {
			host = _conf.getOrDefault("weixin.server.host", "wechat.example");			
		}
		host = StringUtils.trim(host);		
		// A missing scope defaults to snsapi_base.
		if(StringUtils.isEmpty(scope)) {
			scope = "snsapi_base";
		}
		String requestStr = requesturi.toString();
		String newurl = requestStr.replace(requesturi.getHost(), host);
		return getAuthorURLByCompnent(newurl, componetAppId, authAppId, scope);
	}
	

	protected URI getAuthorURLByCompnent(String redirectUri, String componetAppId, String authAppId, String scope) throws Exception {
		logger.info("request url: {}", redirectUri);
		// The redirect URI is passed through unchanged, and the state value is always the fixed
		// string STATE.
		String authURL  = this._wechatLogic.getComponentProxy().component(componetAppId).getUserAuthorizationURL(authAppId, redirectUri, scope, "STATE");
		logger.info("auth: " + authURL);
		// new URI throws URISyntaxException if the returned authorization URL is not a valid URI.
		URI redirect = new URI(authURL);
		return redirect;
	}
}
