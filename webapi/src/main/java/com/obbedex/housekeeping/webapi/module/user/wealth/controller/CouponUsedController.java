/*
 * Serves a paged, filtered list of coupon usage log entries for one organisation through an
 * authenticated POST endpoint. The handler resolves the caller from the Authorization token and
 * reads filter and paging fields from a JSON body. It builds one Wheres condition, uses it for
 * both the total count and the page of rows, and wraps each row in a view object with its coupon
 * and the acting and related users' records. Exceptions are caught and reported in the response
 * body instead of being thrown.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.wealth.view.CouponUsedLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponUsedLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IOrgCouponDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.IUserCouponDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 优惠卷使用记录
 */
@Path("/homekeepingmgr/user/coupon/usedlog")
@Produces({"application/json"})
@NettyController
@PermissionName("优惠券使用记录管理")
public class CouponUsedController extends ApiBaseController {

    // Static and shared by all instances; it records rows with a bad coupon id and any caught
    // exception.
    protected static final Logger logger = LoggerFactory.getLogger(CouponUsedController.class);

    // Guice sets these fields after construction, so they are still null inside a constructor.
    @Inject
    IUserCouponDBLogic _userCouponLogic;
    @Inject
    IOrgCouponDBLogic _orgCouponLogic;
    @Inject
    ICouponUsedLogDBLogic _couponUsedLogLogic;

    // The body arrives as a raw JSON string, and the caller needs the
    // user.wealth.coupon.usedlog.view permission.
    @Path("findlist")
    @POST
    @Produces("application/json")
    @RequiresPermissions("user.wealth.coupon.usedlog.view")
    @PermissionName("优惠券使用记录-查看")
    public MsgResponse getlist(@Context HttpRequest request,
                               @HeaderParam("Authorization") String token,
                               String queryString){
        // Code 0 with an empty message marks success. Each failure path below overwrites both
        // before returning.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");

        try {
            // 获取登录用户
            PlatformUserEntity loginUser = getUserByToken(token);
            // When checkLogin returns false, the response is returned as that call left it.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // pageNum has no default and may stay null. pageSize falls back to PAGE_MAX_SIZE only
            // when the key is absent. A key present with a null value gives null.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // 当前页
            Integer pageNum = queryObj.getInteger("pageNum");
            //分页大小
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            // 机构id
            Long orgId = queryObj.getLong("orgId");
            // 机构类型 OrgTypeEnum
            Integer orgType = queryObj.getInteger("orgType");
            // 操作用户id
            Long doUserId = queryObj.getLong("doUserId");
            // 操作用户类型
            Integer doUserType = queryObj.getInteger("doUserType");
            // 关联用户id
            Long toUserId = queryObj.getLong("toUserId");
            // 关联用户类型
            Integer toUserType = queryObj.getInteger("toUserType");
            // 优惠券id
            Long couponId = queryObj.getLong("couponId");
            // 操作类型
            Integer doType = queryObj.getInteger("doType");

            // Only orgId and orgType are required. Every other filter may be null.
            if (orgId == null || orgType == null) {
                msg.setMsg("参数错误");
                msg.setCode(-1l);
                return msg;
            }

            Wheres wheres = Wheres.where().equal("doUserId", doUserId)
                    .equal("doUserType", doUserType)
                    .equal("toUserId", toUserId)
                    .equal("toUserType", toUserType)
                    .equal("couponId", couponId)
                    .equal("doType", doType);

            // Corporations match on corpId alone, while other org types must match both orgId and
            // orgType. For example, orgType equal to the corp index with orgId 5 adds corpId = 5
            // only.
            if (orgType.intValue() == OrgTypeEnum.corp.getIndex()) {
                wheres = wheres.equal("corpId", orgId);
            } else {
                wheres = wheres.equal("orgId", orgId).equal("orgType", orgType);
            }

            // The count uses the same conditions as the page query, so it is the total number of
            // matches across all pages.
            long count = _couponUsedLogLogic.getWhereCount(CouponUsedLogEntity.class, wheres);
            msg.setCount(count);
            List<CouponUsedLogEntity> lists = _couponUsedLogLogic.findWhere(CouponUsedLogEntity.class, wheres, pageNum, pageSize);
            for (CouponUsedLogEntity usedLog : lists) {
                // A null or non-positive coupon id is only logged. The row is still looked up and
                // added.
                if (usedLog.getCouponId() == null || usedLog.getCouponId() < 1) {
                    logger.info("优惠券不存在:{} {}", usedLog.getCouponId(), JSONObject.toJSON(usedLog));
                }
                // 获取优惠券信息
                OrgCouponEntity couponInfo = _orgCouponLogic.get(usedLog.getCouponId());
                // The view copies the log row, and setCouponMoney receives the looked-up coupon
                // entity.
                CouponUsedLogVO vo = new CouponUsedLogVO(usedLog);
                vo.setCouponMoney(couponInfo);

                // 操作用户信息
                OrgUserEntity doUser = _userLogic.getOrgUser(usedLog.getDoUserId(), usedLog.getDoUserType(), true);
                vo.setDoUserInfo(doUser);
                // 关联用户信息
                OrgUserEntity toUser = _userLogic.getOrgUser(usedLog.getToUserId(), usedLog.getToUserType(), true);
                vo.setToUserInfo(toUser);
                // Rows are appended in the order findWhere returned them.
                msg.getData().add(vo);
            }


        } catch (Exception e) {
            // The stack trace goes to stderr and to the logger. The client gets the system error
            // code and the exception message.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }

        // The same exit serves success, parameter errors and caught exceptions.
        return msg;
    }
}
