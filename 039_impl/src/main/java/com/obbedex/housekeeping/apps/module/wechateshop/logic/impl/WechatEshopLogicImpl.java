/*
 * Builds shop orders from a WeChat user's basket, prices them in hundredths of a currency unit,
 * takes off money coupons, saves the order with its line items, and starts, checks and refunds
 * payments through WeChat Pay or a card-payment RPC proxy. bookOrder drives the pricing:
 * getBuyGoodsService and getBuyGiftBag turn "buy" entries into priced line items,
 * getDeductibleCoupon turns "deductible" entries into coupon items, and a loop spends those
 * coupons against the total. The helpers share the caller's MsgResponse, and on a rejected entry
 * they set its code and message and return null, which bookOrder passes up before anything is
 * saved. pay and payByCmbCard work on an order bookOrder has already saved, and each writes a
 * fresh outTrade onto it. checkWeixinPayState, checkWeixinRefoundState and refund4Wechat later
 * look the payment up by that outTrade. Two query methods count and list house-service orders that
 * are in an active progress state within a booking time window.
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
import com.obbedex.housekeeping.apps.module.wechateshop.vo.order.WechatBookOrderVO;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DiscountTypeEnum;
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
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declares no mutable fields of its own, only Guice-injected collaborators, so every call works
 * from its arguments and those services.
 */
public class  WechatEshopLogicImpl implements IWechatEshopLogic {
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
     * Global configuration map keyed by property name. Payment code reads callback URLs from it
     * through getOrDefault, so a missing key falls back to the literal default. payRecharge reads
     * the sign-page template with a plain get, which gives no fallback.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    private ImmutableMap<String,String> _conf;
    

    @Inject
    IUserGiftbagLogService _userGiftBagLogService;
    
    
    @Inject
    IGiftbagProductInfoDbService _giftBagService;
    
    
    /**
     * RPC client whose cmb pay proxy payByCmbCard calls with a filled request packet, getting back
     * a JSON string.
     */
    @Inject
    ZerocCenterRPCClient _centerClient;
    
    /**
     * Any exception from the proxy initialisation is caught and dropped, so init itself never
     * throws and startup goes on without the proxy being ready.
     */
    @Override
    public void init() {
        try {
            _wechatProxyService.init();
        }catch(Exception ex) {}
    }
    
    
    /**
     * Queries WeChat Pay by merchant trade number, so the result matches the outTrade most
     * recently written by pay. The lookup is made under the app id recorded on the order.
     */
    public WechatResponse queryWeixinOrder(OrgElectricalOrderEntity order) {
        IdQuery idQuery = new IdQuery(order.getOutTrade(),IdType.TRADENO);
        WechatResponse result = _wechatPayService.queryWeixinOrder(idQuery,order.getWeixinAppid());
        return result;
    }
    
    /**
     * 选中最优价格
     */
    GoodsPriceEntity selGoodsPrice(List<GoodsPriceEntity> goodsPriceList,final int times,String specs) {
        // Skips tiers with no times and, when specs is given, tiers whose specs differ. The first
        // remaining tier is kept as a fallback. A later tier whose times reaches the request
        // replaces the choice when the current choice falls short of the request or has more times
        // than it. Trace with tiers of 1, 5 and 10 times and a request of 3: 1 is taken first, 5
        // replaces it because 1 < 3, and 10 does not replace 5 because 5 is not greater than 10,
        // so 5 is returned. A request of 20 keeps tier 1, since no tier reaches it.
        if(goodsPriceList != null && !goodsPriceList.isEmpty()) {
            GoodsPriceEntity selPrice = null;
            for(GoodsPriceEntity price : goodsPriceList) {
                if(price.getTimes() == null) {
                    continue;
                }
                if(StringUtils.isNotEmpty(specs)) {
                    if(StringUtils.isEmpty(price.getSpecs()) || (!price.getSpecs().equals(specs))) {
                        continue;
                    }
                }
                // Makes sure some tier is returned even when none covers the requested times.
                if(selPrice == null) {
                    selPrice = price;
                }
                // Once a covering tier is held, only a smaller covering tier can replace it, which
                // gives the tightest tier that still covers the request.
                if(price.getTimes() >= times) {
                    if(selPrice == null) {
                        selPrice = price;
                    }else 
                    if(selPrice.getTimes() < times || selPrice.getTimes() > price.getTimes()) {
                        selPrice = price;
                    }
                }
            }
            return selPrice;
        }
        return null;
    }
    
    
    
