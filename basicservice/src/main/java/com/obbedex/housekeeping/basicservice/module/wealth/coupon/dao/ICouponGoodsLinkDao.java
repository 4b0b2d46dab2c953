/*
 * Declares the DAO for coupon-to-goods link rows, which OrgCouponServiceImpl counts and searches
 * to answer goods-limit questions.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;

@Dao(entityClass = CouponGoodsLinkEntity.class)
public interface ICouponGoodsLinkDao extends IDao<CouponGoodsLinkEntity> {
}
