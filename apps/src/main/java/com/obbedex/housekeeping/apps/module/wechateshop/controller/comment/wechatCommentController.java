/*
 * Serves a logged-in WeChat user: it lists the comments on a house-service order or a houseworker
 * order, and it submits a comment on either kind of order. Each handler starts from a
 * success-shaped ListMsgResponse (code 0, empty message) and checks the Authorization token with
 * checkWechatUserToten. It then parses the JSON body and returns that response object, filled with
 * data, an error code, or the system-error code when an exception is caught. The list handlers
 * first confirm that the order exists, then ask the comment-log service for entries tagged with
 * the matching OrderTypeEnum index. Submitting hands the work to the order logic inside a per-user
 * lock, and only on success requests reward points and writes an operation log.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.comment;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.apps.common.constant.AppLogReasons;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.points.constant.PointsRewardConst;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/comment/wechat")
@Produces(MediaType.APPLICATION_JSON)
public class wechatCommentController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(wechatCommentController.class);

    @Inject
    IOrderCommentLogService _commentLogService;

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IHouseWorkerOrderLinkService _workerOrderLinkerService;

    @Inject
    IOrderAppLogic _orderLogic;

    @Inject
    ZerocCenterRPCClient _centerClient;

    @Inject
    IOrderService _orderSerivce;

    /**
     * 获取家政服务订单的评论
     */
    @POST
    @Path("/serviceOrder/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getComment4ServiceOrder(@Context HttpRequest request,
                                               @Context HttpResponse response,
                                               @HeaderParam(HttpHeaders.AUTHORIZATION) String token, String queryString){

        // Code 0 with an empty message is the default result. An order with no comments returns it
        // unchanged, so the client sees success with an empty data list rather than an error.
        ListMsgResponse msg= new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try{
            // When this returns null, msg is returned as it stands, so any failure code or message
            // the token check placed in it reaches the client.
            OrgUser4WechatEntity user = checkWechatUserToten(token,msg);

            if(user==null){
                return msg;
            }

            // A malformed body makes this parse, or the getLong below, throw. The catch turns that
            // into the system-error response.
            JSONObject queryObj=JSONObject.parseObject(queryString);

            Long orderId=queryObj.getLong("orderId");
            if(orderId==null){
                // FAIL builds a new response, so the prepared msg is discarded on this path.
                return ListMsgResponse.FAIL(null,"请求参数错误");
            }

            // The order is looked up by the same id later used for the comment query. A missing
            // order gets code -1, which sets it apart from an existing order with zero comments.
            HouseServiceOrderEntity serviceOrder = (HouseServiceOrderEntity)_houseServiceOrderService.get(orderId);
            if(serviceOrder==null){
                msg.setCode(-1L);
                msg.setMsg("不存在的订单");
                return msg;
            }

            // The service-order type index goes with the id, so only comments recorded against
            // service orders are returned for this id.
            List<OrderCommentLogEntity> orderCommentLogList = _commentLogService.getCommentList(orderId, OrderTypeEnum.service.getIndex());

            if(orderCommentLogList==null || orderCommentLogList.isEmpty()){
                msg.setCode(0L);
                msg.setMsg("");
                return msg;
            }

            // Entities are appended to the data list in the order the comment-log service returned
            // them, with no filtering or conversion.
            for(OrderCommentLogEntity commentLogEntity:orderCommentLogList){
                msg.getData().add(commentLogEntity);
            }

        }catch(Exception e){
            // Entities already added to data stay in the response, but the code and message are
            // overwritten to report a system error.
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * 获取家政工订单评论
     */
    @POST
    @Path("/workerOrder/getlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getComment4WorkerOrder(@Context HttpRequest request,
                                              @Context HttpResponse response,
                                              @HeaderParam(HttpHeaders.AUTHORIZATION) String token, String queryString){

        ListMsgResponse msg= new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try{
            OrgUser4WechatEntity user = checkWechatUserToten(token,msg);

            if(user==null){
                return msg;
            }

            JSONObject queryObj=JSONObject.parseObject(queryString);

            Long orderId=queryObj.getLong("orderId");
            if(orderId==null){
                return ListMsgResponse.FAIL(null,"请求参数错误");
            }

            // Same flow as the service-order handler, except existence is checked against the
            // houseworker order link records.
            HouseWorkerOrderLinkEntity houseWorkerOrderLink = (HouseWorkerOrderLinkEntity) _workerOrderLinkerService.get(orderId);
            if(houseWorkerOrderLink==null){
                msg.setCode(-1L);
                msg.setMsg("不存在的家政工订单");
                return msg;
            }

            // The houseworker type index limits results to comments stored for worker orders with
            // this id.
            List<OrderCommentLogEntity> orderCommentLogList = _commentLogService.getCommentList(orderId,OrderTypeEnum.houseworker.getIndex());

            if(orderCommentLogList==null || orderCommentLogList.isEmpty()){
                msg.setCode(0L);
                msg.setMsg("");
                return msg;
            }

            for(OrderCommentLogEntity commentLogEntity:orderCommentLogList){
                msg.getData().add(commentLogEntity);
            }

        }catch(Exception e){
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }

    /**
     * 订单通用评论接口
     */
    @POST
    @Path("/order/comment")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse commentOrder(@Context HttpRequest request, @Context HttpResponse response,
                                      @HeaderParam(HttpHeaders.AUTHORIZATION) String token,
                                      String queryString){
        ListMsgResponse msg= new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try{
            OrgUser4WechatEntity user = checkWechatUserToten(token,msg);

            if(user==null){
                return msg;
            }
            // The client IP is captured before the lock so it can be passed to the operation log
            // after a successful comment.
            String userIp= IpAddressUtil.getIpAddr(request);

            // The raw request body is logged before parsing, so malformed submissions still appear
            // in the info log.
            logger.info("comment:{}",queryString);

            // The parsed orderId and orderType select the order to check. The lock that follows is
            // keyed by "orderComment" plus the user id (user 42 locks "orderComment42"), so one
            // user's submissions run one after another while different users proceed in parallel.
            UserOrderCommentLogVO userCommentBean=JSONObject.parseObject(queryString,UserOrderCommentLogVO.class);

            //按用户获取锁对象，串行处理同一用户的评论
            synchronized(_globalService.getLockObj("orderComment"+user.getId())){
                //获取订单
                OrderInfoEntity orderInfo = _orderSerivce.getOrder(userCommentBean.getOrderId(),userCommentBean.getOrderType());

                // getOrder resolves the id together with the type, so the same id can point to a
                // service order or a worker order depending on orderType.
                if(orderInfo==null){
                    msg.setCode(-1L);
                    msg.setMsg("订单不存在");
                    return msg;
                }

                boolean isok = false;

                // The comment logic receives msg. When it returns false, nothing further runs here
                // and the response carries whatever that call left in it.
                isok=_orderLogic.comment(userCommentBean,user,msg);

                // Reward points and the operation log are produced only after the comment logic
                // reports success, and both happen while the user lock is still held.
                if(isok){

                    //调用积分接口
                    _centerClient.getRPC().userPointsEventAsync(user.getId(), UserTypeEnum.getUserType(user), "BuyGoods", PointsRewardConst.PONTS_REWARD_COMMENT);
                    logger.info("{}评价送积分:{}",user.getUserName(),PointsRewardConst.PONTS_REWARD_COMMENT);

                    // The concrete order class picks the log template. A worker order logs its
                    // code, "name:mobile" of the houseworker, the score and the comment text.
                    if(orderInfo instanceof HouseWorkerOrderLinkEntity){

                        //添加操作日志
                        _doLogService.addDoLog(user,userIp, AppLogReasons.userCommentLog.commentWorkerOrder,
                                new Object[]{
                                        ((HouseWorkerOrderLinkEntity) orderInfo).getOrderCode(),
                                        ((HouseWorkerOrderLinkEntity) orderInfo).getHouseWorkerName()+":"+((HouseWorkerOrderLinkEntity) orderInfo).getHouseWorkerMobile(),
                                        userCommentBean.getScore(),
                                        userCommentBean.getComment()
                                });
                    }

                    // A service order logs only its code, score and comment. An order of neither
                    // class gets points but no operation log.
                    if(orderInfo instanceof HouseServiceOrderEntity){
                        //添加操作日志
                        _doLogService.addDoLog(user,userIp,AppLogReasons.userCommentLog.commentServiceOrder,
                                new Object[]{
                                        ((HouseServiceOrderEntity)orderInfo).getCode(),
                                        userCommentBean.getScore(),
                                        userCommentBean.getComment()
                                });
                    }
                }

            }

        }catch(Exception e){
            // Covers token, parse, lookup, comment and reward failures alike, all reported with
            // the same system-error code.
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;
    }
}
