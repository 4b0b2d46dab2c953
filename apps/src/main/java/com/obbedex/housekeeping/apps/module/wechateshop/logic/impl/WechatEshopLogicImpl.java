/*
 * Builds, prices and pays for shop orders placed from WeChat, and also handles refunds and booking
 * counts. bookOrder and computeBookMoney run the same pipeline. getBuyGoodsService and
 * getBuyGiftBag turn the request's buy lines into order lines priced in hundredths of the gateway
 * amount, and getDeductibleCoupon4Money and getDeductibleCoupon4Discount pick the coupon lines.
 * The discount coupon and the money coupons then record what they take off each line in maps keyed
 * by goods id followed by goods type. computeBookMoney only returns the priced order, while
 * bookOrder also fills customer, salesman and partner fields and saves the order with its lines.
 * The pay methods store or reuse a trade number and call a payment gateway, refund4Wechat reads
 * pay and refund state before refunding, and most helpers report failure by returning null with a
 * code and text set on the caller's MsgResponse.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.logic.impl;

import com.alibaba.fastjson.JSONObject;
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
import com.obbedex.data.cmbpay.rsp.CmbPay4RespData;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.data.poxy.zeroc.service.payService.cmbPk;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.IWechatEshopLogic;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.GoodsBookInfoVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.PayOrderRespVO;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatBookOrderVO;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DiscountTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.log.LogUtils;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.OrderServiceImpl;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgCommunityLinkService;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagPdLinkDBService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagProductInfoDbService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGoodsPriceService;
import com.obbedex.housekeeping.basicservice.module.sales.dbs.ISalesUserInfoService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WechatEshopLogicImpl implements IWechatEshopLogic{
	final protected static Logger logger = LoggerFactory.getLogger(WechatEshopLogicImpl.class);
	
	@Inject
	IProductService _productService;
	/**
	 * Source of price rows: get(id) loads the row a client chose, and getGoodsPriceList supplies
	 * the rows that checkSelPriceMeetTimes compares it against.
	 */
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
	 * Supplies the cached product links that computeGiftBagPayment multiplies out to price a gift
	 * bag.
	 */
	@Inject		
	IGiftbagPdLinkDBService _giftBagPdLinkService;
	@Inject
	protected WechatPayService  _wechatPayService;
	/**
	 * Coupon lookups plus the goods-restriction checks haveGoodsLimit and isGoodsLink used by
	 * every coupon step.
	 */
	@Inject
	IOrgCouponService _orgCouponService;
	@Inject
	IUserCouponService _userCouponService;
	
    /**
     * Global string settings read by key; here they give payment callback addresses and the format
     * of the payment signature page.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    private ImmutableMap<String, String> _conf;
    @Inject
    IGiftbagProductInfoDbService _giftBagService;    
    
    /**
     * RPC client whose card-payment proxy performs the H5 payment call in payByCmbCard.
     */
    @Inject
	ZerocCenterRPCClient _centerClient;    
    
    @Inject
    IOrgCommunityLinkService _orgCommunityLinkService;
    
    @Inject
    ISalesUserInfoService _salesUserService;
    
	/**
	 * Initializes the WeChat proxy; any exception it throws is caught and dropped without logging.
	 */
	@Override
	public void init() {
		try {
			_wechatProxyService.init();
		} catch (Exception e) {			
		}		
	}	
	
	/**
	 * Asks the payment gateway about the order by its out-trade number under the order's own app
	 * id; checkWeixinPayState reads the wrapped Order from this response.
	 */
	public WechatResponse queryWeixinOrder(OrgElectricalOrderEntity order)
	{
		IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);
		WechatResponse result = _wechatPayService.queryWeixinOrder(idQuery,order.getWeixinAppid());		
		return result;
	}
	
	
	/**
	 * Picks a price row from a goods' price list for a requested number of times, limited to rows
	 * whose specs equal specs when specs is non-empty. A null or empty list, or no row passing the
	 * filters, gives null. checkSelPriceMeetTimes calls it to confirm that the price a client
	 * chose is the one this rule would pick.
	 */
	GoodsPriceEntity selGoodsPrice(List<GoodsPriceEntity> goodsPriceList,int times,String specs)
	{
		if ( goodsPriceList==null || goodsPriceList.isEmpty()) {
			return null;
		}
		
		GoodsPriceEntity  selPrice = null;
		for (GoodsPriceEntity price : goodsPriceList) {
			
			// Rows with null times can't be compared, so they never become the fallback or a
			// replacement.
			if (price.getTimes()==null) {
				continue;
			}			
			// An empty specs request lets rows of every spec through.
			if ( StringUtils.isNotEmpty(specs) ) {
				if (StringUtils.isEmpty(price.getSpecs()) || !price.getSpecs().equals(specs)) {
					continue;
				}
			}
			// The first row that passes the filters is the fallback. A later row replaces the
			// current pick when its times is at least the requested count and the current pick's
			// times is below the requested count or higher than its own. Example: rows with times
			// 10, 5 and 1 and a request of 3 give 10, then 5, and 1 is skipped because it is below
			// 3, so the result is 5.
			if (selPrice==null) {
				selPrice = price;
			}
			
			if (price.getTimes() >= times ) {
				if ( selPrice != null &&  (selPrice.getTimes() < times || selPrice.getTimes() > price.getTimes())) {
					selPrice = price;
				}
			}
		}
		
		return selPrice;
	}	
	
	
	/**
	 * Builds an unsaved order from the customer's address and WeChat user: unpaid, not commented,
	 * with no cancel audit, and zero for every time not yet reached. bookOrder then fills pay
	 * type, code, salesman, partner and amounts before saving it.
	 */
	OrgElectricalOrderEntity createEshopOrder(CorpInfoEntity corpInfoEntity,OrgUser4WechatEntity orgUser,UserAddressEntity userAddress)
	{
		OrgElectricalOrderEntity order = new OrgElectricalOrderEntity();
		// The address's linked org owns the order; if either its id or its type is null, both are
		// taken from the user instead, so id and type always come from the same source.
		Long orderOrgId =  userAddress.getLinkOrgId();
		Integer orderOrgType = userAddress.getLinkOrgType();
		if (orderOrgId==null || orderOrgType==null) {
			orderOrgId = orgUser.getOrgId();
			orderOrgType = orgUser.getOrgType();
		}
		order.setOrgId( orderOrgId);		
		order.setOrgType(orderOrgType);

		order.setCorpId( corpInfoEntity.getId());
		order.setDeleteTime(0L);
		order.setCreateTime( System.currentTimeMillis() );
		
		order.setCustomerProvince(userAddress.getProvince());		
		order.setCustomerCity(userAddress.getCity() );
		order.setCustomerDistrict(userAddress.getDistrict() );
		order.setCustomerAddress( userAddress.getAddress()  );
		order.setCustomerLat( userAddress.getLat());
		order.setCustomerLng( userAddress.getLng() );
		order.setCustomerCommunity( userAddress.getCommunity() );
		order.setCustomerAddressid( userAddress.getId() );		
		
		// The address contact name wins; an empty one falls back to the WeChat user's name.
		if ( StringUtils.isNotEmpty(userAddress.getUserName()))
		{
			order.setCustomerName(userAddress.getUserName());
		}
		else{
			order.setCustomerName( orgUser.getUserName() );
		}

		order.setCustomerCode("");
		order.setCustomerTelephone( userAddress.getTel() );
		
		order.setPayStatus(  OrderPayStatusEnum.PAY_NOTPAY.getIndex()  );
		order.setCustomerId( orgUser.getId() );
		order.setCustomerType( UserTypeEnum.wechatUser4Org.getIndex() );
		order.setWeixinAppid( orgUser.getWeixinId() );// 公众号
		order.setOpenid( orgUser.getOpenId() );
		order.setPayTime( 0L );
		
		order.setOrderStatus(0);
		order.setCommentScore(-1);
		order.setCommentTime( 0L );

		order.setAuditCancleState( AuditStateEnum.None.getIndex() );
		order.setAuditDesc("");		
		
		order.setFetchMoneyDocs(0L);
		order.setBookDeliveryTime(0L);
		return order;
	}
	
	/**
	 * Creates one unsaved order line with count as its count and goods value 0, which callers
	 * overwrite. Returns null for null goods, a count below 1, or goods that
	 * GoodsTypeEnum.getGoodsType maps to a negative type; every caller turns that null into code
	 * -40. Price fields are copied only when a price row is given, so gift bag and coupon lines
	 * set their own price afterwards.
	 */
	OrderProductLinkEntity createOrderProduct(GoodsInfoEntity goods, GoodsPriceEntity price1, int count)
	{
		if (goods==null || count<1) {
			return null;
		}
		int goodsType = GoodsTypeEnum.getGoodsType(goods);
		if (goodsType <0) {			
			return null;
		}
		OrderProductLinkEntity entity = new OrderProductLinkEntity();
		entity.setCreateTime(System.currentTimeMillis());
		entity.setGoodsType(goodsType);
		entity.setGoodsId( goods.getId() );
		entity.setGoodsName(goods.getName());
		entity.setGoodsCategory(goods.getCategory());
		entity.setGoodsValue( 0L );
		
		if (price1!=null) {
			entity.setPerunit( price1.getPerunit());
			entity.setSpecs( price1.getSpecs() );
			entity.setPricePolicy(price1.getPricePolicy());
			
			entity.setPrice(price1.getPrice());
		}
		entity.setCount(count);
		return entity;
	}	
	
	/**
	 * Gives the quantity stored as a service line's goods value. Gift bags are always 1, the area
	 * price policy uses the address's settlement area as it stands, and every other policy, null
	 * included, scales the client's decimal value by 100 and rounds it, so 1.5 becomes 150.
	 */
	long getGoodsValue(GoodsInfoEntity goodsInfoEntity,Integer pricePolicy,GoodsBookInfoVO goods,UserAddressEntity userAddress)
	{
		if (goodsInfoEntity instanceof GiftbagProductInfoEntity) {
			return 1;
		}
		
		if ( pricePolicy!=null && pricePolicy.intValue()==PricePolicyEnum.homeArea.getIndex()) {
			return userAddress.getSettlementArea();			
		}
		else{
			return Math.round(goods.getGoodsValue()*100);
		}
	}

	/**
	 * Totals a gift bag from its cached product links: each link costs its minimum goods value
	 * times price times times, except that under the area policy a settlement area larger than the
	 * minimum replaces the minimum. The sum is divided by 100 with integer division, so minimum
	 * 100, price 50 and times 2 give 10000 and a result of 100. A missing or empty link list
	 * prices the bag at 0.
	 */
	Long computeGiftBagPayment(GiftbagProductInfoEntity giftbag,UserAddressEntity userAddress)
	{
		List<GiftbagPdLinkEntity>  goodsLinkList =  _giftBagPdLinkService.getGoodsFromCache(giftbag.getId());
		if (goodsLinkList==null || goodsLinkList.isEmpty()) {
			return 0L;
		}
		long totalPayment = 0;
		for (GiftbagPdLinkEntity pdLink : goodsLinkList) {
			long goodsPayment = pdLink.getMinGoodsValue() * pdLink.getPrice() * pdLink.getTimes();	
			if ( pdLink.getPricePolicy()==PricePolicyEnum.homeArea.getIndex()) {
				if (userAddress.getSettlementArea() > pdLink.getMinGoodsValue()) {
					goodsPayment = userAddress.getSettlementArea()* pdLink.getPrice() * pdLink.getTimes();	
				}			
			}
			totalPayment += goodsPayment;
		}
		return totalPayment/100;
	}
	
	/**
	 * Prices a service line from the price row named by the client's priceId; gift bags go to
	 * computeGiftBagPayment instead. Under the area policy the settlement area, raised to the
	 * row's minimum, feeds times*price*value/100: area 80, minimum 100, price 300, times 2 give
	 * 600. Otherwise price times the client value times 100 is rounded, multiplied by times, then
	 * integer-divided by 100: price 300, value 1.5, times 2 give 45000, 90000 and finally 900. msg
	 * is not written here.
	 */
	Long computeGoodsPayment(GoodsBookInfoVO goods,GoodsInfoEntity goodsInfoEntity,UserAddressEntity userAddress,MsgResponse msg)
	{		
		if (goodsInfoEntity instanceof GiftbagProductInfoEntity) {
			return computeGiftBagPayment((GiftbagProductInfoEntity)goodsInfoEntity,userAddress);
		}
		
		Long payment = 0L;
		GoodsPriceEntity selPrice = _productPriceSerivce.get(goods.getPriceId());	
		if (selPrice.getPricePolicy()==PricePolicyEnum.homeArea.getIndex()) {
			long goodsValue = userAddress.getSettlementArea();	
			if ( goodsValue < selPrice.getMinGoodsValue() ) {
				goodsValue  = selPrice.getMinGoodsValue();
			}
			payment =  goods.getTimes()* selPrice.getPrice()*goodsValue/100;
			logger.info("payment:{} times:{}, price:{}, goodsValue:{}",payment,goods.getTimes(),selPrice.getPrice(),goodsValue  );
			return payment;
		}
		payment =  goods.getTimes()* Math.round(selPrice.getPrice()* goods.getGoodsValue()*100)/100;	
		logger.info("payment2:{}  times:{}, price:{}, goodsValue:{}",payment,goods.getTimes(),selPrice.getPrice(),goods.getGoodsValue()  );
		return payment;
	}
	
	/**
	 * Confirms that the price row a client chose is the one selGoodsPrice picks for the requested
	 * times among rows of the same goods, goods type and price policy, matching on the chosen
	 * row's specs. Gift bags pass unchecked. A missing price list, no pick, or a pick with a
	 * different id each log the reason and return false, which getBuyGoodsService turns into code
	 * -20.
	 */
	boolean checkSelPriceMeetTimes(GoodsInfoEntity goodsInfoEntity,GoodsPriceEntity selPrice,int times)
	{
		if (goodsInfoEntity instanceof GiftbagProductInfoEntity) {
			return true;
		}
		List<GoodsPriceEntity> goodsPriceList = _productPriceSerivce.getGoodsPriceList(selPrice.getGoodsId(), selPrice.getGoodsType(), selPrice.getPricePolicy());
		if (goodsPriceList==null || goodsPriceList.isEmpty()) {
			logger.error("产品 {}{} 没有价格", selPrice.getGoodsId(), selPrice.getGoodsType() );
			return false;
		}
		
		GoodsPriceEntity selPrice2 = selGoodsPrice(goodsPriceList, times, selPrice.getSpecs());
		if (selPrice2==null) {
			logger.error("产品2 {}{} 没有选择价格", selPrice.getGoodsId(), selPrice.getGoodsType() );
			return false;
		}
		if (selPrice2.getId().longValue()!=selPrice.getId().longValue()) {
			logger.error("产品2 {}{} 选择的价格 不对", selPrice2.getId(), selPrice.getId() );
			return false;
		}
		return true;
	}
	
	/**
	 * Turns every buy line for a service in the request into a priced order line; lines of another
	 * action or goods type are skipped. The first failure sets msg and returns null for the whole
	 * call: goods missing or inactive, the same goods id and type twice, a bad value, no price or
	 * times chosen, a price that doesn't match the times, or a line that can't be built. An empty
	 * list means no service was ordered, not a failure.
	 */
	List<OrderProductLinkEntity>  getBuyGoodsService(List<GoodsBookInfoVO> goodsList,UserAddressEntity userAddress,MsgResponse msg)
	{
		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
		Map<String, GoodsInfoEntity> goodsMap = Maps.newHashMap();
		for (GoodsBookInfoVO goods : goodsList) 
		{
			if (goods.getUserWealthDoType() != UserWealthDoTypeEnum.buy.getIndex()) {
				continue;
			}
			if( goods.getGoodsType()!=GoodsTypeEnum.service.getIndex()) {
				continue;
			}
			
			GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goods.getGoodsId(), goods.getGoodsType() );
			if (goodsInfoEntity==null) {
				logger.error("{} {} {} 没有找到", goods.getGoodsId(), goods.getGoodsType(),goods.getGoodsName());
				msg.setCode(-1L);
				msg.setMsg("商品已经下架");
				return null;
			}
			// Only status 1 counts as on sale; null or any other status rejects the order with the
			// goods' name.
			if (goodsInfoEntity.getNstatus() ==null || goodsInfoEntity.getNstatus() !=1) {
				msg.setCode(-2L);
				msg.setMsg( goodsInfoEntity.getName() + "已经下架");
				return null;
			}
			
			// Key is the goods id followed by the goods type as text, the same form the coupon
			// steps and pricing loops use to look lines up in their maps.
			String goodsKey = goods.getGoodsId()+"" + goods.getGoodsType();
			GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
			if (esxitGoods!=null) {
				msg.setCode(-1L);
				msg.setMsg(esxitGoods.getName() + " 重复下单");
				return null;
			}
			goodsMap.put(goodsKey, goodsInfoEntity);
			
			// A missing value becomes 0.0 so the checks below can unbox it; this also writes back
			// into the request object.
			if ( goods.getGoodsValue() == null ) {
				goods.setGoodsValue( 0.0 );
			}
			// Negative, NaN and infinite values are refused before any price is multiplied by
			// them.
			if ( goods.getGoodsValue() < 0 || goods.getGoodsValue().isNaN() || goods.getGoodsValue().isInfinite() ) {
				msg.setCode(-20L);
				msg.setMsg("数据错误");
				return null;
			}
			
			GoodsPriceEntity selPrice = null;
			// Only a priceId of 1 or more counts as chosen; anything else falls to the else branch
			// with code -1.
			if ( goods.getPriceId() !=null && goods.getPriceId() >= 1 ) 
			{
				if ( goods.getTimes() == null || goods.getTimes() < 1) {
					msg.setCode(-1L);
					msg.setMsg("请选择次数");
					return null;
				}
				
				selPrice = _productPriceSerivce.get(goods.getPriceId());
				if (selPrice==null) {
					msg.setCode(-2L);
					msg.setMsg("您还未选择价格哦");
					return null;
				}
				// Outside the area policy the price is multiplied by the client value, so a zero
				// value is refused; under the area policy the settlement area supplies the
				// quantity instead.
				if ( (selPrice.getPricePolicy()==null || selPrice.getPricePolicy().intValue()!=PricePolicyEnum.homeArea.getIndex())
						&& goods.getGoodsValue() <= 0 ) {
					msg.setCode(-20L);
					msg.setMsg("数据错误");
					return null;
				}
				boolean meet = checkSelPriceMeetTimes(goodsInfoEntity, selPrice, goods.getTimes())	;
				if( !meet )
				{
					msg.setCode(-20L);
					msg.setMsg("数据错误");
					return null;						
				}
				OrderProductLinkEntity orderProduct = createOrderProduct(goodsInfoEntity, selPrice,goods.getTimes());
				if( orderProduct==null)
				{
					msg.setCode(-40L);
					msg.setMsg(goodsInfoEntity.getName() +" 参数错误，无法下单");
					return null;						
				}		
				
				orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
				// Overwrites the zero goods value that createOrderProduct set.
				orderProduct.setGoodsValue( getGoodsValue(goodsInfoEntity, selPrice.getPricePolicy(), goods, userAddress) );
				orderProduct.setPricePolicy(selPrice.getPricePolicy());
				
				// computeGoodsPayment loads the same price row again by priceId rather than
				// reusing selPrice.
				Long goodsPayment = computeGoodsPayment(goods,goodsInfoEntity,userAddress ,msg);
				if (goodsPayment==null) {
					msg.setCode(-10L);
					msg.setMsg("商品价格出错，已经下架");	
					return null;
				}
				orderProduct.setPayment( goodsPayment );
				orderProduct.setPrice(selPrice.getPrice() );
				orderProduct.setUserWealthDoType(goods.getUserWealthDoType());
				orderProductList.add(orderProduct);
			}
			else
			{
				msg.setCode(-1L);
				msg.setMsg("请选择价格");
				return null;
			}
		}
		
		return orderProductList;
	}

	/**
	 * Turns every gift-bag buy line into one order line priced by computeGiftBagPayment, with the
	 * same skip, status and duplicate rules as service lines. Whatever the client sent, the line's
	 * count ends as 1 and its goods value as 100; the client's times only has to be 1 or more to
	 * get past createOrderProduct.
	 */
	List<OrderProductLinkEntity>  getBuyGiftBag(List<GoodsBookInfoVO> goodsList,UserAddressEntity userAddress,MsgResponse msg)
	{
		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
		Map<String, GoodsInfoEntity> goodsMap = Maps.newHashMap();	
		for (GoodsBookInfoVO goods : goodsList) 
		{
			if( goods.getUserWealthDoType()!=UserWealthDoTypeEnum.buy.getIndex() ) {
				continue;
			}
			if  ( goods.getGoodsType() != GoodsTypeEnum.giftbag.getIndex()) {
				continue;
			}
			
			GiftbagProductInfoEntity giftBagInfo = _giftBagService.get(goods.getGoodsId());
			if (giftBagInfo==null) {
				msg.setCode(-1L);
				msg.setMsg("套餐已经下架");				
				logger.error("{} {} {} 没有找到", goods.getGoodsId(), goods.getGoodsType(),goods.getGoodsName());
				return null;
			}
			if (giftBagInfo.getNstatus() ==null || giftBagInfo.getNstatus() !=1) {
				msg.setCode(-2L);
				msg.setMsg( giftBagInfo.getName() + "已经下架");
				return null;
			}
			
			String goodsKey = goods.getGoodsId()+"" + goods.getGoodsType();
			GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
			if (esxitGoods!=null) {
				msg.setCode(-1L);
				msg.setMsg(esxitGoods.getName() + " 重复下单");
				return null;
			}
			goodsMap.put(goodsKey, giftBagInfo);
			
			// The client's value is overwritten with 0.0 because a bag's price comes only from its
			// product links.
			goods.setGoodsValue( 0.0 );			
			OrderProductLinkEntity orderProduct = createOrderProduct(giftBagInfo, null,goods.getTimes());
			if( orderProduct==null)
			{
				msg.setCode(-40L);
				msg.setMsg(giftBagInfo.getName() +" 参数错误，无法下单");
				return null;						
			}		
			
			orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
			// Policy -1 is the same value the coupon lines carry.
			orderProduct.setPricePolicy(-1);		
			orderProduct.setCount( 1 );
			Long goodsPayment = computeGiftBagPayment(giftBagInfo,userAddress);
			if (goodsPayment==null) {
				msg.setCode(-10L);
				msg.setMsg("套餐价格出错，已经下架");	
				return null;
			}
			orderProduct.setGoodsValue( 100L );
			orderProduct.setPayment( goodsPayment);
			orderProduct.setPerunit("套");
			
			// The price field holds the whole bag total narrowed to int.
			orderProduct.setPrice(goodsPayment.intValue() );
			orderProduct.setUserWealthDoType(UserWealthDoTypeEnum.buy.getIndex() );
			orderProductList.add(orderProduct);
			
			logger.info("{} 总价:{}",giftBagInfo.getName(),goodsPayment );
		}
		
		return orderProductList;
	}	
	
	/**
	 * Checks a coupon's goods restriction against the request. A coupon without a restriction
	 * passes, and a restricted one passes when at least one buy line's goods type and id is linked
	 * to it. When none is linked it sets code -1 with the coupon's name and returns false. Any
	 * exception while checking is logged and the coupon passes.
	 */
	boolean  orgCouponHaveMeetLimitGoods(OrgCouponEntity orgCoupon,List<GoodsBookInfoVO> goodsList,MsgResponse msg)
	{
		try {
			boolean haveLimit = _orgCouponService.haveGoodsLimit( orgCoupon.getId() );
			if (!haveLimit) {
				return true;
			}
			int meetCount = 0;
			for (GoodsBookInfoVO goods : goodsList) {
				if( goods.getUserWealthDoType()!=UserWealthDoTypeEnum.buy.getIndex() ) {
					continue;
				}
				
				CouponGoodsLinkEntity linkEntity = _orgCouponService.isGoodsLink(orgCoupon.getId(),goods.getGoodsType(),goods.getGoodsId());
				if (linkEntity!=null) {
					meetCount ++;
				}
			}
			if (meetCount >= 1) {
				return true;
			}
			
			msg.setCode(-1L);
			msg.setMsg(orgCoupon.getName() + "只能在某些产品上使用，请查看优惠券详情了解");	
			return false;
		} catch (Exception e) {			
			logger.error(e.getMessage(),e);
		}		
		return true;
	}
	
	/**
	 * Collects the fixed-amount coupons the user asked to apply, one line per distinct coupon
	 * whose count is the number of coupons requested. Lines that aren't deductible coupons, ask
	 * for fewer than 1, or name a coupon not from the local system or not of the money type are
	 * skipped. A duplicate, a missing coupon, one outside its time bounds, too few held, or an
	 * unmet goods restriction fails the whole call with null. Payment is money times count: money
	 * 500 and count 3 give 1500.
	 */
	List<OrderProductLinkEntity>  getDeductibleCoupon4Money(OrgUser4WechatEntity orgUser,List<GoodsBookInfoVO> goodsList,MsgResponse msg)
	{
		List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
		Map<String, GoodsBookInfoVO> goodsMap = Maps.newHashMap();

		long timeNow = System.currentTimeMillis();
		for (GoodsBookInfoVO goods : goodsList) 
		{
			if( goods.getUserWealthDoType()!=UserWealthDoTypeEnum.deductible.getIndex() ) {
				continue;
			}
			
			// A null goods type only leaves a note in msg and skips the line; the code is left as
			// it was, so callers don't treat it as a failure.
			if ( goods.getGoodsType() ==null) {	
				msg.setMsg(goods.getGoodsName()+" goodsType = null");
				continue;
			}
			if  ( goods.getGoodsType() != GoodsTypeEnum.coupon.getIndex())
			{
				continue;
			}
			// For coupon lines the goods value carries how many coupons to use, so a value below 1
			// means the coupon isn't being used.
			if (goods.getGoodsValue()==null || goods.getGoodsValue()<1  ) {
				continue;
			}			
			
			String goodsKey = goods.getGoodsId()+"" + goods.getGoodsType();
			GoodsBookInfoVO esxitGoods = goodsMap.get(goodsKey);
			if (esxitGoods!=null) {
				msg.setCode(-1L);
				msg.setMsg(esxitGoods.getGoodsName() + " 重复使用");
				return null;
			}
			goodsMap.put(goodsKey, goods);
			
			OrgCouponEntity orgCoupon = _orgCouponService.get(goods.getGoodsId() );
			if (orgCoupon==null) {
				msg.setCode(-2L);
				msg.setMsg("您的优惠券已经过期");
				logger.error("您的优惠券已经过期 -- 优惠券{} 不存在", goods.getGoodsId());
				return null;
			}
			
			if ( orgCoupon.getDataFromType() != DataFromTypeEnum.localSys.getIndex()  ) {
				continue;
			}
			if (orgCoupon.getDiscountType()==null) {
				logger.warn("优惠券价值计算方式是空 {} - id:{}",orgCoupon.getName(),orgCoupon.getId());
				continue;
			}
			if (orgCoupon.getDiscountType() != DiscountTypeEnum.money.getIndex()) {
				logger.info("不是面值计算, {} - id:{}",orgCoupon.getName(),orgCoupon.getId());
				continue;
			}
			
			// Start and end times of 100 or less skip their check, so such coupons have no bound
			// on that side.
			if ( orgCoupon.getStartTime()!=null && orgCoupon.getStartTime() > 100  ) {
				if( timeNow < orgCoupon.getStartTime() ) {
					msg.setCode(-2L);
					msg.setMsg("优惠券还未生效");
					return null;						
				}
			}

			if ( orgCoupon.getEndTime()!=null && orgCoupon.getEndTime() > 100  ) {
				if( timeNow > orgCoupon.getEndTime() ) {
					msg.setCode(-2L);
					msg.setMsg("优惠券已过期");
					return null;						
				}
			}			

			UserCouponEntity userCoupon =   _userCouponService.getUserCoupon(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), orgCoupon.getId());
			if (userCoupon == null) {
				msg.setCode(-2L);
				msg.setMsg("您没有该优惠券");
				return null;						
			}
			// The held count is compared with the requested double, so requesting 2.5 while
			// holding 2 fails.
			if ( userCoupon.getCount() <  goods.getGoodsValue() ) {
				msg.setCode(-2L);
				msg.setMsg("您的优惠券不够");
				return null;						
			}
			
			if (!orgCouponHaveMeetLimitGoods(orgCoupon, goodsList, msg)) {
				return null;
			}
			
			// intValue truncates the requested count, so 2.7 becomes 2 coupons in the line's count
			// and payment.
			OrderProductLinkEntity orderProduct = createOrderProduct(orgCoupon, null,goods.getGoodsValue().intValue());
			if( orderProduct==null)
			{
				msg.setCode(-40L);
				msg.setMsg(orgCoupon.getName() +" 参数错误，无法下单");
				logger.error(orgCoupon.getName() +" 参数错误，无法下单");
				return null;						
			}		

			orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
			orderProduct.setGoodsValue( 0L );
			orderProduct.setPricePolicy(-1);		
			orderProduct.setPerunit("张");

			orderProduct.setUserWealthDoType(UserWealthDoTypeEnum.deductible.getIndex() );			
			orderProduct.setPrice( orgCoupon.getMoney().intValue() );			
			orderProduct.setPayment( orgCoupon.getMoney()* goods.getGoodsValue().intValue() );
			orderProduct.setCount( goods.getGoodsValue().intValue() );
			
			orderProductList.add(orderProduct);
		}		
		return orderProductList;
	}	
	
	/**
	 * Finds the first discount-type coupon among the deductible coupon lines and returns it as an
	 * order line with count 1 and payment 0; discount coupons listed after it are never looked at.
	 * Filtering and validity checks follow getDeductibleCoupon4Money, except that holding at least
	 * one coupon is enough. Null comes back both when no discount coupon was asked for and on
	 * failure, so callers tell the two apart by a negative code in msg.
	 */
	OrderProductLinkEntity  getDeductibleCoupon4Discount(OrgUser4WechatEntity orgUser,List<GoodsBookInfoVO> goodsList,MsgResponse msg)
	{
		Map<String, GoodsBookInfoVO> goodsMap = Maps.newHashMap();

		long timeNow = System.currentTimeMillis();
		for (GoodsBookInfoVO goods : goodsList) 
		{
			if( goods.getUserWealthDoType()!=UserWealthDoTypeEnum.deductible.getIndex() ) {
				continue;
			}
			
			if ( goods.getGoodsType() ==null) {	
				msg.setMsg(goods.getGoodsName()+" goodsType = null");
				continue;
			}
			if  ( goods.getGoodsType() != GoodsTypeEnum.coupon.getIndex())
			{
				continue;
			}
			if (goods.getGoodsValue()==null || goods.getGoodsValue()<1  ) {
				continue;
			}			
			
			String goodsKey = goods.getGoodsId()+"" + goods.getGoodsType();
			GoodsBookInfoVO esxitGoods = goodsMap.get(goodsKey);
			if (esxitGoods!=null) {
				msg.setCode(-1L);
				msg.setMsg(esxitGoods.getGoodsName() + " 重复使用");
				return null;
			}
			goodsMap.put(goodsKey, goods);
			
			OrgCouponEntity orgCoupon = _orgCouponService.get(goods.getGoodsId() );
			if (orgCoupon==null) {
				msg.setCode(-2L);
				msg.setMsg("您的优惠券已经过期");
				logger.error("您的优惠券已经过期 -- 优惠券{} 不存在", goods.getGoodsId());
				return null;
			}
			
			if ( orgCoupon.getDataFromType() != DataFromTypeEnum.localSys.getIndex()  ) {
				continue;
			}
			if (orgCoupon.getDiscountType()==null) {
				logger.warn("优惠券价值计算方式是空 {} - id:{}",orgCoupon.getName(),orgCoupon.getId());
				continue;
			}
			if (orgCoupon.getDiscountType() != DiscountTypeEnum.discount.getIndex()) {
				logger.warn("不是打折, {} - id:{}",orgCoupon.getName(),orgCoupon.getId());
				continue;
			}
			
			if ( orgCoupon.getStartTime()!=null && orgCoupon.getStartTime() > 100  ) {
				if( timeNow < orgCoupon.getStartTime() ) {
					msg.setCode(-2L);
					msg.setMsg("优惠券还未生效");
					return null;						
				}
			}

			if ( orgCoupon.getEndTime()!=null && orgCoupon.getEndTime() > 100  ) {
				if( timeNow > orgCoupon.getEndTime() ) {
					msg.setCode(-2L);
					msg.setMsg("优惠券已过期");
					return null;						
				}
			}			
			
			UserCouponEntity userCoupon =   _userCouponService.getUserCoupon(orgUser.getId(), UserTypeEnum.wechatUser4Org.getIndex(), orgCoupon.getId());
			if (userCoupon == null) {
				msg.setCode(-2L);
				msg.setMsg("您没有该优惠券");
				return null;						
			}
			if ( userCoupon.getCount() <  1) {
				msg.setCode(-2L);
				msg.setMsg("您的优惠券不够");
				return null;						
			}
			if (!orgCouponHaveMeetLimitGoods(orgCoupon, goodsList, msg)) {
				return null;
			}			
			
			OrderProductLinkEntity orderProduct = createOrderProduct(orgCoupon, null,goods.getGoodsValue().intValue());
			if( orderProduct==null)
			{
				msg.setCode(-40L);
				msg.setMsg(orgCoupon.getName() +" 参数错误，无法下单");
				logger.error(orgCoupon.getName() +" 参数错误，无法下单");
				return null;						
			}		

			orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
			orderProduct.setGoodsValue( 0L );
			orderProduct.setPricePolicy(-1);		
			orderProduct.setPerunit("张");

			orderProduct.setUserWealthDoType(UserWealthDoTypeEnum.deductible.getIndex() );			
			// The coupon's money field is what userDiscountCoupon4ValueCompute divides by 10000 to
			// get the share of each line kept.
			orderProduct.setPrice( orgCoupon.getMoney().intValue() );			
			orderProduct.setPayment( 0L );
			orderProduct.setCount( 1 );
			
			return orderProduct;
		}		
		return null;
	}	
	
	/**
	 * Applies one discount coupon to the bought lines and records, per eligible line, the amount
	 * taken off in goodsDiscountMoneyMap. Money is read as a rate over 10000: money 8500 on a 2000
	 * line keeps round(0.85*2000)=1700 and records 300 off. Lines already in the map or outside a
	 * goods restriction are skipped. The coupon line joins userUseCouponList only if it took
	 * something off a line. Returns -1 for a null or missing coupon, -2 on an exception and 0
	 * otherwise.
	 */
	int userDiscountCoupon4ValueCompute(OrderProductLinkEntity couponProduct,
			List<OrderProductLinkEntity> userBuyProductList,
			Map<String, Long> goodsDiscountMoneyMap,
			List<OrderProductLinkEntity> userUseCouponList)
	{
		if ( couponProduct==null) {
			return -1;
		}
		OrgCouponEntity disCountCoupon =  _orgCouponService.get(couponProduct.getGoodsId() );
		if (disCountCoupon==null) {
			logger.error("折扣优惠券不存在 id:{}，无法使用",couponProduct.getGoodsId());
			return -1;
		}
		try {
			boolean isUse = false;
			boolean haveLimitGoods = _orgCouponService.haveGoodsLimit( disCountCoupon.getId() );
			for (OrderProductLinkEntity link : userBuyProductList) {
				String goodsKey  = "" + link.getGoodsId() + link.getGoodsType();
				if (goodsDiscountMoneyMap.get(goodsKey)!=null) {
					continue;
				}
				if (haveLimitGoods) 
				{
					CouponGoodsLinkEntity couponGoodsLink = _orgCouponService.isGoodsLink(disCountCoupon.getId(),link.getGoodsType(),link.getGoodsId());
					if (couponGoodsLink == null) {
						continue;
					}
				}
			
				double discountMoney11 = ( ( disCountCoupon.getMoney() * 1.0 ) /10000.0 ) * link.getPayment();
				long discountMoney1111 = Math.round( discountMoney11 );
				// A rate of 10000 or more keeps the whole payment or more, so such lines get no
				// entry.
				if (discountMoney1111 >= link.getPayment()) {
					continue;
				}
				
				goodsDiscountMoneyMap.putIfAbsent(goodsKey, (link.getPayment()-discountMoney1111));
				isUse = true;
			}
			
			if (isUse) {
				userUseCouponList.add(couponProduct);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return -2;
		}
		return 0;
	}
	
	/**
	 * @return 0 优惠券已花完，1 还没花完，负数为出错
	 */
	int userMoneyCoupon4ValueCompute(OrderProductLinkEntity couponProduct,
			List<OrderProductLinkEntity> userBuyProductList,
			Map<String, Long> goodsRemoveMoneyMap,
			List<OrderProductLinkEntity> userUseCouponList)
	{
		// Spends one money coupon's total across the bought lines in list order, taking from each
		// eligible line what is left after the deductions already in goodsRemoveMoneyMap and
		// adding to that entry. Example: a 1500 coupon on lines of 1000 and 800 takes 1000 from
		// the first, then 500 from the second, and returns 0. The coupon joins userUseCouponList
		// when any of it was spent.
		try {
			OrgCouponEntity moneyCoupon =  _orgCouponService.get(couponProduct.getGoodsId()  );
			if (moneyCoupon==null) {
				logger.error("现金优惠券不存在 id:{} !!!!!!!!!!!!!!!!!!!!!!",couponProduct.getGoodsId());
				return -1;
			}
			
			boolean haveLimitGoods = _orgCouponService.haveGoodsLimit( moneyCoupon.getId() );
			long couponLeftMoney=  couponProduct.getPayment();					
			for (OrderProductLinkEntity buyGoods : userBuyProductList) {
				String goodsKey  = "" + buyGoods.getGoodsId() + buyGoods.getGoodsType();
				if (haveLimitGoods) 
				{
					CouponGoodsLinkEntity couponGoodsLink = _orgCouponService.isGoodsLink(moneyCoupon.getId(),buyGoods.getGoodsType(),buyGoods.getGoodsId());
					if (couponGoodsLink == null) {
						continue;
					}
				}
				
				long goodsPayment = buyGoods.getPayment();					
				Long removeMoney = goodsRemoveMoneyMap.get(goodsKey);
				if (removeMoney==null) {
					removeMoney=0L;
				}
				// Lines already brought to zero by the discount or earlier coupons are left alone.
				goodsPayment  = goodsPayment -removeMoney;
				
				if ( goodsPayment < 1) {
					continue;
				}
				
				if (goodsPayment < couponLeftMoney) {
					removeMoney = removeMoney + goodsPayment;
					couponLeftMoney  = couponLeftMoney - goodsPayment;
				}
				else{
					removeMoney = removeMoney + couponLeftMoney ;
					couponLeftMoney = 0;					
				}
				
				goodsRemoveMoneyMap.put(goodsKey, removeMoney);
				// Stops once the coupon is spent; later lines keep their current deductions.
				if (couponLeftMoney<1) {
					break;
				}
			}
			
			if (couponLeftMoney < couponProduct.getPayment()) {
				userUseCouponList.add(couponProduct);
			}
			
			if (couponLeftMoney> 0) {
				return 1;
			}
			return 0;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return -2;
		}
	}
	
	/**
	 * Prices a request without saving anything. It runs the same line-building and coupon steps as
	 * bookOrder and returns a new order holding only payment, original payment and a zero actual
	 * payment, while respVO receives the total taken off by coupons. Returns null with msg set
	 * when any step fails or the bought lines total below 1.
	 */
	@Override
	public OrgElectricalOrderEntity computeBookMoney(OrgUser4WechatEntity orgUser, UserAddressEntity userAddress, 
			WechatBookOrderVO bookOrderVO, PayOrderRespVO respVO, MsgResponse msg) throws Exception {
		List<GoodsBookInfoVO> goodsList = bookOrderVO.getGoodsList();
		if (goodsList == null || goodsList.size() < 1) {
			msg.setCode( -1L );
			msg.setMsg("请选择商品后下单" );
			return null;					
		}

		
		List<OrderProductLinkEntity> userBuyProductList = Lists.newArrayList();
		List<OrderProductLinkEntity> userUseCouponList = Lists.newArrayList();
		List<OrderProductLinkEntity>  orderServiceList = getBuyGoodsService(goodsList, userAddress,msg);
		if (orderServiceList==null) {
			return null;
		}
		
		List<OrderProductLinkEntity>  orderGiftBagList = getBuyGiftBag(goodsList, userAddress,msg);
		if (orderGiftBagList==null) {
			return null;
		}
		userBuyProductList.addAll( orderServiceList );
		userBuyProductList.addAll( orderGiftBagList );
		logger.info("orderServiceList:{}",JSONUtil.obj2Json(orderServiceList));
		logger.info("orderGiftBagList:{}",JSONUtil.obj2Json(orderGiftBagList));
		// Money coupons are validated before the total is known; the discount coupon is looked up
		// only after the total check passes.
		List<OrderProductLinkEntity>  orderCoupon4MoneyList = getDeductibleCoupon4Money(orgUser, goodsList,msg);	
		if (orderCoupon4MoneyList==null) {
			return null;
		}
		OrgElectricalOrderEntity orgEshopOrder = new OrgElectricalOrderEntity();	

		
		long totalPayment1 = 0;
		for (OrderProductLinkEntity link : userBuyProductList) {
			totalPayment1 += link.getPayment();			
		}
		// A total below 1 is refused even when every line is valid.
		if (totalPayment1 <1) {
			msg.setCode(-1L);
			msg.setMsg("商品价格错误，无法下单");
			logger.error("商品价格错误，无法下单");
			return null;
		}		
		Map<String, Long> goodsDiscountMoneyMap = Maps.newHashMap();
		OrderProductLinkEntity discountCouponProduct = getDeductibleCoupon4Discount(orgUser, goodsList, msg);
		// The helper returns null both for no discount coupon and for a failed one, so the
		// negative code is what decides.
		if (msg.getCode()!=null && msg.getCode() < 0) {
			return null;
		}
		// The result is ignored; if the discount can't be applied the map stays empty and pricing
		// goes on without it.
		userDiscountCoupon4ValueCompute(discountCouponProduct,userBuyProductList,goodsDiscountMoneyMap,userUseCouponList);
		
		// Money coupons start from what the discount left on each line, so this map carries both
		// deductions and the discount map is emptied to keep them from being counted twice.
		Map<String, Long> goodsRemoveMoneyMap = Maps.newHashMap(goodsDiscountMoneyMap);
		goodsDiscountMoneyMap.clear();
		// Coupons are spent in request order. A result of 1 means the coupon had money left after
		// every line it may reduce was brought to zero, so the loop stops and later coupons are
		// not tried; a result of 0 or an error lets the next coupon run.
		for (OrderProductLinkEntity couponProduct : orderCoupon4MoneyList) {
			// The coupon is fetched again here only so that coupons that no longer exist are
			// skipped.
			OrgCouponEntity moneyCoupon =  _orgCouponService.get(couponProduct.getGoodsId()  );
			if (moneyCoupon==null) {
				logger.error("现金优惠券不存在 id:{} !!!!!!!!!!!!!!!!!!!!!!",couponProduct.getGoodsId());
				continue;
			}
			int reltUse =userMoneyCoupon4ValueCompute(couponProduct, userBuyProductList, goodsRemoveMoneyMap, userUseCouponList)	;
			if (reltUse ==1) {
				break;
			}
		}
		
		// With the discount map emptied above, goodsRemoveMoneyMap alone supplies each line's
		// deduction, and each line's share is capped at its own payment, so the total taken off
		// never exceeds the original total.
		long removeAllMoney = 0;
		for (OrderProductLinkEntity link : userBuyProductList) {
			String goodsKey  = "" + link.getGoodsId() + link.getGoodsType();
			Long remove4DiscountMoney =  goodsDiscountMoneyMap.get(goodsKey);
			if (remove4DiscountMoney==null) {
				remove4DiscountMoney=0L;
			}
			Long remove4Money =  goodsRemoveMoneyMap.get(goodsKey);
			if (remove4Money==null) {
				remove4Money=0L;
			}			
			if (remove4DiscountMoney +remove4Money <= link.getPayment()) {
				removeAllMoney += (remove4DiscountMoney +remove4Money);				
			}
			else{
				removeAllMoney += link.getPayment();
			}
		}
		
		respVO.setCouponDiscountMoney(removeAllMoney);
		long needPayment = totalPayment1-removeAllMoney;
		// A zero or negative remainder is logged and stored as 0.
		if ( needPayment < 1) {
			logger.error("needpayment:{} !!!!!!!!!!!!!!!!!!!!!",needPayment);
			needPayment  = 0;
		}
		orgEshopOrder.setPayment( needPayment);
		orgEshopOrder.setOriginPayment(totalPayment1);
		orgEshopOrder.setActualPayment(0L);
		return orgEshopOrder;
	}	

	/**
	 * Validates the request, builds and prices the lines the same way computeBookMoney does, then
	 * creates the order and saves it with its lines. The order is stored first so its id can be
	 * written onto every bought line and onto every coupon line that took something off; if saving
	 * either list throws, the order is deleted and null is returned. Coupons that reduced nothing
	 * are not saved with the order.
	 */
	@Override
	public OrgElectricalOrderEntity bookOrder(OrgUser4WechatEntity orgUser, CorpInfoEntity corp, WechatBookOrderVO bookOrderVO, PayTypeEnum payTypeEnum, String clientIp,
			UserAddressEntity userAddress,MsgResponse msg) throws Exception{		
		if (orgUser==null) {
			msg.setCode(-1L);
			msg.setMsg( "参数错误" );
			return null;	
		}		
		if ( StringUtils.isEmpty(userAddress.getProvince() )) {
			
		}
		//客户所属机构
		CorpInfoEntity corpInfoEntity =  _orgService.getOrgCorpInfo(orgUser);
		if (corpInfoEntity==null) {
			msg.setCode(-2L);
			msg.setMsg( "参数错误" );
			return null;	
		}
		
		List<GoodsBookInfoVO> goodsList = bookOrderVO.getGoodsList();
		if (goodsList == null || goodsList.size() < 1) {
			msg.setCode( -1L );
			msg.setMsg("请选择商品后下单" );
			return null;					
		}
		
		List<OrderProductLinkEntity> userBuyProductList = Lists.newArrayList();
		List<OrderProductLinkEntity> userUseCouponList = Lists.newArrayList();
		List<OrderProductLinkEntity>  orderServiceList = getBuyGoodsService(goodsList, userAddress,msg);
		if (orderServiceList==null) {
			return null;
		}
		
		List<OrderProductLinkEntity>  orderGiftBagList = getBuyGiftBag(goodsList, userAddress,msg);
		if (orderGiftBagList==null) {
			return null;
		}
		userBuyProductList.addAll( orderServiceList );
		userBuyProductList.addAll( orderGiftBagList );
		logger.info("orderServiceList:{}",JSONUtil.obj2Json(orderServiceList));
		logger.info("orderGiftBagList:{}",JSONUtil.obj2Json(orderGiftBagList));
		List<OrderProductLinkEntity>  orderCoupon4MoneyList = getDeductibleCoupon4Money(orgUser, goodsList,msg);
		if (orderCoupon4MoneyList==null) {
			return null;
		}
		
		//生成订单号		
		String orderCode = _globalService.genOrderCode();	
		//创建订单
		OrgElectricalOrderEntity  orgEshopOrder = createEshopOrder(corpInfoEntity,orgUser,userAddress);	
		orgEshopOrder.setPayType(payTypeEnum.getIndex());
		orgEshopOrder.setClientIp(clientIp);
		orgEshopOrder.setCode(orderCode);
		
		// Salesman fields are filled only when the user's salesman exists and has status 1.
		SalesUserInfoEntity salesman = _salesUserService.getSalesMan(orgUser.getSalesUserId(), orgUser.getSalesUserType());
		if (salesman!=null && salesman.getNstatus()!=null && salesman.getNstatus()==1) {
			orgEshopOrder.setSalesmanUserId(salesman.getUserId());
			orgEshopOrder.setSalesmanUserType(salesman.getUserType());
			orgEshopOrder.setSalesmanUserName(salesman.getUserName());
		}
		// The description is cut by HomeKeepingUtils.trimString with a limit of 120.
		orgEshopOrder.setDesc1(HomeKeepingUtils.trimString(bookOrderVO.getDesc1(), 120));
		
		// The business partner covering the address's country, province, city, district and
		// community owns the order; with none found the partner id is 0.
		OrgCommunityLinkEntity orgCommunityLink =  _orgCommunityLinkService.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(), userAddress.getCountry(), userAddress.getProvince(), userAddress.getCity(), userAddress.getDistrict(), userAddress.getCommunity());
		if (orgCommunityLink != null) {			 
			orgEshopOrder.setBpId(orgCommunityLink.getOrgId() );
		}else{
			orgEshopOrder.setBpId( 0L );
		}
		orgEshopOrder.setPromotionUser(0L);	
		
		long totalPayment1 = 0;
		for (OrderProductLinkEntity link : userBuyProductList) {
			totalPayment1 += link.getPayment();			
		}
		// Same refusal of a total below 1 as in computeBookMoney.
		if (totalPayment1 <1) {
			msg.setCode(-1L);
			msg.setMsg("商品价格错误，无法下单");
			logger.error("商品价格错误，无法下单");
			return null;
		}
		
		Map<String, Long> goodsDiscountMoneyMap = Maps.newHashMap();
		// Same negative-code check as computeBookMoney, telling a failed discount lookup from an
		// absent one.
		OrderProductLinkEntity discountCouponProduct = getDeductibleCoupon4Discount(orgUser, goodsList, msg);
		if (msg.getCode()!=null && msg.getCode() < 0) {
			return null;
		}
		userDiscountCoupon4ValueCompute(discountCouponProduct,userBuyProductList,goodsDiscountMoneyMap,userUseCouponList);
		
		// Money coupons start from what the discount left on each line, so this map carries both
		// deductions and the discount map is emptied to keep them from being counted twice.
		Map<String, Long> goodsRemoveMoneyMap = Maps.newHashMap(goodsDiscountMoneyMap);
		goodsDiscountMoneyMap.clear();
		// Money coupons are applied in the same order and with the same early stop as in
		// computeBookMoney.
		for (OrderProductLinkEntity couponProduct : orderCoupon4MoneyList) {
			OrgCouponEntity moneyCoupon =  _orgCouponService.get(couponProduct.getGoodsId()  );
			if (moneyCoupon==null) {
				logger.error("现金优惠券不存在 id:{} !!!!!!!!!!!!!!!!!!!!!!",couponProduct.getGoodsId());
				continue;
			}
			int reltUse =userMoneyCoupon4ValueCompute(couponProduct, userBuyProductList, goodsRemoveMoneyMap, userUseCouponList)	;
			if (reltUse ==1) {
				break;
			}
		}
		
		long removeAllMoney = 0;
		for (OrderProductLinkEntity link : userBuyProductList) {
			String goodsKey  = "" + link.getGoodsId() + link.getGoodsType();
			Long remove4DiscountMoney =  goodsDiscountMoneyMap.get(goodsKey);
			if (remove4DiscountMoney==null) {
				remove4DiscountMoney=0L;
			}
			Long remove4Money =  goodsRemoveMoneyMap.get(goodsKey);
			if (remove4Money==null) {
				remove4Money=0L;
			}			
			if (remove4DiscountMoney +remove4Money <= link.getPayment()) {
				removeAllMoney += (remove4DiscountMoney +remove4Money);				
			}
			else{
				removeAllMoney += link.getPayment();
			}
		}
		
		long needPayment = totalPayment1-removeAllMoney;
		if ( needPayment < 1) {
			logger.error("needpayment:{} !!!!!!!!!!!!!!!!!!!!!",needPayment);
			needPayment  = 0;
		}
		orgEshopOrder.setPayment( needPayment);
		orgEshopOrder.setOriginPayment(totalPayment1);
		orgEshopOrder.setActualPayment(0L);
		// add returns the stored order, whose id the line rows below refer to.
		orgEshopOrder = _eshopOrderService.add(orgEshopOrder);
		
		// Order type is set again and the pay type copied so every line agrees with its order.
		for (OrderProductLinkEntity link : userBuyProductList) {
			link.setOrderId( orgEshopOrder.getId() );
			link.setOrderType( OrderTypeEnum.eshop.getIndex() );
			link.setPayType( orgEshopOrder.getPayType() );
		}
		
		try {
			_orderProductLinkService.saveList(userBuyProductList);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);		
			_eshopOrderService.delete( orgEshopOrder.getId() );
			return null;
		}
		
		// Only coupons recorded as used are attached to the order.
		for (OrderProductLinkEntity link : userUseCouponList) {
			link.setOrderId( orgEshopOrder.getId() );
			link.setOrderType( OrderTypeEnum.eshop.getIndex() );
			link.setPayType( orgEshopOrder.getPayType() );
		}
		
		try {
			_orderProductLinkService.saveList(userUseCouponList);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);		
			_eshopOrderService.delete( orgEshopOrder.getId() );
			return null;
		}
		
		return orgEshopOrder;
	}	
	
	/**
	 * Starts a WeChat JSAPI payment for a saved order. msg starts at 20001, which is what callers
	 * see when the pay type isn't WeChat or the payment isn't positive. A new out-trade number is
	 * generated on each call and stored on the order before the gateway is asked. On success the
	 * sign data carries the order code and msg becomes 0; otherwise msg is -1 with the gateway's
	 * message.
	 */
	@Override
	public WXPaySignInfo pay(OrgElectricalOrderEntity order,String name,String weixinId,String payWeixinId,String openIdPay ,OrgUser4WechatEntity orgUser,MsgResponse msg) throws Exception {	
		msg.setCode(20001L);
		if ( PayTypeEnum.PAY_WEIXIN.getIndex() != order.getPayType() ){
			return null;
		}
		if( order.getPayment() <= 0 ){
			return null;
		}		
		
		String outTrade = IdGen.uuid();
		order.setOutTrade(outTrade);
		// The order is saved with its new trade number before the gateway call, so a failed call
		// still leaves the number changed.
		_eshopOrderService.update(order);
		
		// When paying through the same account the user belongs to and no payer open id was given,
		// the user's own open id is used.
		if ( weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}				
		// The callback address comes from configuration with a built-in default, plus a suffix for
		// this kind of payment.
		String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url", "http://wechat.example/wechateshop/pay/calllback");	
		notifyUrl = notifyUrl + "/buygoods/";		
		
		// Stored payment is in hundredths: 12345 is sent as 123.45.
		Double payMent = order.getPayment().longValue() / 100.0;			
		// Test users are always charged 0.01.
		if ( orgUser.getIsTest()!=null &&  orgUser.getIsTest().intValue()==1 ) {
			payMent = 0.01;
		}
		MchPayPackage payInfo =  new MchPayPackage(name,outTrade,payMent,notifyUrl,order.getClientIp(),TradeType.JSAPI,
				openIdPay,null,null,null);
		WechatResponse result =  _wechatPayService.weixinpayAction(payInfo ,payWeixinId, openIdPay);
		
		if ( result.isOK() ){
			WXPaySignInfo data = result.getSign();
			data.setOrderCode( order.getCode() );
			msg.setCode(0L);
			
			return data;
		}else{
			msg.setCode(-1L);
			msg.setMsg(result.getMessage());
			return null;
		}
	}

	/**
	 * Starts a card payment through the RPC payment service and returns its parsed reply. As in
	 * pay, msg is 20001 and nothing happens unless the pay type matches and the payment is
	 * positive. msg is set to 0 before the remote call, so a failure inside the call comes out as
	 * an exception rather than a code. A new out-trade number is saved on the order, while the
	 * request itself carries the order code as its order number.
	 */
	@Override
	public CmbPay4RespData payByCmbCard(String userIp, String returnRul,OrgElectricalOrderEntity order, String name, OrgUser4WechatEntity orgUser,
			MsgResponse msg) throws Exception {
		msg.setCode(20001L);
		if ( PayTypeEnum.pay_cmbchina_card.getIndex() != order.getPayType() ){
			return null;
		}
		if( order.getPayment() <= 0 ){
			return null;
		}		
		
		msg.setCode(0L);
		String outTrade = IdGen.uuid();
		order.setOutTrade(outTrade);
		_eshopOrderService.update(order);
		
		String payNotifyUrl = _conf.getOrDefault("cmb.pay.callback.url", "http://203.0.113.10/wechateshop/cmb/callback/payh5");	
		payNotifyUrl = payNotifyUrl + "/buygoods";	
		Double payMent = order.getPayment().longValue() / 100.0;		
		if ( orgUser.getIsTest()!=null &&  orgUser.getIsTest().intValue()==1 ) {
			payMent = 0.01;
		}
		
		// The agreement number and both notice parameters embed the user id and the type from
		// UserTypeEnum.getUserType.
		String agrNo = "YOUR_AGR_NO_PREFIX" + "-" + orgUser.getId() + "-" + UserTypeEnum.getUserType( orgUser );
		String userID = orgUser.getId() +"";
		String mobile = "";
		String cardType = "";
		String returnUrl = returnRul;
		String merchantSerialNo = "YOUR_MERCHANT_SERIAL_NO";
		
		cmbPk pk = new cmbPk();
		 // Formatters are created per call because SimpleDateFormat is not thread-safe; both
		 // format in the server's default time zone.
		 SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		 SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
		 
		 pk.dateTime = ymdhmsFormat.format( (Long)System.currentTimeMillis() );
		 pk.branchNo = "YOUR_BRANCH_NO";
		 pk.merchantNo = "YOUR_MERCHANT_NO";
		 pk.date = ymdFormat.format( (Long)System.currentTimeMillis() );
		 pk.orderNo = order.getCode();
		 pk.amount = payMent;
		 pk.expireTimeSpan = 30;
		 pk.payNoticeUrl = payNotifyUrl;
		 pk.payNoticePara = orgUser.getId()  + "|" + UserTypeEnum.getUserType( orgUser );				 
		 pk.returnUrl = returnUrl;
		 pk.clientIP = userIp;
		 pk.agrNo =  StringUtils.isNotEmpty(agrNo) ? agrNo : "";
		 pk.merchantSerialNo = merchantSerialNo;
		 pk.userID = userID;						 
		 pk.mobile = mobile;
		 pk.cardType = cardType;
		 pk.signNoticeUrl ="http://203.0.113.10/wechateshop/cmb/callback/signNotice";
		 pk.signNoticePara = orgUser.getId() + "|" + UserTypeEnum.getUserType( orgUser );				
		 pk.amount = payMent;
		 
		 logger.info("支付信息: {}", JSONObject.toJSONString(pk) );
		 String payInfo = _centerClient.getCmbPayPrx().paybyH5( pk );
		 
		 // fastjson parses the service's reply string into CmbPay4RespData.
		 CmbPay4RespData respData = JSONObject.parseObject(payInfo, CmbPay4RespData.class);
		
		return respData;
	}
	
	/**
	 * Starts a WeChat payment for a wallet recharge record, using the record's order id as the
	 * trade number and as the returned order code. A null record returns null with msg untouched;
	 * a missing or below-1 cost leaves msg at -1. Unlike pay, test users are charged the full
	 * amount.
	 */
	@Override
	public WXPaySignInfo payRecharge(UserRechargeLogEntity rechargeLogEntity, String name, String weixinId, String payWeixinId,
			String openIdPay, OrgUser4WechatEntity orgUser,String orgUserIp, MsgResponse msg) throws Exception 
	{
		if ( rechargeLogEntity == null) {
			return null;
		}	
		msg.setCode(-1L);
		if( rechargeLogEntity.getCostMoney()==null || rechargeLogEntity.getCostMoney() < 1 ){
			return null;
		}
		
		if ( weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}
			
		// Without a payer open id it sets code 10001, fills the configured sign page with the pay
		// account, the order id and "0", requests an authorization URL for that redirect and
		// returns null.
		if (StringUtils.isEmpty(openIdPay)) {			
			msg.setCode(10001L);
			msg.setMsg("支付未签名");
			String redirect = _conf.get("wechat.pay.sign.page");
			redirect = String.format(redirect, payWeixinId, rechargeLogEntity.getOrderId(),"0");
			
			WeixinAccountEntity coupontAccount = _wechatLogic.getComponentAccount(null);
			_wechatProxyService.getAuthorizationURL(coupontAccount.getWeixinId(), orgUser.getWeixinId(), redirect, "STATE", "snsapi_userinfo");
			logger.info("支付公众号可能不一样");
			return null;
		}
		
		String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url", "http://wechat.example/wechateshop/pay/calllback");			
		notifyUrl = notifyUrl + "/recharge";
		// costMoney is in cents: 100000 becomes 1000.0.
		Double payMent = rechargeLogEntity.getCostMoney().longValue() * 1.0 / 100.0;
		
		MchPayPackage payInfo =  new MchPayPackage(name,rechargeLogEntity.getOrderId()+"",payMent,notifyUrl,orgUserIp,TradeType.JSAPI,
				openIdPay,null,null,null);
		WechatResponse result =  _wechatPayService.weixinpayAction(payInfo ,payWeixinId, openIdPay);
		
		if ( result.isOK() ){
			WXPaySignInfo data = result.getSign();
			data.setOrderCode( rechargeLogEntity.getOrderId()+"" );
			msg.setCode(0L);			
			return data;
		}else{
			msg.setCode(-1L);
			msg.setMsg(result.getMessage());
			return null;
		}
	}
	
	/**
	 * Starts a WeChat payment for an order's value-added charge, using its pay trade number both
	 * as the gateway trade number and as the returned code. Guards and the test-user amount follow
	 * pay, but msg starts at -1 and the gateway is called even without a payer open id.
	 */
	@Override
	public WXPaySignInfo pay4ModifyBookTime(OrderValueAddedLogEntity orderValueAddedLog,
			String name, String weixinId, String payWeixinId,
			String openIdPay, OrgUser4WechatEntity orgUser, String orgUserIp,
			MsgResponse msg) throws Exception {
		if ( orderValueAddedLog == null) {
			return null;
		}	
		msg.setCode(-1L);
		if( orderValueAddedLog.getPayMoney()==null || orderValueAddedLog.getPayMoney() < 1 ){
			return null;
		}
		
		if ( weixinId.equals(payWeixinId) && StringUtils.isEmpty(openIdPay)) {
			openIdPay = orgUser.getOpenId();
		}				
		String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url", "http://wechat.example/wechateshop/pay/calllback");		
		notifyUrl = notifyUrl + "/pay4ModifyBookTime";		
		// payMoney is in hundredths: 2500 is sent as 25.0.
		Double payMent = orderValueAddedLog.getPayMoney().longValue() * 1.0 / 100.0;			
		if ( orgUser.getIsTest()!=null &&  orgUser.getIsTest().intValue()==1 ) {
			payMent = 0.01;
		}
		
		MchPayPackage payInfo =  new MchPayPackage(name,orderValueAddedLog.getPayTradeNo(),payMent,notifyUrl,orgUserIp,TradeType.JSAPI,
				openIdPay,null,null,null);
		WechatResponse result =  _wechatPayService.weixinpayAction(payInfo ,payWeixinId, openIdPay);
		
		if ( result.isOK() ){
			WXPaySignInfo data = result.getSign();
			data.setOrderCode( orderValueAddedLog.getPayTradeNo() );
			msg.setCode(0L);			
			return data;
		}else{
			msg.setCode(-1L);
			msg.setMsg(result.getMessage());
			return null;
		}
	}	

	/**
	 * Maps the gateway's trade state for the order to a pay status. Non-WeChat orders give null,
	 * and an order whose actual payment is zero or less counts as paid without asking the gateway.
	 * A return code other than SUCCESS gives PAY_FAIL; otherwise valueOfName converts the
	 * trade-state name.
	 */
	public OrderPayStatusEnum checkWeixinPayState(OrgElectricalOrderEntity order)
	{
		if (order.getPayType()!=PayTypeEnum.PAY_WEIXIN.getIndex()) {
			return null;
		}
		if (order.getActualPayment() <= 0) {
			return OrderPayStatusEnum.PAY_SUCCESS;
		}
		OrderPayStatusEnum payStatus = null;
		WechatResponse response = queryWeixinOrder(order);
		Order orderResult = response.getWechatOrder();
		if ("SUCCESS".equals(orderResult.getReturnCode())) {
			String tradeState = orderResult.getTradeState();
			payStatus = OrderPayStatusEnum.valueOfName(tradeState);
		}
		else{
			payStatus = OrderPayStatusEnum.PAY_FAIL;
		}
		return payStatus;
	}	

	//微信退款查询
	public ObjMsgResponse queryRefoundOrder(OrgElectricalOrderEntity order)
	{
		// Queries refunds by the order's out-trade number; success wraps the RefundRecord, and a
		// failed query or any exception gives a FAIL response with empty text.
		try {

			IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);
			WechatResponse result = _wechatPayService.queryRefoundOrder(order.getWeixinAppid(),idQuery);			
			if( result.isOK() ){		
				//退款查询成功
				RefundRecord data = (RefundRecord)result.getMerchat();
				return ObjMsgResponse.OK( data );
			}
		} catch (Exception e) {			
			logger.error(e.getMessage(),e);
		}

		return ObjMsgResponse.FAIL("");
	}
	
	/**
	 * @param order
	 * @return REFUND_SUCCESS 表示已退款
	 */
	public OrderPayStatusEnum checkWeixinRefoundState(OrgElectricalOrderEntity order)	
	{
		// Decides whether the order's money has already gone back. Non-WeChat orders give null. An
		// order not in PAY_SUCCESS or REFUND_FAIL, or with no actual payment, counts as refunded
		// without asking. Otherwise the refund query decides: a failed query gives REFUND_FAIL, a
		// reply that isn't a RefundRecord or has no entries counts as refunded, and only the first
		// entry's status is read. An exception or any other status gives REFUND_FAIL.
		try {
			if (order.getPayType()!=PayTypeEnum.PAY_WEIXIN.getIndex()) {
				return null;
			}
			
			if ( order.getPayStatus() !=  OrderPayStatusEnum.PAY_SUCCESS.getIndex()
					&& order.getPayStatus() != OrderPayStatusEnum.REFUND_FAIL.getIndex()) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			
			if (order.getActualPayment() <= 0) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			
			ObjMsgResponse response = queryRefoundOrder(order);
			if (response.getCode()!=0) {
				return OrderPayStatusEnum.REFUND_FAIL;
			}
			
			if ( !RefundRecord.class.isInstance(response.getData()) ) {
				logger.info("RefundRecord: {}",JSONUtil.obj2Json(response.getData()));
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			
			RefundRecord result = (RefundRecord) response.getData();
			List<RefundDetail>  refundList = result.getRefundList();
			if( refundList==null  || refundList.size() < 1) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			
			RefundDetail refoundDetail = refundList.get(0);
			if ( "SUCCESS".equals(refoundDetail.getRefundStatus()) ) {
				return OrderPayStatusEnum.REFUND_SUCCESS;
			}
			if ( "FAIL".equals(refoundDetail.getRefundStatus()) || "CHANGE".equals(refoundDetail.getRefundStatus()) ) {
				return OrderPayStatusEnum.REFUND_FAIL;
			}
		} catch (Exception e) {
			logger.error( e.getMessage(),e);						
		}
		return OrderPayStatusEnum.REFUND_FAIL;
	}

	//订单退款
	public ObjMsgResponse refoundOrder(OrgElectricalOrderEntity order)  throws Exception 
	{
		// Refunds the whole actual payment, converted from hundredths, against the order's
		// out-trade number, which is also passed as the third argument; success wraps the
		// RefundResult.
		Double payment = order.getActualPayment().longValue() / 100.0;	
		IdQuery idQuery = new IdQuery(order.getOutTrade(), IdType.TRADENO);
		WechatResponse result = _wechatPayService.refoundOrder(order.getWeixinAppid(),idQuery,order.getOutTrade(),payment);

		if( result.isOK() ){		
			//退款成功
			RefundResult data = (RefundResult)result.getMerchat();
			return ObjMsgResponse.OK( data );
		}else{			
			return ObjMsgResponse.FAIL(result.getMessage());
		}
	}	

	/**
	 * Refunds a WeChat-paid order. Pay state and refund state are both read first; if the refund
	 * check says refunded, the order is marked REFUND_SUCCESS and saved without calling the
	 * refund. Only a confirmed PAY_SUCCESS leads to an actual refund, after which the order is
	 * marked and an order log with the amount is added. All other paths mark the order
	 * REFUND_FAIL. Non-WeChat orders return null.
	 */
	@Override
	public MsgResponse refund4Wechat(OrgUser4WechatEntity user,OrgElectricalOrderEntity order) throws Exception {
		Preconditions.checkArgument(order != null);
		if ( order.getPayType()!=PayTypeEnum.PAY_WEIXIN.getIndex() ) {
			return null;
		}
		
		// With zero actual payment both checks short-circuit, so the order reads as refunded and
		// takes the early branch.
		OrderPayStatusEnum orderPayState = checkWeixinPayState(order);
		
		OrderPayStatusEnum refoundsState = checkWeixinRefoundState(order);
		logger.info("查询退款状态: {}", refoundsState.getStatus());
		if (refoundsState != null ) {
			if ( refoundsState.getIndex()  ==  OrderPayStatusEnum.REFUND_SUCCESS.getIndex()) {
				order.setPayStatus(OrderPayStatusEnum.REFUND_SUCCESS.getIndex());
				_eshopOrderService.update(order);
				return ObjMsgResponse.OK("已经退款");
			}
		}
		
		if (orderPayState != null) {			
			if (orderPayState.getIndex()  ==  OrderPayStatusEnum.PAY_SUCCESS.getIndex()) 
			{
				MsgResponse response = refoundOrder(order);
				// A failed refund returns without touching the order's pay status.
				if( !response.checkOK() ){
					return ObjMsgResponse.FAIL("退款失败");
				}
					
				order.setPayStatus(OrderPayStatusEnum.REFUND_SUCCESS.getIndex());
				_eshopOrderService.update(order);		
				
				OrderLogEntity logEntity =  OrderServiceImpl.createLog(user, order, LogCommonReasons.OrderLogReason.refundMoney4EOrder);				
				if (logEntity!=null) {			
					// The log carries the order id and the refunded amount as actual payment
					// divided by 100.
					String dolog = LogUtils.buildLogObj(LogCommonReasons.OrderLogReason.refundMoney4EOrder, new Object[]{order.getId(), (order.getActualPayment().longValue()*1.0/100.0) } );
					logEntity.setLogText(dolog);						
					_orderSerivce.addOrderLog(logEntity);
				}				
				
				return ObjMsgResponse.OK("退款成功");
			}	
		}
			
		order.setPayStatus(OrderPayStatusEnum.REFUND_FAIL.getIndex());
		_eshopOrderService.update(order);			
		return ObjMsgResponse.FAIL("退款失败");
	}

	/**
	 * Lists phone-linked org users in the same corp that share the WeChat user's member phone; a
	 * null user, an empty phone or an empty lookup all give a new empty list rather than null.
	 */
	@Override
	public List<OrgUser4TelEntity> getBindUser(OrgUser4WechatEntity orgUser) {
		if (orgUser==null) {
			return Lists.newArrayList();
		}
		if ( StringUtils.isEmpty(orgUser.getMemberTel())) {
			return Lists.newArrayList();
		}
		List<OrgUser4TelEntity> orgList = _orgUser4TelService.getOrgUsers(orgUser.getCorpId(), orgUser.getMemberTel());
		if (orgList == null || orgList.isEmpty()) {
			return Lists.newArrayList();
		}
		
		return orgList;
	}

	/**
	 * Counts house-service bookings inside one day's window from startMinuts to endMinuts after
	 * the day begins, limited to active progress states. Returns -1 when corp, day or either
	 * minute bound is null. startMinuts 540 and endMinuts 600 give a window from day start plus
	 * 32400000 ms to day start plus 36000000 ms.
	 */
	@Override
	public long getOrderCount4DayTime(Long corpId, Long orgId, Integer orgType,Integer bookFrom, Long dayTime, Integer startMinuts, Integer endMinuts) {
		if ( (corpId==null) || (dayTime==null) || (startMinuts==null) ||  (endMinuts==null)) 
		{
			return -1;
		}
		
		long dayBegin = TimeUtils.getTodayBegin(dayTime);
		
		// The Integer minutes are unboxed and widened to long by multiplying with the millisecond
		// value of one minute.
		long startTime = dayBegin + startMinuts * TimeUnit.MINUTES.toMillis(1);
		long endTime = dayBegin + endMinuts * TimeUnit.MINUTES.toMillis(1);
		
		// gt against startTime minus 1 makes the start inclusive for whole-millisecond times,
		// while lt keeps the end exclusive.
		Wheres wheres = Wheres.where()
				.equal( "corpId", corpId)
				.equal( "orgId", orgId)
				.equal( "orgType", orgType)				
				.equal( "bookFrom", bookFrom)
				.gt("bookTime", startTime - 1 )
				.lt("bookTime", endTime );
		
		// Only orders in none, wait_sure, sured, working or preDispatch progress are counted; any
		// other progress state leaves the count.
		wheres = wheres.and( 
				Wheres.where()
				.equal("orderProgress", Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress",Order4ProgressEnum.wait_sure.getIndex() )
				.orEqual("orderProgress",Order4ProgressEnum.sured.getIndex() )
				.orEqual("orderProgress",Order4ProgressEnum.working.getIndex() )				
				.orEqual("orderProgress",Order4ProgressEnum.preDispatch.getIndex() )
				);
		
		// The count passes through intValue before being widened back to long.
		long bookcount = _houseServiceOrderSerivce.getCountBySql(wheres).intValue();
		logger.info("{}~{} bookcount:{}", TimeUtils.formatYMDHMSTime(startTime),TimeUtils.formatYMDHMSTime(endTime),bookcount );
		
		return bookcount;
	}

	/**
	 * Returns bookings from the start of startDayTime's day to the end of endDayTime's day, both
	 * bounds exclusive, with the same progress filter as getOrderCount4DayTime. A missing corp or
	 * either missing day gives an empty list.
	 */
	@Override
	public List<HouseServiceOrderEntity> getOrderList(Long corpId, Long orgId,
			Integer orgType,Integer bookfrom,Long startDayTime, Long endDayTime) {
		if ( (corpId==null) || (startDayTime==null) || (endDayTime==null) )
		{
			return Lists.newArrayList();
		}
		
		long dayBegin = TimeUtils.getTodayBegin(startDayTime);
		long dayEnd = TimeUtils.getTodayEnd(endDayTime);
		
		Wheres wheres = Wheres.where()
				.equal( "corpId", corpId)
				.equal( "orgId", orgId)
				.equal( "orgType", orgType)
				.equal( "bookFrom", bookfrom)
				.gt("bookTime", dayBegin )
				.lt("bookTime",dayEnd );
		
		wheres = wheres.and( 
				Wheres.where()
				.equal("orderProgress",Order4ProgressEnum.none.getIndex())
				.orEqual("orderProgress",Order4ProgressEnum.wait_sure.getIndex() )
				.orEqual("orderProgress",Order4ProgressEnum.sured.getIndex() )
				.orEqual("orderProgress",Order4ProgressEnum.working.getIndex() )
				.orEqual("orderProgress",Order4ProgressEnum.preDispatch.getIndex() )
				);

		return _houseServiceOrderSerivce.findOrdersBySql(wheres, null,null);
	}
}
