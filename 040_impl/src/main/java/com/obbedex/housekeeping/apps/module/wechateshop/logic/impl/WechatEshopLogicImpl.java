/*
 * Builds, prices, pays for and refunds shop orders placed by WeChat users, and counts or lists
 * unfinished house-service bookings in a time window. bookOrder validates the requested items in
 * three passes (services, gift bags, deductible coupons), prices each line in fen, applies coupons
 * against the purchase total, and then saves the order before its product lines. pay and
 * payRecharge give each payment a merchant trade number and ask WeChat Pay for a JSAPI signature.
 * The query, refund-state and refund methods identify an order by the outTrade that pay stored.
 * refund4Wechat combines the pay and refund states to choose the order's new pay status.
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
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagPdLinkDBService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagProductInfoDbService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.product.service.IUserGiftbagLogService;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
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

/**
 * Holds no per-request state: every call works only on its arguments and the injected services,
 * and it reports errors by setting code and text on the MsgResponse the caller passes in.
 */
public class WechatEshopLogicImpl implements IWechatEshopLogic {
	protected static final Logger logger = LoggerFactory.getLogger(WechatEshopLogicImpl.class);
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

	@Inject
	IGiftbagPdLinkDBService _giftBagPdLinkService;
	@Inject
	protected WechatPayService _wechatPayService;

	@Inject
	IOrgCouponService _orgCouponService;
	@Inject
	IUserCouponService _userCouponService;
	/**
	 * Global configuration map; this class reads the keys wechat.pay.sign.page (a format string
	 * with three placeholders) and weixin.pay.callback.url.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> _conf;

	@Inject
	IUserGiftbagLogService _userGiftBagLogService;
	
	@Inject
	IGiftbagProductInfoDbService _giftBagService;

	/**
	 * 初始化微信
	 */
	@Override
	public void init() {
		// Any exception from the proxy's init is caught and dropped, so init never fails.
		try {
			_wechatProxyService.init();
		} catch (Exception e) {
		}
	}

	/**
	 * 通过自己的订单id 查询微信订单数据
	 * 
	 * @param order
	 * @return
	 */
	public WechatResponse queryWeixinOrder(OrgElectricalOrderEntity order) {
		// Looks up the order by its merchant trade number, so it only finds orders whose outTrade
		// was set by pay.
		IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);

		WechatResponse result = _wechatPayService.queryWeixinOrder(idQuery, order.getWeixinAppid());

