/*
 * Serves three JSON POST endpoints under the company role path for a logged-in user whose
 * organisation is a company (corp): listing the roles that company may use, listing user-role
 * links, and binding or unbinding a role for a user. Each handler resolves the caller from the
 * Authorization header with BaseController's getUserByToken and checkLogin. It then checks that
 * the caller, and where given the target user and the role, belong to the caller's corp before
 * reading or writing. Roles with corpId 0 count as shared by every company, so both the list and
 * the bind check accept them next to the corp's own roles. Handlers answer with code 0 on success,
 * a negative code and message for a rejected request, and AppConstant.RESPONSE_CODE_SYS_ERROR with
 * the exception message when anything throws.
 */
package com.obbedex.housekeeping.webapi.module.platform.permission.controller.company;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.platform.permission.vo.PlatformUserRoleView;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/sys/company/role")
@Produces({"application/json"})
@NettyController
@PermissionName(value = "系统-权限管理")
public class PlatformCompanyRoleController extends BaseController {
    protected static final Logger logger = LoggerFactory.getLogger(PlatformCompanyRoleController.class);

    // Role lookups, counts, paged searches and the user-role mapper used by the list endpoints.
    @Inject
    private IPlatformRoleLogic sysRoleLogic;

    // Loads the CorpInfoEntity by id to confirm that the caller's company exists.
    @Inject
    ICorpInfoLogic _corpLogic;

    // Loads platform users and reads, deletes and saves their role links.
    @Inject
    private IPlatformUserLogic sysUserLogic;

