/*
 * Exposes JSON POST endpoints for listing, creating or updating, deleting and switching the status
 * of organization coupons. Each handler resolves the caller from the Authorization header token
 * and returns early if checkLogin fails. It then matches each lookup or write against the caller's
 * corp id, so only that corp's rows are listed or changed. Coupon rows are read and written
 * through the injected coupon logic. The user-coupon logic supplies a usage count that blocks
 * deletion and changes to the validity window once it reaches 1. Every handler starts from code 0
 * with an empty message, overwrites both on a validation failure, and turns any exception into the
 * system error code carrying the exception message.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.product.view.OrgCouponVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 优惠券管理
 *
 */
@Path("/homekeepingmgr/wealth/coupon")
@Produces({MediaType.APPLICATION_JSON})
@NettyController
@PermissionName("优惠券管理")
public class OrgCouponController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgCouponController.class);

    // Coupon table access: the where-count, paged find, get by id, save, update and delete all go
    // through this logic.
    @Inject
    IOrgCouponDBLogic _orgCouponLogic;

    // Used here only for getCouponUsedCount, whose result gates deletion and edits to the start
    // and end times.
    @Inject
    IUserCouponDBLogic _userCouponLogic;

    /**
     * 优惠券-列表
     */
    @Path("findlist")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"product.goods.coupon.view"})
    @PermissionName(value = "优惠券-查看")
    public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
        // Code 0 with an empty message is the success result; each failure branch below overwrites
        // both before returning.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // A null body makes parseObject return null, so the next line throws and the catch
            // block reports a system error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when the key is absent. A present
            // value must already be an Integer for the cast, or the exception lands in the catch
            // block. pageNum gets no default and is passed on as given, possibly null.
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
            // The organization comes from the logged-in user, not from the request, so the list is
            // limited to the caller's corp.
            Long orgId = loginUser.getCorpId();
            Integer orgType = queryObj.getInteger("orgType");
            if (orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            String name = queryObj.getString("name");
            String code = queryObj.getString("code");

            // One where object drives both the count and the page query, so the count is the total
            // match before paging. Results are ordered newest id first.
            Wheres where = Wheres.where().equal("orgId", orgId)
                    .equal("orgType", orgType)
                    .like("name", name)
                    .like("code", code)
                    .orderDesc("id");

            long count = _orgCouponLogic.getWhereCount(OrgCouponEntity.class, where);
            msg.setCount(count);
            List<OrgCouponEntity> entityList = _orgCouponLogic.findWhere(OrgCouponEntity.class, where, pageNum, pageSize);
            // Each entity is wrapped in an OrgCouponVO before being added to the response list.
            for(OrgCouponEntity entity :entityList){
                OrgCouponVO view=new OrgCouponVO(entity);
                msg.getData().add(view);
            }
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
     * 优惠券-保存
     */
    @Path("save")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"product.goods.coupon.edit"})
    @PermissionName(value = "优惠券-编辑")
    public MsgResponse edit(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // A missing id selects the create branch; any id selects an update of an existing row.
            OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);
            if (vo.getId() == null) {
                //add
                if (vo.getMoney() == null || vo.getName() == null || vo.getOrgId() == null || vo.getOrgType() == null) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }
                if (vo.getStartTime() == null || vo.getEndTime() == null) {
                    msg.setCode(-1L);
                    msg.setMsg("请输入有效时间");
                    return msg;
                }
                // Equal times are rejected as well: start 1000 with end 1000 fails, while end 1001
                // passes.
                if (vo.getEndTime() <= vo.getStartTime()) {
                    msg.setCode(-1L);
                    msg.setMsg("有效时间有误");
                    return msg;
                }
                OrgCouponEntity couponEntity = vo.toEntity();
                // When the client sends no code, or an empty one, a generated code from
                // genOrderCode is used.
                if (StringUtils.isEmpty(couponEntity.getCode())) {
                    couponEntity.setCode(_globalService.genOrderCode());
                }

                couponEntity.setOrgId(loginUser.getCorpId());
                couponEntity.setOrgType(OrgTypeEnum.corp.getIndex());
                // A new coupon starts with status 0 and both sales counters at zero.
                couponEntity.setNstatus(0);
                couponEntity.setSalesCount(0L);
                couponEntity.setViewsalesCount(0L);
                // A missing limit count is stored as -1.
                if (couponEntity.getLimitCount() == null) {
                    couponEntity.setLimitCount(-1);
                }
                couponEntity.setCreateTime(System.currentTimeMillis());
                // The entity returned by save, rather than the one built above, is placed in the
                // response.
                couponEntity = (OrgCouponEntity) _orgCouponLogic.save(couponEntity);
                msg.setData(couponEntity);

            } else {
                // A coupon owned by another corp gets the same "not found" reply as a missing id.
                OrgCouponEntity oldCoupon = (OrgCouponEntity) _orgCouponLogic.get(vo.getId());
                if (oldCoupon != null && Objects.equals(oldCoupon.getOrgId(), loginUser.getCorpId())) {
                    // Request values are applied to the loaded row first. The block below sets
                    // start and end only when both are sent and the usage count is below 1, so a
                    // coupon with any usage keeps its stored window.
                    vo.update(oldCoupon);
                    if (vo.getStartTime() != null && vo.getEndTime() != null) {
                        //判断有没有使用
                        long usedCount = _userCouponLogic.getCouponUsedCount(oldCoupon.getId());
                        if (usedCount < 1) {
                            oldCoupon.setStartTime(vo.getStartTime());
                            oldCoupon.setEndTime(vo.getEndTime());
                        }
                    }
                    // The update is written before cleanCache runs, so anything reloaded after the
                    // clear sees the new values.
                    _orgCouponLogic.update(oldCoupon);
                    _globalService.cleanCache(oldCoupon);
                    msg.setData(oldCoupon);
                } else {
                    // This not-found case uses code -1, while delete and changeState use -2 for
                    // the same situation.
                    msg.setCode(-1L);
                    msg.setMsg("优惠券不存在");
                }
            }

            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }


    @Path("delete")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"product.goods.coupon.delete"})
    @PermissionName(value = "优惠券-删除")
    public MsgResponse deleteCategory(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // Logs the raw request body before it is parsed.
            logger.info(dataString);
            OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);
            if (vo.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgCouponEntity orgCouponEntity = (OrgCouponEntity) _orgCouponLogic.get(vo.getId());
            // A null row and a row belonging to another corp both answer -2 with "coupon does not
            // exist".
            if (orgCouponEntity == null || !Objects.equals(orgCouponEntity.getOrgId(), loginUser.getCorpId())) {
                msg.setCode(-2L);
                msg.setMsg("优惠券不存在");
                return msg;
            }
            // Deletion goes ahead only when the usage count is below 1. cleanCache runs first,
            // while the entity is still loaded. A coupon with any usage stays, and the reply is
            // -2.
            long usedCount = _userCouponLogic.getCouponUsedCount(orgCouponEntity.getId());
            if (usedCount < 1) {
                _globalService.cleanCache(orgCouponEntity);
                _orgCouponLogic.delete(orgCouponEntity);

            } else {
                msg.setCode(-2L);
                msg.setMsg("优惠券已经使用，无法删除");
                return msg;
            }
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
     * 优惠券-保存状态
     */
    @Path("changeState")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @RequiresPermissions(value = {"product.goods.coupon.edit"})
    @PermissionName(value = "优惠券-编辑")
    public MsgResponse changeState(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            logger.info(dataString);
            OrgCouponVO vo = (OrgCouponVO) JSONUtil.json2Obj(dataString, OrgCouponVO.class);
            if (vo.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgCouponEntity orgCouponEntity = (OrgCouponEntity) _orgCouponLogic.get(vo.getId());
            if (orgCouponEntity == null || !Objects.equals(orgCouponEntity.getOrgId(), loginUser.getCorpId())) {
                msg.setCode(-2L);
                msg.setMsg("优惠券不存在");
                return msg;
            }

            // The status from the body is not checked, so a null or any other value is passed to
            // setNstatus as is.
            orgCouponEntity.setNstatus(vo.getNstatus());
            // As in edit, the row is updated first and its cache entry is cleared afterwards.
            _orgCouponLogic.update(orgCouponEntity);
            _globalService.cleanCache(orgCouponEntity);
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
