/*
 * Serves customer-service operations on top of the complaints-log mapper base: it logs orders
 * placed by staff, clones orders, books phone orders through the remote core-order service,
 * cancels orders, and replaces the product lines of an unshipped order. Booking runs in a fixed
 * order. It validates the view, then upserts the phone user, then the shop user and the parent-org
 * user, then their addresses, then checks products, and only then sends the remote request.
 * Changing an order builds its new lines with createTelOrderProduct, which prices each line by
 * consumer type and fills pickup details through validateOrderPickAddress. Failures are reported
 * by setting a code and text on the caller's MsgResponse and returning null or false.
 */
package com.obbedex.webapi.module.kf.logic.impl;

import com.beust.jcommander.internal.Maps;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.data.center.zeroc.core.centerCore.ETelOrderRequest;
import com.obbedex.data.center.zeroc.core.centerCore.Product4Order;
import com.obbedex.data.center.zeroc.core.centerCore.ZerocResponse;
import com.obbedex.walnut.basicservice.common.constants.ConsumerTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.GoodsTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.OrderProgressEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.PickupWayEnum;
import com.obbedex.walnut.basicservice.common.constants.SexTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.UserWealthDoTypeEnum;
import com.obbedex.walnut.basicservice.common.support.MyListener;
import com.obbedex.walnut.basicservice.common.support.Param;
import com.obbedex.walnut.basicservice.common.utils.GeoUtils;
import com.obbedex.walnut.basicservice.common.utils.MySQLUtil;
import com.obbedex.walnut.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.product.entity.BrandEntity;
import com.obbedex.walnut.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.obbedex.walnut.basicservice.module.user.entity.OrgUser4TelephoneEntity;
import com.obbedex.walnut.basicservice.module.user.entity.OrgUserAddressEntity;
import com.obbedex.walnut.basicservice.module.user.entity.TelephoneUserInfoEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;
import com.obbedex.webapi.module.eshop.order.logic.IOrderProductLogic;
import com.obbedex.webapi.module.eshop.order.logic.IShopOrderLogic;
import com.obbedex.webapi.module.kf.entity.KFBookOrderLogEntity;
import com.obbedex.webapi.module.kf.entity.KFComplaintsLogEntity;
import com.obbedex.webapi.module.kf.logic.IKFLogic;
import com.obbedex.webapi.module.kf.mapper.IKFBookOrderLogMapper;
import com.obbedex.webapi.module.kf.mapper.IKFComplaintsLogMapper;
import com.obbedex.webapi.module.kf.mapper.IKFComplaintsTypeMapper;
import com.obbedex.webapi.module.kf.vo.KFOrderProductView;
import com.obbedex.webapi.module.kf.vo.KfOrderView;
import com.obbedex.webapi.module.yiyun.response.YiyunResponse;
import com.obbedex.webbase.api.factory.ExecutorFactory;
import com.obbedex.webbase.api.response.MsgResponse;
import com.obbedex.webbase.api.zeroc.ZerocCenterRPCClient;
import com.obbedex.webbase.common.mapper.MapperDao;
import com.obbedex.webbase.module.org.address.logic.IOrgUserAddressLogic;
import com.obbedex.webbase.module.org.corp.logic.ICorpInfoLogic;
import com.obbedex.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.webbase.module.product.logic.IBrandLogic;
import com.obbedex.webbase.module.product.logic.IOrgProductLogic;
import com.obbedex.webbase.module.user.common.logic.IOrgUser4TelephoneLogic;
import com.obbedex.webbase.module.user.common.logic.ITelephoneUserLogic;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KFLogicImpl extends MapperDao<KFComplaintsLogEntity> implements IKFLogic {
    protected static final Logger logger = LoggerFactory.getLogger(KFLogicImpl.class);

    @Inject
    IKFComplaintsLogMapper _kfLogMapper;

    @Inject
    IKFComplaintsTypeMapper _complaintsTypeMapper;

    @Inject
    IKFBookOrderLogMapper _kfBookOrderLogMapper;

    @Inject
    ITelephoneUserLogic _telephoneUserService;

    @Inject
    IShopLogic _shopLogic;

    @Inject
    ICorpInfoLogic _corpInfoLogic;

    /**
     * Used by bookkforder to upsert shop and parent-org users; changeShopOrderProduct looks users
     * up through the second field of the same type below.
     */
    @Inject
    IOrgUser4TelephoneLogic _orgTelUserLogic;

    @Inject
    ZerocCenterRPCClient _zerocCenterRPCService;

    @Inject
    IBrandLogic _brandLogic;


    @Inject
    IShopOrderLogic _shopOrderLogic;

    @Inject
    IOrderProductLogic _orderProductLogic;

    @Inject
    IOrgUser4TelephoneLogic _orgUser4TelLogic;

    @Inject
    private IOrgProductLogic _orgProductLogic;

    @Inject
    private IOrgUserAddressLogic _orgUserAddressLogic;

    /**
     * Passes the complaints-log mapper and entity class to MapperDao so inherited data methods
     * work on KFComplaintsLogEntity.
     */
    @Inject
    public KFLogicImpl(IKFComplaintsLogMapper mapper) {
        super(mapper, KFComplaintsLogEntity.class);
    }

    @Override
    public IKFComplaintsTypeMapper getComplaintsTypeMapper() {
        return _complaintsTypeMapper;
    }

    @Override
    public IKFComplaintsLogMapper getComplaintsLogMapper() {
        return _kfLogMapper;
    }

    @Override
    public IKFBookOrderLogMapper getKfBookOrderLogMapper() {
        return _kfBookOrderLogMapper;
    }

    @MyListener(value = 1, subStr = "")
    public void eventTest(Param param) {
        logger.info("test event");
    }

    //异步记录客服下单日志
    @Override
    public void kfBookOrderLog(Integer orgtype, Long orgId, Long kfUserId, String kfUserName, String orderCode) {
        // Any missing argument makes the call a silent no-op, so the caller gets no signal that
        // nothing was logged.
        if (orgtype == null || orgId == null || kfUserId == null || StringUtils.isEmpty(kfUserName) || StringUtils.isEmpty(orderCode)) {
            return;
        }
        // Taken before handing off to the executor so the record keeps the time of the call, not
        // the time the task happens to run.
        final Long timeNow = System.currentTimeMillis();
        // Runs on the shared executor, so the caller returns before the row is saved and save
        // order across calls is not guaranteed.
        ExecutorFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    KFBookOrderLogEntity log = new KFBookOrderLogEntity();
                    log.setOrgId(orgId);
                    log.setOrgType(orgtype);
                    log.setKfUserName(kfUserName);
                    log.setKfUserId(kfUserId);
                    log.setOrderCode(orderCode);
                    log.setCreateTime(timeNow);
                    _kfBookOrderLogMapper.save(log);
                } catch (Exception ex) {
                }
            }
        });

    }

    @Override
    public ShopOrderEntity cloneOrder(ShopOrderEntity order) {
        if (order == null) {
            return null;
        }
        // Returns null both for null input and when the utility yields no copy, so callers must
        // null-check either way.
        ShopOrderEntity cloneOrder = (ShopOrderEntity) MySQLUtil.cloneEntity(order);
        if (cloneOrder == null) {
            return null;
        }
        // Clearing id and code lets the copy be stored as a new order with its own code, and
        // status and progress restart from 0 and None.
        cloneOrder.setId(null);
        cloneOrder.setCode(null);
        cloneOrder.setCreateTime(System.currentTimeMillis());
        cloneOrder.setNstatus(0);
        cloneOrder.setProgressStatus(OrderProgressEnum.None.getCode());
        return cloneOrder;
    }

    @Override
    public ZerocResponse bookkforder(KfOrderView orderView, MsgResponse msg) {
        // Errors from here on use code -1 plus a message in msg and return null; the caller must
        // check msg when it receives null.
        if (orderView.getProducts().size() < 1) {
            msg.setCode(-1L);
            msg.setMsg("请选择产品");
            return null;
        }
        if (StringUtils.isEmpty(orderView.getTelephone())
                || StringUtils.isEmpty(orderView.getProvince())
                || StringUtils.isEmpty(orderView.getCity())
                || StringUtils.isEmpty(orderView.getDistrict())
                || StringUtils.isEmpty(orderView.getAddress())
                || StringUtils.isEmpty(orderView.getFormatAddress())
                || StringUtils.isEmpty(orderView.getNickName())
                || orderView.getLng() == null
                || orderView.getLat() == null) {
            msg.setCode(-1L);
            msg.setMsg("客户信息不全");
            return null;
        }

        // When the sex value yields no enum constant, it falls back to UNKOWN so the index written
        // to the user and the order is always set.
        SexTypeEnum sexType = SexTypeEnum.valueOf(orderView.getSex());
        if (sexType == null) {
            sexType = SexTypeEnum.UNKOWN;
        }
        // Only shop orders are accepted; the org id is then loaded as a shop and its appid and
        // code feed the remote order.
        if (orderView.getOrgType() != OrgTypeEnum.shop.getIndex()) {
            msg.setCode(-1L);
            msg.setMsg("目前仅支持门店");
            return null;
        }
        ShopInfoEntity shop = (ShopInfoEntity) _shopLogic.get(orderView.getOrgId());
        if (shop == null) {
            msg.setCode(-1L);
            msg.setMsg("门店不存在");
            return null;
        }
        // Coordinates are scaled by GeoUtils.SCALE and rounded to long for storage; the same
        // conversion is repeated for the remote request further down.
        long lat = Math.round(orderView.getLat() * GeoUtils.SCALE);
        long lng = Math.round(orderView.getLng() * GeoUtils.SCALE);
        //更新用户
        TelephoneUserInfoEntity telUser = new TelephoneUserInfoEntity();
        telUser.setTelephone(orderView.getTelephone());//电话
        telUser.setNickName(orderView.getNickName());
        telUser.setSurname(orderView.getSurname());
        telUser.setCountry("中国");
        telUser.setCity(orderView.getCity());
        telUser.setProvince(orderView.getProvince());
        telUser.setDistrict(orderView.getDistrict());
        telUser.setNickName(orderView.getNickName());
        telUser.setSex(sexType.getIndex());
        telUser.setCreateTime(System.currentTimeMillis());
        // Upserts the phone user; the org user and addresses below read telUser's id and telephone
        // after this call, so it must stay first.
        _telephoneUserService.updateUser(telUser);

        //更新组织用户
        OrgUser4TelephoneEntity shopTelUser = new OrgUser4TelephoneEntity();
        shopTelUser.setOrgId(orderView.getOrgId());
        shopTelUser.setOrgType(OrgTypeEnum.shop.getIndex());
        shopTelUser.setTelephoneUserid(telUser.getId());
        shopTelUser.setTelephone(telUser.getTelephone());
        shopTelUser.setNickName(shopTelUser.getNickName());
        shopTelUser.setSex(telUser.getSex());
        shopTelUser.setSurname(telUser.getSurname());
        shopTelUser.setProvince(orderView.getProvince());
        shopTelUser.setCity(orderView.getCity());
        shopTelUser.setDistrict(orderView.getDistrict());
        shopTelUser.setConsumerType(ConsumerTypeEnum.normal.getIndex());
        shopTelUser.setNstatus(0);
        shopTelUser.setCreateTime(System.currentTimeMillis());
        if (StringUtils.isNotEmpty(orderView.getNickName())) {
            shopTelUser.setNickName(orderView.getNickName());
        }
        //更新门店用户
        _orgTelUserLogic.updateUser(shop.getId(), OrgTypeEnum.shop.getIndex(), shopTelUser);
        //更新源组织用户

        if (shop.getOrgId() != null && shop.getOrgType() != null) {
            _orgTelUserLogic.updateUser(shop.getOrgId(), shop.getOrgType(), shopTelUser);
        }
        //更新用户地址
        OrgUserAddressEntity userAddress = new OrgUserAddressEntity();
        userAddress.setOrgId(shop.getId());
        userAddress.setOrgType(OrgTypeEnum.shop.getIndex());
        userAddress.setUserId(telUser.getId());
        userAddress.setUserType(UserTypeEnum.tel.getIndex());
        userAddress.setTelephone(telUser.getTelephone());
        userAddress.setSex(telUser.getSex());
        userAddress.setName(telUser.getNickName());
        userAddress.setSurname(telUser.getSurname());
        userAddress.setCountry("中国");
        userAddress.setProvince(orderView.getProvince());
        userAddress.setCity(orderView.getCity());
        userAddress.setDistrict(orderView.getDistrict());
        userAddress.setAddress(orderView.getAddress());
        userAddress.setSniper(orderView.getSniper());
        userAddress.setTitle(orderView.getTitle());
        userAddress.setDistrictId(0L);
        userAddress.setLat(lat);
        userAddress.setLng(lng);
        userAddress.setNstatus(0);
        if (StringUtils.isEmpty(orderView.getFormatAddress())) {
            // Fallback that joins province, city, district and street with no separators when no
            // formatted address was given.
            userAddress.setFormatAddress(orderView.getProvince() + orderView.getCity() + orderView.getDistrict() + orderView.getAddress());
        } else {
            userAddress.setFormatAddress(orderView.getFormatAddress());
        }

        userAddress.setCreateTime(System.currentTimeMillis());
        userAddress.setUpdateTime(System.currentTimeMillis());
        _orgUserAddressLogic.updateUserAddress(shopTelUser, userAddress);
        if (shop.getOrgId() != null && shop.getOrgType() != null) {
            // Clears any id the first save left on the entity, so the parent org gets its own
            // address record rather than overwriting the shop's.
            userAddress.setId(null);
            userAddress.setOrgId(shop.getOrgId());
            userAddress.setOrgType(shop.getOrgType());
            _orgUserAddressLogic.updateUserAddress(shopTelUser, userAddress);
        }
        //create order
        //check product
        Map<Long, Product4Order> product4OrderList = Maps.newHashMap();
        List<KFOrderProductView> pdlist = orderView.getProducts();
        for (KFOrderProductView pd : pdlist) {
            // Counts of zero or less are rejected, and the whole booking stops at the first bad
            // line.
            if (pd.getCount() < 1) {
                msg.setCode(-1L);
                msg.setMsg(pd.getName() + " 产品数量不能小于0");
                return null;
            }
            OrgProductEntity shopProduct = (OrgProductEntity) _orgProductLogic.get(pd.getProductId());
            if (shopProduct == null) {
                msg.setCode(-1L);
                msg.setMsg(pd.getName() + " 产品不存在");
                return null;
            }
            // A second line for the same product id is rejected instead of merged; for example two
            // lines of product 7 with counts 1 and 2 fail rather than become count 3.
            if (product4OrderList.get(pd.getProductId()) == null) {
                Product4Order orderPD = new Product4Order(pd.getProductId(), pd.getCount());
                product4OrderList.put(pd.getProductId(), orderPD);
            } else {
                msg.setCode(-1L);
                msg.setMsg(pd.getName() + " 产品重复，请删除其中一条");
                return null;
            }
        }
        Calendar _calendar = Calendar.getInstance();
        // Builds the suffix from the year, the raw Calendar.MONTH value (zero-based), day, hour
        // and minute; each field is left-padded with spaces to its width, not with zeros.
        String orderextendId = String.format("%4d%2d%2d%2d%2d", _calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH), _calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.MINUTE));
        //zeroc 下单
        ETelOrderRequest telOrder = new ETelOrderRequest();
        // The shop's appid identifies the caller to the core service, and the org id is sent as
        // both the third-party id and the shop id.
        telOrder.appkey = shop.getAppid();
        telOrder.thirdpartyId = orderView.getOrgId();
        // The third-party order key is the customer's telephone followed by the minute-level time
        // suffix.
        telOrder.thirdpartyOrder = orderView.getTelephone() + orderextendId;
        telOrder.shopId = orderView.getOrgId();
        telOrder.shopCode = shop.getCode();
        telOrder.userTel = orderView.getTelephone();
        telOrder.surname = orderView.getSurname();
        telOrder.sex = sexType.getIndex();
        telOrder.province = orderView.getProvince();
        telOrder.city = orderView.getCity();
        telOrder.address = orderView.getAddress();
        telOrder.district = orderView.getDistrict();

        telOrder.lat = Math.round(orderView.getLat() * GeoUtils.SCALE);
        telOrder.lng = Math.round(orderView.getLng() * GeoUtils.SCALE);

        // The array follows HashMap iteration order, not the order the products were entered.
        telOrder.shopProductList = product4OrderList.values().toArray(new Product4Order[0]);
        // Fixed channel tag marking the order as coming from the call center; the description
        // field is passed as the order remarks.
        telOrder.channel = "fromcallcenter";
        telOrder.remarks = orderView.getDesc1();
        // The remote response is returned as-is; success or failure inside it is left to the
        // caller, and msg is not set on this path.
        ZerocResponse telResponse = this._zerocCenterRPCService.getCoreOrderPrx().bookOrderFromCallCenter(telOrder);

        YiyunResponse yiResponse = new YiyunResponse();
        yiResponse.setOrderCode(telResponse.order);
        return telResponse;
    }

    @Override
    public ZerocResponse cancelOrder(String ordercode, int orgtype, int refound) {
        // Passes the order code, org type and refund flag straight to the core service and returns
        // its response unchanged.
        ZerocResponse response = _zerocCenterRPCService.getCoreOrderPrx().cancelOrder(ordercode, orgtype, refound);
        return response;
    }

    @Override
    public OrderProductEntity createTelOrderProduct(ShopOrderEntity order, OrgProductEntity product, int count, OrgUser4TelephoneEntity shopuser) {
        // Builds an unsaved order line; the caller persists it, and the quantity, price and pickup
        // data are all set here from the product and customer.
        OrderProductEntity entity = new OrderProductEntity();
        entity.setOrgId(order.getOrgId());
        entity.setOrgType(OrgTypeEnum.shop.getIndex());
        entity.setOrderCode(order.getCode());
        entity.setCreateTime(System.currentTimeMillis());
        entity.setUserDoType(UserWealthDoTypeEnum.buy.getIndex());
        entity.setCustomerId(shopuser.getTelephoneUserid());
        entity.setCustomerType(UserTypeEnum.tel.getIndex());
        entity.setGoodsId(product.getId());
        entity.setGoodsType(GoodsTypeEnum.orgProduct.getIndex());
        entity.setGoodsName(product.getName());
        entity.setGoodsHeadImg(product.getHeadImg());
        // Set from the product first, then overwritten along with name and image only if a
        // positive brand id loads a brand.
        entity.setBrandId(product.getBrandId());
        entity.setProductRegion(product.getProductRegion());
        entity.setIsRecycled(product.getIsRecycled());
        entity.setWeight(product.getWeight());
        entity.setExpiryDate(product.getExpiryDate());
        entity.setPrice(product.getPrice());
        entity.setPickupWay(product.getPickupWay());
        entity.setExpressWay(product.getExpressWay());
        //品牌
        BrandEntity brand = null;
        if (product.getBrandId() != null && product.getBrandId() > 0) {
            brand = (BrandEntity) _brandLogic.get(product.getBrandId());
        }
        if (brand != null) {
            entity.setBrandId(brand.getId());
            entity.setBrandName(brand.getName());
            entity.setBrandHeadimg(brand.getHeadImg());
        }
        entity.setPerunit(product.getPerunit());
        entity.setSpecs(product.getSpecs());
        // Price depends on consumer type: wholesalers get salesPrice, business gets businessPrice,
        // and normal, null or any other type gets the list price.
        Long price = product.getPrice();
        if (shopuser.getConsumerType() != null) {
            if (shopuser.getConsumerType() == ConsumerTypeEnum.wholesalers.getIndex()) {
                price = product.getSalesPrice();
            } else if (shopuser.getConsumerType() == ConsumerTypeEnum.normal.getIndex()) {
                price = product.getPrice();
            } else if (shopuser.getConsumerType() == ConsumerTypeEnum.business.getIndex()) {
                price = product.getBusinessPrice();
            }
        }
        // A missing or non-positive price becomes 10000; for example a business customer whose
        // product has no businessPrice is charged 10000 per unit.
        if (price == null || price <= 0) {
            price = 10000L;
        }
        entity.setPrice(price);
        entity.setCount(count);
        // Called last so the pickup way copied from the product is in place; this can throw a
        // RuntimeException when the pickup target is missing.
        validateOrderPickAddress(entity, shopuser);
        return entity;
    }

    /**
     * Fills the pickup person and address on the line according to its pickup way, loading a shop,
     * a user address or a corp record by the pickupAddress id.
     */
    private void validateOrderPickAddress(OrderProductEntity entity, OrgUser4TelephoneEntity shopuser) {
        Long address = entity.getPickupAddress();
        Integer pickupWay = entity.getPickupWay();
        // A null pickup way is treated as 2, and that value is then matched against the enum
        // indexes below.
        if (pickupWay == null) {
            pickupWay = 2;
        }
        if (pickupWay == PickupWayEnum.shop.getIndex()) {
            // For shop pickup, a missing or non-positive address id falls back to the customer's
            // org id, and the resolved id is written back to the line.
            if (address == null || address < 1) {
                address = shopuser.getOrgId();
            }
            entity.setPickupAddress(address);//发货地址门店
            //获取门店地址
            ShopInfoEntity shopAddress = (ShopInfoEntity) _shopLogic.get(address);
            // An unknown shop aborts the whole line build with an unchecked exception instead of a
            // msg code.
            if (shopAddress == null) {
                throw new RuntimeException("门店地址不存在");
            }
            entity.setPickupUserName(shopAddress.getName());
            entity.setPickupUserId(shopAddress.getId());
            entity.setPickupUserTelephone(shopAddress.getLinkTelephone());
            entity.setPickupAddressProvince(shopAddress.getProvince());
            entity.setPickupAddressCity(shopAddress.getCity());
            entity.setPickupAddressDistrict(shopAddress.getDistrict());
            entity.setPickupAddressTitle(shopAddress.getTitle());
            entity.setPickupAddressStreet(shopAddress.getSniper());
            entity.setPickupAddressDetail(shopAddress.getAddress());
            entity.setPickupAddressLat(shopAddress.getLat());
            entity.setPickupAddressLng(shopAddress.getLng());
        } else if (pickupWay == PickupWayEnum.myself.getIndex()) {
            // Self pickup uses the pickupAddress id as an org-user address id, with no fallback
            // when it is null.
            OrgUserAddressEntity pickupAddress = (OrgUserAddressEntity) _orgUserAddressLogic.get(address);
            if (pickupAddress == null) {
                throw new RuntimeException("取货地址不存在");
            }
            entity.setPickupAddressLat(pickupAddress.getLat());
            entity.setPickupAddressLng(pickupAddress.getLng());
            entity.setPickupUserName(pickupAddress.getName());
            entity.setPickupUserId(pickupAddress.getId());
            entity.setPickupUserTelephone(pickupAddress.getTelephone());
            entity.setPickupAddressProvince(pickupAddress.getProvince());
            entity.setPickupAddressCity(pickupAddress.getCity());
            entity.setPickupAddressDistrict(pickupAddress.getDistrict());
            entity.setPickupAddressTitle(pickupAddress.getTitle());
            entity.setPickupAddressStreet(pickupAddress.getSniper());
            entity.setPickupAddressDetail(pickupAddress.getAddress());
        } else if (pickupWay == PickupWayEnum.corp.getIndex()) {
            // Corp pickup uses the same id field as a corp id.
            CorpInfoEntity corpInfo = (CorpInfoEntity) _corpInfoLogic.get(address);
            if (corpInfo == null) {
                throw new RuntimeException("取货地址不存在");
            }
            entity.setPickupUserName(corpInfo.getName());
            entity.setPickupUserId(corpInfo.getId());
            entity.setPickupUserTelephone(corpInfo.getLinkTelephone());
            entity.setPickupAddressDetail(corpInfo.getAddress());
            entity.setPickupAddressProvince(corpInfo.getProvince());
            entity.setPickupAddressCity(corpInfo.getCity());
            entity.setPickupAddressDistrict(corpInfo.getDistrict());
            entity.setPickupAddressTitle(corpInfo.getTitle());
            entity.setPickupAddressStreet(corpInfo.getSniper());
            entity.setPickupAddressLat(corpInfo.getLat());
            entity.setPickupAddressLng(corpInfo.getLng());
        } else if (pickupWay == PickupWayEnum.virtual.getIndex()) {
            //取货人不存在
        }
    }

    //修改订单
    @Override
    public boolean changeShopOrderProduct(KfOrderView orderView, MsgResponse msg) throws Exception {
        String orderCode = orderView.getOrderCode();
        // Only corp callers may edit; failures below use code -20 and return false.
        if (orderView.getOrgType() != OrgTypeEnum.corp.getIndex()) {
            msg.setCode(-1L);
            msg.setMsg("你不是公司用户，无法使用");
            return false;
        }
        //检查订单是否存在
        ShopOrderEntity shopOrder = _shopOrderLogic.getByOrderCode(orderCode);
        if (shopOrder == null) {
            msg.setCode(-20L);
            msg.setMsg("订单不存在");
            return false;
        }
        //检查订单用户是否存在
        Long customerUserId = shopOrder.getCustomerId();
        Integer customerUserType = shopOrder.getCustomerType();
        // The customer is looked up as a user of the order's own org, by the customer id stored on
        // the order.
        OrgUser4TelephoneEntity shopuser = _orgUser4TelLogic.getShopUser(shopOrder.getOrgId(), customerUserId);
        if (shopuser == null) {
            msg.setCode(-20L);
            msg.setMsg(shopOrder.getCustomerName() + " 客户不存在");
            return false;
        }
        Integer progressStatus = shopOrder.getProgressStatus();
        // Editing is allowed only while progress is null or NONE_SHIPPED; any later stage blocks
        // product changes.
        if (progressStatus != null && progressStatus != OrderProgressEnum.NONE_SHIPPED.getCode()) {
            //已经发货,无法在修改产品
            msg.setCode(-20L);
            msg.setMsg("订单已经派发,无法修改订单的产品");
            return false;
        }
        // The new description is kept even when no products are given; that case saves only this
        // change.
        shopOrder.setDesc1(orderView.getDesc1());
        //产品ID列表
        Map<Long, OrgProductEntity> shopProdoctList = Maps.newHashMap();
        //修改后的产品
        List<KFOrderProductView> newOrderProductViewList = orderView.getProducts();
        if (newOrderProductViewList != null && newOrderProductViewList.size() > 0) {
            //验证所有产品的合法性
            for (KFOrderProductView orderProductView : newOrderProductViewList) {
                if (orderProductView.getProductType() != GoodsTypeEnum.orgProduct.getIndex()) {
                    msg.setCode(-20L);
                    msg.setMsg("订单的产品类型不对");
                    return false;
                }
                if (orderProductView.getCount() < 1) {
                    msg.setCode(-20L);
                    msg.setMsg(orderProductView.getName() + " 产品数量不能小于0");
                    return false;
                }
                //检查产品是否存在;
                OrgProductEntity product = (OrgProductEntity) _orgProductLogic.get(orderProductView.getProductId());
                if (product == null) {
                    msg.setCode(-20L);
                    msg.setMsg("订单的产品不存在");
                    return false;
                }
                // Keyed by product id, so repeated ids collapse here, but the build loop below
                // still makes one order line per view entry.
                shopProdoctList.put(product.getId(), product);
            }
        }
        // An empty or missing product list does not clear the order's lines; only the description
        // and update time are saved.
        if (shopProdoctList.size() < 1) {
            shopOrder.setUpdateTime(System.currentTimeMillis());
            _shopOrderLogic.update(shopOrder);
            msg.setCode(0L);
            msg.setMsg("修改成功");
            return true;
        }
        long totalFee = 0;
        long postFee = 0;
        //生成product订单
        List<OrderProductEntity> newOrderProductList = Lists.newArrayList();
        // All new lines are built before any old line is deleted, so an exception from pickup
        // resolution aborts with the old lines still in place.
        for (KFOrderProductView orderProductView : newOrderProductViewList) {
            OrgProductEntity product = shopProdoctList.get(orderProductView.getProductId());
            OrderProductEntity orderProduct = this.createTelOrderProduct(shopOrder, product, orderProductView.getCount(), shopuser);
            orderProduct.setCount(orderProductView.getCount());
            newOrderProductList.add(orderProduct);
            // Totals are unit price times count summed; for example lines of 500×2 and 300×1 give
            // totalFee 1300. A null courier price counts as 0 toward postFee.
            totalFee = totalFee + orderProduct.getPrice() * orderProduct.getCount();
            postFee = postFee + (orderProduct.getCourierPrice() == null ? 0 : orderProduct.getCourierPrice()) * orderProduct.getCount();
        }
        //删除旧的订单信息
        List<OrderProductEntity> oldOrderProductList = _orderProductLogic.getProductByOrderCode(orderCode);
        if (oldOrderProductList != null && oldOrderProductList.size() > 0) {
            _orderProductLogic.delOrderProduct(oldOrderProductList);
        }
        shopOrder.setUpdateTime(System.currentTimeMillis());
        // Payment and totalFee are both set to the goods total without postFee, and refundedFee is
        // reset to 0.
        shopOrder.setPayment(totalFee);
        shopOrder.setPostFee(postFee);
        shopOrder.setTotalFee(totalFee);
        shopOrder.setRefundedFee(0L);
        _shopOrderLogic.update(shopOrder);
        _orderProductLogic.addOrderProduct(newOrderProductList);
        msg.setCode(0L);
        msg.setMsg("修改成功");
        return true;
    }


}
