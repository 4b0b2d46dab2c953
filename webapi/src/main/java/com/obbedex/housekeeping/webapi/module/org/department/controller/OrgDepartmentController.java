/*
 * Serves POST JSON endpoints under /homekeepingmgr/department that list, fetch, delete and create
 * or update organisation departments. Each handler starts its response with code 0 and an empty
 * message, resolves the caller from the Authorization header through getUserByToken and
 * checkLogin, and returns early with a negative code when input is bad or a record is missing.
 * Department storage goes through the injected department logic, and the role logic only confirms
 * that a given role id exists. Any exception inside a handler's try block is logged, then reported
 * as AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message. Delete and save both clear
 * the cached entry of the department they changed.
 */
package com.obbedex.housekeeping.webapi.module.org.department.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.department.OrgDepartmentEntity;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformRoleEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.bp.controller.BPartnersInfoController;
import com.obbedex.housekeeping.webapi.module.org.department.vo.OrgDepartmentVO;
import com.obbedex.housekeeping.webapi.module.org.vo.CorpInfoView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.department.logic.IOrgDepartmentDBLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformRoleLogic;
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

@Path("/homekeepingmgr/department")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("公司部门管理")
public class OrgDepartmentController extends ApiBaseController {

    /**
     * Static logger shared by every handler's catch block, which records the exception message
     * together with its stack trace.
     */
    protected final static Logger logger = LoggerFactory.getLogger(BPartnersInfoController.class);

    /**
     * Department logic used here for counting, paged queries, lookup by id, lookup by org, type
     * and name, save, update and delete.
     */
    @Inject
    private IOrgDepartmentDBLogic _orgDepartmentLogic;

    /**
     * Role logic, used only by save to check that a supplied role id points to an existing role.
     */
    @Inject
    IPlatformRoleLogic _roleLogic;

