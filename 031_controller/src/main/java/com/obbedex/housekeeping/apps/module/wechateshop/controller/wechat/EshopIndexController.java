/*
 * Serves the entry page of a WeChat shop as a chain of redirects. A first visit without an OAuth
 * "code" query parameter is sent to an authorization URL built for the component account. The
 * return visit carries the code, which the component proxy exchanges for the visitor's openId. The
 * visitor is then found, or created as a user of the account's organization, is given a user
 * token, and is sent to the organization's shop URL with the WeChat id, token, subscription flag
 * and org identifiers as query parameters. Any exception sends the visitor to a fixed error page
 * instead.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.wechat;

import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.user.WechatUserController;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URI;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path(value = "/wechateshop/eshop")
@Produces(MediaType.APPLICATION_JSON)
public class EshopIndexController extends AppBaseController{

	protected static final Logger logger = LoggerFactory.getLogger(WechatUserController.class);
	
	@Inject
	IOrgService _orgService;
	
	
	@GET
	@Path("/{weixinId}/index")
	@Produces("application/json")
	public Response eshopIndex(@Context HttpRequest request, @Context HttpResponse response, @PathParam("weixinId")String weixinId) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		// Declared outside the try so that the final redirect after the catch can use it.
		URI erorDefault=null; 
		try {
			logger.info("eshopIndex {}",weixinId);
			 erorDefault = new URI("http://page.eshop.example/blue-activty/common/error.html");
			
			// getFirst gives null when the parameter is absent, and StringUtils.isEmpty treats
			// null and "" alike.
			String code = (String)request.getUri().getQueryParameters().getFirst("code");
			// The component account is needed in both branches: to build the authorization URL
			// and, later, to exchange the code.
			WeixinAccountEntity componnetWeixin= _wechatLogic.getComponentAccount(null);
			if(StringUtils.isEmpty(code)){
				URI redirect = getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId,componnetWeixin.getSecureDomain(),null);
				// temporaryRedirect answers with status 307, so the browser repeats the request at
				// the new URI.
				ResponseBuilder redirectResponse = Response.temporaryRedirect(redirect);
				return redirectResponse.build();
			}
			
			WeixinAccountEntity weixinInfo = _wechatLogic.getWeixinAccount(weixinId);
			// The account's org id and type select the organization, and through it the corp that
			// new users are tied to.
			Long orgId = weixinInfo.getOrgId();
			Integer orgType = weixinInfo.getOrgType();
			OrgInfoEntity orgInfo = _orgService.getOrg(orgId, orgType);
			CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(orgInfo);

			WeixinProxy weixinProxy = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);
			OauthToken authToken = _wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code);
			String openId = authToken.getOpenId();
			User wechatUser = weixinProxy.getUser(openId);
			
			// A user is created only when none matches this account, openId, org id and type; the
			// entity returned by add replaces the local one and is the one the token is generated
			// for.
			OrgUser4WechatEntity orgUser = _orgUser4WechatService.getOrgUser(weixinId, openId,orgId,orgType);
			if(orgUser==null){
				orgUser=HomeKeepingUtils.toWeiUser(orgType, orgId, weixinId, wechatUser);
				orgUser.setCorpId(corpInfoEntity.getId());
				orgUser = (OrgUser4WechatEntity) _orgUser4WechatService.add(orgUser);
			}
			boolean isSubscribe = wechatUser.isSubscribe();
			// The subscription state is sent as 1 or 0 because it goes into a query string.
			int subscribe = isSubscribe?1:0;
			String userToken = _orgUser4WechatService.genUserToken(orgUser);
			String eshopUrl = orgInfo.getEshopUrl();
			
			// For example, a base of BASE, a weixinId of wx1, a token of t, subscribe 1, orgId 5
			// and orgType 2 give
			// BASE?weixin_id=wx1&hktoken2d34d12=t&subscribe=1&orgId=5&orgType=2.
			String indexurl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", 
					eshopUrl,
					"weixin_id",
					weixinId,
					"hktoken2d34d12",
					userToken,
					"subscribe",
					subscribe+"",
					"orgId",
					orgId+"",
					"orgType",
					orgType+""
					);
			
			// the redirect URL carries the user token, so only its base is logged
			logger.info("eshopIndex redirect {}", eshopUrl);
			
			// A string that is not a valid URI makes the URI constructor throw URISyntaxException,
			// which leads to the error page below.
			URI indexuri = new URI(indexurl);
			ResponseBuilder indexResponse = Response.temporaryRedirect(indexuri);
			return indexResponse.build();
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		// Only reached after an exception; every successful path returns its own redirect above.
		return Response.temporaryRedirect(erorDefault).build();
	}
	
	
	
	
	
	
	
}
