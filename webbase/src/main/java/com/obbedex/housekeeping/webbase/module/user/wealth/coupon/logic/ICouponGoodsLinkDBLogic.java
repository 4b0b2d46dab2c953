/*
 * Data operations for links between a coupon and the goods it applies to: finding one link by
 * coupon, goods type and goods id, and deleting every link of a coupon.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface ICouponGoodsLinkDBLogic extends IEntityLogic<CouponGoodsLinkEntity>
{
    CouponGoodsLinkEntity getLink(Long couponId, Integer goodsType, Long goodsId);
    long delLinks(Long couponId);
}
