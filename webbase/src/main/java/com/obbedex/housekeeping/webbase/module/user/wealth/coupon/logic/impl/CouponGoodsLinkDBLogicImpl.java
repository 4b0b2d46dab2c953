/*
 * Implements coupon-to-goods link lookup and removal on the generic mapper DAO. Lookups fill an
 * entity as a query by example, and the bulk delete uses a Wheres condition on the coupon id.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic.ICouponGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponGoodsLinkMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 优惠券使用关联商品
 */
public class CouponGoodsLinkDBLogicImpl extends MapperDao<CouponGoodsLinkEntity> implements ICouponGoodsLinkDBLogic
{
    protected final static Logger logger = LoggerFactory.getLogger(CouponGoodsLinkDBLogicImpl.class);

    @Inject
    public CouponGoodsLinkDBLogicImpl(ICouponGoodsLinkMapper mapper)
    {
        super(mapper, CouponGoodsLinkEntity.class);
    }

    @Override
    public CouponGoodsLinkEntity getLink(Long couponId, Integer goodsType, Long goodsId)
    {
        if(couponId == null || goodsType == null || goodsId == null)
        {
            return null;
        }
        CouponGoodsLinkEntity param = new CouponGoodsLinkEntity();
        param.setCouponId(couponId);
        param.setGoodsId(goodsId);
        param.setGoodsType(goodsType);
        // Up to three rows are fetched so that a duplicate can be detected. The check below throws
        // IllegalArgumentException when more than one row matches, which treats coupon, goods type
        // and goods id as unique.
        List<CouponGoodsLinkEntity> lists = super.find(param, null, 0, 3);
        if(lists == null || lists.size() < 1)
        {
            return null;
        }
        Preconditions.checkArgument(lists.size() < 2);
        return lists.get(0);
    }

    @Override
    public long delLinks(Long couponId)
    {
        if(couponId == null)
        {
            return 0;
        }
        // Returns the number of deleted rows. A database error is logged and reported as 0, which
        // is the same result as deleting nothing.
        try
        {
            Wheres wheres = Wheres.where().equal("couponId", couponId);
            return super.deleteWhere(CouponGoodsLinkEntity.class, wheres);
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        return 0;
    }
}
