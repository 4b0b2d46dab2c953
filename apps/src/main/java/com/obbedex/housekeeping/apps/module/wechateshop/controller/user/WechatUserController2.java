/*
 * Serves signed-in WeChat shop users over JSON POST endpoints: sending an SMS verification code,
 * binding a checked phone number, submitting feedback, and clearing login tokens. Most endpoints
 * first resolve the caller from the Authorization header through checkWechatUserToten, and return
 * the response as that check left it when it yields null. Binding a phone updates the WeChat user,
 * then copies addresses from phone-registered users with the same corp and member phone, but only
 * if the WeChat user has no addresses yet. It then fires a points reward. Every endpoint starts
 * with code 0 and an empty message, and turns any caught exception into a system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.user;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.MySQLUtil;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/user2")
@Produces({ MediaType.APPLICATION_JSON })
public class WechatUserController2 extends AppBaseController {
	
	protected static final Logger logger = LoggerFactory.getLogger(WechatUserController2.class);
	
	// Both sending and validating look up the provider named "default_sms", so a code can only be
	// checked by the same provider that sent it.
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess; // 短信

	@Inject
	IUserService _userService;

	@Inject
	ZerocCenterRPCClient _centerClient;
	
	@Inject
	IOrgUserAddressService _userAddressService;
	
	@Inject
	IOrgUser4TelService _orgUser4telService;
	

	@POST
	@Path("/send/checkCode")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse sendCheckCode(@Context HttpRequest request, String dataJson,
			@HeaderParam(HttpHeaders.AUTHORIZATION) String token, @Context HttpResponse response) throws Exception {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		// An empty body is rejected before the token check, so this failure reply does not depend
		// on authentication.
		if (StringUtils.isEmpty(dataJson)) {
			return ObjMsgResponse.FAIL(null, "请求参数错误");
		}

		OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
		if (orgUser == null) {
			return msg;
		}

		try {
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String telephone = queryObj.getString("tel");
			// The tel field is passed on as given. A missing or bad number only shows up as an
			// exception from the provider, which lands in the catch and gives the send-failed
			// reply.
			_smsProcess.get("default_sms").sendVerificationCode(telephone, 6);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// Reached only when the try block threw; the success path returns inside it.
		msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		msg.setMsg("发送失败");
		return msg;
	}
	
	// Copies each address in userAddressList to the target user (userId, userType), skipping any
	// that HomeKeepingUtils.isAddressHave finds already present. Each saved copy is added to the
	// comparison list, so duplicates within the source list are skipped too. For example, if the
	// target has A and the source has A, B, B, only one B is saved. It is a no-op when any
	// argument is null or the source list is empty.
	void copyUserAddressToUser(OrgUser4TelEntity telUser,List<UserAddressEntity> userAddressList,Long userId,Integer userType) {
		if(telUser==null || userAddressList == null || userAddressList.isEmpty()) {
			return;
		}
		
		if(userId == null || userType == null) {
			return;
		}

		List<UserAddressEntity> originAddressList = _userAddressService.getUserAddressList(userId, userType);

		// A null result from the service is treated as no existing addresses, so the later add on
		// this list works.
		if (originAddressList == null) {
			originAddressList = Lists.newArrayList();
		}

		try {
			for (UserAddressEntity userAddress : userAddressList) {
				// Works on a clone so the source user's address entity is not changed. The id is
				// cleared and the owner fields are replaced, so the copy belongs only to the
				// target user.
				UserAddressEntity newAddress = (UserAddressEntity) MySQLUtil.cloneEntity(userAddress);
				newAddress.setId(null);
				newAddress.setUserId(userId);
				newAddress.setUserType(userType);
				// The contact name on each copy comes from the phone user, not from the source
				// address.
				newAddress.setUserName(telUser.getUserName());
				UserAddressEntity exitAddress = HomeKeepingUtils.isAddressHave(originAddressList,
						newAddress);
				if (exitAddress != null) {
					continue;
				}
				_userAddressService.saveAddress(newAddress);
				originAddressList.add(newAddress);
			}

		} catch (Exception e) {
			// One failing clone or save ends the loop here. Addresses saved before it stay saved,
			// and the rest are not copied.
			logger.error(e.getMessage(), e);
		}
	}

	
	// Finds phone-registered users by the WeChat user's corp id and memberTel and copies each
	// one's addresses to the WeChat user. memberTel must already hold the bound number, which
	// bindUserTel sets before calling this.
	void copyTelUserAddressToWechatUser(OrgUser4WechatEntity orgUser) {
		if (orgUser == null) {
			return;
		}
		try {
			List<OrgUser4TelEntity> telUserList = _orgUser4telService.getOrgUsers(orgUser.getCorpId(),
					orgUser.getMemberTel());
			if(telUserList==null||telUserList.isEmpty()) {
				return;
			}
			for (OrgUser4TelEntity telUser :telUserList) {
				// The source user type is worked out per phone user, while the target type is
				// always the WeChat user's own.
				List<UserAddressEntity> userAddressList = _userAddressService.getUserAddressList(telUser.getId(),UserTypeEnum.getUserType(telUser));
				copyUserAddressToUser(telUser,userAddressList,orgUser.getId(),UserTypeEnum.getUserType(orgUser));				
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@POST
	@Path("/bindUserTel")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse bindUserTel(@Context HttpRequest request, @Context HttpResponse response, String dataJson,
			@HeaderParam(HttpHeaders.AUTHORIZATION) String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);

			String tel = queryObj.getString("tel");
			String checkCode = queryObj.getString("checkCode");

			if (StringUtils.isEmpty(tel) || StringUtils.isEmpty(checkCode)) {
				msg.setCode(-1l);
				msg.setMsg("请求参数错误");
				return msg;
			}

			// The code is validated before anything is written, so a wrong code leaves the user
			// record unchanged.
			boolean isvalide = _smsProcess.get("default_sms").smsValidate(tel, checkCode);
			if (!isvalide) {
				msg.setCode(-1l);
				msg.setMsg("验证码不对，请重新输入");
				return msg;
			}
			// Both fields get the number; memberTel is the one the address migration below
			// searches by.
			orgUser.setTelephone(tel);
			orgUser.setMemberTel(tel);
			_orgUser4WechatService.update(orgUser);
			//将绑定手机原来的用户地址迁移
			List<UserAddressEntity> userAddressList =  _userAddressService.getUserAddressList(orgUser.getId(),UserTypeEnum.wechatUser4Org.getIndex());
			// Migration runs only when the user has no addresses of the wechatUser4Org type. A
			// second bind after addresses exist therefore copies nothing more.
			if(userAddressList==null||userAddressList.isEmpty()) {
				copyTelUserAddressToWechatUser(orgUser);
			}
			
		
			// Sent asynchronously after the update and migration. Every successful bind, including
			// a repeated one, triggers the BindTel event again.
			_centerClient.getRPC().userPointsEventAsync(orgUser.getId(), UserTypeEnum.getUserType(orgUser),
					"BindTel", PointsRewardConst.PONTS_REWARD_BIND_TEL);
			
			logger.info("{}用户绑定，送积分{}",orgUser.getUserName(),PointsRewardConst.PONTS_REWARD_BIND_TEL);
			return msg;

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		msg.setMsg("系统错误");
		return msg;
	}

	@POST
	@Path("/suggestionsInfo/send")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse sendUserSuggestionsInfo(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson, @HeaderParam(HttpHeaders.AUTHORIZATION) String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);

			String text = queryObj.getString("text");
			String contactInfo = queryObj.getString("contactInfo");

			// Both the feedback text and the contact info are required; either empty gives the
			// parameter error.
			if (StringUtils.isEmpty(text) || StringUtils.isEmpty(contactInfo)) {
				msg.setCode(-1l);
				msg.setMsg("请求参数错误");
				return msg;
			}
			_userService.addUserSuggestions(orgUser, contactInfo, text);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		msg.setMsg("系统错误");
		return msg;
	}
	
	// Does not authenticate the caller through the token. It instead requires a tokenKey matching
	// a fixed key, compared ignoring case, plus a userId.
	@POST
	@Path("/cleanToken")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse cleanToken(@Context HttpRequest request, @Context HttpResponse response,
			 String dataJson,@HeaderParam(HttpHeaders.AUTHORIZATION) String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String tokenKey = queryObj.getString("tokenKey");
			Long  userId = queryObj.getLong("userId");

			if (userId == null||StringUtils.isEmpty(tokenKey)) {
				msg.setCode(-1l);
				msg.setMsg("请求参数错误");
				return msg;
			}
			
			// A wrong key returns the untouched response with code 0, so the caller cannot tell it
			// apart from success.
			if(!tokenKey.equalsIgnoreCase("<CLEAN_TOKEN_KEY>")) {
				return msg;
			}
			
			OrgUser4WechatEntity orgUser = (OrgUser4WechatEntity) _orgUser4WechatService.get(userId);
			if(orgUser!=null) {
				// Clears the token sent in the header and evicts the looked-up user from cache.
				// Both steps run only when the userId exists.
				_orgUser4WechatService.cleanUserToken(token);
				_orgUser4WechatService.delFromCache(orgUser);
				return msg;
			}
			msg.setCode(-1l);
			msg.setMsg("用户不存在");
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		msg.setMsg("系统错误");
		return msg;
	}
	
	
	@POST
	@Path("/resetToken")
	@Produces({ MediaType.APPLICATION_JSON })
	public MsgResponse resetToken(@Context HttpRequest request, @Context HttpResponse response,
			 String dataJson,@HeaderParam(HttpHeaders.AUTHORIZATION) String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			logger.info("token  重置清除");
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			// The token is cleared only after it resolved to a user, so an unknown token gets the
			// check's own reply instead.
			_orgUser4WechatService.cleanUserToken(token);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		msg.setMsg("系统错误");
		return msg;
	}


}
