/*
 * Looks up the product lines of an order through MapperDao. Each method builds an
 * OrderProductLinkEntity probe holding only the filter fields and passes it to the inherited find
 * or getCount.
 */
package com.obbedex.housekeeping.webbase.module.order.electrical.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrderProductLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.mapper.IOrderProductLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderProductLinkDBLogicImpl extends MapperDao<OrderProductLinkEntity> implements IOrderProductLinkDBLogic {

    protected static final Logger logger = LoggerFactory.getLogger(OrderProductLinkDBLogicImpl.class);
    @Inject
    public OrderProductLinkDBLogicImpl(IOrderProductLinkMapper mapper) {
        super(mapper, OrderProductLinkEntity.class);
    }

    /**
     * With orderId 12 and type eshop, the probe carries only those two values. The three trailing
     * nulls pass no further arguments to find.
     */
    @Override
    public List<OrderProductLinkEntity> getPdListByCode(Long orderId, Integer orderType) {
        List<OrderProductLinkEntity> list = Lists.newArrayList();
        // A null id or type yields an empty, modifiable list rather than a query, so callers can
        // iterate without a null check.
        if (orderId == null || orderType == null) {
            return list;
        }
        OrderProductLinkEntity pdParam = new OrderProductLinkEntity();
        pdParam.setOrderId(orderId);
        pdParam.setOrderType(orderType);
        list = this.find(pdParam, null, null, null);
        return list;
    }

    /**
     * Counts the links for one goods item and buy type. A null goods id or type short-circuits to
     * 0 without touching the database.
     */
    @Override
    public long getCountByGoods(Long goodsId, Integer goodsType, Integer userWealthDoType) {
        if (goodsId == null || goodsType == null) {
            return 0;
        }
        OrderProductLinkEntity pdParam = new OrderProductLinkEntity();
        pdParam.setGoodsId(goodsId);
        pdParam.setGoodsType(goodsType);
        // userWealthDoType is not checked and is placed on the probe exactly as passed, null
        // included.
        pdParam.setUserWealthDoType(userWealthDoType);
        return this.getCount(pdParam);
    }
}