		return result;

	}

	/**
	 * Returns the tier with the smallest times that is still at least the requested times; if no
	 * tier reaches it, returns the first tier that has times set. Example: tiers 1, 5, 10 and
	 * times 3 gives 5; times 12 gives tier 1. Tiers with null times are ignored, and null comes
	 * back only when none has times.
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

			// The first usable tier becomes the fallback choice before it is compared, so the
			// comparison below never sees a null selPrice.
			if (selPrice == null) {
				selPrice = price;

			}
			// Replaces the choice when the current one falls short of the request, or when this
			// tier also qualifies and needs fewer times.
			if (price.getTimes() >= times) {
				if (selPrice != null) {
					if (selPrice.getTimes() < times || selPrice.getTimes() > price.getTimes()) {
						selPrice = price;
					}
				}

			}
		}

		return selPrice;
	}

	/**
	 * 创建云修订单实体
	 * 
	 * @param corpInfoEntity
	 * @param orgUser
	 * @param userAddress
	 * @return
	 */
	OrgElectricalOrderEntity createEshopOrder(CorpInfoEntity corpInfoEntity, OrgUser4WechatEntity orgUser,
			UserAddressEntity userAddress) {
		// Returns an unsaved order with zeroed pay, comment and audit fields; bookOrder fills in
		// pay type, code and amounts, and then persists it.
		OrgElectricalOrderEntity order = new OrgElectricalOrderEntity();
		Long orderOrgId = userAddress.getLinkOrgId();
		Integer orderOrgType = userAddress.getLinkOrgType();
		// The address's linked org is used only when both its id and type are set; otherwise both
		// come from the user, so id and type always come from the same source.
		if (orderOrgId == null || orderOrgType == null) {
			orderOrgId = orgUser.getOrgId();// 小区id
			orderOrgType = orgUser.getOrgType();
		}

		order.setOrgId(orderOrgId);
		order.setOrgType(orderOrgType);
		order.setCorpId(corpInfoEntity.getId());// 保存公司id
		order.setCreateTime(System.currentTimeMillis());// 修单时间
		order.setCustomerProvince(orgUser.getProvince());// 省
		order.setCustomerCity(userAddress.getCity());// 城市
		order.setCustomerDistrict(userAddress.getDistrict());// 地区
		order.setCustomerAddress(userAddress.getAddress());// 客户地址
		order.setCustomerLat(userAddress.getLat());
		order.setCustomerLng(userAddress.getLng());
		order.setCustomerCommunity(userAddress.getCommunity());

		order.setCustomerAddressid(userAddress.getId());

		order.setCustomerName(orgUser.getUserName());// 客户姓名
		order.setCustomerCode("");// 没有值
		order.setCustomerTelephone(userAddress.getTel());// 客户电话

		order.setPayStatus(OrderPayStatusEnum.PAY_NOTPAY.getIndex());// 未支付状态

		order.setCustomerId(orgUser.getId());// 微信用户的id
		order.setCustomerType(UserTypeEnum.wechatUser4Org.getIndex());
		order.setWeixinAppid(orgUser.getWeixinId());// 公众号id
		order.setOpenid(orgUser.getOpenId());// 关注微信的openid
		order.setPayTime(0L);// 支付时间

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
	 * 创建订单商品
	 * 
	 * @param goods
	 * @param price
	 * @param count
	 * @return
	 */
	OrderProductLinkEntity createOrderProduct(GoodsInfoEntity goods, GoodsPriceEntity price, int count) {
		// Returns null for a missing product, a count below 1, or a product whose type
		// GoodsTypeEnum cannot map. Callers treat null as error code -40.
		if (goods == null || count < 1) {
			return null;
		}

		// GoodsTypeEnum.getGoodsType returns a negative value when it cannot classify the entity.
		int goodsType = GoodsTypeEnum.getGoodsType(goods);
		if (goodsType < 0) {
			return null;
		}
		OrderProductLinkEntity entity = new OrderProductLinkEntity();
		entity.setCreateTime(System.currentTimeMillis());
		entity.setGoodsType(goodsType);
		entity.setGoodsId(goods.getId());
		entity.setGoodsValue(0L);
		entity.setGoodsName(goods.getName());

		// Price fields are copied only when a price is given. Gift bags and coupons pass null and
		// set their own price fields afterwards.
		if (price != null) {
			entity.setPerunit(price.getPerunit());
			entity.setSpecs(price.getSpecs());
			entity.setPricePolicy(price.getPricePolicy());
			entity.setPrice(price.getPrice());
		}

		entity.setCount(count);

		return entity;
	}

	/**
	 * Gives the quantity stored on a service line. Gift bags store 1, area-priced services store
	 * the address's settlement area, and other services store the requested value times 100,
	 * rounded. Example: 2.5 becomes 250.
	 */
	long getGoodsValue(GoodsInfoEntity goodsInfoEntity, Integer pricePolicy, GoodsBookInfoVO goods,
			UserAddressEntity userAddress) {
		if (goodsInfoEntity instanceof GiftbagProductInfoEntity) {
			return 1L;
		}
		if (pricePolicy != null && pricePolicy == PricePolicyEnum.homeArea.getIndex()) {
			return userAddress.getSettlementArea();
		} else {
			// 元转换分
			return Math.round(goods.getGoodsValue() * 100);
		}
	}

	/**
	 * Adds up minGoodsValue × price × times over the bag's products. For area-priced products, the
	 * settlement area replaces the minimum when it is larger. Example: minimum 50, price 300,
	 * times 2 gives 30000; with an area of 80 it gives 48000.
	 */
	Long computeGiftBagPayment(GiftbagProductInfoEntity giftbag, UserAddressEntity userAddress) {
		List<GiftbagPdLinkEntity> goodsLinkList = _giftBagPdLinkService.getGoodsFromCache(giftbag.getId());
		if (goodsLinkList == null || goodsLinkList.isEmpty()) {
			return 0L;
		}

		long totalPayment = 0L;
		for (GiftbagPdLinkEntity pdLink : goodsLinkList) {
			// Computed in long arithmetic, so the product is only truncated by the single division
			// at the end.
			long goodsPayment = pdLink.getMinGoodsValue() * pdLink.getPrice() * pdLink.getTimes();
			if (pdLink.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()) {
				if (userAddress.getSettlementArea() > pdLink.getMinGoodsValue()) {
					goodsPayment = userAddress.getSettlementArea() * pdLink.getPrice() * pdLink.getTimes();
				}
			}
			totalPayment += goodsPayment;
		}

		// Dividing once on the sum means the truncation applies to the whole bag, not to each
		// product. Example: 48000 gives 480. An empty or missing link list gives 0.
		return totalPayment / 100;
	}

	/**
	 * Returns the line payment in the same unit as the order total. Gift bags are delegated, and
	 * services are re-priced from the stored price row rather than from client-sent amounts.
	 */
	Long computeGoodsPayment(GoodsBookInfoVO goods, GoodsInfoEntity goodsInfoEntity, UserAddressEntity userAddress,
			MsgResponse msg) {
		if (goodsInfoEntity instanceof GiftbagProductInfoEntity) {
			return computeGiftBagPayment((GiftbagProductInfoEntity) goodsInfoEntity, userAddress);
		}

		GoodsPriceEntity selPrice = _productPriceSerivce.get(goods.getPriceId());
		// Area pricing uses the larger of the settlement area and the tier's minimum. Example:
		// times 2, price 1500, area 30 with minimum 40 gives 2×1500×40/100 = 1200.
		if (selPrice.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()) {
			long goodsValue = userAddress.getSettlementArea();
			if (goodsValue < selPrice.getMinGoodsValue()) {
				goodsValue = selPrice.getMinGoodsValue();
			}
			return goods.getTimes() * selPrice.getPrice() * goodsValue / 100;
		}

		// Other policies multiply price by the raw requested value (in yuan, not scaled), round,
		// multiply by times, then divide with integer truncation. Example: times 2, price 1500,
		// value 1.5 gives 2×2250/100 = 45.
		return goods.getTimes() * Math.round(selPrice.getPrice() * goods.getGoodsValue()) / 100;
	}

	/**
	 * Accepts the client's chosen price only if it is the tier that selGoodsPrice would pick for
	 * the requested times among all prices with the same goods, type and policy. This stops a
	 * cheaper tier from being used for the wrong quantity. Gift bags skip the check.
	 */
	boolean checkSelPriceMeetTimes(GoodsInfoEntity goodsInfoEntity, GoodsPriceEntity selPrice, int times) {
		if (goodsInfoEntity instanceof GiftbagProductInfoEntity) {
			return true;
		}
		List<GoodsPriceEntity> goodsPriceList = _productPriceSerivce.getGoodsPriceList(selPrice.getGoodsId(),
				selPrice.getGoodsType(), selPrice.getPricePolicy());
		if (goodsPriceList == null || goodsPriceList.isEmpty()) {
			logger.error("产品 {}{} 没有价格", selPrice.getGoodsId(), selPrice.getGoodsType());
			return false;
		} else {
			GoodsPriceEntity selPrice2 = selGoodsPrice(goodsPriceList, times);
			if (selPrice2 == null) {
				return false;
			} else {
				// Ids are compared as primitive longs, because comparing the boxed values with !=
				// would compare references.
				if(selPrice2.getId().longValue() != selPrice.getId().longValue()) {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * Returns the validated service lines, or null at the first error with msg already set. An
	 * empty list means the request had no service items. The checks run in order: listed product,
	 * on sale, no duplicate, price chosen, times chosen, price exists, tier matches.
	 */
	List<OrderProductLinkEntity> getBuyGoodsService(List<GoodsBookInfoVO> goodsList, UserAddressEntity userAddress,
			MsgResponse msg) {
		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
		Map<String, GoodsInfoEntity> goodsMap = Maps.newHashMap();

		// Only entries that both buy and have the service type are handled here; gift bags and
		// coupons are handled by their own passes over the same list.
		for (GoodsBookInfoVO goods : goodsList) {
			if (goods.getUserWealthDoType() != UserWealthDoTypeEnum.buy.getIndex()
					|| goods.getGoodsType() != GoodsTypeEnum.service.getIndex()) {
				continue;
			}

			GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goods.getGoodsId(), goods.getGoodsType());
			if (goodsInfoEntity == null) {
				logger.error("{} {} {} 没有找到", goods.getGoodsId(), goods.getGoodsType(), goods.getGoodsName());
				msg.setCode(-1L);
				msg.setMsg("商品已经下架");
				return null;
			}
			if (goodsInfoEntity.getNstatus() == null || goodsInfoEntity.getNstatus() != 1) {
				msg.setCode(-2L);
				msg.setMsg(goodsInfoEntity.getName() + "已经下架");
				return null;
			}

			// Duplicates are found by the id and type joined as a string; a second entry with the
			// same key rejects the whole order.
			String goodsKey = goods.getGoodsId() + "" + goods.getGoodsType();

			GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
			if (esxitGoods != null) {
				msg.setCode(-1L);
				msg.setMsg(esxitGoods.getName() + " 重复下单");
				return null;
			}
			goodsMap.put(goodsKey, goodsInfoEntity);
			// A missing value is set to 0 on the request object itself, so the later value and
			// payment calculations see 0 instead of null.
			if (goods.getGoodsValue() == null) {
				goods.setGoodsValue(0D);
			}

			GoodsPriceEntity selPrice = null;
			if (goods.getPriceId() == null || goods.getPriceId() < 1) {
				msg.setCode(-1L);
				msg.setMsg("请选择价格");
				return null;
			}

			if (goods.getTimes() == null || goods.getTimes() < 1) {
				msg.setCode(-1L);
				msg.setMsg("请选择次数");
				return null;
			}

			selPrice = _productPriceSerivce.get(goods.getPriceId());
			if (selPrice == null) {
				msg.setCode(-2L);
				msg.setMsg("您还未选择价格哦");
				return null;
			}

			// Rejects the order with code -2 when the chosen tier does not match the requested
			// times, for example tier 10 submitted for times 3.
			boolean meet = checkSelPriceMeetTimes(goodsInfoEntity, selPrice, goods.getTimes());
			if (!meet) {
				msg.setCode(-2L);
				msg.setMsg("数据错误");
				return null;

			}
			OrderProductLinkEntity orderProduct = null;

			orderProduct = createOrderProduct(goodsInfoEntity, selPrice, goods.getTimes());
			if (orderProduct == null) {
				msg.setCode(-40L);
				msg.setMsg(goodsInfoEntity.getName() + " 参数错误，无法下单");
				return null;
			}
			orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());

			// Overwrites the placeholder 0 from createOrderProduct with the quantity that fits the
			// price policy.
			long goodsValue = getGoodsValue(goodsInfoEntity, selPrice.getPricePolicy(), goods, userAddress);
			orderProduct.setGoodsValue(goodsValue);
			orderProduct.setPricePolicy(selPrice.getPricePolicy());
			Long goodsPayment = computeGoodsPayment(goods, goodsInfoEntity, userAddress, msg);
			if (goodsPayment == null) {

				msg.setCode(-10L);
				msg.setMsg("商品价格出错，已经下架");

				return null;
			}
			orderProduct.setPayment(goodsPayment);
			// The line's price is narrowed to int here, while the line payment stays a long.
			orderProduct.setPrice(selPrice.getPrice().intValue());

			orderProduct.setUserWealthDoType(UserWealthDoTypeEnum.buy.getIndex());
			orderProductList.add(orderProduct);
		}

		return orderProductList;
	}

	/**
	 * Works like getBuyGoodsService but for gift-bag entries. Each bag becomes one line with count
	 * 1, whose price equals its computed payment.
	 */
	List<OrderProductLinkEntity> getBuyGiftBag(List<GoodsBookInfoVO> goodsList, UserAddressEntity userAddress,
			MsgResponse msg) {
		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
		Map<String, GoodsInfoEntity> goodsMap = Maps.newHashMap();

		for (GoodsBookInfoVO goods : goodsList) {
			if (goods.getUserWealthDoType() != UserWealthDoTypeEnum.buy.getIndex()
					|| goods.getGoodsType() != GoodsTypeEnum.giftbag.getIndex()) {
				continue;
			}
			GiftbagProductInfoEntity giftBagInfo = _giftBagService.get(goods.getGoodsId());
			if (giftBagInfo == null) {
				msg.setCode(-1L);
				msg.setMsg("套餐已经下架");
				logger.error("{} {} {} 没有找到", goods.getGoodsId(), goods.getGoodsType(), goods.getGoodsName());
				return null;
			}
			if (giftBagInfo.getNstatus() == null || giftBagInfo.getNstatus() != 1) {
				msg.setCode(-2L);
				msg.setMsg(giftBagInfo.getName() + "已经下架");
				return null;
			}

			String goodsKey = goods.getGoodsId() + "" + goods.getGoodsType();

			GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
			if (esxitGoods != null) {
				msg.setCode(-1L);
				msg.setMsg(esxitGoods.getName() + " 重复下单");
				return null;
			}

			goodsMap.put(goodsKey, giftBagInfo);
			// The request's value is reset to 0, because a bag's price comes only from its product
			// links and the address.
			goods.setGoodsValue(0D);

			OrderProductLinkEntity orderProduct = createOrderProduct(giftBagInfo, null, goods.getTimes());
			if (orderProduct == null) {
				msg.setCode(-40L);
				msg.setMsg(giftBagInfo.getName() + " 参数错误，无法下单");
				return null;
			}
			orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
			orderProduct.setPricePolicy(-1);
			// The requested times must still be at least 1 to pass createOrderProduct, but the
			// stored count is forced to 1 afterwards.
			orderProduct.setCount(1);

			Long goodsPayment = computeGiftBagPayment(giftBagInfo, userAddress);
			if (goodsPayment == null) {

				msg.setCode(-10L);
				msg.setMsg("套餐价格出错，已经下架");

				return null;
			}
			// The stored quantity is fixed at 100 for bag lines.
			orderProduct.setGoodsValue(100L);
			orderProduct.setPayment(goodsPayment);
			orderProduct.setPerunit("套");
			orderProduct.setPrice(goodsPayment.intValue());

			orderProduct.setUserWealthDoType(UserWealthDoTypeEnum.buy.getIndex());
			orderProductList.add(orderProduct);

			logger.info("{} 总价:{}", giftBagInfo.getName(), goodsPayment);
		}
		return orderProductList;
	}

	/***
	 * 查找优惠券是否正确
	 * 
	 * 
	 * @param orgUser
	 * @param goodsList
	 * @param msg
	 * @return
	 */
	List<OrderProductLinkEntity> getDeductibleCoupon(OrgUser4WechatEntity orgUser, List<GoodsBookInfoVO> goodsList,
			MsgResponse msg) {
		// Collects the coupon lines the user asked to deduct, after checking that each coupon
		// exists, is within its time window and is held in enough quantity. It does not change the
		// user's coupon count.
		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();

		Map<String, GoodsBookInfoVO> goodsMap = Maps.newHashMap();
		long timeNow = System.currentTimeMillis();
		for (GoodsBookInfoVO goods : goodsList) {
			// Only entries that deduct and have the coupon type are processed; duplicate keys are
			// rejected in the same way as in the purchase passes.
			if (goods.getUserWealthDoType() != UserWealthDoTypeEnum.deductible.getIndex()
					|| goods.getGoodsType() != GoodsTypeEnum.coupon.getIndex()) {
				continue;
			}
			String goodsKey = goods.getGoodsId() + "" + goods.getGoodsType();
			GoodsBookInfoVO esxitGoods = goodsMap.get(goodsKey);
			if (esxitGoods != null) {
				msg.setCode(-1L);
				msg.setMsg(esxitGoods.getGoodsName() + " 重复下单");
				return null;
			}

			goodsMap.put(goodsKey, goods);
			// 是否还存在优惠券
			OrgCouponEntity orgCoupon = _orgCouponService.get(goods.getGoodsId());
			if (orgCoupon == null) {
				msg.setCode(-2L);
				msg.setMsg("您的优惠券已经过期");
				logger.error("优惠券{} 不存在", goods.getGoodsId());
				return null;
			}

			// 有效期只有大于100才有效期
			if (orgCoupon.getStartTime() != null && orgCoupon.getStartTime() > 100) {
				if (timeNow < orgCoupon.getStartTime()) {
					msg.setCode(-2L);
					msg.setMsg("优惠券还未生效");
					return null;
				}
			}
			// Both bounds are inclusive: a current time equal to the start or end time still
			// passes.
			if (orgCoupon.getEndTime() != null && orgCoupon.getEndTime() > 100) {
				if (timeNow > orgCoupon.getEndTime()) {
					msg.setCode(-2L);
					msg.setMsg("优惠券已过期");
					return null;
				}
			}
			// The holding is looked up by the user's id under the WeChat-org user type, so coupons
			// held under another user type are not found.
			UserCouponEntity userCoupon = _userCouponService.getUserCoupon(orgUser.getId(),
					UserTypeEnum.wechatUser4Org.getIndex(), orgCoupon.getId());
			if (userCoupon == null) {
				msg.setCode(-2L);
				msg.setMsg("您没有该优惠券");
				return null;
			}
			// Rejects the order when the user holds fewer coupons than requested. Example: a count
			// of 1 with times 2 fails.
			if (userCoupon.getCount() < goods.getTimes()) {
				msg.setCode(-2L);
				msg.setMsg("您的优惠券不够");
				return null;
			}

			OrderProductLinkEntity orderProduct = createOrderProduct(orgCoupon, null, goods.getTimes());
			if (orderProduct == null) {
				msg.setCode(-40L);
				msg.setMsg(orgCoupon.getName() + " 参数错误，无法下单");
				return null;
			}

			orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
			orderProduct.setGoodsValue(0L);
			orderProduct.setPricePolicy(-1);
			orderProduct.setUserWealthDoType(UserWealthDoTypeEnum.deductible.getIndex());
			// The deduction equals the coupon's money times the requested count. Example: money
			// 500 with times 2 deducts 1000 from the order total.
			orderProduct.setPayment(orgCoupon.getMoney() * goods.getTimes());
			orderProduct.setPrice(orgCoupon.getMoney().intValue());

			orderProductList.add(orderProduct);
		}
		return orderProductList;
	}

	/**
	 * 所有的订单都在这里预定
	 */
	@Override
	public OrgElectricalOrderEntity bookOrder(OrgUser4WechatEntity orgUser, CorpInfoEntity corp,
			WechatBookOrderVO bookOrderVO, PayTypeEnum payTypeEnum, String clientIp, UserAddressEntity userAddress,
			MsgResponse msg) throws Exception {

		// Every early return leaves msg holding the reason; the sub-passes below set msg
		// themselves before returning null.
		if (orgUser == null) {
			msg.setCode(-1L);
			msg.setMsg("参数错误");

			return null;
		}

		// The company comes from the user's org lookup; the corp argument is not read in this
		// method.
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

		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
		// The three passes read the same goods list. The service and gift-bag passes can change
		// entries' goodsValue, so they must run before the coupon pass.
		List<OrderProductLinkEntity> orderServiceList = getBuyGoodsService(goodsList, userAddress, msg);

		if (orderServiceList == null) {
			return null;
		}

		List<OrderProductLinkEntity> orderGiftBagList = getBuyGiftBag(goodsList, userAddress, msg);
		if (orderGiftBagList == null) {
			return null;
		}

		orderProductList.addAll(orderServiceList);
		orderProductList.addAll(orderGiftBagList);

		List<OrderProductLinkEntity> orderCouponList = getDeductibleCoupon(orgUser, goodsList, msg);
		if (orderCouponList == null) {
			return null;
		}

		// An order code is generated before any check on the total, so an order rejected as priced
		// below 1 still uses up a code.
		String orderCode = _globalService.genOrderCode();
		OrgElectricalOrderEntity orgEshopOrder = createEshopOrder(corpInfoEntity, orgUser, userAddress);
		orgEshopOrder.setPayType(payTypeEnum.getIndex());
		orgEshopOrder.setClientIp(clientIp);
		orgEshopOrder.setCode(orderCode);
		orgEshopOrder.setPromotionUser(0L);

		// The total counts only purchase lines, because coupon lines are kept apart until here.
		long totalPayment = 0;
		for (OrderProductLinkEntity link : orderProductList) {
			totalPayment += link.getPayment();
		}

		// Orders whose purchase total is below 1 are refused before coupons apply, so coupons
		// cannot make a zero-priced order acceptable.
		if (totalPayment < 1) {
			msg.setCode(-1L);
			msg.setMsg("商品价格错误，无法下单");
			logger.error("商品价格错误，无法下单");
			return null;
		}
		// Coupons are applied in request order until the total falls below 1, and coupons after
		// that point are left out of the order. Example: total 100 with coupons 60, 60, 10 keeps
		// the first two (100→40→-20) and drops the third; the total is then clamped to 0.
		for (OrderProductLinkEntity link : orderCouponList) {
			if (totalPayment > 0) {
				orderProductList.add(link);
			}
			totalPayment = totalPayment - link.getPayment();
			if (totalPayment < 1) {
				break;
			}

		}

		if (totalPayment < 1) {
			totalPayment = 0;
		}

		// payment is the amount still due after coupons. actualPayment starts at 0, and
		// checkWeixinPayState and refund reuse that field.
		orgEshopOrder.setPayment(totalPayment);
		orgEshopOrder.setActualPayment(0L);

		// 写入数据库
		orgEshopOrder = (OrgElectricalOrderEntity) _eshopOrderService.add(orgEshopOrder);
		// The order is saved first so that its generated id can be stamped on every line. Coupon
		// lines saved here record which coupons this order used.
		for (OrderProductLinkEntity link : orderProductList) {
			link.setOrderId(orgEshopOrder.getId());
			link.setOrderType(OrderTypeEnum.eshop.getIndex());
			link.setPayType(orgEshopOrder.getPayType());
		}

		// If saving the lines fails, the saved order is deleted and null is returned without
		// changing msg, so no order is left without its lines.
		try {
			_orderProductLinkService.saveList(orderProductList);
			return orgEshopOrder;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			_eshopOrderService.delete(orgEshopOrder.getId());
		}

		return null;
	}

	@Override
	public WXPaySignInfo pay(OrgElectricalOrderEntity order, String name, String weixinId, String payWeixinId,
			String openIdPay, OrgUser4WechatEntity orgUser, MsgResponse msg) throws Exception {
		// Starting with code 20001 means the early returns for a non-WeChat pay type or a zero
		// payment report that code instead of success.
		msg.setCode(20001L);
		if (PayTypeEnum.PAY_WEIXIN.getIndex() != order.getPayType()) {
			return null;
		}

		if (order.getPayment() <= 0) {
			return null;
		}

		// Each call creates and saves a new merchant trade number, so a retried payment replaces
		// the earlier outTrade. Later queries and refunds use only the latest one.
		String outTrade = IdGen.uuid();
		order.setOutTrade(outTrade);
		_eshopOrderService.update(order);

		// The user's own openid is valid only when the paying account is the user's account. For a
		// different paying account, an openid for that account must be given.
		if (weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}
		// Without an openid for the paying account, it returns null with code 10001. Before that
		// it builds the sign-page redirect from the account, the order code and "0", and asks the
		// component account for an snsapi_userinfo authorization URL.
		if (StringUtils.isEmpty(openIdPay)) {
			msg.setCode(10001L);
			msg.setMsg("支付未签名");
			String redirect = _conf.get("wechat.pay.sign.page");
			redirect = String.format(redirect, payWeixinId, order.getCode(), "0");
			WeixinAccountEntity coupontAccount = _wechatLogic.getComponentAccount(null);
			_wechatProxyService.getAuthorizationURL(coupontAccount.getWeixinId(), orgUser.getWeixinId(), redirect,
					"STATE", "snsapi_userinfo");
			logger.info("支付公众号可能不一样");
			return null;
		}

		MchPayPackage payInfo;

		// The notify URL gets the suffix /buygoods/, while payRecharge uses /recharge/, so the
		// callback can tell the two kinds of payment apart.
		String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url",
				"http://pay-callback.example/wechateshop/pay/calllback");
		notifyUrl += "/buygoods/";

		// Stored amounts are in fen and the pay package takes yuan. Example: 4550 becomes 45.5.
		Double payMent = (double) order.getPayment() / 100;

		payInfo = new MchPayPackage(name, outTrade, payMent, notifyUrl, order.getClientIp(), TradeType.JSAPI, openIdPay,
				null, null, null);

		// On success the signature is returned with the order code and msg code 0. On failure msg
		// carries code -1 and WeChat's message.
		WechatResponse result = _wechatPayService.weixinpayAction(payInfo, payWeixinId, openIdPay);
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

	@Override
	public WXPaySignInfo payRecharge(UserRechargeLogEntity rechargeLogEntity, String name, String weixinId,
			String payWeixinId, String openIdPay, OrgUser4WechatEntity orgUser, String orgUserIp, MsgResponse msg)
			throws Exception {
		// A null record returns before msg is touched. After that, code -1 stays for a cost below
		// 1.
		if (rechargeLogEntity == null) {
			return null;
		}
		msg.setCode(-1L);
		if (rechargeLogEntity.getCostMoney() == null || rechargeLogEntity.getCostMoney() < 1) {
			return null;
		}

		// The openid fallback and the sign-page redirect work as in pay, but the recharge order id
		// takes the place of the order code.
		if (weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}
		if (StringUtils.isEmpty(openIdPay)) {
			msg.setCode(10001L);
			msg.setMsg("支付未签名");
			String redirect = _conf.get("wechat.pay.sign.page");
			redirect = String.format(redirect, payWeixinId, rechargeLogEntity.getOrderId(), "0");
			WeixinAccountEntity coupontAccount = _wechatLogic.getComponentAccount(null);
			_wechatProxyService.getAuthorizationURL(coupontAccount.getWeixinId(), orgUser.getWeixinId(), redirect,
					"STATE", "snsapi_userinfo");
			logger.info("支付公众号可能不一样");
			return null;
		}

		MchPayPackage payInfo;

		String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url",
				"http://pay-callback.example/wechateshop/pay/calllback");
		notifyUrl += "/recharge/";

		// Converts fen to yuan; the * 1.0 does not change the result after the double cast.
		Double payMent = (double) rechargeLogEntity.getCostMoney() * 1.0 / 100;
		
		// The recharge order id serves as the merchant trade number, so no new id is generated and
		// no order is updated here.
		payInfo = new MchPayPackage(name, rechargeLogEntity.getOrderId() + "", payMent, notifyUrl, orgUserIp,
				TradeType.JSAPI, openIdPay, null, null, null);

		WechatResponse result = _wechatPayService.weixinpayAction(payInfo, payWeixinId, openIdPay);
		if (result.isOK()) {
			WXPaySignInfo data = result.getSign();
			data.setOrderCode(rechargeLogEntity.getOrderId() + "");
			msg.setCode(0L);
			return data;
		} else {
			msg.setCode(-1L);
			msg.setMsg(result.getMessage());
		}

		return null;
	}

	public OrderPayStatusEnum checkWeixinPayState(OrgElectricalOrderEntity order) {
		// Returns null for non-WeChat orders, so callers must allow a null state.
		if (order.getPayType() != PayTypeEnum.PAY_WEIXIN.getIndex()) {
			return null;
		}
		// An order with no recorded actual payment counts as PAY_SUCCESS without querying WeChat,
		// so nothing is sent for it.
		if (order.getActualPayment() <= 0) {
			return OrderPayStatusEnum.PAY_SUCCESS;
		}

		OrderPayStatusEnum payStatus = null;
		WechatResponse response = queryWeixinOrder(order);
		Order orderResult = response.getWechatOrder();
		// Only a SUCCESS return code leads to reading the trade state, which is mapped to a status
		// by name. Any other return code counts as PAY_FAIL.
		if ("SUCCESS".equals(orderResult.getReturnCode())) {
			String tradeState = orderResult.getTradeState();
			payStatus = OrderPayStatusEnum.valueOfName(tradeState);
		} else {
			payStatus = OrderPayStatusEnum.PAY_FAIL;
		}

		return payStatus;
	}

	public ObjMsgResponse queryRefoundOrder(OrgElectricalOrderEntity order) {
		// Exceptions are logged and, like a non-OK response, turned into FAIL(""), so callers only
		// need to check the response code.
		try {
			IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);
			WechatResponse result = _wechatPayService.queryRefoundOrder(order.getWeixinAppid(), idQuery);
			if (result.isOK()) {
				RefundRecord data = result.getMerchat();
				return ObjMsgResponse.OK(data);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL("");

	}

	public OrderPayStatusEnum checkWeixinRefoundState(OrgElectricalOrderEntity order) {
		try {

			// The checks are ordered so that WeChat is queried only for WeChat orders that are
			// marked paid and have an actual payment above 0.
			if (order.getPayType() != PayTypeEnum.PAY_WEIXIN.getIndex()) {
				return null;

			}

			// An order not marked PAY_SUCCESS is reported as REFUND_SUCCESS, meaning there is
			// nothing to refund. refund4Wechat then marks it as refunded.
			if (order.getPayStatus() != OrderPayStatusEnum.PAY_SUCCESS.getIndex()) {
				return OrderPayStatusEnum.REFUND_SUCCESS;

			}

			if (order.getActualPayment() <= 0) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}

			// A failed refund query counts as REFUND_FAIL. A successful query with no refund
			// entries counts as REFUND_SUCCESS.
			ObjMsgResponse response = queryRefoundOrder(order);
			if (response.getCode() != 0) {
				return OrderPayStatusEnum.REFUND_FAIL;
			} else {
				if (RefundRecord.class.isInstance(response.getData())) {
					RefundRecord result = (RefundRecord) response.getData();
					List<RefundDetail> refundList = result.getRefundList();
					if (refundList == null || refundList.size() < 1) {
						return OrderPayStatusEnum.REFUND_SUCCESS;
					}
					// Only the first refund entry decides the state: SUCCESS means refunded, and
					// every other status, including FAIL and CHANGE, counts as a failure.
					RefundDetail refoundDetail = refundList.get(0);
					if ("SUCCESS".equals(refoundDetail.getRefundStatus())) {
						return OrderPayStatusEnum.REFUND_SUCCESS;
					} else if ("FAIL".equals(refoundDetail.getRefundStatus())
							|| "CHANGE".equals(refoundDetail.getRefundStatus())) {
						return OrderPayStatusEnum.REFUND_FAIL;
					} else {
						return OrderPayStatusEnum.REFUND_FAIL;
					}
				} else {
					// When the data is not a RefundRecord, it is logged as JSON and treated as
					// REFUND_SUCCESS.
					logger.info("RefundRecord: {}", JSONUtil.obj2Json(response.getData()));
					return OrderPayStatusEnum.REFUND_SUCCESS;
				}

			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return OrderPayStatusEnum.REFUND_FAIL;
	}

	/**
	 * 向微信申请订单退款
	 * 
	 * @param order
	 * @return
	 * @throws Exception
	 */
	public ObjMsgResponse refoundOrder(OrgElectricalOrderEntity order) throws Exception {
		// Refunds the full actual payment, converted from fen to yuan. Example: 4550 becomes 45.5.
		Double payment = (double) order.getActualPayment() / 100;
		// 商户订单号

		IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);

		// The merchant trade number serves both to identify the order and as the refund number.
		WechatResponse result = _wechatPayService.refoundOrder(order.getWeixinAppid(), idQuery, order.getOutTrade(),
				payment);

		if (result.isOK()) {
			RefundResult data = result.getMerchat();
			return ObjMsgResponse.OK(data);
		} else {
			return ObjMsgResponse.FAIL(result.getMessage());
		}

	}

	@Override
	public MsgResponse refund4Wechat(OrgUser4WechatEntity user, OrgElectricalOrderEntity order) throws Exception {
		// A null order throws IllegalArgumentException; the other checks return null.
		Preconditions.checkArgument(order != null);
		if (order.getPayType() != PayTypeEnum.PAY_WEIXIN.getIndex()) {
			return null;
		}

		// Both states are read up front. An earlier refund takes priority, so a paid order is not
		// refunded twice.
		OrderPayStatusEnum orderPayState = checkWeixinPayState(order);

		OrderPayStatusEnum refoundsState = checkWeixinRefoundState(order);
		logger.info("查询退款状态: {}", refoundsState.getStatus());
		// 已经退过款
		if (refoundsState != null && refoundsState.getIndex() == OrderPayStatusEnum.REFUND_SUCCESS.getIndex()) {
			// An order that is already refunded, unpaid or has no actual payment is stored as
			// REFUND_SUCCESS and gets no refund call or log.
			order.setPayStatus(OrderPayStatusEnum.REFUND_SUCCESS.getIndex());
			_eshopOrderService.update(order);
			return ObjMsgResponse.OK("已经退款");
		} else if (orderPayState != null && orderPayState.getIndex() == OrderPayStatusEnum.PAY_SUCCESS.getIndex()) {
			// If WeChat rejects the refund, FAIL is returned and the order's pay status is left
			// unchanged.
			MsgResponse response = refoundOrder(order);
			if (!response.checkOK()) {
				return ObjMsgResponse.FAIL("退款失败");
			}

			order.setPayStatus(OrderPayStatusEnum.REFUND_SUCCESS.getIndex());
			_eshopOrderService.update(order);

			// The log records the refunded amount in yuan. It is written only when createLog
			// returns an entity.
			OrderLogEntity logEntity = OrderServiceImpl.createLog(user, order,
					LogCommonReasons.OrderLogReason.refundMoney4EOrder);
			if (logEntity != null) {
				String dolog = LogUtils.buildLogObj(LogCommonReasons.OrderLogReason.refundMoney4EOrder,
						order.getId(), order.getActualPayment() * 1.0 / 100);
				logEntity.setLogText(dolog);
				_orderSerivce.addOrderLog(logEntity);
			}
			return ObjMsgResponse.OK("退款成功");
		} else {
			// Any other pay state, including null or a failed query, is stored as REFUND_FAIL.
			order.setPayStatus(OrderPayStatusEnum.REFUND_FAIL.getIndex());
			_eshopOrderService.update(order);
			return ObjMsgResponse.FAIL("退款失败");
		}

	}

	/**
	 * 获取物业绑定该用户的信息，一个物业可能绑定同手机一个用户
	 * 可能有可能没有
	 * @param orgUser
	 * @return
	 */
	@Override
	public List<OrgUser4TelEntity> getBindUser(OrgUser4WechatEntity orgUser) {
		// Always returns a list, empty when the user or telephone is missing or when no bound org
		// users are found.
		if(orgUser == null ) {
			return Lists.newArrayList();
		}

		if(StringUtils.isEmpty(orgUser.getTelephone())) {
			return Lists.newArrayList();
		}
		
		List<OrgUser4TelEntity> orgList=  _orgUser4TelService.getOrgUsers(orgUser.getTelephone());
		if(orgList != null && !orgList.isEmpty()) {
			return orgList;
		}
		
		return Lists.newArrayList();
	}

	/**
	 * 查询某个公司，组织， 哪个时间段预定的数量
	 * 
	 * @param corpId
	 * @param orgId
	 * @param orgType
	 * @param bookFrom
	 * @param dayTime
	 *            日期
	 * @param startMinuts
	 *            开始时间（分钟为单位)
	 * @param endMinuts
	 *            结束时间(分钟为单位)
	 * @return
	 */
	@Override
	public long getOrderCount4DayTime(Long corpId, Long orgId, Integer orgType, Integer bookFrom, Long dayTime,
			Integer startMinuts, Integer endMinuts) {
		// Returns -1 when the company, day or minute range is missing, so callers can tell bad
		// input apart from a count of 0.
		if (corpId == null || dayTime == null || startMinuts == null || endMinuts == null) {
			return -1;
		}
		long dayBegin = TimeUtils.getTodayBegin(dayTime);
		// Minutes are offsets from the start of the day. Example: 540 to 600 gives 09:00 to 10:00.
		long startTime = dayBegin + startMinuts * TimeUnit.MINUTES.toMillis(1);
		long endTime = dayBegin + endMinuts * TimeUnit.MINUTES.toMillis(1);

		// The bound gt(start - 1) means bookTime ≥ start, so the window is half-open: [09:00,
		// 10:00) in the example.
		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orgId", orgId).equal("orgType", orgType)
				.equal("bookFrom", bookFrom).gt("bookTime", startTime - 1).lt("bookTime", endTime);

		// Only orders that are not yet finished are counted: progress none, wait_sure, sured or
		// working.
		wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.working.getIndex()));

		// The count is narrowed to int, then widened back to long.
		long bookcount = _houseServiceOrderSerivce.getCountBySql(wheres).intValue();
		logger.info("{}~{} bookcount:{}", TimeUtils.formatYMDHMSTime(startTime), TimeUtils.formatYMDHMSTime(endTime),
				bookcount);

		return bookcount;
	}

	/**
	 * 查询某个公司，组织， 日期范围内未结束的预定订单
	 * 
	 * @param corpId
	 * @param orgId
	 * @param orgType
	 * @param bookfrom
	 * @param startDayTime
	 * @param endDayTime
	 * @return
	 */
	@Override
	public List<HouseServiceOrderEntity> getOrderList(Long corpId, Long orgId, Integer orgType, Integer bookfrom,
			Long startDayTime, Long endDayTime) {
		if (corpId == null || startDayTime == null || endDayTime == null) {
			return Lists.newArrayList();
		}

		// The range runs from the start of the first day to the end of the last day. Both bookTime
		// bounds are strict, so bookings exactly at either edge are left out.
		long dayBegin = TimeUtils.getTodayBegin(startDayTime);
		long dayEnd = TimeUtils.getTodayEnd(endDayTime);

		Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orgId", orgId).equal("orgType", orgType)
				.equal("bookFrom", bookfrom).gt("bookTime", dayBegin).lt("bookTime", dayEnd);

		wheres = wheres.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
				.orEqual("orderProgress", Order4ProgressEnum.working.getIndex()));

		// Uses the same progress filter as getOrderCount4DayTime and passes null for the remaining
		// two arguments.
		return _houseServiceOrderSerivce.findOrdersBySql(wheres, null, null);

	}

}
