/*
 * Carries a coupon-to-goods link in both directions, optionally with the linked goods' details.
 * The entity constructor and toEntity copy the same four stored fields. goodsInfoVO is
 * display-only and is attached with copyGoodsInfo or setGoodsInfoVO.
 */
package com.obbedex.housekeeping.webapi.module.user.wealth.view;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponGoodsLinkEntity;
import com.obbedex.housekeeping.webapi.module.product.view.GoodsInfoVO;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

public class CouponGoodsLinkVO {
	private Long id;
	private Long couponId;
	private Long goodsId;
	private Integer goodsType;
	private GoodsInfoVO goodsInfoVO;

	public CouponGoodsLinkVO() {
	}

	public CouponGoodsLinkVO(CouponGoodsLinkEntity entity) {
		this.id = entity.getId();
		this.couponId = entity.getCouponId();
		this.goodsId = entity.getGoodsId();
		this.goodsType = entity.getGoodsType();
	}

	/**
	 * Builds a new entity from id, couponId, goodsId and goodsType. goodsInfoVO is not carried, so
	 * a round trip keeps only the link itself.
	 */
	public CouponGoodsLinkEntity toEntity() {
		CouponGoodsLinkEntity entity = new CouponGoodsLinkEntity();
		entity.setId(this.id);
		entity.setCouponId(this.couponId);
		entity.setGoodsId(this.goodsId);
		entity.setGoodsType(this.goodsType);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	public GoodsInfoVO getGoodsInfoVO() {
		return goodsInfoVO;
	}

	public void setGoodsInfoVO(GoodsInfoVO goodsInfoVO) {
		this.goodsInfoVO = goodsInfoVO;
	}

	/**
	 * A null input keeps any goodsInfoVO already held. Otherwise a new GoodsInfoVO built from the
	 * entity replaces it.
	 */
	public void copyGoodsInfo(GoodsInfoEntity goodsInfo) {
		if (goodsInfo == null) return;
		this.goodsInfoVO = new GoodsInfoVO(goodsInfo);
	}
}
