/*
 * Serves the admin endpoints for platform users under one JAX-RS path: paged listing with filters,
 * lookup by id, create or edit, delete, and binding or unbinding a user's role. Each handler
 * builds a response whose code starts at 0 with an empty message and returns early with a negative
 * code when a check fails. Any exception caught in a handler's try block becomes the system-error
 * code, and the exception's message goes to the client. The list, delete and save handlers first
 * resolve the caller from the Authorization header through getUserByToken and checkLogin. User
 * rows go through the user logic, role links through the role logic, and organisation names
 * through the shop and corp logic.
 */
package com.obbedex.housekeeping.webapi.module.platform.user.controller.admin;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.SHAUtil;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformUserRoleLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.platform.permission.vo.PlatformUserRoleView;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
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

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 后台用户控制层
 * 
 */
@Path("/homekeepingmgr/sys/user") // 主路由地址
@Produces({ "application/json" })
@NettyController
@PermissionName("系统-系统用户")
public class SysUserController extends BaseController {

    // Shared by every handler: each catch block logs through it, and save writes one info line
    // after success.
    protected final static Logger logger = LoggerFactory.getLogger(SysUserController.class);

    // Used for role lookups and for reading, deleting and saving user-role link rows.
    @Inject
    private IPlatformRoleLogic sysRoleLogic;
    @Inject
    private IPlatformUserLogic sysUserLogic;
    // Only read: list uses it to fill organisation names, and save uses it to take the corp id for
    // corp users.
    @Inject
    private ICorpInfoLogic _corpLogic;
    @Inject
    protected IShopLogic _shopLogic;

