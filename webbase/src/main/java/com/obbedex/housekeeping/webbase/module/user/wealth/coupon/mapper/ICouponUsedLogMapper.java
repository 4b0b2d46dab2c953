package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponUsedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * @description 优惠券使用记录
 */
public interface ICouponUsedLogMapper extends EntityMapper<CouponUsedLogEntity> {
}
