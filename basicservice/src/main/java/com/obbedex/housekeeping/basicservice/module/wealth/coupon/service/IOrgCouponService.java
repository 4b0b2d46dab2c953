/*
 * Declares the coupon definition service, which adds redemption code issuing and lookup and
 * coupon-to-goods checks to cached entity access; OrgCouponServiceImpl implements it.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;

public interface IOrgCouponService extends IEntityDataService<OrgCouponEntity> {

    CouponCodeLinkEntity randomCode(Long userId, Integer userType, Long couponId);

    CouponCodeLinkEntity getCouponByCode(Long userId, Integer userType, String couponCode);

    void updateCouponCode(CouponCodeLinkEntity link);

    /**
     * Returns the matching link row, or null when the goods is not linked or the lookup fails.
     */
    CouponGoodsLinkEntity isGoodsLink(Long couponId, Integer goodsType, Long goodsId);

    boolean haveGoodsLimit(Long couponId);

}
