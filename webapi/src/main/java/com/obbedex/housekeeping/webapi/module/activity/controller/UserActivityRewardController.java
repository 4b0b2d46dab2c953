/*
 * Serves a paged, filtered listing of activity reward log records for the caller's corp, limited
 * to rewards whose fromType is 0. The public findList endpoint builds a Wheres filter from
 * optional body fields and passes it to the package-private findList helper. That helper counts
 * the matches, fetches one page and fills each record with its activity, goods, org user and, for
 * fromType 0, its source order. Login handling and error reporting follow the inherited
 * ApiBaseController pattern: a failed checkLogin returns early, and an exception becomes a
 * system-error code carrying its message.
 */
package com.obbedex.housekeeping.webapi.module.activity.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.activity.logic.Activity4MgrLogicImpl;
import com.obbedex.housekeeping.webapi.module.activity.vo.UserRewardLog4ActiveVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.activity.logic.IUserRewardLog4ActiveDBLogic;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 活动奖励记录表 查询
 */
@NettyController
@PermissionName("用户参与活动奖励管理")
@Path("/homekeepingmgr/activity/userReward")
@Produces(MediaType.APPLICATION_JSON)
public class UserActivityRewardController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(UserActivityRewardController.class);
    /**
     * These services supply the lookups that fill in each reward record; _userLogic, used below,
     * comes from the base class.
     */
    @Inject
    IGoodsLogic _goodsLogic;
    @Inject
    IUserRewardLog4ActiveDBLogic _userRewardLogic;
    @Inject
    Activity4MgrLogicImpl _activityLogic;
    @Inject
    IOrderLogic _orderLogic;


    /**
     * Fills msg with the total count for wheres and one page of records, each wrapped in a VO.
     * Every record costs up to four further lookups (activity, goods, org user, order), so the
     * number of queries grows with pageSize.
     */
    void findList(Wheres wheres, ListMsgResponse msg, Integer pageNum, Integer pageSize) {
        msg.setCount(_userRewardLogic.getWhereCount(UserRewardLog4ActiveEntity.class, wheres));

        List<UserRewardLog4ActiveEntity> mlist = _userRewardLogic.findWhere(UserRewardLog4ActiveEntity.class, wheres, pageNum, pageSize);
        for (UserRewardLog4ActiveEntity link : mlist) {
            UserRewardLog4ActiveVO vo = new UserRewardLog4ActiveVO(link);

            // The activity is looked up by the record's activeId together with its activityType.
            ActivityInfoEntity aInfo = _activityLogic.getActivityInfo(link.getActiveId(), link.getActivityType());
            vo.copyActivityInfo(aInfo);

            // Goods are identified by type and id from the record; the org user lookup likewise
            // takes both userId and userType.
            GoodsInfoEntity gInfo = _goodsLogic.getGoods(link.getGoodsType(), link.getGoodsId(), true);
            vo.copyGoodsInfo(gInfo);

            OrgUserEntity orgUser = _userLogic.getOrgUser(link.getUserId(), link.getUserType(), true);
            vo.copyOrgUser(orgUser);

            // Only fromType 0 links to an order, through fromOwnerId and fromOwneType. Because the
            // endpoint's filter fixes fromType to 0, every record it returns takes this branch.
            if (link.getFromType() == 0) {
                OrderInfoEntity serviceOrderEntity = _orderLogic.getOrder(link.getFromOwnerId(), link.getFromOwneType());
                vo.copyOrderInfo(serviceOrderEntity);
            }

            msg.getData().add(vo);
        }
    }

    /**
     * Reward log query endpoint. All filter fields in the body are optional except paging, and
     * results are scoped to the caller's corp.
     */
    @POST
    @Path("order/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.activity.reward.view")
    @PermissionName("用户参与活动奖励-查看")
    public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);

            // Unlike pageSize, which falls back to AppConstant.PAGE_MAX_SIZE, pageNum has no
            // default and is passed on as sent.
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");

            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");
            Long activeId = queryObj.getLong("activeId");
            Integer activityType = queryObj.getInteger("activityType");

            Long orderId = queryObj.getLong("orderId");
            Integer orderType = queryObj.getInteger("orderType");

            // corpId comes from the logged-in user, not the body, so results stay within the
            // caller's corp. The time bounds are exclusive on both ends: startTime 1000 and
            // endTime 2000 match rewardTime 1001 through 1999. Rows are ordered newest reward
            // first, then by user, then by activity, and finally by descending id.
            Wheres where = Wheres.where()
                    .equal("corpId", platformUser.getCorpId())
                    .equal("userId", userId)
                    .equal("userType", userType)
                    .equal("activeId", activeId)
                    .equal("activityType", activityType)
                    .equal("fromOwnerId", orderId)
                    .equal("fromOwneType", orderType)
                    .equal("fromType", 0)
                    .lt("rewardTime", endTime)
                    .gt("rewardTime", startTime)
                    .orderDesc("rewardTime")
                    .orderAsc("userType")
                    .orderAsc("userId")
                    .orderAsc("activityType")
                    .orderAsc("activeId")
                    .orderDesc("id");
            // The helper fills count and data in msg directly, so nothing is returned here.
            findList(where, msg, pageNum, pageSize);
        } catch (Exception e) {
            // Any failure, including one inside the helper's lookups, replaces the whole response
            // with the system-error code.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }
}