    /**
     * Returns one page of departments plus the total match count, filtered by orgType, orgId and a
     * name pattern taken from the JSON body.
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.department.view")
    @PermissionName("组织部门查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        // Code 0 with an empty message is the success state; every failure branch below overwrites
        // both before returning.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            // When checkLogin reports false, msg is returned with whatever checkLogin wrote into
            // it.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // A malformed or absent body ends in the catch block below and yields the system-error
            // code.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // The default applies only when the key is absent, and castToInt also accepts numeric
            // strings, so {"pageNum":2,"pageSize":"20"} gives pageSize 20, while {"pageNum":2}
            // gives AppConstant.PAGE_MAX_SIZE.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            // Of the query fields, only a missing orgType is rejected, with code -1.
            if (orgType == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            String name = queryObj.getString("name");
            // One filter drives both the count and the page query, so the total describes the same
            // criteria as the listed rows, newest id first.
            Wheres where = Wheres.where()
                    .equal("orgType", orgType)
                    .equal("orgId", orgId)
                    .like("name", name)
                    .orderDesc("id");
            // The count covers all pages, not just the rows returned in this response.
            msg.setCount(_orgDepartmentLogic.getWhereCount(OrgDepartmentEntity.class, where));
            List<OrgDepartmentEntity> entityList = _orgDepartmentLogic.findWhere(OrgDepartmentEntity.class, where, pageNum, pageSize);
            // Each entity is wrapped in an OrgDepartmentVO and appended to the response's data
            // list.
            for (OrgDepartmentEntity entity : entityList) {
                OrgDepartmentVO view = new OrgDepartmentVO(entity);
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
     * Deletes a department by id from the JSON body, but refuses while any platform user is still
     * assigned to it.
     */
    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.department.edit")
    @PermissionName("组织部门编辑")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");
            // A missing id returns -11 before any database access.
            if (id == null) {
                msg.setCode(-11L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            // An unknown id returns -20.
            OrgDepartmentEntity dePartmentEntity = (OrgDepartmentEntity) _orgDepartmentLogic.get(id);
            if (dePartmentEntity == null) {
                msg.setCode(-20L);
                msg.setMsg("部门不存在");
                return msg;
            }
            // The probe user carries only officeId, so the count covers users whose officeId
            // equals this department's id; any such user blocks the delete with -100.
            PlatformUserEntity userEntity = new PlatformUserEntity();
            userEntity.setOfficeId(dePartmentEntity.getId());
            long userCount = _platformUserLogic.getCount(userEntity);
            if (userCount > 0) {
                msg.setCode(-100L);
                msg.setMsg("该部门已经使用中，无法删除");
                return msg;
            }
            // The department's cached entry is cleared only after the delete call returns without
            // throwing.
            _orgDepartmentLogic.delete(dePartmentEntity);
            _globalService.cleanCache(dePartmentEntity);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }


    /**
     * Returns one department as an OrgDepartmentVO; of the CorpInfoView body only the id is read.
     */
    @POST
    @Path("get")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.department.view")
    @PermissionName("组织部门查看")
    public MsgResponse getDepart(@Context HttpRequest request, @HeaderParam("Authorization") String token, CorpInfoView bean) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        Long id = bean.getId();
        // The id check runs before the token is resolved, so a request without an id gets -11
        // whether or not the caller is logged in.
        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            OrgDepartmentEntity entity = (OrgDepartmentEntity) _orgDepartmentLogic.get(id);
            // An unknown id returns -111.
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("公司不存在");
                return msg;
            }
            OrgDepartmentVO view = new OrgDepartmentVO(entity);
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
     * Creates a department when the body has no id, and updates the existing one otherwise; both
     * paths end by reloading the department, clearing its cache entry and returning it as a VO.
     */
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.department.edit")
    @PermissionName("组织部门编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        // An empty body is rejected with -1 before the token is resolved.
        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            OrgDepartmentVO vo = JSONObject.parseObject(dataJson, OrgDepartmentVO.class);
            Long id = vo.getId();
            if (id == null) {
                // Creation requires orgId, orgType, a non-empty name and a roleId of at least 1;
                // for example, roleId 0 fails here with -10.
                if (vo.getOrgId() == null || vo.getOrgType() == null || StringUtils.isEmpty(vo.getName()) || vo.getRoleId() == null || vo.getRoleId() < 1L) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                // A positive roleId that matches no role returns -20.
                PlatformRoleEntity role = (PlatformRoleEntity) _roleLogic.get(vo.getRoleId());
                if (role == null) {
                    msg.setCode(-20L);
                    msg.setMsg("角色不存在");
                    return msg;
                }
                // Names must be unique within one orgId and orgType pair; a match returns -30 with
                // the duplicated name.
                OrgDepartmentEntity orgDepartment = _orgDepartmentLogic.getOrgDepartment(vo.getOrgId(), vo.getOrgType(), vo.getName());
                if (orgDepartment != null) {
                    msg.setCode(-30L);
                    msg.setMsg(vo.getName() + "已经存在");
                    return msg;
                }
                orgDepartment = vo.toEntity();
                // save returns the stored entity, and its id is used for the reload below; a null
                // result returns -20.
                orgDepartment = (OrgDepartmentEntity) _orgDepartmentLogic.save(orgDepartment);
                if (orgDepartment == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }
                id = orgDepartment.getId();
            } else {
                OrgDepartmentEntity oldInfo = (OrgDepartmentEntity) _orgDepartmentLogic.get(vo.getId());
                // The duplicate-name lookup runs only when a non-empty name differs from the
                // stored one, and it uses the stored org and type; renaming "A" to "A" skips the
                // lookup.
                if (StringUtils.isNotEmpty(vo.getName())) {
                    if (!oldInfo.getName().equals(vo.getName())) {
                        OrgDepartmentEntity bPartnersInf = _orgDepartmentLogic.getOrgDepartment(oldInfo.getOrgId(), oldInfo.getOrgType(), vo.getName());
                        if (bPartnersInf != null) {
                            msg.setCode(-30L);
                            msg.setMsg(vo.getName() + "已经存在");
                            return msg;
                        }
                    }
                }
                // The role is checked only when a positive roleId is sent, so an update may leave
                // the role out.
                if (vo.getRoleId() != null && vo.getRoleId() > 0L) {
                    PlatformRoleEntity role = (PlatformRoleEntity) _roleLogic.get(vo.getRoleId());
                    if (role == null) {
                        msg.setCode(-20L);
                        msg.setMsg("角色不存在");
                        return msg;
                    }
                }

                OrgDepartmentEntity bPartnersInf = vo.toEntity();
                // The request's orgType and orgId are cleared before the update.
                bPartnersInf.setOrgType(null);
                bPartnersInf.setOrgId(null);
                long relt = _orgDepartmentLogic.update(bPartnersInf);
                // An update result below 1 returns -30.
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }

            }
            //重新获取部门信息
            OrgDepartmentEntity orgDepartmentEntity = (OrgDepartmentEntity) _orgDepartmentLogic.get(id);
            // The cache is cleared with the freshly loaded entity, and the response VO is built
            // from that same reload.
            _globalService.cleanCache(orgDepartmentEntity);
            msg.setData(new OrgDepartmentVO(orgDepartmentEntity));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
}
