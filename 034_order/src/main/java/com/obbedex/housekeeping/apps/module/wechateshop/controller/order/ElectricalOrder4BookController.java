/*
 * Handles a WeChat shop request to set booking times for an e-commerce order under POST
 * /wechateshop/org/eshopOrder4bookTime/setBookTime. The caller's Authorization token is checked
 * first. The JSON body is then parsed into a BookTimeSetting4EshopOrder, and its order code is
 * used to look up the order within the user's corporation. Any exception becomes a system-error
 * response.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo.BookTimeSetting4EshopOrder;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.PayOrderRespVO;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import javax.ws.rs.Consumes;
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
 * 电商订单预约时间相关接口
 *
 */
@NettyController
@Path("/wechateshop/org/eshopOrder4bookTime")
@Produces(MediaType.APPLICATION_JSON)
public class ElectricalOrder4BookController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(ElectricalOrder4BookController.class);
    /**
     * Services are supplied by Guice field injection, so they are null if the controller is built
     * by hand rather than by the injector.
     */
    @Inject
    IOrgUserAddressService _userAddressService;
    @Inject
    IWechatEshopLogic _wechatEshopLogic;
    @Inject
    IOrgElectricalOrderService _eshopOrderService;

    @Inject
    IOrderProductLinkService _orderProductLinkService;

    @Inject
    IUserWalletService _userWalletService;
    @Inject
    IOrderAppLogic _orderLogic;
    @Inject
    IHouseServiceOrderService _houseServiceOrderService;

    /**
     * 预定订单时间
     */
    @Path("/setBookTime")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("application/json")
    public MsgResponse bookOrder(@HeaderParam("Authorization") String token, @Context HttpRequest request, String dataJson) {
        // The response starts as code 0 with an empty message, and only the catch block below
        // changes the code.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            // A null user means the token check failed, and the response is returned as
            // checkWechatUserToten left it.
            OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }
            logger.info("{} usr member tel:{}", dataJson, orgUser.getMemberTel());
            PayOrderRespVO respVO = new PayOrderRespVO();
            // The data is attached before the body is parsed, so a successful reply carries an
            // empty PayOrderRespVO.
            msg.setData(respVO);


            // A malformed or empty body makes parsing or the getEcode call throw, which ends in
            // the system-error branch.
            BookTimeSetting4EshopOrder bookOrderVO = (BookTimeSetting4EshopOrder) JSONUtil.json2Obj(dataJson, BookTimeSetting4EshopOrder.class);
            // The lookup is scoped by the user's corp id, so a code from another corporation is
            // not searched. The result is not assigned.
            _eshopOrderService.getOrderByCode(orgUser.getCorpId(), bookOrderVO.getEcode());



        } catch (Exception e) {
            // The raw body is logged before the stack trace so the failing request can be matched
            // to its error.
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
        }
        return msg;
    }


}
