/*
 * Serves JSON POST endpoints for a WeChat shop user: sending an SMS verification code, binding a
 * phone number once that code checks out, and submitting a suggestion. Each endpoint resolves the
 * caller from the Authorization header through checkWechatUserToten, which leaves its error in the
 * response when the token fails. Binding saves the number on the WeChat user, copies addresses
 * from phone-registered users with the same corp and number when the WeChat user has none, and
 * then requests a points reward. Exceptions are logged and turned into a system-error code rather
 * than thrown.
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

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信用户API
 */
@NettyController
@Path("/wechateshop/user2")
@Produces("application/json")
public class WechatUserController2 extends AppBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(WechatUserController2.class);
	/**
	 * Named SMS providers. Sending and validating both use the "default_sms" entry, so the code is
	 * checked by the same provider that sent it.
	 */
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;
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
	@Produces("application/json")
	public MsgResponse sendCheckCode(@Context HttpRequest request, String dataJson,
			@HeaderParam("Authorization") String token, @Context HttpResponse response)
			throws Exception {
		// The response starts as success, with code 0 and an empty message. Each later branch
		// overwrites it.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		// An empty body is rejected before the token is checked, so it fails even without a valid
		// token.
		if (StringUtils.isEmpty(dataJson)) {
			return ObjMsgResponse.FAIL(null, "请求参数错误");
		}

		// A null result means checkWechatUserToten has already written the error into msg, so msg
		// is returned unchanged.
		OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
		if (orgUser == null) {
			return msg;
		}
		try {
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String telephone = queryObj.getString("tel");
			ISMS sms = _smsProcess.get("default_sms");
			sms.sendVerificationCode(telephone, 6);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("发送失败");
		}

		return msg;
	}

	/**
	 * Copies the given addresses onto the target user, skipping any that the target already has.
	 * It returns silently if an input is null or the list is empty. Example: the target has A and
	 * the list holds A and B, so only B is saved.
	 */
	void copyUserAddressToUser(OrgUser4TelEntity telUser, List<UserAddressEntity> userAddressList, Long userId,
			Integer userType) {
		if (telUser == null || userAddressList == null || userAddressList.isEmpty()) {
			return;
		}
		if (userId == null || userType == null) {
			return;
		}

		// The target's list is loaded once and grows with each saved copy, so repeats within
		// userAddressList are skipped as well.
		List<UserAddressEntity> originAddressList = _userAddressService.getUserAddressList(userId, userType);
		if (originAddressList == null) {
			originAddressList = Lists.newArrayList();
		}

		try {
			for (UserAddressEntity userAddress : userAddressList) {
				UserAddressEntity newAddress = (UserAddressEntity) MySQLUtil.cloneEntity(userAddress);
				// The clone takes the target's id fields, with its own id cleared, and the phone
				// user's name.
				newAddress.setId(null);
				newAddress.setUserId(userId);
				newAddress.setUserType(userType);
				newAddress.setUserName(telUser.getUserName());

				UserAddressEntity exitAddress = HomeKeepingUtils.isAddressHave(originAddressList, newAddress);
				if (exitAddress != null) {
					continue;
				}

				_userAddressService.saveAddress(newAddress);
				originAddressList.add(newAddress);

			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Finds phone users by the WeChat user's corp and member tel and copies each one's addresses
	 * onto the WeChat user.
	 */
	void copyTelUserAddressToWechatUser(OrgUser4WechatEntity orgUser) {
		if (orgUser == null) {
			return;
		}
		try {

			List<OrgUser4TelEntity> telUserList = _orgUser4telService.getOrgUsers(orgUser.getCorpId(),
					orgUser.getMemberTel());
			if (telUserList == null || telUserList.isEmpty()) {
				return;
			}
			// The target list is reloaded for each phone user, so addresses copied from an earlier
			// phone user count as existing for later ones. Example: two users with two addresses
			// each, one of them shared, give three saved rows.
			for (OrgUser4TelEntity telUser : telUserList) {
				List<UserAddressEntity> userAddressList = _userAddressService.getUserAddressList(telUser.getId(),
						UserTypeEnum.getUserType(telUser));
				copyUserAddressToUser(telUser, userAddressList, orgUser.getId(), UserTypeEnum.getUserType(orgUser));
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	@POST
	@Path("/bindUserTel")
	@Produces("application/json")
	public MsgResponse bindUserTel(@Context HttpRequest request, @Context HttpResponse response, String dataJson,
			@HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		try {

			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String tel = queryObj.getString("tel");
			String checkCode = queryObj.getString("checkCode");
			// Missing input returns -1, which is kept apart from the system-error code.
			if (StringUtils.isEmpty(tel) || StringUtils.isEmpty(checkCode)) {
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return msg;
			}

			// The code is validated before any write, so a wrong code leaves the user unchanged.
			boolean isvalide = _smsProcess.get("default_sms").smsValidate(tel, checkCode);
			if (!isvalide) {
				msg.setCode(-1L);
				msg.setMsg("验证码不对，请重新输入");
				return msg;
			}
			// memberTel is the key that copyTelUserAddressToWechatUser searches by, so it must be
			// set before the copy.
			orgUser.setTelephone(tel);
			orgUser.setMemberTel(tel);

			_orgUser4WechatService.update(orgUser);

			// Any existing address on the WeChat user blocks the import completely.
			List<UserAddressEntity> userAddressList = _userAddressService.getUserAddressList(orgUser.getId(),
					UserTypeEnum.wechatUser4Org.getIndex());
			if (userAddressList == null || userAddressList.isEmpty()) {
				copyTelUserAddressToWechatUser(orgUser);

			}
			/**
			 * 绑定手机奖励积分
			 */
			_centerClient.getRPC().userPointsEventAsync(orgUser.getId(), UserTypeEnum.getUserType(orgUser), "BindTel",
					PointsRewardConst.PONTS_REWARD_BIND_TEL);
			// Nothing here checks for earlier binds, so the reward is requested on every
			// successful bind. The logged amount is the same constant that was passed above.
			logger.info("{}用户绑定，送积分{}", orgUser.getUserName(), PointsRewardConst.PONTS_REWARD_BIND_TEL);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);

			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;

	}

	@POST
	@Path("/suggestionsInfo/send")
	@Produces("application/json")
	public MsgResponse sendUserSuggestionsInfo(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson, @HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode((long) 0);
		msg.setMsg("");
		try {

			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String text = queryObj.getString("text");
			String contactInfo = queryObj.getString("contactInfo");
			// Both the text and the contact info are required.
			if (StringUtils.isEmpty(text) || StringUtils.isEmpty(contactInfo)) {
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return msg;
			}

			_userService.addUserSuggestions(orgUser, contactInfo, text);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);

			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;

	}
}
