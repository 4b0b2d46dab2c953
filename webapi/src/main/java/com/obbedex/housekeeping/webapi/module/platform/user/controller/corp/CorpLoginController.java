/*
 * Serves the login, logout and password-reset endpoints of the corporate management platform.
 * Login checks credentials through an inherited helper that returns a token, reloads the user by
 * that token, and then screens the user in a fixed order: departed employee, system user,
 * non-corporate organisation, missing company record. A user who passes gets a view with token,
 * company, role and the role's function list as menu, and the login is recorded and logged. Every
 * branch of login and logout answers HTTP 200 and reports the outcome in the message code,
 * negative for refusals.
 */
package com.obbedex.housekeeping.webapi.module.platform.user.controller.corp;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.EmployeeTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.org.vo.CorpInfoView;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformFuncView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户登录控制器
 */
@Path("/homekeepingmgr/company/user/mgr")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("系统-系统用户")
public class CorpLoginController extends ApiBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(CorpLoginController.class);
	@Inject
	ICorpInfoLogic _corpInfoLogic;
	
	/**
	 * Each step relies on the one before: the token comes from the credential check, the user from
	 * the token, the company from the user, and the role from the user.
	 */
	@Path("login")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@NoPermession
	public Response login(@Context HttpRequest request, PlatformUserView view) {
		ObjMsgResponse msg = new ObjMsgResponse();
		// Null and empty strings both fail here with -1, before any lookup is made.
		if (StringUtils.isEmpty(view.getMobile()) || StringUtils.isEmpty(view.getPassword())) {
			msg.setCode(-1L);
			msg.setMsg("参数错误");
			return Response.ok(msg).build();
		}

		try {
			// The inherited overload takes the credentials, fills msg with the reason on failure
			// and returns the token; an empty token means failure, so only the code is set here.
			String cookie_token = login(view.getMobile(), view.getPassword(), msg);
			if(StringUtils.isEmpty(cookie_token)){
				msg.setCode(-1L);
				return Response.ok(msg).build();
			}
			
			// The user is reloaded through the token, so the checks below apply to the account the
			// token belongs to.
			PlatformUserEntity user = _platformUserLogic.getUserByToken(cookie_token);
			
			if(user == null){
				msg.setCode(-10L);
				msg.setMsg("用户名或密码错误");
				return Response.ok(msg).build();
			}
			
			// Employee type is compared by enum index; a departed employee is refused with -10
			// even with correct credentials.
			if(user.getEmployeeType().intValue() == EmployeeTypeEnum.outgoing.getIndex()){
				msg.setCode(-10L);
				msg.setMsg("您已经离职");
				return Response.ok(msg).build();
			}
			
			String userIp = IpAddressUtil.getIpAddr(request);// 获取用户ip
			
			// An org id of 0 or the system org type is refused with -10. This check comes before
			// the corporate-type check, so system users get their own message rather than the
			// generic -20.
			if (user.getOrgId().longValue()==0 || user.getOrgType().intValue() == OrgTypeEnum.sys.getIndex()) {
				//不允许登陆系统
				msg.setCode(-10L);
				msg.setMsg("系统用户，不能登陆企业管理平台");
				return Response.ok(msg).build();
			}
			
			// Any other organisation type that is not corporate is refused with -20.
			if (user.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("您还没有权限登陆该系统");
				return Response.ok(msg).build();
			}
			
			CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(user);
			if (corpInfo == null) {
				msg.setCode(-20L);
				msg.setMsg("不是企业用户");
				return Response.ok(msg).build();
			}

			PlatformUserView userLoginView = new PlatformUserView(user);
			userLoginView.setToken(cookie_token);
			userLoginView.setCompany(new CorpInfoView(corpInfo));
			
			// The second inherited overload resolves the user's role; on null it has already
			// filled msg, so the response is returned unchanged.
			PlatformRoleEntity userRole = login(user, msg);
			if (userRole == null) {// 用户登录失败
				return Response.ok(msg).build();
			}
			
			// 用户权限
			List<PlatformFuncView> userFuncList = getRoleFunctionList(userRole.getId());
			// The functions granted to the role become the menu list sent to the client.
			userLoginView.setMenuList(userFuncList);
			PlatformRoleView roleView = new PlatformRoleView(userRole);
			userLoginView.setRole(roleView);

			// 返回用户信息
			msg.setData(userLoginView);
			
			// The login is recorded only after the response data is fully built.
			_userLogic.userLogined(user, userRole);

			// The log entry takes the user name and the current time formatted as year-month-day
			// hour-minute-second as its arguments.
			_dologLogic.addDoLog(user,
					userIp, LogCommonReasons.LoginReason.user_login,
					new Object[] { user.getUserName(), TimeUtils.formatYMDHMSTime(System.currentTimeMillis()) });

			return Response.ok(msg).build();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes the system error code with the exception message, still inside
			// an HTTP 200 response.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			logger.error(e.getMessage(), e);
			return Response.ok(msg).build();
		}
	}

	@Path("logout")
	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@NoPermession
	public Response logout(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie, PlatformUserView view) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);

		try {
			// The inherited logout builds the whole response from the Authorization header value
			// and replaces the initial msg; that msg is reused only if an exception is thrown.
			msg = logout(cookie);
			return Response.ok(msg).build();
		} catch (Exception e) {
			e.printStackTrace();
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			logger.error(e.getMessage(), e);
			return Response.ok(msg).build();
		}
	}

	/**
     * 重置密码
     *
     * @return MsgResponse
     */
    @Path("reset/pasword")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @NoPermession
    public MsgResponse sendRestPwd(@Context HttpRequest request, 
    		@HeaderParam("Authorization") String cookie,
    		@QueryParam("orgId") Long orgId,
    		@QueryParam("orgType") Integer orgType,
    		String jsonString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // The body is JSON with verificatCode and password, read through fastjson.
            JSONObject queryObj = JSONObject.parseObject(jsonString);
            String verificatCode = queryObj.getString("verificatCode");
            String password = queryObj.getString("password");
            // The inherited restPwd checks the code and sets the password using the Authorization
            // token; on false it has already filled msg, which is returned as is.
            if (!restPwd(cookie, verificatCode, password, msg))
                return msg;
            msg.setData("密码重置成功");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        return msg;
    }
}
