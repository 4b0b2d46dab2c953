/*
 * Lists, deletes and saves shift (schedule) configurations for an organization, as
 * OrgScheduleConfigEntity rows that belong to the caller's corporation. Every endpoint
 * authenticates the token first. All reads and changes are limited to rows whose corpId matches
 * the login user. After any successful write, the controller clears the entity cache, clears all
 * cached schedule configs through delAllCache, and calls _globalService.resetBookScheduleInfo for
 * the corporation. That final call makes dependent booking schedule data rebuild. Errors come back
 * as negative codes rather than exceptions.
 */
package com.obbedex.housekeeping.webapi.module.org.link.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.link.vo.OrgScheduleConfigVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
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

/**
 * 组织配置-班次配置
 */
@PermissionName(value = "组织配置")
@Path("/homekeepingmgr/orgConfig/schedule")
@Produces({"application/json"})
@NettyController
public class OrgScheduleConfigController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(OrgScheduleConfigController.class);

    @Inject
    private IOrgScheduleConfigDBLogic _orgScheduleConfigLogic;

    // Pages through the schedule configs of one org, requiring orgId and orgType (code -1
    // otherwise). Each entity is returned wrapped in OrgScheduleConfigVO.
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.config.schedule.view")
    @PermissionName(value = "班次配置-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                               String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            if (orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The corpId filter comes from the login user, not the request, so rows of another
            // corporation never appear even with a matching orgId.
            Long corpId = loginUser.getCorpId();

            // Sorts earliest startTime first, with the higher id winning ties. Count and page
            // share this filter.
            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("corpId", corpId)
                    .orderAsc("startTime")
                    .orderDesc("id");

            msg.setCount(_orgScheduleConfigLogic.getWhereCount(OrgScheduleConfigEntity.class, where));
            List<OrgScheduleConfigEntity> entityList = _orgScheduleConfigLogic.findWhere(OrgScheduleConfigEntity.class, where, pageNum, pageSize);
            for (OrgScheduleConfigEntity entity : entityList) {
                OrgScheduleConfigVO view = new OrgScheduleConfigVO(entity);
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


    // Deletes one config by id, then clears caches and triggers the schedule rebuild. Code -11
    // means no id.
    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.config.schedule.del")
    @PermissionName(value = "班次配置-删除")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                              String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");
            if (id == null) {
                msg.setCode(-11L);
                msg.setMsg("请求参数错误");
                return msg;
            }
            OrgScheduleConfigEntity entity = _orgScheduleConfigLogic.get(id);
            // A row owned by another corporation gets the same -111 "not found" answer as a
            // missing row, so callers cannot probe other corporations' ids.
            if (entity == null || !Objects.equals(entity.getCorpId(), loginUser.getCorpId())) {
                msg.setCode(-111L);
                msg.setMsg("不存在");
                return msg;
            }

            // Order matters: the entity cache is evicted, the row is deleted, every cached config
            // is dropped, and only then is the rebuild started. This way the rebuild cannot read
            // the deleted row from cache.
            _globalService.cleanCache(entity);

            _orgScheduleConfigLogic.delete(entity);
            _orgScheduleConfigLogic.delAllCache();

            // The rebuild is always requested at corporation level (OrgTypeEnum.corp) for the
            // caller's corpId, whatever orgType the deleted row had.
            _globalService.resetBookScheduleInfo(loginUser.getCorpId(), OrgTypeEnum.corp.getIndex());

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    // A VO without an id creates a config, and one with an id updates an existing config owned by
    // the caller's corporation. Both paths end by clearing the config cache and requesting a
    // corporation-level schedule rebuild.
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.config.schedule.edit")
    @PermissionName(value = "班次配置-编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        if (StringUtils.isEmpty(dataJson)) {
            msg.setCode(-1L);
            msg.setMsg("数据错误");
            return msg;
        }
        try {

            PlatformUserEntity loginUser = this.getUserByToken(token);
            if (!this.checkLogin(loginUser, msg)) {
                return msg;
            }

            OrgScheduleConfigVO vo = JSONObject.parseObject(dataJson, OrgScheduleConfigVO.class);
            Long id = vo.getId();
            if (id == null) {
                // 新增
                if (vo.getOrgId() == null || vo.getOrgType() == null || vo.getOrgType() < 1
                        || vo.getMaxBookOrderCount() == null
                        || vo.getStartTime() == null || (vo.getStartTime() < 10 || vo.getStartTime() >= 1440)
                        || vo.getEndTime() == null || (vo.getEndTime() < 10 || vo.getEndTime() >= 1440)
                ) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                // 判断组织是否存在
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(vo.getOrgType(), vo.getOrgId(), false);
                if (orgInfo == null) {
                    msg.setCode(-30L);
                    msg.setMsg("所属组织不存在！");
                    return msg;
                }
                OrgScheduleConfigEntity configEntity = vo.toEntity();
                // corpId is always overwritten with the login user's corporation, so a body cannot
                // assign the config to another corporation.
                configEntity.setCorpId(loginUser.getCorpId());
                configEntity = _orgScheduleConfigLogic.save(configEntity);
                if (configEntity == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }

                // The cache is dropped before the rebuild is requested, so the rebuild sees the
                // newly saved row.
                _orgScheduleConfigLogic.delAllCache();

                // 通知刷新排班数据
                _globalService.resetBookScheduleInfo(loginUser.getCorpId(), OrgTypeEnum.corp.getIndex());

            } else {
                // 更新
                OrgScheduleConfigEntity configEntity = _orgScheduleConfigLogic.get(vo.getId());
                if (configEntity == null || !Objects.equals(configEntity.getCorpId(), loginUser.getCorpId())) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                // On update the times are optional. When present they must still fall between 10
                // and 1439, the same range as on create.
                if (vo.getStartTime() != null && (vo.getStartTime() < 10 || vo.getStartTime() >= 1440)) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                if (vo.getEndTime() != null && (vo.getEndTime() < 10 || vo.getEndTime() >= 1440)) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                vo.update(configEntity);
                // relt is the update result; less than 1 returns -30 without clearing caches or
                // requesting a rebuild.
                long relt = _orgScheduleConfigLogic.update(configEntity);
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }
                // 通知刷新排班数据
                _globalService.resetBookScheduleInfo(loginUser.getCorpId(), OrgTypeEnum.corp.getIndex());


                _globalService.cleanCache(configEntity);
                _orgScheduleConfigLogic.delAllCache();
            }

            // Runs after either branch, so the cached config list is cleared on every successful
            // create or update.
            _orgScheduleConfigLogic.delAllCache();

        } catch (Exception e) {
            // Any exception in parsing, lookups or persistence returns
            // AppConstant.RESPONSE_CODE_SYS_ERROR with the exception message. This may leave a row
            // saved without its caches cleared.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
        return msg;
    }
}
