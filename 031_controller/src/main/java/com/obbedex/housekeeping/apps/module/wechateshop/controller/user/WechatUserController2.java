/*
 * Offers two POST endpoints for a WeChat user whose Authorization token passes
 * checkWechatUserToten. One asks the SMS service to send a verification code to a telephone
 * number. The other checks a submitted code for a number against the same service and, if it is
 * valid, stores that number on the user's record. Both endpoints use the SMS service registered
 * under "default_sms", so a code sent by the first endpoint is the one the second validates.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.user;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.annotation.ServiceSms;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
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
@Path(value = "/wechateshop/user2")
@Produces(MediaType.APPLICATION_JSON)
public class WechatUserController2 extends AppBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(WechatUserController2.class);
	
	/**
	 * Holds named SMS services; each endpoint here looks one up by name when it is called.
	 */
	@Inject
	@ServiceSms
	protected INameResourceService<ISMS> _smsProcess;
		
	/**
	 * 发送验证码
	 */
	@POST
	@Path("/send/checkCode")
	@Produces("application/json")
	public MsgResponse sendCheckCode(@Context HttpRequest request,String dataJson ,@HeaderParam("Authorization") String token,@Context HttpResponse response) throws Exception {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		// The body is checked before the token, so an empty body gets a FAIL response rather than
		// the msg built above.
		if (StringUtils.isEmpty(dataJson)) {
			return ObjMsgResponse.FAIL(null, "请求参数错误");
		}
		// This check sits outside the try, so an exception thrown here leaves the method instead
		// of becoming the "send failed" reply.
		OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
		if(orgUser ==null){
			return msg;
		}
		try {
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String telephone = queryObj.getString("tel");
			// Parsing and sending share one catch, so a bad body and a failed send both end in the
			// system error code.
			_smsProcess.get("default_sms").sendVerificationCode(telephone, 6);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("发送失败");
		}
		
		return msg;
	}
	
	
	/**
	 * 绑定用户手机号码
	 */
	@POST
	@Path("/bindUserTel")
	@Produces("application/json")
	public MsgResponse bindUserTel(@Context HttpRequest request,@Context HttpResponse response,String dataJson ,@HeaderParam("Authorization") String token) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
			if(orgUser ==null){
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			String tel = queryObj.getString("tel");
			String checkCode = queryObj.getString("checkCode");
			// Both fields are required; -1 marks bad input, as distinct from the system error code
			// used in the catch.
			if(StringUtils.isEmpty(tel) || StringUtils.isEmpty(checkCode)){
				msg.setCode(-1l);
				msg.setMsg("请求参数错误");
				return msg;
			}
			
			// The code is validated against the number in this request, so it has to be the number
			// the code was sent to.
			boolean isvalide = _smsProcess.get("default_sms").smsValidate(tel, checkCode);
			if(!isvalide){
				msg.setCode(-1l);
				msg.setMsg("验证码不对，请重新输入");
				return msg;
			}
			
			// The number is set only after validation succeeds; _orgUser4WechatService comes from
			// AppBaseController and saves the change.
			orgUser.setTelephone(tel);
			_orgUser4WechatService.update(orgUser);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
	}
	
	
	
}
