/*
 * Maps a row of t_coupon_goods_link that pairs a coupon id with a goods item, named by goodsId and
 * goodsType together; mapping is on the getters and each value is a nullable wrapper.
 */
package com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Goods a coupon is limited to
 */
@Entity
@Table(name = "t_coupon_goods_link")
public class CouponGoodsLinkEntity extends AutoIdEntity {

	private Long couponId;
	/**
	 * goodsId is read together with goodsType, in the same id-plus-type way that users and orgs
	 * are stored across these entities.
	 */
	private Long goodsId;
	private Integer goodsType;

	@Column(name = "coupon_id")
	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	@Column(name = "goods_id")
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}
}
