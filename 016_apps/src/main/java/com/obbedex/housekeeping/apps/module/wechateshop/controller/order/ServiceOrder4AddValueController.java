/*
 * Handles a WeChat shop request to move a service order's booking time when the change must be
 * paid for. It checks the caller's token and company, loads the order by code, and checks under a
 * per-order lock whether the new time can be booked. It then saves a value-added log with a fixed
 * fee and a fresh trade number, and asks the eshop logic for WeChat pay signing data. The response
 * carries the order view plus that signing data; the booking time itself is only recorded in the
 * log here.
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
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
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

/**
 * 服务订单3 预约：追加费用
 */
@NettyController
@Path("/wechateshop/org/serviceOrder3")
@Produces(MediaType.APPLICATION_JSON)
public class ServiceOrder4AddValueController extends AppBaseController {

    protected static final Logger logger = LoggerFactory.getLogger(ServiceOrder4AddValueController.class);
    /**
     * Injected order and value-added log services plus the eshop logic that builds WeChat payment
     * data; the base class supplies the org and global services used below.
     */
    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    @Inject
    IOrderValueAddedLogService _orderValueAddedLogService;

    @Inject
    IWechatEshopLogic _wechatEshopLogic;


    /******************************************  预约：修改预约支付 -  begin*****************************/

    /**
     * 修改服务订单的预约时间:需要付费
     */
    @POST
    @Path("/valueAdded/mustModifyBookTime")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse bookSchedules3(@Context HttpRequest request, @Context HttpResponse response,
                                      @HeaderParam("Authorization") String token, String dataJson) {
        // Starts with code 0 and an empty message; early returns that do not set a code send these
        // defaults back.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0l);
        msg.setMsg("");
        try {

            // When no user comes back from the token check, msg is returned at once.
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            String userIp = IpAddressUtil.getIpAddr(request);
            logger.info("usr member tel:{}", orgUser.getMemberTel());
            // Without a company for the user, the request stops here and msg keeps code 0.
            CorpInfoEntity corp = _orgService.getOrgCorpInfo(orgUser);
            if (corp == null) {
                logger.error("用户不属于企业,用户信息:{}", JSONUtil.obj2Json(orgUser));
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(dataJson);
            String serviceOrderCode = queryObj.getString("serviceOrderCode");
            Long bookTime = queryObj.getLong("bookTime");
            // The fee is fixed at 30.0 and scaled by 100 and rounded, so doFee is 3000.
            Double fee = 30.0;
            if(fee==null){fee = 30.0;}
            Long doFee = Math.round(fee * 100);

            // The lookup is limited to the user's own company; an unknown code gives -3.
            HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderService.getOrderByCode(orgUser.getCorpId(), serviceOrderCode);
            if (serviceOrderEntity == null) {
                msg.setCode(-3l);
                msg.setMsg("服务订单不存在！");
                return msg;
            }

            PayMustModifyBookTimeVO respVO = new PayMustModifyBookTimeVO();
            // The view is attached before locking, so later returns of msg carry whatever respVO
            // holds by then.
            msg.setData(respVO);
            // 加锁
            synchronized (_globalService.getLockObj("book" + serviceOrderEntity.getId())) {
                // Runs inside a lock keyed by "book" plus the order id, so the booking check and
                // the log insert for one order are not interleaved by requests that share that
                // lock object.
                ObjMsgResponse canBookMsg = _globalService.checkOrderCanBook(orgUser, serviceOrderEntity, bookTime);
                if (canBookMsg.getCode() < 0) {
                    // A failed booking check is ignored while the order is in the preDispatch or
                    // sured progress; in any other state the check's own response is returned.
                    if (serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.preDispatch.getIndex()
                            || serviceOrderEntity.getOrderProgress() == Order4ProgressEnum.sured.getIndex()) {
                        //允许 预约中
                    } else {
                        return canBookMsg;
                    }

                }

                // The log records the pending charge: WeChat pay type, 0 actually paid, doFee due,
                // and the requested time in data1.
                OrderValueAddedLogEntity orderValueAddedLog = new OrderValueAddedLogEntity();
                orderValueAddedLog.setCorpId(serviceOrderEntity.getCorpId());
                orderValueAddedLog.setOrderId(serviceOrderEntity.getId());
                orderValueAddedLog.setOrderType(OrderTypeEnum.getType(serviceOrderEntity));
                orderValueAddedLog.setCreateTime(System.currentTimeMillis());

                orderValueAddedLog.setCustomerUserId(orgUser.getId());
                orderValueAddedLog.setCustomerUserType(UserTypeEnum.getUserType(orgUser));
                orderValueAddedLog.setCustomerUserIp(userIp);


                orderValueAddedLog.setPayType(PayTypeEnum.PAY_WEIXIN.getIndex());
                orderValueAddedLog.setActualPayMoney(0l);
                orderValueAddedLog.setPayMoney(doFee);

                orderValueAddedLog.setValueAddedType(OrderValueAddedTypeEnum.modifyBookTime4ServiceOrder.getIndex());
                orderValueAddedLog.setData1(bookTime);

                // The trade number is an IdGen.uuid19 id followed by the current time formatted by
                // formatYMDTime, and it is stored on the log before saving.
                String outTrade = IdGen.uuid19() + HomeKeepingUtils.formatYMDTime(System.currentTimeMillis());
                orderValueAddedLog.setPayTradeNo(outTrade);
                orderValueAddedLog.setPayOrderType(OrderTypeEnum.wehatPay.getIndex());
                // The saved entity replaces the local one, so the payment step below works with
                // what save returns.
                orderValueAddedLog = _orderValueAddedLogService.save(orderValueAddedLog);
                logger.info("修改服务订单{} 的预约时间:{} - 支付订单{} ", serviceOrderEntity.getCode(), TimeUtils.formatYMDHMSTime(bookTime), orderValueAddedLog.getPayTradeNo());

                //返回服务订单信息
                respVO.setServiceOrderVO(new WechatHouseServiceOrderVO(serviceOrderEntity));


                //获取支付信息
                String payName = "修改预约时间";
                // The user's weixinId is passed twice, along with the openId, IP and msg; this
                // call may also write an error into msg.
                WXPaySignInfo signInfo = _wechatEshopLogic.pay4ModifyBookTime(orderValueAddedLog,
                        payName, orgUser.getWeixinId(), orgUser.getWeixinId(), orgUser.getOpenId(), orgUser, userIp, msg);

                // With no signing data, msg goes back with the order view but no payment info.
                if (signInfo == null) {
                    return msg;
                }
                respVO.setPaySignInfo(signInfo);
            }
            return msg;
        } catch (Exception e) {
            // Any exception, including malformed or missing JSON, is logged with the raw request
            // body and turned into the system error code.
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }
    /******************************************  预约：修改预约支付 -  end  *****************************/

}
