/*
 * Serves the shop staff admin endpoints under one REST path: a paged list, a single lookup, a
 * create-or-edit save and a delete. Each endpoint checks its permission annotation, validates that
 * the request names a shop organisation, and always answers with a MsgResponse whose code is 0 on
 * success and negative on a handled failure. Users are read and written through the injected user
 * logic, and their roles through the role logic. A user's role is taken from its user-role link
 * rows, and only one role is ever put on the returned view.
 */
package com.obbedex.housekeeping.webapi.module.platform.user.controller.shop;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All four endpoints are POST handlers, and each catches any exception into a response with the
 * system-error code and the exception message, so callers never see a raised error.
 */
@Path("/homekeepingmgr/sys/shop/user")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class ShopUserController extends ApiBaseController {

    protected final static Logger logger = LoggerFactory.getLogger(ShopUserController.class);

    /**
     * Resolves the role ids found on user-role links and supplies the mapper used to delete those
     * links.
     */
    @Inject
    private IPlatformRoleLogic sysRoleLogic;

    /**
     * Handles user paging, counting, single reads, role-link lookup, saves, updates, deletes and
     * promotion-code generation.
     */
    @Inject
    private IPlatformUserLogic sysUserLogic;

    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "sys.shopuser.view")
    @PermissionName(value = "门店-用户查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // pageNum may stay null, and it is passed on to the paged query unchanged.
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent, and
            // castToInt accepts either a JSON number or a numeric string.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            String name = queryObj.getString("name");
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Both orgId and orgType are required, and orgType must equal the shop index, so users
            // of other organisation types cannot be listed here.
            if (orgId == null || orgType == null || orgType != OrgTypeEnum.shop.getIndex()) {
                msg.setCode(-10L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            ShopInfoEntity shop = _shopLogic.get(orgId);
            if (shop == null) {
                msg.setCode(-10L);
                msg.setMsg("门店不存在");
                return msg;
            }

            // The filter matches users by name, shop id and type with the highest id first. The
            // same Wheres object is reused for the total count below, so the page and the total
            // always agree on the filter.
            Wheres where = Wheres.where().like("userName", name).equal("orgId", orgId).equal("orgType", orgType).orderDesc("id");
            List<PlatformUserEntity> userList = sysUserLogic.findWhere(PlatformUserEntity.class, where, pageNum, pageSize);
            // With no rows the reply is still a success (code 0), with count 0 and an empty data
            // list.
            if (userList == null || userList.size() < 1) {
                msg.setCount(0L);
                return msg;
            }
            for (PlatformUserEntity user : userList) {
                PlatformUserView view = new PlatformUserView(user);
                List<PlatformUserRoleLinkEntity> roleusers = sysUserLogic.findUserRoles(user.getId());
                if (roleusers != null && roleusers.size() > 0) {
                    // Only the first link returned is used. If its role no longer resolves, the
                    // view is sent without a role rather than trying the other links.
                    PlatformUserRoleLinkEntity userRole = roleusers.get(0);
                    PlatformRoleEntity role = sysRoleLogic.get(userRole.getRoleId());
                    if (role != null) {
                        view.setRole(new PlatformRoleView(role));
                    }
                }
                msg.getData().add(view);
            }
            // count is the total across all pages, not the size of this page; for example, 23
            // matching users with pageSize 10 give 10 views on a full page and count 23.
            msg.setCount(sysUserLogic.getWhereCount(PlatformUserEntity.class, where));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @POST
    @Path("get")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "sys.shopuser.view")
    @PermissionName(value = "门店-用户查看")
    public MsgResponse get(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, PlatformUserView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        Long id = bean.getId();
        // Rejected with code -11 before any lookup when the id is missing or the org type is not
        // the shop type.
        if (id == null || bean.getOrgType() == null || bean.getOrgType() != OrgTypeEnum.shop.getIndex()) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformUserEntity entity = sysUserLogic.get(id);
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("用户不存在");
                return msg;
            }
            PlatformUserView view = new PlatformUserView(entity);
            List<PlatformUserRoleLinkEntity> roleusers = sysUserLogic.findUserRoles(entity.getId());
            // Links are tried in order until one resolves to an existing role, and the loop stops
            // there, so at most one role is attached.
            for (PlatformUserRoleLinkEntity item : roleusers) {
                Long roleId = item.getRoleId();
                PlatformRoleEntity role = sysRoleLogic.get(roleId);
                if (role != null) {
                    view.setRole(new PlatformRoleView(role));
                    break;
                }
            }
            msg.setData(view);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @POST
    @Path("save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "sys.shopuser.edit")
    @PermissionName(value = "门店-用户编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, PlatformUserView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // A null body or a non-shop organisation is refused with -1 before the name and mobile
        // checks, which use -10.
        if (view == null || view.getOrgId() == null || view.getOrgType() == null || view.getOrgType() != OrgTypeEnum.shop.getIndex()) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            if (StringUtils.isEmpty(view.getName()) || StringUtils.isEmpty(view.getMobile())) {
                msg.setCode(-10L);
                msg.setMsg("缺少必要的用户信息,如电话，用户名称");
                return msg;
            }
            Long id = view.getId();
            PlatformUserEntity userEntity = null;
            // A null id means create, and any other id means edit of an existing user in the same
            // shop.
            if (id == null) {
                if (StringUtils.isEmpty(view.getPassword())) {
                    msg.setCode(-10L);
                    msg.setMsg("请输入密码");
                    return msg;
                }
                // The raw password has a fixed string appended before SHAUtil encoding, and the
                // edit branch below uses the identical suffix. Stored values only compare equal if
                // both branches stay in step.
                String password2 = SHAUtil.encode(view.getPassword() + "2&32@13dUehfadfdds;dfaf");
                view.setPassword(password2);
                userEntity = view.toSaveEntity();
                // Mirrors one phone field into the other when only one is filled. For example, a
                // mobile with an empty telephone copies the mobile into telephone, and if both are
                // set neither changes.
                if (StringUtils.isEmpty(userEntity.getMobile()) && StringUtils.isNotEmpty(view.getTelephone())) {
                    userEntity.setMobile(view.getTelephone());
                } else if (StringUtils.isNotEmpty(userEntity.getMobile()) && StringUtils.isEmpty(view.getTelephone())) {
                    userEntity.setTelephone(view.getMobile());
                }
                // A new account starts with status 1, is not a system user, and is recorded as
                // having logged in once at creation time, in epoch milliseconds.
                userEntity.setNstatus(1);
                userEntity.setIsSystem(0);

                userEntity.setCreateTime(System.currentTimeMillis());
                userEntity.setLoginCount(1L);
                userEntity.setLastLoginTime(System.currentTimeMillis());

                String promotionCode = sysUserLogic.genPromotionCode();
                userEntity.setPromotionCode(promotionCode);

                // Uniqueness is checked by mobile number only. A clash returns -100 with the
                // mobile in the message, before anything is written.
                PlatformUserEntity exitUser = _platformUserLogic.getUserByMobile(userEntity.getMobile());
                if (exitUser != null) {
                    msg.setCode(-100L);
                    msg.setMsg("用户" + userEntity.getMobile() + "已经存在");
                    return msg;
                }

                // A null result from save is reported as -20 instead of being treated as success.
                PlatformUserEntity newUser = sysUserLogic.save(userEntity);
                if (newUser == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }
                id = newUser.getId();
            } else {
                userEntity = sysUserLogic.get(id);
                // Edits are refused unless the stored user belongs to the same org id and org type
                // as the request. A user from another shop gets the same "not found" answer as a
                // missing one.
                if (userEntity == null || !Objects.equals(userEntity.getOrgId(), view.getOrgId())
                        || !Objects.equals(userEntity.getOrgType(), view.getOrgType())) {
                    msg.setCode(-20L);
                    msg.setMsg("用户不存在");
                    return msg;
                }
                view.updateEntity(userEntity); //存在对设置password的情况,因此需要清空之前对密码信息
                userEntity.setUpdateTime(System.currentTimeMillis());
                // Each save through this endpoint adds one to the login count, and a null count is
                // treated as 0, so null becomes 1 and 4 becomes 5.
                userEntity.setLoginCount(1L + (userEntity.getLoginCount() == null ? 0 : userEntity.getLoginCount()));
                userEntity.setLastLoginTime(System.currentTimeMillis());
                // The password is only filled again when the request carries a non-empty one, so a
                // blank password in an edit is never encoded and stored.
                userEntity.setPassword(null);
                if (StringUtils.isNotEmpty(view.getPassword())) {
                    String password2 = SHAUtil.encode(view.getPassword() + "2&32@13dUehfadfdds;dfaf");
                    userEntity.setPassword(password2);
                }
                long relt = sysUserLogic.update(userEntity);
                // The update result is read as a row count, and anything below 1 is reported as
                // -30 with no cache clearing.
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }
                // The cache is cleared only after a successful update; the create branch does not
                // clear it.
                _globalService.cleanCache(userEntity);
            }
            // The request view itself is returned as the data on both the create and the edit
            // path.
            msg.setData(view);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    @POST
    @Path("user/delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "sys.shopuser.edit")
    @PermissionName(value = "门店-用户编辑")
    public MsgResponse userDelete(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, PlatformUserView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // All three identifiers are required. The org pair is later compared with the stored
            // user so that only a user of the named organisation can be removed.
            if (bean.getId() == null || bean.getOrgId() == null || bean.getOrgType() == null) {
                msg.setCode(-10L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            // The caller is resolved from the Authorization header value. When checkLogin returns
            // false, the response is returned as it stands at that point.
            PlatformUserEntity loginUser1 = getUserByToken(cookie);
            if (!checkLogin(loginUser1, msg)) {
                return msg;
            }
            PlatformUserEntity platformUser = sysUserLogic.get(bean.getId());
            if (platformUser == null || !Objects.equals(platformUser.getOrgId(), bean.getOrgId())
                    || !Objects.equals(platformUser.getOrgType(), bean.getOrgType())) {
                msg.setCode(-10L);
                msg.setMsg("没有该用户");
                return msg;
            }
            // The user's role links for this organisation are removed first, then the user record,
            // so no link rows are left pointing at the deleted user.
            Wheres usrRoleWhere = Wheres.where().equal("userId", platformUser.getId()).equal("orgId", bean.getOrgId()).
                    equal("orgType", bean.getOrgType()).orderDesc("id");
            sysRoleLogic.getUserRoleMapper().deleteWhere(PlatformUserRoleLinkEntity.class, usrRoleWhere);
            sysUserLogic.delete(platformUser);
            // The plain string "success" is the data on a completed delete.
            msg.setData("success");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

}
