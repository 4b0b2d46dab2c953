/*
 * Runs the salesman entry flow of the WeChat shop. A GET entry point performs WeChat OAuth through
 * a component account, finds or creates the shop user for the visitor's openId, and issues a user
 * token. It then redirects to the corp's salesman page with that token and the salesman's id in
 * the query string. Two authenticated POST endpoints let that page read the salesman's WeChat
 * profile and bind the signed-in user to that salesman. The GET path answers only with redirects,
 * including on error, while the POST endpoints return JSON codes.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.user;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URI;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/user3/salesman")
@Produces({ MediaType.APPLICATION_JSON })
public class WechatUserController3 extends AppBaseController {
	
	protected static final Logger logger = LoggerFactory.getLogger(WechatUserController3.class);

	@Inject
	IUserService _userService;

	@Inject
	ISalesUserInfoService _salesUserService;

	@Inject
	ICorpInfoService _corpInfoService;

	@Inject
	IUserWalletService _userWalletService;

	@Inject
	IOrgUserAddressService _userAddressService;

	// Handles two passes. Without a code query parameter it redirects to the authorization URL
	// built for the component account. A request that carries code continues with the token
	// exchange and the user lookup.
	@GET
	@Path("/{weixinId}/{salesCode}/index")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response  salesmanIndex(@Context HttpRequest request, @Context HttpResponse response,
			@PathParam(value = "weixinId") String weixinId, @PathParam(value = "salesCode") String salesCode) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		URI erorDefault = null ;
		try {
			logger.info("salesmanIndex {}",weixinId);
			erorDefault = new URI("http://page.example/blue-activty/common/error.html");
			// The OAuth code is read from the query string of the incoming URI, not from a path or
			// body parameter.
			String code = request.getUri().getQueryParameters().getFirst("code");
			WeixinAccountEntity componnetWeixin = _wechatLogic.getComponentAccount(null);

			if (StringUtils.isEmpty(code)) {
				// 拿临时token的临时code失败
				URI redirect = getAuthorURLByCompnent(request, componnetWeixin.getWeixinId(), weixinId,
						componnetWeixin.getSecureDomain(), null);

				ResponseBuilder redirectBuilder = Response.temporaryRedirect(redirect);
				return redirectBuilder.build();
			}

			// The org that owns the public account named in the path decides where the user is
			// created and which corp's pages and salesmen apply.
			WeixinAccountEntity weixinInfo = _wechatLogic.getWeixinAccount(weixinId);
			Long orgId = weixinInfo.getOrgId();
			Integer orgType = weixinInfo.getOrgType();
			OrgInfoEntity orgInfo = _orgService.getOrg(orgId, orgType);

			// The cast to CorpInfoEntity in the eviction is only reached when orgType is the corp
			// type. The org is then fetched again so the reload sees fresh data.
			if (StringUtils.isEmpty(orgInfo.getEshopUrl()) && orgType == OrgTypeEnum.corp.getIndex()) {
				// 没有eShop地址，重新加载缓存信息
				_corpInfoService.delFromCache((CorpInfoEntity) orgInfo);
				orgInfo = _orgService.getOrg(orgId, orgType);
			}

			CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(orgInfo);

			WeixinProxy weixinProxy = _wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);
			// The code is exchanged through the component proxy for an OAuth token, whose openId
			// is then used to fetch the full WeChat profile, including nickname and subscribe
			// flag.
			OauthToken Authtoken = _wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId())
					.getAuthorizationToken(weixinId, code);

			String openId = Authtoken.getOpenId();
			User wechatUser = weixinProxy.getUser(openId);

			OrgUser4WechatEntity orgUser = null;
			int errorCount = 0;

			// Looks up the user, creating it when absent, and retries when that throws. The
			// counter goes 1, 2, 3, 4 after each pass, and the loop continues while it is at most
			// 3. So there are at most four attempts, and the loop stops early as soon as a user is
			// obtained.
			do {
				try {
					orgUser = _orgUser4WechatService.getOrgUser(weixinId, openId, orgId, orgType);
					if (orgUser == null) {
						orgUser = HomeKeepingUtils.toWeiUser(orgType, orgId, weixinId, wechatUser);
						orgUser.setCorpId(corpInfoEntity.getId());

						// A missing nickname is stored as an empty string.
						if (StringUtils.isEmpty(wechatUser.getNickName())) {
							orgUser.setUserName("");
						}
						orgUser = _orgUser4WechatService.add(orgUser);
					}
				} catch (Exception e1) {
					orgUser = null;
					logger.error(e1.getMessage(), e1);
				}
				errorCount++;
			} while (orgUser == null && errorCount <= 3);

			

			// The salesman is found by the corp id and the salesCode from the path. Its id goes
			// into the redirect URL, so a lookup that returns null throws there and ends on the
			// error redirect.
			SalesUserInfoEntity salesman = _salesUserService.getSalesMan(corpInfoEntity.getId(), salesCode);			
			boolean isSubscribe = wechatUser.isSubscribe();
			int subscribe = isSubscribe ? 1 : 0;
			String userToken = _orgUser4WechatService.genUserToken(orgUser);
			
			
			// The index URL appends "?" and six key/value pairs: weixin_id, the user token,
			// subscribe as 1 or 0, orgId, orgType and salesUserId. The salesman URL of the corp
			// must therefore come without its own query string.
			String salesIndexUrl = corpInfoEntity.getSalesmanUrl();

			// 跳转到管家首页
			String indexurl = String.format("%s?%s=%s&%s=%s&%s=%s&%s=%s&%s=%s&%s=%s", salesIndexUrl,
					"weixin_id", weixinId, "hktoken2d34d12", userToken,
					"subscribe", subscribe + "", "orgId", orgId + "",
					"orgType", orgType + "", "salesUserId",
					salesman.getId());
			
			logger.info("salesIndexUrl:{}",salesIndexUrl);

			URI indexuri = new URI(indexurl);
			ResponseBuilder redirectBuilder = Response.temporaryRedirect(indexuri);
			return redirectBuilder.build();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		msg.setMsg("系统错误");
		// Any exception in the try block ends here with a redirect to the fixed error page instead
		// of a JSON body.
		return Response.temporaryRedirect(erorDefault).build();
	}

	// Maps a sales record id to the salesman's WeChat profile. The record's userId is loaded as a
	// WeChat user, so only records of the wechatUser4Org type are accepted. For example, a record
	// with any other user type gets the unsupported-type reply.
	@POST
	@Path("/getSalesInfo")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse getSalesInfo(@Context HttpRequest request, @Context HttpResponse response, String dataJson,
			@HeaderParam(HttpHeaders.AUTHORIZATION) String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity loginUser = checkWechatUserToten(token, msg);
			if (loginUser == null) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Long salesUserId = queryObj.getLong("salesUserId");

			if (salesUserId == null) {
				msg.setCode(-1l);
				msg.setMsg("请求参数错误");
				return msg;
			}
			SalesUserInfoEntity salesman = (SalesUserInfoEntity) _salesUserService.get(salesUserId);

			if (salesman == null) {
				msg.setCode(-1l);
				msg.setMsg("不存在");
				return msg;
			}

			if (salesman.getUserType() != UserTypeEnum.wechatUser4Org.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("不支持的用户类型");
				return msg;
			}

			// The sales record's userId, not salesUserId itself, identifies the WeChat user whose
			// profile is returned.
			OrgUser4WechatEntity salesUser = (OrgUser4WechatEntity) _orgUser4WechatService.get(salesman.getUserId());
			WechatUserInfoVO userInfoVO = new WechatUserInfoVO(salesUser);
			msg.setData(userInfoVO);
			return msg;

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		msg.setMsg("系统错误");
		return msg;
	}

	// Binds the signed-in user to a salesman after checking that the sales record exists, is of
	// the WeChat user type, and points to an existing WeChat user.
	@POST
	@Path("/makeSureSales")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse makeSureSales(@Context HttpRequest request, @Context HttpResponse response, String dataJson,
			@HeaderParam(HttpHeaders.AUTHORIZATION) String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity loginUser = checkWechatUserToten(token, msg);
			if (loginUser == null) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Long salesUserId = queryObj.getLong("salesUserId");

			if (salesUserId == null) {
				msg.setCode(-1l);
				msg.setMsg("请求参数错误");
				return msg;
			}
			SalesUserInfoEntity salesman = (SalesUserInfoEntity) _salesUserService.get(salesUserId);
			if (salesman == null) {
				msg.setCode(-1l);
				msg.setMsg("管家不存在");
				return msg;
			}

			if (salesman.getUserType() != UserTypeEnum.wechatUser4Org.getIndex()) {
				msg.setCode(-1l);
				msg.setMsg("不支持的用户管家类型");
				return msg;
			}

			OrgUser4WechatEntity salesUser = (OrgUser4WechatEntity) _orgUser4WechatService.get(salesman.getUserId());

			if (salesUser == null) {
				msg.setCode(-1l);
				msg.setMsg("确认失败");
				return msg;
			}
			// The bind fields are set on a separate object built by cloneEntityOnlyId rather than
			// on loginUser, and that object is written with update2DB.
			OrgUser4WechatEntity bindObj = (OrgUser4WechatEntity) HomeKeepingUtils.cloneEntityOnlyId(loginUser);
			// The bind time is epoch milliseconds. Calling again with another salesUserId
			// overwrites the earlier binding, because the same three fields are written each time.
			bindObj.setBindSalesTime(System.currentTimeMillis());
			bindObj.setSalesUserId(salesman.getUserId());
			bindObj.setSalesUserType(salesman.getUserType());
			_orgUser4WechatService.update2DB(bindObj);
			return msg;

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		msg.setMsg("系统错误");
		return msg;
	}
	

}