    /**
     * 用户列表信息
     * 
     * @param request
     * @param cookie
     * @return
     */
    @POST
    @Path("findlist")
    @Produces("application/json")
    @RequiresPermissions("sys.user.view")
    @PermissionName("系统-用户查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
            String queryString) {
        // A code of 0 means success; the data list receives one view per matched user.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = this.getUserByToken(cookie);
            // When checkLogin returns false the response goes back as is, carrying whatever
            // checkLogin set on msg.
            if (!this.checkLogin(platformUser, msg)) {
                return msg;
            }

            // The body is raw JSON text; a body that does not parse into an object ends in the
            // catch block with the system-error code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE only when the key is absent, and
            // castToInt accepts a number or a numeric string; pageNum has no default and is passed
            // on as given.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            String name = queryObj.getString("name");
            String telephone = queryObj.getString("telephone");
            String no = queryObj.getString("no");
            String email = queryObj.getString("email");
            String mobile = queryObj.getString("mobile");

            Integer nstatus = queryObj.getInteger("nstatus");
            // Status defaults to 0, so a query without nstatus matches only users whose status is
            // 0; save creates users with status 1, so they appear here only when nstatus 1 is
            // sent.
            if (nstatus == null) {
                nstatus = 0;
            }

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");

            // name, telephone, email and mobile are matched with like, while nstatus, no, orgId
            // and orgType need equality; rows sort by orgType descending, then orgId descending.
            Wheres where = Wheres.where().like("name", name).like("telephone", telephone).equal("nstatus", nstatus)
                    .like("email", email).like("mobile", mobile).equal("no", no).equal("orgId", orgId)
                    .equal("orgType", orgType).orderDesc("orgType").orderDesc("orgId");


            // The count uses the same where as the page query, so it is the total number of
            // matches, not the size of this page.
            msg.setCount(this.sysUserLogic.getWhereCount(PlatformUserEntity.class, where));
            List<PlatformUserEntity> entityList = this.sysUserLogic.findWhere(PlatformUserEntity.class, where, pageNum,
                    pageSize);

            for (PlatformUserEntity entity : entityList) {
                PlatformUserView view = new PlatformUserView(entity);
                // An organisation name is filled only when the type is set and the id is positive;
                // types other than shop or corp leave it unset.
                if (entity.getOrgType() != null && entity.getOrgId() != null && entity.getOrgId() > 0) {
                    // getOrgType is unboxed for this comparison with the enum index, which is why
                    // the null check above must come first.
                    if (entity.getOrgType() == OrgTypeEnum.shop.getIndex()) {
                        ShopInfoEntity shop = this._shopLogic.get(entity.getOrgId());
                        if (shop != null) {
                            view.setOrgName(shop.getName());
                        }
                    } else if (entity.getOrgType() == OrgTypeEnum.corp.getIndex()) {
                        CorpInfoEntity corp = this._corpLogic.get(entity.getOrgId());
                        if (corp != null) {
                            view.setOrgName(corp.getName());
                        }

                    }
                }


                // Only the first link returned is shown as the user's role; userBind replaces a
                // user's links with a single one.
                List<PlatformUserRoleLinkEntity> list = this.sysRoleLogic.findRoleUsers(entity);
                if (list != null && list.size() > 0) {
                    Long roleId = list.get(0).getRoleId();
                    PlatformRoleEntity role = this.sysRoleLogic.get(roleId);
                    if (role != null) {
                        view.setRole(new PlatformRoleView(role));
                    }
                }

                msg.getData().add(view);
            }
            return msg;
        } catch (Exception e) {
            // The exception's own message is what the client receives in msg.
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    /**
     * 用户删除
     * 
     * @param request
     * @param bean
     * @return
     */
    @POST
    @Path("delete")
    @Produces("application/json")
    @RequiresPermissions("sys.user.edit")
    @PermissionName("系统-用户编辑")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
            PlatformUserView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        Long id = bean.getId();
        PlatformUserEntity loginUser1 = this.getUserByToken(cookie);
        if (!this.checkLogin(loginUser1, msg)) {
            return msg;
        }

        // A missing id returns -11 without touching storage.
        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformUserEntity platformUser = this.sysUserLogic.get(id);
            if (platformUser == null) {
                msg.setCode(-10L);
                msg.setMsg("权限不存在");
                return msg;
            }
            // Ids are compared as primitive longs, so equal ids match even when the Long objects
            // differ; this keeps the caller from deleting their own account.
            if (platformUser.getId().longValue() == loginUser1.getId().longValue()) {
                msg.setCode(-11L);
                msg.setMsg("不能删除自己");
                return msg;
            }

            // The user's role links are removed before the user row, so no link row is left
            // pointing at a deleted user.
            Wheres usrRoleWhere = Wheres.where().equal("userId", platformUser.getId()).orderDesc("id");

            this.sysRoleLogic.getUserRoleMapper().deleteWhere(PlatformUserRoleLinkEntity.class, usrRoleWhere);

            this.sysUserLogic.delete(platformUser);
            // The view is built from the entity loaded before deletion, so the response still
            // shows the removed user's fields.
            PlatformUserView view = new PlatformUserView(platformUser);
            msg.setData(view);

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    /**
     * 根据Id获取用户信息
     * 
     * @param request
     * @param bean
     * @return
     */
    @POST
    @Path("get")
    @Produces("application/json")
    @RequiresPermissions("sys.user.view")
    public MsgResponse get(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
            @QueryParam("orgId") Long orgId, @QueryParam("orgType") Integer orgType, PlatformUserView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        // Only the id in the body selects the user: -11 when it is missing, -111 when no user has
        // it.
        Long id = bean.getId();
        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformUserEntity entity = this.sysUserLogic.get(id);
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("权限不存在");
                return msg;
            }
            PlatformUserView view = new PlatformUserView(entity);
            msg.setData(view);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    /**
     * 用户新增或编辑
     * 
     * @param request
     * @param cookie
     * @param view
     * @return
     */
    @Path("save")
    @POST
    @Produces("application/json")
    @RequiresPermissions("sys.user.edit")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
            PlatformUserView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // A null body returns -1 before any login check.
        if (view == null) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }

