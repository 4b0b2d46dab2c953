/*
 * Pairs a coupon id with the goods link views attached to it, as a plain bean with only getters
 * and setters.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import java.util.List;

/**
 * 优惠券对应的商品列表实体类
 *
 */
public class CouponGoodsListVO {
    private Long couponId;
    private List<CouponGoodsLinkVO> goodsList;

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public List<CouponGoodsLinkVO> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<CouponGoodsLinkVO> goodsList) {
        this.goodsList = goodsList;
    }
}
