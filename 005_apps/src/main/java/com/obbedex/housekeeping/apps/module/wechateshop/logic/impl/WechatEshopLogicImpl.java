/*
 * Implements the WeChat shop flow. bookOrder checks every basket line against the product and
 * price services and picks a price tier with selGoodsPrice. It then builds the order with
 * createEshopOrder and its lines with createOrderProduct, and saves both. pay and payRecharge
 * choose the paying openid, build a JSAPI MchPayPackage and hand it to the WeChat pay service.
 * Amounts stay whole numbers scaled by 100 until the package is built. Services are injected
 * fields; the sign-page format and the callback URL come from the injected configuration map.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.logic.impl;

import com.foxinmy.weixin4j.payment.mch.MchPayPackage;
import com.foxinmy.weixin4j.type.TradeType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.GoodsBookInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatBookOrderVO;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatProxyService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatEshopLogicImpl implements IWechatEshopLogic {

	protected final static Logger logger = LoggerFactory.getLogger(WechatEshopLogicImpl.class);

	@Inject
	IProductService _productService;

	@Inject
	IGoodsPriceService _productPriceSerivce;

	@Inject
	IOrderProductLinkService _orderProductLinkService;

	@Inject
	IOrgElectricalOrderService _eshopOrderService;

	@Inject
	IHouseServiceOrderService _houseServiceOrderSerivce;

	@Inject
	IGlobalService _globalService;

	@Inject
	IWechatService _wechatLogic;

	@Inject
	WechatProxyService _wechatProxyService;

	@Inject
	IOrgService _orgService;

	@Inject
	protected WechatPayService _wechatPayService;

	/**
	 * Read-only settings; pay and payRecharge read the sign-page redirect format and the pay
	 * callback URL from here.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> _conf;


	/**
	 *  选择商品价格
	 * @param goodsPriceList
	 * @param times
	 * @return
	 */
	GoodsPriceEntity selGoodsPrice(List<GoodsPriceEntity> goodsPriceList, int times) {
		if (goodsPriceList == null || goodsPriceList.isEmpty()) {
			return null;
		}

		GoodsPriceEntity selPrice = null;
		// Tiers with null times are skipped, and the first tier with times set is the starting
		// choice. So when no tier reaches the requested times that first one is kept: tiers 3,2
		// with times 4 give 3. Null comes back only when no tier has times set.
		for ( GoodsPriceEntity price : goodsPriceList) {
			// 不决定价格
			if (price.getTimes() == null) {
				continue;
			}

			if (selPrice == null) {
				selPrice = price;
			}

			// A tier that covers the requested times replaces the current choice when the current
			// choice does not cover them or has a larger times. Tiers 10,5,3 with times 4 give 5.
			// Tiers 3,10 with times 4 give 10.
			if (price.getTimes() >= times) {
				if (selPrice != null && (selPrice.getTimes() < times || selPrice.getTimes() > price.getTimes())) {
					selPrice = price;
				}
			}
		}
		return selPrice;
	}


	/**
	 *  根据购买的商品信息创建一个商品的订单
	 * @param corpInfoEntity
	 * @param orgUser
	 * @param userAddress
	 * @return
	 */
	OrgElectricalOrderEntity createEshopOrder(CorpInfoEntity corpInfoEntity, OrgUser4WechatEntity orgUser, UserAddressEntity userAddress) {

		OrgElectricalOrderEntity order = new OrgElectricalOrderEntity();
		// The order is credited to the address's linked organisation only when both its id and
		// type are set; otherwise both come from the user, never one from each source.
		Long orderOrgId = userAddress.getLinkOrgId();
		Integer orderOrgType = userAddress.getLinkOrgType();
		if (orderOrgId == null || orderOrgType == null) {
			orderOrgId = orgUser.getOrgId();
			orderOrgType = orgUser.getOrgType();
		}


		order.setOrgId(orderOrgId);
		order.setOrgType(orderOrgType);
		order.setCorpId(corpInfoEntity.getId());
		order.setCreateTime(System.currentTimeMillis());

		// Province is taken from the user while city, district, street and coordinates come from
		// the chosen address.
		order.setCustomerProvince(orgUser.getProvince());
		order.setCustomerCity(userAddress.getCity());
		order.setCustomerDistrict(userAddress.getDistrict());
		order.setCustomerAddress(userAddress.getAddress());

		order.setCustomerLat(userAddress.getLat());
		order.setCustomerLng(userAddress.getLng());
		order.setCustomerCommunity(userAddress.getCommunity());
		order.setCustomerAddressid(userAddress.getId());

		order.setCustomerName(orgUser.getUserName());
		order.setCustomerCode("");
		order.setCustomerTelephone(userAddress.getTel());

		// The order starts unpaid with zero pay and delivery times. This method only builds the
		// object; bookOrder sets pay type, code, client IP and payment, then saves it.
		order.setPayStatus(OrderPayStatusEnum.PAY_NOTPAY.getIndex());
		order.setCustomerId(orgUser.getId());
		order.setCustomerType(UserTypeEnum.wechatUser4Org.getIndex());
		order.setWeixinAppid(orgUser.getWeixinId());
		order.setOpenid(orgUser.getOpenId());

		order.setPayTime(0l);
		order.setOrderStatus(0);


		order.setCommentScore(-1);
		order.setCommentTime(0l);
		order.setAuditCancleState(AuditStateEnum.None.getIndex());
		order.setAuditDesc("");
		order.setFetchMoneyDocs(0l);
		order.setBookDeliveryTime(0l);

		return order;
	}

	/**
	 * Returns null when an argument is missing, count is below 1, or the price belongs to another
	 * goods id. It also returns null when the price's goods type does not match the entity class:
	 * products need the orgProduct type and services the service type, and any other
	 * GoodsInfoEntity is refused.
	 */
	OrderProductLinkEntity createOrderProduct(GoodsInfoEntity goods, GoodsPriceEntity price, int count) {
		if (goods == null || price == null || count < 1) {
			return null;
		}
		if (price.getGoodsId().longValue() != goods.getId().longValue()) {
			return null;
		}

		// 判断类型
		if (goods instanceof OrgProductEntity) {
			if (price.getGoodsType() != GoodsTypeEnum.orgProduct.getIndex()) {
				return null;
			}
		} else if (goods instanceof OrgPdServiceEntity) {
			if (price.getGoodsType() != GoodsTypeEnum.service.getIndex()) {
				return null;
			}
		} else {
			return null;
		}

		OrderProductLinkEntity entity = new OrderProductLinkEntity();

		entity.setGoodsHeadImg(goods.getHeadImg());
		entity.setUserWealthDoType(UserWealthDoTypeEnum.buy.getIndex());
		entity.setCreateTime(System.currentTimeMillis());
		entity.setGoodsType(price.getGoodsType());
		entity.setGoodsId(goods.getId());
		// Starting value of 1; bookOrder overwrites it with getGoodsValue before it computes the
		// line payment.
		entity.setGoodsValue(1l);
		entity.setGoodsName(goods.getName());
		entity.setPerunit(price.getPerunit());
		entity.setPricePolicy(price.getPricePolicy());
		entity.setPrice(price.getPrice());
		// The count is the requested number of times, the same figure selGoodsPrice used to choose
		// the tier.
		entity.setCount(count);
		entity.setSpecs("");

		return entity;
	}

	/**
	 * Returns the quantity scaled by 100 so it fits a long: 2.5 becomes 250. Area-priced goods
	 * instead use the address's settlement area unscaled, and a null value or address yields 1.
	 * bookOrder divides the product with the price by 100 again.
	 */
	long getGoodsValue(Integer pricePolicy, Double goodsValue, UserAddressEntity userAddress) {
		if(goodsValue == null || userAddress == null) {
			return 1;
		}

		if (pricePolicy != null && pricePolicy == PricePolicyEnum.homeArea.getIndex()) {
			return userAddress.getSettlementArea();
		}

		return Math.round(goodsValue * 100.0);
	}

	@Override
	public void init() {
		_wechatProxyService.init();
	}


	@Override
	public OrgElectricalOrderEntity bookOrder(OrgUser4WechatEntity orgUser, CorpInfoEntity corp, WechatBookOrderVO bookOrderVO,
			PayTypeEnum payTypeEnum, String clientIp, UserAddressEntity userAddress, MsgResponse msg) throws Exception {

		// A missing user gives code -1 and a missing corp gives -2, both with the same text, so
		// only the code tells them apart.
		if (orgUser == null) {
			msg.setCode(-1l);
			msg.setMsg("参数错误");
			return null;
		}


		// The order's corp comes from the user's organisation, while the price lists below are
		// looked up under the corp argument.
		CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(orgUser);
		if (corpInfoEntity == null) {
			msg.setCode(-2l);
			msg.setMsg("参数错误");
			return null;
		}


		List<GoodsBookInfoVO> goodsList = bookOrderVO.getGoodsList();
		if (goodsList == null || goodsList.size() < 1) {
			msg.setCode(-1l);
			msg.setMsg("请选择商品后下单");
			return null;
		}


		// Keyed by goods id followed by goods type, these maps carry each checked item and its
		// chosen tier from the checking pass into the building pass. As a result nothing is
		// generated or saved unless every line passes.
		Map<String, GoodsInfoEntity> goodsMap = Maps.newHashMap();
		Map<String, GoodsPriceEntity> priceMap = Maps.newHashMap();
		// 先检查订单是否正确
		for (GoodsBookInfoVO goods : goodsList) {
			// 获取商品信息
			if (goods.getTimes() == null || goods.getTimes() < 1) {
				msg.setCode(-1l);
				msg.setMsg("请选择次数");
				return null;
			}
			// A missing quantity defaults to 1.0, which getGoodsValue later turns into 100.
			if (goods.getGoodsValue() == null) {
				goods.setGoodsValue(1.0);
			}

			GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goods.getGoodsId(), goods.getGoodsType());

			if (goodsInfoEntity == null) {
				msg.setCode(-1l);
				msg.setMsg(goods.getGoodsName() + " 已经下架");
				return null;
			}

			// 获取商品价格列表
			List<GoodsPriceEntity> goodsPriceList = _productPriceSerivce.getGoodsPriceList(corp.getId(), OrgTypeEnum.corp.getIndex(), goods.getGoodsId(), goods.getGoodsType(), goods.getPricePolicy());

			if (goodsPriceList == null || goodsPriceList.isEmpty()) {
				msg.setCode(-1l);
				msg.setMsg("请选择商品");
				return null;
			}
			// 选择商品价格
			GoodsPriceEntity selPrice = selGoodsPrice(goodsPriceList, goods.getTimes());
			if (selPrice == null) {
				msg.setCode(-20l);
				msg.setMsg(goodsInfoEntity.getName() + " 还没有定价");
				return null;
			}
			// Writes the chosen tier's price back onto the request item itself.
			goods.setPrice(selPrice.getPrice());

			Integer selPricePolicy = selPrice.getPricePolicy();
			boolean priceByArea = selPricePolicy != null && selPricePolicy == PricePolicyEnum.homeArea.getIndex();
			Double goodsValue = goods.getGoodsValue();
			// Unless the tier prices by area, where getGoodsValue ignores this value, the quantity
			// must be finite and round to at least 1 hundredth. 0.004 gives round(0.4)=0 and is
			// refused; 0.01 gives 1 and passes.
			if (!priceByArea && (goodsValue.isNaN() || goodsValue.isInfinite() || Math.round(goodsValue * 100.0) < 1)) {
				msg.setCode(-1l);
				msg.setMsg(goodsInfoEntity.getName() + " 参数错误");
				return null;
			}

			//  检查是否重复下单
			String goodsKey = goods.getGoodsId() + "" + goods.getGoodsType();
			GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
			if (esxitGoods != null) {
				msg.setCode(-1l);
				msg.setMsg(esxitGoods.getName() + " 重复下单");
				return null;
			}


			goodsMap.put(goodsKey, goodsInfoEntity);
			priceMap.put(goodsKey, selPrice);
		}

		// The order code is only drawn after every line has passed the checks above.
		String orderCode = _globalService.genOrderCode();

		OrgElectricalOrderEntity orgEshopOrder = createEshopOrder(corpInfoEntity, orgUser, userAddress);
		orgEshopOrder.setPayType(payTypeEnum.getIndex());
		orgEshopOrder.setClientIp(clientIp);
		orgEshopOrder.setCode(orderCode);
		orgEshopOrder.setPromotionUser(0l);

		long totalPayment = 0;


		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
		// 创建关系
		for (GoodsBookInfoVO goods : goodsList) {
			if (goods.getTimes() == null || goods.getTimes() < 1) {
				continue;
			}

			String goodsKey = goods.getGoodsId() + "" + goods.getGoodsType();
			GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);

			GoodsPriceEntity selPrice = priceMap.get(goodsKey);

			OrderProductLinkEntity orderProduct = createOrderProduct(esxitGoods, selPrice, goods.getTimes());

			if (orderProduct == null) {
				msg.setCode(-40l);
				msg.setMsg(esxitGoods.getName() + " 参数错误，无法下单");
				return null;
			}
			orderProduct.setOrderCode(orgEshopOrder.getCode());
			orderProduct.setPayType(orgEshopOrder.getPayType());
			// Replaces the placeholder 1 from createOrderProduct with the scaled quantity or the
			// settlement area.
			orderProduct.setGoodsValue(getGoodsValue(selPrice.getPricePolicy(), goods.getGoodsValue(), userAddress));

			long goodsPayment;
			try {
				// Line payment is scaled value times price over 100, truncated: 250 × 333 = 83250,
				// / 100 = 832. Exact arithmetic makes an overflow reject the order with -40
				// instead of wrapping to a wrong total.
				goodsPayment = Math.multiplyExact(orderProduct.getGoodsValue(), selPrice.getPrice()) / 100l;
				totalPayment = Math.addExact(totalPayment, goodsPayment);
			} catch (ArithmeticException e) {
				msg.setCode(-40l);
				msg.setMsg(esxitGoods.getName() + " 参数错误，无法下单");
				return null;
			}

			orderProductList.add(orderProduct);

		}

		orgEshopOrder.setPayment(totalPayment);

		// The order is saved before its lines so it exists first; the returned entity replaces the
		// local one and supplies the id used for the delete below.
		orgEshopOrder = (OrgElectricalOrderEntity) _eshopOrderService.add(orgEshopOrder);

		try {
			_orderProductLinkService.saveList(orderProductList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);

			// If the lines cannot be saved the order is removed again so no order is left without
			// lines. Null is returned after logging, and msg is not changed on this path.
			_eshopOrderService.delete(orgEshopOrder.getId());
			return null;
		}

		return orgEshopOrder;
	}

	/**
	 *  订单支付请求
	 *
	 * @param order
	 */
	@Override
	public WXPaySignInfo pay(
			OrgElectricalOrderEntity order, String name, String weixinId, String payWeixinId, String openIdPay, OrgUser4WechatEntity orgUser, MsgResponse msg) throws Exception {
		// Set before the checks, so a non-WeChat pay type or a payment of zero or less returns
		// null with code 20001.
		msg.setCode(20001l);


		if (PayTypeEnum.PAY_WEIXIN.getIndex() != order.getPayType()) {
			return null;
		}
		if (order.getPayment() <= 0) {
			return null;
		}
		// A fresh trade number is made on every call and written to the order by the update below
		// before WeChat is contacted. A repeated call therefore replaces the stored number.
		String outTrade = IdGen.uuid();
		order.setOutTrade(outTrade);

		// 先更新订单的支付信息
		_eshopOrderService.update(order);
		// When paying through the user's own account without a given payer openid, the user's
		// openid is used; any other pay account needs an openid supplied by the caller.
		if (weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}

		// Without a payer openid the call stops with code 10001. The sign-page format receives the
		// pay account, the order code and "0", in that order.
		if (StringUtils.isEmpty(openIdPay)) {
			msg.setCode(10001l);
			msg.setMsg("支付未签名");
			String redirect = (String) _conf.get("wechat.pay.sign.page");

			redirect = String.format(redirect, payWeixinId, order.getCode(), "0");
			WeixinAccountEntity coupontAccount = _wechatLogic.getComponentAccount(null);
			_wechatProxyService.getAuthorizationURL(coupontAccount.getWeixinId(), orgUser.getWeixinId(), redirect, "STATE",
					"snsapi_userinfo");

			logger.info("支付公众号可能不一样");
			return null;
		}

		String notifyUrl = (String) _conf.getOrDefault("weixin.pay.callback.url", "http://wechat.shop.example/wechateshop/pay/calllback");
		// The suffix separates goods-order callbacks from the /recharge/ callbacks that
		// payRecharge registers.
		notifyUrl = (notifyUrl + "/buygoods/");


		// Payment is stored scaled by 100, so 7500 is sent as 75.0.
		Double payMent = order.getPayment() / 100.0;
		MchPayPackage payInfo = new MchPayPackage(name, outTrade, payMent, notifyUrl, order.getClientIp(),
				TradeType.JSAPI, openIdPay, null, null, null);

		WechatResponse result = _wechatPayService.weixinpayAction(payInfo, payWeixinId, openIdPay);
		// Only a successful response yields sign data, tagged with the order code and code 0; any
		// other result copies the service's message into msg with code -1.
		if (result.isOK()) {
			WXPaySignInfo data = result.getSign();
			data.setOrderCode(order.getCode());
			msg.setCode(0l);
			return data;
		}
		msg.setCode(-1l);
		msg.setMsg(result.getMessage());
		return null;
	}

	@Override
	public WXPaySignInfo payRecharge(UserRechargeLogEntity rechargeLogEntity, String name, String weixinId, String payWeixinId,
			String openIdPay, OrgUser4WechatEntity orgUser, String orgUserIp, MsgResponse msg) throws Exception {
		// A null log returns before msg is touched; after this, every early exit leaves code -1
		// unless replaced below.
		if (rechargeLogEntity == null) {
			return null;
		}
		msg.setCode(-1l);
		// A missing cost or one below 1 returns null with the code -1 just set.
		if (rechargeLogEntity.getCostMoney() == null || rechargeLogEntity.getCostMoney() < 1) {
			return null;
		}

		// Same openid rule as pay: the user's own openid is only used when the pay account is the
		// user's account.
		if (weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}

		if (StringUtils.isEmpty(openIdPay)) {
			msg.setCode(10001l);
			msg.setMsg("支付未签名");
			String redirect = (String) _conf.get("wechat.pay.sign.page");

			redirect = String.format(redirect, payWeixinId, rechargeLogEntity.getOrderCode(), "0");
			WeixinAccountEntity coupontAccount = _wechatLogic.getComponentAccount(null);
			_wechatProxyService.getAuthorizationURL(coupontAccount.getWeixinId(), orgUser.getWeixinId(), redirect, "STATE",
					"snsapi_userinfo");

			logger.info("支付公众号可能不一样");
			return null;
		}

		String notifyUrl = (String) _conf.getOrDefault("weixin.pay.callback.url", "http://wechat.shop.example/wechateshop/pay/calllback");
		// The recharge suffix routes this payment's callback apart from goods orders.
		notifyUrl = (notifyUrl + "/recharge/");


		// The cost is scaled by 100, so 1999 becomes 19.99; multiplying by 1.0 makes the division
		// floating-point.
		Double payMent = rechargeLogEntity.getCostMoney() * 1.0 / 100.0;
		// Unlike pay, no new trade number is made: the recharge's own order code is sent, and the
		// IP comes from the caller rather than from a stored order.
		MchPayPackage payInfo = new MchPayPackage(name, rechargeLogEntity.getOrderCode(), payMent, notifyUrl, orgUserIp,
				TradeType.JSAPI, openIdPay, null, null, null);

		WechatResponse result = _wechatPayService.weixinpayAction(payInfo, payWeixinId, openIdPay);
		if (result.isOK()) {
			WXPaySignInfo data = result.getSign();
			data.setOrderCode(rechargeLogEntity.getOrderCode());
			msg.setCode(0l);
			return data;
		}
		msg.setCode(-1l);
		msg.setMsg(result.getMessage());
		return null;
	}
}
