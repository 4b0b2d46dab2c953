/*
 * Reads and rewrites the main customer comment on an order. The read endpoint finds a service
 * order by code within the caller's company and returns its main comment, if one exists. The reset
 * endpoint validates a new score and text, finds the existing main comment and then locks on a
 * per-comment object from _globalService. While holding the lock it checks the order's company,
 * writes through comment(), recalculates floating income for worker-link orders and records an
 * operation log entry. comment() does the actual persistence: first the comment record, then the
 * score, time and text mirrored onto the order itself.
 */
package com.obbedex.housekeeping.webapi.module.order.comment.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.order.comment.vo.OrderCommentLogVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务订单评论模块
 */
@NettyController
@PermissionName("订单评论管理")
@Path("/homekeepingmgr/order/comment")
@Produces({"application/json"})
public class OrderCommentController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrderCommentController.class);

    @Inject
    IOrderCommentLogLogic _commentLogLogic;

    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;

    @Inject
    IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;

    @Inject
    IOrderLogic _orderLogic;

    /**
     * 查询服务订单-用户评价
     *
     * @param cookie
     * @param queryString
     * @return
     */
    @POST
    @Path("/serviceOrder/comments/get")
    @Produces("application/json")
    @RequiresPermissions("order.houseservice.comment.view")
    @PermissionName("订单评论管理-获取服务订单评价")
    public MsgResponse getComment4ServiceOrder(@Context HttpRequest request , @Context HttpResponse response,
                                      @HeaderParam("Authorization") String cookie, String queryString) {
        // Defaults to success with null data, which is also the reply when the order has no main
        // comment yet.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg))
                return msg;

            JSONObject queryObj = JSONObject.parseObject(queryString);

            String serviceCode = queryObj.getString("code");

            // The lookup is scoped to the caller's corpId, so a code belonging to another company
            // reads as a missing order (code -1).
            HouseServiceOrderEntity serviceOrder = _houseServiceOrderLogic.getByCode(platformUser.getCorpId(), serviceCode, false);
            if (serviceOrder == null){
                msg.setCode(-1L);
                msg.setMsg("不存在的订单");
                return msg;
            }

            //主评价
            OrderCommentLogEntity mainComment  = _commentLogLogic.getComment(serviceOrder.getId() , OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
            if (mainComment == null){
                return msg;
            }

            OrderCommentLogVO userCommentBean = new OrderCommentLogVO(mainComment);
            msg.setData(userCommentBean);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /**
     * 重新评价
     * @param token
     * @param dataString
     * @return
     */
    @POST
    @Path("/serviceOrder/comments/reset")
    @Produces("application/json")
    @RequiresPermissions("order.houseservice.comment.edit")
    @PermissionName("订单评论管理-重新评价")
    public MsgResponse resetCommentOrder(@Context HttpRequest request , @Context HttpResponse response, @HeaderParam("Authorization") String token, String dataString) {
        ObjMsgResponse result = new ObjMsgResponse();
        result.setCode(0L);
        result.setMsg("");
        try {

            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, result)) {
                return result;
            }

            String user_ip = IpAddressUtil.getIpAddr(request);

            // The body is bound directly to OrderCommentLogVO; the same object later supplies the
            // new values to comment().
            OrderCommentLogVO vo = JSONObject.parseObject(dataString, OrderCommentLogVO.class);

            OrderTypeEnum orderTypeEnum = OrderTypeEnum.valueOf(vo.getOrderType());

            // Rules: orderId at least 1, a resolvable order type, and a score from 0 to 5
            // inclusive. For example, a score of 6 or -1 is rejected. The failure uses a fresh
            // response object rather than result.
            if (vo.getOrderId() == null || vo.getOrderId() < 1 || vo.getOrderType() == null || orderTypeEnum == null || vo.getScore() == null || vo.getScore() <0
            || vo.getScore() > 5) {
                return ObjMsgResponse.FAIL(-1L, "参数错误");
            }

            //查询用户的评价信息
            OrderCommentLogEntity mainComment = _commentLogLogic.getComment(vo.getOrderId() , vo.getOrderType() , CommentTypeEnum.all.getIndex());
            if (mainComment == null) {
                result.setCode(-1L);
                result.setMsg("用户未评价");
                return result;
            }

            //按评价加锁
            synchronized (_globalService.getLockObj("comment" + mainComment.getId())) {
                //订单评论记录
                String preCommentLog = "评分:" + mainComment.getScore() + "评论:" + mainComment.getComment();

                //订单信息
                OrderInfoEntity orderInfo1 = _orderLogic.getOrder(vo.getOrderId(), vo.getOrderType());

                // Both corpIds go through String.valueOf, so equal Long values match by value, not
                // by boxed identity. A missing order and another company's order get the same
                // "订单不存在" reply.
                if (orderInfo1 == null
                        || !String.valueOf(orderInfo1.getCorpId()).equals(String.valueOf(loginUser.getCorpId()))) {
                    result.setCode(-1L);
                    result.setMsg("订单不存在");
                    return result;
                }

                // The previous score and text were captured above before this call, because
                // comment() overwrites mainComment in place.
                boolean isok = comment(vo, orderInfo1, mainComment, result);
                if (!isok) {
                    return result;
                }

                //重新计算上浮收入
                if (orderInfo1 instanceof HouseWorkerOrderLinkEntity ){
                    ObjMsgResponse calMsg = new ObjMsgResponse();
                    _houseWorkerOrderLinkLogic.computeOrderAdditionalMoney((HouseWorkerOrderLinkEntity)orderInfo1 , calMsg);
                    logger.error("修改评价，计算上浮收入:{}" , JSONObject.toJSONString(calMsg));
                }

                //重新评论记录
                String nowCommentLog = "评分:" + vo.getScore() + "评论:" + vo.getComment();
                // The log entry records the order type description, the order id and the before
                // and after score/comment strings, all still under the per-comment lock.
                _dologLogic.addDoLog(loginUser, user_ip, LogReasons.orderCommentLog.reset,
                        new Object[]{orderTypeEnum.getDesc(), mainComment.getOrderId(), preCommentLog, nowCommentLog});
            }
        }  catch (Exception e) {
            // Exceptions thrown inside the lock also land here; leaving the synchronized block
            // releases the lock either way.
            logger.error(e.getMessage(), e);
            result.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            result.setMsg("系统错误");
        }
        return result;
    }

    /**
     * 进行评价
     * @param vo
     * @param orderInfo1
     * @param mainComment
     * @param result
     * @return
     */
    public boolean comment(OrderCommentLogVO vo, OrderInfoEntity orderInfo1, OrderCommentLogEntity mainComment, MsgResponse result) {
        // A null vo writes nothing and returns false, and the caller then returns result
        // unchanged.
        if (vo == null){
            return false;
        }
        // The loaded comment entity is changed through vo.update, stored, and only then removed
        // from the cache.
        vo.update(mainComment);
        _commentLogLogic.update(mainComment);
        _globalService.cleanCache(mainComment);

        //修改order主体信息
        OrderInfoEntity order3 = (OrderInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(orderInfo1);
        order3.setCommentScore(vo.getScore());
        // The comment time is reset to the current epoch milliseconds on every rewrite.
        order3.setCommentTime(System.currentTimeMillis());
        // trimString is given a limit of 250 for the stored comment text.
        order3.setComment(HomeKeepingUtils.trimString(vo.getComment(), 250));//过滤过长的字符
        _globalService.cleanCache(order3);
        _orderLogic.update(order3);

        return true;
    }


}
