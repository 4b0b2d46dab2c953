/*
 * Exposes three POST endpoints that list, delete, and create or edit platform user accounts
 * belonging to business-partner organisations, with JSON request and response bodies. Each handler
 * resolves the caller from the Authorization token and returns early when checkLogin fails. It
 * then parses the body with fastjson and checks the caller's org against the target org before
 * touching the user store. Responses carry a code (0 on success, negative on each rejection) and a
 * message. Any exception is logged and reported as AppConstant.RESPONSE_CODE_SYS_ERROR with the
 * exception message. User reads and writes use the inherited platform user logic, partner orgs
 * come from the injected partner logic, and roles from the injected role logic.
 */
package com.obbedex.housekeeping.webapi.module.org.bp.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.DefinePermission;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PermissionName("商业合作伙伴管理")
@Path("/homekeepingmgr/bpartners2")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
@DefinePermission(name = "商业合作伙伴")
public class BPartnersInfoController2 extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(BPartnersInfoController2.class);

    // Looks up the partner organisation by orgId so the list endpoint can require it to exist and
    // be enabled.
    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;
    // Resolves the role id of a listed user's first role link into a full role for the view.
    @Inject
    private IPlatformRoleLogic _sysRoleLogic;

    @POST
    @Path("user/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.bpartners.user.view")
    @PermissionName("商业合作伙伴的用户-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        // Code 0 and an empty message are set first, so a request that passes every check is
        // reported as a success.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            boolean check = checkLogin(loginUser, msg);
            if (!check) {
                // The response is returned as checkLogin left it.
                return msg;
            }
            // A missing body leaves queryObj null, so the first getter throws and the catch block
            // reports a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");

            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent and is cast to an int;
            // pageNum is passed on as given, even if null.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            String telephone = queryObj.getString("telephone");
            String mobile = queryObj.getString("mobile");
            String nickName = queryObj.getString("nickName");
            String userName = queryObj.getString("userName");

            Long orgId = queryObj.getLong("orgId");

            Integer orgType = queryObj.getInteger("orgType");

            // Only a business-partner org can be listed, so both orgId and orgType are required
            // and orgType must match that enum index.
            if (orgId == null || orgType == null || orgType != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // A caller who is a partner user may only list their own org; for example, caller
            // orgId 7 asking for orgId 9 gets -20. Callers of other org types may list any partner
            // org.
            if (Objects.equals(loginUser.getOrgType(), OrgTypeEnum.businessPartners.getIndex())
                    && !Objects.equals(orgId, loginUser.getOrgId())) {
                msg.setCode(-20L);
                msg.setMsg("权限不够");
                return msg;
            }
            BPartnersInfoEntity bp = _bPartnersInfoLogic.get(orgId);
            if (bp == null) {
                msg.setCode(-2L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The partner must have nstatus exactly 1; a null status or any other value yields -3,
            // "account not activated".
            if (bp.getNstatus() == null || bp.getNstatus() != 1) {
                msg.setCode(-3L);
                msg.setMsg("您的账号未开通");
                return msg;
            }

            // Rows are scoped to the org, filtered by name with like and by phone with equality,
            // and ordered newest id first.
            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .like("userName", userName)
                    .like("nickName", nickName)
                    .equal("telephone", telephone)
                    .equal("mobile", mobile)
                    .orderDesc("id");

            // The count uses the same conditions as the page query, so the total reflects all
            // matches, not just this page.
            msg.setCount(_platformUserLogic.getWhereCount(PlatformUserEntity.class, where));
            List<PlatformUserEntity> userList = _platformUserLogic.findWhere(PlatformUserEntity.class, where, pageNum, pageSize);


            // Each user becomes a view. Only the first role link is shown, and it is left out when
            // that role id no longer resolves.
            for (PlatformUserEntity user : userList) {
                PlatformUserView view = new PlatformUserView(user);
                List<PlatformUserRoleLinkEntity> roleusers = _platformUserLogic.findUserRoles(user.getId());
                if (roleusers != null && roleusers.size() > 0) {
                    PlatformUserRoleLinkEntity userRole = roleusers.get(0);
                    PlatformRoleEntity role = _sysRoleLogic.get(userRole.getRoleId());
                    if (role != null) {
                        view.setRole(new PlatformRoleView(role));
                    }
                }
                msg.getData().add(view);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @POST
    @Path("user/delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.bpartners.user.del")
    @PermissionName("商业合作伙伴的用户-删除")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            boolean check = checkLogin(loginUser, msg);
            if (!check) {
                return msg;
            }
            // Only callers whose own org type is business partner may delete users.
            if (loginUser.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-11L);
                msg.setMsg("权限不够");
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");
            if (id == null) {
                msg.setCode(-11L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            // The id must name an existing user, otherwise -111 is returned.
            PlatformUserEntity delUser = _platformUserLogic.get(id);
            if (delUser == null) {
                msg.setCode(-111L);
                msg.setMsg("用户不存在");
                return msg;
            }
            // Self-deletion is refused.
            if (delUser.getId().longValue() == loginUser.getId().longValue()) {
                msg.setCode(-11L);
                msg.setMsg("不能删除自己的账号");
                return msg;
            }
            // The target must share both orgId and orgType with the caller, so a partner user can
            // only remove accounts of their own organisation.
            if (delUser.getOrgId().longValue() != loginUser.getOrgId().longValue()
                    || delUser.getOrgType().intValue() != loginUser.getOrgType().intValue()) {
                msg.setCode(-20L);
                msg.setMsg("权限不够");
                return msg;
            }
            // The user's cache entries are cleared before the database row is deleted.
            _globalService.cleanCache(delUser);
            _platformUserLogic.delete(delUser);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @Path("user/save")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = "org.bpartners.user.edit")
    @PermissionName("商业合作伙伴的用户-编辑")
    public MsgResponse save(@Context HttpRequest request,
                            @HeaderParam("Authorization") String token,
                            String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");


        // An empty body is rejected with -1 before the token is even looked up.
        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            boolean check = checkLogin(loginUser, msg);
            if (!check) {
                return msg;
            }
            PlatformUserView view = JSONObject.parseObject(dataJson, PlatformUserView.class);
            Long id = view.getId();
            PlatformUserEntity userEntity = null;
            // A missing id means creation; any other id is treated as an edit of that existing
            // user.
            if (id == null) {//新增
                if (StringUtils.isEmpty(view.getName()) || StringUtils.isEmpty(view.getMobile())) {
                    msg.setCode(-10L);
                    msg.setMsg("缺少必要的用户信息,如电话，用户名称");
                    return msg;
                }
                if (StringUtils.isEmpty(view.getPassword())) {
                    msg.setCode(-10L);
                    msg.setMsg("请输入密码");
                    return msg;
                }
                // The plain password is hashed with SHAUtil after a fixed suffix is appended. The
                // edit path uses the same scheme, so passwords set either way are stored alike.
                String password2 = SHAUtil.encode(view.getPassword() + "2&32@13dUehfadfdds;dfaf");
                view.setPassword(password2);
                userEntity = view.toSaveEntity();
                // New accounts must be of the business-partner org type; any other or missing type
                // gives -10.
                if (userEntity.getOrgType() == null || userEntity.getOrgType() != OrgTypeEnum.businessPartners.getIndex()) {
                    msg.setCode(-10L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                // The new user inherits the caller's corpId and starts enabled, non-system, with
                // loginCount 1 and both timestamps set to now.
                userEntity.setCorpId(loginUser.getCorpId());
                userEntity.setNstatus(1);
                userEntity.setIsSystem(0);
                userEntity.setCreateTime(System.currentTimeMillis());
                userEntity.setLoginCount(1L);
                userEntity.setLastLoginTime(System.currentTimeMillis());

                String promotionCode = _platformUserLogic.genPromotionCode();
                userEntity.setPromotionCode(promotionCode);
                //查询用是否已经存在了
                PlatformUserEntity exitUser = _platformUserLogic.getUserByMobile(userEntity.getMobile());
                // A mobile number may belong to only one user, so an existing match returns -200
                // and nothing is saved.
                if (exitUser != null) {
                    msg.setCode(-200L);
                    msg.setMsg("用户" + userEntity.getMobile() + "已经存在");
                    return msg;
                }
                userEntity = _platformUserLogic.save(userEntity);

                // A null result from save is reported as -20, "create failed".
                if (userEntity == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }
                msg.setData(new PlatformUserView(userEntity));
                return msg;
            }
            // Edit path: the target must exist and share orgId and orgType with the caller.
            // Objects.equals keeps null values from throwing.
            userEntity = _platformUserLogic.get(id);
            if (userEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("用户不存在");
                return msg;
            }
            if (!Objects.equals(userEntity.getOrgId(), loginUser.getOrgId())
                    || !Objects.equals(userEntity.getOrgType(), loginUser.getOrgType())) {
                msg.setCode(-20L);
                msg.setMsg("权限不够");
                return msg;
            }

            // The password is cleared after copying the view's fields, so only a freshly hashed
            // value set below reaches update.
            view.updateEntity(userEntity);
            userEntity.setPassword(null);
            userEntity.setUpdateTime(System.currentTimeMillis());

            // Every successful edit also stamps the last login time and bumps loginCount; for
            // example, null becomes 1 and 5 becomes 6.
            userEntity.setLastLoginTime(System.currentTimeMillis());
            userEntity.setLoginCount(1 + (userEntity.getLoginCount() == null ? 0L : userEntity.getLoginCount()));

            // A new password is hashed only when the request supplies a non-empty one.
            if (StringUtils.isNotEmpty(view.getPassword())) {
                String password2 = SHAUtil.encode(view.getPassword() + "2&32@13dUehfadfdds;dfaf");
                userEntity.setPassword(password2);
            }
            long relt = _platformUserLogic.update(userEntity);

            // An update result below 1 is reported as -30, "update failed"; otherwise the preset
            // success code stands.
            if (relt >= 1L) {
            } else {
                msg.setCode(-30L);
                msg.setMsg("更新失败");
            }

        } catch (Exception e) {
            // The exception message is returned to the client as the response message.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
