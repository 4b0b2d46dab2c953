/*
 * Serves a WeChat-authenticated organization user's shop orders over JSON POST: placing an order,
 * cancelling an unpaid one, listing their own orders page by page, and viewing one order with its
 * products. Every handler first resolves the user from the Authorization header through
 * checkWechatUserToten, which fills the response itself when it returns null, and then parses
 * dataJson. Placing an order runs in a fixed order: validate the address and goods, create the
 * order through _wechatEshopLogic.bookOrder, then either obtain WeChat payment signing data or
 * settle at once from the user's wallet. Any exception is logged with the raw request and answered
 * with RESPONSE_CODE_SYS_ERROR.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.logic.IOrderLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.GoodsBookInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.OrgEshopOrderVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.PayOrderRespVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatBookOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserWalletInfoEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.WalletUserDoLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 机构公司商城的订单
 */
@NettyController
@Path("/wechateshop/org/eshopOrder")
@Produces(MediaType.APPLICATION_JSON)
public class OrgElectricalOrderController extends AppBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(OrgElectricalOrderController.class);
    /**
     * Guice fills these services; _orgService, used in bookOrder, is inherited from
     * AppBaseController.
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
    IOrderLogic _orderLogic;

    /**
     * 预约购买下单
     */
    @Path("/bookOrder")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse bookOrder(@HeaderParam (value = "Authorization") String token,
                                 @Context HttpRequest request,
                                 String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        // Code 0 with an empty message means success; failure paths either overwrite code and
        // message on this same object or return a new FAIL response.
        msg.setCode(0L);
        msg.setMsg("");
        try {
            /**
             * 校验用户token
             */
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            // A null user means the token check has already written the error into msg, so it is
            // returned as is.
            if (orgUser == null) {
                return msg;
            }
            logger.info("usr tel:{}",orgUser.getTelephone());
            PayOrderRespVO respVO = new PayOrderRespVO();
            // respVO is attached before anything fills it, so the order and signing data set on it
            // later appear in the returned msg.
            msg.setData(respVO);
            /**
             * 用户ip
             */
            WechatBookOrderVO bookOrderVO = JSONUtil.json2Obj(dataJson, WechatBookOrderVO.class);
            String clientIp = IpAddressUtil.getIpAddr(request);
            // A missing or non-positive address id is rejected before any lookup, with a new
            // failure response rather than msg.
            if (bookOrderVO.getUserAddressId() == null || bookOrderVO.getUserAddressId() < 1) {
                logger.error(dataJson);
                return ObjMsgResponse.FAIL(-1L, "请求参数错误");
            }
            CorpInfoEntity corp = _orgService.getOrgCorpInfo(orgUser);
            logger.info("corpid:{} dataJson: {}", corp.getId(), dataJson);
            // The organization always comes from the authenticated user, so any org id or type
            // sent in the request is overwritten.
            bookOrderVO.setOrgId(orgUser.getOrgId());
            bookOrderVO.setOrgType(orgUser.getOrgType());
            Integer payType = bookOrderVO.getPayType();
            // valueOfType returns null for a pay type code it does not know, which ends the
            // request here.
            PayTypeEnum payTypeEnum = PayTypeEnum.valueOfType(payType);
            if (payTypeEnum == null) {
                return ObjMsgResponse.FAIL(null, "目前不支持该支付方式");
            }
            long userId = orgUser.getId();
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            UserAddressEntity userAddress = _userAddressService.get(bookOrderVO.getUserAddressId());

            if (userAddress == null) {
                msg.setCode(-1L);
                msg.setMsg("请填写地址");
                return msg;
            }
            if (StringUtils.isEmpty(userAddress.getTel())) {
                msg.setCode(-1L);
                msg.setMsg("请填写联系电话");
                return msg;
            }
            // The address must belong to this exact user id and to the wechatUser4Org user type; a
            // matching id under another user type is refused.
            if (userAddress.getUserId().longValue() != userId ||
                    userAddress.getUserType().intValue() != userType) {
                msg.setCode(-1L);
                msg.setMsg("该地址不是您的地址");
                return msg;
            }
            /**
             * 校验item
             */
            List<GoodsBookInfoVO> goodsList = bookOrderVO.getGoodsList();
            // A null or empty goods list is refused before any order is created.
            if (goodsList == null || goodsList.size() < 1) {
                msg.setCode(-1L);
                msg.setMsg("请选择商品后下单");
                return msg;
            }
            // Each goods item is tagged with the user's organization so the ordering logic sees
            // the same org as the order itself.
            for (GoodsBookInfoVO goods: goodsList) {
                goods.setOrgId(orgUser.getOrgId());
                goods.setOrgType(orgUser.getOrgType());
            }

            /**
             * 下单
             */
            OrgElectricalOrderEntity orgEshopOrder = _wechatEshopLogic.bookOrder(orgUser, corp, bookOrderVO, payTypeEnum, clientIp,
                    userAddress, msg);

            // A null order means bookOrder failed and is expected to have already set the error
            // code and message on msg.
            if (orgEshopOrder == null) {
                return msg;
            }
            respVO.setOrderVO(new OrgEshopOrderVO(orgEshopOrder));

            // The payment title is the first item's name, with " 等" appended when there are
            // several items; for example three items headed by "A" give "A 等".
            String name = goodsList.get(0).getGoodsName() + (goodsList.size() > 1 ? " 等" : "");
            logger.info("order:{}", JSONUtil.obj2Json(orgEshopOrder));
            // The branch follows the pay type stored on the created order, not the raw request
            // value.
            if (PayTypeEnum.PAY_WEIXIN.getIndex() == orgEshopOrder.getPayType().intValue()) {
                WXPaySignInfo signInfo = _wechatEshopLogic.pay(orgEshopOrder, name, orgUser.getWeixinId(), orgUser.getWeixinId(),
                        orgUser.getOpenId(), orgUser, msg);
                // A null signInfo means the payment request failed and msg already carries the
                // reason; otherwise the client receives the signing data and completes payment
                // itself.
                if (signInfo == null) {
                    return msg;
                }

                respVO.setPaySignInfo(signInfo);
                return msg;
            } else if (PayTypeEnum.PAY_Wallet.getIndex() == orgEshopOrder.getPayType().intValue()) {
                // Locking on the class object serializes every wallet payment in this JVM, for all
                // users, so a read-check-update of one wallet cannot interleave with another in
                // the same process.
                synchronized (UserWalletInfoEntity.class) {
                    UserWalletInfoEntity userWalletInfo = _userWalletService.getUserWallet(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex());
                    if (userWalletInfo == null) {
                        msg.setCode(-1L);
                        msg.setMsg("请先充值");
                        return msg;
                    }
                    // Sufficiency is checked against the combined cost and gift balances, so an
                    // order can succeed even when neither balance covers it alone.
                    long totalMoney = userWalletInfo.getCostMoney() + userWalletInfo.getGiftMoney();
                    if (totalMoney < orgEshopOrder.getPayment()) {
                        msg.setCode(-1L);
                        msg.setMsg("余额不足，请充值");
                        return msg;
                    }
                    /**
                     * 先消费cost,再消费gift
                     */
                    long consumCostMoney = 0;
                    long consumGiftMoney = 0;
                    // Cost money is used first and gift money covers the rest; for example cost
                    // 300, gift 500 and payment 500 give consumCostMoney 300 and consumGiftMoney
                    // 200, leaving cost 0 and gift 300.
                    if (userWalletInfo.getCostMoney() >= orgEshopOrder.getPayment()) {
                        /**
                         * cost足够支付
                         */
                        consumCostMoney = orgEshopOrder.getPayment();
                    } else {
                        consumCostMoney = userWalletInfo.getCostMoney();
                        consumGiftMoney = orgEshopOrder.getPayment() - consumCostMoney;
                    }
                    /**
                     * 支付成功后的订单处理
                     */
                    _orderLogic.buyCallBack4Ok(orgEshopOrder, orgUser);
                    /**
                     * 保存流水账
                     */
                    WalletUserDoLogEntity walletLog = new WalletUserDoLogEntity();
                    // The log records how much was taken from each balance for this order code,
                    // under the eshop order type and the buy action.
                    walletLog.setUserId(orgUser.getId()); //人员id
                    walletLog.setUserType(UserTypeEnum.wechatUser4Org.getIndex()); //人员类型
                    walletLog.setUserName(orgUser.getUserName()); //人员名称
                    walletLog.setOrgId(orgUser.getOrgId());
                    walletLog.setOrgType(orgUser.getOrgType());
                    walletLog.setCorpId(orgUser.getCorpId()); //公司id
                    walletLog.setCostMoney(consumCostMoney); //消费的balance充值的余额
                    walletLog.setGiftMoney(consumGiftMoney); //消费的gift充值赠送的余额
                    walletLog.setOrderCode(orgEshopOrder.getCode());
                    walletLog.setOrderType(OrderTypeEnum.eshop.getIndex());

                    walletLog.setPayType(PayTypeEnum.PAY_Wallet.getIndex()); //支付方式
                    walletLog.setCreateTime(System.currentTimeMillis()); //创建时间
                    walletLog.setDoType(UserWealthDoTypeEnum.buy.getIndex());

                    _userWalletService.addWalletLog(walletLog);

                    /**
                     * 修改余额和赠送金额
                     */
                    userWalletInfo.setCostMoney(userWalletInfo.getCostMoney() - consumCostMoney);
                    userWalletInfo.setGiftMoney(userWalletInfo.getGiftMoney() - consumGiftMoney);
                    _userWalletService.update(userWalletInfo);
                }
                return msg;
            } else {
                // Pay types other than WeChat and wallet are refused after the order already
                // exists; only the order's payment amount is logged.
                logger.error("支付金额:{}", orgEshopOrder.getPayment());
                msg.setCode(-1L);
                msg.setMsg("目前不支持该支付方式");
                return msg;
            }
        } catch (Exception e) {
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    @Path("/cancelBookOrder")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse cancelBookOrder(@HeaderParam (value = "Authorization") String token,
                                       @Context HttpRequest request,
                                       String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            /**
             * 校验用户token
             */
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            // The body is read as a loose JSON object; only orderCode is used.
            JSONObject j = JSONObject.parseObject(dataJson);
            String orderCode = j.getString("orderCode");
            // The lookup is scoped to the user's corporation, and isOwnOrder then requires the
            // order's customer to be this user, so another customer's order reads as not found.
            OrgElectricalOrderEntity orderEntity = _eshopOrderService.getOrderByCode(orgUser.getCorpId(), orderCode);
            if (orderEntity == null || !isOwnOrder(orderEntity, orgUser)) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在，无法取消");
                return msg;
            }
            // Only orders whose pay status is PAY_SUCCESS are refused; orders in any other status
            // are deleted.
            if (orderEntity.getPayStatus().intValue() == OrderPayStatusEnum.PAY_SUCCESS.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("订单已经生效，无法取消");
                return msg;
            }

            // The order's product links are deleted one by one before the order row itself.
            List<OrderProductLinkEntity> pdList = _orderProductLinkService.getOrderProducts(orderEntity.getId(), OrderTypeEnum.eshop.getIndex());
            for (OrderProductLinkEntity link: pdList) {
                _orderProductLinkService.delete(link.getId());
            }
            _eshopOrderService.delete(orderEntity.getId());
            return msg;

        } catch (Exception e) {
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    @Path("/getlist")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse getList(@HeaderParam (value = "Authorization") String token,
                               @Context HttpRequest request,
                               String dataJson) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            /**
             * 校验用户token
             */
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            JSONObject j = JSONObject.parseObject(dataJson);
            Integer pageNo = j.getInteger("pageNo");
            Integer pageSize = j.getInteger("pageSize");
            // A missing pageNo defaults to 0 and a missing pageSize defaults to 10; the values are
            // passed to the service unchecked.
            if (pageNo == null) {
                pageNo = 0;
            }
            if (pageSize == null) {
                pageSize = 10;
            }

            /**
             * 只能查看自己的订单
             */
            long userId = orgUser.getId();
            int userType = UserTypeEnum.wechatUser4Org.getIndex();
            List<OrgElectricalOrderEntity> orderlist = _eshopOrderService.getUserOrderList(userId, userType, pageNo, pageSize);
            // An empty or null result leaves the response's default data list as it is and still
            // reports success.
            if (orderlist == null || orderlist.isEmpty()) {
                return msg;
            }
            for (OrgElectricalOrderEntity order: orderlist) {
                OrgEshopOrderVO vo = new OrgEshopOrderVO(order);
                msg.getData().add(vo);
            }
            return msg;

        } catch (Exception e) {
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /**
     * 查看订单客户详情
     */
    @Path("/Info")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MsgResponse getOrderInfo(@HeaderParam (value = "Authorization") String token,
                                    @Context HttpRequest request,
                                    String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            /**
             * 校验用户token
             */
            OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
            if (orgUser == null) {
                return msg;
            }

            JSONObject j = JSONObject.parseObject(dataJson);
            String orderCode = j.getString("orderCode");
            // An empty or missing orderCode is rejected before any lookup.
            if (StringUtils.isEmpty(orderCode)) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The same corporation-scoped lookup and ownership check as in cancelBookOrder apply
            // here, with the same not-found message for both cases.
            OrgElectricalOrderEntity orderEntity = _eshopOrderService.getOrderByCode(orgUser.getCorpId(), orderCode);
            if (orderEntity == null || !isOwnOrder(orderEntity, orgUser)) {
                msg.setCode(-1L);
                msg.setMsg("订单不存在");
                return msg;
            }
            OrgEshopOrderVO vo = new OrgEshopOrderVO(orderEntity);
            // Products are fetched by order id and the eshop order type, then copied into the VO
            // so the detail view carries the order's line items.
            List<OrderProductLinkEntity> productsList =_orderProductLinkService.getOrderProducts(orderEntity.getId(), OrderTypeEnum.eshop.getIndex());

            vo.copyProducts(productsList);
            msg.setData(vo);

            return msg;

        } catch (Exception e) {
            logger.error(dataJson);
            logger.error(e.getMessage(), e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg("系统错误");
            return msg;
        }
    }

    /**
     * Both comparisons box the user's values and call equals, so a null customer id or type on the
     * order yields false rather than an exception.
     */
    private boolean isOwnOrder(OrgElectricalOrderEntity orderEntity, OrgUser4WechatEntity orgUser) {
        return Long.valueOf(orgUser.getId()).equals(orderEntity.getCustomerId())
                && Integer.valueOf(UserTypeEnum.wechatUser4Org.getIndex()).equals(orderEntity.getCustomerType());
    }

}
