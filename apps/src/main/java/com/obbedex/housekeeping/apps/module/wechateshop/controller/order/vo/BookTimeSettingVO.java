/*
 * Plain data holder with no logic: goodsId and goodsType together name one booked goods, and the
 * two scheduling fields carry the repeat choice made for it.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo;

/**
 * Chosen repeat time of one booked goods: schedulingType "week" or "month" with its value.
 */
public class BookTimeSettingVO {
	private Long goodsId;
	private Integer goodsType;
	private String schedulingType;
	/**
	 * Kept as a string whatever schedulingType is; nothing here parses it or checks it against the
	 * type.
	 */
	private String schedulingValue;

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

	public String getSchedulingType() {
		return schedulingType;
	}

	public void setSchedulingType(String schedulingType) {
		this.schedulingType = schedulingType;
	}

	public String getSchedulingValue() {
		return schedulingValue;
	}

	public void setSchedulingValue(String schedulingValue) {
		this.schedulingValue = schedulingValue;
	}
}
