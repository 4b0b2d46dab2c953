/*
 * Handles a WeChat shop POST request that creates a paid request to change a service order's
 * booking time. It checks the token, resolves the user's company and loads the order by code
 * within the user's corp. Then, while holding a lock object fetched by order id, it checks that
 * the new time can be booked, saves a value-added log record for the pending payment with the
 * requested time in data1, and asks the eshop logic for WeChat pay signing info. The response
 * carries the order view and the signing info, and any exception becomes a system-error response.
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

/***
 * 创建修改预约时间的订单，用于订单支付
 *
 */
@NettyController
@Path("/wechateshop/org/serviceOrder3")
@Produces(MediaType.APPLICATION_JSON)
public class ServiceOrder4AddValueController extends AppBaseController {
    /**
     * One logger shared by every instance of this controller.
     */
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
                                      String dataJson){
        // The response starts as success with code 0 and an empty message. The token check and the
        // pay call both receive this object, and it is returned as is when either one yields null.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try{
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token,msg);
            if(orgUser == null){
                return msg;
            }

            // The client IP is read once and used twice: it is stored on the log record and passed
            // to the pay call.
            String userIp = IpAddressUtil.getIpAddr(request);

            logger.info("usr member tel:{}",orgUser.getMemberTel());

            CorpInfoEntity corp = _orgService.getOrgCorpInfo(orgUser);
            // A user with no company is only logged, and the method returns code 0 with no data.
            if(corp == null){
                logger.error("用户不属于企业,用户信息:{}", JSONUtil.obj2Json(orgUser));
                return msg;
            }

            // The body must carry serviceOrderCode and bookTime, where bookTime is a millisecond
            // timestamp that is later formatted by formatYMDHMSTime.
            JSONObject queryObj = JSONObject.parseObject(dataJson);

            String serviceOrderCode = queryObj.getString("serviceOrderCode");

            Long bookTime = queryObj.getLong("bookTime");

            // The lookup is scoped to the user's corp, so a code from another corp gives -3 just
            // like an unknown code.
            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceOrderCode);
            if(serviceOrderEntity == null){
                msg.setCode(-3L);
                msg.setMsg("服务订单不存在！");
                return msg;
            }

            PayMustModifyBookTimeVO respVO = new PayMustModifyBookTimeVO();
            // respVO is attached before the lock is taken, so anything set on it later appears in
            // msg, including on the path where signInfo is null.
            msg.setData(respVO);
            // Requests that get the same lock object for "book" plus the order id run the
            // bookability check and the log save one after another.
            synchronized (_globalService.getLockObj("book"+serviceOrderEntity.getId())) {
                //校验预约是否可以进行
                ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser,serviceOrderEntity,bookTime);
                // A negative code means the time cannot be booked. That response object is
                // returned in place of msg, so respVO is not sent.
                if(canBookMsg.getCode() < 0L){
                    return canBookMsg;
                }

                OrderValueAddedLogEntity orderValueAddedLog = new OrderValueAddedLogEntity();
                orderValueAddedLog.setOrderId(serviceOrderEntity.getId());
                orderValueAddedLog.setOrderType(OrderTypeEnum.getType(serviceOrderEntity));
                //订单信息
                orderValueAddedLog.setCreateTime(System.currentTimeMillis());
                orderValueAddedLog.setCustomerUserId(orgUser.getId());
                orderValueAddedLog.setCustomerUserType(UserTypeEnum.getUserType(orgUser));
                orderValueAddedLog.setCustomerUserIp(userIp);

                orderValueAddedLog.setPayType(PayTypeEnum.PAY_WEIXIN.getIndex()); //支付方式
                // At creation the amount actually paid is 0, and the amount to pay is a fixed 3000
                // whatever the order or time.
                orderValueAddedLog.setActualPayMoney(0L);//实际支付金额
                orderValueAddedLog.setPayMoney(3000L); //当前支付金额

                //附加增值服务订单
                orderValueAddedLog.setValueAddedType(OrderValueAddedTypeEnum.modifyBookTime4ServiceOrder.getIndex());
                // The requested booking time is kept in data1 of the log record.
                orderValueAddedLog.setData1(bookTime);

                String outTrade =  IdGen.uuid();
                // The trade number is the generated id followed by the order id and the order
                // type. For example, order 42 of type 1 gives the id followed by "421".
                orderValueAddedLog.setPayTradeNo(outTrade+serviceOrderEntity.getId()+OrderTypeEnum.getType(serviceOrderEntity));
                orderValueAddedLog.setPayOrderType(OrderTypeEnum.wehatPay.getIndex()); //支付订单类型

                // The entity returned by save is used from here on, so the log line and the pay
                // call see the stored record.
                orderValueAddedLog = _orderValueAddedLogService.save(orderValueAddedLog);

                logger.info("修改服务订单{} 的预约时间:{} - 支付订单{} ",serviceOrderEntity.getCode(),
                        TimeUtils.formatYMDHMSTime(bookTime),orderValueAddedLog.getPayTradeNo());

                respVO.setServiceOrderVO(new WechatHouseServiceOrderVO(serviceOrderEntity));

                String payName = "修改预约时间";
                WXPaySignInfo signInfo =  _wechatEshopLogic.pay4ModifyBookTime(orderValueAddedLog, payName,
                        orgUser.getWeixinId(), orgUser.getWeixinId(), orgUser.getOpenId(), orgUser,userIp, msg);
                // A null sign info ends the request with msg as the pay call left it. The service
                // order view is already set on respVO at this point.
                if(signInfo == null){
                    return msg;
                }
                respVO.setPaySignInfo(signInfo);
            }

            return msg;

        }catch (Exception e){
            // The raw request body is logged next to the stack trace so the failing input can be
            // seen.
            logger.error(dataJson);
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }


}
