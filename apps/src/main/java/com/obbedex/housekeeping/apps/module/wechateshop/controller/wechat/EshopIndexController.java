/*
 * Handles WeChat OAuth entry into an organisation's shop through the platform's global component
 * account. A request without a code query parameter is redirected to an authorization URL built
 * from the component account. A request with a code exchanges it for an OAuth token, loads the
 * WeChat user by openId, and resolves the organisation bound to the path's weixinId. eshopIndex
 * also finds or creates the organisation user, records the login in the background and redirects
 * to the organisation's shop URL. jumpWithAuth only looks the user up and redirects to a
 * caller-given URL whose host must match that shop URL. Exceptions redirect to a fixed error page.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.wechat;

import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.user.WechatUserController;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信商城入口，完成微信授权后跳转到商城页面
 */
@NettyController
@Path("/wechateshop/eshop")
@Produces("application/json")
public class EshopIndexController extends AppBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(WechatUserController.class);

	@Inject
	IOrgService _orgService;

	/**
	 * 微信授权后跳到商城首页
	 */
	@GET
	@Path("/{weixinId}/{moduleName}/index")
	@Produces(MediaType.APPLICATION_JSON)
	public Response eshopIndex(@Context HttpRequest request, @Context HttpResponse response, @PathParam("weixinId") String weixinId, @PathParam("moduleName") String moduleName) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		// This is assigned first inside the try, so the catch can redirect to the error page when
		// any later step fails.
		URI erorDefault = null;
		try {
			logger.info("eshopIndex {}", weixinId);
			erorDefault = new URI("http://page.eshop.example/blue-activty/common/error.html");
			// An absent code marks the first visit, before authorization.
			MultivaluedMap<String, String> parame = request.getUri().getQueryParameters();
			String code = parame.getFirst("code");

			// Passing null fetches the global component account, which both builds the
			// authorization URL and exchanges the code.
			WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount(null);// 获取全局的组件号

			if (StringUtils.isEmpty(code)) {// 用组件microappid授权
				URI redirect = getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId, componnetWeixin.getSecureDomain(), null);
				Response.ResponseBuilder redirectResponse = Response.temporaryRedirect(redirect);
				return redirectResponse.build();
			}

			// Organisation id and type come from the WeChat account record and select the org and
			// its corporate info; the corp id is stamped on newly created users.
			WeixinAccountEntity weixinInfo = _wechatLogic.getWeixinAccount(weixinId);
			Long orgId = weixinInfo.getOrgId();
			Integer orgType = weixinInfo.getOrgType();
			OrgInfoEntity orgInfo = _orgService.getOrg(orgId, orgType);
			CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(orgInfo);
			WeixinProxy weixinProxy = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);
			// 获取授权令牌
			OauthToken Authtoken = _wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code);
			String openId = Authtoken.getOpenId();

			User wechatUser = weixinProxy.getUser(openId);

			OrgUser4WechatEntity orgUser = null;
			int errorCount = 0;
			// The loop looks up the user by account, openId and org, and creates one from the
			// WeChat profile when none is found. An exception counts as a failed attempt. After
			// each failure errorCount becomes 1, 2, 3, 4, and the loop stops once it exceeds 3, so
			// there are at most four attempts.
			do {
				try {
					orgUser = _orgUser4WechatService.getOrgUser(weixinId, openId, orgId, orgType);
					if (orgUser == null) {
						orgUser = HomeKeepingUtils.toWeiUser(orgType, orgId, weixinId, wechatUser);
						// An empty nickname is stored as an empty user name instead of the
						// converted value.
						if (StringUtils.isEmpty(wechatUser.getNickName())) {
							orgUser.setUserName("");
						}
						orgUser.setCorpId(corpInfoEntity.getId());
						orgUser = (OrgUser4WechatEntity) _orgUser4WechatService.add(orgUser);
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					orgUser = null;
				}
			} while (orgUser == null && (++errorCount) <= 3);

			// The copy carries only the id, the last login time and the incremented login count,
			// so the background write touches just those fields. For example, a stored count of
			// null becomes 1, and 7 becomes 8.
			final OrgUser4WechatEntity userUpdate = (OrgUser4WechatEntity) HomeKeepingUtils.cloneEntityOnlyId(orgUser);
			userUpdate.setLastLoginTime(System.currentTimeMillis());
			userUpdate.setLoginCount(1 + (orgUser.getLoginCount() == null ? 0 : orgUser.getLoginCount()));
			
			//异步更新写入数据库
			GlobalServiceImpl.getExecutor().execute(new Runnable() {

				@Override
				public void run() {
					// This runs on the shared executor; the redirect below does not wait for it.
					_orgUser4WechatService.update2DB(userUpdate);
				}
			});

			boolean isSubscribe = wechatUser.isSubscribe();
			int subscribe = isSubscribe ? 1 : 0;

			// The token is made from the found or created user and handed to the shop page in the
			// redirect.
			String userToken = _orgUser4WechatService.genUserToken(orgUser);

			String eshopUrl = orgInfo.getEshopUrl();

			// For example, this yields
			// eshopUrl?weixin_id=W&hktoken2d34d12=T&subscribe=1&orgId=5&orgType=2&module=home.
			// subscribe is 1 when the WeChat user follows the account, else 0.
			String indexurl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", eshopUrl, "weixin_id", weixinId, "hktoken2d34d12", userToken, "subscribe", subscribe + "",
					"orgId", orgId + "", "orgType", orgType + "", "module", moduleName);

			logger.info("indexurl:{}", indexurl);

			URI indexuri = new URI(indexurl);
			Response.ResponseBuilder indexResponse = Response.temporaryRedirect(indexuri);
			return indexResponse.build();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return Response.temporaryRedirect(erorDefault).build();
		}
	}

	/**
	 * 微信授权后跳到指定网页
	 */
	@GET
	@Path("/{weixinId}/jumpWithAuth")
	@Produces(MediaType.APPLICATION_JSON)
	public Response jumpWithAuth(@Context HttpRequest request, @Context HttpResponse response, @PathParam("weixinId") String weixinId, @QueryParam("jumpUrl") String jumpUrl) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		URI erorDefault = null;
		try {
			logger.info("jumpWithAuth {}", weixinId);
			erorDefault = new URI("http://page.eshop.example/blue-activty/common/error.html");
			MultivaluedMap<String, String> parame = request.getUri().getQueryParameters();
			String code = parame.getFirst("code");
			WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount(null);// 获取全局的组件号

			// This follows the same two-step flow as eshopIndex: without a code, the browser goes
			// to the component authorization URL.
			if (StringUtils.isEmpty(code)) {// 用组件microappid授权
				URI redirect = getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId, componnetWeixin.getSecureDomain(), null);
				Response.ResponseBuilder redirectResponse = Response.temporaryRedirect(redirect);
				return redirectResponse.build();
			}

			WeixinAccountEntity weixinInfo = _wechatLogic.getWeixinAccount(weixinId);
			Long orgId = weixinInfo.getOrgId();
			Integer orgType = weixinInfo.getOrgType();
			OrgInfoEntity orgInfo = _orgService.getOrg(orgId, orgType);
			// The host of jumpUrl must equal, ignoring case, the host of the org's shop URL. A URL
			// with no host, such as a relative path, goes to the error page. A missing or
			// malformed jumpUrl throws here and also ends on the error page.
			String allowedHost = new URI(orgInfo.getEshopUrl()).getHost();
			String jumpHost = new URI(jumpUrl).getHost();
			if (jumpHost == null || !jumpHost.equalsIgnoreCase(allowedHost)) {
				logger.error("jumpWithAuth invalid jumpUrl:{}", jumpUrl);
				return Response.temporaryRedirect(erorDefault).build();
			}
			WeixinProxy weixinProxy = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);
			// 获取授权令牌
			OauthToken Authtoken = _wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId()).getAuthorizationToken(weixinId, code);
			String openId = Authtoken.getOpenId();

			User wechatUser = weixinProxy.getUser(openId);

			// Unlike eshopIndex, the user is only looked up here, not created, and no login is
			// recorded.
			OrgUser4WechatEntity orgUser = _orgUser4WechatService.getOrgUser(weixinId, openId, orgId, orgType);

			boolean isSubscribe = wechatUser.isSubscribe();
			int subscribe = isSubscribe ? 1 : 0;

			String userToken = _orgUser4WechatService.genUserToken(orgUser);

			String eshopUrl = jumpUrl;

			// This builds the same query as the shop index without the module parameter, appended
			// to jumpUrl.
			String indexurl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", eshopUrl, "weixin_id", weixinId, "hktoken2d34d12", userToken, "subscribe", subscribe + "",
					"orgId", orgId + "", "orgType", orgType + ""

			);

			logger.info("indexurl:{}", indexurl);

			URI indexuri = new URI(indexurl);
			Response.ResponseBuilder indexResponse = Response.temporaryRedirect(indexuri);
			return indexResponse.build();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return Response.temporaryRedirect(erorDefault).build();
		}
	}
}
