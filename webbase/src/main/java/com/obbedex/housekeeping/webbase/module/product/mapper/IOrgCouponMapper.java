/*
 * Mapper for OrgCouponEntity with no methods of its own, inheriting every operation from
 * EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgCouponMapper extends EntityMapper<OrgCouponEntity>{

}