    /**
     * 企业角色分页
     *
     * @param request     请求
     * @param cookie      cookie
     * @param queryString 查询条件
     * @return 查询结果
     */
    @POST
    @Path("findlist")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("sys.companyrole.view")
    @PermissionName(value = "企业-角色查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Starts as success; each rejected check overwrites code and message and returns this same
        // object, so the client gets a response body rather than an HTTP error.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            // The caller must be a corp-type user with a positive orgId; for example orgId 0, or a
            // shop-type user, gets -1 before any query runs.
            Long corpId = platformUser.getOrgId();
            if (corpId == null || corpId < 1 || platformUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("您不是企业客户");
                return msg;
            }
            // The orgId must also resolve to a stored company; an id with no record gets -2 with
            // the same message as the check above.
            CorpInfoEntity corpEntity = (CorpInfoEntity) _corpLogic.get(corpId);
            if (corpEntity == null) {
                msg.setCode(-2L);
                msg.setMsg("您不是企业客户");
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // pageNum may stay null; pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key
            // is absent, and castToInt also accepts a numeric string such as "20".
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // orgId and orgType only have to be present; the filter below is built from the
            // caller's corp, not from these values.
            if (orgId == null || orgType == null) {
                msg.setCode(-110L);
                msg.setMsg("企业不存在");
                return msg;
            }
            String name = queryObj.getString("name");
            Integer nstatus = queryObj.getInteger("nstatus");
            // name and nstatus are passed even when null, so how an empty filter behaves is up to
            // Wheres; orgType is fixed to corp so shop roles are not listed.
            Wheres where = Wheres.where().like("name", name)
                    .equal("nstatus", nstatus)
                    .equal("orgType", OrgTypeEnum.corp.getIndex())
                    .orderDesc("id");
            where = where.and(Wheres.where().equal("corpId", corpEntity.getId()).orEqual("corpId", 0));

            logger.info(queryString);
            // The count uses the same where as the page query, so the total matches the rows being
            // paged; paging applies only to findWhere.
            msg.setCount(sysRoleLogic.getWhereCount(PlatformRoleEntity.class, where));
            List<PlatformRoleEntity> entityList = sysRoleLogic.findWhere(PlatformRoleEntity.class, where, pageNum, pageSize);
            for (PlatformRoleEntity entity : entityList) {
                PlatformRoleView view = new PlatformRoleView(entity);
                msg.getData().add(view);
            }
            return msg;
        } catch (Exception e) {
            // Any failure, including a queryString that is not valid JSON, is logged and reported
            // as a system error carrying the exception message instead of propagating.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    /**
     * 用户角色关联分页
     *
     * @param request     请求
     * @param cookie      cookie
     * @param queryString 查询条件
     * @return 查询结果
     */
    @POST
    @Path("usrs")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("sys.companyrole.view")
    @PermissionName(value = "企业-角色查看")
    public MsgResponse getShopUser(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The body is parsed before the login check here, so a body that is not valid JSON is
            // answered as a system error even for a caller who is not logged in.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Missing orgId or orgType is rejected before any ownership check.
            if (orgId == null || orgType == null) {
                msg.setCode(-110L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The request must name the caller's own corp: both the caller's and the requested
            // orgType must be corp, and orgId must equal the caller's orgId; a corp user with
            // orgId 7 asking for orgId 8 gets -110.
            if (platformUser.getOrgType() == null || platformUser.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()
                    || orgType.intValue() != OrgTypeEnum.corp.getIndex() || !orgId.equals(platformUser.getOrgId())) {
                msg.setCode(-110L);
                msg.setMsg("参数错误");
                return msg;
            }
            // An optional userId narrows the list to one user, accepted only when that user's
            // corpId equals the caller's; a missing user or a user of another company gets -110.
            Long userId = queryObj.getLong("userId");
            if (userId != null) {
                PlatformUserEntity targetUser = (PlatformUserEntity) sysUserLogic.get(userId);
                if (targetUser == null || targetUser.getCorpId() == null || !targetUser.getCorpId().equals(platformUser.getCorpId())) {
                    msg.setCode(-110L);
                    msg.setMsg("参数错误");
                    return msg;
                }
            }
            // userId goes into the where even when null; orgId and orgType are passed separately
            // to getUserRoleList for the page query, while the count is taken from this where
            // alone.
            Wheres where = Wheres.where().equal("userId", userId)
                    .orderDesc("id");
            msg.setCount(sysRoleLogic.getUserRoleMapper().getCountWhere(PlatformUserRoleLinkEntity.class, where));
            List<PlatformUserRoleLinkEntity> entityList = sysRoleLogic.getUserRoleMapper().getUserRoleList(where, orgId, orgType, pageNum,
                    pageSize);
            // Each link is enriched with its user view and role view; a link whose user or role
            // does not load is still returned with that view left unset, at the cost of two
            // lookups per row.
            for (PlatformUserRoleLinkEntity entity : entityList) {
                PlatformUserRoleView view = new PlatformUserRoleView(entity);
                PlatformUserEntity platformUser1 = (PlatformUserEntity) sysUserLogic.get(entity.getUserId());
                if (platformUser1 != null) {
                    view.setUserView(new PlatformUserView(platformUser1));
                }
                PlatformRoleEntity role = (PlatformRoleEntity) sysRoleLogic.get(entity.getRoleId());
                if (role != null) {
                    view.setRoleView(new PlatformRoleView(role));
                }
                msg.getData().add(view);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    // Replaces the target user's role links: bind=1 removes every existing link and then saves one
    // for bean.roleId, while any other value (null becomes 0) only removes them. The role, the
    // caller's corp and the target user are all validated first, even when unbinding.
    @POST
    @Path("bind")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("sys.companyuser.edit")
    @PermissionName(value = "企业-用户编辑")
    public MsgResponse userBind(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, @QueryParam("bind") Integer bindtype, PlatformUserRoleView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        if (bindtype == null) {
            bindtype = 0;
        }
        // Checked before the try and before the login check, so an incomplete bean gets -1 whoever
        // sends it.
        if (bean == null || (bean.getOrgId() == null) || bean.getOrgType() == null) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // Both ids must be positive and the bean must declare corp type; for example roleId 0
            // or a shop-type bean gets -100.
            if (bean.getRoleId() == null || bean.getRoleId() <= 0 || bean.getUserId() == null || bean.getUserId() <= 0 || bean.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-100L);
                msg.setMsg("请求参数错误");
                return msg;
            }

            PlatformRoleEntity role = (PlatformRoleEntity) sysRoleLogic.get(bean.getRoleId());
            if (role == null) {
                msg.setCode(-120L);
                msg.setMsg("角色不存在");
                return msg;
            }
            // The company comes from the caller's corpId, not from bean.orgId.
            CorpInfoEntity corp = (CorpInfoEntity) _corpLogic.get(loginUser.getCorpId());
            if (corp == null) {
                msg.setCode(-120L);
                msg.setMsg("不是该公司用户");
                return msg;
            }
            // A role of another org type, such as a shop role, cannot be bound through this
            // endpoint.
            if (role.getOrgType().intValue() != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-101L);
                msg.setMsg("角色与公司类型不匹配");
                return msg;
            }
            // A role is usable when its corpId is 0 (shared) or equals the caller's corp id, and a
            // null corpId is rejected; for corp 7, corpId 0 and 7 pass while 9 gets -120.
            if (role.getCorpId() == null || (role.getCorpId().longValue() != 0L && !role.getCorpId().equals(corp.getId()))) {
                msg.setCode(-120L);
                msg.setMsg("角色不存在");
                return msg;
            }
            PlatformUserEntity user = (PlatformUserEntity) sysUserLogic.get(bean.getUserId());
            if (user == null) {
                msg.setCode(-130L);
                msg.setMsg("用户不存在");
                return msg;
            }
            // The target user must share the caller's corpId, which keeps a company from changing
            // the roles of another company's users.
            if (user.getCorpId() == null || !user.getCorpId().equals(loginUser.getCorpId())) {
                msg.setCode(-130L);
                msg.setMsg("不是该公司用户");
                return msg;
            }
            // Every existing link is deleted one at a time before any insert, so the user is left
            // with no role unless bind=1 saves one below.
            List<PlatformUserRoleLinkEntity> usrRoleList = sysUserLogic.findUserRoles(bean.getUserId());
            if (usrRoleList != null && usrRoleList.size() > 0) {
                for (PlatformUserRoleLinkEntity userRole : usrRoleList) {
                    sysUserLogic.deleteUserRole(userRole);
                }
            }
            if (bindtype == 1) {
                PlatformUserRoleLinkEntity entity = new PlatformUserRoleLinkEntity();
                entity.setRoleId(bean.getRoleId());
                entity.setUserId(bean.getUserId());
                sysUserLogic.saveUserRole(entity);
            }
            // The data returned is the target user's view, not the new link.
            msg.setData(new PlatformUserView(user));
            return msg;
        } catch (Exception e) {
            // Failures after the bean check, including lookup or save errors, are logged and
            // answered as a system error with the exception message.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }
}
