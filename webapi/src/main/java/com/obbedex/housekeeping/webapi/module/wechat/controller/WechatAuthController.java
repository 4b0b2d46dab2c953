/*
 * Exposes the two endpoints of the WeChat component authorization flow. authrouter builds a
 * callback URL for the component and redirects the browser to the authorization URL built by the
 * component proxy, passing the user session along. authorizationCallBack receives auth_code,
 * treats state as that session, exchanges the code for an authorizer token, and hands persistence
 * to the background IO service. Both endpoints answer HTTP 200 with a short text body when
 * something fails.
 */
package com.obbedex.housekeeping.webapi.module.wechat.controller;

import com.foxinmy.weixin4j.mp.model.ComponentAuthorizerToken;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.module.wechat.async.ComponentAuthAsyncImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URI;
import java.text.MessageFormat;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepingmgr/wechat/auth")
@Produces("application/json")
@PermissionName("微信公众号管理")
public class WechatAuthController extends ApiBaseController{
	protected static final Logger logger = LoggerFactory.getLogger(WechatAuthController.class);
	@Inject
	Injector _injector;
	@GET
	@Path("{componetAppId}/authrouter")
	@Produces("application/json")
	public Response  authrouter( @Context HttpRequest request,
			@PathParam(value = "componetAppId") String componetAppId,@QueryParam("userSession") String sessionId, @Context HttpResponse response)
	{
		try {
			
			String host = (String)_conf.getOrDefault("platform.host", "platform.example");
			String callbackFormat = "http://"+host+"/homekeepingmgr/wechat/auth/authorization/{0}/callback?state=1";
			String userSessionId = sessionId;
			if (userSessionId == null) {
				// This fallback is short enough that the async task skips the platform user
				// lookup, which requires more than four characters.
				userSessionId = "10";
			}
			String callBack = MessageFormat.format(callbackFormat, componetAppId);
			
			String authURL = _wechatLogic.getComponentProxy().getComponentAuthorizationURL(componetAppId, callBack, userSessionId);
			logger.info("callBack:{},sessionId:{} -- authURL: {}",callBack,sessionId,authURL);
			// Responds with a 307 temporary redirect to the authorization page.
			return Response.temporaryRedirect(new URI(authURL)).build();
		}
		catch(Exception e) {
			logger.error(e.getMessage(),e);
			
		}
		// Reached only when building the URL or the redirect throws.
		return Response.ok("test").build();
	}
	
	@GET
	@Path("authorization/{componetAppId}/callback")
	@Produces("application/json")
	public Response authorizationCallBack(@Context HttpRequest request,
			@QueryParam(value = "auth_code") String auth_code,
			@QueryParam(value = "expires_in") Integer expires_in,
			@PathParam(value = "componetAppId") String componetAppId,
			@QueryParam("state") String state,
			@Context HttpResponse response)
	{
		try {
			// Requests missing the code or the expiry are logged and answered "success" without
			// any exchange.
			if(auth_code == null || expires_in == null) {
				log(request);
				return Response.ok("success").build();
			}
			String platformUserSessionId = state;
			logger.info("authorization2 callback APPID:{} - authCode: {} platformUserSessionId:{}"
				,componetAppId,auth_code,platformUserSessionId);
			
			// Evicts the cached pre-authorization code before the exchange.
			_wechatLogic.getComponentProxy().component(componetAppId).getPreCodeManager().evictCache();
			ComponentAuthorizerToken cat = _wechatLogic.getComponentProxy()
					.component(componetAppId).exchangeAuthorizerToken(auth_code);
			
			// Only the token exchange runs inside the request. Saving runs later on the IO
			// service, so "success" does not mean the records were stored, and failures there are
			// only logged.
			ComponentAuthAsyncImpl impl = new ComponentAuthAsyncImpl(_injector,componetAppId,platformUserSessionId,cat);
			GlobalServiceImpl.getIoOperationService().execute(impl);
			logger.info("cat: {}",cat.getAppId());
			return Response.ok("success").build();
		}
		catch(Exception e) {
			logger.error(e.getMessage(),e);
		}
		return Response.ok("failed").build();
	}
}
