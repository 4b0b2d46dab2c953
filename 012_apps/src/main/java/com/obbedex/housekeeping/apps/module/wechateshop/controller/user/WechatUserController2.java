/*
 * Serves three POST endpoints for signed-in WeChat shop users: sending an SMS verification code,
 * binding a phone number once that code is checked, and saving a suggestion. Each endpoint starts
 * from a success reply (code 0, empty message). It resolves the caller through the inherited token
 * check on the Authorization header, and returns early with whatever that check wrote into the
 * reply when no user comes back. Bodies are JSON strings read with fastjson. Binding validates
 * through the same named SMS provider that sending uses.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.user;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/user2")
@Produces("application/json")
public class WechatUserController2 extends AppBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(WechatUserController2.class);
	
	/**
	 * Both SMS endpoints look up the entry named default_sms, so a code is validated by the
	 * provider that sent it.
	 */
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;

	@Inject
	IUserService _userService;
	
	@Inject
	ZerocCenterRPCClient _centerClient;
	
	@POST
	@Path("/send/checkCode")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse sendCheckCode(@Context HttpRequest request,String dataJson,

			@HeaderParam("Authorization") String token, @Context HttpResponse response) throws Exception {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		// An empty body is rejected before the token check, using a fresh fail reply rather than
		// the shared reply object.
		if (StringUtils.isEmpty(dataJson)) {
			return ObjMsgResponse.FAIL(null, "请求参数错误");
		}
		// This runs outside the try, so an exception from the token check propagates to the caller
		// instead of becoming the send-failed reply.
		OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
		if (orgUser == null) {
			return msg;
		}
		try {
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			// Any exception from parsing, lookup or sending is logged and turned into the
			// system-error code with the message "send failed".
			String telephone = queryObj.getString("tel");
			((ISMS) _smsProcess.get("default_sms")).sendVerificationCode(telephone, 6);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("发送失败");
			return msg;
		}
		return msg;
	}

	@POST
	@Path("/bindUserTel")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse bindUserTel(@Context HttpRequest request,@Context HttpResponse response,

			String dataJson, @HeaderParam("Authorization") String token) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			// A body that fails to parse throws into the catch below and yields the system-error
			// reply.
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String tel = queryObj.getString("tel");
			String checkCode = queryObj.getString("checkCode");
			// Both fields are required; if either is empty the reply is code -1 with the
			// parameter-error message and nothing is stored.
			if (StringUtils.isEmpty(tel)) {
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return msg;
			}
			if (StringUtils.isEmpty(checkCode)) {
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return msg;
			}
			// If the provider rejects the code for this number, the reply is code -1 with a
			// re-enter message, before the user record is touched.
			boolean isvalide = ((ISMS) _smsProcess.get("default_sms")).smsValidate(tel, checkCode);
			if (!isvalide) {
				msg.setCode(-1L);
				msg.setMsg("验证码不对，请重新输入");
				return msg;
			}
			// The same number is written to both phone fields before saving.
			orgUser.setTelephone(tel);
			orgUser.setMemberTel(tel);
			_orgUser4WechatService.update(orgUser);
			// This is reached only after the update returns, so a failed save gives the
			// system-error reply and no points event.
			_centerClient.getRPC().userPointsEventAsync(orgUser.getId(),UserTypeEnum.getUserType(orgUser), "BindTel", PointsRewardConst.PONTS_REWARD_BIND_TEL);
			logger.info("{}用户绑定，送积分{}", orgUser.getUserName(), PointsRewardConst.PONTS_REWARD_BIND_TEL);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
		return msg;
	}

	@POST
	@Path("/suggestionsInfo/send")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse sendUserSuggestionsInfo(@Context HttpRequest request,@Context HttpResponse response,

			String dataJson, @HeaderParam("Authorization") String token) {

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if (orgUser == null) {
				return msg;
			}
			// Both text and contactInfo must be non-empty, otherwise code -1 is returned and
			// nothing is saved.
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String text = queryObj.getString("text");
			String contactInfo = queryObj.getString("contactInfo");
			if (StringUtils.isEmpty(text)) {
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return msg;
			}
			if (StringUtils.isEmpty(contactInfo)) {
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return msg;
			}
			// Contact info is passed before the suggestion text.
			_userService.addUserSuggestions(orgUser, contactInfo, text);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
			return msg;
		}
		return msg;
	}
}
