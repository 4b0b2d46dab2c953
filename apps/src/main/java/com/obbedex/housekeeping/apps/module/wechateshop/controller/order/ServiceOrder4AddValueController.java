/*
 * Handles a paid request to move a WeChat shop service order to a new booking time. The caller's
 * token is resolved to a user and that user's corp, and the order is loaded by code within that
 * corp. Under a lock obtained per order id, the global service checks that the new time can be
 * booked. A value-added log is then saved with a fresh trade number, and WeChat pay signing info
 * is requested for it. The response carries the order VO and the signing info, and this method
 * does not change the booking itself.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo.PayMustModifyBookTimeVO;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatHouseServiceOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderValueAddedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderValueAddedLogService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/wechateshop/org/serviceOrder3")
@NettyController
@Produces(MediaType.APPLICATION_JSON)
public class ServiceOrder4AddValueController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(ServiceOrder4AddValueController.class);

    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IOrderValueAddedLogService _orderValueAddedLogService;

    @Inject
    IWechatEshopLogic _wechatEshopLogic;

    @POST
    @Path("/valueAdded/mustModifyBookTime")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookSchedules3(@Context HttpRequest request,
                                      @Context HttpResponse response,
                                      @HeaderParam("Authorization") String token,
                                      String dataJson) {
        // Success defaults are code 0 and an empty message; the failure paths below either
        // overwrite these or return a different response.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // msg is handed to the token check, and when no user comes back it is returned exactly
            // as that check left it.
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            // The client IP is read once and reused, both stored on the log and passed to the pay
            // call.
            String userIp = IpAddressUtil.getIpAddr(request);
            logger.info("usr member tel:{}", orgUser.getMemberTel());
            CorpInfoEntity corp = this._orgService.getOrgCorpInfo(orgUser);
            // A user without a corp is only logged, so the response keeps the default code 0 and
            // has no data.
            if (corp == null) {
                logger.error("用户不属于企业,用户信息:{}", JSONUtil.obj2Json(orgUser));
                return msg;
            }

            // serviceOrderCode and bookTime are not checked for null here; bookTime goes to the
            // bookability check and into the log's data1.
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            String serviceOrderCode = queryObj.getString("serviceOrderCode");
            Long bookTime = queryObj.getLong("bookTime");

            // The lookup is scoped to the user's own corp, so a code that belongs to another corp
            // also yields -3.
            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceOrderCode);
            if (serviceOrderEntity == null) {
                msg.setCode(-3L);
                msg.setMsg("服务订单不存在！");
                return msg;
            }

            // respVO is attached before locking, so the order VO set later is still in the
            // response when signing returns null.
            PayMustModifyBookTimeVO respVO = new PayMustModifyBookTimeVO();
            msg.setData(respVO);

            // Requests that receive the same lock object for this order run the check, the log
            // save and the pay call one at a time.
            synchronized (_globalService.getLockObj("book" + serviceOrderEntity.getId())) {
                ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity, bookTime);

                // A negative code means the time cannot be booked, and that response replaces msg
                // entirely.
                if (canBookMsg.getCode() < 0) {
                    return canBookMsg;
                }
                OrderValueAddedLogEntity orderValueAddedLog = new OrderValueAddedLogEntity();
                orderValueAddedLog.setCorpId(serviceOrderEntity.getCorpId());
                orderValueAddedLog.setOrderId(serviceOrderEntity.getId());
                orderValueAddedLog.setOrderType(OrderTypeEnum.getType(serviceOrderEntity));
                orderValueAddedLog.setCreateTime(System.currentTimeMillis());

                orderValueAddedLog.setCustomerUserId(orgUser.getId());
                orderValueAddedLog.setCustomerUserType(UserTypeEnum.getUserType(orgUser));
                orderValueAddedLog.setCustomerUserIp(userIp);
                // The log records WeChat pay with actualPayMoney 0 and payMoney 3000, and data1
                // holds the requested new time.
                orderValueAddedLog.setPayType(PayTypeEnum.PAY_WEIXIN.getIndex());
                orderValueAddedLog.setActualPayMoney(0L);
                orderValueAddedLog.setPayMoney(3000L);
                orderValueAddedLog.setValueAddedType(OrderValueAddedTypeEnum.modifyBookTime4ServiceOrder.getIndex());
                orderValueAddedLog.setData1(bookTime);


                // The trade number joins an IdGen.uuid19 value with the formatted current time.
                String outTrade = IdGen.uuid19() + HomeKeepingUtils.formatYMDTime(System.currentTimeMillis());
                orderValueAddedLog.setPayTradeNo(outTrade);
                orderValueAddedLog.setPayOrderType(OrderTypeEnum.wehatPay.getIndex());
                // The value returned by save replaces the local, so the log line and the pay call
                // use the stored entity.
                orderValueAddedLog = _orderValueAddedLogService.save(orderValueAddedLog);

                logger.info("修改服务订单{} 的预约时间:{} - 支付订单{} ", serviceOrderEntity.getCode(),
                        TimeUtils.formatYMDHMSTime(bookTime),
                        orderValueAddedLog.getPayTradeNo());

                respVO.setServiceOrderVO(new WechatHouseServiceOrderVO(serviceOrderEntity));
                String payName = "修改预约时间";
                // The user's WeChat id is passed for two arguments along with the openId, and msg
                // is passed in so that a null result returns msg as it stands.
                WXPaySignInfo signInfo = _wechatEshopLogic.pay4ModifyBookTime(orderValueAddedLog, payName, orgUser.getWeixinId(),
                        orgUser.getWeixinId(), orgUser.getOpenId(), orgUser, userIp, msg);
                if (signInfo == null) {

                    return msg;
                }
                respVO.setPaySignInfo(signInfo);
            }
        } catch (Exception e) {
            // The raw request body is logged before the stack trace, and the system error code
            // replaces any code set earlier.
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }

        return msg;

    }

}
