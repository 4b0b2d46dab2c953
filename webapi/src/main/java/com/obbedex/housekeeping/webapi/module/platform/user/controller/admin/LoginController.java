/*
 * Logs platform administrators in and out, answering every request with HTTP 200 and putting the
 * outcome in the body's code and message. Login checks the credentials, then calls the inherited
 * login(mobile, password, msg) to get a token. It resolves that token to a user, requires the
 * system org type, and gets the role from login(user, msg). It then attaches the role's function
 * list as the menu before recording the login and writing an operation log. Logout hands the
 * Authorization header to the inherited logout.
 */
package com.obbedex.housekeeping.webapi.module.platform.user.controller.admin;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformFuncView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//平台管理员
@Path("/homekeepingmgr/user/mgr")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
public class LoginController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(LoginController.class);
    
    // Named global settings map, supplied by Guice injection.
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String, String> conf;

    @Path("login")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @NoPermession
    public Response login(@Context HttpRequest request,PlatformUserView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
		// StringUtils.isEmpty treats both null and "" as empty, so either one gives -1.
		if( !StringUtils.isEmpty( view.getMobile() ) && !StringUtils.isEmpty( view.getPassword() ) ){
            try {
                // The client IP is read first so it can go into the operation log at the end.
                final String userIp = IpAddressUtil.getIpAddr(request);
                // An empty token means this call has already written the failure code and message
                // into msg, so msg is returned as it stands.
                String cookie_token = this.login(view.getMobile(), view.getPassword(), msg);
                if( StringUtils.isEmpty( cookie_token ) ){
                    return Response.ok( msg ).build();
                }
    			PlatformUserEntity user = this.getUserByToken( cookie_token );
    			if( user == null ){
    				msg.setCode(-10L);
    				msg.setMsg("用户名或密码错误");
    				return Response.ok( msg ).build();
    			}
    			// Only users whose org type index equals the sys entry may log in through this
    			// endpoint.
    			if( user.getOrgType().intValue() != OrgTypeEnum.sys.getIndex() ){
    				msg.setCode(-20L);
    				msg.setMsg("用户类型不对，无法登陆");
    				return Response.ok( msg ).build();
    			}
    			
    			PlatformUserView userLoginView = new PlatformUserView(user);
    			userLoginView.setToken(cookie_token);
    			
    			// A null role means this overload has already filled msg with the reason.
    			PlatformRoleEntity userRole = this.login( user, msg);
    			if( userRole == null ){
    			    return Response.ok( msg ).build();
    			}
    			// The role's function list becomes the user's menu.
    			List<PlatformFuncView> userFuncList = this.getRoleFunctionList( userRole.getId() );
    			userLoginView.setMenuList( userFuncList );
    			PlatformRoleView roleView = new PlatformRoleView(userRole);
    			userLoginView.setRole(roleView);
    			// Data is set before the login is recorded, so if either later call throws, the
    			// catch replaces code and message but the data stays in the response.
    			msg.setData(userLoginView);
    			
    			_userLogic.userLogined( user, userRole);
    			// The log arguments are the user name and the current time in YMDHMS format.
    			_dologLogic.addDoLog(user, userIp, LogCommonReasons.LoginReason.user_login,new Object[]{
    					user.getUserName(),TimeUtils.formatYMDHMSTime( System.currentTimeMillis() )
    			});
            } catch (Exception e) {
                e.printStackTrace();
                msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
                msg.setMsg(e.getMessage());
                logger.error(e.getMessage(), e);
            }
        } else {
            msg.setCode(-1L);
            msg.setMsg("参数错误");
            return Response.ok( msg ).build();
        }
        return Response.ok( msg ).build();
    }

    
    @Path("logout")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @NoPermession
    public Response logout(@Context HttpRequest request, @HeaderParam("Authorization") String cookie ,PlatformUserView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        try {
            // The response built by the inherited logout replaces the local one; if it throws, the
            // local object is kept and marked as a system error.
            msg = this.logout( cookie );
        } catch (Exception e) {
            e.printStackTrace();
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            logger.error(e.getMessage(), e);
        }
        return Response.ok( msg ).build();
    }
    
  
    
    
}
