/*
 * Carries WeChat shop orders from booking through JSAPI payment to refund, and counts or lists
 * booked house-service orders. bookOrder validates each requested goods item, picks a price tier
 * with selGoodsPrice, builds the order and its product links through createEshopOrder and
 * createOrderProduct, sums the payment in cents and persists both. pay or payRecharge then asks
 * WeChat Pay for a JSAPI signature; pay first stores a fresh out-trade number on the order, which
 * the query and refund methods later use as the WeChat trade number. refund4Wechat checks the
 * payment state, then the refund state, and calls refoundOrder only when no refund is recorded and
 * the payment state is PAY_SUCCESS. Money is held as long cents and turned into yuan only when
 * handed to WeChat.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.logic.impl;

import com.foxinmy.weixin4j.payment.mch.MchPayPackage;
import com.foxinmy.weixin4j.payment.mch.Order;
import com.foxinmy.weixin4j.payment.mch.RefundDetail;
import com.foxinmy.weixin4j.payment.mch.RefundRecord;
import com.foxinmy.weixin4j.payment.mch.RefundResult;
import com.foxinmy.weixin4j.type.IdQuery;
import com.foxinmy.weixin4j.type.IdType;
import com.foxinmy.weixin4j.type.TradeType;
import com.google.common.base.Preconditions;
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
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.log.LogUtils;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.OrderServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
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
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.entity.UserRechargeLogEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WXPaySignInfo;
import com.obbedex.housekeeping.commonservice.module.wechat.config.WechatResponse;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.logic.IWechatService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatPayService;
import com.obbedex.housekeeping.commonservice.module.wechat.service.WechatProxyService;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
	IOrderService _orderSerivce;

	@Inject
	IOrgUser4TelService _orgUser4TelService;

	/**
	 * Sends prepay, query and refund requests to WeChat Pay, keyed by the paying account's app id.
	 */
	@Inject
	protected WechatPayService _wechatPayService;

	/**
	 * Global configuration; this class reads the keys wechat.pay.sign.page, a format string with
	 * three placeholders, and weixin.pay.callback.url.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> _conf;

	/**
	 * Starts the WeChat proxy service; any exception it throws is caught here and not passed to
	 * the caller.
	 */
	@Override
	public void init() {
		try {
			_wechatProxyService.init();
		} catch (Exception e) {

		}
	}

	/**
	 * Looks the order up at WeChat by the out-trade number that pay stored, under the order's own
	 * app id.
	 */
	public WechatResponse queryWeixinOrder(OrgElectricalOrderEntity order) {
		IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);
		WechatResponse result = _wechatPayService.queryWeixinOrder(idQuery, order.getWeixinAppid());
		return result;

	}

	/**
	 * Chooses the tier with the smallest times value that is still at least the requested times,
	 * and falls back to the first tier with non-null times when none reaches it. Example: tiers 1,
	 * 3, 5 and times 4; the first tier seeds the choice, 5 replaces it because 1 is below 4, so 5
	 * is returned; for times 10 the tier 1 is returned. Tiers with null times are ignored, and
	 * null comes back only when no tier has times.
	 */
	GoodsPriceEntity selGoodsPrice(List<GoodsPriceEntity> goodsPriceList, int times) {
		if (goodsPriceList == null || goodsPriceList.isEmpty()) {
			return null;
		}
		GoodsPriceEntity selPrice = null;
		for (GoodsPriceEntity price : goodsPriceList) {
			if (price.getTimes() == null) {
				continue;
			}
			if (selPrice == null) {
				selPrice = price;
			}
			if (price.getTimes() >= times) {
				if (selPrice.getTimes() < times || selPrice.getTimes() > price.getTimes()) {
					selPrice = price;
				}
			}
		}
		return selPrice;
	}

	OrgElectricalOrderEntity createEshopOrder(CorpInfoEntity corpInfoEntity, OrgUser4WechatEntity orgUser,
			UserAddressEntity userAddress) {
		OrgElectricalOrderEntity order = new OrgElectricalOrderEntity();

		// userAddress给出的送货地，也是其分站
		Long orderOrgId = userAddress.getLinkOrgId();
		Integer orderOrgType = userAddress.getLinkOrgType();
		if (orderOrgId == null || orderOrgType == null) {
			orderOrgId = orgUser.getOrgId();
			orderOrgType = orgUser.getOrgType();
		}

		// The id is not set here; it is assigned when the entity is added through the shop order
		// service.
		order.setOrgId(orderOrgId);
		order.setOrgType(orderOrgType);
		order.setCorpId(corpInfoEntity.getId());
		order.setCreateTime(System.currentTimeMillis());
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
		// A new order starts unpaid, with zero pay, comment, delivery and withdrawal times,
		// comment score -1 and no cancel audit.
		order.setPayStatus(OrderPayStatusEnum.PAY_NOTPAY.getIndex());
		order.setCustomerId(orgUser.getId());
		order.setCustomerType(UserTypeEnum.wechatUser4Org.getIndex());
		order.setWeixinAppid(orgUser.getWeixinId());
		order.setOpenid(orgUser.getOpenId());
		order.setPayTime(0L);
		order.setOrderStatus(0);
		order.setCommentScore(-1);
		order.setCommentTime(0L);
		order.setAuditCancleState(AuditStateEnum.None.getIndex());
		order.setAuditDesc("");
		order.setFetchMoneyDocs(0L);
		order.setBookDeliveryTime(0L);
		return order;
	}

	/**
	 * Returns null unless the goods and price are present, count is at least 1, the price belongs
	 * to that goods id, and the price's goods type matches the entity class: org products need the
	 * orgProduct type, services the service type, and any other subtype is refused.
	 */
	OrderProductLinkEntity createOrderProduct(GoodsInfoEntity goods, GoodsPriceEntity price, int count) {
		if (goods == null || price == null || count < 1) {
			return null;
		}
		if (price.getGoodsId().longValue() != goods.getId().longValue()) {
			return null;
		}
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
		// Placeholder value; bookOrder replaces it with the result of getGoodsValue.
		entity.setGoodsValue(1L);
		entity.setGoodsName(goods.getName());
		entity.setPerunit(price.getPerunit());
		entity.setPricePolicy(price.getPricePolicy());
		entity.setPrice(price.getPrice());
		// The count records the chosen number of times; bookOrder does not use it when working out
		// the payment.
		entity.setCount(count);
		entity.setSpecs("");
		return entity;
	}

	/**
	 * Returns the quantity as a long with two fixed decimals, since amounts are stored without
	 * BigDecimal. Example: 2.5 becomes 250. Under the homeArea policy the address's settlement
	 * area is returned as it stands, and a null value or address yields 1.
	 */
	long getGoodsValue(Integer pricePolicy, Double goodsValue, UserAddressEntity userAddress) {
		if (goodsValue == null || userAddress == null) {
			return 1;
		}
		if (pricePolicy != null && pricePolicy == PricePolicyEnum.homeArea.getIndex()) {
			return userAddress.getSettlementArea();
		}
		return Math.round(goodsValue * 100);
	}

	@Override
	public OrgElectricalOrderEntity bookOrder(OrgUser4WechatEntity orgUser, CorpInfoEntity corp,
			WechatBookOrderVO bookOrderVO, PayTypeEnum payTypeEnum, String clientIp, UserAddressEntity userAddress,
			MsgResponse msg) throws Exception {
		// Every refusal sets a code and a Chinese message on msg and returns null, so callers read
		// msg rather than an exception.
		if (orgUser == null) {
			msg.setCode(-1L);
			msg.setMsg("参数错误");
			return null;
		}

		// The corp is resolved from the user's org; the corp argument passed in is not read.
		CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(orgUser);
		if (corpInfoEntity == null) {
			msg.setCode(-2L);
			msg.setMsg("参数错误");
			return null;
		}
		List<GoodsBookInfoVO> goodsList = bookOrderVO.getGoodsList();
		if (goodsList == null || goodsList.size() < 1) {
			msg.setCode(-1L);
			msg.setMsg("请选择商品后下单");
			return null;
		}

		// Both maps use the same key, built from the goods id with the goods type appended, so the
		// second loop can find the entity and tier validated in the first.
		Map<String, GoodsInfoEntity> goodsMap = Maps.newHashMap();
		Map<String, GoodsPriceEntity> priceMap = Maps.newHashMap();
		// First pass validates every item before anything is built or saved, so a bad item leaves
		// no partial order behind.
		for (GoodsBookInfoVO goods : goodsList) {
			if (goods.getTimes() == null || goods.getTimes() < 1) {
				msg.setCode(-1L);
				msg.setMsg("请选择次数");
				return null;
			}
			if (goods.getGoodsValue() == null) {
				// A missing quantity defaults to 1.0, which getGoodsValue later stores as 100.
				goods.setGoodsValue(1.0d);
			}
			GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goods.getGoodsId(), goods.getGoodsType());
			if (goodsInfoEntity == null) {
				msg.setCode(-1L);
				msg.setMsg(goods.getGoodsName() + " 已经下架");
				return null;
			}
			List<GoodsPriceEntity> goodsPriceList = _productPriceSerivce.getGoodsPriceList(goods.getGoodsId(),
					goods.getGoodsType(), goods.getPricePolicy());

			// 检测合法性
			if (goodsPriceList == null || goodsPriceList.isEmpty()) {
				msg.setCode(-1L);
				msg.setMsg("请选择商品");
				return null;
			}
			// The number of times selects the price tier; see selGoodsPrice for how ties and
			// misses are settled.
			GoodsPriceEntity selPrice = selGoodsPrice(goodsPriceList, goods.getTimes());
			if (selPrice == null) {
				msg.setCode(-20L);
				msg.setMsg(goodsInfoEntity.getName() + " 还没有定价");
				return null;
			}
			// Writes the tier price back into the request item, so the caller's object shows the
			// price used.
			goods.setPrice(selPrice.getPrice());

			// 去掉重复下单项
			// 有可能一个商品选择了不同的服务次数 合并一个单子下单，需要修改
			String goodsKey = goods.getGoodsId() + "" + goods.getGoodsType();
			GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
			// An item repeated with the same id and type is refused rather than merged.
			if (esxitGoods != null) {
				msg.setCode(-1L);
				msg.setMsg(esxitGoods.getName() + " 重复下单");
				return null;
			}

			goodsMap.put(goodsKey, goodsInfoEntity);
			priceMap.put(goodsKey, selPrice);
		}

		String orderCode = _globalService.genOrderCode();
		// Built only after all items pass, with the order code drawn from the global service.
		OrgElectricalOrderEntity orgEshopOrder = createEshopOrder(corpInfoEntity, orgUser, userAddress);
		orgEshopOrder.setPayType(payTypeEnum.getIndex());
		orgEshopOrder.setClientIp(clientIp);
		orgEshopOrder.setCode(orderCode);
		orgEshopOrder.setPromotionUser(0L);

		long totalPayment = 0L;
		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
		for (GoodsBookInfoVO goods : goodsList) {
			// The first pass already rejected items with missing or zero times, so this skip does
			// not fire for lists that reached this point.
			if (goods.getTimes() == null || goods.getTimes() < 1) {
				continue;
			}
			String goodsKey = goods.getGoodsId() + "" + goods.getGoodsType();
			GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
			GoodsPriceEntity selPrice = priceMap.get(goodsKey);
			OrderProductLinkEntity orderProduct = createOrderProduct(esxitGoods, selPrice, goods.getTimes());
			if (orderProduct == null) {
				msg.setCode(-40L);
				msg.setMsg(esxitGoods.getName() + " 参数错误，无法下单");
				return null;
			}
			// The order has no id yet here; the loop after saving overwrites it with the stored
			// id.
			orderProduct.setOrderId(orgEshopOrder.getId());
			orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
			orderProduct.setPayType(orgEshopOrder.getPayType());
			// 保存时不使用BigDecimal 使用long固定2位
			orderProduct.setGoodsValue(getGoodsValue(selPrice.getPricePolicy(), goods.getGoodsValue(), userAddress));

			// Dividing by 100 removes the two fixed decimals of the quantity, leaving cents.
			// Example: quantity 250 (2.5) at price 3000 gives 250 × 3000 / 100 = 7500.
			long goodsPayment = (orderProduct.getGoodsValue() * selPrice.getPrice()) / 100;
			totalPayment = totalPayment + goodsPayment;
			orderProductList.add(orderProduct);
		}
		// A zero total is refused as well as a negative one.
		if (totalPayment < 1) {
			msg.setCode(-1L);
			msg.setMsg("产品错误，请稍后购买");
			logger.error("产品购买金额{} 小于1", totalPayment);
			return null;
		}
		orgEshopOrder.setPayment(totalPayment);
		// Nothing has been collected yet; the actual payment stays 0 until payment is recorded
		// elsewhere.
		orgEshopOrder.setActualPayment(0L);

		// The add call returns the stored entity, which carries the id the product links need.
		orgEshopOrder = (OrgElectricalOrderEntity) _eshopOrderService.add(orgEshopOrder);
		// 关联保存后的订单ID
		for (OrderProductLinkEntity link : orderProductList) {
			link.setOrderId(orgEshopOrder.getId());
		}
		// If saving the links fails, the order just added is deleted and null is returned; msg is
		// left untouched on this path.
		try {
			_orderProductLinkService.saveList(orderProductList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			_eshopOrderService.delete(orgEshopOrder.getId());
			return null;
		}

		return orgEshopOrder;
	}

	@Override
	public WXPaySignInfo pay(OrgElectricalOrderEntity order, String name, String weixinId, String payWeixinId,
			String openIdPay, OrgUser4WechatEntity orgUser, MsgResponse msg) throws Exception {
		// 20001 is left on msg when the order is not a WeChat payment or has no positive amount;
		// both cases return null.
		msg.setCode(20001L);
		if (PayTypeEnum.PAY_WEIXIN.getIndex() != order.getPayType().intValue()) {
			return null;
		}
		if (order.getPayment() <= 0) {
			return null;
		}

		// Each call makes a new out-trade number and saves it before contacting WeChat, so later
		// queries and refunds use the number from the most recent attempt.
		String outTrade = IdGen.uuid();
		order.setOutTrade(outTrade);
		_eshopOrderService.update(order);
		// When the paying account is the user's own account, the user's openid can be used
		// directly.
		if (weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}
		// Without an openid under the paying account the user must authorize first; code 10001 is
		// set and a redirect is formatted with the paying account id, the order code and "0".
		if (StringUtils.isEmpty(openIdPay)) {
			msg.setCode(10001L);
			msg.setMsg("支付未签名");
			// 去支付获取页面
			String redirect = _conf.get("wechat.pay.sign.page");
			redirect = String.format(redirect, payWeixinId, order.getCode(), "0");
			// 获取可用的凭证
			WeixinAccountEntity coupontAccount = _wechatLogic.getComponentAccount(null);
			_wechatProxyService.getAuthorizationURL(coupontAccount.getWeixinId(), orgUser.getWeixinId(), redirect,
					"STATE", "snsapi_userinfo");
			logger.info("支付公众号可能不一样");
			return null;
		}

		String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url",
				"http://wechat-test.example/wechateshop/pay/calllback");

		// The path suffix lets the callback tell goods purchases from recharges.
		notifyUrl = notifyUrl + "/buygoods/";
		// Cents to yuan for WeChat; 1999 becomes 19.99.
		Double payMent = order.getPayment() / 100.0;
		MchPayPackage payInfo = new MchPayPackage(name, outTrade, payMent, notifyUrl, order.getClientIp(),
				TradeType.JSAPI, openIdPay, null, null, null);

		WechatResponse result = _wechatPayService.weixinpayAction(payInfo, payWeixinId, openIdPay);
		// On success the signature is tagged with the order code and msg code 0 is set; on failure
		// WeChat's message is copied to msg.
		if (result.isOK()) {
			WXPaySignInfo data = result.getSign();
			data.setOrderCode(order.getCode());
			msg.setCode(0L);
			return data;
		} else {
			msg.setCode(-1L);
			msg.setMsg(result.getMessage());
		}
		return null;
	}

	/**
	 * @param payWeixinId
	 *            支付的公众号，也是签名的公众号
	 * @param openIdPay
	 *            用户在支付公众号下的openid，为空时需要先签名
	 */
	@Override
	public WXPaySignInfo payRecharge(UserRechargeLogEntity rechargeLogEntity, String name, String weixinId,
			String payWeixinId, String openIdPay, OrgUser4WechatEntity orgUser, String orgUserIp, MsgResponse msg)
			throws Exception {
		// A null recharge log returns null without touching msg; later refusals leave -1 on msg.
		if (rechargeLogEntity == null) {
			return null;
		}
		msg.setCode(-1L);
		if (rechargeLogEntity.getCostMoney() == null || rechargeLogEntity.getCostMoney() < 1) {
			return null;
		}
		// Same openid fallback and authorization redirect as pay, but the recharge log's order
		// code is both the trade number and the code in the redirect.
		if (weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}
		if (StringUtils.isEmpty(openIdPay)) {
			msg.setCode(10001L);
			msg.setMsg("支付未签名");
			// 去支付获取页面
			String redirect = _conf.get("wechat.pay.sign.page");
			redirect = String.format(redirect, payWeixinId, rechargeLogEntity.getOrderCode(), "0");
			// 获取可用的凭证
			WeixinAccountEntity coupontAccount = _wechatLogic.getComponentAccount(null);
			_wechatProxyService.getAuthorizationURL(coupontAccount.getWeixinId(), orgUser.getWeixinId(), redirect,
					"STATE", "snsapi_userinfo");
			logger.info("支付公众号可能不一样");
			return null;
		}

		String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url",
				"http://wechat-test.example/wechateshop/pay/calllback");

		notifyUrl = notifyUrl + "/recharge/";
		// The cost is divided by 100 and then by a further 1000, so a cost of 250000 is sent as
		// 2.5.
		Double payMent = rechargeLogEntity.getCostMoney() * 1.0 / 100.0;
		payMent = payMent / 1000;
		MchPayPackage payInfo = new MchPayPackage(name, rechargeLogEntity.getOrderCode(), payMent, notifyUrl,
				orgUserIp, TradeType.JSAPI, openIdPay, null, null, null);

		WechatResponse result = _wechatPayService.weixinpayAction(payInfo, payWeixinId, openIdPay);
		if (result.isOK()) {
			WXPaySignInfo data = result.getSign();
			data.setOrderCode(rechargeLogEntity.getOrderCode());
			msg.setCode(0L);
			return data;
		} else {
			msg.setCode(-1L);
			msg.setMsg(result.getMessage());
		}
		return null;
	}

	/**
	 * Returns null for orders not paid through WeChat; otherwise the WeChat trade state is mapped
	 * by name, and any non-SUCCESS return code maps to PAY_FAIL.
	 */
	public OrderPayStatusEnum checkWeixinPayState(OrgElectricalOrderEntity order) {
		// 检查支付状态
		if (order.getPayType() != PayTypeEnum.PAY_WEIXIN.getIndex()) {
			return null;
		}
		// 已收款为0
		if (order.getActualPayment() <= 0) {
			// An order with nothing collected is reported as PAY_SUCCESS without querying WeChat.
			return OrderPayStatusEnum.PAY_SUCCESS;
		}
		OrderPayStatusEnum payStatus = null;
		WechatResponse response = queryWeixinOrder(order);
		Order orderResult = response.getWechatOrder();
		if ("SUCCESS".equals(orderResult.getReturnCode())) {
			String tradeState = orderResult.getTradeState();
			payStatus = OrderPayStatusEnum.valueOfName(tradeState);
		} else {
			payStatus = OrderPayStatusEnum.PAY_FAIL;
		}
		return payStatus;
	}

	/**
	 * Wraps the refund lookup: a RefundRecord on success, otherwise a failure with an empty
	 * message, including when the call throws.
	 */
	public ObjMsgResponse queryRefoundOrder(OrgElectricalOrderEntity order) {
		try {
			IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);
			WechatResponse result = _wechatPayService.queryRefoundOrder(order.getWeixinAppid(), idQuery);
			if (result.isOK()) {
				RefundRecord record = (RefundRecord) result.getMerchat();
				return ObjMsgResponse.OK(record);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL("");
	}

	/**
	 * The checks run in order; an order that is not marked PAY_SUCCESS, or has collected nothing,
	 * counts as REFUND_SUCCESS without a WeChat query.
	 */
	public OrderPayStatusEnum checkWeixinRefoundState(OrgElectricalOrderEntity order) {
		try {
			// 检查支付状态
			if (order.getPayType() != PayTypeEnum.PAY_WEIXIN.getIndex()) {
				return null;
			}
			if (order.getPayStatus() != OrderPayStatusEnum.PAY_SUCCESS.getIndex()) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			// 已收款为0
			if (order.getActualPayment() <= 0) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			ObjMsgResponse response = queryRefoundOrder(order);
			if (response.getCode() != 0) {
				return OrderPayStatusEnum.REFUND_FAIL;
			}
			// Data that is not a RefundRecord is logged as JSON and treated as refunded.
			if (!RefundRecord.class.isInstance(response.getData())) {
				logger.info("RefundRecord: {}", JSONUtil.obj2Json(response.getData()));
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			RefundRecord result = (RefundRecord) response.getData();
			List<RefundDetail> refundList = result.getRefundList();
			if (refundList == null || refundList.size() < 1) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			// Only the first refund entry is read; SUCCESS means refunded, FAIL or CHANGE means
			// failed, and any other status falls through to REFUND_FAIL.
			RefundDetail refoundDetail = refundList.get(0);
			if ("SUCCESS".equals(refoundDetail.getRefundStatus())) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			} else if ("FAIL".equals(refoundDetail.getRefundStatus())
					|| "CHANGE".equals(refoundDetail.getRefundStatus())) {
				return OrderPayStatusEnum.REFUND_FAIL;
			}

		} catch (Exception e) {
			// Any exception during the checks also ends as REFUND_FAIL.
			logger.error(e.getMessage(), e);
		}
		return OrderPayStatusEnum.REFUND_FAIL;
	}

	/**
	 * Refunds the whole collected amount in yuan, using the out-trade number both to find the
	 * payment and as the refund number.
	 */
	public ObjMsgResponse refoundOrder(OrgElectricalOrderEntity order) throws Exception {
		Double payment = order.getActualPayment() / 100.0;
		IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);
		WechatResponse result = _wechatPayService.refoundOrder(order.getWeixinAppid(), idQuery, order.getOutTrade(),
				payment);
		if (result.isOK()) {
			RefundResult data = (RefundResult) result.getMerchat();
			return ObjMsgResponse.OK(data);
		}
		return ObjMsgResponse.FAIL(result.getMessage());
	}

	@Override
	public MsgResponse refund4Wechat(OrgUser4WechatEntity user, OrgElectricalOrderEntity order) throws Exception {
		// A null order throws IllegalArgumentException instead of returning a response.
		Preconditions.checkArgument(order != null);
		if (order.getPayType() != PayTypeEnum.PAY_WEIXIN.getIndex()) {
			return null;
		}
		// Both states are read before any change, so the refund check sees the stored pay status
		// as it was.
		OrderPayStatusEnum orderPayState = checkWeixinPayState(order);

		OrderPayStatusEnum refoundsState = checkWeixinRefoundState(order);
		logger.info("查询退款状态: {}", refoundsState.getStatus());
		// An existing refund only updates the stored status and returns OK without a new refund
		// request.
		if (refoundsState != null && refoundsState.getIndex() == OrderPayStatusEnum.REFUND_SUCCESS.getIndex()) {
			order.setPayStatus(OrderPayStatusEnum.REFUND_SUCCESS.getIndex());
			_eshopOrderService.update(order);
			return ObjMsgResponse.OK("已经退款");
		}

		if (orderPayState != null && orderPayState.getIndex() == OrderPayStatusEnum.PAY_SUCCESS.getIndex()) {
			// A failed refund returns a failure without changing the stored status.
			MsgResponse response = refoundOrder(order);
			if (!response.checkOK()) {
				return ObjMsgResponse.FAIL("退款失败");
			}
			order.setPayStatus(OrderPayStatusEnum.REFUND_SUCCESS.getIndex());
			_eshopOrderService.update(order);

			// The log entry records the order id and the refunded amount in yuan; no log is
			// written when createLog returns null.
			OrderLogEntity logEntity = OrderServiceImpl.createLog(user, order,
					LogCommonReasons.OrderLogReason.refundMoney4EOrder);
			if (logEntity != null) {
				String dolog = LogUtils.buildLogObj(LogCommonReasons.OrderLogReason.refundMoney4EOrder, new Object[] {
						order.getId(), order.getActualPayment() * 1.0 / 100.0 });
				logEntity.setLogText(dolog);
				_orderSerivce.addOrderLog(logEntity);
			}
			return ObjMsgResponse.OK("退款成功");
		}

		// Reached when the order is neither refunded nor paid; the stored status becomes
		// REFUND_FAIL.
		order.setPayStatus(OrderPayStatusEnum.REFUND_FAIL.getIndex());
		_eshopOrderService.update(order);
		return ObjMsgResponse.FAIL("退款失败");
	}

	/**
	 * 根据微信用户获取绑定的手机用户 并取出其关联的组织
	 */
	@Override
	public List<OrgUser4TelEntity> getBindUser(OrgUser4WechatEntity orgUser) {
		// Returns a new empty list for a null user, an empty telephone or no match, so callers
		// never get null.
		if (orgUser == null) {
			return Lists.newArrayList();
		}
		if (StringUtils.isEmpty(orgUser.getTelephone())) {
			return Lists.newArrayList();
		}
		List<OrgUser4TelEntity> orgList = _orgUser4TelService.getOrgUsers(orgUser.getTelephone());
		if (orgList == null || orgList.isEmpty()) {
			return Lists.newArrayList();
		}
		return orgList;
	}

	/**
	 * 按照时间段统计订单数
	 */
	@Override
	public long getOrderCount4DayTime(Long corpId, Long orgId, Integer orgType, Integer userType, Long dayTime,
			Integer startMinuts, Integer endMinuts) {
		// -1 marks a missing required argument; orgId, orgType and userType go into the filter as
		// given.
		if (corpId == null || dayTime == null || startMinuts == null || endMinuts == null) {
			return -1;
		}
		long dayBegin = TimeUtils.getTodayBegin(dayTime);
		// Minute offsets from the start of the given day set the window. Example: startMinuts 540
		// and endMinuts 600 select bookings after 09:00 and before 10:00; both bounds are
		// exclusive.
		long startTime = dayBegin + startMinuts * TimeUnit.MINUTES.toMillis(1);
		long endTime = dayBegin + endMinuts * TimeUnit.MINUTES.toMillis(1);
		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orgId", orgId).equal("orgType", orgType)
				.equal("customerUserType", userType).gt("bookTime", startTime).lt("bookTime", endTime);
		// Only orders in progress none, wait_sure, sured or working are counted.
		wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.working.getIndex()));
		// The long count is narrowed to int before it is widened back to the long return value.
		return _houseServiceOrderSerivce.getCountBySql(wheres).intValue();
	}

	@Override
	public List<HouseServiceOrderEntity> getOrderList(Long corpId, Long orgId, Integer orgType, Integer userType,
			Long startDayTime, Long endDayTime) {
		// An empty list, not null, is returned when a required argument is missing.
		if (corpId == null || startDayTime == null || endDayTime == null) {
			return Lists.newArrayList();
		}
		// The window runs from the start of the first day to the end of the last, exclusive at
		// both ends.
		long dayBegin = TimeUtils.getTodayBegin(startDayTime);
		long dayEnd = TimeUtils.getTodayEnd(endDayTime);
		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orgId", orgId).equal("orgType", orgType)
				.equal("customerUserType", userType).gt("bookTime", dayBegin).lt("bookTime", dayEnd);
		wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.working.getIndex()));
		// No sort or paging is passed, so every matching order is returned.
		return _houseServiceOrderSerivce.findOrdersBySql(wheres, null, null);
	}

}
