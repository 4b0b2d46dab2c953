/*
 * Serves two POST endpoints for the house-worker app, and each starts by resolving the
 * Authorization token to a house worker whose corp scopes the later checks. One returns the main
 * comment of a service order found by its code. The other decodes a URL-encoded JSON comment,
 * checks that the order exists, belongs to the worker's corp and is linked to the worker's mobile,
 * then passes the comment and the order's customer to the order logic. Each response starts at
 * code 0 with an empty message and is overwritten on failure, and any exception becomes a logged
 * system error.
 */
package com.obbedex.housekeeping.apps.module.workersapp.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URLDecoder;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 评论
 *
 */
@NettyController
@Path("/homekeepapp/comment/user")
@Produces("application/json")
public class UserCommentController extends AppBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(UserCommentController.class);
    @Inject
    IOrderCommentLogService _commentLogService;
    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _workerOrderLinkerService;
    @Inject
    IUserService _userService;

    @Inject
    IOrderAppLogic _orderLogic;

    @Inject
    IHouseWorkerService _houseWorkerService;

    /**
     * Same service type as _houseServiceOrderService; commentOrder uses this field to load the
     * order by id.
     */
    @Inject
    IHouseServiceOrderService _houseWorkerOrderService;
    /**
     * 根据订单编号获取订单的主评论
     */
    @POST
    @Path("/serviceOrder/{serviceCode}/comments")
    @Produces("application/json")
    public MsgResponse getComment4ServiceOrder(@Context HttpRequest request, @Context HttpResponse response, @PathParam("serviceCode") String serviceCode,
                                               @HeaderParam("Authorization") String token, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // A null worker means the token matched no house worker, so the request stops with the
            // token error code before any order is read.
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if (workerEntity==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "家政工不存在");
            }
            // The lookup is scoped by the worker's corp id, so a code belonging to another corp
            // yields null and takes the not-found branch.
            HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.getOrderByCode(workerEntity.getCorpId(), serviceCode);
            if (serviceOrder == null) {
                msg.setCode(-1L);
                msg.setMsg("不存在的订单");
                return msg;
            }
            // Asks for the comment of type all on a service-type order, which this endpoint
            // returns as the order's main comment.
            OrderCommentLogEntity mainComment = _commentLogService.getComment(serviceOrder.getId(), OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
            if (mainComment == null) {
                // A missing comment is not an error: the response keeps code 0 and carries no
                // data.
                return msg;
            }
            UserOrderCommentLogVO userCommentBean = new UserOrderCommentLogVO(mainComment);
            msg.setData(userCommentBean);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }


    @POST
    @Path("/order/comment")
    @Produces("application/json")
    public MsgResponse commentOrder(@Context HttpRequest request, @Context HttpResponse response, @HeaderParam("Authorization") String token, String dataParams) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if (workerEntity==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "家政工不存在");
            }

            // The body arrives URL-encoded, so it is decoded as UTF-8 before parsing; otherwise
            // percent escapes would reach the JSON parser.
            String dataString = URLDecoder.decode(dataParams, "utf-8");
            UserOrderCommentLogVO userCommentBean = JSONObject.parseObject(dataString, UserOrderCommentLogVO.class);
            // Only service orders with a positive id pass. For example, orderId 0 or an orderType
            // other than the service index returns -1. The null checks come before the comparisons
            // that use the same values.
            if (userCommentBean.getOrderId() == null || userCommentBean.getOrderId() < 1 || userCommentBean.getOrderType() == null ||
                    userCommentBean.getOrderType() != OrderTypeEnum.service.getIndex()) {
                return ObjMsgResponse.FAIL(-1L, "参数错误");
            }
            // The order is loaded by id alone, without the corp, so ownership is checked
            // separately below.
            HouseServiceOrderEntity orderEntity = (HouseServiceOrderEntity) _houseWorkerOrderService.get(userCommentBean.getOrderId());
            if(orderEntity==null){
                return ObjMsgResponse.FAIL(-1L, "订单不存在");
            }
            // Probe used to count worker-order links, matching on the corp, the order code and the
            // worker's mobile.
            HouseWorkerOrderLinkEntity linkParam = new HouseWorkerOrderLinkEntity();
            linkParam.setCorpId(workerEntity.getCorpId());
            linkParam.setOrderCode(orderEntity.getCode());
            linkParam.setHouseWorkerMobile(workerEntity.getMobile());
            // Ownership needs both the same corp and at least one matching link row, and failing
            // either returns -2.
            if (!Objects.equals(orderEntity.getCorpId(), workerEntity.getCorpId()) || _workerOrderLinkerService.count(linkParam) < 1) {
                return ObjMsgResponse.FAIL(-2L, "不是您的订单");
            }
            // The comment is attributed to the order's customer, resolved from its user id and
            // type, not to the calling worker.
            OrgUserEntity orgUserEntity =_userService.getOrgUser(orderEntity.getCustomerUserId(),orderEntity.getCustomerUserType());
            // The logic writes its outcome into msg, so msg is returned as that call leaves it.
            _orderLogic.comment(userCommentBean, orgUserEntity, msg);
            return msg;
        } catch (Exception e) {
            // Decode and parse failures also end here and return the system error code.
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

}
