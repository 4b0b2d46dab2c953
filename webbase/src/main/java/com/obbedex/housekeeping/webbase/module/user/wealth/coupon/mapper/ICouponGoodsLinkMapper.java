/*
 * Mapper for CouponGoodsLinkEntity rows; it declares nothing itself, so everything it offers is
 * inherited from EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface ICouponGoodsLinkMapper extends EntityMapper<CouponGoodsLinkEntity> {
}
