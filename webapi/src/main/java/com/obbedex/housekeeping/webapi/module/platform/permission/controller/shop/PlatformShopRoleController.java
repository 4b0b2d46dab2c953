/*
 * Serves JSON POST endpoints under the shop role path: listing the shop-type roles available to
 * the caller's company, and binding or unbinding a shop role for a user. The caller is resolved
 * from the Authorization header, then _orgLogic.getOrgCorpInfo maps the caller, and when binding
 * also the target user, to a company that scopes the work. Roles with corpId 0 are listed
 * alongside the company's own roles. Responses carry code 0 on success, negative codes for
 * rejected requests and AppConstant.RESPONSE_CODE_SYS_ERROR when an exception is caught.
 */
package com.obbedex.housekeeping.webapi.module.platform.permission.controller.shop;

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
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Objects;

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

@Path("/homekeepingmgr/sys/shop/role")
@Produces({"application/json"})
@NettyController
@PermissionName(value = "系统-权限管理")
public class PlatformShopRoleController extends BaseController {
    protected static final Logger logger = LoggerFactory.getLogger(PlatformShopRoleController.class);

    // Role lookups, counts and paged searches for shop roles.
    @Inject
    private IPlatformRoleLogic sysRoleLogic;

    // Loads users and reads, deletes and saves their role links.
    @Inject
    private IPlatformUserLogic sysUserLogic;

    @POST
    @Path("findlist")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("sys.shoprole.view")
    @PermissionName(value = "门店-角色查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The body is parsed before the login check; pageSize defaults to
            // AppConstant.PAGE_MAX_SIZE when absent and pageNum may stay null.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize",AppConstant.PAGE_MAX_SIZE));
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // The caller is mapped to a company through getOrgCorpInfo, so a user whose
            // organisation cannot be traced to a company gets -100.
            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(loginUser);
            if (corpInfo == null) {
                msg.setCode(-100L);
                msg.setMsg("您的账号有误，请联系管理员");
                return msg;
            }

            String name = queryObj.getString("name");
            Integer nstatus = queryObj.getInteger("nstatus");
            // A missing nstatus defaults to 0, so without a filter only roles with nstatus 0 are
            // listed.
            if (nstatus == null) {
                nstatus = 0;
            }
            // orgType is fixed to shop, and the corp clause is ANDed as one group: for company 7,
            // roles with corpId 7 or 0 match.
            Wheres where = Wheres.where().like("name", name)
                    .equal("nstatus", nstatus)
                    .equal("orgType", OrgTypeEnum.shop.getIndex())
                    .orderDesc("id");
            where = where.and(Wheres.where().equal("corpId", corpInfo.getId()).orEqual("corpId", 0));
            // Count and page share one where, so the total matches the rows being paged.
            msg.setCount(sysRoleLogic.getWhereCount(PlatformRoleEntity.class, where));
            List<PlatformRoleEntity> entityList = sysRoleLogic.findWhere(PlatformRoleEntity.class, where, pageNum, pageSize);
            for (PlatformRoleEntity entity : entityList) {
                PlatformRoleView view = new PlatformRoleView(entity);
                msg.getData().add(view);
            }
            return msg;
        } catch (Exception e) {
            // Any failure, including a body that is not valid JSON, is logged and answered as a
            // system error with the exception message.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    // Replaces a user's shop role links: bind=1 deletes every existing link and saves one for
    // bean.roleId, any other value (null becomes 0) only deletes them.
    @POST
    @Path("bind")
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions("sys.shopuser.edit")
    @PermissionName(value = "门店-用户编辑")
    public MsgResponse userBind(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, @QueryParam("bind") Integer bindtype, PlatformUserRoleView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        if (bindtype == null) {
            bindtype = 0;
        }
        // Rejected before the try and the login check; the bean must carry an orgId and declare
        // shop type.
        if (bean == null || (bean.getOrgId() == null) || bean.getOrgType() == null || bean.getOrgType().intValue() != OrgTypeEnum.shop.getIndex()) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            CorpInfoEntity corpInfo = _orgLogic.getOrgCorpInfo(loginUser);
            if (corpInfo == null) {
                msg.setCode(-100L);
                msg.setMsg("您的账号有误，请联系管理员");
                return msg;
            }
            // Only userId is required up front; roleId is checked later and only when binding.
            if (bean.getUserId() == null || bean.getUserId() < 1) {
                msg.setCode(-100L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            // The target user must resolve to the same company as the caller; a missing user and a
            // user of another company both get -120. Objects.equals tolerates a null company id.
            PlatformUserEntity user = (PlatformUserEntity) sysUserLogic.get(bean.getUserId());
            CorpInfoEntity userCorp = user == null ? null : _orgLogic.getOrgCorpInfo(user);
            if (user == null || userCorp == null || !Objects.equals(userCorp.getId(), corpInfo.getId())) {
                msg.setCode(-120L);
                msg.setMsg("用户不存在");
                return msg;
            }
            // The role is checked before the deletes below, so a bad roleId leaves the user's
            // current links untouched; it must exist and be of shop type.
            if (bindtype == 1) {
                PlatformRoleEntity role = (PlatformRoleEntity) sysRoleLogic.get(bean.getRoleId());
                if (role == null || role.getOrgType().intValue() != OrgTypeEnum.shop.getIndex()) {
                    msg.setCode(-110L);
                    msg.setMsg("角色不存在");
                    return msg;
                }
            }
            // All current links are removed, leaving the user with none unless bind=1 adds one
            // next.
            List<PlatformUserRoleLinkEntity> usrRoleList = sysUserLogic.findUserRoles(bean.getUserId());
            if (usrRoleList != null && usrRoleList.size() > 0) {
                for (PlatformUserRoleLinkEntity userRole : usrRoleList) {
                    sysUserLogic.deleteUserRole(userRole);
                }
            }
            // Saves the single new link with the role validated above.
            if (bindtype == 1) {
                PlatformUserRoleLinkEntity entity = new PlatformUserRoleLinkEntity();
                entity.setUserId(bean.getUserId());
                entity.setRoleId(bean.getRoleId());
                sysUserLogic.saveUserRole(entity);
            }
            // The data returned is the target user's view.
            msg.setData(new PlatformUserView(user));
            return msg;
        } catch (Exception e) {
            // Lookup or save failures are logged and answered as a system error with the exception
            // message.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }
}
