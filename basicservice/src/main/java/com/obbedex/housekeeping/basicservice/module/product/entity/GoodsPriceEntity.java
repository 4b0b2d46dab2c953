/*
 * Maps one price row that ties a goods item, by goods id and goods type, to an org. Every field is
 * boxed and mapped through its getter, so any NULL column reads back as null. The row holds a
 * fixed price, a business price and a contract price, with min/max bounds for both price and goods
 * value. All amounts here are Integer, unlike the Long amounts of OrgProductEntity.
 * GiftbagPdLinkEntity holds an in-memory reference to this type.
 */
package com.obbedex.housekeeping.basicservice.module.product.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * One price row of a goods item per price policy, specs and times; amounts in cents.
 */
@Entity
@Table(name = "t_goods_price")
public class GoodsPriceEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private Long goodsId;
	private Integer goodsType;
	private Integer times;
	private String perunit;
	private String specs;
	private Integer pricePolicy;
	/**
	 * This is the lower bound of a goods value range, paired with maxGoodsValue. Nothing in this
	 * entity checks that the minimum does not exceed the maximum.
	 */
	private Integer minGoodsValue;
	private Integer maxGoodsValue;
	/**
	 * Integer cents cap each amount at 2147483647, that is 21,474,836.47 in whole units. Summing
	 * several of these amounts or multiplying one by a count in int arithmetic can overflow, so
	 * widen to long before the arithmetic.
	 */
	private Integer price;
	private Integer businessPrice;
	private Integer contractPrice;
	/**
	 * These price bounds are independent columns stored next to the fixed prices. They are not
	 * derived from price in this class, and nothing here checks that price lies between them.
	 */
	private Integer minPrice;
	private Integer maxPrice;

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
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

	@Column(name = "times")
	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	@Column(name = "perunit")
	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	@Column(name = "specs")
	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Column(name = "price_policy")
	public Integer getPricePolicy() {
		return pricePolicy;
	}

	public void setPricePolicy(Integer pricePolicy) {
		this.pricePolicy = pricePolicy;
	}

	@Column(name = "min_goods_value")
	public Integer getMinGoodsValue() {
		return minGoodsValue;
	}

	public void setMinGoodsValue(Integer minGoodsValue) {
		this.minGoodsValue = minGoodsValue;
	}

	@Column(name = "max_goods_value")
	public Integer getMaxGoodsValue() {
		return maxGoodsValue;
	}

	public void setMaxGoodsValue(Integer maxGoodsValue) {
		this.maxGoodsValue = maxGoodsValue;
	}

	@Column(name = "price")
	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	@Column(name = "business_price")
	public Integer getBusinessPrice() {
		return businessPrice;
	}

	public void setBusinessPrice(Integer businessPrice) {
		this.businessPrice = businessPrice;
	}

	@Column(name = "contract_price")
	public Integer getContractPrice() {
		return contractPrice;
	}

	public void setContractPrice(Integer contractPrice) {
		this.contractPrice = contractPrice;
	}

	@Column(name = "min_price")
	public Integer getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(Integer minPrice) {
		this.minPrice = minPrice;
	}

	@Column(name = "max_price")
	public Integer getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(Integer maxPrice) {
		this.maxPrice = maxPrice;
	}
}
