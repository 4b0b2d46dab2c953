/*
 * Customer-service endpoints for shop delivery orders: reassigning an order to another shop,
 * editing its products, and cancelling it. Each handler starts from a response with code 0 and
 * resolves the logged-in user from the Authorization header. It returns early with a negative code
 * and message at the first check that fails. Reassignment and cancellation share one gate: a
 * company org type, an existing org, an existing order, and a progress status that is not
 * NONE_RECEIVED, FINISHED or CANCLE. Only then do they call the customer-service cancelOrder. Any
 * exception is logged and returned as the system-error code with the exception message.
 */
package com.obbedex.webapi.module.kf.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.data.center.zeroc.core.centerCore.ZerocResponse;
import com.obbedex.walnut.basicservice.common.constants.OrderProgressEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.utils.MySQLUtil;
import com.obbedex.walnut.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webapi.common.log.LogReasons;
import com.obbedex.webapi.module.eshop.order.logic.IOrderProductLogic;
import com.obbedex.webapi.module.eshop.order.logic.IShopOrderLogic;
import com.obbedex.webapi.module.kf.logic.IKFLogic;
import com.obbedex.webapi.module.kf.vo.KfOrderView;
import com.obbedex.webbase.api.controller.BaseController;
import com.obbedex.webbase.api.response.MsgResponse;
import com.obbedex.webbase.api.response.ObjMsgResponse;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
import com.obbedex.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/silasmgr/kf/order2")
@Produces("application/json")
@NettyController
public class KFOrderController2 extends BaseController {

    protected static final Logger logger = LoggerFactory.getLogger(KFOrderController2.class);

    @Inject
    IShopOrderLogic _shopOrderLogic;

    @Inject
    IOrderProductLogic _orderProductLogic;

    @Inject
    IKFLogic _kfLogic;

    @Inject
    IOrgLogic _orgLogic;

    @Inject
    IGlobalService _globalService;


