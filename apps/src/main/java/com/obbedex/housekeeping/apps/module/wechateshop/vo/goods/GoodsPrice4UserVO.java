/*
 * Copies a GoodsPriceEntity field for field, converting only the price from hundredths to a yuan
 * Double. GoodsBriefInfoVO.copyPriceInfo creates one of these per price entity.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.goods;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;

/**
 * Price of a goods as shown to the user; money in yuan.
 */
public class GoodsPrice4UserVO {
	private Long id;
	private Long goodsId;
	private Integer goodsType;
	private Integer times;
	private String perunit;
	private String specs;
	private Integer pricePolicy;
	/**
	 * Both bounds are copied unchanged as integers; this class does not check that min is at most
	 * max.
	 */
	private Integer minGoodsValue;
	private Integer maxGoodsValue;
	/**
	 * In yuan, derived from the entity's hundredths; a Double so fractions survive.
	 */
	private Double price;

	public GoodsPrice4UserVO() {
	}

	public GoodsPrice4UserVO(GoodsPriceEntity entity) {
		this.id = entity.getId();
		this.goodsId = entity.getGoodsId();
		this.goodsType = entity.getGoodsType();
		this.times = entity.getTimes();
		this.perunit = entity.getPerunit();
		this.specs = entity.getSpecs();
		this.pricePolicy = entity.getPricePolicy();
		this.minGoodsValue = entity.getMinGoodsValue();
		this.maxGoodsValue = entity.getMaxGoodsValue();
		// 3990 becomes 39.9 because 100d forces floating division; null stays null instead of
		// throwing on unboxing.
		this.price = entity.getPrice() == null ? null : entity.getPrice() / 100d;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

	public Integer getMinGoodsValue() {
		return minGoodsValue;
	}

	public void setMinGoodsValue(Integer minGoodsValue) {
		this.minGoodsValue = minGoodsValue;
	}

	public Integer getMaxGoodsValue() {
		return maxGoodsValue;
	}

	public void setMaxGoodsValue(Integer maxGoodsValue) {
		this.maxGoodsValue = maxGoodsValue;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
