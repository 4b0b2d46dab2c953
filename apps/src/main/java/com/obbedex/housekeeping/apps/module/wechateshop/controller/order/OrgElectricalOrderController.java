/*
 * Serves JSON POST endpoints under /wechateshop/org/eshopOrder that let an organisation's WeChat
 * user price, place, repay, cancel, list and view shop orders. Every endpoint first resolves the
 * user from the Authorization header through checkWechatUserToten and returns its response as is
 * when that yields null. Pricing and booking run the same address, goods, purchase-limit and stock
 * checks, then call IWechatEshopLogic while holding the object _globalService.getLockObj gives for
 * the user id; booking and repay also start payment. Results travel in a response whose code is 0
 * on success, -1 on rejected input, and the system error constant after a caught exception.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order;

import com.alibaba.fastjson.JSONObject;
import com.foxinmy.weixin4j.exception.WeixinException;
import com.google.inject.Inject;
import com.obbedex.data.cmbpay.rsp.CmbPay4RespData;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.logic.IActivity4AppLogic;
import com.obbedex.housekeeping.apps.logic.IGoods4AppService;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.GoodsBookInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.OrgEshopOrderVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.PayOrderRespVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatBookOrderVO;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path(value = "/wechateshop/org/eshopOrder")
@Produces({"application/json"})
public class OrgElectricalOrderController extends AppBaseController {
  protected static final Logger logger = LoggerFactory.getLogger(OrgElectricalOrderController.class);

  // Supplies the delivery address by id for the phone and ownership checks in pricing and booking.
  @Inject
  IOrgUserAddressService _userAddressService;

  @Inject
  IWechatEshopLogic _wechatEshopLogic;

  // Finds orders by corp id and order code, pages a user's orders, saves the zero-payment update
  // and deletes cancelled orders.
  @Inject
  IOrgElectricalOrderService _eshopOrderService;

  // Product lines of an order, always queried here with OrderTypeEnum.eshop as the order type.
  @Inject
  IOrderProductLinkService _orderProductLinkService;

  @Inject
  IUserWalletService _userWalletService;

  // Receives the order and user through buyCallBack4Ok when a booked order's payment is below 1.
  @Inject
  IOrderAppLogic _orderLogic;

  // Service orders linked to a shop order by its code through eorderCode; counted in getOrderInfo
  // and deleted on cancel.
  @Inject
  IHouseServiceOrderService _houseServiceOrderService;

  // Resolves each requested item by goods type and id to the catalogue entity holding status,
  // inventory and sales counts.
  @Inject
  IGoods4AppService _goodsLogic;

  // Decides, per item and at the current time, whether a purchase-limit rule lets this user buy
  // it.
  @Inject
  IActivity4AppLogic _activityLogic;

  /**
   * 计算商城订单金额内容
   *
   * @param token
   * @param request
   * @param dataJson
   * @return
   */
  @POST
  @Path("/computeBookMoney")
  @Produces({"application/json"})
  @Consumes({"application/json"})
  public MsgResponse computeBookMoney(@HeaderParam("Authorization") String token,
                                      @Context HttpRequest request, String dataJson) {
    // The response starts as success with code 0 and an empty message; each rejection below either
    // overwrites code and message or returns a fresh failure.
    ObjMsgResponse msg = new ObjMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      // A null user means the token was refused; msg is returned as checkWechatUserToten left it.
      OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
      if (orgUser == null) return msg;

      String userIp = IpAddressUtil.getIpAddr(request);
      logger.info("usr member tel:{}", orgUser.getMemberTel());

      // A user that maps to no corporation gets msg back with code 0 and no data, after the user
      // is logged.
      CorpInfoEntity corp = this._orgService.getOrgCorpInfo(orgUser);
      if (corp == null) {
        logger.error("用户不属于企业,用户信息:{}", JSONUtil.obj2Json(orgUser));
        return msg;
      }
      // respVO is attached to msg before validation, so later rejections written into msg still
      // carry it, while ObjMsgResponse.FAIL results are returned in place of msg.
      PayOrderRespVO respVO = new PayOrderRespVO();
      msg.setData(respVO);
      WechatBookOrderVO bookOrderVO = JSONUtil.json2Obj(dataJson, WechatBookOrderVO.class);
      userIp = IpAddressUtil.getIpAddr(request);
      // An address id that is missing, zero or negative counts as a malformed request; the raw
      // body is logged and a -1 failure returned.
      if (bookOrderVO.getUserAddressId() == null || bookOrderVO.getUserAddressId() < 1) {
        logger.error(dataJson);
        return ObjMsgResponse.FAIL(-1L, "请求参数错误");
      }

      logger.info("corpid:{} dataJson: {}", corp.getId(), dataJson);
      // The org id and type from the body are overwritten with the user's own, so downstream logic
      // sees the authenticated organisation.
      bookOrderVO.setOrgId(orgUser.getOrgId());
      bookOrderVO.setOrgType(orgUser.getOrgType());

      long userId = orgUser.getId();
      int userType = UserTypeEnum.wechatUser4Org.getIndex();
      //检查地址的信息
      UserAddressEntity userAddress = this._userAddressService.get(bookOrderVO.getUserAddressId());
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
      // Both user id and user type must match; an address whose id matches but was saved under
      // another user type is refused.
      if (!(userAddress.getUserId() == userId && userAddress.getUserType().intValue() == userType)) {
        msg.setCode(-1L);
        msg.setMsg("该地址不是您的地址");
        return msg;
      }

      // A missing or empty goods list is refused before any catalogue lookup.
      List<GoodsBookInfoVO> goodsList = bookOrderVO.getGoodsList();
      if (goodsList == null || goodsList.size() < 1) {
        msg.setCode(-1L);
        msg.setMsg("请选择商品后下单");
        return msg;
      }
      // Items are checked in list order and the first failing item ends the request, named in the
      // message; each item also gets the user's org id and type.
      for (GoodsBookInfoVO goods : goodsList) {
        goods.setOrgId(orgUser.getOrgId());
        goods.setOrgType(orgUser.getOrgType());
        GoodsInfoEntity buyGoodsInfo = _goodsLogic.getGoods(goods.getGoodsType(), goods.getGoodsId());
        //检查商品的内容
        if (buyGoodsInfo == null) {
          msg.setCode(-1L);
          msg.setMsg(goods.getGoodsName() + "不存在或者已经下架");
          return msg;
        }
        // Only status 1 counts as on sale; any other status is reported as delisted.
        if (buyGoodsInfo.getNstatus().intValue() != 1) {
          msg.setCode(-1L);
          msg.setMsg(goods.getGoodsName() + "已经下架");
          return msg;
        }
        //检测是否是限购商品，并且检查是否能够购买
        if (!_activityLogic.userCanBuyGoodsByLimitBuy(orgUser, goods.getGoodsId(),
                goods.getGoodsType(), System.currentTimeMillis())) {
          msg.setCode(-1L);
          msg.setMsg(goods.getGoodsName() + "限购，无法购买");
          return msg;
        }
        //商品销售数量没有超过库存
        if (buyGoodsInfo.getInventoryCount() != null && buyGoodsInfo.getInventoryCount() > 0
                && buyGoodsInfo.getSalesCount() != null
                && buyGoodsInfo.getSalesCount() >= buyGoodsInfo.getInventoryCount()) {
          msg.setCode(-1L);
          msg.setMsg(goods.getGoodsName() + "已售罄，明日请提早抢购哟！");
          logger.info(goods.getGoodsName() + "已售罄，明日请提早抢购哟！");
          return msg;
        }
        logger.info("buy: {}", JSONObject.toJSONString(buyGoodsInfo));
      }

      // Pricing runs inside the monitor of the object returned for the user id as a string, so it
      // is serialised with booking and repay for the same user whenever that key yields the same
      // object.
      synchronized (this._globalService.getLockObj(orgUser.getId() + "")) {
        //价格使用原价
        respVO.setCouponDiscountMoney(0L);
        //计算订单金额
        OrgElectricalOrderEntity orgEshopOrder = this._wechatEshopLogic.computeBookMoney(
                orgUser, userAddress, bookOrderVO, respVO, msg);
        // A null order means the logic refused the request; msg is logged and returned as the
        // logic left it.
        if (orgEshopOrder == null) {
          logger.error("电商订单创建失败！code:{} msg:{}", msg.getCode(), msg.getMsg());
          return msg;
        }
        logger.info("电商订单:{} 原始金额:{},需要支付{}",
                orgEshopOrder.getCode(), orgEshopOrder.getOriginPayment(), orgEshopOrder.getPayment());
        // The priced order is wrapped as OrgEshopOrderVO on respVO, which msg already carries as
        // its data.
        respVO.setOrderVO(new OrgEshopOrderVO(orgEshopOrder));
        return msg;
      }
    } catch (Exception e) {
      // Any exception thrown above is logged with the raw body and reported with the system error
      // code.
      logger.error(dataJson);
      logger.error(e.getMessage(), e);
      msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
      msg.setMsg("系统错误");
      return msg;
    }
  }

  /**
   * 下单处理
   *
   * @param token
   * @param request
   * @param dataJson
   * @return
   */
  @POST
  @Path("/bookOrder")
  @Produces({"application/json"})
  @Consumes({"application/json"})
  public MsgResponse bookOrder(@HeaderParam("Authorization") String token,
                              @Context HttpRequest request, String dataJson) {
    // Validation below mirrors computeBookMoney; afterwards the order is created and either marked
    // paid at once or handed to WeChat or CMB card payment.
    ObjMsgResponse msg = new ObjMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
      if (orgUser == null) return msg;

      // The client IP is passed to order creation and to CMB card payment.
      String userIp = IpAddressUtil.getIpAddr(request);
      logger.info("usr member tel:{}", orgUser.getMemberTel());

      CorpInfoEntity corp = this._orgService.getOrgCorpInfo(orgUser);
      if (corp == null) {
        logger.error("用户不属于企业,用户信息:{}", JSONUtil.obj2Json(orgUser));
        return msg;
      }
      PayOrderRespVO respVO = new PayOrderRespVO();
      msg.setData(respVO);
      WechatBookOrderVO bookOrderVO = JSONUtil.json2Obj(dataJson, WechatBookOrderVO.class);
      userIp = IpAddressUtil.getIpAddr(request);
      if (bookOrderVO.getUserAddressId() == null || bookOrderVO.getUserAddressId() < 1) {
        logger.error(dataJson);
        return ObjMsgResponse.FAIL(-1L, "请求参数错误");
      }

      logger.info("corpid:{} dataJson: {}", corp.getId(), dataJson);
      bookOrderVO.setOrgId(orgUser.getOrgId());
      bookOrderVO.setOrgType(orgUser.getOrgType());


      // The pay type must map to a PayTypeEnum; when valueOfType returns null the request fails
      // with a null code.
      Integer payType = bookOrderVO.getPayType();
      PayTypeEnum payTypeEnum = PayTypeEnum.valueOfType(payType);
      if(payTypeEnum == null){
        return  ObjMsgResponse.FAIL(null, "目前不支持该支付方式");
      }

      long userId = orgUser.getId();
      int userType = UserTypeEnum.wechatUser4Org.getIndex();
      //检查地址的信息
      UserAddressEntity userAddress = this._userAddressService.get(bookOrderVO.getUserAddressId());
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
      if (!(userAddress.getUserId() == userId && userAddress.getUserType().intValue() == userType)) {
        msg.setCode(-1L);
        msg.setMsg("该地址不是您的地址");
        return msg;
      }

      List<GoodsBookInfoVO> goodsList = bookOrderVO.getGoodsList();
      if (goodsList == null || goodsList.size() < 1) {
        msg.setCode(-1L);
        msg.setMsg("请选择商品后下单");
        return msg;
      }
      for (GoodsBookInfoVO goods : goodsList) {
        goods.setOrgId(orgUser.getOrgId());
        goods.setOrgType(orgUser.getOrgType());
        GoodsInfoEntity buyGoodsInfo = _goodsLogic.getGoods(goods.getGoodsType(), goods.getGoodsId());
        //检查商品的内容
        if (buyGoodsInfo == null) {
          msg.setCode(-1L);
          msg.setMsg(goods.getGoodsName() + "不存在或者已经下架");
          return msg;
        }
        //检测是否是限购商品，并且检查是否能够购买
        if (!_activityLogic.userCanBuyGoodsByLimitBuy(orgUser, goods.getGoodsId(),
                goods.getGoodsType(), System.currentTimeMillis())) {
          msg.setCode(-1L);
          msg.setMsg(goods.getGoodsName() + "限购，无法购买");
          return msg;
        }
        //商品销售数量没有超过库存
        if (buyGoodsInfo.getInventoryCount() != null && buyGoodsInfo.getInventoryCount() > 0
                && buyGoodsInfo.getSalesCount() != null
                && buyGoodsInfo.getSalesCount() >= buyGoodsInfo.getInventoryCount()) {
          msg.setCode(-1L);
          msg.setMsg(goods.getGoodsName() + "已售罄，明日请提早抢购哟！");
          logger.info(goods.getGoodsName() + "已售罄，明日请提早抢购哟！");
          return msg;
        }
        logger.info("buy: {}", JSONObject.toJSONString(buyGoodsInfo));
      }

      // Order creation and payment start run inside the same per-user monitor used by pricing and
      // repay.
      synchronized (this._globalService.getLockObj(orgUser.getId() + "")) {
        //下单
        OrgElectricalOrderEntity orgEshopOrder = this._wechatEshopLogic.bookOrder(
                orgUser, corp, bookOrderVO,
                payTypeEnum, userIp, userAddress, msg);
        // On null the order logic has already written its result into msg, which is returned
        // unchanged.
        if (orgEshopOrder == null) {
          logger.error("电商订单创建失败！code:{} msg:{}", msg.getCode(), msg.getMsg());
          return msg;
        }
        logger.info("电商订单:{} 原始金额:{},需要支付{}",
                orgEshopOrder.getCode(), orgEshopOrder.getOriginPayment(), orgEshopOrder.getPayment());
        respVO.setOrderVO(new OrgEshopOrderVO(orgEshopOrder));
        // Payment below 1 means nothing is owed, e.g. a total of 0: the order is marked
        // PAY_SUCCESS with the current time and actual payment 0, saved, passed to buyCallBack4Ok,
        // and code 20001 is returned instead of 0.
        if (orgEshopOrder.getPayment() < 1) {
          msg.setCode(20001L);
          orgEshopOrder.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
          orgEshopOrder.setPayTime(System.currentTimeMillis());
          orgEshopOrder.setActualPayment(0L);
          this._eshopOrderService.update(orgEshopOrder);
          this._orderLogic.buyCallBack4Ok(orgEshopOrder, orgUser);
          return msg;
        }

        // The payment title is the first item's name plus " 等" when more items follow, e.g. items
        // A and B give "A 等".
        String name = goodsList.get(0).getGoodsName() +
                (goodsList.size() > 1 ? " 等" : "");
        // Dispatch uses the pay type stored on the created order; WeChat payment yields
        // WXPaySignInfo on respVO, and a null result returns msg as the pay call left it.
        if (PayTypeEnum.PAY_WEIXIN.getIndex() == orgEshopOrder.getPayType().intValue()) {
          WXPaySignInfo signInfo = this._wechatEshopLogic.pay(orgEshopOrder, name,
                  orgUser.getWeixinId(), orgUser.getWeixinId(), orgUser.getOpenId(), orgUser, msg);
          if (signInfo == null) {
            return msg;
          }
          respVO.setPaySignInfo(signInfo);
          return msg;
        }

        // CMB card payment also needs the client IP and the return URL from the body, and its
        // response data is set on respVO as cmbPayInfo.
        if(PayTypeEnum.pay_cmbchina_card.getIndex() == orgEshopOrder.getPayType().intValue()){
          CmbPay4RespData signInfo = _wechatEshopLogic.payByCmbCard(
                  userIp,
                  bookOrderVO.getReturnUrl(),
                  orgEshopOrder,  name, orgUser, msg);
          if (signInfo == null) {
            return msg;
          }
          respVO.setCmbPayInfo(signInfo);
          return msg;
        }

        // Any other pay type on the created order reaches this point; the order stays created and
        // unpaid and the request fails with -1.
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

  /**
   * 微信支付失败后，继续支付返回的结果
   *
   * @param token
   * @param dataJsonString
   * @return
   * @throws WeixinException
   */
  @POST
  @Produces({"application/json"})
  @Consumes({"application/json"})
  @Path("/repay/{orderCode}/order")
  public MsgResponse orderRepay(@HeaderParam("Authorization") String token,
                                @PathParam("orderCode") String orderCode, String dataJsonString,
                                @Context HttpRequest request) throws WeixinException {

    // A missing token or order code fails at once, before any user or order lookup.
    final ObjMsgResponse msg = new ObjMsgResponse();
    if (StringUtils.isEmpty(token) || StringUtils.isEmpty(orderCode))
      return ObjMsgResponse.FAIL("请求参数错误");
    try {
      OrgUser4WechatEntity orgUser = checkWechatUserToten(token, msg);
      if (orgUser == null) return msg;

      String userIp = IpAddressUtil.getIpAddr(request);
      // The caller's IP is recorded on the user object that is later passed to pay.
      orgUser.setLastIp(userIp);

      // The order is looked up by the user's corp id together with the order code from the path.
      OrgElectricalOrderEntity orgEshopOrder = this._eshopOrderService.getOrderByCode(orgUser.getCorpId(), orderCode);
      if (orgEshopOrder == null) {
        msg.setCode(-1L);
        msg.setMsg("订单不存在");
        return msg;
      }

      // An order with no product lines is refused, since the first line's name is needed for the
      // payment title.
      List<OrderProductLinkEntity> orderProductList = this._orderProductLinkService.getOrderProducts(
              orgEshopOrder.getId(), OrderTypeEnum.eshop.getIndex());
      if (orderProductList == null || orderProductList.isEmpty()) {
        msg.setCode(-1L);
        msg.setMsg("该订单没有商品信息，建议重新下单");
        return msg;
      }

      synchronized (this._globalService.getLockObj(orgUser.getId() + "")) {

        //检查是否微信支付的订单
        if (orgEshopOrder.getPayType().intValue() != PayTypeEnum.PAY_WEIXIN.getIndex()) {
          msg.setCode(-1L);
          msg.setMsg("该订单不是微信支付的订单，无法重新支付。建议重新下单");
          return msg;
        }

        // Same title rule as booking: first product name, plus " 等" when there is more than one
        // line.
        String pdName = orderProductList.get(0).getGoodsName() +
                (orderProductList.size() > 1 ? " 等" : "");

        WXPaySignInfo signInfo = this._wechatEshopLogic.pay(orgEshopOrder, pdName,
                orgUser.getWeixinId(), orgUser.getWeixinId(), orgUser.getOpenId(), orgUser, msg);
        if (signInfo == null) {
          return msg;
        }

        // respVO is built only after signing succeeds, so every failure returns msg without data.
        PayOrderRespVO respVO = new PayOrderRespVO();
        msg.setData(respVO);
        respVO.setPaySignInfo(signInfo);
        return msg;
      }
    } catch (Exception e) {
      // After logging, the system error code is set and control falls through to the final return
      // of msg.
      logger.error(e.getMessage(), e);
      msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
      msg.setMsg("系统错误");
    }
    return msg;
  }

  /**
   * 取消某个订单
   *
   * @param token
   * @param request
   * @param dataJson
   * @return
   */
  @POST
  @Path("/cancelBookOrder")
  @Produces({"application/json"})
  @Consumes({"application/json"})
  public MsgResponse cancelBookOrder(@HeaderParam("Authorization") String token,
                                    @Context HttpRequest request, String dataJson) {
    ObjMsgResponse msg = new ObjMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
      if (orgUser == null) return msg;

      // orderCode is read from the JSON body and looked up under the user's corp id.
      JSONObject queryObj = JSONObject.parseObject(dataJson);
      String orderCode = queryObj.getString("orderCode");
      OrgElectricalOrderEntity orderEntity = this._eshopOrderService.getOrderByCode(orgUser.getCorpId(), orderCode);
      // A missing order and one owned by someone else get the same message, so both cases produce
      // an identical response.
      if (orderEntity == null || !isOwnOrder(orgUser, orderEntity)) {
        msg.setCode(-1L);
        msg.setMsg("订单不存在，无法取消");
        return msg;
      }
      // Only orders whose pay status is PAY_SUCCESS are protected; every other status may be
      // cancelled.
      if (orderEntity.getPayStatus().intValue() == OrderPayStatusEnum.PAY_SUCCESS.getIndex()) {
        msg.setCode(-1L);
        msg.setMsg("订单已经生效，无法取消");
        return msg;
      }
      //清除表订单的信息
      HouseServiceOrderEntity param = new HouseServiceOrderEntity();
      // Service orders are matched by the shop order's code, with null passed for findOrderList's
      // other two arguments, and each match is deleted by id.
      param.setEorderCode(orderEntity.getCode());
      List<HouseServiceOrderEntity> serviceOrderList = this._houseServiceOrderService.findOrderList(param, null, null);
      for (HouseServiceOrderEntity serviceOrder : serviceOrderList) {
        this._houseServiceOrderService.delete(serviceOrder.getId());
      }

      //清除产品的信息
      List<OrderProductLinkEntity> pdList = this._orderProductLinkService.getOrderProducts(orderEntity.getId(),
              OrderTypeEnum.eshop.getIndex());
      // Deletion runs service orders first, then product lines, and the order row itself last.
      for (OrderProductLinkEntity link : pdList) {
        this._orderProductLinkService.delete(link.getId());
      }
      //清除订单的信息
      this._eshopOrderService.delete(orderEntity.getId());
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
   * 分页获取电商订单内容，只调用自己的信息
   *
   * @param token
   * @param request
   * @param dataJson
   * @return
   */
  @POST
  @Path("/getlist")
  @Produces({"application/json"})
  @Consumes({"application/json"})
  public MsgResponse getList(@HeaderParam("Authorization") String token,
                             @Context HttpRequest request, String dataJson) {
    // Results go into the ListMsgResponse data list, one OrgEshopOrderVO per order, in the order
    // getUserOrderList returns them.
    ListMsgResponse msg = new ListMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
      if (orgUser == null) return msg;
      JSONObject queryObj = JSONObject.parseObject(dataJson);

      // pageNo defaults to 0 and pageSize to 10 when absent; both pass unchanged to
      // getUserOrderList together with the user id and the wechatUser4Org type.
      Integer pageNo = queryObj.getInteger("pageNo");
      Integer pageSize = queryObj.getInteger("pageSize");
      if (pageNo == null) pageNo = 0;
      if (pageSize == null) pageSize = 10;
      // goodsInfo equal to 1 adds product lines to each order; any other value or no value returns
      // orders alone.
      Integer goodsInfo = queryObj.getInteger("goodsInfo");

      long userId = orgUser.getId();
      int userType = UserTypeEnum.wechatUser4Org.getIndex();

      List<OrgElectricalOrderEntity> orderlist = this._eshopOrderService.getUserOrderList(
              userId, userType, pageNo, pageSize);
      // No orders yields the empty success response with code 0.
      if (orderlist == null || orderlist.isEmpty()) {
        return msg;
      }
      for (OrgElectricalOrderEntity order : orderlist) {
        OrgEshopOrderVO vo = new OrgEshopOrderVO(order);
        // Product lines are fetched with one query per order, so a page of 10 orders costs 10
        // extra lookups.
        if (goodsInfo != null && goodsInfo.intValue() == 1) {
          List<OrderProductLinkEntity> pdlist = this._orderProductLinkService.getOrderProducts(
                  order.getId(), OrderTypeEnum.eshop.getIndex());
          vo.copyProducts(pdlist);
        }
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
   * 根据订单号获取订单信息
   *
   * @param token
   * @param request
   * @param dataJson
   * @return
   */
  @POST
  @Path("/Info")
  @Produces({"application/json"})
  @Consumes({"application/json"})
  public MsgResponse getOrderInfo(@HeaderParam("Authorization") String token,
                                  @Context HttpRequest request, String dataJson) {
    ObjMsgResponse msg = new ObjMsgResponse();
    msg.setCode(0L);
    msg.setMsg("");
    try {
      OrgUser4WechatEntity orgUser = this.checkWechatUserToten(token, msg);
      if (orgUser == null) {
        return msg;
      }

      JSONObject queryObj = JSONObject.parseObject(dataJson);
      String orderCode = queryObj.getString("orderCode");
      // An empty or missing orderCode is refused before any lookup.
      if (StringUtils.isEmpty(orderCode)) {
        msg.setCode(-1L);
        msg.setMsg("参数错误");
        return msg;
      }
      OrgElectricalOrderEntity orderEntity  = _eshopOrderService.getOrderByCode(orgUser.getCorpId(), orderCode);
      // The order must exist under the user's corp id and belong to this user; otherwise it is
      // reported as not found.
      if (orderEntity == null || !isOwnOrder(orgUser, orderEntity)) {
        msg.setCode(-1L);
        msg.setMsg("订单不存在");
        return msg;
      }
      OrgEshopOrderVO vo = new OrgEshopOrderVO(orderEntity);

      //查询商品信息
      List<OrderProductLinkEntity> productsList = this._orderProductLinkService.getOrderProducts(
              orderEntity.getId(), OrderTypeEnum.eshop.getIndex());
      // Product lines are always attached here, with no goodsInfo flag involved.
      vo.copyProducts(productsList);

      //返回服务订单数量
      HouseServiceOrderEntity param = new HouseServiceOrderEntity();
      // Two counts over service orders linked by this order's code and corp id: first those in the
      // finished progress state, then all of them, e.g. 3 finished out of 5 gives finished count 3
      // and service count 5.
      param.setEorderCode(orderEntity.getCode());
      param.setOrderProgress(Order4ProgressEnum.finished.getIndex());
      param.setCorpId(orderEntity.getCorpId());
      long finishedCount = this._houseServiceOrderService.count(param);
      vo.setServiceOrderFinishedCount(finishedCount);

      HouseServiceOrderEntity param2 = new HouseServiceOrderEntity();
      param2.setEorderCode(orderEntity.getCode());
      param2.setCorpId(orderEntity.getCorpId());
      long serviceCount = this._houseServiceOrderService.count(param2);
      vo.setServiceOrderCount(serviceCount);
      msg.setData(vo);
      return msg;
    } catch (Exception e) {
      // Any exception, including one from parsing the body, is logged with the raw body and
      // reported with the system error code.
      logger.error(dataJson);
      logger.error(e.getMessage(), e);
      msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
      msg.setMsg("系统错误");
      return msg;
    }
  }

  // An order belongs to the user only when its customer id equals the user's id and its customer
  // type is wechatUser4Org; both sides are boxed and compared with equals, so a null customer id
  // or type simply yields false.
  private boolean isOwnOrder(OrgUser4WechatEntity orgUser, OrgElectricalOrderEntity order) {
    return Long.valueOf(orgUser.getId()).equals(order.getCustomerId())
            && Integer.valueOf(UserTypeEnum.wechatUser4Org.getIndex()).equals(order.getCustomerType());
  }

}
