/*
 * Serves the REST endpoints behind a WeChat shop front end: OAuth redirect and login for
 * official-account users, a profile lookup, and listing, saving, deleting and relinking of the
 * user's service addresses. Most endpoints first resolve the caller from the Authorization header
 * through checkWechatUserToten and stop early when it yields no user. Addresses are always scoped
 * to the caller's id together with UserTypeEnum.wechatUser4Org, and each listed or saved address
 * is paired with the payment types of the business partner that covers its region. Every handler
 * catches any exception and answers with the system-error code rather than failing the HTTP call.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.user;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.foxinmy.weixin4j.mp.model.OauthToken;
import com.foxinmy.weixin4j.mp.model.User;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserAddressVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.user.WechatUserInfoVO;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgCommunityLinkService;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgPayTypeLinkService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.Base64Util;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/user")
@Produces({ MediaType.APPLICATION_JSON })
public class WechatUserController extends AppBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(WechatUserController.class);
	// While this is false, debugLogin rejects every call before building any user.
	private static final boolean DEBUG_LOGIN_ENABLED = false;

	// The injected services are set by Guice field injection, so they are null in an instance
	// built with new outside the injector.
	@Inject
	IOrgUserAddressService _userAddressService;

	@Inject
	IUserWalletService _userWalletService;

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

	@Inject
	IOrgCommunityLinkService _orgCommunityLinkService;

	@Inject
	IOrgPayTypeLinkService _orgPayTypeLinkService;

	@Inject
	ISalesUserInfoService _salesUserService;

	@GET
	@Path("/{weixinId}/jumpUrl")
	@Produces({ MediaType.APPLICATION_JSON })
	public Response jumpLoginUrl(@Context org.jboss.resteasy.spi.HttpRequest request,
			@Context HttpResponse response, 
			@PathParam("weixinId") String weixinId,
			@QueryParam("indexUrl") String indexUrl,
			@HeaderParam("Authorization") String token) {
		// The body is only used on failure; success answers with a redirect instead of JSON.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			WeixinAccountEntity componnetWeixin = this._wechatLogic.getComponentAccount(null);
			// indexUrl arrives Base64-encoded; a missing parameter makes getBytes throw, which
			// falls into the system-error branch below.
			String url = new String(Base64Util.decode(indexUrl.getBytes()));
			// snsapi_base asks WeChat only for the openid, so the user sees no consent page; the
			// component account's id is needed because authorization goes through the third-party
			// platform on behalf of weixinId.
			URI redirect = getAuthorURLByCompnent(url, componnetWeixin.getWeixinId(), weixinId, "snsapi_base");
			Response.ResponseBuilder builder = Response.temporaryRedirect(redirect);
			return builder.build();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR); 
			msg.setMsg("系统错误");
			// Errors still return HTTP 200 with the error code in the JSON body.
			return Response.ok(msg).build();
		}
	}
	
	@POST
	@Path("/{weixinId}/login")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse login(@Context org.jboss.resteasy.spi.HttpRequest request,
			@Context HttpResponse response, @PathParam("weixinId") String weixinId, @HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// The OAuth code is read from the raw query string; it is required even when the
			// Authorization token already identifies a user.
			String code = request.getUri().getQueryParameters().getFirst("code");
			if (StringUtils.isEmpty(code)) {
				msg.setCode(-1L);
				msg.setMsg("code is null");
				return msg;
			}

			WeixinAccountEntity componnetWeixin = this._wechatLogic.getComponentAccount(null);

			WeixinAccountEntity weixinAccount = this._wechatLogic.getWeixinAccount(weixinId);
			// A valid token short-circuits the WeChat round trip and the existing user is returned
			// directly.
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				WeixinProxy weixinProxy = this._wechatLogic.getMp(componnetWeixin.getWeixinId(), weixinId);
				// Exchanges the one-time code for an OAuth token through the component, which
				// yields the openid used for both the WeChat profile and the local lookup.
				OauthToken Authtoken = this._wechatLogic.getComponentProxy().component(componnetWeixin.getWeixinId())
						.getAuthorizationToken(weixinId, code);
				String openId = Authtoken.getOpenId();
				User wechatUser = weixinProxy.getUser(openId);
				// Users are keyed by weixinId, openid and the owning org of the official account,
				// so one person gets separate records per account or org.
				orgUser = this._orgUser4WechatService.getOrgUser(weixinId, openId,
						weixinAccount.getOrgId(), weixinAccount.getOrgType());
				if (orgUser == null) {
					// First visit: the WeChat profile is turned into a local user and its corpId
					// is taken from the org's corp info before persisting, so the stored record
					// carries the value returned by add.
					orgUser = HomeKeepingUtils.toWeiUser(weixinAccount.getOrgType(), weixinAccount.getOrgId(), weixinId,
							wechatUser);
					CorpInfoEntity corpInfoEntity = this._orgService.getOrgCorpInfo(orgUser);
					orgUser.setCorpId(corpInfoEntity.getId());
					orgUser = (OrgUser4WechatEntity) this._orgUser4WechatService.add(orgUser);
				}
			}

			WechatUserInfoVO userInfoVO = new WechatUserInfoVO(orgUser);
			msg.setData(userInfoVO);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}
	
	@GET
	@Path("/debugLogin")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse debugLogin(@Context org.jboss.resteasy.spi.HttpRequest request,
			@Context HttpResponse response, 
			@QueryParam("weixinId") String weixinId,
			@QueryParam("orgId") Long orgId,
			@QueryParam("orgType") Integer orgType,
			@HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			if (!DEBUG_LOGIN_ENABLED) {
				msg.setCode(-1L);
				msg.setMsg("接口已关闭");
				return msg;
			}
			// Builds a fixed in-memory user (id 1, org 1, corp type) rather than loading one, then
			// issues a real token for it.
			OrgUser4WechatEntity orgUser = new OrgUser4WechatEntity();
			orgUser.setId(1L);
			orgUser.setOrgId(1L);
			orgUser.setOrgType(OrgTypeEnum.corp.getIndex());
			orgUser.setOpenId("1111111111111");
			orgUser.setUserState(UserStateEnum.normal.getIndex());
			orgUser.setWeixinId(weixinId);
			orgUser.setCity("成都");
			orgUser.setCountry("中国");
			orgUser.setHeadImage("");
			
			String userToken = this._orgUser4WechatService.genUserToken(orgUser);
			
			WechatUserInfoVO userInfoVO = new WechatUserInfoVO(orgUser);
			// Only this path puts a token on the returned user info.
			userInfoVO.setUserToken(userToken);
			msg.setData(userInfoVO);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}

	@POST
	@Path("/getInfo")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse getInfo(@Context org.jboss.resteasy.spi.HttpRequest request,
			@Context HttpResponse response, String dataJson, @HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			// msg is handed to the check and is returned as the check left it when no user comes
			// back; the same pattern starts each handler below.
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			JSONObject.parseObject(dataJson);
			
			int userType = UserTypeEnum.wechatUser4Org.getIndex();
			long userId = orgUser.getId();
			
			List<WechatUserAddressVO> addressVOList = Lists.newArrayList();
			List<UserAddressEntity> addressList = _userAddressService.getUserAddressList(userId, userType);
			WechatUserInfoVO userInfoVO = new WechatUserInfoVO(orgUser);
			// Each address is enriched with its linked org, looked up from the address's own
			// linkOrgId and linkOrgType.
			if (addressList != null) {
				for (UserAddressEntity addressEntity : addressList) {
					WechatUserAddressVO avo = new WechatUserAddressVO(addressEntity);
					OrgInfoEntity linkOrg = _orgService.getOrg(addressEntity.getLinkOrgId(), addressEntity.getLinkOrgType());
					avo.copyLinkOrg(linkOrg);
					addressVOList.add(avo);
				}
			}
			userInfoVO.copyUserAddress2(addressVOList);
			
			UserWalletInfoEntity walletInfo = _userWalletService.getUserWallet(userId, userType);
			userInfoVO.copyWalletInfo(walletInfo);
			
			// 是否测试用户
			int isTest = orgUser.getIsTest() == null ? 0 : orgUser.getIsTest().intValue();
			
			// 是否为销售
			SalesUserInfoEntity salesUser = _salesUserService.getSalesMan(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
			int isSalesman = 0;
			// Salesman status requires an existing sales record whose nstatus is exactly 1; a
			// record with nstatus 0 or null leaves isSalesman at 0.
			if (salesUser != null && salesUser.getNstatus() != null && salesUser.getNstatus().intValue() == 1) {
				isSalesman = 1;
			}
			
			userInfoVO.setIsTest(isTest);
			userInfoVO.setIsSalesman(isSalesman);
			// The sales code and the QR page URL are set for any sales record, active or not; e.g.
			// weixinId "wx1" and code "A7" give a URL ending in /salesman/wx1/A7/index.
			if (salesUser != null) {
				userInfoVO.setSalesCode(salesUser.getCode());
				String qrUrl = MessageFormat.format("http://shop.example/wechateshop/salesman/{0}/{1}/index", orgUser.getWeixinId(),  salesUser.getCode());
				userInfoVO.setSalesmanQrUrl(qrUrl);
			}
			
			msg.setData(userInfoVO);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}
	
	@POST
	@Path("/address/getlist")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse addUserAddress(@Context org.jboss.resteasy.spi.HttpRequest request,
			@Context HttpResponse response, String dataJson, @HeaderParam("Authorization") String token) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			int userType = UserTypeEnum.wechatUser4Org.getIndex();
			long userId = orgUser.getId();
			List<UserAddressEntity> addressList = _userAddressService.getUserAddressList(userId, userType);
			for (UserAddressEntity addressEntity : addressList) {
				WechatUserAddressVO vo = new WechatUserAddressVO(addressEntity);
				OrgInfoEntity linkOrg = _orgService.getOrg(addressEntity.getLinkOrgId(), addressEntity.getLinkOrgType());
				vo.copyLinkOrg(linkOrg);
				// Default used only when no business partner covers the address: WeChat pay alone.
				List<Integer> payTypeList = Lists.newArrayList();   
				payTypeList.add(PayTypeEnum.PAY_WEIXIN.getIndex());
				
				// The covering business partner is matched on the full region path, from country
				// down to community; its configured pay types replace the default.
				OrgCommunityLinkEntity orgCommunityLink = _orgCommunityLinkService.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(), addressEntity.getCountry(), addressEntity.getProvince(), 
						addressEntity.getCity(), addressEntity.getDistrict(), addressEntity.getCommunity());
				if (orgCommunityLink != null) {
					List<OrgPayTypeLinkEntity> orgPayTypeList = _orgPayTypeLinkService.getOrgPayList(orgCommunityLink.getOrgId(), OrgTypeEnum.businessPartners.getIndex());
					vo.copyPayTypeList(orgPayTypeList);
				} else {
					vo.setPayTypeList(payTypeList);
				}
				
				msg.getData().add(vo);
			}
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	} 

	@POST
	@Path("/address/save")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse saveUserAddress(@Context org.jboss.resteasy.spi.HttpRequest request,
			@Context HttpResponse response, String dataJson, @HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			logger.info(dataJson);
			
			WechatUserAddressVO userAddressVO = JSONObject.parseObject(dataJson, WechatUserAddressVO.class);
			if (userAddressVO == null) {
				msg.setCode(-1L);
				msg.setMsg("请填写地址");
				return msg;
			}
			
			
			int userType = UserTypeEnum.wechatUser4Org.getIndex();
			long userId = orgUser.getId(); 
			UserAddressEntity userAddress = null;
			
			// A null id means create; any id means edit an existing address.
			if (userAddressVO.getId() == null) {
				long addressCount = _userAddressService.getUserAddressCount(userId, userType);
				// The cap counts existing addresses, so a user holding 9 may add a tenth and one
				// holding 10 is refused.
				if (addressCount >= 10) {
					msg.setCode(-1L);
					msg.setMsg("最大支持10个地址");
					return msg;
				}
				// Required fields are checked in this order, city, province, district, address,
				// and the first missing one decides the message; edits skip these checks and the
				// cap.
				if (StringUtils.isEmpty(userAddressVO.getCity())) {
					msg.setCode(-1L);
					msg.setMsg("缺少城市信息");
					return msg;
				}
				if (StringUtils.isEmpty(userAddressVO.getProvince())) {
					msg.setCode(-1L);
					msg.setMsg("缺少省份信息");
					return msg;
				}
				if (StringUtils.isEmpty(userAddressVO.getDistrict())) {
					msg.setCode(-1L);
					msg.setMsg("缺少区县信息");
					return msg;
				}
				if (StringUtils.isEmpty(userAddressVO.getAddress())) {
					msg.setCode(-1L);
					msg.setMsg("烦请填写地址");
					return msg;
				}
				userAddress = userAddressVO.toEntity();
				userAddress.setUserId(userId);
				userAddress.setUserType(userType);
				// New addresses start as deletable and editable with nstatus 0; the flags are set
				// here, not taken from the request.
				userAddress.setCanDelete(1);
				userAddress.setCanModify(1);
				userAddress.setCreateTime(System.currentTimeMillis());
				// Without a complete link from the client, the address links to the org that owns
				// the user.
				if (userAddress.getLinkOrgId() == null || userAddress.getLinkOrgType() == null) {
					userAddress.setLinkOrgId(orgUser.getOrgId());
					userAddress.setLinkOrgType(orgUser.getOrgType());
				}
				userAddress.setCorpId(orgUser.getCorpId());
				userAddress.setNstatus(0);
				
				
				OrgCommunityLinkEntity orgCommunityLink = _orgCommunityLinkService.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(), userAddress.getCountry(), userAddress.getProvince(), 
						userAddress.getCity(), userAddress.getDistrict(), userAddress.getCommunity());
				// linkbpId records the covering business partner's org id, or 0 when no partner
				// covers the region.
				if (orgCommunityLink != null) {
					userAddress.setLinkbpId(orgCommunityLink.getOrgId());
				} else {
					userAddress.setLinkbpId(0L);
				}
				// Coordinates from the client are kept when valid; otherwise the address is
				// geocoded from the city plus district and community, and a null geocode result
				// leaves lat and lng as converted from the request.
				if (!HomeKeepingUtils.isValidLatLng(userAddressVO.getLat(), userAddressVO.getLng())) {
					HomeKeepingUtils.GeoInfo geoInfo = HomeKeepingUtils.getGeo(userAddressVO.getCity(), userAddressVO.getCity() + userAddressVO.getDistrict() + userAddressVO.getCommunity() );
					if (geoInfo != null) {
						// Degrees are stored as rounded integers scaled by GeoUtils.SCALE, so
						// reading them back requires dividing by the same factor.
						userAddress.setLat(Math.round(geoInfo.lat * GeoUtils.SCALE));
						userAddress.setLng(Math.round(geoInfo.lng * GeoUtils.SCALE));
					}
				}
				
				userAddress = (UserAddressEntity)this._userAddressService.saveAddress(userAddress);
			}
			else {
				// Edits load the stored row by id and refuse it unless both userId and userType
				// match the caller, so one user cannot alter another's address.
				userAddress = (UserAddressEntity)this._userAddressService.get(userAddressVO.getId());
				if (userAddress == null || !Long.valueOf(userId).equals(userAddress.getUserId())
						|| !Integer.valueOf(userType).equals(userAddress.getUserType())) {
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				// The VO copies its values onto the loaded entity, and that entity is what gets
				// written back.
				userAddressVO.update(userAddress);
				 this._userAddressService.updateAddress(userAddress);
			} 
			
			WechatUserAddressVO resultVO = new WechatUserAddressVO(userAddress);
			// The partner lookup is repeated on the saved entity so the response reflects the
			// stored region in both branches, with the same WeChat-only fallback as in the list.
			OrgCommunityLinkEntity orgCommunityLink = _orgCommunityLinkService.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(), userAddress.getCountry(), userAddress.getProvince(), 
					userAddress.getCity(), userAddress.getDistrict(), userAddress.getCommunity());
			List<Integer> payTypeList = Lists.newArrayList();   
			payTypeList.add(PayTypeEnum.PAY_WEIXIN.getIndex());
			if (orgCommunityLink != null) {
				List<OrgPayTypeLinkEntity> orgPayTypeList = _orgPayTypeLinkService.getOrgPayList(orgCommunityLink.getOrgId(), OrgTypeEnum.businessPartners.getIndex());
				resultVO.copyPayTypeList(orgPayTypeList);
			} else {
				resultVO.setPayTypeList(payTypeList);
			}
			msg.setData(resultVO);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}

	@POST
	@Path("/address/del")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse delUserAddress(@Context org.jboss.resteasy.spi.HttpRequest request,
			@Context HttpResponse response, String dataJson, @HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			JSONObject dataObj = JSONObject.parseObject(dataJson);
			Long addressId = dataObj.getLong("addressId");
			// Ids below 1 are rejected before any lookup.
			if (addressId == null || addressId < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			int userType = UserTypeEnum.wechatUser4Org.getIndex();
			long userId = orgUser.getId();
			UserAddressEntity addressEntity = (UserAddressEntity)this._userAddressService.get(addressId);
			// An address that no longer exists counts as deleted: the address cache is cleared and
			// success is returned.
			if (addressEntity == null ) {
				this._userAddressService.delAllCache();
				return msg;
			}
			if (!Long.valueOf(userId).equals(addressEntity.getUserId())
					|| !Integer.valueOf(userType).equals(addressEntity.getUserType())) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			// Counts the caller's orders on this address whose progress equals
			// Order4ProgressEnum.none; any such order blocks the delete.
			HouseServiceOrderEntity param = new HouseServiceOrderEntity();
			param.setCustomerAddressid(addressId);
			param.setCustomerUserId(userId);
			param.setCustomerUserType(userType);
			param.setOrderProgress(Order4ProgressEnum.none.getIndex());
			
			
			long count = this._houseServiceOrderService.count(param);
			if (count > 0) {
				msg.setCode(-1L);
				msg.setMsg("该地址已经被使用，无法删除");
				return msg;
			}
			
			this._userAddressService.deleteAddress(addressId);
			
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}

	@POST
	@Path("/modifyNearShop")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse modifyNearShop(@Context org.jboss.resteasy.spi.HttpRequest request,
			@Context HttpResponse response, String dataJson, @HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			logger.info(dataJson);
			
			WechatUserAddressVO userAddressVO = JSONObject.parseObject(dataJson, WechatUserAddressVO.class);
			if (userAddressVO == null ) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// Without both link fields nothing is changed and the response still reports success.
			if (userAddressVO.getLinkOrgType() == null || userAddressVO.getLinkOrgId() == null) {
				return msg;
			}
			
			// The same ownership rule as editing applies: the address must belong to this user id
			// and to the wechatUser4Org user type.
			UserAddressEntity userAddress = (UserAddressEntity)this._userAddressService.get(userAddressVO.getId());
			if (userAddress == null || !orgUser.getId().equals(userAddress.getUserId())
					|| !Integer.valueOf(UserTypeEnum.wechatUser4Org.getIndex()).equals(userAddress.getUserType())) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// The update is built from HomeKeepingUtils.cloneEntityOnlyId(userAddress) rather than
			// from the loaded entity, and only the two link fields are set on it before
			// updateAddress.
			UserAddressEntity updateAddress = (UserAddressEntity)HomeKeepingUtils.cloneEntityOnlyId(userAddress);
			updateAddress.setLinkOrgId(userAddressVO.getLinkOrgId());
			updateAddress.setLinkOrgType(userAddressVO.getLinkOrgType());
			this._userAddressService.updateAddress(updateAddress);
			
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
	}
}
