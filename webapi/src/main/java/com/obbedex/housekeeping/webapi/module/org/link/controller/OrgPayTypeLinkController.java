/*
 * Lists, deletes and saves the payment types an organization supports, stored as
 * OrgPayTypeLinkEntity rows keyed by orgId, orgType and payType. Every endpoint first resolves the
 * Authorization token to a user and stops with checkLogin's response if that fails. Reads go
 * through a Wheres filter that feeds both a total count and a paged fetch. Writes go through
 * IOrgPayTypeLinkDBLogic, with _globalService.cleanCache evicting the entity's cached copy on
 * delete and after a successful update. Each method reports errors as negative codes in the
 * response instead of throwing.
 */
package com.obbedex.housekeeping.webapi.module.org.link.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.org.link.vo.OrgPayTypeLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.org.bp.logic.IBPartnersInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgPayTypeLinkDBLogic;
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

/**
 * 组织支持的支付方式
 */
@PermissionName(value = "组织管理")
@Path("/homekeepingmgr/orglink/paytype")
@Produces({"application/json"})
@NettyController
public class OrgPayTypeLinkController extends ApiBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(OrgPayTypeLinkController.class);
    @Inject
    private IBPartnersInfoDBLogic _bPartnersInfoLogic;
    @Inject
    private IOrgPayTypeLinkDBLogic _orgPayTypeLinkLogic;

    // Returns one page of links for an org in msg.getData(), while msg.setCount carries the total
    // of all matching rows. orgId and orgType are required; otherwise the code is -1. A missing or
    // unparsable body ends in the catch block as a system error.
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.org.paytype.view")
    @PermissionName(value = "组织支持的支付方式-查看")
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
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent. castToInt
            // accepts either a number or a numeric string, so "20" and 20 both become 20.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            if (orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            Integer payType = queryObj.getInteger("payType");

            // Sorts by payType ascending, then by higher id first among rows with the same
            // payType. Count and page both use this same where, so the total stays consistent with
            // the listed rows.
            Wheres where = Wheres.where()
                    .equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .equal("payType", payType)
                    .orderAsc("payType")
                    .orderDesc("id");

            // Counts before fetching the page, so count is the full match total, not the page
            // size. For example, 45 matches with pageSize 20 give count 45 and at most 20 entries
            // in data.
            msg.setCount(_orgPayTypeLinkLogic.getWhereCount(OrgPayTypeLinkEntity.class, where));
            List<OrgPayTypeLinkEntity> entityList = _orgPayTypeLinkLogic.findWhere(OrgPayTypeLinkEntity.class, where, pageNum, pageSize);
            for (OrgPayTypeLinkEntity entity : entityList) {
                msg.getData().add(entity);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }


    // Deletes one link by id. Code -11 means no id and -111 means no row with that id.
    @POST
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.org.paytype.del")
    @PermissionName(value = "组织支持的支付方式-删除")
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
            OrgPayTypeLinkEntity entity = _orgPayTypeLinkLogic.get(id);
            if (entity == null) {
                msg.setCode(-111L);
                msg.setMsg("不存在");
                return msg;
            }

            // Evicts the cached entity while it is still loaded and before the row is removed, so
            // the cache and the table are cleared from the same instance.
            _globalService.cleanCache(entity);

            _orgPayTypeLinkLogic.delete(entity);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

    // A VO without an id creates a link and a VO with an id updates an existing one. Both paths
    // return code 0 on success.
    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = "org.org.paytype.edit")
    @PermissionName(value = "组织支持的支付方式-编辑")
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

            OrgPayTypeLinkVO vo = JSONObject.parseObject(dataJson, OrgPayTypeLinkVO.class);
            Long id = vo.getId();
            if (id == null) {
                // payType must map to a known PayTypeEnum, and orgType must be at least 1.
                // Otherwise the request fails with -10 before any database lookup.
                PayTypeEnum payType = PayTypeEnum.valueOfType(vo.getPayType());
                if (vo.getOrgId() == null || vo.getOrgType() == null || vo.getOrgType() < 1 || payType == null) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }

                // The target organization must exist. Its absence returns -30, the same code used
                // for a duplicate below, so the two are told apart only by the message.
                OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(vo.getOrgType(), vo.getOrgId(), false);
                if (orgInfo == null) {
                    msg.setCode(-30L);
                    msg.setMsg("所属组织不存在！");
                    return msg;
                }

                // 判断是否已经添加过
                OrgPayTypeLinkEntity orgPayType = _orgPayTypeLinkLogic.getOrgPayType(vo.getOrgId(), vo.getOrgType(), vo.getPayType());
                if (orgPayType != null) {
                    msg.setCode(-30L);
                    msg.setMsg("已经添加！");
                    return msg;
                }

                OrgPayTypeLinkEntity linkEntity = vo.toEntity();
                linkEntity = _orgPayTypeLinkLogic.save(linkEntity);
                // A null result from save is treated as a failed insert and reported as -20.
                if (linkEntity == null) {
                    msg.setCode(-20L);
                    msg.setMsg("创建失败");
                    return msg;
                }

            } else {

                // The stored row is loaded and the VO's values are applied onto it with vo.update.
                // The whole entity is then written back.
                OrgPayTypeLinkEntity linkEntity = _orgPayTypeLinkLogic.get(vo.getId());
                vo.update(linkEntity);
                long relt = _orgPayTypeLinkLogic.update(linkEntity);
                // relt is the update result. The cache is only cleared when at least one row was
                // updated; anything below 1 returns -30.
                if (relt >= 1) {
                    _globalService.cleanCache(linkEntity);
                } else {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }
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
