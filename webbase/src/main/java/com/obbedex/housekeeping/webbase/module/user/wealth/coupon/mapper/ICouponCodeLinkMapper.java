package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * @description Coupon组件映射关系表
 */
public interface ICouponCodeLinkMapper extends EntityMapper<CouponCodeLinkEntity> {

}
