/*
 * Serves two POST endpoints for order comments: one reads the comment stored for a service order,
 * and the other overwrites an existing comment's score and text and copies them onto the order.
 * Both parse the raw JSON body, check the login through getUserByToken and checkLogin, and report
 * through one ObjMsgResponse, where code 0 with an empty message means success. The reset path
 * validates the input and confirms the comment and a same-corp order exist. It then takes a lock
 * for that comment from _globalService, calls comment(...) to write the changes, and records an
 * operation log with the old and new text. Any exception becomes the system-error code with a
 * generic message.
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
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("订单评论管理")
@Path("/homekeepingmgr/order/comment")
@Produces({ "application/json" })
public class OrderCommentController extends ApiBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(OrderCommentController.class);

    @Inject
    IOrderCommentLogLogic _commentLogLogic;
    @Inject
    IHouseServiceOrderLogic _houseServiceOrderLogic;
    @Inject
    IOrderLogic _orderLogic;
    /**
     * 获取当前订单的评论
     */
    @POST
    @Path("/serviceOrder/comments/get")
    @Produces({ "application/json" })
    @RequiresPermissions("order.houseservice.comment.view")
    @PermissionName("订单评论管理-获取服务订单评价")
    public MsgResponse getComment4ServiceOrder(@Context HttpRequest req, @Context HttpResponse hres,
                                                @HeaderParam("Authorization") String token,
                                                String orderListRequestStr) {
        // Starts as a success response; each failing branch below overwrites code and message
        // before returning.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            // On a rejected login, msg is returned as checkLogin left it.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The body is read as a JSON object whose code field names the service order; the
            // lookup below is limited to the caller's corp id.
            JSONObject obj = JSONObject.parseObject(orderListRequestStr);
            String serviceOrderCode = obj.getString("code");
            HouseServiceOrderEntity serviceOrder = _houseServiceOrderLogic.getByCode(loginUser.getCorpId(), serviceOrderCode, false);
            if (serviceOrder == null) {
                msg.setCode(-1L);
                msg.setMsg("不存在的订单");
                return msg;
            }

            // Looks up the comment by the order's id, the service order type index and the
            // CommentTypeEnum.all index.
            OrderCommentLogEntity comment = _commentLogLogic.getComment(serviceOrder.getId(),
                    OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
            // A missing comment is not an error: the caller gets code 0 with no data.
            if (comment == null) {
                return msg;
            }

            OrderCommentLogVO userCommentBean = new OrderCommentLogVO(comment);
            msg.setData(userCommentBean);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
    @POST
    @Path("/serviceOrder/comments/reset")
    @Produces({ "application/json" })
    @RequiresPermissions("order.houseservice.comment.edit")
    @PermissionName("订单评论管理-重新评价")
    public MsgResponse resetCommentOrder(@Context HttpRequest request, @Context HttpResponse hres,
                                         @HeaderParam("Authorization") String token,
                                         String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            String fromIp = IpAddressUtil.getIpAddr(request);

            OrderCommentLogVO vo = JSONObject.parseObject(dataString, OrderCommentLogVO.class);
            // Requires a positive comment id and order id, an order type, a score from 0 to 5
            // inclusive and a non-empty comment; for example, score 6 fails here with a new FAIL
            // response rather than msg.
            if(vo.getId() == null || vo.getId() < 1 || vo.getOrderId() == null || vo.getOrderId() < 1
                    || vo.getOrderType() == null
                    || vo.getScore() == null || vo.getScore() < 0 || vo.getScore() > 5
                    || StringUtils.isEmpty(vo.getComment())) {
                return ObjMsgResponse.FAIL(-1L, "参数错误");
            }
            OrderCommentLogEntity comment = (OrderCommentLogEntity) _commentLogLogic.get(vo.getId());
            if(comment == null) {
                msg.setCode(-1L);
                msg.setMsg("用户未评价");
                return msg;
            }
            OrderInfoEntity orderInfo = _orderLogic.getOrder(vo.getOrderId(), vo.getOrderType());
            // Corp ids are compared through String.valueOf, so ids of different boxed types with
            // the same value match, for example 12L and 12 both give "12".
            if(orderInfo == null || !String.valueOf(orderInfo.getCorpId()).equals(String.valueOf(loginUser.getCorpId()))) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            // One lock object per comment id, for example key "comment42", so two resets of the
            // same comment run one after the other.
            Object lockObj = _globalService.getLockObj("comment"+comment.getId());
            synchronized (lockObj) {
                // The old text is captured before comment(...), which passes this same entity to
                // vo.update and then persists it.
                String oldLog = "评分:" + comment.getScore() + "评论:" + comment.getComment();
                boolean isok = comment(vo, comment, msg);
                // comment(...) has already set the error code and message in msg.
                if(!isok) {
                    return msg;
                }
                String nowLog = "评分:" + vo.getScore() + "评论:" + vo.getComment();
                _dologLogic.addDoLog(loginUser, fromIp, LogReasons.orderCommentLog.reset, loginUser.getUserName(), loginUser.getMobile(), oldLog, nowLog);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
        return msg;
    }

    /**
     * 评论
     */
    public boolean comment(OrderCommentLogVO vo, OrderCommentLogEntity commentEntity, MsgResponse msg) {
        if (vo == null) {
            return false;
        }

        OrderCommentLogEntity ownComment = _commentLogLogic.getComment(vo.getOrderId(), vo.getOrderType(),
                CommentTypeEnum.all.getIndex());
        if (ownComment == null || !Objects.equals(ownComment.getId(), commentEntity.getId())) {
            msg.setCode(-1L);
            msg.setMsg("参数错误");
            return false;
        }

        OrderInfoEntity orderInfo = _orderLogic.getOrder(vo.getOrderId(), vo.getOrderType());
        if (orderInfo == null) {
            msg.setCode(-1L);
            msg.setMsg("订单不存在");
            return false;
        }

        vo.update(commentEntity);
        _commentLogLogic.update(commentEntity);

        // The order update goes through a separate object made by cloneEntityOnlyId rather than
        // orderInfo itself, and only the three comment fields are set on it.
        OrderInfoEntity orderupdate = (OrderInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(orderInfo);
        orderupdate.setCommentScore(vo.getScore());
        // Comment time is the current epoch time in milliseconds.
        orderupdate.setCommentTime(System.currentTimeMillis());
        // Text longer than 250 is cut by trimString before it is stored on the order.
        orderupdate.setComment(HomeKeepingUtils.trimString(vo.getComment(), 250));
        _orderLogic.update(orderupdate);

        return true;
    }
}
