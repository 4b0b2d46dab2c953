/*
 * Application-level order logic that turns a paid online-shop order into concrete work and
 * rewards, records customer comments, and sends comment and red-packet messages over WeChat. When
 * payment succeeds, buyCallBack4Ok reloads the shop order and its product lines, then routes each
 * line by goods type: service goods become one service order per unit through createServiceOrder,
 * gift bags are split by decompositionGiftBag into logged items that also become service orders,
 * and coupons are redeemed through useDeductibleCoupon. The constructor registers a recurring task
 * that removes shop orders still unpaid a day after creation, together with the service orders
 * created under their code. All persistence and messaging go through the injected services, and
 * the class holds no state of its own between calls.
 */
package com.obbedex.housekeeping.apps.logic.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.logic.IActivity4AppLogic;
import com.obbedex.housekeeping.apps.logic.IGoods4AppService;
import com.obbedex.housekeeping.apps.logic.IOrderAppLogic;
import com.obbedex.housekeeping.apps.logic.async.GoodsBuyOKAsyncImpl;
import com.obbedex.housekeeping.apps.module.wechateshop.logic.msg.ServiceOrderCommentMsg;
import com.obbedex.housekeeping.apps.module.wechateshop.vo.comment.UserOrderCommentLogVO;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.apps.service.global.impl.GlobalServiceImpl;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.GoodsTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderValueAddedTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PlatformTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PricePolicyEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.utils.IdGen;
import com.obbedex.housekeeping.basicservice.module.activity.entity.base.ActivityInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderProductLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderValueAddedLogService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrgElectricalOrderService;
import com.obbedex.housekeeping.basicservice.module.org.IOrgService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.service.ICorpConfigService;
import com.obbedex.housekeeping.basicservice.module.product.IProductService;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagProductInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.UserGiftbagLogEntity;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagPdLinkDBService;
import com.obbedex.housekeeping.basicservice.module.product.service.IGiftbagProductInfoDbService;
import com.obbedex.housekeeping.basicservice.module.product.service.IUserGiftbagLogService;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4WeixinService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.UserCouponEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IOrgCouponService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.service.IUserCouponService;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderAppLogicImpl implements IOrderAppLogic {

    protected static final Logger logger = LoggerFactory.getLogger(OrderAppLogicImpl.class);

    /**
     * Despite its name, this field holds the service-order store: service orders are created,
     * counted, loaded and deleted through it.
     */
    @Inject
    IHouseServiceOrderService _houseWorkerOrderService;
    /**
     * Store of the links between a house worker and an order, which carry the worker's progress
     * and completion time.
     */
    @Inject
    IHouseWorkerOrderLinkService _orderHouseWorkerLinkService;
    @Inject
    IOrderProductLinkService _orderProductLinkService;
    @Inject
    IGlobalService _globalService;
    @Inject
    IProductService _productService;
    @Inject
    IOrderService _orderSerivce;
    @Inject
    IOrderCommentLogService _commentLogService;
    @Inject
    ICorpConfigService _corpConfigLogic;
    @Inject
    IOrgService _orgService;
    @Inject
    IUserService _userService;
    @Inject
    IOrgUser4WeixinService _wechatUserService;
    @Inject
    IOrgUser4TelService _orgUser4TelService;
    @Inject
    IGiftbagProductInfoDbService _giftBagService;
    @Inject
    IGiftbagPdLinkDBService _giftBagGoodsLinkService;
    @Inject
    IOrgUserAddressService _userAddressService;
    @Inject
    IUserGiftbagLogService _userGiftBagLogService;
    @Inject
    IActivity4AppLogic _activityLogic;
    @Inject
    IOrgCouponService _orgCouponService;
    @Inject
    IUserCouponService _userCouponService;
    @Inject
    IOrderValueAddedLogService _orderValueAddedLogService;
    /**
     * Store of online-shop (electrical) orders, the parent orders whose codes service orders keep
     * in their eorderCode field.
     */
    @Inject
    IOrgElectricalOrderService _eshopOrderService;
    @Inject
    IGoods4AppService _goodsLogic;
    @Inject
    private IScheduleService _scheduleService;

    /**
     * The schedule service is taken as a constructor argument so the cleanup task can be
     * registered here; the field injected under the same type is not needed for that registration.
     */
    @Inject
    public OrderAppLogicImpl(IScheduleService scheduleService) {
        // Registers CheckElectricalOrderThread as a fixed-delay task with 30-minute and 60-minute
        // values, so checkElectricalOrder4PayStatus runs repeatedly for as long as the schedule
        // service keeps this instance alive.
        scheduleService.addFixedDelayTask(new CheckElectricalOrderThread(OrderAppLogicImpl.this),
            TimeUtils.MIN * 30, TimeUtils.MIN * 60);
    }


    @Override
    public IOrderService getOrderService() {
        return _orderSerivce;
    }

    @Override
    public List<HouseWorkerOrderLinkEntity> getOrder4WaitByHouseWorker(String houseWorkerMobile) {
        if (StringUtils.isEmpty(houseWorkerMobile)) {
            return Lists.newArrayList();
        }
        HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
        param.setHouseWorkerMobile(houseWorkerMobile);
        param.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
        // 0 and 10 are passed as the paging arguments to find, so the caller sees at most one
        // batch of ten waiting links, not every waiting link.
        List<HouseWorkerOrderLinkEntity> orderIdLinkList = _orderHouseWorkerLinkService.find(param, 0, 10);
        return orderIdLinkList;
    }

    @Override
    public HouseServiceOrderEntity getHouseWorkerOrderByCode(Long corpId, String code) {
        if (StringUtils.isEmpty(code) || corpId == null) {
            return null;
        }
        return _houseWorkerOrderService.getOrderByCode(corpId, code);
    }

    /**
     * 生成服务订单
     *
     * @param orgEshopOrder
     * @param op
     * @return
     */
    private List<HouseServiceOrderEntity> createServiceOrder(OrgElectricalOrderEntity orgEshopOrder,
                                                             OrderProductLinkEntity op,  Integer orderCommissionRatio, Long expirationTime) {
        if (orgEshopOrder == null || op == null) {
            return Lists.newArrayList();
        }
        if (op.getGoodsType() != GoodsTypeEnum.service.getIndex()) {
            return Lists.newArrayList();
        }
        if (op.getCount() == null || op.getCount() < 1) {
            return Lists.newArrayList();
        }
        GoodsInfoEntity goodsInfoEntity = _productService.getGoodsInfo(op.getGoodsId(), op.getGoodsType());
        // The goods must exist; a missing product raises IllegalArgumentException, which
        // buyCallBack4Ok's per-line catch logs before it moves on to the next line.
        Preconditions.checkArgument(goodsInfoEntity != null);
        OrgPdServiceEntity orgPd = (OrgPdServiceEntity) goodsInfoEntity;
        List<HouseServiceOrderEntity> serviceOrderEntityList = Lists.newArrayList();
        Integer commissionRatio = orgPd.getCommissionRatio();
        if (orderCommissionRatio != null && orderCommissionRatio > 0) {
            commissionRatio = orderCommissionRatio;
        }
        // The default validity is 90 days per purchased unit; for example, a count of 2 gives 180
        // days.
        long expireTime = TimeUnit.DAYS.toMillis(1) * 90 * op.getCount();
        if (goodsInfoEntity instanceof OrgPdServiceEntity) {
            Integer day = ((OrgPdServiceEntity) goodsInfoEntity).getEffectiveDay();
            if (day != null && day > 0) {
                // A positive effectiveDay on the product replaces the 90-day default but is still
                // multiplied by the count; effectiveDay 30 with count 2 gives 60 days.
                expireTime = TimeUnit.DAYS.toMillis(1) * day * op.getCount();
            }
        }
        if (expirationTime != null) {
            expireTime = expirationTime;
        }
        // The loop runs count times with the same computed values, so all the orders from one line
        // share their goods, price and expiry offset and differ only in code and timestamps.
        for (int i = 0; i < op.getCount(); i++) {
            HouseServiceOrderEntity serviceOrderEntity = new HouseServiceOrderEntity();
            // A book time of 0 marks the order as not yet booked; sendCommentWechatMsg later
            // refuses any book time below 100.
            serviceOrderEntity.setBookTime(0L);
            serviceOrderEntity.setBookFrom(PlatformTypeEnum.sys.getIndex());
            serviceOrderEntity.setBookSureTime(0L);
            serviceOrderEntity.setEorderCode(orgEshopOrder.getCode());
            serviceOrderEntity.setOrgId(orgEshopOrder.getOrgId());
            serviceOrderEntity.setOrgType(orgEshopOrder.getOrgType());
            serviceOrderEntity.setCorpId(orgEshopOrder.getCorpId());
            serviceOrderEntity.setBpId(orgEshopOrder.getBpId());
            serviceOrderEntity.setDeleteTime(0L);
            // A comment score of -1 marks the order as not yet commented; comment() later
            // overwrites it with the real score.
            serviceOrderEntity.setCommentScore(-1);
            // Expiry is absolute: creation time plus the offset chosen above.
            serviceOrderEntity.setGoodsExpirationTime(System.currentTimeMillis() + expireTime);
            serviceOrderEntity.setCode(_globalService.genOrderCode());
            serviceOrderEntity.setCustomerUserId(orgEshopOrder.getCustomerId());
            serviceOrderEntity.setCustomerUserType(orgEshopOrder.getCustomerType());
            serviceOrderEntity.setCustomerName(orgEshopOrder.getCustomerName());
            serviceOrderEntity.setCustomerCode("");
            serviceOrderEntity.setCustomerSurame("");
            serviceOrderEntity.setCustomerProvince(orgEshopOrder.getCustomerProvince());
            serviceOrderEntity.setCustomerCity(orgEshopOrder.getCustomerCity());
            serviceOrderEntity.setCustomerDistrict(orgEshopOrder.getCustomerDistrict());
            serviceOrderEntity.setCustomerAddress(orgEshopOrder.getCustomerAddress());
            serviceOrderEntity.setCustomerLat(orgEshopOrder.getCustomerLat() == null ? 0l : orgEshopOrder.getCustomerLat());
            serviceOrderEntity.setCustomerLng(orgEshopOrder.getCustomerLng() == null ? 0l : orgEshopOrder.getCustomerLng());
            serviceOrderEntity.setCustomerCommunity(orgEshopOrder.getCustomerCommunity());
            serviceOrderEntity.setCustomerAddressid(orgEshopOrder.getCustomerAddressid());
            serviceOrderEntity.setCustomerTelephone(orgEshopOrder.getCustomerTelephone());
            serviceOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
            serviceOrderEntity.setDispatchUserId(0L);
            serviceOrderEntity.setCustomerFormatAddress("");
            serviceOrderEntity.setCanModifyGoodsValue(1);
            serviceOrderEntity.setGoodsId(op.getGoodsId());
            serviceOrderEntity.setGoodsName(op.getGoodsName());
            serviceOrderEntity.setGoodsCategory(op.getGoodsCategory());
            serviceOrderEntity.setGoodsType(op.getGoodsType());
            serviceOrderEntity.setCommissionRatio(commissionRatio);
            serviceOrderEntity.setGoodsValue(op.getGoodsValue());
            serviceOrderEntity.setActualPrice(op.getPrice());
            serviceOrderEntity.setPerunit(op.getPerunit());
            serviceOrderEntity.setSpecs(op.getSpecs());
            // Payment per order is goods value times unit price divided by 100 in integer
            // arithmetic; value 3 and price 5000 give 150.
            long goodsPayment = op.getGoodsValue() * op.getPrice() / 100;
            serviceOrderEntity.setPayment(goodsPayment);
            serviceOrderEntity.setPayType(orgEshopOrder.getPayType());
            serviceOrderEntity.setPricePolicy(op.getPricePolicy());
            // The line's total payment is split evenly across its orders with integer division, so
            // a payment of 100 over 3 units gives 33 each and the remainder is not assigned.
            serviceOrderEntity.setActualPayment(op.getPayment() / op.getCount());
            serviceOrderEntity.setDesc1(null);
            serviceOrderEntity.setCreateUserid(0l);
            serviceOrderEntity.setCreateUserType(UserTypeEnum.sys.getIndex());
            serviceOrderEntity.setCreateTime(System.currentTimeMillis());
            serviceOrderEntity.setOrderProgress(Order4ProgressEnum.none.getIndex());
            serviceOrderEntity.setDataFromType(DataFromTypeEnum.localSys.getIndex());
            serviceOrderEntity.setAuditState(AuditStateEnum.None.getIndex());
            serviceOrderEntity.setFinancialAuditState(AuditStateEnum.None.getIndex());
            // A non-null actual payment on the shop order counts as paid, so each new order is
            // marked financially approved at once, with system user 0 as approver.
            if (orgEshopOrder.getActualPayment() != null) {
                serviceOrderEntity.setFinancialAuditState(AuditStateEnum.Pass.getIndex());
                serviceOrderEntity.setFinancialAuditTime(System.currentTimeMillis());
                serviceOrderEntity.setFinancialAuditUser(0L);
                logger.info("电商订单:{} 服务订单{} 已经付款{}", orgEshopOrder.getCode(),
                    serviceOrderEntity.getCode(), orgEshopOrder.getActualPayment());
            }
            serviceOrderEntity.setCreateTime(System.currentTimeMillis());
            serviceOrderEntity.setDesc1(orgEshopOrder.getDesc1());
            // add returns the stored entity, which replaces the local one so the returned list
            // holds what was persisted.
            serviceOrderEntity = _houseWorkerOrderService.add(serviceOrderEntity);
            serviceOrderEntityList.add(serviceOrderEntity);
        }
        return serviceOrderEntityList;
    }

    /**
     * 使用抵扣券
     *
     * @param orgUser
     * @param op
     */
    void useDeductibleCoupon(OrgUserEntity orgUser, OrderProductLinkEntity op) {
        try {
            logger.info("抵扣优惠券 {} {} 优惠券ID:{}", orgUser.getId(), orgUser.getUserName(), op.getGoodsId(),
                op.getGoodsType());
            Preconditions.checkNotNull(op);
            Preconditions.checkNotNull(orgUser);

            if (op.getGoodsType() != GoodsTypeEnum.coupon.getIndex()) {
                return;
            }
            // For coupon lines the goods id is the organisation coupon id.
            OrgCouponEntity orgCoupon = _orgCouponService.get(op.getGoodsId());

            if (orgCoupon == null) {
                logger.error("使用抵扣优惠券 -- 优惠券{} 不存在", op.getGoodsId());
                return;
            }
            ObjMsgResponse msg = new ObjMsgResponse();
            // The user's coupon is found by user id, user type and organisation coupon id; its id
            // is what usedCoupon consumes.
            UserCouponEntity userCouponEntity = _userCouponService.getUserCoupon(orgUser.getId(),
                UserTypeEnum.getUserType(orgUser), orgCoupon.getId());
            // usedCoupon returns null on refusal and fills msg with the reason code and text,
            // which the next branch logs.
            CouponUsedLogEntity logEntity = _userCouponService.usedCoupon(orgUser, userCouponEntity.getId(),
                op.getCount(), UserWealthDoTypeEnum.deductible, msg);
            if (logEntity == null) {
                logger.error("使用抵扣优惠券 --失败 {} {} ", msg.getCode(), msg.getMsg());
                return;
            }
            // The usage log is linked back to the order only after a successful redemption, so it
            // can be traced to the line that caused it.
            logEntity.setOrderId(op.getOrderId());
            logEntity.setOrderType(op.getOrderType());
            _userCouponService.updateUserLog(logEntity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            logger.error("useDeductibleCoupon:{}", JSONObject.toJSONString(op));

        }
    }

    /**
     * 礼包分解
     *
     * @param orgEshopOrder
     * @param orgUser
     */
    void decompositionGiftBag(GiftbagProductInfoEntity giftBag, OrgElectricalOrderEntity orgEshopOrder,
                                     OrgUserEntity orgUser) {

        if (giftBag == null || orgEshopOrder == null || orgUser == null) {
            return;
        }
        logger.info("decompositionGiftBag");
        // Links are read through the cache-backed lookup, so they reflect whatever that cache
        // holds for the bag.
        List<GiftbagPdLinkEntity> goodsLinkList = _giftBagGoodsLinkService.getGoodsFromCache(giftBag.getId());
        if (goodsLinkList == null || goodsLinkList.isEmpty()) {
            return;
        }

        // The delivery address is needed only for area-based pricing; when it is missing, the
        // minimum goods value is used.
        UserAddressEntity userAddress = _userAddressService.get(orgEshopOrder.getCustomerAddressid());

        // Sums the use counts of all links; two links with 2 and 3 uses give 5.
        int totaolCount = 0;
        for (GiftbagPdLinkEntity pdlink : goodsLinkList) {
            totaolCount += pdlink.getTimes();
        }
        // The validity period covers the whole bag: 90 days per total use, so 5 uses give 450
        // days, unless the bag has its own positive effective-day setting, which then applies as a
        // flat number of days.
        Long expirationTime = totaolCount * TimeUnit.DAYS.toMillis(1) * 90;
        if (giftBag.getEffectiveDay() != null && giftBag.getEffectiveDay() > 0) {
            expirationTime = giftBag.getEffectiveDay() * TimeUnit.DAYS.toMillis(1);
        }

        for (GiftbagPdLinkEntity pdlink : goodsLinkList) {
            GoodsInfoEntity goodsInfo = _productService.getGoodsInfo(pdlink.getGoodsId(), pdlink.getGoodsType());
            pdlink.setGoodsName(goodsInfo.getName());
            // Starts from the link's minimum goods value; the multiplication by 1L widens it to
            // long.
            Long goodsValue = pdlink.getMinGoodsValue() * 1L;
            // For area-priced goods the value rises to the customer's settlement area when that is
            // larger; minimum 60 with area 85 gives 85, and minimum 100 with area 85 stays 100.
            if (pdlink.getPricePolicy() == PricePolicyEnum.homeArea.getIndex() && userAddress != null &&
                pdlink.getMinGoodsValue() < userAddress.getSettlementArea()) {
                goodsValue = userAddress.getSettlementArea().longValue();
            }
            UserGiftbagLogEntity bagLog = new UserGiftbagLogEntity();
            bagLog.setUserId(orgUser.getId());
            bagLog.setUserType(UserTypeEnum.wechatUser4Org.getIndex());
            bagLog.setGiftBagId(giftBag.getId());
            bagLog.setFromType(0);
            bagLog.setFromOwnerId(orgEshopOrder.getId());
            bagLog.setFromOwneType(OrderTypeEnum.eshop.getIndex());
            bagLog.setGoodsId(pdlink.getGoodsId());
            bagLog.setGoodsType(pdlink.getGoodsType());
            bagLog.setGoodsCount(pdlink.getTimes());
            bagLog.setGoodsValue(goodsValue);
            bagLog.setPrice(pdlink.getPrice());
            // Log payment is uses times price times value divided by 100; 2 uses at price 500 and
            // value 85 give 850.
            bagLog.setPayment(pdlink.getTimes() * pdlink.getPrice() * goodsValue / 100);
            bagLog.setPerunit(pdlink.getPerunit());
            bagLog.setSpecs(pdlink.getSpecs());
            bagLog.setCreateTime(System.currentTimeMillis());
            _userGiftBagLogService.add(bagLog);
            // The synthetic line is never persisted here; it exists only to feed
            // createServiceOrder, with its count equal to the link's use count.
            OrderProductLinkEntity op = new OrderProductLinkEntity();
            op.setOrderType(OrderTypeEnum.eshop.getIndex());
            op.setOrderId(orgEshopOrder.getId());
            op.setGoodsId(pdlink.getGoodsId());
            op.setGoodsType(pdlink.getGoodsType());
            op.setGoodsName(pdlink.getGoodsName());
            op.setGoodsCategory(goodsInfo.getCategory());
            op.setGoodsValue(goodsValue);
            op.setCount(pdlink.getTimes());
            op.setPayType(orgEshopOrder.getPayType());
            op.setPricePolicy(pdlink.getPricePolicy());
            op.setPrice(pdlink.getPrice());
            op.setPayment(pdlink.getTimes() * pdlink.getPrice() * op.getGoodsValue() / 100);
            op.setPerunit(pdlink.getPerunit());
            op.setSpecs(pdlink.getSpecs());
            // The bag-wide expiration is passed in, so it replaces createServiceOrder's own
            // per-unit calculation for every order produced from this bag.
            createServiceOrder(orgEshopOrder, op, pdlink.getCommissionRatio() / 100, expirationTime);
        }
    }


    private void buyCallback4SaleCount() {

    }

    @Override
    public void buyCallBack4Ok(OrgElectricalOrderEntity orgEshopOrder, OrgUserEntity orgUser) {
        try {

            // Reloads by code within the user's corp so that the data used below is the stored
            // version, not the caller's copy.
            final OrgElectricalOrderEntity eshopOrder = _eshopOrderService.getOrderByCode(orgUser.getCorpId(), orgEshopOrder.getCode());
            List<OrderProductLinkEntity> orderProductList = _orderProductLinkService
                .getOrderProducts(eshopOrder.getId(), OrderTypeEnum.eshop.getIndex());
            logger.info("buyCallBack4Ok:payment:{} - actualPayment:{}", eshopOrder.getPayment(),
                eshopOrder.getActualPayment());
            int totaolCount = 0;
            for (OrderProductLinkEntity pdlink : orderProductList) {
                totaolCount += pdlink.getCount();
                // One async purchase task per line is queued without waiting; it runs
                // independently of the synchronous handling below.
                GoodsBuyOKAsyncImpl buyGoods = new GoodsBuyOKAsyncImpl(pdlink, _goodsLogic);
                GlobalServiceImpl.getIoOperationService().execute(buyGoods);
            }
            for (OrderProductLinkEntity op : orderProductList) {
                try {
                    if (op.getGoodsType() == GoodsTypeEnum.service.getIndex()) {
                        HouseServiceOrderEntity paramCount = new HouseServiceOrderEntity();
                        paramCount.setEorderCode(eshopOrder.getCode());
                        paramCount.setGoodsType(op.getGoodsType());
                        paramCount.setGoodsId(op.getGoodsId());
                        // Service orders already present for this shop code and goods mean the
                        // line was handled by an earlier callback, so it is skipped to avoid
                        // creating duplicate service orders.
                        long scount = _houseWorkerOrderService.count(paramCount);
                        if (scount > 0) {
                            continue;
                        }
                        createServiceOrder(eshopOrder, op, null, null);
                    } else if (op.getGoodsType() == GoodsTypeEnum.giftbag.getIndex()) {
                        GiftbagProductInfoEntity giftBag = _giftBagService.get(op.getGoodsId());
                        decompositionGiftBag(giftBag, eshopOrder, orgUser);
                    } else if (op.getGoodsType() == GoodsTypeEnum.coupon.getIndex()) {
                        useDeductibleCoupon(orgUser, op);
                    }
                    // Activity rewards are checked for every line, whatever its goods type, and
                    // are granted only when the goods belong to an activity.
                    ActivityInfoEntity aInfo = _activityLogic.isGoodsJoinActivity(op.getGoodsId(), op.getGoodsType());
                    if (aInfo != null) {
                        _activityLogic.activityReward(orgUser, aInfo, eshopOrder, op);
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
            // Runs after all lines, so the totals it refreshes include the service orders created
            // above.
            _eshopOrderService.updatePayment4ServiceOrder(eshopOrder.getCorpId(), eshopOrder.getCode());
        } catch (Exception e) {
            GlobalServiceImpl.ErrorLogger.error(e.getMessage(), e);
        }
    }

    @Override
    public boolean comment(UserOrderCommentLogVO vo, OrgUserEntity orgUser, MsgResponse msg) {
        if (vo == null) {
            return false;
        }
        OrderInfoEntity orderInfo = _orderSerivce.getOrder(vo.getOrderId(), vo.getOrderType());
        if (orderInfo == null) {
            msg.setCode(-1L);
            msg.setMsg("订单不存在");
            return false;
        }
        long timeNow = System.currentTimeMillis();
        long userId = orgUser.getId();
        // The commenter is assumed to be a WeChat user unless the entity is a telephone user; the
        // id is the same in both cases.
        int userType = UserTypeEnum.wechatUser4Org.getIndex();
        if (orgUser instanceof OrgUser4TelEntity) {
            userId = orgUser.getId();
            userType = UserTypeEnum.telUser4Org.getIndex();
        }
        // A stored whole-order comment marks the order as already commented, which makes a second
        // submission fail.
        OrderCommentLogEntity mainComment = _commentLogService.getComment(vo.getOrderId(), vo.getOrderType(),
            CommentTypeEnum.all.getIndex());
        if (mainComment != null) {
            msg.setCode(-1L);
            msg.setMsg("您已经评价过");
            return false;
        }
        if (orderInfo instanceof HouseWorkerOrderLinkEntity) {
            Long finishTime = ((HouseWorkerOrderLinkEntity) orderInfo).getCompleteWorkTime();
            // Worker-order comments are accepted only within 12 hours of completion; completed 13
            // hours ago fails, 11 hours ago passes, and a missing completion time imposes no
            // limit.
            if (finishTime != null && (timeNow - finishTime) > TimeUnit.HOURS.toMillis(1) * 12) {
                msg.setCode(-1L);
                msg.setMsg("评价失效，请在服务完成12小时内评价，谢谢！");
                return false;
            }
            logger.info("家政工订单评价");
        } else if (orderInfo instanceof HouseServiceOrderEntity) {
            // Service orders have no completion time of their own here, so the chief worker's link
            // for the same corp and code supplies it.
            HouseWorkerOrderLinkEntity leaderOrder = _orderHouseWorkerLinkService.getCheifWorkerOrder(((HouseServiceOrderEntity) orderInfo).getCorpId(), ((HouseServiceOrderEntity) orderInfo).getCode());
            if (leaderOrder != null) {
                Long leaderFinishTime = leaderOrder.getCompleteWorkTime();
                if (leaderFinishTime != null) {
                    // This path returns code -10 instead of -1, so callers can tell an expired
                    // service-order comment apart.
                    if ((timeNow - leaderFinishTime) > TimeUnit.HOURS.toMillis(1) * 12) {
                        msg.setCode(-10L);
                        msg.setMsg("评价失效，请在服务完成12小时内评价，谢谢！");
                        return false;
                    }
                    logger.warn("订单:{} 完成时间与当前时间的差:{}", orderInfo.getId(), (timeNow - leaderFinishTime));
                } else {
                    logger.warn("订单:{} 没有完成时间", orderInfo.getId());
                }
            } else {
                logger.warn("订单:{} 没有负责人", orderInfo.getId());
            }
            logger.info("服务订单评价");
        }
        vo.setUserId(userId);
        vo.setUserType(userType);
        vo.setUserName(orgUser.getUserName());
        if (orgUser instanceof OrgUser4WechatEntity) {
            vo.setUserHeadimg(orgUser.getHeadImage());
        }
        mainComment = vo.toMainEntity();
        // Comment text is cut to 250 characters by trimString before storage; the same limit is
        // applied to each order copy below.
        mainComment.setComment(HomeKeepingUtils.trimString(vo.getComment(), 250));
        // Only worker-order comments carry the worker's id, name and mobile; service-order main
        // comments leave them empty.
        if (orderInfo instanceof HouseWorkerOrderLinkEntity) {
            HouseWorkerOrderLinkEntity linkEntity = (HouseWorkerOrderLinkEntity) orderInfo;
            mainComment.setHouseWorkerId(linkEntity.getHouseWorkerId());
            mainComment.setHouseWorkerName(linkEntity.getHouseWorkerName());
            mainComment.setHouseWorkerMobile(linkEntity.getHouseWorkerMobile());
        }
        mainComment.setCreateTime(System.currentTimeMillis());
        mainComment = _commentLogService.addComment(mainComment);

        // Sub-entries can point at other orders; each is processed on its own, and a failing or
        // missing sub-order is skipped without undoing the main comment already stored.
        List<OrderCommentLogEntity> subCommentLogList = vo.toSubEntity();
        if (subCommentLogList != null && subCommentLogList.size() > 0) {
            for (OrderCommentLogEntity log : subCommentLogList) {
                try {
                    OrderInfoEntity subOrderInfo = _orderSerivce.getOrder(log.getOrderId(), log.getOrderType());
                    if (subOrderInfo == null) {
                        continue;
                    }
                    if (subOrderInfo instanceof HouseWorkerOrderLinkEntity) {
                        HouseWorkerOrderLinkEntity subLinkEntity = (HouseWorkerOrderLinkEntity) subOrderInfo;
                        log.setHouseWorkerId(subLinkEntity.getHouseWorkerId());
                        log.setHouseWorkerMobile(subLinkEntity.getHouseWorkerMobile());
                        log.setHouseWorkerName(subLinkEntity.getHouseWorkerName());
                    }
                    // Only a whole-order sub-comment writes its score, time and text onto the
                    // sub-order; other comment types are stored as log entries only.
                    if (log.getCommentType() != null && log.getCommentType().intValue() == CommentTypeEnum.all.getIndex()) {
                        subOrderInfo.setCommentScore(log.getScore());
                        subOrderInfo.setCommentTime(System.currentTimeMillis());
                        subOrderInfo.setComment(HomeKeepingUtils.trimString(log.getComment(), 250));
                        _orderSerivce.update(subOrderInfo);
                    }
                    log.setCreateTime(System.currentTimeMillis());
                    _commentLogService.addComment(log);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        // The update is made on the copy from cloneEntityOnlyId carrying the new score, time and
        // text, not on the fully loaded orderInfo.
        OrderInfoEntity clonedOrder = (OrderInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(orderInfo);
        clonedOrder.setCommentScore(vo.getScore());
        clonedOrder.setCommentTime(System.currentTimeMillis());
        clonedOrder.setComment(HomeKeepingUtils.trimString(vo.getComment(), 250));
        _orderSerivce.update(clonedOrder);
        // Fires a global event with code 4099, carrying the order id and its derived order type,
        // after every write has been made.
        _globalService.fire(4099, true,
            new OrderEventBean(orderInfo.getId(), OrderTypeEnum.getType(orderInfo)));
        return true;
    }


    @Override
    public void sendCommentWechatMsg(HouseServiceOrderEntity orderEntity) {
        if (orderEntity == null ||
            orderEntity.getOrderProgress() == null ||
            orderEntity.getId() == null || orderEntity.getId() < 1) {
            return;
        }
        // Reloads the order so the progress and book-time checks use stored values rather than the
        // caller's copy.
        HouseServiceOrderEntity serviceOrder = _houseWorkerOrderService.get(orderEntity.getId());
        if (serviceOrder.getOrderProgress().intValue() != Order4ProgressEnum.finished.getIndex()) {
            logger.error("公司{} 订单号:{}没有完成", serviceOrder.getCorpId(), serviceOrder.getCode());
            return;
        }
        // Book times below 100 count as never booked; createServiceOrder starts orders at 0.
        if (serviceOrder.getBookTime() == null || serviceOrder.getBookTime() < 100) {
            logger.error("公司{} 订单号:{}没预约时间错误", serviceOrder.getCorpId(), serviceOrder.getCode());
            return;
        }
        logger.info("sendCommentWechatMsg3 {}", serviceOrder.getId());
        OrgUserEntity customerUser = _userService
            .getOrgUser(serviceOrder.getCustomerUserId(), serviceOrder.getCustomerUserType());
        if (customerUser == null) {
            logger.error("公司{} 订单号:{} 客服不存在", serviceOrder.getCorpId(), serviceOrder.getCode());
            return;
        }
        // Configuration is read for the customer's corp, and its comment-URL template must be
        // present.
        CorpConfigEntity corpConfig = _corpConfigLogic.getCorpConfig(customerUser.getCorpId());
        if (corpConfig == null) {
            logger.error("公司{} 没有配置", serviceOrder.getCorpId(), serviceOrder.getCode());
            return;
        }
        if (StringUtils.isEmpty(corpConfig.getServiceOrderCommentUrl())) {
            logger.error("公司{} 订单号:{} 客服不存在", serviceOrder.getCorpId(), serviceOrder.getCode());
            return;
        }
        // The id is passed as a string so MessageFormat inserts it verbatim; passed as a number,
        // an id like 12345 would be rendered as "12,345".
        String commentUrl = MessageFormat.format(corpConfig.getServiceOrderCommentUrl(), serviceOrder.getId() + "");
        String customerWeixinId = "";
        String customerOpenId = "";
        if (customerUser instanceof OrgUser4WechatEntity) {
            OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity) customerUser;
            customerWeixinId = wechatUser.getWeixinId();
            customerOpenId = wechatUser.getOpenId();
            // A WeChat customer gets one message, and only when both the WeChat account id and the
            // openId are present.
            if (!StringUtils.isEmpty(customerOpenId) && !StringUtils.isEmpty(customerWeixinId)) {
                ServiceOrderCommentMsg msg = new ServiceOrderCommentMsg(_globalService, customerWeixinId,
                    customerOpenId, commentUrl, serviceOrder);
                GlobalServiceImpl.getMsgDispatcher().put(msg);
            } else {
                logger.error("客户没有微信关联信息:{} {} {} {}", serviceOrder.getCorpId(), serviceOrder.getCode(),
                    customerUser.getUserName(), customerUser.getId());
            }
        } else if (customerUser instanceof OrgUser4TelEntity) {
            OrgUser4TelEntity orgTelUser = (OrgUser4TelEntity) customerUser;
            // A telephone customer is reached through every WeChat user linked to the same
            // telephone in the corp, so one order can produce several messages.
            List<OrgUser4WechatEntity> wechatUserList = _wechatUserService.getUserByLinkTel(orgTelUser.getCorpId(), orgTelUser.getTel());
            if (wechatUserList != null && !wechatUserList.isEmpty()) {
                for (OrgUser4WechatEntity wechatUser : wechatUserList) {

                    ServiceOrderCommentMsg msg = new ServiceOrderCommentMsg(_globalService, wechatUser.getWeixinId(),
                        wechatUser.getOpenId(), commentUrl, serviceOrder);
                    GlobalServiceImpl.getMsgDispatcher().put(msg);
                }
            } else {
                logger.info("corp:{}, tel:{} 没有绑定微信用户", orgTelUser.getCorpId(), orgTelUser.getTel());
            }
        } else {
            logger.error("公司{} 订单号:{} 不支持的客户类型:{}", serviceOrder.getCorpId(), serviceOrder.getCode(),
                customerUser.getClass().getName());
        }
    }


    /**
     * 完成预约下单 ,发红包
     *
     * @param order
     */
    @Override
    public void bookServiceOrderRewardFromWechat(HouseServiceOrderEntity order) {
        if (order == null) {
            return;
        }
        try {

            long timeNow = System.currentTimeMillis();
            // Both bounds are parsed on every call; outside the window the method returns before
            // any lookup.
            long beginTime = TimeUtils.getYMDHMTime("2019-01-14 00:00:01");
            long endTime = TimeUtils.getYMDHMTime("2019-04-30 23:59:59");
            if (timeNow < beginTime) {
                return;
            }
            if (timeNow > endTime) {
                return;
            }

            CorpInfoEntity corpInfo = _orgService.getCorpInfo(order.getCorpId());
            if (StringUtils.isEmpty(corpInfo.getWechatAppId())) {
                logger.info("corp {} wechatApp is null", corpInfo.getName());
                return;
            }

            // Locks on an object keyed by order code, so concurrent calls for the same order run
            // the duplicate check and the payout one at a time; different orders do not block each
            // other.
            synchronized (_globalService.getLockObj("bookServiceOrderReward" + order.getCode())) {
                if (order.getBookFrom() == null) {
                    return;
                }
                if (order.getBookFrom().intValue() != PlatformTypeEnum.wechat.getIndex()) {
                    return;
                }
                if (order.getOrderProgress() == null) {
                    return;
                }
                if (order.getOrderProgress().intValue() != Order4ProgressEnum.finished.getIndex()) {
                    return;
                }
                String wechatAppId = "";
                String userOpenId = "";
                String userIp = "";
                // Telephone customers are paid through the first WeChat user bound to that
                // telephone under the corp's app; other customer types leave the ids empty and are
                // rejected below.
                if (order.getCustomerUserType() == UserTypeEnum.telUser4Org.getIndex()) {
                    OrgUser4TelEntity orgUser = _orgUser4TelService.get(order.getCustomerUserId());
                    List<OrgUser4WechatEntity> wechatUserList = _wechatUserService
                        .getUserByBindTel(order.getCorpId(), corpInfo.getWechatAppId(), orgUser.getTel());
                    if (wechatUserList == null || wechatUserList.isEmpty()) {
                        logger.warn("用户2 {} {} 没有绑定微信，无法发送红包", orgUser.getTel(), orgUser.getUserName());
                        return;
                    }
                    userOpenId = wechatUserList.get(0).getOpenId();
                    wechatAppId = wechatUserList.get(0).getWeixinId();
                    userIp = wechatUserList.get(0).getLastIp();
                } else if (order.getCustomerUserType() == UserTypeEnum.wechatUser4Org.getIndex()) {
                    OrgUser4WechatEntity wechatUser = (OrgUser4WechatEntity) _wechatUserService
                        .get(order.getCustomerUserId());
                    wechatAppId = wechatUser.getWeixinId();
                    userOpenId = wechatUser.getOpenId();
                    userIp = wechatUser.getLastIp();
                }
                if (StringUtils.isEmpty(userOpenId) || StringUtils.isEmpty(wechatAppId)) {
                    logger.warn("订单{}用户没有绑定微信，无法发送红包", order.getCode());
                    return;
                }
                // When no last-seen IP is recorded, a fixed default address is passed to the
                // payout call instead.
                if (StringUtils.isEmpty(userIp)) {
                    userIp = "127.0.0.1";
                }
                // An existing red-packet log for this service order means the payout already
                // happened, so the method returns; because this check runs inside the lock, two
                // calls cannot both pass it.
                List<OrderValueAddedLogEntity> logList = _orderValueAddedLogService.getLogList(order.getId(),
                    OrderTypeEnum.service.getIndex(), OrderValueAddedTypeEnum.redPackets4bookFromWechat.getIndex());
                if (logList != null && logList.size() > 0) {
                    logger.info("订单:{}已经发送过红包", order.getCode());
                    return;
                }
                OrderValueAddedLogEntity orderValueAddedLog = new OrderValueAddedLogEntity();
                orderValueAddedLog.setCorpId(order.getCorpId());
                orderValueAddedLog.setOrderId(order.getId());
                orderValueAddedLog.setOrderType(OrderTypeEnum.getType(order));
                orderValueAddedLog.setCreateTime(System.currentTimeMillis());
                orderValueAddedLog.setCustomerUserId(order.getCustomerUserId());
                orderValueAddedLog.setCustomerUserType(order.getCustomerUserType());
                orderValueAddedLog.setCustomerUserIp(userIp);
                orderValueAddedLog.setPayType(PayTypeEnum.PAY_WEIXIN.getIndex());
                orderValueAddedLog.setActualPayMoney(0L);
                orderValueAddedLog.setPayMoney(100L);
                orderValueAddedLog
                    .setValueAddedType(OrderValueAddedTypeEnum.redPackets4bookFromWechat.getIndex());
                // The trade number is a 19-character generated id followed by the formatted
                // current date, and it is stored on the log before sending so that the payout can
                // be matched to this entry.
                String outTrade = IdGen.uuid19() + HomeKeepingUtils.formatYMDTime(System.currentTimeMillis());
                orderValueAddedLog.setPayTradeNo(outTrade);
                orderValueAddedLog.setPayOrderType(OrderTypeEnum.wechatRedPackets.getIndex());
                // The log is saved before the payout call, so an attempt is recorded even if the
                // call fails; the update afterwards sets success or failure.
                orderValueAddedLog = _orderValueAddedLogService.save(orderValueAddedLog);
                String sendName = "示例商户";
                String wishing = "恭喜发财，大吉大利";
                String actName = "微信预约送红包活动";
                String remark = "微信预约服务,完成订单后送红包";
                boolean isok = _globalService.giveUserWechatRedPk(wechatAppId, userOpenId,
                    orderValueAddedLog.getPayTradeNo(), sendName, 1.0, wishing, userIp, actName, remark);
                if (isok) {
                    orderValueAddedLog.setPayStatus(OrderPayStatusEnum.PAY_SUCCESS.getIndex());
                } else {
                    orderValueAddedLog.setPayStatus(OrderPayStatusEnum.PAY_FAIL.getIndex());
                }
                _orderValueAddedLogService.update(orderValueAddedLog);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * Removes shop orders that are still unpaid more than 24 hours after creation, along with the
     * service orders under their code. 0 and 50 are passed as paging arguments, so each run
     * handles one batch and leaves the rest for later runs.
     */
    void checkElectricalOrder4PayStatus() {

        long timeNow = System.currentTimeMillis();
        long distanceT = TimeUnit.HOURS.toMillis(1) * 24;
        Wheres wheres = Wheres.where()
            .lt("createTime", timeNow - distanceT)
            .equal("payStatus", OrderPayStatusEnum.PAY_NOTPAY.getIndex());
        List<OrgElectricalOrderEntity> lists = _eshopOrderService.findOrdersBySql(wheres, 0, 50);
        if (lists == null || lists.size() < 1) {
            logger.info("检查电商订单:没有未付款后24小时的订单");
            return;
        }
        for (OrgElectricalOrderEntity eorder : lists) {
            // Service orders are found by corp and shop-order code with the two optional filters
            // left null, then deleted before their parent shop order.
            List<HouseServiceOrderEntity> serviceOrderList = _houseWorkerOrderService
                .getOrderListByEshopCode(eorder.getCorpId(), eorder.getCode(), null, null);
            if (serviceOrderList != null) {
                for (HouseServiceOrderEntity sOrder : serviceOrderList) {
                    _houseWorkerOrderService.delete(sOrder.getId());
                }
            }
            _eshopOrderService.delete(eorder.getId());
        }
    }

    /**
     * Scheduled wrapper that calls back into the owning instance's cleanup method.
     */
    private static class CheckElectricalOrderThread implements Runnable {

        OrderAppLogicImpl _selfService;

        public CheckElectricalOrderThread(OrderAppLogicImpl service) {
            this._selfService = service;
        }

        @Override
        public void run() {
            // Every exception from a run is caught and printed here, so a failure in one run does
            // not escape into the scheduler, and the log line below is written after each run.
            try {
                this._selfService.checkElectricalOrder4PayStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            logger.info("检查电商订单的支付情况");
        }
    }
}