        try {
            PlatformUserEntity loginUser1 = this.getUserByToken(cookie);
            if (!this.checkLogin(loginUser1, msg)) {
                return msg;
            }

            PlatformUserEntity userEntity = null;

            Long id = view.getId();
            // A null id means create; any other id means edit of an existing user.
            if (id == null) {
                // Create requires name, mobile, orgId, orgType and password, checked in that
                // order; the first missing one decides the returned code.
                if (StringUtils.isEmpty(view.getName()) || StringUtils.isEmpty(view.getMobile())) {
                    msg.setCode(-10L);
                    msg.setMsg("缺少必要的用户信息,如电话，用户名称");
                    return msg;
                }
                if (view.getOrgId() == null || view.getOrgType() == null) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }
                if (StringUtils.isEmpty(view.getPassword())) {
                    msg.setCode(-10L);
                    msg.setMsg("请输入密码");
                    return msg;
                }

                // The stored hash is SHAUtil over the plain password with a fixed suffix appended;
                // the edit branch uses the same suffix, so both paths give comparable hashes.
                String password2 = SHAUtil.encode(view.getPassword() + "2&32@13dUehfadfdds;dfaf");
                view.setPassword(password2);

                CorpInfoEntity corpInfo = null;
                // Corp info is loaded only for corp users; for any other type corpId is set to 0
                // below.
                if (view.getOrgType() == OrgTypeEnum.corp.getIndex()) {
                    corpInfo = this._corpLogic.get(view.getOrgId());
                }

                // The promotion code is generated before the duplicate check, so a rejected mobile
                // still consumes one generation.
                String promotionCode = this.sysUserLogic.genPromotionCode();
                userEntity = view.toSaveEntity();

                // Mobile and telephone fill each other when only one is set: mobile empty and
                // telephone "123" gives mobile "123"; mobile set and telephone empty copies mobile
                // into telephone.
                if (StringUtils.isEmpty(userEntity.getMobile()) && StringUtils.isNotEmpty(view.getTelephone())) {
                    userEntity.setMobile(view.getTelephone());
                } else if (StringUtils.isNotEmpty(userEntity.getMobile()) && StringUtils.isEmpty(view.getTelephone())) {
                    userEntity.setTelephone(view.getMobile());
                }

                // A new user starts with status 1 and a login count of 1, with create, update and
                // last-login times all set to now.
                userEntity.setNstatus(1);
                userEntity.setCreateTime(System.currentTimeMillis());
                userEntity.setUpdateTime(System.currentTimeMillis());
                userEntity.setLastLoginTime(System.currentTimeMillis());
                userEntity.setLoginCount(1L);
                userEntity.setOrgId(view.getOrgId());
                userEntity.setOrgType(view.getOrgType());
                if (corpInfo != null) {
                    userEntity.setCorpId(corpInfo.getId());
                } else {
                    userEntity.setCorpId(0L);
                }
                userEntity.setPromotionCode(promotionCode);

                // Duplicates are detected by the mobile sent in the request; a match returns -100
                // and nothing is saved.
                PlatformUserEntity oldUser = this.sysUserLogic.getUserByMobile(view.getMobile());
                if (oldUser != null) {
                    msg.setCode(-100L);
                    msg.setMsg("电话:" + userEntity.getMobile() + "已经存在");
                    return msg;
                }

                userEntity.setCreateTime(System.currentTimeMillis());
                userEntity.setLoginCount(1L);
                userEntity.setLastLoginTime(System.currentTimeMillis());

                // The creator is recorded as the logged-in caller with the sys user type, and
                // deleteTime 0 is set explicitly.
                userEntity.setCreateUserId(loginUser1.getId());
                userEntity.setCreateUserType(UserTypeEnum.sys.getIndex());
                userEntity.setDeleteTime(0L);
                // A null result from save returns -20; otherwise the id is taken from the saved
                // entity.
                PlatformUserEntity newUser = this.sysUserLogic.save(userEntity);
                if (newUser == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }
                id = newUser.getId();
            } else {
                // Edit loads the stored user first and returns -20 when no user has that id.
                userEntity = sysUserLogic.get(id);
                if (userEntity == null) {
                    msg.setCode(-20L);
                    msg.setMsg("用户不存在");
                    return msg;
                }

                // The view's fields are applied onto the stored entity first, so the bookkeeping
                // fields set below override whatever it copied.
                view.updateEntity(userEntity);

                userEntity.setUpdateTime(System.currentTimeMillis());
                userEntity.setLastLoginTime(System.currentTimeMillis());
                // The login count grows by one on each edit, with null read as 0: null becomes 1,
                // 4 becomes 5.
                userEntity.setLoginCount(1l + (userEntity.getLoginCount() == null ? 0L : userEntity.getLoginCount()));
                // The same mobile and telephone mirroring as create, with the two cases tested in
                // the opposite order.
                if (StringUtils.isNotEmpty(userEntity.getMobile()) && StringUtils.isEmpty(view.getTelephone())) {
                    userEntity.setTelephone(view.getMobile());
                } else if (StringUtils.isEmpty(userEntity.getMobile()) && StringUtils.isNotEmpty(view.getTelephone())) {
                    userEntity.setMobile(view.getTelephone());
                }

                // The password is re-hashed only when a new one is sent; an empty one keeps the
                // stored hash.
                if (StringUtils.isNotEmpty(view.getPassword())) {
                    String password2 = SHAUtil.encode(view.getPassword() + "2&32@13dUehfadfdds;dfaf");
                    userEntity.setPassword(password2);
                }


                // update returns a count, and anything below 1 is reported as -30.
                long relt = sysUserLogic.update(userEntity);
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }
                // The cache is cleared only after a successful edit; the create path does not call
                // it.
                this._globalService.cleanCache(userEntity);
            }
            // only the id is logged so the password hash never reaches the log
            logger.info("saved user id: " + userEntity.getId());
            // The response view is built from the saved entity, so it reflects the hashed password
            // and every field set above.
            msg.setData(new PlatformUserView(userEntity));
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }


    /**
     * 用户绑定
     * 
     * @param request
     * @param cookie
     * @param bean
     * @return
     */
    @POST
    @Path("user/bind")
    @Produces("application/json")
    @RequiresPermissions("sys.user.edit")
    public MsgResponse userBind(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
            PlatformUserRoleView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {

            // Both ids must be positive; null, zero or negative values return -100.
            if (bean.getRoleId() == null || bean.getRoleId() <= 0 || bean.getUserId() == null
                    || bean.getUserId() <= 0) {
                msg.setCode(-100L);
                msg.setMsg("请求参数错误");
                return msg;
            }

            PlatformRoleEntity role = this.sysRoleLogic.get(bean.getRoleId());
            Integer roleType = role == null ? null : role.getOrgType();

            // A missing role, or a role without an organisation type, returns -120 before any link
            // changes.
            if (role == null || roleType == null) {
                msg.setCode(-120L);
                msg.setMsg("角色不存在");
                return msg;
            }

            PlatformUserRoleLinkEntity param = new PlatformUserRoleLinkEntity();
            param.setUserId(bean.getUserId());

            // Every existing link of the user is deleted before the new one is saved, so binding
            // replaces the user's roles instead of adding one; each delete is a separate call, so
            // a failure partway leaves some links removed and no new one saved.
            List<PlatformUserRoleLinkEntity> roleusers = this.sysRoleLogic.findRoleUsers(param);
            for (PlatformUserRoleLinkEntity item : roleusers) {
                this.sysRoleLogic.deleteUser(item);
            }

            PlatformUserRoleLinkEntity entity = new PlatformUserRoleLinkEntity();
            entity.setRoleId(bean.getRoleId());
            entity.setUserId(bean.getUserId());
            this.sysRoleLogic.saveRoleUser(entity);

            // The request bean is echoed back as the response data.
            msg.setData(bean);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    /**
     * 用户解除角色绑定
     * 
     * @param request
     * @param cookie
     * @param bean
     * @return
     */
    @POST
    @Path("user/delete")
    @Produces("application/json")
    @RequiresPermissions("sys.user.edit")
    public MsgResponse userDelete(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
            PlatformUserRoleView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // Only the user id is checked here, and it must be positive; no role id is needed.
            if (bean.getUserId() == null || bean.getUserId() <= 0) {
                msg.setCode(-100L);
                msg.setMsg("请求参数错误");
                return msg;
            }

            PlatformUserRoleLinkEntity param = new PlatformUserRoleLinkEntity();
            param.setUserId(bean.getUserId());

            // Every role link of the user is removed while the user row stays; a user with no
            // links still gets "success".
            List<PlatformUserRoleLinkEntity> roleusers = this.sysRoleLogic.findRoleUsers(param);
            for (PlatformUserRoleLinkEntity entity : roleusers) {
                this.sysRoleLogic.deleteUser(entity);
            }
            msg.setData("success");
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }
}
