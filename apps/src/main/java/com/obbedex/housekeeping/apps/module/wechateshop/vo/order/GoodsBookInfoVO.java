/*
 * Plain request data for one item of WechatBookOrderVO.goodsList, inheriting the BaseVO fields. No
 * field is checked here, so null or negative values pass through to whatever code reads the order.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.order;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;

/**
 * One goods of an e-shop order request: goodsValue is the quantity or area, priceId the chosen price.
 */
public class GoodsBookInfoVO extends BaseVO {
	private Long goodsId;
	private Integer goodsType;
	private String goodsName;
	/**
	 * A Double so that a fractional value is accepted as sent.
	 */
	private Double goodsValue;
	/**
	 * Only an id; the price itself is not carried in the request.
	 */
	private Long priceId;
	private Integer times;
	/**
	 * Carried through unchecked; no code here reads it.
	 */
	private Integer userWealthDoType;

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

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public Double getGoodsValue() {
		return goodsValue;
	}

	public void setGoodsValue(Double goodsValue) {
		this.goodsValue = goodsValue;
	}

	public Long getPriceId() {
		return priceId;
	}

	public void setPriceId(Long priceId) {
		this.priceId = priceId;
	}

	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public Integer getUserWealthDoType() {
		return userWealthDoType;
	}

	public void setUserWealthDoType(Integer userWealthDoType) {
		this.userWealthDoType = userWealthDoType;
	}
}
