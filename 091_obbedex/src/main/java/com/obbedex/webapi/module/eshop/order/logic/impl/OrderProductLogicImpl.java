/*
 * Implements order-product persistence and row building over the generic mapper DAO. Batch add and
 * delete go row by row through the inherited save and delete, then clear the global cache once per
 * batch. Building rows for a new order starts in createOrderProductList, which looks up each
 * requested goods item and converts it through the OrgProductEntity path. That path fills the
 * pickup details from the company, and the list method then stamps the org and buyer fields and
 * collects the rows in a map. Nothing is saved on that path.
 */
package com.obbedex.webapi.module.eshop.order.logic.impl;

import com.beust.jcommander.internal.Maps;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.constants.GoodsTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.constants.PickupWayEnum;
import com.obbedex.walnut.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.walnut.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.walnut.basicservice.module.product.entity.GoodsInfoEntity;
import com.obbedex.walnut.basicservice.module.product.entity.OrgProductEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.OrderProductEntity;
import com.obbedex.walnut.eshopservice.module.order.service.impl.OrderProductServiceImpl;
import com.obbedex.webapi.module.eshop.order.logic.IOrderProductLogic;
import com.obbedex.webapi.module.eshop.order.mapper.IOrderProductMapper;
import com.obbedex.webapi.module.eshop.order.vo2.OrderGoodsView;
import com.obbedex.webapi.module.product.logic.IGoodsLogic;
import com.obbedex.webbase.common.mapper.MapperDao;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderProductLogicImpl extends MapperDao<OrderProductEntity> implements IOrderProductLogic {

    protected static final Logger logger = LoggerFactory.getLogger(OrderProductLogicImpl.class);

    /**
     * Field-injected mapper that getDaoMapper returns; the constructor's mapper goes only to the
     * superclass.
     */
    @Inject
    IOrderProductMapper _daoMapper;

    @Inject
    IGoodsLogic _goodsLoigc;

    @Inject
    IGlobalService _globalService;

    @Inject
    public OrderProductLogicImpl(IOrderProductMapper mapper) {
        super(mapper, OrderProductEntity.class);
    }

    @Override
    public IOrderProductMapper getDaoMapper() {
        return _daoMapper;
    }

    @Override
    public int getVirtualProductCount(List<OrderProductEntity> orderProducts) {
        if (orderProducts == null || orderProducts.size() < 1) {
            return 0;
        }

        int count = 0;
        for (OrderProductEntity product : orderProducts) {
            // Goods types are compared by their enum index; a list holding one ticket, one coupon
            // and one other item yields 2.
            if (product.getGoodsType().intValue() == GoodsTypeEnum.ticket.getIndex()) {
                //门票
                count++;
                continue;
            }

            if (product.getGoodsType().intValue() == GoodsTypeEnum.coupon.getIndex()) {
                //优惠券
                count++;
                continue;
            }
        }

        return count;
    }

    @Override
    public List<OrderProductEntity> getProductCountWhere(Wheres where) {
        // Delegates to the mapper's grouped query, grouping on the goods_id column.
        return _daoMapper.selectWhereCountGroupBy(where, "goods_id");
    }

    @Override
    public List<OrderProductEntity> getProductByOrderCode(String orderCode) {
        // Rows are sorted by id descending, newest first, and read with paging arguments 0 and 50.
        Wheres wheres = Wheres.where().equal("orderCode", orderCode)
                .orderDesc("id");

        return _daoMapper.getWhereEntityList(OrderProductEntity.class, wheres, 0, 50);
    }

    @Override
    public boolean addOrderProduct(List<OrderProductEntity> productList) {
        if (productList == null || productList.size() < 0) {
            return false;
        }

        OrderProductEntity lastProduct = null;
        // Each entity is saved in list order and the loop keeps the entity that save returns; only
        // the last one goes to cleanCache after the loop, so the cache is cleared once per batch
        // rather than per row.
        for (OrderProductEntity entity : productList) {
            entity = save(entity);
            lastProduct = entity;
        }

        _globalService.cleanCache(lastProduct);

        return true;
    }

    @Override
    public boolean delOrderProduct(List<OrderProductEntity> productList) {
        if (productList == null || productList.size() < 0) {
            return false;
        }

        OrderProductEntity lastProduct = null;
        for (OrderProductEntity entity : productList) {
            // The value returned by delete is only logged; the method returns true whatever it
            // reports.
            long nrelt = delete(entity);
            logger.info("delOrderProduct {}", nrelt);
            lastProduct = entity;
        }

        _globalService.cleanCache(lastProduct);
        return true;
    }

    /**
     * Overwrites every pickup field with the company's data and sets the pickup way to company
     * pickup. Both the pickup address and the pickup user id take the company id. A null entity is
     * left untouched, which createOrderProduct relies on when it has no row to fill.
     */
    public void validateOrderPickAddress(OrderProductEntity entity, CorpInfoEntity corpInfo) {
        if (entity == null) {
            return;
        }

        entity.setPickupWay(PickupWayEnum.corp.getIndex());
        entity.setPickupAddress(corpInfo.getId());

        entity.setPickupUserId(corpInfo.getId());
        entity.setPickupUserName(corpInfo.getName());
        entity.setPickupUserTelephone(corpInfo.getLinkTelephone());

        entity.setPickupAddressProvince(corpInfo.getProvince());
        entity.setPickupAddressCity(corpInfo.getCity());
        entity.setPickupAddressDistrict(corpInfo.getDistrict());

        entity.setPickupAddressTitle(corpInfo.getTitle());
        entity.setPickupAddressStreet(corpInfo.getSniper());

        entity.setPickupAddressDetail(corpInfo.getAddress());
        entity.setPickupAddressLat(corpInfo.getLat());
        entity.setPickupAddressLng(corpInfo.getLng());
    }

    public OrderProductEntity createOrderProduct(OrgProductEntity product, String orderCode, int count) {
        if (product == null) {
            return null;
        }

        // The static conversion builds the row from the product, order code and count; the price
        // is then replaced by the product's business price.
        OrderProductEntity orderProduct = OrderProductServiceImpl.toOrderProduct(product, orderCode, count);
        orderProduct.setPrice(product.getBusinessPrice());
        return orderProduct;
    }

    @Override
    public Map<String, OrderProductEntity> createOrderProductList(String orderCode,
                                                                  List<OrderGoodsView> goodsList,
                                                                  CorpInfoEntity corpInfo,
                                                                  ShopInfoEntity shopInfo) throws Exception {
        Map<String, OrderProductEntity> orderProductMap = Maps.newHashMap();

        for (OrderGoodsView bean : goodsList) {
            // A goods item that cannot be found aborts the whole list with a RuntimeException, so
            // no partial map is returned.
            GoodsInfoEntity product = _goodsLoigc.getGoods(bean.getGoodsType(), bean.getGoodsId());
            if (product == null) {
                logger.error(" id: {} - type: {} 不存在", bean.getGoodsId(), bean.getGoodsType());
                throw new RuntimeException("商品" + bean.getGoodsId() + "不存在");
            }

            OrderProductEntity sp = createOrderProduct(product, orderCode, bean.getCount(), corpInfo, shopInfo);

            // A null row means the goods were not an OrgProductEntity; that entry is logged and
            // skipped instead of failing the list.
            if (sp == null) {
                logger.error("createOrderProduct {}  {}", JSONUtil.obj2Json(product), JSONUtil.obj2Json(bean));
                continue;
            }
            // The org fields always point at the company, and the creation time is the current
            // epoch milliseconds; both overwrite whatever the conversion set.
            sp.setOrgId(corpInfo.getId());
            sp.setOrgType(OrgTypeEnum.corp.getIndex());
            sp.setCreateTime(System.currentTimeMillis());

            // The request's buy type becomes the row's user action type. The map key below is the
            // goods id followed directly by the goods type, so goods id 12 of type 3 gives key
            // "123", and a later entry with the same key replaces the earlier one.
            Integer userDoType = bean.getBuyType();
            sp.setUserDoType(userDoType);

            //同一个商品不允许两次购买
            orderProductMap.put(sp.getGoodsId() + "" + sp.getGoodsType(), sp);
        }

        return orderProductMap;
    }

    @Override
    public OrderProductEntity createOrderProduct(GoodsInfoEntity product, String orderCode, int count, CorpInfoEntity corpInfo, ShopInfoEntity shopInfo) {
        if (product == null) {
            return null;
        }

        OrderProductEntity orderProduct = null;
        // Only OrgProductEntity goods produce a row; any other GoodsInfoEntity subtype leaves it
        // null, and that null is returned after validateOrderPickAddress skips it.
        if (product instanceof OrgProductEntity) {
            orderProduct = createOrderProduct((OrgProductEntity)product, orderCode, count);
        }

        validateOrderPickAddress(orderProduct, corpInfo); //把公司的地址当成自提地址
        return orderProduct;
    }
}
