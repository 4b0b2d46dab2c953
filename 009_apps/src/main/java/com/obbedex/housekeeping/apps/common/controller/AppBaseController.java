/*
 * Shared base for app controllers. It holds injected services for subclasses and offers helpers to
 * resolve a WeChat user from a token, build a WeChat component OAuth authorization URI and fetch
 * the default SMS sender. When the token matches no user, the lookup writes an error code and
 * message into the given response. Callers then get null back and can return that response.
 */
package com.obbedex.housekeeping.apps.common.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.IUserDoLogsService;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.basicservcie.INameResourceService;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppBaseController {
	
	protected final static Logger _baseLogger = LoggerFactory
			.getLogger(AppBaseController.class);

	@Inject
	protected IOrgUser4WeixinService _orgUser4WechatService;
	
	@Inject
	protected IWechatService _wechatLogic;
	
	@Inject
	protected IOrgService _orgService;
	
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;
	@Inject
	protected IGlobalService _globalService;
	
	@Inject
	protected IProductService _productService;
	
	@Inject
	protected IUserDoLogsService _doLogService;


	/**
	 * When no user matches, a non-null msg gets the token error code and text before null is
	 * returned. A null msg is left as is, and null is still returned.
	 */
	protected OrgUser4WechatEntity checkWechatUserToten(String token, MsgResponse msg) {
		OrgUser4WechatEntity orgUser = _orgUser4WechatService.getOrgUserByToken(token);
		if(orgUser==null && msg!=null){
			msg.setCode(AppConstant.TOKEN_ERROR);
			msg.setMsg("token error");
			return null;
		}
		return orgUser;
	}
	
	protected URI getAuthorURLByCompnent(HttpRequest request, String componetAppId, String authAppId, String host, String scope) throws Exception{
		URI requesturi = request.getUri().getRequestUri();
		
		if(StringUtils.isEmpty(host)){
			host="openwechat.housekeeping.example";
		}
		host = StringUtils.trim(host);
		if(StringUtils.isEmpty(scope)){
			scope="snsapi_base";
		}
		String requestStr=requesturi.toString();
		String newurl = requestStr.replace(requesturi.getHost(), host);
		
		URI redirect = getAuthorURLByCompnent(newurl, componetAppId, authAppId, scope);
		return redirect;
	}
	protected URI getAuthorURLByCompnent(String redirectUri, String componetAppId, String authAppId, String scope)
			throws Exception {
		
		_baseLogger.info("request url: {}", redirectUri);
		
		// Asks the component proxy for componetAppId to build the authorization URL for authAppId,
		// always passing the state value STATE.
		String authURL = _wechatLogic.getComponentProxy().component(componetAppId)
				.getUserAuthorizationURL(authAppId,redirectUri,scope,"STATE");
		URI redirect = new URI(authURL);
		return redirect;
		
	}
	
	protected ISMS  getSmsProcess() throws Exception{
		// Looks up the SMS sender registered under the name default_sms and casts it to ISMS.
		return (ISMS)_smsProcess.get("default_sms");
	}
}
