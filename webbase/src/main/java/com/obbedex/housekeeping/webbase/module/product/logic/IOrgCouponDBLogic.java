/*
 * Declares the data-access contract for organisation coupon entities and adds no members to the
 * inherited IEntityLogic.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IOrgCouponDBLogic extends IEntityLogic<OrgCouponEntity> {


	

}
