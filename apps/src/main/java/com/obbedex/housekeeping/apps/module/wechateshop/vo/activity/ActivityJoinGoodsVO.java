/*
 * Carries the name, picture and short description of one goods, filled from a GoodsInfoEntity by
 * copyGoodsInfo. It has the same fields and copy method as ActivityRewardGoodsVO.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.activity;

import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;

/**
 * Goods taking part in an activity.
 */
public class ActivityJoinGoodsVO {
	private Long goodsId;
	private String name;
	private String headImg;
	private String desc1;

	/**
	 * Overwrites all four fields from the entity with no conversion, so it can be called again to
	 * refill the view; a null goodsInfo throws NullPointerException.
	 */
	public void copyGoodsInfo(GoodsInfoEntity goodsInfo) {
		this.goodsId = goodsInfo.getId();
		this.name = goodsInfo.getName();
		this.headImg = goodsInfo.getHeadImg();
		this.desc1 = goodsInfo.getDesc1();
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}
}
