/*
 * Serves JSON endpoints under the path below that list permissions, permission categories and menu
 * functions, save or delete function entries, and replace a role's permission or function
 * bindings. Each method starts from a success response (code 0, empty message) and returns early
 * with a negative code when a validation fails. It does its work through the _permissionLogic,
 * _sysFunctionLogic, _roleLogic and _globalService fields that BaseController supplies. Any
 * exception is logged and turned into AppConstant.RESPONSE_CODE_SYS_ERROR with the exception text
 * as the message. The two bind endpoints delete every existing link for the role before inserting
 * new ones, so the submitted list replaces the old bindings rather than adding to them.
 */
package com.obbedex.housekeeping.webapi.module.platform.permission.controller.admin;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.beust.jcommander.internal.Lists;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformFunctionEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformPermissionEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleFuncsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRolePermissionLinkEntity;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.PermissionUtil;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformFuncView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformPermissionView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleFuncsView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRolePermissionView;
import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformRoleView;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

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

@Path("/homekeepingmgr/sys/permission")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("系统-权限管理")
public class PlatformPermissionController extends BaseController {
    /**
     * Shared by every endpoint, and used only to log exceptions and skipped bind ids.
     */
    protected static final Logger logger = LoggerFactory.getLogger(PlatformPermissionController.class);

