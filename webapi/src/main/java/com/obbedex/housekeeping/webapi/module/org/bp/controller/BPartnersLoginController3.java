/*
 * Serves HTTP POST endpoints for business-partner accounts: a login that needs no permission and
 * turns a mobile number and password into a token-bearing user view with company, role and menu,
 * plus two permission-guarded endpoints that replace or clear a partner user's role links. Every
 * endpoint builds one ObjMsgResponse that starts at code 0 with an empty message, overwrites code
 * and message at the first failed check and returns early. Any exception becomes the system-error
 * code with the exception message. Partner identity is checked by comparing org types against
 * OrgTypeEnum.businessPartners.
 */
package com.obbedex.housekeeping.webapi.module.org.bp.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.org.vo.BPartnersInfoVO;
import com.obbedex.housekeeping.webapi.module.platform.permission.vo.PlatformUserRoleView;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.DefinePermission;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformFuncView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>商家合作商服务</p>
 *
 */
@PermissionName(value = "商业合作伙伴管理")
@Path(value = "/homekeepingmgr/bpartners3")
@Produces({ "application/json" })
@NettyController
@DefinePermission(name = "商业合作伙伴")
public class BPartnersLoginController3 extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(BPartnersLoginController3.class);
    // Loads the partner company record by the logged-in user's org id during login.
    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;

    // The body is raw JSON text with mobile and password keys; a body that cannot be parsed as a
    // JSON object throws and ends in the catch block with the system-error code.
    @POST
    @Path(value = "user/login")
    @Produces({ "application/json" })
    @NoPermession
    public MsgResponse userLogin(@Context HttpRequest request, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The client IP is taken up front for the login audit entry written after all checks
            // pass.
            String userIp = IpAddressUtil.getIpAddr(request);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String mobile = queryObj.getString("mobile");
            String password = queryObj.getString("password");

            // Both credentials are checked for null or empty before any lookup, and each failure
            // gives code -1 with its own message.
            if (StringUtils.isEmpty(mobile)) {
                msg.setCode(-1L);
                msg.setMsg("请输入电话号码");
                return msg;
            }

            if (StringUtils.isEmpty(password)) {
                msg.setCode(-1L);
                msg.setMsg("请输入密码");
                return msg;
            }

            _platformUserLogic.getUserByMobile(mobile);
            // msg is passed in, so an empty token ends the request with whatever code and message
            // login left in it.
            String cookie_token = login(mobile, password, msg);
            if (StringUtils.isEmpty(cookie_token)) {
                return msg;
            }

            // The user is re-read through the token just issued, so the later checks work on the
            // record bound to that token; no match gives -10.
            PlatformUserEntity loginUser = _platformUserLogic.getUserByToken(cookie_token);
            if (loginUser == null) {
                msg.setCode(-10L);
                msg.setMsg("用户名或密码错误");
                return msg;
            }
            //判断账号类型
            if (loginUser.getOrgId() == null || loginUser.getOrgId() < 1 || loginUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
                // Reached when the account has no org, an org id below 1, or an org type other
                // than business partner; all three share code -10.
                msg.setCode(-10L);
                msg.setMsg("账号错误！请联系管理员");
                return msg;
            }
            // A null status is let through and only an explicit value other than 1 blocks, e.g.
            // status 0 returns -10 while status null continues.
            if (loginUser.getNstatus() != null && loginUser.getNstatus() != 1) {
                msg.setCode(-10L);
                msg.setMsg("您的账号未开通");
                return msg;
            }
            // The view is built before the company and role checks, but it is set on msg only at
            // full success, so early returns carry no data.
            PlatformUserView userLoginView = new PlatformUserView(loginUser);
            userLoginView.setToken(cookie_token);

            //获得商家信息
            BPartnersInfoEntity bpInfo = (BPartnersInfoEntity) _bPartnersInfoLogic.get(loginUser.getOrgId());
            // A missing company gives -20 and a company whose status is not 1 gives -22; both use
            // the same message as a disabled user, so only the code tells the cases apart.
            if (bpInfo == null) {
                msg.setCode(-20L);
                msg.setMsg("您的账号未开通");
                return msg;
            }
            if (bpInfo.getNstatus() != null && bpInfo.getNstatus() != 1) {
                msg.setCode(-22L);
                msg.setMsg("您的账号未开通");
                return msg;
            }
            userLoginView.setOrgName(bpInfo.getName());
            userLoginView.setCompany(new BPartnersInfoVO(bpInfo));

            // Same convention as the token step: a null role returns msg as the role lookup left
            // it.
            PlatformRoleEntity userRole = login(loginUser, msg);
            if (userRole == null) {
                return msg;
            }
            // Menu entries come from the functions granted to the resolved role's id, so the menu
            // follows the role, not the user.
            List<PlatformFuncView> userFuncList = getRoleFunctionList(userRole.getId());
            userLoginView.setMenuList(userFuncList);

            PlatformRoleView roleView = new PlatformRoleView(userRole);
            userLoginView.setRole(roleView);

            //记录登录信息
            _userLogic.userLogined(loginUser, userRole);
            //记录日志
            _dologLogic.addDoLog(loginUser, userIp, LogCommonReasons.LoginReason.bpuser_login, new Object[] { bpInfo.getName(), loginUser.getUserName(), TimeUtils.formatYMDHMSTime(System.currentTimeMillis()), });

            // Login bookkeeping and the audit entry (partner name, user name, formatted current
            // time) run just before this, so they are recorded only after every check has passed.
            msg.setData(userLoginView);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    // Replaces a partner user's role: after the login and input checks, the role and the target
    // user must both have the business-partner org type. Then every existing role link of the user
    // is deleted and one link to the requested role is saved. On success the request bean is
    // echoed back as data.
    @POST
    @Path(value = "user/role/bind")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "org.bpartners.user.role.bind")
    @PermissionName(value = "商业合作伙伴的用户-添加用户角色")
    public MsgResponse userBindRole(@Context HttpRequest request, @HeaderParam("Authorization") String token, PlatformUserRoleView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The Authorization header token is resolved to the caller; a false checkLogin result
            // returns msg as checkLogin left it.
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // Ids below 1 are rejected along with nulls, e.g. roleId 0 or userId -5 both give -1.
            if (bean.getRoleId() == null || bean.getRoleId() < 1 || bean.getUserId() == null || bean.getUserId() < 1) {
                msg.setCode(-1L);
                msg.setMsg("请求参数错误");
                return msg;
            }

            PlatformRoleEntity role = (PlatformRoleEntity) _roleLogic.get(bean.getRoleId());
            // roleType is read without dereferencing a null role, so a missing role and a role
            // with no org type share one "role does not exist" reply.
            Integer roleType = role == null ? null : role.getOrgType();
            if (role == null || roleType == null) {
                msg.setCode(-1L);
                msg.setMsg("角色不存在");
                return msg;
            }
            if (role.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("不支持该角色");
                return msg;
            }

            // The target user must exist and carry the business-partner org type; each failure
            // gives -1 with its own message.
            PlatformUserEntity platformUser = (PlatformUserEntity) _platformUserLogic.get(bean.getUserId());
            if (platformUser == null) {
                msg.setCode(-1L);
                msg.setMsg("用户不存在");
                return msg;
            }
            if (platformUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("不支持该用户");
                return msg;
            }

            //删除当前角色
            PlatformUserRoleLinkEntity param = new PlatformUserRoleLinkEntity();
            param.setUserId(bean.getUserId());
            // The probe entity carries only the user id, so every link of that user is matched
            // whatever its role.
            List<PlatformUserRoleLinkEntity> roleusers = _roleLogic.findRoleUsers(param);
            for (PlatformUserRoleLinkEntity item : roleusers) {
                _roleLogic.deleteUser(item);
            }

            // Saved only after the delete loop, so re-binding the role the user already has ends
            // with one fresh link, not a duplicate.
            PlatformUserRoleLinkEntity entity = new PlatformUserRoleLinkEntity();
            entity.setRoleId(bean.getRoleId());
            entity.setUserId(bean.getUserId());
            _roleLogic.saveRoleUser(entity);

            msg.setData(bean);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
        return msg;
    }

    // Clears all role links of a partner user. No role id is needed, a user with no links succeeds
    // with nothing deleted, and success keeps code 0 with no data.
    @POST
    @Path(value = "user/role/delete")
    @Produces({ "application/json" })
    @RequiresPermissions(value = "org.bpartners.user.role.del")
    @PermissionName(value = "商业合作伙伴的用户-删除用户角色")
    public MsgResponse userDeleteRole(@Context HttpRequest request, @HeaderParam("Authorization") String token, PlatformUserRoleView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // Only the user id is validated here; any role id in the body is not read.
            if (bean.getUserId() == null || bean.getUserId() < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            PlatformUserEntity platformUser = (PlatformUserEntity) _platformUserLogic.get(bean.getUserId());
            if (platformUser == null) {
                msg.setCode(-1L);
                msg.setMsg("用户不存在");
                return msg;
            }
            if (platformUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("不支持该用户");
                return msg;
            }

            //删除当前用户角色
            PlatformUserRoleLinkEntity param = new PlatformUserRoleLinkEntity();
            param.setUserId(bean.getUserId());
            List<PlatformUserRoleLinkEntity> roleusers = _roleLogic.findRoleUsers(param);
            // Each matched link is deleted one at a time, the same way as in the bind endpoint.
            for (PlatformUserRoleLinkEntity entity : roleusers) {
                _roleLogic.deleteUser(entity);
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
        return msg;
    }

}