    /**
     * Builds an unsaved order header from the address and the user. Payment, code, pay type and
     * client IP are left for bookOrder to fill in.
     */
    OrgElectricalOrderEntity createEshopOrder(CorpInfoEntity corpInfoEntity,
            OrgUser4WechatEntity orgUser,UserAddressEntity userAddress) {
        OrgElectricalOrderEntity order = new OrgElectricalOrderEntity();
        // An address linked to an org makes the order belong to that org. Only when either the org
        // id or the org type is missing does the user's own org apply, so the two values always
        // come from the same source.
        Long orderOrgId = userAddress.getLinkOrgId();
        Integer orderOrgType = userAddress.getLinkOrgType();
        if(orderOrgId == null || orderOrgType == null) {
            orderOrgId = orgUser.getOrgId();
            orderOrgType = orgUser.getOrgType();
        }
        order.setOrgId(orderOrgId);
        order.setOrgType(orderOrgType);
        
        order.setCorpId(corpInfoEntity.getId());
        order.setBpId(userAddress.getLinkbpId());
        order.setCreateTime(System.currentTimeMillis());
        order.setCustomerProvince(userAddress.getProvince());
        order.setCustomerCity(userAddress.getCity());
        order.setCustomerDistrict(userAddress.getDistrict());
        order.setCustomerAddress(userAddress.getAddress());
        order.setCustomerLat(userAddress.getLat());
        order.setCustomerLng(userAddress.getLng());
        order.setCustomerCommunity(userAddress.getCommunity());
        order.setCustomerAddressid(userAddress.getId());
        
        // Uses the name on the address when present and falls back to the WeChat user's name, so
        // an address saved without a name still yields a named customer.
        if(StringUtils.isNotEmpty(userAddress.getUserName())) {
            order.setCustomerName(userAddress.getUserName());
        }else {
            order.setCustomerName(orgUser.getUserName());
        }
        order.setCustomerCode("");
        order.setCustomerTelephone(userAddress.getTel());
        // Starts unpaid with pay time 0, status 0 and no audit state. bookOrder does not change
        // these values, so later payment and audit handling owns them.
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
     * Returns null for a missing goods object, a count below 1, or goods that
     * GoodsTypeEnum.getGoodsType maps to a negative type. Every caller turns that null into error
     * -40. Price fields are copied only when a price is passed, and gift bags and coupons pass
     * null and set their own values afterwards.
     */
    OrderProductLinkEntity createOrderProduct(GoodsInfoEntity goods,GoodsPriceEntity price,int count) {
        if(goods == null || (count < 1)) {
            return null;
        }
        
        int goodsType = GoodsTypeEnum.getGoodsType(goods);
        if(goodsType < 0) {
            return null;
        }
        
        OrderProductLinkEntity entity = new OrderProductLinkEntity();
        entity.setCreateTime(System.currentTimeMillis());
        entity.setGoodsType(goodsType);
        entity.setGoodsId(goods.getId());
        entity.setGoodsName(goods.getName());
        entity.setGoodsCategory(goods.getCategory());
        // Starts at 0 because each caller sets the goods value after creation in its own way.
        entity.setGoodsValue(0L);
        if(price != null) {
            entity.setPerunit(price.getPerunit());
            entity.setSpecs(price.getSpecs());
            entity.setPricePolicy(price.getPricePolicy());
            entity.setPrice(price.getPrice());
        }
        entity.setCount(count);
        return entity;
    }
    
    
    /**
     * Gives the quantity stored on a service line item. A gift bag counts as 1, a home-area price
     * policy uses the address's settlement area, and any other policy stores the basket value
     * times 100, rounded. For example, a value of 2.5 stores 250. Only getBuyGoodsService calls
     * this.
     */
    long getGoodsValue(GoodsInfoEntity goodsInfoEntity,Integer pricePolicy,GoodsBookInfoVO goods,UserAddressEntity userAddress){
        if(goodsInfoEntity instanceof GiftbagProductInfoEntity) {
            return 1l;
        }
        // The null check comes first because comparing the Integer policy with an int unboxes it.
        if(pricePolicy != null && pricePolicy == PricePolicyEnum.homeArea.getIndex()) {
            return userAddress.getSettlementArea();
        }
        return Math.round(goods.getGoodsValue() * 100L);
    }
    
    
    /**
     * Sums each linked product as minimum goods value × price × times. A home-area product uses
     * the address settlement area instead when that area is larger. The sum is then divided by 100
     * with integer truncation. Example: minimum 100, price 50, times 2 gives 10000. With a
     * home-area policy and an area of 150, it gives 150 × 50 × 2 = 15000, so the result is 150.
     */
    Long computeGiftBagPayment(GiftbagProductInfoEntity giftbag,UserAddressEntity userAddress) {
        //获取套餐商品列表
        List<GiftbagPdLinkEntity> goodsLinkList =_giftBagPdLinkService.getGoodsFromCache(giftbag.getId());
        if(goodsLinkList == null || goodsLinkList.isEmpty()) {
            // A gift bag with no linked products prices to 0. bookOrder rejects only an order
            // whose whole total is below 1, so such a bag still goes through when other items
            // carry a price.
            return 0L;
        }
        long totalPayment = 0;
        //总价格
        for(GiftbagPdLinkEntity pdLink : goodsLinkList) {
            long goodsPayment = pdLink.getMinGoodsValue() * pdLink.getPrice()* pdLink.getTimes();
            if(pdLink.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()) {
                if(userAddress.getSettlementArea() > pdLink.getMinGoodsValue()) {
                    goodsPayment = userAddress.getSettlementArea() * pdLink.getPrice() * pdLink.getTimes();
                }
            }
            totalPayment += goodsPayment;
        }
        return totalPayment/100L;
    }
    
    /**
     * 计算商品的支付金额
     */
    Long computeGoodsPayment(GoodsBookInfoVO goods,GoodsInfoEntity goodsInfoEntity,UserAddressEntity userAddress,MsgResponse msg) {
        if(goodsInfoEntity instanceof GiftbagProductInfoEntity) {
            return computeGiftBagPayment((GiftbagProductInfoEntity)goodsInfoEntity,userAddress);
        }
        Long payment = 0L;
        GoodsPriceEntity selPrice = _productPriceSerivce.get(goods.getPriceId());
        // Home-area pricing takes the larger of the settlement area and the tier's minimum, then
        // computes times × price × value / 100. Example: times 2, price 300, area 80 and minimum
        // 100 give value 100 and payment 2 × 300 × 100 / 100 = 600.
        if(selPrice.getPricePolicy() == PricePolicyEnum.homeArea.getIndex()) {
            long goodsValue = userAddress.getSettlementArea();
            if(goodsValue < selPrice.getMinGoodsValue()) {
                goodsValue = selPrice.getMinGoodsValue();
            }
        
            payment = goods.getTimes() * selPrice.getPrice() * goodsValue/100L;
             logger.info("payment:{} times:{}, price:{}, goodsValue:{}",payment,goods.getTimes(),selPrice.getPrice(),goodsValue);
            return payment;
        }
        
        // Other policies round price × basket value × 100 to a long, multiply by times and divide
        // by 100. Example: times 2, price 300, value 1.5 gives 45000, so 2 × 45000 / 100 = 900.
        payment = goods.getTimes() * Math.round(selPrice.getPrice() * goods.getGoodsValue() * 100)/100L;
        logger.info("payment2:{}  times:{}, price:{}, goodsValue:{}",payment,goods.getTimes(),selPrice.getPrice(),goods.getGoodsValue());
        return payment;
    }
    
    
    
    /**
     * Reloads every tier of the same goods, type and policy and reruns selGoodsPrice with the
     * requested times and the chosen tier's specs. The client's tier is accepted only when it has
     * the same id as the tier the server picks. Example: with tiers of 1, 5 and 10 times and a
     * request of 3, a client sending tier 1 is refused, because the server picks tier 5.
     */
    boolean checkSelPriceMeetTimes(GoodsInfoEntity goodsInfoEntity,GoodsPriceEntity selPrice,int times) {
        if(goodsInfoEntity instanceof GiftbagProductInfoEntity) {
            return true;
        }
        // Gift bags skip this check because getBuyGiftBag prices them without tiers.
        List<GoodsPriceEntity> goodsPriceList = _productPriceSerivce.getGoodsPriceList(selPrice.getGoodsId(), selPrice.getGoodsType(), selPrice.getPricePolicy());
        if(goodsPriceList != null && !goodsPriceList.isEmpty()) {
            GoodsPriceEntity selPrice2 = selGoodsPrice(goodsPriceList,times,selPrice.getSpecs());
            if(selPrice2 == null) {
                logger.error("产品2 {}{} 没有选择价格",selPrice.getGoodsId(),selPrice.getGoodsType());
                return false;
            }
            if(selPrice2.getId().longValue() != selPrice.getId().longValue()) {
                logger.error("产品2 {}{} 选择的价格 不对",selPrice2.getId(),selPrice.getId());
                return false;
            }
            return true;
        }
        logger.error("产品 {}{} 没有价格",selPrice.getGoodsId(),selPrice.getGoodsType());
        return false;
    }
    
    
    
    /**
     * Turns each "buy" entry of service type into a priced line item. The first failing entry sets
     * the message and returns null for the whole list, so bookOrder never sees a partial set.
     * Entries of other kinds are passed over, and a basket with none of these gives an empty list.
     */
    List<OrderProductLinkEntity> getBuyGoodsService(List<GoodsBookInfoVO> goodsList,UserAddressEntity userAddress,MsgResponse msg){
        List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
        Map<String,GoodsInfoEntity> goodsMap = Maps.newHashMap();
        for(GoodsBookInfoVO goods:goodsList) {
            if(goods.getUserWealthDoType() != UserWealthDoTypeEnum.buy.getIndex()) {
                continue;
            }
            if(goods.getGoodsType() != GoodsTypeEnum.service.getIndex()) {
                continue;
            }
            GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(goods.getGoodsId(), goods.getGoodsType());
            if(goodsInfoEntity == null) {
                logger.error("{} {} {} 没有找到",goods.getGoodsId(),goods.getGoodsType(),goods.getGoodsName());
                msg.setCode(-1l);
                msg.setMsg("商品已经下架");
                return null;
            }
            // A null status counts as on sale. Any value other than 1 is off sale.
            if((goodsInfoEntity.getNstatus() != null) && (goodsInfoEntity.getNstatus() != 1)) {
                msg.setCode(-2l);
                msg.setMsg(goodsInfoEntity.getName()  + "已经下架");
                return null;
            }
            
            // The key joins goods id and type, so the same goods appearing twice in one basket is
            // refused rather than priced twice.
            String goodsKey = goods.getGoodsId() +""+ goods.getGoodsType();
            GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
            if(esxitGoods != null) {
                msg.setCode(-1l);
                msg.setMsg(esxitGoods.getName()+" 重复下单");
                return null;
            }
            goodsMap.put(goodsKey, goodsInfoEntity);
            
            //当前选择的价格
            if(goods.getGoodsValue() == null) {
                // Writes 0 back into the caller's VO, so later reads of the value see 0 instead of
                // null.
                goods.setGoodsValue(0.0);
            }
            // Refuses NaN, infinite or negative values before getGoodsValue and
            // computeGoodsPayment round them into long amounts.
            if(goods.getGoodsValue().isNaN() || goods.getGoodsValue().isInfinite() || goods.getGoodsValue() < 0) {
                msg.setCode(-1l);
                msg.setMsg(goodsInfoEntity.getName() + " 数量错误");
                return null;
            }
            GoodsPriceEntity selPrice = null;
            // A priceId and times of at least 1 are both required before the tier is loaded. Times
            // becomes the line item count and a multiplier in the payment.
            if((goods.getPriceId() == null) || (goods.getPriceId() < 1)) {
                msg.setCode(-1l);
                msg.setMsg("请选择价格");
                return null;
            }
            
            if((goods.getTimes() == null) || (goods.getTimes() < 1)) {
                msg.setCode(-1l);
                msg.setMsg("请选择次数");
                return null;
            }
            selPrice = _productPriceSerivce.get(goods.getPriceId());
            if(selPrice == null) {
                msg.setCode(-2l);
                msg.setMsg("您还未选择价格哦");
                return null;
            }
            // Rejects a tier that does not match the requested times, for example the one-visit
            // tier paired with a larger times, which would change what the customer pays.
            boolean meet = checkSelPriceMeetTimes(goodsInfoEntity,selPrice,goods.getTimes());
            if(!meet) {
                msg.setCode(-20l);
                msg.setMsg("数据错误");
                return null;
            }
           
            // The count on the line item is the number of times, so createOrderProduct only
            // refuses this when the goods type is unknown.
            OrderProductLinkEntity orderProduct = createOrderProduct(goodsInfoEntity,selPrice,goods.getTimes());
            if(orderProduct == null) {
                msg.setCode(-40l);
                msg.setMsg(goodsInfoEntity.getName()+" 参数错误，无法下单");
                return null;
            }
            orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
            // The stored goods value follows getGoodsValue: the settlement area for home-area
            // tiers and the basket value × 100 otherwise.
            orderProduct.setGoodsValue(getGoodsValue(goodsInfoEntity,selPrice.getPricePolicy(), goods, userAddress));
            orderProduct.setPricePolicy(selPrice.getPricePolicy());
            
            Long goodsPayment = computeGoodsPayment(goods,goodsInfoEntity,userAddress,msg);
            // computeGoodsPayment always returns a value in the code shown, so this check only
            // guards against a null result.
            if(goodsPayment == null) {
                msg.setCode(-10l);
                msg.setMsg("商品价格出错，已经下架");
                return null;
            }
            orderProduct.setPayment(goodsPayment);
            orderProduct.setPrice(selPrice.getPrice());
            orderProduct.setUserWealthDoType(goods.getUserWealthDoType());
            orderProductList.add(orderProduct);
        }
        return orderProductList;
    }
    
    
    /**
     * Does for gift-bag entries what getBuyGoodsService does for services, with the same duplicate
     * and off-sale checks. The price comes from the gift bag's linked products instead of a chosen
     * tier.
     */
    List<OrderProductLinkEntity> getBuyGiftBag(List<GoodsBookInfoVO> goodsList,UserAddressEntity userAddress,MsgResponse msg){
        List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
        Map<String,GoodsInfoEntity> goodsMap = Maps.newHashMap();
        for(GoodsBookInfoVO goods:goodsList) {
            if(goods.getUserWealthDoType() != UserWealthDoTypeEnum.buy.getIndex()) {
                continue;
            }
            if(goods.getGoodsType() != GoodsTypeEnum.giftbag.getIndex()) {
                continue;
            }
            
            GiftbagProductInfoEntity giftBagInfo = _giftBagService.get(goods.getGoodsId());
            if(giftBagInfo == null) {
                msg.setCode(-1l);
                msg.setMsg("套餐已经下架");
                logger.error("{} {} {} 没有找到",goods.getGoodsId(),goods.getGoodsType(),goods.getGoodsName());
                return null;
            }
            if((giftBagInfo.getNstatus() != null) && (giftBagInfo.getNstatus() != 1)) {
                msg.setCode(-2l);
                msg.setMsg(giftBagInfo.getName()  + "已经下架");
                return null;
            }
            
            String goodsKey = goods.getGoodsId() +""+ goods.getGoodsType();
            GoodsInfoEntity esxitGoods = goodsMap.get(goodsKey);
            if(esxitGoods != null) {
                msg.setCode(-1l);
                msg.setMsg(esxitGoods.getName()+" 重复下单");
                return null;
            }
            goodsMap.put(goodsKey, giftBagInfo);
            
            // Resets the VO's goods value to 0 in the caller's list, because the basket value
            // plays no part in gift-bag pricing.
            goods.setGoodsValue(0.0);
            // Times is passed only so createOrderProduct accepts the item, which needs it to be at
            // least 1. The count is forced to 1 two lines further on.
            OrderProductLinkEntity orderProduct = createOrderProduct(giftBagInfo,null,goods.getTimes());
            if(orderProduct == null) {
                msg.setCode(-40l);
                msg.setMsg(giftBagInfo.getName()+" 参数错误，无法下单");
                return null;
            }
            orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
            orderProduct.setPricePolicy(-1);
            orderProduct.setCount(1);
            
            Long goodsPayment = computeGiftBagPayment(giftBagInfo,userAddress);
            if(goodsPayment == null) {
                msg.setCode(-10l);
                msg.setMsg("套餐价格出错，已经下架");
                return null;
            }
            // Stores 100 as the goods value and sets the unit price equal to the whole payment, so
            // count 1 × price always equals the payment.
            orderProduct.setGoodsValue(100L);
            orderProduct.setPayment(goodsPayment);
            orderProduct.setPerunit("套");
            orderProduct.setPrice(goodsPayment.intValue());
            orderProduct.setUserWealthDoType(UserWealthDoTypeEnum.buy.getIndex());
            orderProductList.add(orderProduct);
            logger.info("{} 总价:{}",giftBagInfo.getName(),goodsPayment);
        }
        return orderProductList;
    }
    
    
    
    
    /**
     * Turns "deductible" entries into coupon line items. The entry's goods value is the number of
     * coupons to use, truncated to an int for the count, so 2.7 is checked against the holding as
     * 2.7 but uses 2 coupons. Entries with a value below 1, coupons from another data source and
     * coupons that are not money-type are skipped without an error. Missing coupons, start or end
     * times violated, or too few held return null.
     */
    List<OrderProductLinkEntity> getDeductibleCoupon(OrgUser4WechatEntity orgUser,List<GoodsBookInfoVO> goodsList,MsgResponse msg){
        List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
        Map<String,GoodsBookInfoVO> goodsMap = Maps.newHashMap();
        long timeNow = System.currentTimeMillis();
        for(GoodsBookInfoVO goods:goodsList) {
            if(goods.getUserWealthDoType() != UserWealthDoTypeEnum.deductible.getIndex()) {
                continue;
            }
            if(goods.getGoodsType() == null) {
                // A missing goods type only writes a message and moves on. The code is left unset,
                // and the list still comes back non-null.
                msg.setMsg(goods.getGoodsName() +" goodsType = null");
                continue;
            }
            if(goods.getGoodsType() != GoodsTypeEnum.coupon.getIndex()) {
                continue;
            }
            if((goods.getGoodsValue() == null) || goods.getGoodsValue() < 1.0){
                continue;
            }
            String goodsKey = goods.getGoodsId() +""+ goods.getGoodsType();
            GoodsBookInfoVO esxitGoods = goodsMap.get(goodsKey);
            if(esxitGoods != null) {
                msg.setCode(-1l);
                msg.setMsg(esxitGoods.getGoodsName()+" 重复使用");
                return null;
            }
            goodsMap.put(goodsKey, goods);
            
            OrgCouponEntity orgCoupon = _orgCouponService.get(goods.getGoodsId());
            if(orgCoupon == null) {
                msg.setCode(-2l);
                msg.setMsg("您的优惠券已经过期");
                logger.error("您的优惠券已经过期 -- 优惠券{} 不存在",goods.getGoodsId());
                return null;
            }
            if(orgCoupon.getDataFromType() !=  DataFromTypeEnum.localSys.getIndex()) {
                continue;
            }
            if(orgCoupon.getDiscountType() !=  DiscountTypeEnum.money.getIndex()) {
                logger.info("不是面值计算, {} - id:{}",orgCoupon.getName(),orgCoupon.getId());
                continue;
            }
            
            // Start and end times take effect only when they are above 100, so null, 0 or other
            // small values mean no limit on that side.
            if((orgCoupon.getStartTime() != null) && (orgCoupon.getStartTime() > 100l)) {
                if(timeNow < orgCoupon.getStartTime()) {
                    msg.setCode(-2l);
                    msg.setMsg("优惠券还未生效");
                    return null;
                }
            }
            
            if((orgCoupon.getEndTime() != null) && (orgCoupon.getEndTime() > 100l)) {
                if(timeNow > orgCoupon.getEndTime()) {
                    msg.setCode(-2l);
                    msg.setMsg("优惠券已过期");
                    return null;
                }
            }
            
            
            UserCouponEntity userCoupon = _userCouponService.getUserCoupon(orgUser.getId(),UserTypeEnum.wechatUser4Org.getIndex(),orgCoupon.getId());
            if(userCoupon == null) {
                msg.setCode(-2l);
                msg.setMsg("您没有该优惠券");
                return null;
            }
            // The user's holding must cover the requested number. For example, holding 2 coupons
            // while asking for 3 is refused.
            if(userCoupon.getCount() < goods.getGoodsValue()) {
                msg.setCode(-2l);
                msg.setMsg("您的优惠券不够");
                return null;
            }
            
            OrderProductLinkEntity orderProduct = createOrderProduct(orgCoupon,null,goods.getGoodsValue().intValue());
            if(orderProduct == null) {
                msg.setCode(-40l);
                msg.setMsg(orgCoupon.getName()+" 参数错误，无法下单");
                logger.error(orgCoupon.getName()+" 参数错误，无法下单");
                return null;
            }
            orderProduct.setOrderType(OrderTypeEnum.eshop.getIndex());
            orderProduct.setGoodsValue(0L);
            orderProduct.setPricePolicy(-1);
            orderProduct.setPerunit("张");
            orderProduct.setUserWealthDoType(UserWealthDoTypeEnum.deductible.getIndex());
            // The payment is face value × count, and the price is the face value. Example: a 1000
            // coupon used 3 times gives payment 3000 and price 1000, which bookOrder's deduction
            // loop reads.
            orderProduct.setPayment(orgCoupon.getMoney()* goods.getGoodsValue().intValue());
            orderProduct.setPrice(orgCoupon.getMoney().intValue());
            orderProduct.setCount(goods.getGoodsValue().intValue());
            orderProductList.add(orderProduct);
        }
        return orderProductList;
    }

    /**
     * Validates and prices the basket, computes the amount due after coupons, saves the order
     * header and then its line items. If saving the line items fails, the header is deleted again.
     */
    @Override
    public OrgElectricalOrderEntity bookOrder(OrgUser4WechatEntity orgUser, CorpInfoEntity corp,WechatBookOrderVO bookOrderVO,PayTypeEnum payTypeEnum,String clientIp,UserAddressEntity userAddress,MsgResponse msg) throws Exception {
        if(orgUser == null) {
            msg.setCode(-1l);
            msg.setMsg("参数错误");
            return null;
        }
        if(StringUtils.isEmpty(userAddress.getProvince())) {
            
        }
        // Looks up the corp from the user, and the order's corp id is taken from this lookup.
        CorpInfoEntity corpInfoEntity = _orgService.getOrgCorpInfo(orgUser);
        if(corpInfoEntity == null) {
            msg.setCode(-2l);
            msg.setMsg("参数错误");
            return null;
        }
        
        // An empty basket is refused before any pricing lookups.
        List<GoodsBookInfoVO> goodsList = bookOrderVO.getGoodsList();
        if((goodsList == null) || (goodsList.size()<1)) {
            msg.setCode(-1l);
            msg.setMsg("请选择商品后下单");
            return null;
        }
        
        List<OrderProductLinkEntity> orderProductList = Lists.newArrayList();
        //1. 获取服务商品
        List<OrderProductLinkEntity> orderServiceList = getBuyGoodsService(goodsList,userAddress,msg);
        if(orderServiceList == null) {
            return null;
        }
        //2. 套餐
        List<OrderProductLinkEntity> orderGiftBagList = getBuyGiftBag(goodsList,userAddress,msg);
        if(orderGiftBagList == null) {
            return null;
        }
        
        orderProductList.addAll(orderServiceList);
        orderProductList.addAll(orderGiftBagList);
        logger.info("orderServiceList:{}",JSONUtil.obj2Json(orderServiceList));
        logger.info("orderGiftBagList:{}",JSONUtil.obj2Json(orderGiftBagList));
        //3. 优惠卷
        List<OrderProductLinkEntity> orderCouponList = getDeductibleCoupon(orgUser,goodsList,msg);
        if(orderCouponList == null) {
            return null;
        }
        
        
        // Generates the order code before the header is saved, so the code is stored with the
        // first write.
        String orderCode = _globalService.genOrderCode();

        OrgElectricalOrderEntity orgEshopOrder = createEshopOrder(corpInfoEntity,orgUser,userAddress);
        orgEshopOrder.setPayType(payTypeEnum.getIndex());
        orgEshopOrder.setClientIp(clientIp);
        orgEshopOrder.setCode(orderCode);
        orgEshopOrder.setPromotionUser(0l);  
        //计算支付的金额
        long totalPayment = 0;
        // The coupon deduction lowers needPayment, while totalPayment keeps the full goods price
        // for originPayment.
        long needPayment = 0;
        // At this point the list holds only goods items, because coupon items are appended inside
        // the deduction loop below.
        for(OrderProductLinkEntity link:orderProductList) {
            totalPayment += link.getPayment();
        }
        if(totalPayment < 1) {
            msg.setCode(-1l);
            msg.setMsg("商品价格错误，无法下单");
            logger.error("商品价格错误，无法下单");
            return null;
        }
        
        // Each coupon item is spent in turn. When the amount due covers its whole face value ×
        // count, it is spent in full. Otherwise just enough coupons to cover the remainder,
        // rounded up, are spent, and the item's count and payment are cut to match. Example: 2500
        // due with 5 coupons of 1000 gives 2500 / 1000 = 2, which is below 5, and the remainder
        // 500 makes it 3. So 3 are used with payment 3000, and the amount due reaches -500, which
        // is then clamped to 0.
        needPayment = totalPayment;
        for(OrderProductLinkEntity link:orderCouponList) {
            if(link.getCount() == null || link.getCount() < 1) {
                continue;
            }
            if(link.getPrice() == null || link.getPrice() < 1) {
                continue;
            }
            long currentNeed = needPayment;
            int linkCount = (int)(currentNeed/link.getPrice());
            if(linkCount >= link.getCount()){    //如果调整后的count 大于 个数，说明全抵
                needPayment -= link.getPayment();
            }else {//如果还小，说明未抵消 剩余部分
                if(currentNeed % link.getPrice() != 0) {
                    linkCount+=1;
                }
                needPayment -= link.getPrice()* linkCount;
                link.setCount(linkCount);
                link.setPayment((long)link.getPrice()*linkCount);
            }
            // Only coupon items reached by the loop are added to the order. Items after the point
            // where the amount due drops below 1 are left out and never saved.
            orderProductList.add(link);
            
            if(needPayment < 1) {
                break;
            }
        }
        // Clamps an overshoot to 0, as in the -500 example above, so the stored payment is never
        // negative.
        if(needPayment < 1) {
            logger.warn("needpayment:{}",needPayment);
            needPayment = 0;
        }
        
        // Payment is what is still due after coupons, originPayment is the goods total, and
        // actualPayment starts at 0.
        orgEshopOrder.setPayment(needPayment);
        orgEshopOrder.setOriginPayment(totalPayment);
        orgEshopOrder.setActualPayment(0L);
        // Keeps the entity returned by add, whose id is needed to link the line items.
        orgEshopOrder =  _eshopOrderService.add(orgEshopOrder);
        
        //关联订单
        for(OrderProductLinkEntity link:orderProductList) {
            // Every saved item, coupon items included, gets the new order's id, the shop order
            // type and the order's pay type.
            link.setOrderId(orgEshopOrder.getId());
            link.setOrderType(OrderTypeEnum.eshop.getIndex());
            link.setPayType(orgEshopOrder.getPayType());
        }
        
        try {
            // If saving the line items throws, the already saved header is deleted and null is
            // returned without setting a message.
            _orderProductLinkService.saveList(orderProductList);
        }catch(Exception ex) {
            logger.error(ex.getMessage(),ex);
            _eshopOrderService.delete(orgEshopOrder.getId());
            return null;
        }
        return orgEshopOrder;
    }
    
    /**
     * Starts a WeChat JSAPI payment for a saved order. The code stays 20001 with a null result
     * when the order is not a WeChat order or nothing is due.
     */
    @Override
    public WXPaySignInfo pay(OrgElectricalOrderEntity order,String name,String weixinId,String payWeixinId,String openIdPay,OrgUser4WechatEntity orgUser,MsgResponse msg)throws Exception { 
        msg.setCode(20001l);
        if(PayTypeEnum.PAY_WEIXIN.getIndex() != order.getPayType()) {
            return null;
        }
        
        if(order.getPayment() <= 0) {
            return null;
        }
   
        // Each call makes and stores a new outTrade before contacting WeChat Pay. The later order
        // and refund queries look the order up by this stored value, so the update has to come
        // first.
        String outTrade = IdGen.uuid();
        order.setOutTrade(outTrade);
        _eshopOrderService.update(order);
        // When the paying account is the user's own account and no payment openid is supplied, the
        // user's own openid is used.
        if(weixinId.equals(payWeixinId)) {
            if(StringUtils.isEmpty(openIdPay)) {
                openIdPay = orgUser.getOpenId();
            }
        }
        // Appends the path segment for goods purchases to the configured callback base URL.
        String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url","http://shop-test.example/wechateshop/pay/calllback");
        notifyUrl = notifyUrl+ "/buygoods/";
        // Converts hundredths to a decimal amount, for example 1234 to 12.34. Users flagged as
        // test accounts are charged 0.01 whatever the order total.
        Double payMent = order.getPayment()  / 100.00;  
        if(orgUser.getIsTest()  != null && orgUser.getIsTest() == 1) {
            payMent = 0.01;
        }
        MchPayPackage payInfo = new MchPayPackage(name, outTrade, payMent, notifyUrl, order.getClientIp(), TradeType.JSAPI, openIdPay, null, null, null);           
        
        WechatResponse result  =_wechatPayService.weixinpayAction(payInfo,payWeixinId,openIdPay);
        // On success, the returned sign data carries the order code and the code becomes 0.
        // Otherwise the code is -1 and the gateway's message is passed on.
        if(result.isOK()) {
            WXPaySignInfo data = result.getSign();
            data.setOrderCode(order.getCode());
            msg.setCode(0l);
            return data;
        }
        msg.setCode(-1l);
        msg.setMsg(result.getMessage());
        return null;
     }
    
    
    
    
    
    
    
    
    /**
     * Starts a card payment through the RPC proxy for an order whose pay type is
     * pay_cmbchina_card. The code is set to 0 before the call, and the parsed response comes back
     * whatever it holds.
     */
    @Override
    public CmbPay4RespData payByCmbCard(String userIp,String returnRul,OrgElectricalOrderEntity order,String name,OrgUser4WechatEntity orgUser,MsgResponse msg)throws Exception { 
        msg.setCode(20001l);
        if(PayTypeEnum.pay_cmbchina_card.getIndex() != order.getPayType()) {
            return null;
        }
        
        if(order.getPayment() <= 0) {
            return null;
        }
        msg.setCode(0l);
        String outTrade = IdGen.uuid();
        // As in pay, a new outTrade is stored on the order before the request is sent.
        order.setOutTrade(outTrade);
        _eshopOrderService.update(order);
        
       
        String payNotifyUrl = _conf.getOrDefault("cmb.pay.callback.url","http://203.0.113.10/wechateshop/cmb/callback/payh5");
        payNotifyUrl = payNotifyUrl + "/buygoods";
        
        // The amount is sent as a decimal, for example 1234 becomes 12.34, and test users are
        // charged 0.01.
        Double payMent = (double)order.getPayment() / (double)100;
        if(orgUser.getIsTest()  != null && orgUser.getIsTest() == 1) {
            payMent = 0.01;
        }
        // The agreement number joins a fixed prefix with the user id and the user type from
        // UserTypeEnum.getUserType.
        String agrNo = "0282018112708-" + orgUser.getId() + "-"+ UserTypeEnum.getUserType(orgUser);
        String userID = orgUser.getId() + "";
        String mobile = "";
        String cardType = "";
        String returnUrl = returnRul;
        String merchantSerialNo = "MERCHANT_SERIAL_NO";
        
        cmbPk pk = new cmbPk();
        // The formatters are created per call, and date and dateTime are both taken from the
        // current clock.
        SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");
        pk.dateTime =  ymdhmsFormat.format(System.currentTimeMillis());
        pk.branchNo = "0028";
        pk.merchantNo = "MERCHANT_NO";
       
        pk.date = ymdFormat.format(System.currentTimeMillis());
       
        // The order code, not outTrade, is sent as the order number.
        pk.orderNo = order.getCode();
        
        pk.amount = payMent;
        pk.expireTimeSpan = 30;
        pk.payNoticeUrl = payNotifyUrl;
        // Both notice parameters carry "userId|userType" so the callbacks can tell which user the
        // notice belongs to.
        pk.payNoticePara = orgUser.getId() + "|" + UserTypeEnum.getUserType(orgUser);
        pk.returnUrl  = returnUrl;
        pk.clientIP = userIp;
        pk.agrNo = StringUtils.isNotEmpty(agrNo) ?  agrNo  : "";
        pk.merchantSerialNo = merchantSerialNo;
        pk.userID = userID;
        pk.mobile =mobile;
        pk.cardType = cardType;
        pk.signNoticeUrl = "http://203.0.113.10/wechateshop/cmb/callback/signNotice";
        pk.signNoticePara =  orgUser.getId() + "|" + UserTypeEnum.getUserType(orgUser);
        pk.amount = payMent;
       
        // The proxy returns a JSON string, which is parsed directly into the response type.
        String payInfo  = _centerClient.getCmbPayPrx().paybyH5(pk);
        CmbPay4RespData respData = JSONObject.parseObject(payInfo,CmbPay4RespData.class);
        return respData;
     }
        
    
    
    
    /**
     * Starts a WeChat JSAPI payment for a wallet recharge, using the recharge order id as the
     * trade number. The code stays -1 with a null result when the recharge record or cost is
     * missing.
     */
    @Override
    public WXPaySignInfo payRecharge(UserRechargeLogEntity rechargeLogEntity,String name,String weixinId,String payWeixinId,String openIdPay,OrgUser4WechatEntity orgUser,String orgUserIp,MsgResponse msg)throws Exception { 
         if(rechargeLogEntity == null) {
             return null;
         }
         msg.setCode(-1l);
        //客户选择的充值金额
        if(rechargeLogEntity.getCostMoney() == null || (rechargeLogEntity.getCostMoney() < 1)) {
            return null;
        }
        
        // Uses the same openid fallback as pay.
        if(weixinId.equals(payWeixinId)) {
            if(StringUtils.isEmpty(openIdPay)) {
                openIdPay = orgUser.getOpenId();
            }
        }
        // Without a payment openid, the code becomes 10001. A redirect is built from the sign-page
        // template with the paying account, the recharge order id and "0", the component account's
        // authorization URL is requested, and null is returned.
        if(StringUtils.isEmpty(openIdPay)) {
            msg.setCode(10001l);
            msg.setMsg("支付未签名");
            String redirect = _conf.get("wechat.pay.sign.page");
            redirect = String.format(redirect, payWeixinId,rechargeLogEntity.getOrderId(),"0");
            WeixinAccountEntity coupontAccount = _wechatLogic.getComponentAccount(null);
            _wechatProxyService.getAuthorizationURL(coupontAccount.getWeixinId(), orgUser.getWeixinId(), redirect, "STATE", "snsapi_userinfo");
            logger.info("支付公众号可能不一样");
            return null;
        }
        String notifyUrl = _conf.getOrDefault("weixin.pay.callback.url","http://shop-test.example/wechateshop/pay/calllback");
        notifyUrl = notifyUrl+ "/recharge/";
        // Divides the stored cost by 100 and then by 1000. For example, a cost of 5,000,000 is
        // sent as 50.0.
        Double payMent = (rechargeLogEntity.getCostMoney().longValue() * 1.0)   / 100.00;  
        payMent = payMent / 1000;
        MchPayPackage payInfo = new MchPayPackage(name, rechargeLogEntity.getOrderId()+"", payMent, notifyUrl, orgUserIp, TradeType.JSAPI, openIdPay, null, null, null);           
        
        WechatResponse result  =_wechatPayService.weixinpayAction(payInfo,payWeixinId,openIdPay);
        if(result.isOK()) {
            WXPaySignInfo data = result.getSign();
            data.setOrderCode(rechargeLogEntity.getOrderId()+"");
            msg.setCode(0l);
            return data;
        }
        msg.setCode(-1l);
        msg.setMsg(result.getMessage());
        return null;
     }
    
    
    /**
     * Returns null for orders that are not WeChat orders. An actual payment of 0 or less is
     * reported as paid without querying. Otherwise a query whose return code is SUCCESS maps the
     * trade state name through OrderPayStatusEnum.valueOfName, and any other return code gives
     * PAY_FAIL.
     */
    public OrderPayStatusEnum checkWeixinPayState(OrgElectricalOrderEntity order) {
        if(order.getPayType() !=PayTypeEnum.PAY_WEIXIN.getIndex()) {
            return null;
        }
        if(order.getActualPayment() <= 0) {
            return OrderPayStatusEnum.PAY_SUCCESS;
        }
        OrderPayStatusEnum payStatus = null;
        WechatResponse response =  queryWeixinOrder(order);
        Order orderResult = response.getWechatOrder();
        if("SUCCESS".equals(orderResult.getReturnCode())) {
            String tradeState = orderResult.getTradeState();;
            payStatus = OrderPayStatusEnum.valueOfName(tradeState);
        }else {
            payStatus = OrderPayStatusEnum.PAY_FAIL;
        }
        return payStatus;
     }
    
    
    /**
     * Wraps the refund query so the caller gets a response object instead of an exception. The
     * RefundRecord comes back on success, and FAIL with an empty message comes back on any failure
     * or exception.
     */
    public ObjMsgResponse queryRefoundOrder(OrgElectricalOrderEntity order) {
        try {
            IdQuery idQuery = new IdQuery(order.getOutTrade(),IdType.TRADENO);
            WechatResponse result = _wechatPayService.queryRefoundOrder(order.getWeixinAppid(),idQuery);
            if(result.isOK()) {
                RefundRecord data = result.getMerchat();
                return ObjMsgResponse.OK(data);
            }
        }catch(Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        return ObjMsgResponse.FAIL("");
     }
    
    
    /**
     * Works out a WeChat order's refund state. An order whose pay status is neither paid nor
     * refund-failed, or whose actual payment is 0 or less, is reported as REFUND_SUCCESS without
     * querying.
     */
    public OrderPayStatusEnum checkWeixinRefoundState(OrgElectricalOrderEntity order) {
        try {
            if(order.getPayType() !=PayTypeEnum.PAY_WEIXIN.getIndex()) {
                return null;
            }
            if(order.getPayStatus() != OrderPayStatusEnum.PAY_SUCCESS.getIndex()
                    && order.getPayStatus() != OrderPayStatusEnum.REFUND_FAIL.getIndex()) {
                return OrderPayStatusEnum.REFUND_SUCCESS;
            }
            if(order.getActualPayment() <= 0) {
                return OrderPayStatusEnum.REFUND_SUCCESS;
            }
            ObjMsgResponse response =  queryRefoundOrder(order);
            // A failed query, including one that threw inside queryRefoundOrder, gives
            // REFUND_FAIL.
            if(response.getCode() != 0) {
                return OrderPayStatusEnum.REFUND_FAIL;
            }
            
            // Data that is not a RefundRecord, or a record with no refund details, is treated as
            // refunded.
            if(!RefundRecord.class.isInstance(response.getData())) {
                logger.info("RefundRecord: {}",JSONUtil.obj2Json(response.getData()));
                return OrderPayStatusEnum.REFUND_SUCCESS;
            }
            RefundRecord result = (RefundRecord)response.getData();
            List<RefundDetail> refundList = result.getRefundList();
            if((refundList == null) || (refundList.size()<1)) {
                return OrderPayStatusEnum.REFUND_SUCCESS;
            }
            
            // Only the first refund detail is read. SUCCESS gives REFUND_SUCCESS. FAIL, CHANGE,
            // any other status, or an exception all end as REFUND_FAIL.
            RefundDetail refoundDetail = refundList.get(0);
            if("SUCCESS".equals(refoundDetail.getRefundStatus())) {
                return OrderPayStatusEnum.REFUND_SUCCESS;
            }
            
            if("FAIL".equals(refoundDetail.getRefundStatus()) || 
                "CHANGE".equals(refoundDetail.getRefundStatus()) ) {
                return OrderPayStatusEnum.REFUND_FAIL;
            }
        }catch(Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        return OrderPayStatusEnum.REFUND_FAIL;
     }
    
    
    
    /**
     * Requests a refund of the full actual payment converted to a decimal amount, for example 1234
     * to 12.34. The order's outTrade is used both to find the payment and as the refund number.
     */
    public ObjMsgResponse refoundOrder(OrgElectricalOrderEntity order)throws Exception {
        Double payment = (double)order.getActualPayment() / (double)100;
        IdQuery idQuery = new IdQuery(order.getOutTrade(),IdType.TRADENO);
        WechatResponse result = _wechatPayService.refoundOrder(order.getWeixinAppid(),idQuery,order.getOutTrade(),payment);
        if(result.isOK()) {
            RefundResult data = result.getMerchat();
            return ObjMsgResponse.OK(data);
        }
        return ObjMsgResponse.FAIL(result.getMessage());
    }
    
    
    /**
     * A null order throws IllegalArgumentException, and orders that are not WeChat orders return
     * null. Both pay state and refund state are queried before anything changes.
     */
    @Override
    public MsgResponse refund4Wechat(OrgUser4WechatEntity user,OrgElectricalOrderEntity order)throws Exception {
        Preconditions.checkArgument(order != null);
        if(order.getPayType() !=PayTypeEnum.PAY_WEIXIN.getIndex()) {
            return null;
        }
        OrderPayStatusEnum orderPayState = checkWeixinPayState(order);
        
        OrderPayStatusEnum refoundsState  = checkWeixinRefoundState(order);
        
        logger.info("查询退款状态: {}",refoundsState.getStatus());
        // An order already refunded at WeChat Pay is marked REFUND_SUCCESS locally and reported as
        // done, without a second refund request.
        if((refoundsState != null) && (refoundsState.getIndex() ==OrderPayStatusEnum.REFUND_SUCCESS.getIndex())) {
            order.setPayStatus(OrderPayStatusEnum.REFUND_SUCCESS.getIndex());
            _eshopOrderService.update(order);
            return ObjMsgResponse.OK("已经退款");
        }
        
        // A paid order gets a refund request. On success it is marked REFUND_SUCCESS and an order
        // log entry records the order id and amount, for example 1234 logged as 12.34.
        if((orderPayState != null) && (orderPayState.getIndex() ==OrderPayStatusEnum.PAY_SUCCESS.getIndex())) {
            MsgResponse response = refoundOrder(order);
            if(!response.checkOK()) {
                return ObjMsgResponse.FAIL("退款失败");
            }
            order.setPayStatus(OrderPayStatusEnum.REFUND_SUCCESS.getIndex());
            _eshopOrderService.update(order);
            //记录订单日志
            OrderLogEntity logEntity = OrderServiceImpl.createLog(user, order, LogCommonReasons.OrderLogReason.refundMoney4EOrder);
            if(logEntity != null) {
                String dolog = LogUtils.buildLogObj(LogCommonReasons.OrderLogReason.refundMoney4EOrder, new Object[] {
                        order.getId(),
                        order.getActualPayment() * 1.0 / 100,
                });
                logEntity.setLogText(dolog);
                _orderSerivce.addOrderLog(logEntity);
            }
            return ObjMsgResponse.OK("退款成功");
        }
        
        // Any other outcome, such as an unpaid order or a refund request the gateway refused,
        // marks the order REFUND_FAIL.
        order.setPayStatus(OrderPayStatusEnum.REFUND_FAIL.getIndex());
        _eshopOrderService.update(order);
        return ObjMsgResponse.FAIL("退款失败");
    }

    /**
     * Returns the phone-linked users of the user's corp that share the member phone number. An
     * empty list comes back for a null user, a missing phone or no matches, so callers never get
     * null.
     */
    @Override
    public List<OrgUser4TelEntity> getBindUser(OrgUser4WechatEntity orgUser) {
        if(orgUser == null) {
            return Lists.newArrayList();
        }
        if(StringUtils.isEmpty(orgUser.getMemberTel())) {
            return Lists.newArrayList();
        }
        List<OrgUser4TelEntity> orgList = _orgUser4TelService.getOrgUsers(orgUser.getCorpId(), orgUser.getMemberTel());
        if((orgList !=null) && !orgList.isEmpty()) {
            return orgList;
        }
        return Lists.newArrayList();
    }

    /**
     * Counts active house-service orders booked within a minute range of one day. The result is -1
     * when the corp, day or either minute bound is missing.
     */
    @Override
    public long getOrderCount4DayTime(Long corpId, Long orgId, Integer orgType, Integer bookFrom, Long dayTime,
            Integer startMinuts, Integer endMinuts) {
        if((corpId == null) || (dayTime == null) ||(startMinuts == null) || (endMinuts == null)) {
            return -1;
        }
        
        long dayBegin = TimeUtils.getTodayBegin(dayTime);
        
        // Minutes are offset from the start of the day. For example, 540 to 600 gives 09:00 to
        // 10:00, and gt(startTime - 1) with lt(endTime) includes the start instant and excludes
        // the end one.
        long startTime = dayBegin + (startMinuts * TimeUnit.MINUTES.toMillis(1));
        long endTime = dayBegin + (endMinuts * TimeUnit.MINUTES.toMillis(1));
        
        Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orgId", orgId).equal("orgType", orgType).equal("bookFrom", bookFrom).gt("bookTime", startTime -1).lt("bookTime", endTime);
        // The OR group of progress states is ANDed with the other filters, so only orders in none,
        // wait_sure, sured or working are counted.
        wheres = wheres.and(Wheres.where()
                .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                .orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
                .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                .orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
                );
        // The count from the service is narrowed with intValue before being widened back to long.
        long bookcount = _houseServiceOrderSerivce.getCountBySql(wheres).intValue();
        logger.info("{}~{} bookcount:{}",TimeUtils.formatYMDHMSTime(startTime),TimeUtils.formatYMDHMSTime(endTime),bookcount);
        return bookcount;
    }

    /**
     * Lists house-service orders in the same active progress states, booked from the start of
     * startDayTime's day to the end of endDayTime's day, with both bounds exclusive. Missing corp
     * or day bounds give an empty list.
     */
    @Override
    public List<HouseServiceOrderEntity> getOrderList(Long corpId, Long orgId, Integer orgType, Integer bookfrom,
            Long startDayTime, Long endDayTime) {
        if((corpId == null) || (startDayTime == null) ||(endDayTime == null)) {
            return Lists.newArrayList();
        }
        
        long dayBegin = TimeUtils.getTodayBegin(startDayTime);
        long dayEnd = TimeUtils.getTodayEnd(endDayTime);
        
        Wheres wheres = Wheres.where().equal("corpId", corpId).equal("orgId", orgId).equal("orgType", orgType)
                .equal("bookFrom", bookfrom).gt("bookTime", dayBegin).lt("bookTime", dayEnd);
        wheres = wheres.and(Wheres.where()
                .equal("orderProgress", Order4ProgressEnum.none.getIndex())
                .orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
                .orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
                .orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
                );
        // Passes null for the two remaining query arguments.
        return _houseServiceOrderSerivce.findOrdersBySql(wheres, null, null);
    }
    
    
}
