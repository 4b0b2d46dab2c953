/*
 * Serves two paged list queries over order value-added log records: one for
 * modifyBookTime4ServiceOrder entries and one for redPackets4bookFromWechat entries, both behind
 * the same view permission. Each endpoint checks the caller's token, reads filters from a JSON
 * body and builds a query scoped to the caller's corporation and a fixed value-added type. It then
 * passes the query to the shared findList helper, which counts the matches, fetches one page and
 * enriches each row with its order and customer user. Any exception becomes a system-error
 * response carrying the exception message.
 */
package com.obbedex.housekeeping.webapi.module.order.addedValue.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrderValueAddedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.addedValue.vo.OrderValueAddedLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.log.logic.IOrderValueAddedLogDBLogic;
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

@NettyController
@PermissionName("订单增值服务管理")
@Path(value = "/homekeepingmgr/order/addedValue")
@Produces("application/json")
public class HouseserviceOrder4AddValueController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(HouseserviceOrder4AddValueController.class);

    @Inject
    IOrderLogic _orderLogic;

    @Inject
    IOrderValueAddedLogDBLogic _orderAddedValueLogLogic;

    /**
     * Sets the total from the same filters before fetching the page, so count covers all matches,
     * not just this page. Each row costs one order lookup and one user lookup, so the page size
     * drives the number of extra queries.
     */
    void findList(Wheres wheres,ListMsgResponse msg,Integer pageNum,Integer pageSize){
        msg.setCount(_orderAddedValueLogLogic.getWhereCount(OrderValueAddedLogEntity.class, wheres));
        List<OrderValueAddedLogEntity> mlist = _orderAddedValueLogLogic.findWhere(OrderValueAddedLogEntity.class, wheres, pageNum, pageSize);
        for(OrderValueAddedLogEntity link : mlist){
            OrderValueAddedLogVO vo = new OrderValueAddedLogVO(link);
            OrderInfoEntity serviceOrderEntity = _orderLogic.getOrder(link.getOrderId(), link.getOrderType());
            vo.copyOrderInfo(serviceOrderEntity);
            // _userLogic is inherited from ApiBaseController. Whatever the order and user lookups
            // return is handed to the copy methods as it is, with no check here.
            OrgUserEntity orgUserEntity = _userLogic.getOrgUser(link.getCustomerUserId(),
                    link.getCustomerUserType(), true);
            vo.copyCustomerUser(orgUserEntity);
            msg.getData().add(vo);
        }
    }
    @POST
    @Path(value = "modifyBookTime/findlist")
    @Produces("application/json")
    @RequiresPermissions(value={"order.addedvalue.view"})
    @PermissionName(value="订单增值服务-查看")
    public MsgResponse findList(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        // Code 0 with an empty message is the default success reply; the catch below overwrites
        // both on failure.
        ListMsgResponse<OrderValueAddedLogVO> msg = new ListMsgResponse<>();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            // On a failed login the reply goes back as checkLogin left it, with no rows added and
            // no count set.
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            // A body that is not valid JSON throws here and ends in the catch below as a system
            // error.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            // pageSize falls back to AppConstant.PAGE_MAX_SIZE when absent, and castToInt also
            // accepts a numeric string such as "20". pageNum has no default and is passed on as
            // given, possibly null.
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orderId = queryObj.getLong("orderId");
            Integer orderType = queryObj.getInteger("orderType");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");

            // corpId is taken from the logged-in user rather than the request body. Rows sort by
            // createTime ascending, with id descending breaking ties between equal times.
            Wheres where = Wheres.where()
                    .equal("corpId",platformUser.getCorpId())
                    .equal("orderId",orderId)
                    .equal("orderType",orderType)
                    .equal("valueAddedType", OrderValueAddedTypeEnum.modifyBookTime4ServiceOrder.getIndex())
                    .lt("createTime",endTime)
                    .gt("createTime",startTime)
                    .orderAsc("createTime")
                    .orderDesc("id");
            this.findList(where,msg,pageNum,pageSize);
            return msg;
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

    }

    /**
     * Same flow as findList above, differing only in the valueAddedType filter, so any change to
     * paging or filters must be made in both.
     */
    @POST
    @Path(value = "redPackets4book/findlist")
    @Produces("application/json")
    @RequiresPermissions(value={"order.addedvalue.view"})
    @PermissionName(value="订单增值服务-查看")
    public MsgResponse findList2(@Context HttpRequest request,
                                @HeaderParam("Authorization") String cookie,
                                String queryString) {
        ListMsgResponse<OrderValueAddedLogVO> msg = new ListMsgResponse<>();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
            Long orderId = queryObj.getLong("orderId");
            Integer orderType = queryObj.getInteger("orderType");
            Long startTime = queryObj.getLong("startTime");
            Long endTime = queryObj.getLong("endTime");

            Wheres where = Wheres.where()
                    .equal("corpId",platformUser.getCorpId())
                    .equal("orderId",orderId)
                    .equal("orderType",orderType)
                    .equal("valueAddedType", OrderValueAddedTypeEnum.redPackets4bookFromWechat.getIndex())
                    .lt("createTime",endTime)
                    .gt("createTime",startTime)
                    .orderAsc("createTime")
                    .orderDesc("id");
            this.findList(where,msg,pageNum,pageSize);
            return msg;
        }catch(Exception e){
            logger.error(e.getMessage(),e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

    }
}