    /**
     * 后台 - 门店派送单改派
     */
    @POST
    @Path("shop/change/order")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("kf.order.change.dispatch")
    @PermissionName("客服改派门店订单")
    public MsgResponse changeShopOrder(@Context HttpRequest request, @HeaderParam("Authorization") String token, String jsonString) {
        // Order matters in reassignment: the original order is cancelled first and a copy is then
        // saved under a new code with its product rows copied over, so every return after the
        // cancel leaves the original cancelled.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject jsonObj = JSONObject.parseObject(jsonString);

            Long orgId = jsonObj.getLong("orgId");
            Integer orgType = jsonObj.getInteger("orgType");
            String orderCode = jsonObj.getString("orderCode"); //订单code
            Long shopId = jsonObj.getLong("shopId"); //派送门店id
            String dispatchReason = jsonObj.getString("dispatchReason"); //改派原因

            // orgType is unboxed for this comparison, so a request without orgType throws and ends
            // in the system-error response rather than code -1.
            if (orgType != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1);
                msg.setMsg("你不是公司用户，无法使用");

                return msg;
            }
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId);
            if (orgInfo == null) {
                msg.setCode(-10);
                msg.setMsg("参数错误");

                return msg;
            }

            //验证门店信息
            OrgInfoEntity shopInfo = _orgLogic.getOrgInfo(OrgTypeEnum.shop.getIndex(), shopId);
            // shopId is looked up as an org of shop type, and its id becomes the new order's org
            // id.
            if (shopInfo == null) {
                msg.setCode(-10);
                msg.setMsg("派送的门店不存在");

                return msg;
            }


            //1.验证订单
            ShopOrderEntity shopOrder = _shopOrderLogic.getByOrderCode(orderCode);
            if (shopOrder == null) {
                msg.setCode(-20);
                msg.setMsg("订单不存在");

                return msg;
            }
            Integer progressStatus = shopOrder.getProgressStatus();
            // A null progress status skips all three checks and lets the reassignment go on; each
            // status is unboxed and compared with an enum code.
            if (progressStatus != null) {
                if (progressStatus == OrderProgressEnum.NONE_RECEIVED.getCode()) {
                    msg.setCode(-20);
                    msg.setMsg("订单已经派发,无法改派");

                    return msg;
                }

                if (progressStatus == OrderProgressEnum.FINISHED.getCode()) {
                    msg.setCode(-20);
                    msg.setMsg("订单已经完成,无法改派");

                    return msg;
                }

                if (progressStatus == OrderProgressEnum.CANCLE.getCode()) {
                    msg.setCode(-20);
                    msg.setMsg("订单已经取消,无法改派");

                    return msg;
                }
            }

            //查询订单商品
            List<OrderProductEntity> orderProductList = _orderProductLogic.getProductByOrderCode(orderCode);
            // An order with no product rows is refused here, before cancelOrder runs, so the
            // original is left untouched.
            if (orderProductList == null || orderProductList.size() < 1) {
                msg.setCode(-30);
                msg.setMsg("订单没有产品,无需改派");

                return msg;
            }

            //1.取消原订单
            ZerocResponse response = _kfLogic.cancelOrder(shopOrder.getCode(), OrgTypeEnum.shop.getIndex(), 0);
            if (response.code < 0) {
                msg.setCode(response.code);
                msg.setMsg(response.msg);
                return msg;
            }

            //2.生成新订单
            shopOrder.setChangeDispatchReason(dispatchReason);
            _shopOrderLogic.update(shopOrder);

            // The clone keeps the original's other fields, but it gets a fresh order code and a
            // cleared id so it is stored under its own id. Its thirdpartyOrder becomes the current
            // epoch milliseconds as a string.
            ShopOrderEntity newOrder = MySQLUtil.cloneEntity(shopOrder);
            newOrder.setCode(_globalService.genOrderCode());
            newOrder.setId(null);
            newOrder.setOrgId(shopInfo.getId());
            newOrder.setThirdpartyOrder(System.currentTimeMillis() + "");
            newOrder.setChangeDispatchReason(dispatchReason);

            newOrder = _shopOrderLogic.save(newOrder);
            // A null result from save is the only failure checked here, and the original is
            // already cancelled at this point.
            if (newOrder == null) {
                msg.setCode(-40);
                msg.setMsg("改派失败，请联系管理员");

                return msg;
            }

            //3.生成订单产品
            for (OrderProductEntity orderProduct : orderProductList) {
                // Each product row is cloned and pointed at the new order code, and the courier id
                // and courier order id are cleared so the copy starts without a rider. The save
                // result is not checked.
                OrderProductEntity newOrderProduct = MySQLUtil.cloneEntity(orderProduct);
                newOrderProduct.setId(null);
                newOrderProduct.setOrderCode(newOrder.getCode());

                //新订单不设置骑手信息
                newOrderProduct.setCourierId(null);
                newOrderProduct.setCourierOrderId(null);

                _orderProductLogic.save(newOrderProduct);
            }

            //--- 日志记录
            _dologLogic.addDoLog(loginUser, UserTypeEnum.sys.getIndex(), loginUser.getId(), orgId, orgType,
                    LogReasons.OrderLogReason.Order_change_deliver_shop,
                    loginUser.getId(), loginUser.getName(), shopOrder.getOrgId(), shopOrder.getCode(), shopInfo.getId(), newOrder.getCode());
            //--- end

            msg.setCode(0);
            // Success is reported only after every product copy has been saved and the move has
            // been logged.
            msg.setMsg("改派成功");

            return msg;
        } catch (Exception e) {
            // Exceptions from parsing, lookups or the logic calls all end here, and the message
            // goes back unchanged with the system-error code.
            logger.error(e.getMessage(), e);

            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }


    /**
     * 后台 - 门店派送单改订单商品
     */
    @POST
    @Path("shop/change/orderProduct")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("kf.order.change.orderproduct")
    @PermissionName("客服编辑门店订单产品")
    public MsgResponse changeShopOrderProduct(@Context HttpRequest request, @HeaderParam("Authorization") String token, KfOrderView orderView) {
        // Product edits are checked only for login and an existing org; this method has no
        // company-type or order-status check.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            Long orgId = orderView.getOrgId();
            Integer orgType = orderView.getOrgType();

            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId);
            if (orgInfo == null) {
                msg.setCode(-10);
                msg.setMsg("参数错误");

                return msg;
            }


            // 按订单号加锁，同一订单号共用一个锁对象
            synchronized (orderView.getOrderCode().intern()) {
                // Interned strings share one instance per value, so concurrent edits of the same
                // order code wait on one lock while different orders run in parallel. The lock
                // covers only this JVM, and a null order code throws into the catch.
                boolean isok = _kfLogic.changeShopOrderProduct(orderView, msg);
                // On false, the code and message that the logic wrote into msg are returned
                // unchanged.
                if (!isok) {
                    return msg;
                }

                msg.setCode(0);
                msg.setMsg("修改成功");
            }

            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }



    /**
     * Cancellation applies the same company, org, order and progress checks as reassignment, then
     * returns cancelOrder's code and message directly, so that call alone decides success or
     * failure.
     */
    @POST
    @Path("shop/cancel/order")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("kf.order.cancel.edit")
    @PermissionName("客服取消门店订单")
    public MsgResponse cancelShopOrder(@Context HttpRequest request, @HeaderParam("Authorization") String token, String jsonString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject jsonObj = JSONObject.parseObject(jsonString);

            Long orgId = jsonObj.getLong("orgId");
            Integer orgType = jsonObj.getInteger("orgType");
            String orderCode = jsonObj.getString("orderCode"); //订单code

            if (orgType != OrgTypeEnum.corp.getIndex()) {
                msg.setCode(-1);
                msg.setMsg("你不是公司用户，无法使用");

                return msg;
            }
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(orgType, orgId);
            if (orgInfo == null) {
                msg.setCode(-10);
                msg.setMsg("参数错误");

                return msg;
            }

            //1.验证订单
            ShopOrderEntity shopOrder = _shopOrderLogic.getByOrderCode(orderCode);
            if (shopOrder == null) {
                msg.setCode(-20);
                msg.setMsg("订单不存在");

                return msg;
            }

            // Here CANCLE gets its own message because the order is already cancelled; a null
            // status again goes on to the cancel call.
            Integer progressStatus = shopOrder.getProgressStatus();
            if (progressStatus != null) {
                if (progressStatus == OrderProgressEnum.NONE_RECEIVED.getCode()) {
                    msg.setCode(-20);
                    msg.setMsg("订单已经派发,无法取消");

                    return msg;
                }

                if (progressStatus == OrderProgressEnum.FINISHED.getCode()) {
                    msg.setCode(-20);
                    msg.setMsg("订单已经完成,无法取消");

                    return msg;
                }

                if (progressStatus == OrderProgressEnum.CANCLE.getCode()) {
                    msg.setCode(-20);
                    msg.setMsg("订单已经被取消了");

                    return msg;
                }
            }

            // The order is cancelled as a shop-type order with a final argument of 0, the same
            // call that reassignment uses.
            ZerocResponse response = _kfLogic.cancelOrder(shopOrder.getCode(), OrgTypeEnum.shop.getIndex(), 0);
            msg.setCode(response.code);
            msg.setMsg(response.msg);
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }
    }

}