    /**
     * 获取权限列表
     *
     * @return MsgResponse
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("sys.permission.view")
    @PermissionName("系统-权限列表查看")
    public MsgResponse permissionlist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        // Code 0 with an empty message means success; only the catch block below replaces these
        // defaults.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // The body must be a JSON object; anything else makes parsing or the lookups below
            // throw, and the catch reports that as a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String permission = queryObj.getString("permission");
            Integer nstatus = queryObj.getInteger("nstatus");
            // When nstatus is missing only status 0 rows are listed, so a caller must send nstatus
            // explicitly to see rows with any other status.
            if (nstatus == null) {
                nstatus = 0;
            }
            // Results are sorted by name descending, with id descending breaking ties between
            // equal names.
            Wheres where = Wheres.where().like("permission", permission).equal("nstatus", nstatus).orderDesc("name").orderDesc("id");
            // The count uses the same filter as the list query, so the reported total describes
            // the rows selected below.
            msg.setCount(_permissionLogic.getWhereCount(PlatformPermissionEntity.class, where));
            List<PlatformPermissionEntity> entityList = _permissionLogic.findWhere(PlatformPermissionEntity.class, where, null, null);
            for (PlatformPermissionEntity entity : entityList) {
                PlatformPermissionView view = new PlatformPermissionView(entity);
                msg.getData().add(view);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * 获取权限分类列表
     *
     * @return MsgResponse
     */
    @POST
    @Path("category/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("sys.permission.view")
    @PermissionName("系统-权限列表查看")
    public MsgResponse getpermissionCategorylist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // pageNum stays null when absent, while a missing pageSize falls back to
            // AppConstant.PAGE_MAX_SIZE; castToInt accepts a number or a numeric string.
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            // The filter is fixed to status 0 and ignores any other fields in the request body.
            Wheres where = Wheres.where().equal("nstatus", 0).orderDesc("name");
            // Selects only the category column and groups by it, so each returned entity stands
            // for one distinct category rather than one permission row.
            List<PlatformPermissionEntity> entityList = _permissionLogic.getDao().getWhereEntityWithGroupBy(PlatformPermissionEntity.class, where, null,
                    " category as category ", "group by category", pageNum, pageSize);
            for (PlatformPermissionEntity entity : entityList) {
                PlatformPermissionView view = new PlatformPermissionView(entity);
                msg.getData().add(view);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    /**
     * 获取菜单列表 + 权限列表
     *
     * @param cookie authorization
     * @return MsgResponse
     */
    @POST
    @Path("menu/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("sys.permission.view")
    public MsgResponse menulist(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String name = queryObj.getString("name");
            String permission = queryObj.getString("permission");
            Long orgType = queryObj.getLong("orgType");
            Integer nstatus = queryObj.getInteger("nstatus");
            if (nstatus == null) {
                nstatus = 0;
            }
            // Filters on name, permission, orgType and nstatus; orgType stays null when the key is
            // absent.
            Wheres where = Wheres.where().like("name", name).like("permission", permission).equal("orgType", orgType).equal("nstatus", nstatus).orderDesc("id");
            // The count covers every matching row before the visibility filter and tree building
            // below, so it counts rows, not tree nodes.
            msg.setCount(_sysFunctionLogic.getWhereCount(PlatformFunctionEntity.class, where));
            List<PlatformFunctionEntity> entityList = _sysFunctionLogic.findWhere(PlatformFunctionEntity.class, where, null, null);
            List<PlatformFuncView> viewList = Lists.newArrayList();
            for (PlatformFunctionEntity entity : entityList) {
                // Visible entries (isShow 1) are always kept, while hidden entries are kept only
                // under a positive parent; for example isShow 0 with parentId 5 is kept, but
                // isShow 0 with parentId 0 or null is dropped.
                if (entity.getIsShow() != null && entity.getIsShow() == 1) {
                    PlatformFuncView view = new PlatformFuncView(entity);
                    viewList.add(view);
                } else {
                    if (entity.getParentId() != null && entity.getParentId() > 0) {
                        PlatformFuncView view = new PlatformFuncView(entity);
                        viewList.add(view);
                    }
                }
            }
            // 组装成从根节点开始的菜单树
            PermissionUtil mt = new PermissionUtil();
            // Passes a fresh copy of viewList, so whatever getChildNodes does to its argument
            // leaves viewList unchanged; 0L is the parent id of the root level.
            List<PlatformFuncView> permissionsList = mt.getChildNodes(Lists.newArrayList(viewList), 0L);
            msg.getData().addAll(permissionsList);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    

    /**
     * 功能模块或者权限保存
     * @param cookie authorization
     * @param view 功能模块或者权限
     * @return MsgResponse
     */
    @Path("menu/save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("sys.permission.edit")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, PlatformFuncView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // A missing body gets -1 before the try block is entered.
        if (view == null) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            // The name is required for both create and update, and a missing name returns -10.
            if (StringUtils.isEmpty(view.getName())) {
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            }

            // An entry that is not shown as a menu (isShow 0) must carry a permission string,
            // otherwise -12.
            if (view.getIsShow() == 0 && StringUtils.isEmpty(view.getPermission())) {
                msg.setCode(-12L);
                msg.setMsg("权限错误");
                return msg;
            }
            Long id = view.getId();
            PlatformFunctionEntity parentFun = null;
            // The parent is loaded only for a positive parentId; a parentId of 0 or null means a
            // root entry.
            if (view.getParentId() != null && view.getParentId() > 0){
                parentFun = (PlatformFunctionEntity) _sysFunctionLogic.get(view.getParentId());
            }

            Integer orgType = view.getOrgType();
            // A child always takes its parent's org type; for example a view sending orgType 2
            // under a parent with orgType 1 is stored with 1.
            if(parentFun != null ){
                orgType = parentFun.getOrgType();
            }
            // A root entry must supply its own org type, because no parent exists to inherit one
            // from.
            if(orgType == null){
                msg.setCode(-10L);
                msg.setMsg("请选择功能模块属于哪个组织类型");
                return msg;
            }
            // Codes that OrgTypeEnum does not recognise come back as null and are rejected with
            // -10.
            OrgTypeEnum orgTypeValue = OrgTypeEnum.valueOf(orgType);
            if(orgTypeValue == null){
                msg.setCode(-10L);
                msg.setMsg("选择功能模块的组织类型不存在");
                return msg;
            }

            // A null id creates a new row; any other id updates the row with that id.
            if (id == null) {
                PlatformFunctionEntity entity = view.toSaveEntity();
                entity.setNstatus(0);//代表未删除
                // Creation and update times are both set to the current epoch milliseconds, so a
                // new row starts with equal timestamps.
                entity.setCreateTime(System.currentTimeMillis());
                entity.setUpdateTime(System.currentTimeMillis());
                entity.setOrgType(orgType);
                entity.setIsShow(view.getIsShow());
                entity.setPermission(view.getPermission());
                // Entries saved without a sort value get 100 as their sort order.
                if(entity.getSort() == null){
                    entity.setSort(100);
                }
 
                // The duplicate check runs only for entries that carry a permission. It matches on
                // name, parent and org type, so the same name under a different parent or org type
                // is allowed.
                if (StringUtils.isNotEmpty(entity.getPermission())) {
                    PlatformFunctionEntity param = new PlatformFunctionEntity();
                    param.setName(view.getName());
                    param.setParentId(view.getParentId());
                    param.setOrgType(orgType);
                    List<PlatformFunctionEntity> list = _sysFunctionLogic.find(param, null, null, null);
                    if (list != null && !list.isEmpty()) {
                        msg.setCode(-100L);
                        msg.setMsg("功能模块名 " + view.getName() + " 重复");
                        return msg;
                    }
                }
                
                // A null result from save is reported as -20.
                PlatformFunctionEntity newFuns = (PlatformFunctionEntity) _sysFunctionLogic.save(entity);
                if (newFuns == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }
            } else {
                // On update the resolved org type is forced onto the entity, so editing a child
                // cannot move it away from its parent's org type.
                PlatformFunctionEntity entity = view.toUpdateEntity();
                entity.setOrgType(orgType);
                entity.setUpdateTime(System.currentTimeMillis());
                // update returns the number of rows changed; 0, for example an id that matches no
                // row, returns -30 and skips the cache cleanup.
                long relt = _sysFunctionLogic.update(entity);
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }

               // 清除缓存
                _globalService.cleanCache(entity);
            }
            // Echoes the submitted view rather than the stored entity.
            msg.setData(view);
        } catch (Exception e) {
            // The exception is printed to standard error as well as logged.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    /**
     * 功能模块或者权限删除
     * @param cookie authorization
     * @param bean 功能模块或者权限
     * @return MsgResponse
     */
    @POST
    @Path("menu/delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("sys.permission.edit")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, PlatformFuncView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        Long id = bean.getId();
        // A missing id returns -11 before any lookup is made.
        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformFunctionEntity entity = (PlatformFunctionEntity) _sysFunctionLogic.get(id);
            // An id that matches no stored function returns -111.
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("权限不存在");
                return msg;
            }
            
            // Role-function links that point at this function are removed before the function
            // itself, so no role keeps a link to a deleted function.
            List<PlatformRoleFuncsLinkEntity> perroles = _permissionLogic.findRoleByFun(entity.getId());
            for (PlatformRoleFuncsLinkEntity rp : perroles) {
                _permissionLogic.deleteRoleFuncs(rp);
            }
            
            _sysFunctionLogic.delete(entity);
            // The response view is built from the entity loaded before deletion, so it carries the
            // removed row's data.
            PlatformFuncView view = new PlatformFuncView(entity);
            msg.setData(view);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    /**
     * 关联角色权限
     * @param cookie authorization
     * @param bean 权限
     * @return MsgResponse
     */
    @POST
    @Path("role/bind")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("sys.permission.edit")
    public MsgResponse roleBind(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, PlatformRolePermissionView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // Requires a positive role id and a non-empty permission id list; either missing gives
            // -100.
            if (bean.getRoleId() == null || bean.getRoleId() <= 0 || bean.getPermissionList() == null || bean.getPermissionList().isEmpty()) {
                msg.setCode(-100L);
                msg.setMsg("绑定的权限为空");
                return msg;
            }
            // The role must exist; this check runs before the 10000 check, so an unknown role id
            // always gets -120.
            PlatformRoleEntity role = (PlatformRoleEntity) _roleLogic.get(bean.getRoleId());
            if (role == null) {
                msg.setCode(-120L);
                msg.setMsg("角色不存在");
                return msg;
            }
            // Role id 10000 is refused with -130 and its links are left untouched.
            if (bean.getRoleId() == 10000) {
                msg.setCode(-130L);
                msg.setMsg("超级管理员，不需要自己绑定权限");
                return msg;
            }
            // Every existing permission link of the role is deleted first, so the role ends up
            // with exactly the permissions resolved from this request.
            List<PlatformRolePermissionLinkEntity> rolepers = _permissionLogic.findRolePersList(bean.getRoleId());
            for (PlatformRolePermissionLinkEntity item : rolepers) {
                _permissionLogic.deleteRolePers(item);
            }
            for (Long per : bean.getPermissionList()) {
                // Ids that do not resolve are logged and skipped; for example the list [3, 99]
                // with no permission 99 stores only one link.
                PlatformPermissionEntity perEntity = (PlatformPermissionEntity) _permissionLogic.get(per);
                if(perEntity == null){
                    logger.error(per + " 权限 不存在！！！");
                    continue;
                }
                PlatformRolePermissionLinkEntity rolePerLink = new PlatformRolePermissionLinkEntity();
                rolePerLink.setRoleId(role.getId());
                // The link stores the permission string taken from the permission entity, not its
                // numeric id.
                rolePerLink.setPermission(perEntity.getPermission());
                _permissionLogic.saveRolePermissionLink(rolePerLink);
            }
            // Responds with the role as loaded, not with the new bindings.
            msg.setData(new PlatformRoleView(role));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    /**
     * 关联角色功能
     * @param cookie authorization
     * @param bean 角色功能模块
     * @return MsgResponse
     */
    @POST
    @Path("funcs/bind")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("sys.permission.edit")
    public MsgResponse roleBindFuncs(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, PlatformRoleFuncsView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // Same preconditions as the permission bind, checked on the function id list instead;
            // either missing gives -100.
            if (bean.getRoleId() == null || bean.getRoleId() <= 0 || bean.getFuncsList() == null || bean.getFuncsList().isEmpty()) {
                msg.setCode(-100L);
                msg.setMsg("绑定的功能为空");
                return msg;
            }
            PlatformRoleEntity role = (PlatformRoleEntity) _roleLogic.get(bean.getRoleId());
            if (role == null) {
                msg.setCode(-120L);
                msg.setMsg("角色不存在");
                return msg;
            }
            // Role id 10000 is refused here as well, after the existence check.
            if (bean.getRoleId() == 10000) {
                msg.setCode(-130L);
                msg.setMsg("超级管理员，不需要自己绑定权限");
                return msg;
            }
            // All current function links of the role are removed, so the request list fully
            // replaces the old function bindings.
            List<PlatformRoleFuncsLinkEntity> rolepers = _permissionLogic.findRoleFuncsList(bean.getRoleId());
            for (PlatformRoleFuncsLinkEntity item : rolepers) {
                _permissionLogic.deleteRoleFuncs(item);
            }
            for (Long funcId : bean.getFuncsList()) {
                // Function ids that do not resolve are logged and skipped instead of failing the
                // whole bind.
                PlatformFunctionEntity funcEntity = (PlatformFunctionEntity) _sysFunctionLogic.get(funcId);
                if(funcEntity == null){
                    logger.error(funcId + " 功能！！！");
                    continue;
                }
                
                PlatformRoleFuncsLinkEntity entity = new PlatformRoleFuncsLinkEntity();
                entity.setRoleId(bean.getRoleId());
                // Unlike the permission bind, this link stores the function's numeric id.
                entity.setFunctionId(funcEntity.getId());
                _permissionLogic.saveRoleFuncsLink(entity);
            }
            // Returns the role view loaded before the links were rebuilt.
            msg.setData(new PlatformRoleView(role));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    
}
