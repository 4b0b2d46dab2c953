/*
 * Declares the data operations for organization coupons: finding one by owner and name, and
 * managing the pool of codes linked to a coupon. Codes can be generated, added one at a time,
 * listed, handed to a user one at a time, and deleted.
 */
package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponCodeLinkMapper;

import java.util.List;

public interface IOrgCouponDBLogic extends IEntityLogic<OrgCouponEntity>
{
    OrgCouponEntity getByName(Long orgId, Integer orgType, String name);

    ICouponCodeLinkMapper getCouponCodeDao();
    CouponCodeLinkEntity randomCode(Long userId, Integer userType, Long couponId);

    CouponCodeLinkEntity addCouponCode(Long couponId, String code);
    List<CouponCodeLinkEntity> getCouponCode(Long couponId);
    void genCouponCodes(Long couponId);
    boolean delCouponCode(Long couponId, String code);
}
